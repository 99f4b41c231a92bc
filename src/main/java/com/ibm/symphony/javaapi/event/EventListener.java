package com.ibm.symphony.javaapi.event;

/**
 * Told about document events. Added to and removed from EventHelper.
 */
public interface EventListener {

	/**
	 * Called before a save, a save-as or a close.
	 * 
	 * @return true to cancel the action
	 */
	public boolean preCancelEvent(Event event);

	/**
	 * Called before an action that cannot be cancelled any more.
	 */
	public void preEvent(Event event);

	/**
	 * Called after the action.
	 */
	public void postEvent(Event event);
}
