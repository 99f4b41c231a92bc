/*
 * Turns the dynamic tests that Program.run builds from the ViewsChecks class name into JUnit
 * tests.
 */
package com.ibm.symphony.ui.tests;

import java.util.List;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

class ViewsTest {

	@TestFactory
	List<DynamicTest> views() throws Exception {
		return Program.run("com.ibm.symphony.ui.tests.ViewsChecks");
	}
}
