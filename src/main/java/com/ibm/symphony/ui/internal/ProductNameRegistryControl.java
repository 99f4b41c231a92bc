/*
 * Finds the single INameProvider that supplies product names, from the "productname" extension
 * point of com.ibm.symphony.ui. Only extensions whose namespace is one of three accepted plug-in
 * ids are used; any other contribution is logged and ignored. getContributions caches the provider
 * and does nothing while one is cached. For that reason registryChanged clears the cache before
 * reloading, and getProvider retries whenever the cache is empty. Access goes through a lazily
 * created singleton, and initPreload starts a Preloader on every OS except "macosx".
 */
package com.ibm.symphony.ui.internal;

import com.ibm.symphony.ui.api.INameProvider;
import com.ibm.symphony.ui.preload.Preloader;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

public class ProductNameRegistryControl implements IRegistryChangeListener {
	public static final String PLUGIN_ID = "com.ibm.symphony.ui"; //$NON-NLS-1$
	public static final String SEDITOR_NOTES_BRANDING_PLUGIN_ID = "com.ibm.symphony.notes.branding";//$NON-NLS-1$
	public static final String SEDITOR_STANDALONE_BRANDING_PLUGIN_ID = "com.ibm.symphony.standard.branding";//$NON-NLS-1$
	public static final String EXTENSION_NAME = "productname"; //$NON-NLS-1$
	/**
	 * Created on the first getInstance call. The constructor runs the first extension scan.
	 */
	private static ProductNameRegistryControl instance = null;
	
	/**
	 * Set from the attributes of each element scanned. After a scan they hold the last accepted
	 * element's values, whether or not its class could be created.
	 */
	private String id,name;
	private INameProvider providerClass = null;
	
	// provider attributes
	private static final String ATT_ID = "id"; //$NON-NLS-1$
	private static final String ATT_NAME = "name"; //$NON-NLS-1$
	private static final String ATT_CLASS = "class"; //$NON-NLS-1$
	
	private static final String CLAZZ = ProductNameRegistryControl.class.getName();
	private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui"); //$NON-NLS-1$
	
	private ProductNameRegistryControl() {
		getContributions();
	}
	/**
	 * Gets the singleton instance of ProductNameRegistryControl
	 * @return the instance of the ProductNameRegistryControl
	 */
	public static ProductNameRegistryControl getInstance() {
		// The first call builds the instance; later calls return the same object.
		if (instance == null) {
			instance = new ProductNameRegistryControl();
		}
		return instance;
	}
	
    /**
     * @see org.eclipse.core.runtime.IRegistryChangeListener#registryChanged(org.eclipse.core.runtime.IRegistryChangeEvent)
     */
    public void registryChanged(IRegistryChangeEvent event) {
      // The provider is dropped only when a delta touches an extension point with the simple id
      // "productname". Other registry changes leave the cached provider in place.
      if (checkChangedConfiguration(event)) {
    	  // Must be cleared first, because getContributions returns at once while providerClass is
    	  // set.
    	  providerClass = null;
    	  getContributions();
      }
    }
   
    		
    public INameProvider getProvider(){
    	// While no provider could be created, every call repeats the full registry scan. A
    	// provider that appears later is therefore picked up by the next call.
    	if(providerClass==null)
    		getContributions();
    	return providerClass;
    }
    
    private void getContributions(){
    	// Guard that makes a repeated call cheap once a provider exists.
    	if(providerClass!=null)
    		return;
    	
    	IExtensionRegistry registry = Platform.getExtensionRegistry();
    	IExtensionPoint extensionPoint = registry.getExtensionPoint(PLUGIN_ID, EXTENSION_NAME);
        IExtension[] extensions = extensionPoint.getExtensions();
        // Several extensions are allowed and only logged. The loop below still visits all of them.
        if(extensions.length>1){
	        logger.logp(Level.INFO, CLAZZ, "getContributions", "Product name provider extensions > 1"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        for(int i=0; i<extensions.length; i++){
        	// The namespace identifier is compared, ignoring case, against the three accepted
        	// plug-in ids.
        	String contributorPlugin = extensions[i].getNamespaceIdentifier();
        	// Only the branding plug-ins may name the product; the standard branding's provider is
        	// contributed by this plug-in itself.
        	if(!SEDITOR_NOTES_BRANDING_PLUGIN_ID.equalsIgnoreCase(contributorPlugin) 
        			&& !SEDITOR_STANDALONE_BRANDING_PLUGIN_ID.equalsIgnoreCase(contributorPlugin)
        			&& !PLUGIN_ID.equalsIgnoreCase(contributorPlugin)){
            	logger.logp(Level.INFO, CLAZZ, "getContributions", 
            			new StringBuilder("Invalid product name contribution. This contributor is:") //$NON-NLS-1$
            			.append(extensions[i].getNamespaceIdentifier()).toString());
            	continue;
        	}
        	IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
        	if(configurationElements.length>1){
            	logger.logp(Level.INFO, CLAZZ, "getContributions", "Product name provider's elements > 1"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        	// Each element that creates its class replaces providerClass. With several valid
        	// elements, the last one to succeed is the provider kept.
        	for(int j=0; j<configurationElements.length; j++){
				IConfigurationElement configurationElement = configurationElements[j];
				id = configurationElement.getAttribute(ATT_ID);
				name = configurationElement.getAttribute(ATT_NAME);				
				try {
					providerClass = (INameProvider)
						configurationElement.createExecutableExtension(ATT_CLASS);
				} catch (CoreException ce) {
					logger.log(Level.WARNING, ce.getMessage());
					logger.logp(Level.WARNING, CLAZZ, "getContributions", "Product name provider's class can not be started.", ce);//$NON-NLS-1$ //$NON-NLS-2$
				}
        	}
        }
    }
    
    private boolean checkChangedConfiguration(IRegistryChangeEvent event) {
    	IExtensionDelta[] deltas = event.getExtensionDeltas();
    	for(int index = 0; index < deltas.length; index++) {
    		// Only the simple identifier is compared, ignoring case, so the namespace of the
    		// changed extension point is not checked.
    		String extensionPointIdentifier = deltas[index].getExtensionPoint().getSimpleIdentifier();
    		if(extensionPointIdentifier.equalsIgnoreCase(EXTENSION_NAME)) {
    			return true;
    		}
    	}
    	return false;
    }
	
	
	public void initPreload(){
		// Platform.getOS() is compared with "macosx"; on any other value a new Preloader is
		// created and started.
		if (!"macosx".equals(Platform.getOS())) { //$NON-NLS-1$
			Preloader preload = new Preloader();
			preload.initPreload();
		}
	}

}
