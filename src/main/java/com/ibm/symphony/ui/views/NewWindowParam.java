/*
 * Carries a RichDocumentViewer from one window into another through one lazily created shared
 * instance. prepare splits the title and parks the viewer's control in a temporary Shell. reparent
 * moves the control under the target Composite, disposes the shell, resets writableFlag and wraps
 * the viewer in a RichDocumentViewerDelegate. isValid is true only after prepare and before
 * reparent.
 */
package com.ibm.symphony.ui.views;

import com.ibm.symphony.ui.common.FileExtensionUtil;
import com.ibm.symphony.ui.internal.RichDocumentViewerDelegate;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.auth.InvalidArgumentException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class NewWindowParam {
	
	private Shell shell = null;
	
	private RichDocumentViewer viewer = null;
	
	private static NewWindowParam instance;
	
	private String title;	
	
	private String extension;
	
	/**
	 * -1 means no flag was given; the three-argument prepare sets it and reparent resets it.
	 */
	private int writableFlag = -1;
	
	public String getTitle() {
		return title;
	}
	
	public String getExtension() {
		return extension;
	}
	
	public static NewWindowParam getInstance() {
		if (instance == null) {
			instance = new NewWindowParam();
		}
		return instance;
	}
	
	NewWindowParam() {
	}
	
	public void prepare(final RichDocumentViewer viewer, String title) {
		this.viewer = viewer;

		// Split the viewer's title into document name and extension
		int pos0 = title.lastIndexOf(".");
		int pos1 = title.lastIndexOf(" - ");
		if (pos0 <= 0) {
			this.title = title.substring(0, pos1);
			this.extension = FileExtensionUtil.getDefaultExtIDByType(this.viewer.getDocument().getDocType());
		}
		else {
			// When there is a dot but no " - ", the extension runs to the end of the title.
			if (pos1 > 0) {
				this.title = title.substring(0, pos0);
				this.extension = title.substring(pos0 + 1, pos1);
			} else {
				this.title = title.substring(0, pos0);
				this.extension = title.substring(pos0 + 1);
			}
		}
		
		// Park the viewer's control in a dummy shell until it is reparented
		shell = new Shell(23);
		this.viewer.getControl().setParent(shell);

	}
	
	/**
	 * The flag is stored before the viewer is parked, so it is ready to read together with it.
	 */
	public void prepare(final RichDocumentViewer viewer, String title, int writableFlag) {
		this.writableFlag = writableFlag;
		prepare(viewer, title);		
	}

	/**
	 * Must follow prepare. A null or disposed parent throws and leaves the viewer parked in the
	 * shell.
	 */
	public RichDocumentViewer reparent(Composite parent) throws InvalidArgumentException {
		if (parent == null || parent.isDisposed()) {
			throw new InvalidArgumentException("Invalid composite");
		}
		this.viewer.getControl().setParent(parent);
		
		shell.dispose();
		shell = null;
		
		writableFlag = -1;
		
		return new RichDocumentViewerDelegate(this.viewer);
	}

	public int getWritableFlag() {
		return writableFlag;
	}
	
	public boolean isValid() {
		return (shell != null && !shell.isDisposed());
	}
}
