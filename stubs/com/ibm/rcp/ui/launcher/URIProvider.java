/*
 * Stand-in for the RCP platform's launcher type: a document's name, URI and icon.
 */
package com.ibm.rcp.ui.launcher;

import java.net.URI;

import org.eclipse.jface.resource.ImageDescriptor;

public class URIProvider implements IURIProvider {

	private String name;

	private URI uri;

	private ImageDescriptor imageDescriptor;

	public URIProvider(String name, URI uri, ImageDescriptor imageDescriptor) {
		this.name = name;
		this.uri = uri;
		this.imageDescriptor = imageDescriptor;
	}
}
