/*
 * Stand-in for the UNO interface com.ibm.symphony.XBasePreferencePage that the product added to the
 * office's IDL: an office options page shown inside the workbench preference dialog, with its
 * window and the apply, reset-to-default and close actions of that dialog. LibreOffice has no such
 * page, so no object of this type ever reaches the program.
 */
package com.ibm.symphony;

import com.sun.star.awt.XWindow;
import com.sun.star.beans.PropertyValue;
import com.sun.star.lib.uno.typeinfo.MethodTypeInfo;
import com.sun.star.lib.uno.typeinfo.TypeInfo;
import com.sun.star.uno.XInterface;

public interface XBasePreferencePage extends XInterface {

	XWindow getWindow();

	void applyChange(String url, PropertyValue[] arguments);

	void applyDefaultSetting(String url, PropertyValue[] arguments);

	void closePage(String url, PropertyValue[] arguments);

	TypeInfo[] UNOTYPEINFO = { new MethodTypeInfo("getWindow", 0, 0),
			new MethodTypeInfo("applyChange", 1, 0),
			new MethodTypeInfo("applyDefaultSetting", 2, 0),
			new MethodTypeInfo("closePage", 3, 0) };
}
