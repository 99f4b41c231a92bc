package com.ibm.symphony.core.service.util;

import org.eclipse.core.runtime.Platform;

/**
 * Tells which operating system the program runs on.
 */
public class EnvironmentAdvisor {

	public static boolean isWindowsOS() {
		// Goes by the OS the Eclipse platform reports.
		return Platform.OS_WIN32.equals(Platform.getOS());
	}
}
