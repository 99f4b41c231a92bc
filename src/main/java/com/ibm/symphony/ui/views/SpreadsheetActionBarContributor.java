package com.ibm.symphony.ui.views;

/**
 * Binds the menu commands of spreadsheets to the frame of the view.
 */
public class SpreadsheetActionBarContributor extends ActionBarContributor {

	public String[] getMenuExtensions() {
		// The one menu extension whose commands the frame of a spreadsheet handles.
		return new String[] { MENU_SPREADSHEET_EXTENSION_ID };
	}
}
