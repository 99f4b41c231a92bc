package com.ibm.symphony.ui.internal;

import com.ibm.symphony.ui.common.Document;

import java.net.URI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The editor of one document type: its view, and where and whether a document of that type opens.
 */
public interface EditorProvider {

	/**
	 * The id of the view that shows documents of this type.
	 */
	public String getViewID();

	/**
	 * The icon on the tab of the view for documents of this type.
	 */
	public ImageDescriptor getImageDescriptor();

	/**
	 * True if this editor opens the file.
	 */
	public boolean checkSupported(URI uri);

	/**
	 * Asks the user where needed; false if the document must not open in a new view.
	 */
	public boolean prepareOpen(Document document);

	/**
	 * The window to open in, for the window asked for (may be null).
	 */
	public IWorkbenchWindow getValidWindow(IWorkbenchWindow window);

	/**
	 * The personality of a new window opened for a document.
	 */
	public String getPersonality();

	/**
	 * True if the document opens as a tab of the window even in new-window mode.
	 */
	public boolean isTabMode(IWorkbenchWindow window);
}
