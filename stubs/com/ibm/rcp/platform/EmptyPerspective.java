/*
 * Stand-in for the RCP platform's empty perspective, the initial layout of the standalone main
 * window; the editor views are added to it as documents open.
 */
package com.ibm.rcp.platform;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class EmptyPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
