package com.ibm.symphony.javaapi.event;

/**
 * An event about a document, sent to the listeners that EventHelper holds.
 */
public interface Event {

	/** A document is about to close; its source is the document's RuntimeUID. */
	public static final int PREPARE_CLOSE = 1;

	/**
	 * The values are distinct. Each event class returns exactly one of them from getType.
	 */
	public static final int CLOSE = 2;

	public static final int SAVE = 3;

	public static final int SAVE_AS = 4;

	public Object getSource();

	public int getType();
}
