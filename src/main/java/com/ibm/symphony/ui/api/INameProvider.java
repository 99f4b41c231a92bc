package com.ibm.symphony.ui.api;

/**
 * Interface used to provide 3rd party names
 *
 */
public interface INameProvider
{
	/**
	 * Returns the name registered under the given key.
	 */
	public String getName(String key);
}
