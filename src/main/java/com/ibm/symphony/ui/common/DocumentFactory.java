package com.ibm.symphony.ui.common;

import java.net.URI;
import java.util.Map;

/**
 * Creates the Document of a file, a stream or a new document, of the type its extension, its
 * stream filter or its "type" property names; a format no editor takes gives the type
 * invalid_type.
 */
public class DocumentFactory {

	/**
	 * @param uri
	 *            the file, or null for a stream ("inputstream" and "Filter" properties) or a new
	 *            document ("type" property: "document" or "writer", "spreadsheet",
	 *            "presentation")
	 * @param properties
	 *            the properties of the document, see SEditorDocument
	 */
	public static Document create(URI uri, Map properties) {
		String type = null;
		// A URI wins: a file is typed by its extension even if an inputstream property is also
		// given.
		if (uri != null) {
			type = getType(uri);
		} else if (properties.containsKey("inputstream")) { //$NON-NLS-1$
			String filter = (String) properties.get("Filter"); //$NON-NLS-1$
			if (filter != null)
				type = FileExtensionUtil.getDocTypeByFilterID(filter);
		} else {
			// When uri is null, properties must not be null.
			type = (String) properties.get("type"); //$NON-NLS-1$
			// The TYPE_DOCUMENT alias maps to writer.
			if (ISEditorConstants.TYPE_DOCUMENT.equalsIgnoreCase(type))
				type = Document.TYPE_WRITER;
		}

		if (Document.TYPE_WRITER.equalsIgnoreCase(type))
			return new WriterDocument(uri, properties);
		if (Document.TYPE_SPREADSHEET.equalsIgnoreCase(type))
			return new SpreadsheetDocument(uri, properties);
		if (Document.TYPE_PRESENTATION.equalsIgnoreCase(type))
			return new PresentationDocument(uri, properties);
		return new InvalidDocument(uri, properties);
	}

	/**
	 * The document type of the file's extension, or invalid_type.
	 */
	public static String getType(URI uri) {
		String path = uri.getPath();
		String type = null;
		if (path != null) {
			int idx = path.lastIndexOf('.');
			// The dot must come after the last slash. "/dir/report.odt" gives "odt"; "/a.b/file"
			// has no extension; "/x/name." gives "".
			if (idx != -1 && idx > path.lastIndexOf('/'))
				type = FileExtensionUtil.getDocTypeByExtension(path.substring(idx + 1));
		}
		// A null path (opaque URI), no extension, or an extension the lookup returns null for all
		// give invalid_type.
		return type == null ? Document.TYPE_INVALID : type;
	}
}
