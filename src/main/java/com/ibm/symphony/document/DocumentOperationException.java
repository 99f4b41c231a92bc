package com.ibm.symphony.document;

/**
 * The office could not load or store a document.
 */
public class DocumentOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public DocumentOperationException(String message) {
		super(message);
	}

	/**
	 * Persistable passes the office's exception as the cause and its message, or "null", as the
	 * message.
	 */
	public DocumentOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
