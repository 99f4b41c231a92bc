package com.ibm.symphony.core.internal.core.postcfg;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Platform;

import com.ibm.icu.util.ULocale;

/**
 * Locale settings of the installed program.
 */
public class PostInstCfg {

	private static final String DEFAULT_LOCALE = "en_US"; //$NON-NLS-1$

	/**
	 * Filled on the first isSupported call, under its lock, with ICU's available locale IDs as
	 * ULocale.toString writes them, such as "de_CH".
	 */
	private static Set supportedLocales;

	/**
	 * For "" the program's UI locale: the one it was installed or started with (osgi.nl), which is
	 * the JVM's default unless the launch names one. For a locale ID ("de_CH", "de-CH", "iw_IL") the
	 * supported locale it maps to: the ID itself in its canonical form ("he_IL") if supported, a
	 * language alone in its usual country ("de" gives "de_DE"); else the language in its usual
	 * country ("de_XX" gives "de_DE"), else the language alone, else en_US.
	 */
	public static String GetLocale(String localeID) {
		// localeID must not be null.
		if (localeID.length() == 0)
			return Platform.getNL();

		ULocale locale = ULocale.createCanonical(localeID);
		String language = locale.getLanguage();
		// A region such as "001" (the world) is no country.
		String usualCountry = ULocale.addLikelySubtags(new ULocale(language)).getCountry();
		// With no usable country, the second check below joins to the language alone.
		if (usualCountry.length() != 2)
			usualCountry = ""; //$NON-NLS-1$
		String country = locale.getCountry().length() == 0 ? usualCountry : locale.getCountry();
		if (isSupported(language, country))
			return join(language, country);
		if (isSupported(language, usualCountry))
			return join(language, usualCountry);
		if (isSupported(language, "")) //$NON-NLS-1$
			return language;
		return DEFAULT_LOCALE;
	}

	private static String join(String language, String country) {
		return country.length() == 0 ? language : language + "_" + country; //$NON-NLS-1$
	}

	private static synchronized boolean isSupported(String language, String country) {
		if (supportedLocales == null) {
			supportedLocales = new HashSet();
			ULocale[] available = ULocale.getAvailableLocales();
			for (int i = 0; i < available.length; i++)
				supportedLocales.add(available[i].toString());
		}
		// An ID with no language never matches, so it falls through to en_US.
		return language.length() > 0 && supportedLocales.contains(join(language, country));
	}
}
