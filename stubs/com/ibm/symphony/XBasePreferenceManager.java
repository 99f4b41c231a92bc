/*
 * Stand-in for the UNO interface com.ibm.symphony.XBasePreferenceManager that the product added to
 * the office's IDL: the host of an office options page. BasePreferencePage hands it to the office
 * as the PreferenceManager argument of .uno:OptionsTreeDialog, and the office gives it the page it
 * builds through setPage. LibreOffice knows neither the type nor that argument: the bridge sends the
 * object as a plain XInterface (which is why the type must extend it), the office drops the
 * argument, opens its own options dialog for the command and never calls setPage.
 */
package com.ibm.symphony;

import com.sun.star.lib.uno.typeinfo.MethodTypeInfo;
import com.sun.star.lib.uno.typeinfo.TypeInfo;
import com.sun.star.uno.XInterface;

public interface XBasePreferenceManager extends XInterface {

	void setPage(XBasePreferencePage page);

	TypeInfo[] UNOTYPEINFO = { new MethodTypeInfo("setPage", 0, 0) };
}
