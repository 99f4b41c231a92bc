package com.ibm.symphony.ui.progressbar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Shows a running progress bar in the status line of the active window while a document of one type
 * is saved. Call it on the UI thread.
 */
public class ShowHideProgressBar {

	private String documentType;

	/**
	 * Non-null while a task runs. Repeated shows or hides are ignored, so the two calls pair up.
	 */
	private IProgressMonitor monitor = null;

	public ShowHideProgressBar(String documentType) {
		this.documentType = documentType;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void showProgressBar() {
		if (monitor != null)
			return;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// No active window, or one without status line access: no bar is shown, and
		// hideProgressBar then does nothing.
		if (!(window instanceof WorkbenchWindow))
			return;
		IStatusLineManager statusLine = ((WorkbenchWindow) window).getStatusLineManager();
		monitor = statusLine.getProgressMonitor();
		// UNKNOWN: the bar runs without a measured amount of work.
		monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
	}

	public void hideProgressBar() {
		if (monitor == null)
			return;
		monitor.done();
		monitor = null;
	}
}
