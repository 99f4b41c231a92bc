package com.ibm.symphony.ui.views;

/**
 * Binds the menu commands of text documents to the frame of the view.
 */
public class WriterActionBarContributor extends ActionBarContributor {

	public String[] getMenuExtensions() {
		// The one menu extension whose commands the frame of a text document handles.
		return new String[] { MENU_DOCUMENT_EXTENSION_ID };
	}
}
