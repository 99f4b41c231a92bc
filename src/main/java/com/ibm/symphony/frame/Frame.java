package com.ibm.symphony.frame;

import com.sun.star.frame.XController;

/**
 * An office frame: the window in which the office shows a document, with its commands.
 */
public interface Frame {

	public String getName();

	public XController getController();

	/**
	 * @param command a command URL such as ".uno:Save"; a name without a protocol, such as "Save",
	 *            means the ".uno:" command of that name
	 * @return the command's dispatcher, or null if the frame does not offer the command
	 */
	public Dispatcher getDispatch(String command);

	/**
	 * Routes the command to the delegate, wherever it is started: through getDispatch, the office's
	 * own menus or its keys. A later delegate for the same command replaces the earlier one.
	 */
	public void addDispatchDelegate(String command, DispatchDelegate delegate);

	/**
	 * Makes the office ask the frame for its commands again, so that menus, toolbars and status
	 * listeners reach the current dispatches.
	 */
	public void updateDispatches();

	/**
	 * UnoFrame runs this and deactivate through BlockingUtility's UI-interaction path, not its
	 * callback path.
	 */
	public void activate();

	/**
	 * Runs through the same UI-interaction path as activate.
	 */
	public void deactivate();
}
