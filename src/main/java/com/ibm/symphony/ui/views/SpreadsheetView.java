/*
 * Editor view of spreadsheets: the spreadsheet menus come through its contributor, the life cycle
 * through a switcher advisor.
 */
package com.ibm.symphony.ui.views;

import com.ibm.symphony.ui.internal.EditorViewAdvisor;
import com.ibm.symphony.ui.internal.IEditorViewConfigurer;

/**
 * The editor view of spreadsheets.
 */
public class SpreadsheetView extends SEditorAbstractView {

	protected ActionBarContributor createActionBarContributor() {
		return new SpreadsheetActionBarContributor();
	}

	/**
	 * EditorView calls this for each view it creates, so every view gets its own advisor and its
	 * own context activation.
	 */
	protected EditorViewAdvisor createEditorViewAdvisor(IEditorViewConfigurer configurer) {
		return new SEditorSwitcherViewAdvisor(configurer);
	}
}
