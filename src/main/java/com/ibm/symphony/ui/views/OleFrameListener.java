/*
 * Callback contract for being told when a frame in a workbench window is activated, with its type,
 * or deactivated, with its viewer.
 */
package com.ibm.symphony.ui.views;

import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.viewers.RichDocumentViewer;

import org.eclipse.ui.IWorkbenchWindow;

public interface OleFrameListener {

	public abstract void oleActivated(IWorkbenchWindow window, Frame frame, String type);

	public abstract void oleDeActivated(IWorkbenchWindow window, Frame frame, RichDocumentViewer viewer);
		
}
