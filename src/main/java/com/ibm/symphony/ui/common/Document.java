package com.ibm.symphony.ui.common;

import java.net.URI;
import java.util.List;

/**
 * A document shown by an editor view: a file (URI), an input stream, or a new document. Its type
 * is "writer", "spreadsheet" or "presentation", or "invalid_type" for a format no editor takes.
 */
public interface Document {

	/**
	 * DocumentFactory and EditorDelegate compare these constants ignoring case.
	 */
	public static final String TYPE_WRITER = "writer"; //$NON-NLS-1$
	public static final String TYPE_SPREADSHEET = "spreadsheet"; //$NON-NLS-1$
	public static final String TYPE_PRESENTATION = "presentation"; //$NON-NLS-1$
	public static final String TYPE_INVALID = "invalid_type"; //$NON-NLS-1$

	public String getType();

	/**
	 * The loading view sets the type the office reports for the loaded model.
	 */
	public void setType(String type);

	/**
	 * Null for new and stream documents.
	 */
	public URI getURI();

	public String getName();

	/**
	 * The file extension, e.g. "odt".
	 */
	public String getFormat();

	public String getPassword();

	public boolean isNew();

	public boolean isNewFromTemplate();

	public boolean isReadonly();

	public boolean isStream();

	/**
	 * True if the document can be written back to where it came from in its own format.
	 */
	public boolean isSavebackable();

	/**
	 * The PropertyValue list handed to the office when loading, or null.
	 */
	public List getExtraProperties();

	public void setData(String key, Object data);

	public Object getData(String key);
}
