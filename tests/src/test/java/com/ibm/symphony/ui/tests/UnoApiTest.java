/*
 * Hands the name of the UnoApiChecks class to Program.run and returns the dynamic tests it gives.
 */
package com.ibm.symphony.ui.tests;

import java.util.List;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

class UnoApiTest {

	@TestFactory
	List<DynamicTest> unoApi() throws Exception {
		return Program.run("com.ibm.symphony.ui.tests.UnoApiChecks");
	}
}
