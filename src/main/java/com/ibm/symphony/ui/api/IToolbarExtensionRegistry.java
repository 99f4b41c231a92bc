package com.ibm.symphony.ui.api;

/**
 * Interface used to register toolbar control set extensions
 *
 */
public interface IToolbarExtensionRegistry
{
	/**
	 * Called to register the toolbar control set extensions this implementation contributes.
	 */
	public void regToolbarControlSetExtensions();
}
