package com.ibm.symphony.javaapi.event;

/**
 * A document is saved under another name; its source is the document's component.
 */
public class SaveAsEvent implements Event {
	private Object source;

	public SaveAsEvent(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	/**
	 * Always SAVE_AS, whatever the source is.
	 */
	public int getType() {
		return SAVE_AS;
	}
}
