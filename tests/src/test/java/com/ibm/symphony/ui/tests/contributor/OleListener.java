package com.ibm.symphony.ui.tests.contributor;

import org.eclipse.ui.IWorkbenchWindow;

import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.views.OleFrameListener;
import com.ibm.symphony.viewers.RichDocumentViewer;

/** The oleFrame listener of the bundle com.ibm.symphony.ui.tests.contributor (not of the test fragment). */
public class OleListener implements OleFrameListener {

	/**
	 * Set on activation and cleared by any deactivation, whichever frame it names.
	 */
	public Frame active;

	public void oleActivated(IWorkbenchWindow window, Frame frame, String type) {
		active = frame;
	}

	public void oleDeActivated(IWorkbenchWindow window, Frame frame, RichDocumentViewer viewer) {
		active = null;
	}
}
