/*
 * A Document whose office component holds a text document; only its kind differs.
 */
package com.ibm.symphony.document;

import com.sun.star.lang.XComponent;

import java.util.List;

/**
 * A text document.
 */
public class WriterDocument extends Document {

	public WriterDocument(XComponent component, List extraProperties) {
		super(component, extraProperties);
	}

	/**
	 * Text documents report the kind "writer".
	 */
	public String getDocType() {
		return "writer"; //$NON-NLS-1$
	}
}
