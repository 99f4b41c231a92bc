package com.ibm.symphony.ui.actions;

/**
 * Support natively opening dialog. Different platform can implement this
 * abstract method to open dialog with its own native method.
 */
public abstract class NativeOpenDialog {	
	/**
	 * Returns the path chosen in the dialog; mode, filters and filter names are interpreted by
	 * each platform.
	 */
	public abstract String openDialog( int mode, String dialogTitle, String initialDir, String initialFile, String[] filters, String[] filterNames );	
}
