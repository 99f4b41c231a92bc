package com.ibm.symphony.ui.views;

import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.common.DocumentFactory;

import java.net.URI;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The editor of one document type: files of that type open in its view.
 */
public class DocumentTypeProvider extends SEditorProvider {

	private String type;

	private String viewID;

	private String imageName;

	/**
	 * @param imageName
	 *            the tab icon, relative to the icons folder
	 */
	public DocumentTypeProvider(String type, String viewID, String imageName) {
		this.type = type;
		this.viewID = viewID;
		this.imageName = imageName;
	}

	public String getViewID() {
		return viewID;
	}

	public ImageDescriptor getImageDescriptor() {
		return SEditorPlugin.getImageDescriptor(imageName);
	}

	public boolean checkSupported(URI uri) {
		// Compared ignoring case. A URI whose type DocumentFactory gives as null never matches,
		// since equalsIgnoreCase(null) is false.
		return type.equalsIgnoreCase(DocumentFactory.getType(uri));
	}
}
