package com.ibm.symphony.ui.preload.win32;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Windows autostart: the values of the Run key, set and removed with reg.exe. The current
 * user's key is used when each user keeps his own settings, else the machine's.
 */
class RunKey {
	private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui"); //$NON-NLS-1$
	private static final String USER_RUN = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run"; //$NON-NLS-1$
	private static final String MACHINE_RUN = "HKLM\\Software\\Microsoft\\Windows\\CurrentVersion\\Run"; //$NON-NLS-1$

	/**
	 * Adds the value as a string, overwriting an existing one (/f). Returns true only if reg.exe
	 * exits with 0.
	 */
	static boolean set(boolean isMultiUserMode, String name, String command) {
		return reg(new String[] { "reg", "add", getKey(isMultiUserMode), "/v", name, "/t", "REG_SZ", "/d", command, "/f" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	/**
	 * A value that is not there counts as removed.
	 */
	static boolean remove(boolean isMultiUserMode, String name) {
		// Any non-zero exit of the query returns true here, as does a failure to start reg.exe.
		if (!reg(new String[] { "reg", "query", getKey(isMultiUserMode), "/v", name })) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		}
		return reg(new String[] { "reg", "delete", getKey(isMultiUserMode), "/v", name, "/f" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static String getKey(boolean isMultiUserMode) {
		return isMultiUserMode ? USER_RUN : MACHINE_RUN;
	}

	private static boolean reg(String[] cmdArray) {
		try {
			Process process = Runtime.getRuntime().exec(cmdArray);
			process.getInputStream().close();
			// Only the exit code counts; the output is not needed.
			return process.waitFor() == 0;
		} catch (IOException e) {
			logger.log(Level.WARNING, e.getMessage());
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the calling thread still sees it. The call counts as
			// failed.
			Thread.currentThread().interrupt();
		}
		return false;
	}
}
