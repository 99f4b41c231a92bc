package com.ibm.symphony.ui.tests;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Runs StartChecks with a file argument and the workbench preference for a one-minute save
 * interval.
 */
class StartTest {

	@TestFactory
	List<DynamicTest> start() throws Exception {
		// a file named on the command line, as the file association's desktop entry passes it
		Path dir = Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir")));
		// createTempFile gives a new name on each run, so runs do not see each other's file.
		Path file = Files.writeString(Files.createTempFile(dir, "argument", ".txt"), "named on the command line");
		// the workbench's periodic save every minute
		return Program.run("com.ibm.symphony.ui.tests.StartChecks", List.of("org.eclipse.ui.workbench/WORKBENCH_SAVE_INTERVAL=1"),
				file.toString());
	}
}
