/*
 * Turns SODC preload and Symphony preload on or off according to the Enable_preload preference.
 * initPreload reads the option and calls setPreload, and for Symphony products also
 * setSymphonyPreload. Each of these builds a Windows or Linux configuration object from the
 * configuration service, the file-association policy and the launcher configuration. It then calls
 * that object's enablePreload or disablePreload.
 */
package com.ibm.symphony.ui.preload;

import com.ibm.symphony.core.service.ConfigurationService;
import com.ibm.symphony.core.service.util.EnvironmentAdvisor;
import com.ibm.symphony.fileassociation.IPolicy;
import com.ibm.symphony.filetype.Application;
import com.ibm.symphony.filetype.Configuration;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.association.StandaloneAssociation;
import com.ibm.symphony.ui.common.ProductHelper;
import com.ibm.symphony.ui.preload.linux.SodcPreloadConfigLinux_Impl;
import com.ibm.symphony.ui.preload.linux.SymphonyPreloadLinux_Impl;
import com.ibm.symphony.ui.preload.win32.SodcPreloadConfigWin32_Impl;
import com.ibm.symphony.ui.preload.win32.SymphonyPreloadWin32_Impl;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Preloader is used to control the preload behavior of Symphony standalone.
 */
public class Preloader {
    
    private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui");
    
    private static final String SYMPHONY_PRELOAD_ARG = "-nogui -nosplash";
    private ConfigurationService configurationService = null;
    /**
     * Name of the library search variable, PATH on Windows and LD_LIBRARY_PATH elsewhere, read in
     * createPreloadConfig.
     */
    private String PATH_ENV;
    
    public Preloader() {
        if (EnvironmentAdvisor.isWindowsOS())
            PATH_ENV = "PATH"; //$NON-NLS-1$
        else
            PATH_ENV = "LD_LIBRARY_PATH"; //$NON-NLS-1$
        
        // The service is looked up once and the tracker closed straight away; configurationService
        // stays null if none is registered, and the create and set methods dereference it.
        ServiceTracker tracker = new ServiceTracker(SEditorPlugin.getDefault()
                .getBundleContext(), ConfigurationService.class.getName(), null);
        tracker.open();
        configurationService = (ConfigurationService) tracker.getService();
        tracker.close();
    }
    
    /**
     * Lookup order is instance scope, then default scope, then the literal 2; since the instance
     * value is already null there, the last get simply returns its default. A value that is not an
     * integer throws NumberFormatException, caught and logged below, so neither preload is
     * changed.
     */
    public void initPreload() {
        int launchOption = 0;
        try {
            Preferences store = new InstanceScope().getNode("com.ibm.symphony.ui");
            String sLaunchOption = store.get("Enable_preload", null);
                        
            if (sLaunchOption == null) {
                Preferences defaultStore = new DefaultScope().getNode("com.ibm.symphony.ui") ;
        	    sLaunchOption = defaultStore.get("Enable_preload", null);
        	    if (sLaunchOption == null) {
        	        sLaunchOption = store.get( "Enable_preload", "2");
        	    }
                
            }
        	launchOption = Integer.parseInt(
        	        (sLaunchOption));
        	
            // 1 selects the SODC preload, 2 the Symphony preload
            setPreload( launchOption == 1 );
            // Option 2 enables Symphony preload only for Symphony products; 0 or any other number
            // disables SODC preload and, for Symphony products, Symphony preload too.
            if( ProductHelper.isSymphonyProduct() ) {
                setSymphonyPreload( launchOption == 2 );
            }
        }
        catch (Throwable t) {
            logger.logp(Level.WARNING, Preloader.class.getName(), "checkPreload", "Error occured when checking preload.", t); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    protected AbstractSodcPreloadConfig createPreloadConfig() {
        String userPath = null;
        String exePath = configurationService.getApplicationPath() + File.separator;
        String libPath = configurationService.getSystemEnvironment(PATH_ENV);
        StringBuffer oneLineParameter = new StringBuffer();
        String[] parameters = configurationService.getStartServiceParameter();
        // Each start-service parameter is followed by a space, so for the parameters a and b the
        // line is "a b " with a trailing space.
        for (int i = 0; i < parameters.length; i++) {
            oneLineParameter.append(parameters[i]);
            oneLineParameter.append(" "); //$NON-NLS-1$
        }
        AbstractSodcPreloadConfig cfg = null;
        if (EnvironmentAdvisor.isWindowsOS()) {
            // On Windows the user path is the configuration user directory plus .symphony and a
            // separator; on Linux it is the home directory plus a separator.
            userPath = configurationService.getUserDir() + File.separator + ".symphony" + File.separator ; //$NON-NLS-1$
            boolean isMultiUserMode = false;
            IPolicy policy = StandaloneAssociation.getInstance().getPolicy();
            // Multi-user mode applies when the current policy is 1 or the current user is not an
            // administrator.
            if ( policy.getCurrentPolicy()==1
				 || !policy.isCurrentUserAdmin()) {
				isMultiUserMode = true;
            }
			cfg = new SodcPreloadConfigWin32_Impl(userPath, exePath, libPath, oneLineParameter.toString(), configurationService.getEnviroments(), isMultiUserMode);            
        }
        else {
            userPath = System.getProperty("user.home") + File.separator; //$NON-NLS-1$
            cfg = new SodcPreloadConfigLinux_Impl(userPath, exePath,libPath, oneLineParameter.toString(), configurationService.getEnviroments());
        }
        return cfg;
    }
    
    /**
     * Returns false only when building or applying the configuration throws; the boolean results
     * of enablePreload and disablePreload are not checked.
     */
    public boolean setPreload(boolean enablePreload) {
        try {
            AbstractSodcPreloadConfig preloadcfg = createPreloadConfig();
            if (enablePreload) {
                preloadcfg.enablePreload();
            }
            else {
                preloadcfg.disablePreload();
            }
        }
        catch (Throwable t) {
            logger.logp(Level.WARNING, Preloader.class.getName(), "setPreload", "Error occured when setting preload.", t); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        return true;
    }
    
    public boolean setSymphonyPreload(boolean enablePreload) {
        String userPath = null;
        Configuration configuration = StandaloneAssociation
                .getInstance().getConfiguration();
        // Uses the first configured application; an empty array throws
        // ArrayIndexOutOfBoundsException, which this method does not catch.
        Application app = configuration.getApplications()[0];
        // The launcher bundle path and exec name are quoted together and followed by the preload
        // arguments, giving a quoted path and exec name, then -nogui -nosplash.
        String exePath = "\""
                + configuration.getLauncherBundlePath()
                + app.getExecName()
                + "\" " + SYMPHONY_PRELOAD_ARG; //$NON-NLS-1$
        AbstractSymphonyPreloadConfig preloadcfg = null;
        
        if (EnvironmentAdvisor.isWindowsOS()) {
            // Here the Windows user path ends in .sodc, while createPreloadConfig uses .symphony
            // for SODC preload.
            userPath = configurationService.getUserDir() + File.separator + ".sodc" + File.separator ; //$NON-NLS-1$
            
            boolean isMultiMode = false;
            IPolicy policy = StandaloneAssociation
                    .getInstance().getPolicy();
            if (policy.getCurrentPolicy() == 1
                    || !policy.isCurrentUserAdmin()) {
                isMultiMode = true;
            }
            
            preloadcfg = new SymphonyPreloadWin32_Impl(userPath, exePath, isMultiMode);
        }
        else {
            userPath = System.getProperty("user.home") + File.separator; //$NON-NLS-1$
            preloadcfg = new SymphonyPreloadLinux_Impl(userPath, exePath);
        }
        if (enablePreload) {
            preloadcfg.enablePreload();
        }
        else {
            preloadcfg.disablePreload();
        }
        // Returns true whenever the configuration call returns; any exception reaches the caller
        // instead.
        return true;
    }
}
