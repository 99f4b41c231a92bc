package com.ibm.symphony.ui.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Log message texts of the editor UI, read from logmessages.properties beside this class.
 */
public class LogMessage extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.symphony.ui.ui.logmessages"; //$NON-NLS-1$

	/**
	 * Each field gets the text of the key with the same name in the properties file when the class
	 * loads.
	 */
	public static String ERROR_GETEXTEND;

	public static String ERROR_ILLEGALEXTEND;

	public static String E_GetRegTypes;

	public static String INFO_INITIALIZEEXTENDS;

	public static String I_DocumentIsOpened;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LogMessage.class);
	}

	private LogMessage() {
	}
}
