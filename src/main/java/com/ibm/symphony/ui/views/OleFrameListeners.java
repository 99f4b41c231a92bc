/*
 * Loads every contribution to this bundle's oleFrame extension point once, through a lazily
 * created singleton, and hands the listeners out as arrays. Each element needs an id, and its
 * class attribute is instantiated as an OleFrameListener. An element with no id, one whose class
 * fails to instantiate or one whose class is missing is logged and skipped, so one bad
 * contribution does not stop the rest.
 */
package com.ibm.symphony.ui.views;

import com.ibm.symphony.ui.ui.LogMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class OleFrameListeners {
	private static final String CLAZZ = OleFrameListeners.class.getName();
	private static Logger logger = Logger.getLogger("com.ibm.symphony.ui");
	private static final String BUNDLE_ID = "com.ibm.symphony.ui";
	
	public final static String EXTENSION_NAME = "oleFrame";
	
	/**
	 * Filled only by the constructor, in registry order.
	 */
	private List listeners;
	
	private static final String ATT_ID = "id";
	private static final String ATT_CLASS = "class";
	
	public static OleFrameListeners INSTANCE;
	
	public static OleFrameListeners getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new OleFrameListeners();
		}
		return INSTANCE;
	}
	
	private OleFrameListeners() {
		logger.entering(CLAZZ, "OleFrameListeners");
		listeners = new ArrayList(1);
		logger.logp(Level.FINE, CLAZZ, "OleFrameListeners", LogMessage.INFO_INITIALIZEEXTENDS);
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getExtensionPoint(BUNDLE_ID, EXTENSION_NAME).getConfigurationElements();
		String id = null;
		for (int i = 0; i < elements.length; i++) {
			try {
				id = elements[i].getAttribute(ATT_ID);
			
				// A missing id throws AssertionFailedException, which the first catch handles, so
				// the element is skipped before its class is loaded.
				Assert.isNotNull(id);
				
				OleFrameListener listener = (OleFrameListener) elements[i].createExecutableExtension(ATT_CLASS);
				listeners.add(listener);
			} catch (AssertionFailedException e) {
				logger.logp(Level.WARNING, CLAZZ, "OleFrameListeners", LogMessage.ERROR_ILLEGALEXTEND);
			} catch (CoreException e) {
				logger.logp(Level.WARNING, CLAZZ, "OleFrameListeners", NLS.bind(LogMessage.ERROR_GETEXTEND, id));
			} catch (NoClassDefFoundError e) {
				logger.logp(Level.WARNING, CLAZZ, "OleFrameListeners", LogMessage.ERROR_ILLEGALEXTEND);
			}
		}
		logger.exiting(CLAZZ, "OleFrameListeners");
	}
	public OleFrameListener[] getOleFrameListeners() {
		// A new array is built on each call, so callers cannot change the stored list.
		return (OleFrameListener[]) listeners.toArray(new OleFrameListener[listeners.size()]);
	}
	
}
