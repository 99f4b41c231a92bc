/*
 * A Document whose office component holds a spreadsheet; only its kind differs.
 */
package com.ibm.symphony.document;

import com.sun.star.lang.XComponent;

import java.util.List;

/**
 * A spreadsheet.
 */
public class SpreadsheetDocument extends Document {

	/**
	 * extraProperties may be null.
	 */
	public SpreadsheetDocument(XComponent component, List extraProperties) {
		super(component, extraProperties);
	}

	public String getDocType() {
		return "spreadsheet"; //$NON-NLS-1$
	}
}
