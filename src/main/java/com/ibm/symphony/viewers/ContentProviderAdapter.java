/*
 * Gives every ContentProvider query its empty answer, false or null, so a subclass overrides only
 * what it describes.
 */
package com.ibm.symphony.viewers;

import com.sun.star.io.XInputStream;

import java.net.URL;
import java.util.List;

/**
 * A ContentProvider that provides nothing; subclasses override what they describe.
 */
public class ContentProviderAdapter implements ContentProvider {

	public boolean isAsyncMode() {
		return false;
	}

	public boolean isReadOnly() {
		return false;
	}

	public String getPassword() {
		return null;
	}

	public boolean asTemplate() {
		return false;
	}

	public URL getURL() {
		return null;
	}

	public List getExtraProperties() {
		return null;
	}

	/**
	 * If a subclass also gives no stream and no URL, this null type makes RichDocumentViewer throw
	 * DocumentOperationException.
	 */
	public String getType() {
		return null;
	}

	public XInputStream getInputStream() {
		return null;
	}

	public String getTitle() {
		return null;
	}
}
