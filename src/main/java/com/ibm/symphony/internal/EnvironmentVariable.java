package com.ibm.symphony.internal;

import com.ibm.symphony.core.SuperODCPlugin;

/**
 * Environment variables as the office sees them. The office runs in a process of its own, started
 * with the environment the ConfigurationService describes, so a setting such as its VCL plugin is
 * read from there.
 */
public class EnvironmentVariable {

	/**
	 * @return the variable's value in the office's environment, or null
	 */
	public static String getVariable(String name) {
		// This is the office process's environment, which can differ from this JVM's
		// System.getenv.
		return SuperODCPlugin.getDefault().getConfigurationService().getSystemEnvironment(name);
	}
}
