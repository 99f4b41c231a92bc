/*
 * Runs FileTypesChecks as JUnit dynamic tests, which Program.run builds from that class's fully
 * qualified name.
 */
package com.ibm.symphony.ui.tests;

import java.util.List;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

class FileTypesTest {

	@TestFactory
	List<DynamicTest> fileTypes() throws Exception {
		return Program.run("com.ibm.symphony.ui.tests.FileTypesChecks");
	}
}
