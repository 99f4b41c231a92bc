package com.ibm.symphony.ui.views;

import com.ibm.symphony.ui.common.ISEditorConstants;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * The layout of a window of documents: no editor area, the editor views stacked in one folder.
 */
public class DocumentPerspective implements IPerspectiveFactory {

	private static final String FOLDER_ID = "com.ibm.symphony.ui.documents"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		// The folder takes 0.95 of the space, placed above the hidden editor area.
		IPlaceholderFolderLayout folder = layout.createPlaceholderFolder(FOLDER_ID, IPageLayout.TOP, 0.95f,
				layout.getEditorArea());
		// ":*" matches any secondary id, so every instance of the view, one per document, lands in
		// this folder.
		folder.addPlaceholder(ISEditorConstants.WRITER_VIEW_ID + ":*"); //$NON-NLS-1$
		folder.addPlaceholder(ISEditorConstants.CALC_VIEW_ID + ":*"); //$NON-NLS-1$
		folder.addPlaceholder(ISEditorConstants.IMPRESS_VIEW_ID + ":*"); //$NON-NLS-1$
	}
}
