package com.ibm.symphony.ui.common;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A file, stream or new document of a format no editor takes: its type is invalid_type, so the
 * editors refuse to open it. It is never new from a template, read-only or saved back.
 */
public class InvalidDocument implements Document {

	private URI uri;

	private String type = TYPE_INVALID;

	/**
	 * The document keeps its own copy: later changes to the caller's map do not show here. The
	 * properties argument must not be null.
	 */
	private Map properties = new HashMap();

	public InvalidDocument(URI uri, Map properties) {
		this.uri = uri;
		this.properties.putAll(properties);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public URI getURI() {
		return uri;
	}

	/**
	 * The file name, or "private:stream" for a stream and "" for a new document.
	 */
	public String getName() {
		if (uri != null)
			return uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
		return isStream() ? "private:stream" : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The extension of the file, or null.
	 */
	public String getFormat() {
		String name = getName();
		// Neither "" nor "private:stream" contains a dot, so new and stream documents give null.
		int idx = name.lastIndexOf('.');
		return idx == -1 ? null : name.substring(idx + 1);
	}

	public String getPassword() {
		String password = (String) properties.get("Password"); //$NON-NLS-1$
		// A missing password gives "", never null.
		return password == null ? "" : password; //$NON-NLS-1$
	}

	public boolean isNew() {
		// New means neither a file nor a stream.
		return uri == null && !isStream();
	}

	public boolean isNewFromTemplate() {
		return false;
	}

	public boolean isReadonly() {
		return false;
	}

	public boolean isStream() {
		return uri == null && properties.containsKey("inputstream"); //$NON-NLS-1$
	}

	public boolean isSavebackable() {
		return false;
	}

	public List getExtraProperties() {
		Object obj = properties.get("ExtraPropertyValues"); //$NON-NLS-1$
		// A value that is not a List is ignored.
		return obj instanceof List ? (List) obj : null;
	}

	public void setData(String key, Object data) {
		properties.put(key, data);
	}

	public Object getData(String key) {
		return properties.get(key);
	}
}
