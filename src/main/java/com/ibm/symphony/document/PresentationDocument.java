/*
 * A Document whose office component holds a presentation; only its kind differs.
 */
package com.ibm.symphony.document;

import com.sun.star.lang.XComponent;

import java.util.List;

/**
 * A presentation.
 */
public class PresentationDocument extends Document {

	public PresentationDocument(XComponent component, List extraProperties) {
		super(component, extraProperties);
	}

	/**
	 * One of the three kinds Document documents.
	 */
	public String getDocType() {
		return "presentation"; //$NON-NLS-1$
	}
}
