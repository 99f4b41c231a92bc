package com.ibm.symphony.javaapi.event;

/**
 * A document is saved; its source is the document's component.
 */
public class SaveEvent implements Event {
	private Object source;

	public SaveEvent(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	public int getType() {
		// Always SAVE, whatever the source is.
		return SAVE;
	}
}
