package com.ibm.symphony.javaapi.event;

/**
 * A document is closed; its source is the document's component, or null once it is gone.
 */
public class CloseEvent implements Event {
	/**
	 * Null once the component is gone; listeners must check it before use.
	 */
	private Object source;

	/**
	 * May be null; "private:stream" for a stream document.
	 */
	private String fullName;

	public CloseEvent(Object source, String fullName) {
		this.source = source;
		this.fullName = fullName;
	}

	public Object getSource() {
		return source;
	}

	public int getType() {
		return CLOSE;
	}

	/**
	 * @return the full path of the document's file, "private:stream" for a document read from a
	 *         stream, or null
	 */
	public String getFullName() {
		return fullName;
	}
}
