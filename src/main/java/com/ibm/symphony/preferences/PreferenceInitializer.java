/*
 * Fills the default preference scope of the UI plugin node at startup and keeps two
 * language-support preferences tied to activity enablement. The preload setting depends on the
 * platform: macOS gets "2" and no preload, a non-Symphony product gets "1" and starts the
 * preloader, and otherwise no value is set. The auto-create type and auto-save defaults come from
 * LoadSavePreferencePage's constants. addCTLPreferenceListener then fills in missing
 * instance-scope values and registers a listener that calls updateCTLPreferences whenever either
 * language key changes.
 */
package com.ibm.symphony.preferences;

import com.ibm.symphony.ui.common.ActivityController;
import com.ibm.symphony.ui.common.ISEditorConstants;
import com.ibm.symphony.ui.common.ProductHelper;
import com.ibm.symphony.ui.common.SEditorUtil;
import com.ibm.symphony.ui.preload.Preloader;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class PreferenceInitializer extends AbstractPreferenceInitializer {
	public final String SYMPHONY_UI_PLUGIN_NAME = "com.ibm.symphony.ui";

	private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui");
	
    public void initializeDefaultPreferences() {
	  new DefaultScope().getNode("com.ibm.symphony.core");
	  Preferences uinode = new DefaultScope().getNode(SYMPHONY_UI_PLUGIN_NAME);
	  
	  if ("macosx".equals(Platform.getOS()))
		  uinode.put("Enable_preload","2");  
	  else if (!ProductHelper.isSymphonyProduct()){
		  uinode.put("Enable_preload","1");
		  Preloader preload = new Preloader();
		  preload.initPreload();
	  }
			  	  
	  // Must be the same key as LoadSavePreferencePage.DEFAULT_AUTO_CREATE_TYPE_KEY, because the
	  // page finds the combo item by matching this key's text.
	  uinode.put("curAutoCreateTypeKey", "str.auto.create.odftype");
	  uinode.putBoolean(ISEditorConstants.SE_FSVISION_AUTO_SAVE_KEY, LoadSavePreferencePage.DEFAULT_AUTO_SAVE);
	  uinode.putInt(ISEditorConstants.SE_FSVISION_INTERVAL_KEY, LoadSavePreferencePage.DEFAULT_AUTO_INVERVAL);
	  
	  
	  /**
	   * Check CTL/Asian Lang status changes dynamically (from the preference page)
	   */
	  addCTLPreferenceListener();
	  
    }
  
    /**
     * Guards against registering twice on this instance; a second initializer instance would
     * register its own listener.
     */
    IEclipsePreferences.IPreferenceChangeListener  propertyChangeListeners = null;
    
    public void addCTLPreferenceListener(){
	     if (propertyChangeListeners != null) //Listener already registered
	         return ;

	    InstanceScope scope = new InstanceScope();
	    
      		IEclipsePreferences uinode = scope.getNode(SYMPHONY_UI_PLUGIN_NAME);
		String asianSupported = uinode.get("Asian_Language_Support", null);
		String ctlSupported =   uinode.get("CTL_Support", null);
		
		//Initialize missing preferences at the InstanceScope level.
		if ( (asianSupported == null) || (ctlSupported==null) )
		try{
			if (asianSupported == null)
				uinode.put("Asian_Language_Support", Boolean.FALSE.toString());
			if (ctlSupported == null)
				uinode.put("CTL_Support", String.valueOf(SEditorUtil.isBiDi()));
			
			uinode.flush();
			
			updateCTLPreferences(); //Update the activity status now
		}catch(BackingStoreException ee){}
				
       propertyChangeListeners= new IEclipsePreferences.IPreferenceChangeListener () {
          public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
            String propertyName = event.getKey();
             // Only these two keys trigger an update; any other change on the node is ignored.
             if ( propertyName.equals("Asian_Language_Support") || propertyName.equals("CTL_Support")){ 
            	 updateCTLPreferences();
             }
          } };
          
        uinode.addPreferenceChangeListener(propertyChangeListeners);
    }
    
    public void updateCTLPreferences(){
    	IEclipsePreferences uinode = new InstanceScope().getNode(SYMPHONY_UI_PLUGIN_NAME);
        // An absent value counts as false for Asian support and as SEditorUtil.isBiDi() for CTL,
        // the same values the listener setup writes when they are missing.
        boolean asianSupported =  uinode.getBoolean("Asian_Language_Support", false);
        if (asianSupported) 
        	ActivityController.INSTANCE.enable("com.ibm.symphony.preferences.asian.activity");
        else
        	ActivityController.INSTANCE.disable("com.ibm.symphony.preferences.asian.activity");
        
        boolean ctlSupported = uinode.getBoolean("CTL_Support", SEditorUtil.isBiDi());
        if (ctlSupported)
        	ActivityController.INSTANCE.enable("com.ibm.symphony.preferences.ctl.activity");
        else
        	ActivityController.INSTANCE.disable("com.ibm.symphony.preferences.ctl.activity");

        // A NullPointerException from the activity update is only logged as a warning, so
        // preference handling carries on.
        try{
        	ActivityController.INSTANCE.update();
        }catch (NullPointerException e){
        	logger.log(Level.WARNING,"NULL");
        }
    }

}
