/*
 * Runs the methods of PreferencesChecks as tests on the program, started with one workspace
 * preference set beforehand.
 */
package com.ibm.symphony.ui.tests;

import java.util.List;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

class PreferencesTest {

	@TestFactory
	List<DynamicTest> preferences() throws Exception {
		// The list binds to the preferences overload, so LocaleSetting=de_DE goes into
		// com.ibm.symphony.filetype.prefs before the first start.
		return Program.run("com.ibm.symphony.ui.tests.PreferencesChecks", List.of("com.ibm.symphony.filetype/LocaleSetting=de_DE"));
	}
}
