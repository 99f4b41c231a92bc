package com.ibm.symphony.ui.preload.win32;

import com.ibm.symphony.ui.preload.AbstractSodcPreloadConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * Installs or removes a Windows login autostart that starts the office with its start-service
 * parameters: a script in the user path sets the library path and the office's environment and
 * starts it, and a value of the Run key, named by the preload key, runs the script.
 */
public class SodcPreloadConfigWin32_Impl extends AbstractSodcPreloadConfig {

	private static final String OFFICE_EXE = "soffice.exe"; //$NON-NLS-1$
	/**
	 * True: the current user's Run key; false: the machine's.
	 */
	private boolean isMultiUserMode;

	public SodcPreloadConfigWin32_Impl(String szUserPath, String szExePath, String szLibPath, String szStartServiceParameter, Map envItems, boolean isMultiUserMode) {
		super(szUserPath, szExePath, szLibPath, szStartServiceParameter, envItems);
		this.isMultiUserMode = isMultiUserMode;
	}

	public boolean enablePreload() {
		File script = getScript();
		try {
			// The user path may not exist yet when preload is first enabled.
			script.getParentFile().mkdirs();
			BufferedWriter file = new BufferedWriter(new FileWriter(script));
			file.write("@echo off\r\n"); //$NON-NLS-1$
			// The quotes keep a path with spaces as one assignment. PATH is replaced by the
			// library path for the started office, not extended.
			file.write("set \"PATH=" + getLibPath() + "\"\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (Iterator iter = m_envItems.entrySet().iterator(); iter.hasNext();) {
				Map.Entry item = (Map.Entry) iter.next();
				file.write("set \"" + item.getKey() + "=" + item.getValue() + "\"\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			// start takes its first quoted argument as the window title, hence the empty one. The
			// exe path must end in a separator, since the name is appended directly.
			file.write("start \"\" \"" + getExePath() + OFFICE_EXE + "\" " + quoteArguments(m_szStartServiceParameter) + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			file.close();
		} catch (IOException e) {
			logger.logp(Level.WARNING, SodcPreloadConfigWin32_Impl.class.getName(), "enablePreload", //$NON-NLS-1$
					"Write preload script error!", e); //$NON-NLS-1$
			// No Run value is set when the script could not be written.
			return false;
		}
		// The script path is quoted so a path with spaces stays one command.
		return RunKey.set(isMultiUserMode, SODCPreloadKey, "\"" + script.getPath() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean disablePreload() {
		// The Run value goes first. The script is deleted even if that removal failed, and the
		// result reports only the Run value.
		boolean ret = RunKey.remove(isMultiUserMode, SODCPreloadKey);
		File script = getScript();
		if (script.exists()) script.delete();
		return ret;
	}

	private File getScript() {
		return new File(getUserPath() + SODCPreloadKey + ".bat"); //$NON-NLS-1$
	}
}
