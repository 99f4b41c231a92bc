/*
 * Plug-in activator for the editor UI. start registers the configuration service and an
 * EditorDelegate as the ViewService, and caches that service for getViewService. It also hooks the
 * product-name registry listener, queues toolbar extension registration and creates the auto-save
 * job. stop cancels that job and unhooks the listener. The constructor stores the instance in a
 * static field, so getDefault, getResourceBundle, getImageDescriptor and getResourceString rely on
 * the activator having been constructed.
 */
package com.ibm.symphony.ui;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.core.service.ConfigurationService;
import com.ibm.symphony.ui.api.IToolbarExtensionRegistry;
import com.ibm.symphony.ui.common.ProductHelper;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.internal.AutoSaveJob;
import com.ibm.symphony.ui.internal.EditorDelegate;
import com.ibm.symphony.ui.internal.ProductNameRegistryControl;
import com.ibm.symphony.ui.internal.RecentFileManager;
import com.ibm.symphony.ui.service.ViewService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class SEditorPlugin extends AbstractUIPlugin {
	
	/**
	 * Plug-in identifier, also used as the namespace of the toolbar extension point read in
	 * registToolbarExtension.
	 */
	public static final String ID = "com.ibm.symphony.ui"; //$NON-NLS-1$
	
	/**
	 * Simple id of the extension point whose class attributes name IToolbarExtensionRegistry
	 * implementations.
	 */
	private final String regToolbarPlugin = "toolbarExtReg";

	private final String tobeActiveBundle = "com.ibm.symphony.notes.branding";
	
	private final String notesPolicyBundle = "com.ibm.symphony.notes.policy";
	
	private final String ATT_CLASS = "class"; //$NON-NLS-1$

	/**
	 * Set in start and returned by getBundleContext; it is null before start.
	 */
	private BundleContext bc=null; 

	/**
	 * Assigned in the constructor rather than in start, so getDefault works as soon as the
	 * framework has instantiated the activator.
	 */
	private static SEditorPlugin plugin;
	
	private static ResourceBundle resourceBundle;
	private static final Logger logger = Logger.getLogger(SEditorPlugin.class.getPackage().getName()); 
	
	private ViewService service;

	/**
	 * Created in start; stop cancels it, so stop expects start to have reached that point.
	 */
	private AutoSaveJob autoSaveJob;
	
	public SEditorPlugin() {
		super();
		plugin = this;
	}
	
	/**
	 * Skips registration for a standalone leaf window; start passes null, which always passes this
	 * check. The work runs in a background system job, so it finishes after start returns and
	 * stays hidden from progress views.
	 */
	private void registToolbarExtension(IWorkbenchWindow window) {
	   if (window != null && WindowHelper.getInstance().isStandAloneLeafWindow(window))
			return;
		Job job = new Job("Register toolbar") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IConfigurationElement[] elements = Platform.getExtensionRegistry().
								getExtensionPoint(SEditorPlugin.ID, regToolbarPlugin).getConfigurationElements();
				// The try encloses the whole loop, so a CoreException from one contribution skips
				// the contributions after it; the error is only logged and the job still reports
				// OK.
				try {
					for (int i = 0; i < elements.length; i++) {
						IToolbarExtensionRegistry toolbarRegistry = (IToolbarExtensionRegistry)elements[i].createExecutableExtension(ATT_CLASS);
						toolbarRegistry.regToolbarControlSetExtensions();
					}
				} catch (CoreException e) {
					logger.severe(e.getLocalizedMessage());
				}
				return Status.OK_STATUS;
			}
			
		};
		
		job.setSystem(true);
		job.schedule();
		
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		context.registerService(ConfigurationService.class.getName(), SuperODCPlugin.getDefault().getConfigurationService(), null);
		
		// trigger loading of the Notes branding bundle by asking it for a class
		if ( !ProductHelper.isSymphonyProduct())
		{
			Bundle bundle = Platform.getBundle(tobeActiveBundle);
			
			// State values are bit flags, so the mask matches a bundle that is INSTALLED or
			// RESOLVED and leaves an ACTIVE one alone; the ClassNotFoundException from the lookup
			// is expected and ignored.
			if (bundle != null && (bundle.getState() & (Bundle.INSTALLED | Bundle.RESOLVED)) != 0)
			{
				try
				{
					bundle.loadClass("does.not.exist.aaaNoClass"); //$NON-NLS-1$
				}
				catch (ClassNotFoundException e)
				{
				}
			}
		}
		else
		{
			// In the Symphony product, recent-file change listening is registered here instead of
			// loading the branding bundle.
			RecentFileManager.getDefault().registerRecentFileChangeListener();
		}

		this.bc=context; 
		Hashtable props = new Hashtable();
		EditorDelegate.class.getName();
		// Registered with an empty property table.
		context.registerService(ViewService.class.getName(), new EditorDelegate(), props);
		
		ServiceReference serviceReference = context.getServiceReference (ViewService.class.getName());
		// The ViewService registered just above is found here, so getViewService never returns null
		// once the plug-in has started.
		if (serviceReference!=null)
		{	
			// Cached once; later calls to getViewService return this object without another
			// registry lookup.
			service = (ViewService)context.getService (serviceReference);
		}		
		
		// Removed again in stop with the same singleton instance.
		Platform.getExtensionRegistry().addRegistryChangeListener(ProductNameRegistryControl.getInstance());
		registToolbarExtension(null);
		
		IPreferenceStore preferenceStore = SEditorPlugin.getDefault().getPreferenceStore();
		
		preferenceStore.getString("dummy");
		autoSaveJob = new AutoSaveJob();
		

		// Mac installations that are not the Symphony product also load the Notes policy bundle
		// with the same missing-class lookup; here a bundle in STARTING state qualifies too.
		if ( Platform.OS_MACOSX.equals(Platform.getOS()) && !ProductHelper.isSymphonyProduct())
		{
			Bundle bundle = Platform.getBundle(notesPolicyBundle);
			if (bundle != null && (bundle.getState() & (Bundle.INSTALLED | Bundle.RESOLVED | Bundle.STARTING)) != 0)
			{
				try
				{
					bundle.loadClass("does.not.exist.aaaNoClass"); //$NON-NLS-1$
				}
				catch (ClassNotFoundException e)
				{
				}
			}
		}

	}

	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);
		autoSaveJob.cancel();

		Platform.getExtensionRegistry().removeRegistryChangeListener(ProductNameRegistryControl.getInstance());
	}

	/**
	 * Returns the shared instance.
	 */
	public static SEditorPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Returns the plugin's resource bundle.
	 */
	public static ResourceBundle getResourceBundle()
	{
		// Loaded on first call and kept; it reads the static plugin field, so the activator must
		// already exist.
		if (resourceBundle== null)
			resourceBundle = Platform.getResourceBundle(plugin.getBundle());
		return resourceBundle;
	}

	public static ImageDescriptor getImageDescriptor(String imageName)
	{
		String iconPath = "icons/";
		ImageDescriptor imageDesc = null;
		try
		{
			URL installURL = SEditorPlugin.getDefault().getBundle().getEntry("/");
			// Resolves the name against the bundle's root entry, so "save.gif" becomes
			// icons/save.gif inside the bundle; a malformed URL yields the missing-image
			// descriptor instead of null.
			URL url = new URL(installURL, iconPath + imageName);
			imageDesc = ImageDescriptor.createFromURL(url);
		}
		catch (MalformedURLException e)
		{
			imageDesc = ImageDescriptor.getMissingImageDescriptor();
		}

		return imageDesc;
	}
	
	/**
	 * Adds the leading % when it is absent: "title" and "%title" both look up "%title", and on a
	 * miss that prefixed key is what comes back.
	 */
	public String getResourceString2(String key) {
		String k;
		if (!key.startsWith("%")) //$NON-NLS-1$
			k= "%" + key; //$NON-NLS-1$
		else
			k = key;
		return getResourceString(k);
	}


	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = SEditorPlugin.getResourceBundle();
		try {
			// A null bundle or a missing key both return the key itself rather than throwing.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	
	public BundleContext getBundleContext() {
		return this.bc;
	}
	
	public ViewService getViewService(){
	  return this.service;
	}
}
