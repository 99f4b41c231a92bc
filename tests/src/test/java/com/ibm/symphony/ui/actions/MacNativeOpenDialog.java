package com.ibm.symphony.ui.actions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The test's open dialog: OpenFileAction loads this class by name when os.name names a Mac. It
 * answers the queued paths in turn (null when none is left, as a cancelled dialog) and records
 * how often it was shown and the file-type filters it was given.
 */
public class MacNativeOpenDialog extends NativeOpenDialog {

	/**
	 * Static because OpenFileAction makes its own instances; answers not taken stay queued for the
	 * next dialog, in this test or a later one.
	 */
	public static final Deque<String> answers = new ArrayDeque<String>();

	public static final List<String> filters = new ArrayList<String>();

	public static int shown;

	@Override
	public String openDialog(int mode, String dialogTitle, String initialDir, String initialFile, String[] filters,
			String[] filterNames) {
		shown++;
		// Filters and names from every call pile up and are never cleared.
		MacNativeOpenDialog.filters.addAll(Arrays.asList(filters));
		MacNativeOpenDialog.filters.addAll(Arrays.asList(filterNames));
		return answers.poll();
	}
}
