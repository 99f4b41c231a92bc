/*
 * Stand-in for the UNO interface com.ibm.symphony.XSymphonyModel that the product added to the
 * office's IDL: a document model told which method the next call is made for. LibreOffice's models
 * do not implement it and the office does not know the type, so a query for it finds nothing.
 */
package com.ibm.symphony;

import com.sun.star.lib.uno.typeinfo.MethodTypeInfo;
import com.sun.star.lib.uno.typeinfo.TypeInfo;
import com.sun.star.uno.XInterface;

public interface XSymphonyModel extends XInterface {

	void setCaller(Method method, boolean caller);

	TypeInfo[] UNOTYPEINFO = { new MethodTypeInfo("setCaller", 0, 0) };
}
