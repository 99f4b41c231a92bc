package com.ibm.symphony.frame;

import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XStatusListener;

/**
 * One office command of a frame: runs it and reports its state to status listeners.
 */
public interface Dispatcher {

	/**
	 * The listener is told the command's state at once and then on every change.
	 */
	public void addListener(XStatusListener listener);

	/**
	 * Removing a listener that was never added does nothing.
	 */
	public void removeListener(XStatusListener listener);

	/**
	 * Runs the command with the arguments, which are passed on as given.
	 */
	public void dispatch(PropertyValue[] args);
}
