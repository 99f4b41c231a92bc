/*
 * Reads the com.ibm.symphony CIOVersion boolean from the default-scope preferences once, when the
 * class is initialized, and exposes it through isSymphonyProduct.
 */
package com.ibm.symphony.ui.common;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;

public class ProductHelper {
    private static boolean isSymphony = false;
    
    static {
        IPreferencesService ps = Platform.getPreferencesService();
        IEclipsePreferences defaultNode = (IEclipsePreferences) ps.
                getRootNode().node(DefaultScope.SCOPE);
        IEclipsePreferences symphonyNode = (IEclipsePreferences) defaultNode.node("com.ibm.symphony");
        // A missing key yields false, and the value is never read again, so later preference
        // changes go unseen.
        isSymphony = symphonyNode.getBoolean("CIOVersion", false);
    }

    public static boolean isSymphonyProduct() {
        return isSymphony;
    }
}
