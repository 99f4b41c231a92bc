package com.ibm.symphony.ui.api;

/**
 * Listener for recent file menu 
 *
 */
public interface IRecentFileChangeListener
{
	/**
	 * override this method to handle the situation that the recent file menu's content has changed
	 */
	public void handleChanges();
	
	/**
	 * override this method to mark the situation that the recent file menu's content has changed
	 */
	public void markChanges();
}
