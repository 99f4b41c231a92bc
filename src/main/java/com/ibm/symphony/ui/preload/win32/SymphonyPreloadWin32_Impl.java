package com.ibm.symphony.ui.preload.win32;

import com.ibm.symphony.ui.preload.AbstractSymphonyPreloadConfig;

/**
 * Installs or removes a Windows login autostart that runs the start command: the value
 * SymphonyPreload of the Run key.
 */
public class SymphonyPreloadWin32_Impl extends AbstractSymphonyPreloadConfig {

	private static final String PRELOAD_VALUE = "SymphonyPreload"; //$NON-NLS-1$
	/**
	 * True: the current user's Run key; false: the machine's.
	 */
	private boolean isMultiMode;

	public SymphonyPreloadWin32_Impl(String szUserPath, String szStartCommand, boolean isMultiMode) {
		super(szUserPath, szStartCommand);
		this.isMultiMode = isMultiMode;
	}

	public boolean enablePreload() {
		// The command is stored as given, so it must carry its own quotes around a path with
		// spaces.
		return RunKey.set(isMultiMode, PRELOAD_VALUE, getStartCommand());
	}

	public boolean disablePreload() {
		return RunKey.remove(isMultiMode, PRELOAD_VALUE);
	}
}
