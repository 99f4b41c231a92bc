package com.ibm.symphony.ui.common;

import com.ibm.symphony.ui.ui.UIMessage;

import java.net.URI;
import java.util.Map;

/**
 * A spreadsheet: new ones are numbered per program run and get the default extension of the type.
 */
public class SpreadsheetDocument extends SEditorDocument {

	/**
	 * Shared by all spreadsheets. It counts from 1 and is never reset or reused while the program
	 * runs, and it is guarded by the class lock.
	 */
	private static int newCount = 0;

	private String type = TYPE_SPREADSHEET;

	public SpreadsheetDocument(URI uri, Map properties) {
		super(uri, properties);
	}

	protected String getNewPrefixName() {
		synchronized (SpreadsheetDocument.class) {
			// Every call uses up a number, so call this once per new document; the third call
			// formats "3".
			newCount++;
			return UIMessage.getMessage(UIMessage.TITLE_TYPE_SPREADSHEET, new Object[] { String.valueOf(newCount) });
		}
	}

	protected String getDefaultExtension() {
		return FileExtensionUtil.getDefaultExtIDByType(TYPE_SPREADSHEET);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
