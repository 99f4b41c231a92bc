package com.ibm.symphony.fileassociation;

/**
 * Whose settings the associations and the preload change.
 */
public interface IPolicy {

	/**
	 * 1 if each user keeps his own settings (a shared install), 0 if the install's settings apply
	 * to all its users.
	 */
	public int getCurrentPolicy();

	/**
	 * True if the current user has administrator rights on the machine.
	 */
	public boolean isCurrentUserAdmin();
}
