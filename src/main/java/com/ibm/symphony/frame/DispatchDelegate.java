package com.ibm.symphony.frame;

/**
 * Takes over an office command of a frame, see Frame.addDispatchDelegate.
 */
public interface DispatchDelegate {

	/**
	 * @param args the command's arguments, com.sun.star.beans.PropertyValue objects
	 */
	public void dispatch(Object[] args);
}
