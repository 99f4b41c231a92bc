/*
 * Editor view of presentations: the presentation menus come through its contributor, the life
 * cycle through a switcher advisor.
 */
package com.ibm.symphony.ui.views;

import com.ibm.symphony.ui.internal.EditorViewAdvisor;
import com.ibm.symphony.ui.internal.IEditorViewConfigurer;

/**
 * The editor view of presentations.
 */
public class PresentationView extends SEditorAbstractView {

	protected ActionBarContributor createActionBarContributor() {
		return new PresentationActionBarContributor();
	}

	/**
	 * EditorView calls this for each view it creates, so every view gets its own advisor and its
	 * own context activation.
	 */
	protected EditorViewAdvisor createEditorViewAdvisor(IEditorViewConfigurer configurer) {
		return new SEditorSwitcherViewAdvisor(configurer);
	}
}
