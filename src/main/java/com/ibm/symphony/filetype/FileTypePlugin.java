package com.ibm.symphony.filetype;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The file type settings: a singleton that keeps its preferences in the instance scope node
 * com.ibm.symphony.filetype.
 */
public class FileTypePlugin {
	public static final String PLUGIN_ID = "com.ibm.symphony.filetype"; //$NON-NLS-1$
	private static FileTypePlugin plugin = null;
	private IPreferenceStore preferenceStore = null;

	private FileTypePlugin() {
	}

	/**
	 * Lazy and synchronized, so concurrent first calls share one instance.
	 */
	public static synchronized FileTypePlugin getDefault() {
		if (plugin == null) {
			plugin = new FileTypePlugin();
		}
		return plugin;
	}

	/**
	 * Created on first use; a preference page that changes it saves it when the dialog is
	 * confirmed.
	 */
	public synchronized IPreferenceStore getPreferenceStore() {
		// Changed values stay in memory until the store is saved.
		if (preferenceStore == null) {
			// All callers share the one store, so unsaved values set by one caller are seen by the
			// others.
			preferenceStore = new ScopedPreferenceStore(new InstanceScope(), PLUGIN_ID);
		}
		return preferenceStore;
	}
}
