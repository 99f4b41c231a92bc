/*
 * Keeps a most-recent-first list of up to 20 file paths in the plug-in preference store, one per
 * RECENTFILES_KEY slot. It also keeps two settings: whether the list is enabled, and how many
 * slots are shown. The getDefault singleton reads both settings once. updateRecentMenu moves a
 * path to the front; openRecentFile opens a stored path or, after confirmation, removes it and
 * shifts later slots up. Listeners come from the "recentFileUpdate" extension point and exist only
 * after registerRecentFileChangeListener has run. Each write to the store is saved at once through
 * ScopedPreferenceStore, and an IOException is ignored.
 */
package com.ibm.symphony.ui.internal;

import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.actions.CommonAction;
import com.ibm.symphony.ui.api.IRecentFileChangeListener;
import com.ibm.symphony.ui.ui.LogMessage;
import com.ibm.symphony.ui.ui.UIMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class RecentFileManager {
	/**
	 * Bounds accepted by updateRecentFileNumber. Values outside 0..20 leave the shown count
	 * unchanged.
	 */
	public static final int MIN_RECENTFILE_NUM = 0;
	public static final int MAX_RECENTFILE_NUM = 20;
	/**
	 * Slot i of every array here is key i, so the length of this array must equal
	 * MAX_RECENTFILE_NUM.
	 */
	public static final String[] RECENTFILES_KEY = {
		"com.ibm.symphony.ui.common.actions.recentfile1",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile2",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile3",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile4",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile5",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile6",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile7",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile8",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile9",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile10",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile11",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile12",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile13",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile14",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile15",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile16",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile17",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile18",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile19",//$NON-NLS-1$
		"com.ibm.symphony.ui.common.actions.recentfile20"};//$NON-NLS-1$
	
	private static final String CLAZZ = RecentFileManager.class.getName();
	private static Logger logger = Logger.getLogger("com.ibm.symphony.ui"); //$NON-NLS-1$
	
	/**
	 * Stored as the text "true" or "false", not as a boolean preference.
	 */
	public static final String SE_FSVISION_RECENT_FILES_KEY = "seditor.recentfiles"; //$NON-NLS-1$
	public static final String SE_FSVISION_NUMS = "seditor.nums"; //$NON-NLS-1$
	
	
	public static final int DEFAULT_RECENT_FILE_NUM = 9; 
	public static final boolean DEFAULT_ENABLE_FILE_RECENT = true;
	
	private static final String TEMP_DIR = "java.io.tmpdir"; //$NON-NLS-1$//
	
	private static final String EXTENSION_NAME = "recentFileUpdate";//$NON-NLS-1$	
	private static final String ATT_CLASS = "class"; //$NON-NLS-1$

	private static RecentFileManager instance = null;

	public static RecentFileManager getDefault()
	{
		if (instance == null) {
			instance = new RecentFileManager();
		}
		return instance;
	}

	private RecentFileManager() {
		IPreferenceStore preferencestore = SEditorPlugin.getDefault().getPreferenceStore();
		String rcFiles = preferencestore.getString(SE_FSVISION_RECENT_FILES_KEY);
		// An empty string means the key was never written, so the default true stays. Otherwise
		// new Boolean yields true only for "true" (case ignored); any other text disables the
		// list.
		if (rcFiles.length() != 0)
			enableRecentFiles = new Boolean(rcFiles);

		// contains() keeps the default of 9 when the key is absent, because getInt would otherwise
		// give 0 and hide every slot.
		if(preferencestore.contains(SE_FSVISION_NUMS)){
			recentFileNum = preferencestore.getInt(SE_FSVISION_NUMS);
		}
	}

	/**
	 * Field initialisers run before the constructor body, so the stored values read above override
	 * these defaults even though these lines come later.
	 */
	private int recentFileNum = DEFAULT_RECENT_FILE_NUM;;
	
	public int getRecentFileNumber()
	{
		return recentFileNum;
	}
	
	private boolean enableRecentFiles = DEFAULT_ENABLE_FILE_RECENT;
	private ArrayList rfListeners;
	
	public boolean isEnableRecentFile()
	{
		return  enableRecentFiles;
	}
	
	public void updateRecentFile(boolean enable, int number)
	{
		IPreferenceStore prefernceStore = SEditorPlugin.getDefault().getPreferenceStore();
		// The number comes first, so the listeners that the enable tells to refresh see the new one.
		updateRecentFileNumber(number);
		updateRecentFileEnable(enable);
		
		// Converted to "true"/"false" text so that the constructor's Boolean parse reads it back.
		String strrcFiles = new Boolean(enable).toString();
		prefernceStore.setValue(SE_FSVISION_RECENT_FILES_KEY, strrcFiles);
		prefernceStore.setValue(SE_FSVISION_NUMS, number);
		
		//save prefernce store
		try {
		     ((ScopedPreferenceStore) prefernceStore).save();
		} catch (IOException e) {
		}
		
	}
	public void updateRecentMenu(String filePath, boolean isForSave) 
	{
		// Paths under the temp directory are left out of the list, unless the call comes from a
		// save.
		if ((!isInTempDir(filePath)) || isForSave) {
			updatePreferenceStore(filePath);
		}
	}
	
	public String[] getRecentFiles()
	{
		// The result always has 20 entries. For example, with recentFileNum 9, indices 0–8 come
		// from the store and 9–19 are "".
		String[] recentFiles = new String[MAX_RECENTFILE_NUM];
		IPreferenceStore prefernceStore = SEditorPlugin.getDefault().getPreferenceStore();
		for(int i = 0; i<MAX_RECENTFILE_NUM; i++){
			if(i<recentFileNum){
				recentFiles[i] = prefernceStore.getString(RECENTFILES_KEY[i]); 	
			}else{
				recentFiles[i] = "";
			}
		}
		return recentFiles;
	}
	
	public String[] getAllRecentFiles()
	{
		String[] recentFiles = new String[MAX_RECENTFILE_NUM];
		IPreferenceStore prefernceStore = SEditorPlugin.getDefault().getPreferenceStore();
		for(int i = 0; i<MAX_RECENTFILE_NUM; i++){
			recentFiles[i] = prefernceStore.getString(RECENTFILES_KEY[i]); 	
		}
		return recentFiles;
	}
	
	public void updatePrefSotreAfterRM(String rmId)
	{
		// rmId is a preference key, not a path. The snapshot is taken before any slot is
		// overwritten, so the shift reads the old values.
		String[] files = getAllRecentFiles();
		int j = -1;
		for(int m=0; m<RECENTFILES_KEY.length; m++) {
			if(RECENTFILES_KEY[m].equals(rmId)) {
				j = m; break;
			}
		}
		// A key that matches no slot leaves the store untouched and skips the save.
		if(j==-1) return;
		// Post-increment: i keeps the removed slot and j starts at the one after it. For
		// "recentfile3", i=2 and j=3, so slot 2 gets files[3] and so on up to slot 18 getting
		// files[19]. Slot 19 is then cleared.
		int i = j++;
		IPreferenceStore prefernceStore = SEditorPlugin.getDefault().getPreferenceStore();

		for(; j<MAX_RECENTFILE_NUM; j++){
			prefernceStore.setValue(RECENTFILES_KEY[i], files[j]); 
			i++;
		}
		// Here i is always 19, so the last slot is emptied after the shift. This also holds when
		// the removed slot was itself slot 19 and the loop never ran.
		prefernceStore.setValue(RECENTFILES_KEY[i], ""); 
		
		try {
		     ((ScopedPreferenceStore) prefernceStore).save();
		} catch (IOException e) {	
		}
	} 
	private void resetPrefSotreAfterDisable()
	{
		IPreferenceStore prefernceStore = SEditorPlugin.getDefault().getPreferenceStore();
		// Clears all 20 slots, not just the shown ones.
		for(int i = 0; i<RECENTFILES_KEY.length; i++){
			prefernceStore.setValue(RECENTFILES_KEY[i], ""); 
		}
		try {
		     ((ScopedPreferenceStore) prefernceStore).save();
		} catch (IOException e) {	
		}
	} 

	/**
	 * Searches only the first recentFileNum slots. With recentFileNum 9 and no match, the result
	 * is 9, so a value equal to recentFileNum means "not found".
	 */
	public int getFileNumber(String path){
		int i = 0;
		IPreferenceStore prefernceStore = SEditorPlugin.getDefault().getPreferenceStore();
		for(; i<recentFileNum; i++){
			String temp= prefernceStore.getString(RECENTFILES_KEY[i]);
			if(temp.equals(path))
				break;
				
		}
		return i;
	}
	
	private void updatePreferenceStore(String FilePath)
	{
		// Snapshot taken before slot 0 is overwritten. Entries move down from the old list, and a
		// copy of FilePath already in it is skipped. For [A,B,C,…] and path B the result is
		// [B,A,C,…]. A new path pushes the old slot 19 out.
		String[] files = getAllRecentFiles();
		IPreferenceStore prefernceStore = SEditorPlugin.getDefault().getPreferenceStore();
		prefernceStore.setValue(RECENTFILES_KEY[0], FilePath); 
		for(int i = 1, j = 0; i<MAX_RECENTFILE_NUM; j++){
			if(files[j].equals(FilePath))
			continue;
			prefernceStore.setValue(RECENTFILES_KEY[i], files[j]); 
			i++;
		}
		try {
		     ((ScopedPreferenceStore) prefernceStore).save();
		} catch (IOException e) {
		}
	}
	
	public void openRecentFile(String id, IWorkbenchWindow wwindow) 
	{
		// id is a preference key. Its stored path decides whether the file is opened or offered
		// for removal.
		String filePath = SEditorPlugin.getDefault().getPreferenceStore().getString(id);
		
		File file = new File(filePath);
		
		// Only an existing regular file is opened. A missing path or a directory falls through to
		// the removal prompt.
		if(file.exists()&& file.isFile())
		{
			CommonAction.OpenAction action = new CommonAction.OpenAction();
			action.setURI((new File(filePath)).toURI());
			action.init(wwindow);
			action.run(null);
		}
		else
		{
	        Shell shell = null;
	        // With no window given, the active workbench window is used. If there is none either,
	        // shell stays null for the dialog.
	        if(wwindow == null)
	        	wwindow = SEditorPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
	        if(wwindow != null)
	        	shell = wwindow.getShell();
        	boolean rtnVal = UIMessage.confirmRMRecentFile(shell); 
        	// The entry is removed only when the user confirms the prompt.
        	if(rtnVal)
			updatePrefSotreAfterRM(id);
		}
	}
	
	public void updateRecentFileNumber(int number)
	{
		// Only changes the in-memory count; it neither saves nor notifies. updateRecentFile
		// persists the number and notifies through updateRecentFileEnable.
		if(number<MIN_RECENTFILE_NUM||number>MAX_RECENTFILE_NUM)
			return;
		int oldNumber = recentFileNum;
		if(number == oldNumber)
			return;
		recentFileNum = number;
		return;
	}
	
	public void updateRecentFileEnable(boolean enable)
	{
		enableRecentFiles = enable;
		// Disabling also wipes all stored entries, so re-enabling starts from an empty list.
		if (!enableRecentFiles) {
			resetPrefSotreAfterDisable();
		}
		// Always sends handleChanges, whether the list was enabled or disabled.
		notifyRecentFileChanges(true);
	}	
	public boolean isInTempDir(String filePath)
	{
		String tmp = "";//$NON-NLS-1$
		String fPath = "";//$NON-NLS-1$
		// A null or empty path is never treated as temporary.
		if ((filePath == null) || filePath.equals("")) {//$NON-NLS-1$
			return false;
		}
		
		tmp = System.getProperty(TEMP_DIR);
		// The trailing separator is stripped before canonicalisation so that the prefix test below
		// compares like forms.
		if(tmp.endsWith(File.separator)){
			tmp = tmp.substring(0, tmp.length() -1);
		}
		try{
			// Canonical paths resolve relative parts and links on both sides. Any failure is
			// logged and the file is treated as not temporary.
			fPath = (new File(filePath)).getCanonicalPath();
			tmp = (new File(tmp)).getCanonicalPath();
			
		}catch(Exception e) {
			logger.log(Level.WARNING, e.getMessage());
			return false;
		}
		
		if(fPath.startsWith(tmp)){
			return true;
		}
	
		// On Mac, the "TemporaryItems" folder next to the temp directory also counts as temporary
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			// The last path element of the temp dir is replaced. For example, "/a/b/T" becomes
			// "/a/b/TemporaryItems".
			int aIndex = tmp.lastIndexOf(File.separator);
			tmp = tmp.substring(0, aIndex + 1);
			tmp = tmp + "TemporaryItems";//$NON-NLS-1$
			if(fPath.startsWith(tmp)){
				return true;
			}
 		}
 		return false;
	}
  
	public void registerRecentFileChangeListener()
	{
		// Created on first use. Each call appends newly created listener instances and keeps those
		// already in the list.
		if(this.rfListeners == null)
			this.rfListeners = new ArrayList(1);
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(ProductNameRegistryControl.PLUGIN_ID,
				RecentFileManager.EXTENSION_NAME);
		
		IConfigurationElement[] configurationElements = extensionPoint.getConfigurationElements();
		for (int i = 0; i < configurationElements.length; i++) {
			try{
				IRecentFileChangeListener rfListener = (IRecentFileChangeListener)configurationElements[i].createExecutableExtension(ATT_CLASS);
				rfListeners.add(rfListener);
			} catch (CoreException e) {
				logger.logp(Level.WARNING, CLAZZ, "registerRecentFileChangeListener", NLS.bind(LogMessage.ERROR_GETEXTEND, RecentFileManager.EXTENSION_NAME));
			} catch(NoClassDefFoundError ncdfe) {
				logger.logp(Level.WARNING, CLAZZ, "registerRecentFileChangeListener", LogMessage.ERROR_ILLEGALEXTEND);
			}
		}
	}
	
	public void notifyRecentFileChanges(boolean updatePage)
	{
		// Before registerRecentFileChangeListener has run there is no list, so notifications are
		// dropped.
		if (this.rfListeners == null)
			return; //return if no listener registered
		
		Iterator i = rfListeners.iterator();
		while (i.hasNext()) {
			// true calls handleChanges on each listener and false calls markChanges, in
			// registration order.
			if (updatePage){
				((IRecentFileChangeListener) i.next()).handleChanges();
			}else{
				((IRecentFileChangeListener) i.next()).markChanges();
			}
		}
	}
	
}
