package com.ibm.symphony.ui.service;

import java.util.Map;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The OSGi service that opens documents in editor views and finds, activates and closes those
 * views. Call it on the UI thread.
 */
public interface ViewService {

	/**
	 * Opens a new document in a new view. The properties name its "type" ("document" or "writer",
	 * "spreadsheet", "presentation") and the kind of new document ("newFromTemplate",
	 * "newEnvelope", ... as "true"). The window may be null.
	 * 
	 * @return the view, or null if none was opened
	 */
	public IViewPart create(IWorkbenchWindow window, Map properties);

	/**
	 * Opens the document of the "uri" property (a URI string), or of the "inputstream" property
	 * (an XInputStream, with its "Filter"), in a new view. A document already open is activated
	 * instead, and an unsupported format is refused. The window may be null.
	 * 
	 * @return the view, or null if none was opened
	 */
	public IViewPart open(IWorkbenchWindow window, Map properties);

	/**
	 * Closes the view, asking to save a changed document.
	 */
	public void close(IViewPart view);

	/**
	 * Brings the view and its window to the front.
	 */
	public void activate(IViewPart view);

	/**
	 * The open editor views of all windows.
	 */
	public IViewPart[] getViews();

	/**
	 * Called when the title of the view changed: the window of the active view shows it.
	 */
	public void updateTitle(IViewPart view, String title);
}
