/*
 * Static helpers for the editor UI: platform and locale checks, the plugin install folder, the
 * window-navigation mode from preferences, write-permission checks on a target folder, and the
 * Save As and password dialogs. Each Save As variant builds parallel extension and name lists for
 * an SWT FileDialog and opens it modally. It then appends the chosen filter's extension when the
 * typed name lacks it, stores the dialog's folder with setCurWorkingPath, and runs the Shell-based
 * permissionCheck, which shows an access error and yields null when the folder can't be written.
 * OS detection runs once in the static initializer, while BiDi detection is computed and cached on
 * the first isBiDi call. PasswordSettingDlg enables OK only above a per-format minimum length and
 * hands back the password only when both entries match.
 */
package com.ibm.symphony.ui.common;

import com.ibm.symphony.filetype.extension.Filter;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.ui.UIMessage;
import com.ibm.symphony.ui.views.SEditorAbstractView;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.ibm.symphony.widgets.RichDocument;
import com.sun.star.beans.PropertyValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.osgi.framework.Bundle;

public class SEditorUtil
{
	public final static int NOT_INIT_INDEX = -1;

	/**
	 * The two values openType takes, starting at SHOW_INITIAL_DIALOG.
	 */
	public final static int SHOW_INITIAL_DIALOG = 0;
	public final static int NOT_SHOW_INITIAL_DIALOG = 1;

	public final static int INITIAL_DIALOG_DOCUMENT_ITEM = 0;
	public final static int INITIAL_DIALOG_SPREADSHEET_ITEM = 1;
	public final static int INITIAL_DIALOG_PRESENTATION_ITEM = 2;
	public final static int INITIAL_DIALOG_EXISTING_FILE_ITEM = 3;

	public final static int FILE_DLG_CLICK_OK_STATUS = 0;
	public final static int FILE_DLG_CLICK_CANCEL_STATUS = 1;
	
	public final static String DISPLAY_INITIAL_DLG_KEY = "seditor.displayInitialDialog";
	public final static String DISPLAY_INITIAL_DLG_CHECK_KEY = "seditor.initialDialogCheck";
	public final static String INITIAL_ITEM_KEY = "seditor.initialItem";
	public final static String PREF_INITIAL_ITEM_KEY = "seditor.prefInitialItem";

	/**
	 * Mutable shared state, not a constant: any caller may reassign it, and every other reader
	 * sees the change.
	 */
	public static int openType = SEditorUtil.SHOW_INITIAL_DIALOG;
	
	public static final String SEDITOR_FILE_ASSOCIATIION_ID = "seditor.preference.fileassociations";
	public static final String SEDITOR_PLUGIN_ADDIN = "com.ibm.symphony.ui.addin";
	
	public static int returnCode = 32;

	/**
	 * Both "he" and "iw" are listed because Java may report Hebrew under either language code, and
	 * isBiDi compares only the language part.
	 */
	private static final Locale HE = new Locale("he");
	private static final Locale AR = new Locale("ar");
	private static final Locale IW = new Locale("iw");

	/**
	 * Values for the fileType of PasswordSettingDlg and openSetPwdDialog; they choose the warning
	 * text and the password length rules.
	 */
	public final static int FILE_FORMAT_MS = 0;
	public final static int FILE_FORMAT_ODF = 1;

	private static final String OS_NAME = "os.name";
	private static final String OS_NAME_WINDOWS = "windows";

	/**
	 * Holds a placeholder until the static initializer below overwrites it from os.name.
	 */
	private static boolean isWindows = true;
	
	public static boolean alwaysUseProductivityTools = false;
	
	/**
	 * Prepended by getDocSaveOrOpenPath to turn a plain path into a file URL string.
	 */
	private static final String PREFIX = "file:///"; //$NON-NLS-1$
	
	/**
	 * Runs once at class load: os.name is lowercased and matched by prefix, so "Windows 10"
	 * becomes "windows 10" and gives true, while "Linux" gives false.
	 */
	static 
	{
		String osName = System.getProperty(OS_NAME).toLowerCase();
		if (osName.startsWith(OS_NAME_WINDOWS)) {
			isWindows = true;
		} else {
			isWindows = false;
		}
	}

	/**
	 * Resolves the bundle's root entry to a file URL with FileLocator and converts its path to OS
	 * form. An unknown bundle id or an IOException yields "". On Windows a leading "/" before the
	 * drive letter is removed; on other systems a "/" is prepended.
	 */
	public static String getPluginLocation(String pluginId) {
		IPath filePath;
		String location;
		Bundle bundle = Platform.getBundle(pluginId);
		location = "";
		
		if (bundle == null) 
			return location;
		
		filePath = null;
		try {
			filePath = new Path(FileLocator.toFileURL(bundle.getEntry("/")).getPath()); //$NON-NLS-1$
			location = filePath.toOSString();
		}
		catch (IOException e) {
			return ""; //$NON-NLS-1$
		}

		if (isWindowsPlatform())
		{
			if (location.startsWith("/")) {
				location = location.substring(1);
			}		
		}
		else {
			location = "/" + location; 
		}
		return location;
	}
	
	public static boolean isWindowsPlatform()
	{
		return isWindows;
	}

	/**
	 * Matches only an application argument exactly equal to "-nogui", ignoring case; "-noguiX"
	 * does not count.
	 */
	public static boolean isNoGui() 
	{
		String[] args = Platform.getApplicationArgs();
		for(int i = 0; i < args.length; i++) 
		{
			if (args[i].compareToIgnoreCase("-nogui") == 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Null until the first isBiDi call computes it; later changes to the default Locale are not
	 * seen.
	 */
	private static Boolean isBidi = null;

	/**
	 * True when the default locale's language is Hebrew (either code) or Arabic, so "ar_EG" gives
	 * true and "en_US" gives false.
	 */
	public static boolean isBiDi() {
		if (isBidi == null) {
			String language = Locale.getDefault().getLanguage();
			isBidi = new Boolean(language.equals(HE.getLanguage())
					|| language.equals(AR.getLanguage())
					|| language.equals(IW.getLanguage()));
		}

		return isBidi.booleanValue();
	}
	
	/**
	 * Reads the window-navigation preference from the instance scope, defaulting to "NEW_TAB".
	 * Only "GROUPED_TAB" returns true, so this and isNewWindowMode are never both true, and both
	 * are false for "NEW_TAB".
	 */
	public static boolean isGroupMode()		
	{
		IEclipsePreferences prefs;
		InstanceScope scope = new InstanceScope();
		prefs = scope.getNode("com.ibm.rcp.ui"); //$NON-NLS-1$
		String mode = "";	//$NON-NLS-1$
		if (prefs != null) {
			mode = prefs.get("CURRENT_WINDOW_NAVIGATION_PREFERENCE", "NEW_TAB");
		}
					
		if (mode.equals("GROUPED_TAB"))
			return true;		
		else
			return false;
	}
	
	/**
	 * Tests the platform NL string by prefix, so "tr" and "tr_TR" both give true.
	 */
	public static boolean isTRK()
	{
		boolean ret = false;
		String platLocal = Platform.getNL();
		if(platLocal.startsWith("tr"))//$NON-NLS-1$
			ret = true;
		return ret;
	}
	
	/**
	 * Same preference and default as isGroupMode; only the value "NEW_WINDOW" returns true.
	 */
	public static boolean isNewWindowMode()		
	{
		IEclipsePreferences prefs;
		InstanceScope scope = new InstanceScope();
		prefs = scope.getNode("com.ibm.rcp.ui"); //$NON-NLS-1$
		String mode = "";	//$NON-NLS-1$
		if (prefs != null) {
			mode = prefs.get("CURRENT_WINDOW_NAVIGATION_PREFERENCE", "NEW_TAB");
		}
					
		if (mode.equals("NEW_WINDOW"))
			return true;		
		else
			return false;
	}
	
	/**
	 * Picks the folder to test: the parent of an existing file, an existing directory itself, or
	 * the parent of a path that does not exist yet. Example: saving "/home/u/new/sub/a.odt" when
	 * only "/home/u" exists walks up and tests "/home/u". On failure the user sees an access error
	 * dialog and false is returned.
	 */
	private static boolean permissionCheck(Shell shell,String filepath)
	{
		String folder = ""; //$NON-NLS-1$
		File file = new File(filepath);

		if (file.exists()) {
			if (file.isFile()) {
				folder = file.getParent();
			} else {
				folder = filepath;
			}
		} else {
			folder = file.getParent();
		}

		if (folder == null) {
			return false;
		}
		File path = new File(folder);

		// Climbs to the nearest existing ancestor. If none exists, path stays at the topmost
		// non-existing one, and dirCanWrite then returns false.
		while (true) {
			if (path.exists()) {
				break;
			}
			String pPath = path.getParent();

			if (pPath == null) {
				break;
			}
			path = new File(pPath);
		}

		if (dirCanWrite(path)) {
			return true;
		}
		
		UIMessage.errorDialogAccess(shell);
		return false;
	}
	
	/**
	 * Same folder choice and upward walk as the Shell overload, but failure throws an Exception
	 * carrying the localized access-error message instead of showing a dialog, so true is the only
	 * normal return.
	 */
	public static boolean permissionCheck(String filePath) throws Exception
	{
		String folder = null;
		File file = new File(filePath);
		if(file.exists())
		{
			if(file.isFile())
				folder = file.getParent();
			else
				folder = filePath;
		}else {
			folder = file.getParent();
		}
		
		if(folder == null)
			throw new Exception(UIMessage.getMessage("msg.access.error"));
		
		File path = new File(folder);
	
		while(true)
		{
			if(path.exists())
				break;
			String pPath = path.getParent();
			
			if(pPath == null)
				break;
			path = new File(pPath);
		}
	
		if(dirCanWrite(path))
			return true;
		else
			throw new Exception(UIMessage.getMessage("msg.access.error"));
	}
	
	/**
	 * Forces SWT.SAVE into whatever style bits the caller passes.
	 */
	static FileDialog getSaveAsDialog(Shell shell, int style)
	{
		return new FileDialog(shell, style | SWT.SAVE);
	}

	/**
	 * Tests writability by actually creating and deleting a temporary file in dir, so the call
	 * touches the file system. Null, missing or non-directory input and any exception give false.
	 */
	public static boolean dirCanWrite(File dir) {
		boolean canWrite = false;
		if (dir == null || dir.exists() == false || dir.isDirectory() == false) {
			return canWrite;
		}
		try {
			File temp = File.createTempFile("test", "saveDialog", dir); //$NON-NLS-1$ //$NON-NLS-2$
			temp.delete();
			canWrite = true;
		} catch (Exception e) {
			canWrite = false;
		}
		return canWrite;
	}
	
	public static String getDocSaveOrOpenPath(String oriPath ) {
		String docPath = oriPath;
		if (docPath.startsWith(PREFIX) == false) {
			docPath = PREFIX + docPath;
		}
		return docPath;
	}
	
	/**
	 * In a BiDi locale, surrounds src with the Unicode LEFT-TO-RIGHT EMBEDDING and POP DIRECTIONAL
	 * FORMATTING marks so it is laid out left to right inside right-to-left text; otherwise src is
	 * returned as is.
	 */
	public static String wrapWithLREandPDF(String src)
	{
		char LRE = (char)0x202A;
		char PDF = (char)0x202C;
		String ret = src;
		if(isBiDi())
		{
			ret = LRE + src +PDF;
		}
		return ret;
	}

	private void initFiltersForSaveDialog(Filter filters[]) {
		
	}
	
	/**
	 * Offers only the extensions of the document's own format filter, one dialog entry per
	 * extension. Extensions "odt" and "ott" with UI name "Doc" give patterns "*.odt" and "*.ott",
	 * labelled "Doc(*.odt)" and "Doc(*.ott)". The result is the chosen path, or null on cancel or
	 * failed permission.
	 */
	public static String openSaveAsDialog(Shell shell, File file)
	{
		Document doc = DocumentFactory.create(file.toURI(), Collections.EMPTY_MAP);
		String filepath = null;
		Filter filter = FileExtensionUtil.getFilterByExtensionID(doc.getFormat());
		List extList = new ArrayList();
		List filterNameList = new ArrayList();
				
		String [] extItems = filter.getAllExtID();
		for (int j = 0; j < extItems.length; j++)
		{
			extList.add("*." + extItems[j]); //$NON-NLS-1$
			filterNameList.add(filter.getUIName() + "(*." + extItems[j]+")");
		}
		
		FileDialog sDlg = getSaveAsDialog(shell, SWT.APPLICATION_MODAL);
		sDlg.setFilterExtensions((String[]) extList.toArray(new String[extList.size()]));
		sDlg.setFilterNames((String[]) filterNameList.toArray(new String[filterNameList.size()]));
		// The filter's first extension is preselected.
		sDlg.setFilterIndex(0);
		sDlg.setText(UIMessage.getMessage("toolbar.saveas")); //$NON-NLS-1$
		// The suggested name drops only the last extension, so "report.final.odt" becomes
		// "report.final".
		String fname = doc.getName();
		int extIdx = fname.lastIndexOf("."); //$NON-NLS-1$
		if (-1 != extIdx) {
			fname = fname.substring(0, extIdx);
		}
		sDlg.setFileName(fname);
		filepath = sDlg.open();
		if (filepath == null) {
			return null;
		}
		
		// Only reached when the user confirmed, so a cancelled dialog leaves the stored working
		// path as it was.
		setCurWorkingPath(sDlg.getFilterPath());
		// The filter index selects from extList, the same list passed to the dialog, so the
		// pattern matches the entry the user picked.
		String selectedExt = (String)extList.get(sDlg.getFilterIndex());
		if (null != selectedExt) 
		{
			// With "*.odt" selected, ext is ".odt": "C:\x\report" becomes "C:\x\report.odt", while
			// "C:\x\REPORT.ODT" is kept because the comparison ignores case.
			extIdx = selectedExt.lastIndexOf("."); //$NON-NLS-1$
			if (-1 != extIdx) 
			{
				String ext = selectedExt.substring(extIdx);
				if (!filepath.toLowerCase().endsWith(ext.toLowerCase()) )
					filepath = filepath + ext;
			}
		}
		
		String[] rets = new String[2];
		rets[0] = filepath;
		rets[1] = filter.getID();
		if (permissionCheck(shell, filepath)){
			return filepath;			
		} else {
			return null;
		}
	}
	
	/**
	 * Behaves like the File overload, except that for a document that is not new, the dialog opens
	 * in the document's own folder with its file name as the base for the suggested name.
	 */
	public static String openSaveAsDialog(Shell shell, String fullpath)
	{
		Document doc = DocumentFactory.create(new File(fullpath).toURI(), Collections.EMPTY_MAP);
		String filepath = null;
		Filter filter = FileExtensionUtil.getFilterByExtensionID(doc.getFormat());
		List extList = new ArrayList();
		List filterNameList = new ArrayList();
				
		String [] extItems = filter.getAllExtID();
		for (int j = 0; j < extItems.length; j++)
		{
			extList.add("*." + extItems[j]); //$NON-NLS-1$
			filterNameList.add(filter.getUIName() + "(*." + extItems[j]+")");
		}
		
		FileDialog sDlg = getSaveAsDialog(shell, SWT.APPLICATION_MODAL);
		sDlg.setFilterExtensions((String[]) extList.toArray(new String[extList.size()]));
		sDlg.setFilterNames((String[]) filterNameList.toArray(new String[filterNameList.size()]));
		sDlg.setFilterIndex(0);
		sDlg.setText(UIMessage.getMessage("toolbar.saveas")); //$NON-NLS-1$
		String fname = ""; //$NON-NLS-1$
		if (!doc.isNew()) {
			File f = new File(doc.getURI());
			fname = f.getName();
			String dir = f.getParent();
			if (dir != null) {
				sDlg.setFilterPath(dir);
			}
		} else {
			fname = doc.getName();
		}
		int extIdx = fname.lastIndexOf("."); //$NON-NLS-1$
		if (-1 != extIdx) {
			fname = fname.substring(0, extIdx);
		}
		sDlg.setFileName(fname);
		filepath = sDlg.open();
		if (filepath == null) {
			return null;
		}
		
		setCurWorkingPath(sDlg.getFilterPath());
		String selectedExt = (String)extList.get(sDlg.getFilterIndex());
		if (null != selectedExt) 
		{
			extIdx = selectedExt.lastIndexOf("."); //$NON-NLS-1$
			if (-1 != extIdx) 
			{
				String ext = selectedExt.substring(extIdx);
				if (!filepath.toLowerCase().endsWith(ext.toLowerCase()) )
					filepath = filepath + ext;
			}
		}
		
		String[] rets = new String[2];
		rets[0] = filepath;
		rets[1] = filter.getID();
		if (permissionCheck(shell, filepath)){
			return filepath;			
		} else {
			return null;
		}
	}
	
	/**
	 * Returns a two-element array holding the chosen path and the ID of the filter picked in the
	 * dialog, or null on cancel or failed permission. The save filters come from FileExtensionUtil
	 * by document type and save type, as three lists that are indexed together.
	 */
	public static String [] openSaveAsDialog(IViewPart  view, boolean withPasswd)
	{	
		Shell shell = view.getSite().getShell();
		Document doc =  view.getAdapter(Document.class);
		String filepath = null;
		Filter defaultFilter = null;
		String filterName = ((SEditorAbstractView)view).getFilterType();
		// Without a filter type on the view, the type's default save-as filter is preselected.
		// Otherwise the document's own format filter is preselected, unless that filter cannot
		// save, in which case the type's default is used.
		if( filterName == null || filterName.length() == 0)
		{
			defaultFilter = FileExtensionUtil.getDefaultSaveasFilterByType(doc.getType());
		} else
		{
			defaultFilter = FileExtensionUtil.getFilterByExtensionID(doc.getFormat());
			if(!defaultFilter.isSupportSave())
				defaultFilter = FileExtensionUtil.getDefaultSaveasFilterByType(doc.getType());
		}
		// A password save always uses SAVE_PWD_TYPE; otherwise the type follows the document's
		// current format.
		int saveType;
		if(withPasswd)
			saveType = FileExtensionUtil.SAVE_PWD_TYPE;
		else
			saveType = FileExtensionUtil.getSaveTypeByExtensionID(doc.getFormat());
		
		List extensions = FileExtensionUtil.getSaveFilterExtensions(doc.getType(),saveType);
		List filterNames = FileExtensionUtil.getSaveFilterNames(doc.getType(),saveType);
		List filterList = FileExtensionUtil.getSaveFilterIDs(doc.getType(), saveType);
		
		FileDialog sDlg = getSaveAsDialog(shell, SWT.APPLICATION_MODAL);
		sDlg.setFilterExtensions((String[])extensions.toArray(new String[extensions.size()]));
		sDlg.setFilterNames((String[])filterNames.toArray(new String[filterNames.size()]));	
		// indexOf gives -1 when the default filter's ID is not among the offered IDs.
		sDlg.setFilterIndex(filterList.indexOf(defaultFilter.getID()));
		
		String fname = ""; //$NON-NLS-1$
		if (!doc.isNew())
		{
			File f = new File(doc.getURI());
			fname = f.getName();
			String dir = f.getParent();
			if (dir!=null)
				sDlg.setFilterPath(dir);
		} else {
			fname = doc.getName();
		}
		
		boolean isAutoText = false;
		// Looks for an "IsAutoText" extra property; the first match decides, and its Value must be
		// a Boolean.
		List extraProperties = doc.getExtraProperties();
		if(extraProperties != null)
		{
			Iterator iter = extraProperties.iterator();
			while (iter.hasNext())
			{
				PropertyValue propertyValue = (PropertyValue)iter.next();
				if (propertyValue.Name.equalsIgnoreCase("IsAutoText")) 
				{
					isAutoText = (Boolean)propertyValue.Value;
					break;
				}
			}
		}
		
		int extIdx = 0;	
		// Ordinary documents lose their last extension in the suggested name. AutoText names keep
		// it but have ':' and ',' removed, so "Sig:A,b" becomes "SigAb".
		if (isAutoText == false)
		{
			extIdx = fname.lastIndexOf("."); //$NON-NLS-1$
			if (-1 != extIdx) {
				fname = fname.substring(0, extIdx);
			}			
		}
		else 
		{
			fname = fname.replaceAll(":",""); //$NON-NLS-1$ //$NON-NLS-2$
			fname = fname.replaceAll(",",""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sDlg.setFileName(fname);
		sDlg.setText(UIMessage.getMessage("toolbar.saveas")); //$NON-NLS-1$
		filepath = sDlg.open();	
		// Restores the rich document's focus flag before the cancel check, so it happens whether
		// or not a path was chosen.
		RichDocumentViewer viewer = view.getAdapter(RichDocumentViewer.class); 
		if (viewer != null) {
			RichDocument richDoc = (RichDocument)viewer.getControl();
			richDoc.setFocusFlag(true);
		}
		if (filepath == null) {
			return null;
		}
		
		setCurWorkingPath(sDlg.getFilterPath());
		// One dialog index reads both filterList and extensions; this relies on FileExtensionUtil
		// returning the lists in the same order.
		String selectedFilter = (String)filterList.get(sDlg.getFilterIndex());
		String selectedExt = (String)extensions.get(sDlg.getFilterIndex());
		if (null != selectedExt)
		{
			extIdx = selectedExt.lastIndexOf("."); //$NON-NLS-1$
			if (-1 != extIdx)
			{
				String ext = selectedExt.substring(extIdx);
				if (!filepath.toLowerCase().endsWith(ext.toLowerCase()) )
					filepath = filepath + ext;
			}
		}
		
		String[] rets = new String[2];
		rets[0] = filepath;
		rets[1] = selectedFilter;
		if (permissionCheck(shell, filepath)){
			return rets;			
		} else {
			return null;
		}
	}
	
	/**
	 * Builds one dialog entry per extension of every record, with the record's ID repeated for
	 * each. Any null argument returns null before a dialog is created.
	 */
	private static String[] getSaveAsDialogReturnValues(Shell shell, Filter[] fRecords,String fileFilter,Document doc)
	{
		if(fRecords == null || fileFilter == null || doc == null)
			return null;
		
		FileDialog sDlg = getSaveAsDialog(shell, SWT.APPLICATION_MODAL);
		
		String defaultFileExt = FileExtensionUtil.getDefaultAutoSaveExt(fileFilter);
	
		String[] names = new String[fRecords.length];
		String[] filters = new String[fRecords.length];
		boolean hasSelected = false;
		int defaultExtFilterIdx = -1;
		int selectFilterIdx = -1;
		boolean getSelectItem = false;
		
		List extList = new ArrayList();
		List filterNameList = new ArrayList();
		List filterList = new ArrayList();
		
		for (int i=0;i<fRecords.length;i++)
		{
			String [] extItems = fRecords[i].getAllExtID();
			for (int j = 0; j < extItems.length; j++)
			{
				extList.add("*." + extItems[j]); //$NON-NLS-1$
				filterNameList.add(fRecords[i].getUIName() + "(*." + extItems[j]+")");
				filterList.add(fRecords[i].getID());
			
				// Scanning for a preselection stops once getSelectItem is set. For a new document
				// not made from a template, or an MS 2007 filter, that happens at the first record
				// with an extension equal to the default auto-save extension. Otherwise it happens
				// at the first record whose stored filter equals fileFilter.
				if(!getSelectItem){
					// get first ext match item
					if (defaultFileExt.equalsIgnoreCase(extItems[j]))
						defaultExtFilterIdx = i;
					
					if((doc.isNew() && !doc.isNewFromTemplate()) ||( FileExtensionUtil.isMS2007Filter(fileFilter)))
					// for a new doc or a MS filter doc, use the default filter
					{
						if(-1 != defaultExtFilterIdx)
						{
							getSelectItem = true;
						}
					} else 
					{								
						if (!hasSelected && fileFilter.equals(filters[i]))
						{
							selectFilterIdx =i;
							hasSelected = true;
							getSelectItem = true;
						}
					}
				
				}
			}
		}
		sDlg.setFilterExtensions((String[])extList.toArray(new String[extList.size()]));
		sDlg.setFilterNames(names);	
		// The default-extension match is used only when no filter match was recorded.
		if (-1 != defaultExtFilterIdx && hasSelected == false)
		{
			selectFilterIdx = defaultExtFilterIdx;			
		}
		sDlg.setFilterIndex(selectFilterIdx);
		
		String fname = ""; //$NON-NLS-1$
		if (!doc.isNew())
		{
			File f = new File(doc.getURI());
			fname = f.getName();
			String dir = f.getParent();
			if (dir != null)
				sDlg.setFilterPath(dir);
		} else {
			fname = doc.getName();
		}
		int extIdx = fname.lastIndexOf("."); //$NON-NLS-1$
		if (-1 != extIdx) {
			fname = fname.substring(0, extIdx);
		}
		sDlg.setFileName(fname);
		sDlg.setText(UIMessage.getMessage("toolbar.saveas")); //$NON-NLS-1$
		String filepath = sDlg.open();
		if (filepath == null) {
			return null;
		}
		
		// The same dialog index reads filters and extList, as in the public variants.
		String selectedFilter = filters[sDlg.getFilterIndex()];
		String selectedExt = (String)extList.get(sDlg.getFilterIndex());
		if (null != selectedExt) 
		{
			extIdx = selectedExt.lastIndexOf("."); //$NON-NLS-1$
			if (-1 != extIdx) 
			{
				String ext = selectedExt.substring(extIdx);
				if (!filepath.toLowerCase().endsWith(ext.toLowerCase()) )
					filepath = filepath + ext;
			}
		}
		
		String[] rets = new String[2];
		rets[0] = filepath;
		rets[1] = selectedFilter;
		if (permissionCheck(shell, filepath)){
			return rets;			
		} else {
			return null;
		}
	}
	
	/**
	 * Opens PasswordSettingDlg modally on the view's shell. The password comes back only when the
	 * dialog closes with OK, which requires matching entries; cancel or closing the window gives
	 * null.
	 */
	public static String openSetPwdDialog(IViewPart view, int fileType)
	{	
		Shell shell = view.getSite().getShell();
		Document adapter = view.getAdapter(Document.class);
		
		PasswordSettingDlg pwdDlg = new PasswordSettingDlg(shell,fileType);
		if(pwdDlg.open() == Window.OK)
		{
			
			return pwdDlg.getPassword();
		}
		
		return null;
	}
	
	/**
	 * Any Throwable while reaching the plugin's preference store is swallowed, and a null value is
	 * mapped to "", so callers never get null.
	 */
	public static String getCurWorkingPath()
	{
		String aPath = "";
		IPreferenceStore preferenceStore;
		try
		{
			preferenceStore = SEditorPlugin.getDefault().getPreferenceStore();
			if(preferenceStore != null)
			{
				aPath = preferenceStore.getString("curWorkingPathKey");
			}
		}
		catch (Throwable e)
		{
		}
		if(aPath == null)
			return "";
		else
			return aPath;
	}
	
	/**
	 * Null or empty paths are ignored, so they never erase the stored folder; failures are
	 * swallowed like in getCurWorkingPath.
	 */
	public static void setCurWorkingPath(String aPath)
	{
		IPreferenceStore preferenceStore;
		try
		{
			preferenceStore = SEditorPlugin.getDefault().getPreferenceStore();
			if(preferenceStore != null && aPath != null && !aPath.equals(""))
			{
				preferenceStore.setValue("curWorkingPathKey", aPath);
			}
		}
		catch (Throwable e)
		{
		}
	}
	
	/**
	 * okBtn is created in createButtonBar, after createDialogArea in JFace's order, and the modify
	 * listener reads it only on later edits, by which time it exists.
	 */
	static class PasswordSettingDlg extends Dialog
	{
		Label enterPwdLbl;
		Label reenterPwdLbl;
		Label warnLbl;
		Label sepLbl;
		Button okBtn,cancelBtn;
		Text pwdFld, rePwdFld;
		int fileType;
		/**
		 * MS passwords must be 1 to 15 characters; ODF passwords need at least 5 and have no upper
		 * limit here.
		 */
		final int MIN_MS_PASSWORD = 1;
		final int MAX_MS_PASSWORD = 15;
		final int MIN_ODF_PASSWORD = 5;
		/**
		 * Set only when OK is pressed with both entries equal; otherwise it stays null.
		 */
		String passwordStr;
		
		protected PasswordSettingDlg(Shell parentShell,int type) {
			super(parentShell);
			fileType = type;
		}
		
		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(UIMessage.getMessage("title.dialog.setpwd"));
		}
		
		protected String getPassword()
		{
			return passwordStr;
		}
		
		/**
		 * Builds two masked fields with their labels, a format-specific warning and a separator. A
		 * fileType that is neither MS nor ODF gets an empty warning.
		 */
		protected Control createDialogArea(Composite parent) {
			GridData gd;
			Composite dialogArea = (Composite) super.createDialogArea(parent);
			Composite panel = new Composite(dialogArea, SWT.NONE);
			GridLayout layout = new GridLayout(1,true);
			layout.numColumns = 1;
			panel.setLayout(layout);
			
			enterPwdLbl = new Label(panel, SWT.NONE);
			enterPwdLbl.setText(UIMessage.getMessage("str.enter.pwd"));
			gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			enterPwdLbl.setLayoutData(gd);
			
			pwdFld = new Text(panel, SWT.BORDER);
			pwdFld.setEchoChar('*');
			gd = new GridData(GridData.GRAB_HORIZONTAL);
			pwdFld.setLayoutData(gd);
			
			reenterPwdLbl = new Label(panel, SWT.NONE);
			reenterPwdLbl.setText(UIMessage.getMessage("str.reenter.pwd"));
			gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			reenterPwdLbl.setLayoutData(gd);
			
			rePwdFld = new Text(panel, SWT.BORDER);
			gd = new GridData(GridData.GRAB_HORIZONTAL);
			rePwdFld.setLayoutData(gd);
			rePwdFld.setEchoChar('*');
							
			warnLbl = new Label(panel, SWT.WRAP);
			if (this.fileType == SEditorUtil.FILE_FORMAT_MS)
			{
				warnLbl.setText(UIMessage.getMessage("msg.ms.pwd"));
			}
			else if (this.fileType == SEditorUtil.FILE_FORMAT_ODF)
			{
				warnLbl.setText(UIMessage.getMessage("msg.odf.pwd"));
			}
			
			// The 200-DLU width hint gives the wrapping label a fixed width, so long warnings wrap
			// instead of widening the dialog.
			GridDataFactory.fillDefaults()
			.align(SWT.FILL, SWT.BEGINNING)
			.grab(true, false)
			.hint(convertHorizontalDLUsToPixels(200), SWT.DEFAULT)
			.applyTo(warnLbl);
			
			sepLbl = new Label(panel, SWT.SEPARATOR |SWT.HORIZONTAL);		
			gd = new GridData(GridData.GRAB_HORIZONTAL);
			sepLbl.setLayoutData(gd);
			
			// Only the first field is watched, so OK reflects its length alone; a mismatch with
			// the second field is caught in buttonPressed. For ODF, "abcd" keeps OK disabled and
			// "abcde" enables it. For any other fileType, OK stays disabled.
			pwdFld.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					if(fileType == SEditorUtil.FILE_FORMAT_MS)
					{
						// The 15-character limit is applied on the first edit of the first field
						// and covers both fields from then on.
						pwdFld.setTextLimit(MAX_MS_PASSWORD);
						rePwdFld.setTextLimit(MAX_MS_PASSWORD);
						
						if(pwdFld.getText().length() >= MIN_MS_PASSWORD)
							okBtn.setEnabled(true);
						else
							okBtn.setEnabled(false);
					} else if(fileType == SEditorUtil.FILE_FORMAT_ODF)
					{
						if(pwdFld.getText().length() >= MIN_ODF_PASSWORD)
							okBtn.setEnabled(true);
						else
							okBtn.setEnabled(false);
					}	
				}			
			});
			
			return dialogArea;
		}

		/**
		 * Columns start at 0 and grow by one for the filler and by one in each JFace createButton
		 * call, ending at three. The filler grabs the spare width, which pushes OK and Cancel to
		 * the right.
		 */
		protected Control createButtonBar(Composite parent) {
			Composite BtnArea = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 0;
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
			BtnArea.setLayout(layout);
			GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
			BtnArea.setLayoutData(layoutData);
			Label filler = new Label(BtnArea, SWT.NONE);
			filler.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			layout.numColumns++;
			okBtn = super.createButton(BtnArea, IDialogConstants.OK_ID,  UIMessage.getMessage(IDialogConstants.OK_LABEL), true);
			// Starts disabled; the first field's modify listener enables it once the minimum
			// length is reached.
			okBtn.setEnabled(false);
			cancelBtn = super.createButton(BtnArea, IDialogConstants.CANCEL_ID,  UIMessage.getMessage(IDialogConstants.CANCEL_LABEL), false);			
            return BtnArea;
		}
		/**
		 * Adds SWT.RESIZE to the default style so the dialog can be resized.
		 */
		protected int getShellStyle() {
		    return super.getShellStyle() | SWT.RESIZE;
		}
		
		/**
		 * OK with unequal entries shows an error and keeps the dialog open; "secret" against
		 * "secreT" does not close it. Equal entries store the password and close with OK. Cancel
		 * closes, and other button IDs are ignored.
		 */
		protected void buttonPressed(int btnID)
		{
			if(btnID == IDialogConstants.OK_ID)
			{
				if(!pwdFld.getText().equals(rePwdFld.getText()))
				{
					MessageDialog.openConfirm(getShell(), UIMessage.getMessage("title.dialog.errorpwd"), UIMessage.getMessage("msg.dialog.errorpwd"));
				}
				else{
					passwordStr = rePwdFld.getText();
					super.buttonPressed(btnID);
				}
			}
			if(btnID == IDialogConstants.CANCEL_ID)
				super.buttonPressed(btnID);
		}
	}
}
