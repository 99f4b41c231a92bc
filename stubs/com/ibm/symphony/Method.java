/*
 * Stand-in for the UNO enum com.ibm.symphony.Method that the product added to the office's IDL: the
 * save method a caller announces to the model through XSymphonyModel.setCaller. LibreOffice has no
 * such type; only this Java type is here.
 */
package com.ibm.symphony;

public final class Method extends com.sun.star.uno.Enum {

	public static final Method store = new Method(0);

	public static final Method storeAs = new Method(1);

	private Method(int value) {
		super(value);
	}
}
