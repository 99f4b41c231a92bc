package com.ibm.symphony.core.service.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Turns Java file URIs into the URLs the office loads and stores.
 */
public class UnoURLHelper {

	/**
	 * Java writes a file URI as "file:/dir/a%20b/\u00e4.odt" (one slash, letters outside ASCII left
	 * as they are); the office wants "file:///dir/a%20b/%C3%A4.odt", every byte outside ASCII
	 * escaped as UTF-8.
	 * 
	 * @param fileURI a file URI, as from new File(path).toURI().toString()
	 */
	public static String createUNOFileURL(String fileURI) {
		try {
			// getPath decodes escapes, so "%20" becomes a space, and the constructor below escapes
			// it back exactly once.
			String path = new URI(fileURI).getPath();
			// The empty authority gives the "//" before the path.
			return new URI("file", "", path, null).toASCIIString(); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (URISyntaxException e) {
			// The input is not a URI.
			throw new IllegalArgumentException(fileURI, e);
		}
	}
}
