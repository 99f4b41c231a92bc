package com.ibm.symphony.ui.service.internal;

import com.ibm.symphony.ui.internal.EditorProvider;

/**
 * One editor the view service opens documents in.
 */
public interface IEmbeddedEditorDescriptor {

	/**
	 * The document type the editor shows: "writer", "spreadsheet" or "presentation".
	 */
	public String getType();

	/**
	 * The provider that checks files and names the view of the type.
	 */
	public EditorProvider getEditorProvider();
}
