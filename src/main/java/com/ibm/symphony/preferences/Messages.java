package com.ibm.symphony.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the preference pages and of the measurement units, read from messages.properties beside
 * this class.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.symphony.preferences.messages"; //$NON-NLS-1$

	/**
	 * Loaded when the class initializes; a missing bundle makes that initialization fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A key the bundle lacks comes back marked as !key!, so a missing text shows on the page
	 * instead of failing it.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, the key "foo" gives "!foo!".
			return '!' + key + '!';
		}
	}
}
