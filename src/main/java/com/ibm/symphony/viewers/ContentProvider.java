package com.ibm.symphony.viewers;

import com.sun.star.io.XInputStream;

import java.net.URL;
import java.util.List;

/**
 * Describes what a RichDocumentViewer loads: an input stream, else a URL, else a new document of
 * the given type.
 */
public interface ContentProvider {

	/**
	 * @return whether the document loads asynchronously; the viewer keeps the UI handling events
	 *         while it loads either way, as the office may call back into the UI
	 */
	public boolean isAsyncMode();

	/**
	 * True opens the document read-only.
	 */
	public boolean isReadOnly();

	/**
	 * @return the password to open the document with, or null
	 */
	public String getPassword();

	/**
	 * @return true to load the document as a new untitled copy of it
	 */
	public boolean asTemplate();

	/**
	 * Loaded when there is no input stream. A file URL is converted to the office's form first.
	 */
	public URL getURL();

	/**
	 * @return more load properties (com.sun.star.beans.PropertyValue objects), or null
	 */
	public List getExtraProperties();

	/**
	 * @return the kind of a new document: "writer", "spreadsheet", "presentation",
	 *         "fromTemplateWriter", "fromTemplateSpreadsheet", "fromTemplatePresentation",
	 *         "labels", "businessCards", "envelope" or "masterDocument"; null when a URL or a
	 *         stream is loaded
	 */
	public String getType();

	/**
	 * When not null, it takes precedence over the URL and the type.
	 */
	public XInputStream getInputStream();

	/**
	 * @return the document's title, or null
	 */
	public String getTitle();
}
