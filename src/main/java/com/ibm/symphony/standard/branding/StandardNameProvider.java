package com.ibm.symphony.standard.branding;

import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.api.INameProvider;

/**
 * The standalone product's names, contributed to the productname extension point. Each key is
 * looked up in the plug-in's resource bundle (plugin.properties); an unknown key comes back as is.
 */
public class StandardNameProvider implements INameProvider {

	public String getName(String key) {
		// The result is whatever the plug-in's lookup returns; no fallback is added here.
		return SEditorPlugin.getResourceString(key);
	}
}
