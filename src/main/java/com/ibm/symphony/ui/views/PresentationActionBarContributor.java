package com.ibm.symphony.ui.views;

/**
 * Binds the menu commands of presentations to the frame of the view.
 */
public class PresentationActionBarContributor extends ActionBarContributor {

	public String[] getMenuExtensions() {
		// The one menu extension whose commands the frame of a presentation handles.
		return new String[] { MENU_PRESENTATION_EXTENSION_ID };
	}
}
