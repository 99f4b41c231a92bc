package com.ibm.symphony.ui.common;

import com.ibm.symphony.ui.ui.UIMessage;

import java.net.URI;
import java.util.Map;

/**
 * A text document: new ones are numbered per program run and get the default extension of the type.
 */
public class WriterDocument extends SEditorDocument {

	/**
	 * Shared by all text documents. It counts from 1 and is never reset or reused while the
	 * program runs, and it is guarded by the class lock.
	 */
	private static int newCount = 0;

	/**
	 * Starts as writer; setType replaces it with the type the office reports.
	 */
	private String type = TYPE_WRITER;

	public WriterDocument(URI uri, Map properties) {
		super(uri, properties);
	}

	protected String getNewPrefixName() {
		synchronized (WriterDocument.class) {
			// Every call uses up a number, so call this once per new document; the titles use the
			// DOCUMENT message.
			newCount++;
			return UIMessage.getMessage(UIMessage.TITLE_TYPE_DOCUMENT, new Object[] { String.valueOf(newCount) });
		}
	}

	protected String getDefaultExtension() {
		return FileExtensionUtil.getDefaultExtIDByType(TYPE_WRITER);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
