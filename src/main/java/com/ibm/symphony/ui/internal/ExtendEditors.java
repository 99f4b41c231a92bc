/*
 * Builds a list of IViewLifeCycle editors from the "extendEditors" extension point of the
 * com.ibm.symphony.ui.service bundle. The list is built once, when the INSTANCE field is
 * initialised. Each configuration element must carry an "id" attribute and a "class" attribute
 * that is instantiated as the editor. An element that fails is logged and skipped, and loading
 * carries on with the rest. Callers read the result through getExtendEditors.
 */
package com.ibm.symphony.ui.internal;

import com.ibm.symphony.ui.common.IViewLifeCycle;
import com.ibm.symphony.ui.ui.LogMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class ExtendEditors implements IRegistryChangeListener{
	private static final String CLAZZ = ExtendEditors.class.getName();
	private static final String BUNDLE_ID = "com.ibm.symphony.ui.service"; //$NON-NLS-1$
	private static Logger logger = Logger.getLogger("com.ibm.symphony.ui"); //$NON-NLS-1$
	
	public static final String EXTENSION_NAME = "extendEditors"; //$NON-NLS-1$
	
	/**
	 * Created eagerly during class initialisation, so the registry scan in the constructor runs
	 * the first time this class is touched.
	 */
	public static ExtendEditors INSTANCE = new ExtendEditors();
	private List editors;
	
	// editor attributes
	private static final String ATT_ID = "id"; //$NON-NLS-1$
	private static final String ATT_CLASS = "class"; //$NON-NLS-1$
	
	private ExtendEditors()
	{
		logger.entering(CLAZZ, "ExtendEditors");
		
		// The capacity of 3 is only an initial size; the list grows as needed.
		editors = new ArrayList(3);
		logger.logp(Level.FINE, CLAZZ, "ExtendEditors", LogMessage.INFO_INITIALIZEEXTENDS);
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(BUNDLE_ID, EXTENSION_NAME);
		
		IConfigurationElement[] configurationElements = extensionPoint.getConfigurationElements();
		String id = null;
		// Elements are added in registry order. A failure in one element does not stop the loop.
		for (int i = 0; i < configurationElements.length; i++){
			try{
				id = configurationElements[i].getAttribute(ATT_ID);
				// A missing id throws AssertionFailedException here, before the class is
				// instantiated. It is caught below and only logged.
				Assert.isNotNull(id);

				// createExecutableExtension instantiates the class named by the "class" attribute;
				// the result is cast to IViewLifeCycle.
				IViewLifeCycle editor = (IViewLifeCycle)configurationElements[i].createExecutableExtension(ATT_CLASS);
				editors.add(editor);
			}catch (AssertionFailedException afe){
				logger.logp(Level.WARNING, CLAZZ, "ExtendEditors", LogMessage.ERROR_ILLEGALEXTEND);
			}catch (CoreException e) {
				// id holds the value read in this iteration, so the warning names the element
				// whose class could not be created.
				logger.logp(Level.WARNING, CLAZZ, "ExtendEditors", NLS.bind(LogMessage.ERROR_GETEXTEND, id));
			} catch(NoClassDefFoundError ncdfe) {
				logger.logp(Level.WARNING, CLAZZ, "ExtendEditors", LogMessage.ERROR_ILLEGALEXTEND);
			}
		}
		
		logger.exiting(CLAZZ, "ExtendEditors");
	}
	
	public IViewLifeCycle[] getExtendEditors()
	{
		// Returns a new array on each call, so callers cannot change the internal list through it.
		return (IViewLifeCycle[])editors.toArray(new IViewLifeCycle[editors.size()]);
	}
	
	public void registryChanged(IRegistryChangeEvent event) {
	}
}
