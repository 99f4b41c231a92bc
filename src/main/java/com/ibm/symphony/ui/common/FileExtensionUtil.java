/*
 * Looks up extensions, filters and file types in the FileExtensionInfos.INSTANCE registry by
 * case-insensitive ID matching, and builds the pattern and label lists that open and save dialogs
 * show. Each lookup walks the registry linearly and returns the first match, or null when nothing
 * matches. Save-dialog lists are cached in static fields shared by getSaveFilterExtensions,
 * getSaveFilterNames and getSaveFilterIDs, and are rebuilt whenever the file type or save type
 * differs from the previous request. Open-dialog arrays are built once, on first request. The
 * group used for auto-created documents comes from the plugin preference key
 * "curAutoCreateTypeKey".
 */
package com.ibm.symphony.ui.common;

import com.ibm.symphony.filetype.extension.Extension;
import com.ibm.symphony.filetype.extension.FileExtensionInfos;
import com.ibm.symphony.filetype.extension.FileType;
import com.ibm.symphony.filetype.extension.Filter;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.ui.UIMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;

public class FileExtensionUtil {
	/**
	 * Class name passed as the source class to the logger's entering and exiting calls.
	 */
	private final static String CLAZZ = FileExtensionUtil.class.getName();
	private static final Logger logger = Logger
            .getLogger("com.ibm.symphony.ui");

	/**
	 * Group names are compared case-insensitively against Filter.getGroup(); GROUP_MD and
	 * GROUP_PWD are instead matched exactly, via List.contains, against extension sub-group lists.
	 */
	public static final String GROUP_ODF = "OpenDocumentFormat";
	public static final String GROUP_MSOFFICE = "msOffice";
	public static final String GROUP_MSOFFICE2007 = "msOffice2007";
	public static final String GROUP_OO = "OpenOffice";
	public static final String GROUP_SS = "SmartSuite";
	public static final String GROUP_MD = "MasterDocument";
	public static final String GROUP_PWD = "CanSaveAsPwd";
	
	/**
	 * Save-type selectors read by getSupportSaveFilters: 0 drops master-document filters, 1 keeps
	 * only filters with GROUP_PWD, and 2 keeps only filters with GROUP_MD.
	 */
	public static final int SAVE_COMMON_TYPE = 0; 
	public static final int SAVE_PWD_TYPE = 1; 
	public static final int SAVE_MD_TYPE = 2; 

	/**
	 * Each getter below returns the IDs of one group's non-template or template extensions, sorted
	 * by group order, or null when that group has none.
	 */
	public static String[] getSSNonTplExts() {
		return getOrderedExtByGroupAndTpl(GROUP_SS, false);
	}

	public static String[] getSSTplExts() {
		return getOrderedExtByGroupAndTpl(GROUP_SS, true);
	}

	public static String[] getMSNonTplExts() {
		return getOrderedExtByGroupAndTpl(GROUP_MSOFFICE, false);
	}

	public static String[] getMSTplExts() {
		return getOrderedExtByGroupAndTpl(GROUP_MSOFFICE, true);		
	}

	public static String[] getMS2007NonTplExts() {
		return getOrderedExtByGroupAndTpl(GROUP_MSOFFICE2007, false);		
	}

	public static String[] getMS2007TplExts() {
		return getOrderedExtByGroupAndTpl(GROUP_MSOFFICE2007, true);		
	}

	public static String[] getOONonTplExts() {
		return getOrderedExtByGroupAndTpl(GROUP_OO, false);	
	}

	public static String[] getOOTplExts() {
		return getOrderedExtByGroupAndTpl(GROUP_OO, true);		
	}

	public static String[] getODFNonTplExts() {
		return getOrderedExtByGroupAndTpl(GROUP_ODF, false);		
	}

	public static String[] getODFTplExts() {
		return getOrderedExtByGroupAndTpl(GROUP_ODF, true);		
	}
	
	/**
	 * Stops at the first type whose ID matches typeID, even when that type lacks extID, so the
	 * result is then null. typeID must be non-null because it is the receiver of equalsIgnoreCase.
	 */
	public static Extension getExtByExtIDAndTypeID(String extID, String typeID) {
		logger.entering(CLAZZ, "getExtByExtIDAndTypeID");
		Extension ext = null;
		List fileTypes = FileExtensionInfos.INSTANCE.getFileTypes();
		for (Iterator iter = fileTypes.iterator(); iter.hasNext();) {
			FileType type = (FileType) iter.next();
			if(typeID.equalsIgnoreCase(type.getTypeID())) {
				List exts = type.getAllExtensions();
				for (Iterator iter1 = exts.iterator(); iter1.hasNext();) {
					Extension extItem = (Extension) iter1.next();
					if(extItem.getId().equalsIgnoreCase(extID)) {
						ext = extItem;
						break;
					}
				}
				break;
			}
		}
		logger.exiting(CLAZZ, "getExtByExtIDAndTypeID");
		return ext;
	}
	
	/**
	 * Searches the flat array of every registered extension, not per type, and returns the first
	 * case-insensitive ID match.
	 */
	public static Extension getExtensionByID(String id) {
		logger.entering(CLAZZ, "getExtensionByID");
		Extension ext = null;
		Extension[] extensions = FileExtensionInfos.INSTANCE.getAllExtensions();
		for(int i=0; i < extensions.length; i++){
			if(extensions[i].getId().equalsIgnoreCase(id)){
				ext = extensions[i];
				break;
			}
		}
		logger.exiting(CLAZZ, "getExtensionByID");
		return ext;
	}
	
	/**
	 * For the matching type, walks its auto-create extension IDs in order and returns the filter
	 * of the first ID whose filter group equals the preference-chosen group. For example, with IDs
	 * [a, b] and only b's filter in that group, b's filter is returned. The result is null when no
	 * type or ID matches, and Assert rejects a null fileType.
	 */
	public static Filter getDefaultSaveasFilterByType(String fileType) {
		logger.entering(CLAZZ, "getDefaultSaveasFilterByType");
		Filter flt = null;
		Assert.isNotNull(fileType);
		List fileTypes = FileExtensionInfos.INSTANCE.getFileTypes();
		for (Iterator iter = fileTypes.iterator(); iter.hasNext();) {
			FileType type = (FileType) iter.next();
			if(fileType.equalsIgnoreCase(type.getTypeID()))
			{
				String[] extIDs = type.getAutoCreateExtIDArray();
				String grp = getAutoCreatedGroup();
				
				for (int i = 0;i < extIDs.length;i ++) {
					if(grp.equalsIgnoreCase(getGroupByExtension(extIDs[i]))) {
						flt = getFilterByExtensionID(extIDs[i]);
						break;
					}
				}
				break;
			}
		}
		logger.exiting(CLAZZ, "getDefaultSaveasFilterByType");
		return flt;
	}
	
	/**
	 * Searches only the filters of the type matching typeID and returns the first filter listing
	 * extID. getFilterByExtensionID, by contrast, searches every filter of every type.
	 */
	public static Filter getFilterByExtIDAndTypeID(String extID, String typeID) {
		logger.entering(CLAZZ, "getFilterByExtIDAndTypeID");
		Filter filter = null;
		List fileTypes = FileExtensionInfos.INSTANCE.getFileTypes();
		for (Iterator iter = fileTypes.iterator(); iter.hasNext();) {
			FileType type = (FileType) iter.next();
			if(typeID.equalsIgnoreCase(type.getTypeID())) {
				List filters = type.getAllFilters();
				for (Iterator iter1 = filters.iterator(); iter1.hasNext();) {
					Filter filterItem = (Filter) iter1.next();
					String[] exts = filterItem.getAllExtID();
					for (int i = 0; i < exts.length; i++) {
						if(exts[i].equalsIgnoreCase(extID)) {
							filter = filterItem;
							break;
						}
					}
					if(filter != null) break;
				}
				break;
			}
		}
		logger.exiting(CLAZZ, "getFilterByExtIDAndTypeID");
		return filter;
	}
	
	/**
	 * Returns "" rather than null when no type matches, so callers can test the result with
	 * length() without a null check.
	 */
	public static String getDefaultExtIDByType(String fileType) {
		logger.entering(CLAZZ, "getDefaultExtIDByType");
		String ret = "";
		Assert.isNotNull(fileType);
		List fileTypes = FileExtensionInfos.INSTANCE.getFileTypes();
		for (Iterator iter = fileTypes.iterator(); iter.hasNext();) {
			FileType type = (FileType) iter.next();
			if(fileType.equalsIgnoreCase(type.getTypeID()))
			{
				ret = type.getDefaultExtensionID();
				break;
			}
		}
		logger.exiting(CLAZZ, "getDefaultExtIDByType");
		return ret;
	}
	
	/**
	 * Returns the first filter across all filters whose extension list contains extID; later
	 * filters sharing that extension are never returned. getGroupByExtension and
	 * getExtensionByGroup therefore take an extension's group from this first filter.
	 */
	public static Filter getFilterByExtensionID(String extID) {
		logger.entering(CLAZZ, "getFilterByExtensionID");
		Filter filter = null;
		Filter[] allFilters = FileExtensionInfos.INSTANCE.getAllFilters();
		for(int i = 0;i < allFilters.length;i ++) {
			String[] extIds = allFilters[i].getAllExtID();
			for (int j = 0; j < extIds.length; j++) {
				if(extIds[j].equalsIgnoreCase(extID)) {
					filter = allFilters[i];
					break;
				}
			}
			if(filter != null) break;
		}
		logger.exiting(CLAZZ, "getFilterByExtensionID");
		return filter;
	}
	
	/**
	 * "xml" maps straight to "writer" without consulting the registry. Any other ID yields the
	 * type ID of the first type listing it, or null.
	 */
	public static String getDocTypeByExtension(String extID) {
		logger.entering(CLAZZ, "getDocTypeByExtension");
		String strRet = null;
		
		if(!extID.equalsIgnoreCase("xml")) {
			List fileTypes = FileExtensionInfos.INSTANCE.getFileTypes();
			for (Iterator iter = fileTypes.iterator(); iter.hasNext();) {
				FileType type = (FileType) iter.next();
				List extensions = type.getAllExtensions();
				for (Iterator iter1 = extensions.iterator(); iter1.hasNext();) {
					Extension ext = (Extension) iter1.next();
					if(ext.getId().equalsIgnoreCase(extID)) {
						strRet = type.getTypeID();
						break;
					}
				}
				if(strRet != null) break;
			}
		} else {
			strRet = "writer";
		}
		logger.exiting(CLAZZ, "getDocTypeByExtension");
		return strRet;
	}
	
	/**
	 * Returns the type ID of the first type that owns a filter with this ID.
	 */
	public static String getDocTypeByFilterID(String filterID) {
		logger.entering(CLAZZ, "getDocTypeByFilterID");
		String strRet = null;
		List fileTypes = FileExtensionInfos.INSTANCE.getFileTypes();
		for (Iterator iter = fileTypes.iterator(); iter.hasNext();) {
			FileType type = (FileType) iter.next();
			List filters = type.getAllFilters();
			for (Iterator iter1 = filters.iterator(); iter1.hasNext();) {
				Filter filter = (Filter) iter1.next();
				if(filter.getID().equalsIgnoreCase(filterID)) {
					strRet = type.getTypeID();
					break;
				}
			}
			if(strRet != null) break;
		}
		logger.exiting(CLAZZ, "getDocTypeByFilterID");
		return strRet;
	}
	/**
	 * Returns the owning type's whole save-filter array, without filtering by save type, or null
	 * when no type owns filterID.
	 */
	public static Filter[] getSupportFiltersByFilterID(String filterID) {
		logger.entering(CLAZZ, "getSupportFiltersByFilterID");
		Filter[] filterArr = null;
		List fileTypes = FileExtensionInfos.INSTANCE.getFileTypes();
		for (Iterator iter = fileTypes.iterator(); iter.hasNext();) {
			FileType type = (FileType) iter.next();
			List filters = type.getAllFilters();
			for (Iterator iter1 = filters.iterator(); iter1.hasNext();) {
				Filter filter = (Filter) iter1.next();
				if(filter.getID().equalsIgnoreCase(filterID)) {
					filterArr = type.getSupportSaveFilters();
					break;
				}
			}
			if(filterArr != null) break;
		}
		logger.exiting(CLAZZ, "getSupportFiltersByFilterID");
		return filterArr;
	}
	
	/**
	 * Same search as getDocTypeByFilterID, but returns the FileType itself so callers can read its
	 * extensions.
	 */
	private static FileType getFileTypeByFilter(String filterID) {
		logger.entering(CLAZZ, "getFileTypeByFilter");
		FileType fileType = null;
		List fileTypes = FileExtensionInfos.INSTANCE.getFileTypes();
		for (Iterator iter = fileTypes.iterator(); iter.hasNext();) {
			FileType type = (FileType) iter.next();
			List filters = type.getAllFilters();
			for (Iterator iter1 = filters.iterator(); iter1.hasNext();) {
				Filter filter = (Filter) iter1.next();
				if(filter.getID().equalsIgnoreCase(filterID)) {
					fileType = type;
					break;
				}
			}
			if(fileType != null) break;
		}
		logger.exiting(CLAZZ, "getFileTypeByFilter");
		return fileType;
	}
	
	/**
	 * Collects every registered extension whose first filter, as found by getFilterByExtensionID,
	 * has the given group, keeping registry order. Returns null rather than an empty array when
	 * none match.
	 */
	private static Extension[] getExtensionByGroup(String group) {
		logger.entering(CLAZZ, "getExtensionByGroup");
		Extension[] arrRet = null;
		List extList = new ArrayList(10);
		Extension[] allExtensions = FileExtensionInfos.INSTANCE.getAllExtensions();
		for(int i = 0; i < allExtensions.length; i ++){
			Filter fltItem = getFilterByExtensionID(allExtensions[i].getId());
			if(fltItem.getGroup().equalsIgnoreCase(group)){
				extList.add(allExtensions[i]);
			}
		}
		if(extList.size() > 0){
			arrRet = (Extension[])extList.toArray(new Extension[extList.size()]);
		}
		extList = null;
		logger.exiting(CLAZZ, "getExtensionByGroup");
		return arrRet;
	}
	
	/**
	 * Never returns null: an unknown or empty group yields an empty list. Keeps only extensions
	 * whose isTemplate flag equals isTemplate, preserving order.
	 */
	private static List getExtByGrpAndTemplate(String group, boolean isTemplate){
		logger.entering(CLAZZ, "getExtByGrpAndTemplate");
		Extension[] groupExts = getExtensionByGroup(group);
		final List extList = new ArrayList(10);
		if(groupExts != null) {
			if(isTemplate) { 
				for(int i = 0; i < groupExts.length ;i ++) {
					if(groupExts[i].isTemplate()){
						extList.add(groupExts[i]);
					}
				}
			} else {
				for(int i = 0; i < groupExts.length ;i ++) {
					if(!groupExts[i].isTemplate()){
						extList.add(groupExts[i]);
					}
				}
			}
		}
		logger.exiting(CLAZZ, "getExtByGrpAndTemplate");
		return extList;
	}
	
    /**
     * Sorting uses String.compareTo on group-order strings, so ordering is lexicographic: orders
     * "10" and "2" sort as "10" before "2". Collections.sort is stable, so equal orders keep
     * registry order. Returns null rather than an empty array when nothing matches.
     */
    private static String[] getOrderedExtByGroupAndTpl(
			String group, boolean isTlp){
		logger.entering(CLAZZ, "getOrderedExtByGroupAndTpl");
		String[] exts = null;
		List idList = new ArrayList(10);
		List extList = getExtByGrpAndTemplate(group, isTlp);
		
		Comparator comp = new Comparator() {
			public int compare(Object o1, Object o2) {
				Extension ext1 = (Extension)o1;
				Extension ext2 = (Extension)o2;
				String order1 = ext1.getGroupOrder();
				String order2 = ext2.getGroupOrder();
				return order1.compareTo(order2);
			}
		};
		Collections.sort(extList, comp);
		for (Iterator iter = extList.iterator(); iter.hasNext();) {
			Extension extItem = (Extension) iter.next();
			idList.add(extItem.getId());
		}
		extList = null;
		if(idList.size() > 0){
			exts = (String[])idList.toArray(new String[idList.size()]);
		}
		idList = null;
		logger.exiting(CLAZZ, "getOrderedExtByGroupAndTpl");
    	return exts;	
	}
    
    /**
     * Returns the first filter whose ID matches case-insensitively, or null.
     */
    public static Filter getFilterByID(String filterID) {
    	logger.entering(CLAZZ, "getFilterByID");
		Filter flt = null;
		Filter[] allFilters = FileExtensionInfos.INSTANCE.getAllFilters();
		for(int i = 0; i < allFilters.length; i ++) {
			if(allFilters[i].getID().equalsIgnoreCase(filterID)) {
				flt = allFilters[i];
				break;
			}
		}
		logger.exiting(CLAZZ, "getFilterByID");
    	return flt;
    }
	
	/**
	 * Returns true for either GROUP_MSOFFICE or GROUP_MSOFFICE2007. Returns false for an unknown
	 * filter ID or a filter without a group.
	 */
	public static boolean isMSOffice(String filterID) {
		logger.entering(CLAZZ, "isMSOffice");
		boolean bRet = false;
		Filter filterItem = getFilterByID(filterID);
		if(filterItem != null) {
			String group = filterItem.getGroup();
			if(group != null) {
				bRet = group.equalsIgnoreCase(GROUP_MSOFFICE)
					|| group.equalsIgnoreCase(GROUP_MSOFFICE2007);
			}
		}
		logger.exiting(CLAZZ, "isMSOffice");
		return bRet;
	}
	
	/**
	 * Matches GROUP_MSOFFICE2007 only, so filters in GROUP_MSOFFICE give false here although
	 * isMSOffice accepts them.
	 */
	public static boolean isMS2007Filter(String filterID) {
		logger.entering(CLAZZ, "isMS2007Filter");
		boolean bRet = false;
		Filter filterItem = getFilterByID(filterID);
		if(filterItem != null) {
			String group = filterItem.getGroup();
			if(group != null) {
				bRet = group.equalsIgnoreCase(GROUP_MSOFFICE2007);
			}
		}
		logger.exiting(CLAZZ, "isMS2007Filter");
		return bRet;
	}
	
	/**
	 * Returns true only for filters whose group is GROUP_ODF; unknown IDs give false.
	 */
	public static boolean isODFFilter(String filterID) {
		logger.entering(CLAZZ, "isODFFilter");
		boolean bRet = false;
		Filter filterItem = getFilterByID(filterID);
		if(filterItem != null) {
			String group = filterItem.getGroup();
			if(group != null) {
				bRet = group.equalsIgnoreCase(GROUP_ODF);
			}
		}
		logger.exiting(CLAZZ, "isODFFilter");
		return bRet;
	}
	
    /**
     * Open-dialog arrays filled lazily by initFiltersForOpenDialog. Index 0 is the "*.*" all-files
     * entry, and entry i of extensions pairs with entry i of filterNames.
     */
    public static String[] extensions = null;
    public static String[] filterNames = null;
    /**
     * Parallel save-dialog lists built by initFiltersForSaveDialog, where entry k of each
     * describes the same filter and extension pair.
     */
    private static List extList = null;
    private static List filterNameList = null;
    private static List filterList = null;
    /**
     * Cache key for the save lists; null and -1 match no real request, so the first call always
     * builds.
     */
    private static String lastFileType = null;
    private static int lastSaveType = -1;
    
	/**
	 * Replaces all three cached lists with new ones, adding one row per extension of each filter.
	 * A filter with UI name "Doc" and extensions [x, y] adds "*.x" and "*.y", the labels
	 * "Doc(*.x)" and "Doc(*.y)", and its ID twice. The cache key is not updated here; the getters
	 * set it.
	 */
	public static void initFiltersForSaveDialog(Filter[] filters) {
		logger.entering(CLAZZ, "initFiltersForSaveDialog");
		extList = new ArrayList();
		filterNameList = new ArrayList();
		filterList = new ArrayList();
		for (int i = 0; i < filters.length; i++) {
			String[] exts = filters[i].getAllExtID();
			for (int j = 0; j < exts.length; j++) {				
				extList.add("*." + exts[j]);
				filterNameList.add(filters[i].getUIName() + "(*." + exts[j]+ ")");
				filterList.add(filters[i].getID());
			}
		}
		logger.exiting(CLAZZ, "initFiltersForSaveDialog");
	}
	
	/**
	 * Returns SAVE_MD_TYPE when the extension's sub-groups contain GROUP_MD, and otherwise
	 * SAVE_COMMON_TYPE, including for a null or empty ID. SAVE_PWD_TYPE is never returned.
	 */
	public static int getSaveTypeByExtensionID(String extID) {
		logger.entering(CLAZZ, "getSaveTypeByExtensionID");
    	int ret = SAVE_COMMON_TYPE;
    	if(extID != null && extID.length() > 0) 
    	{
    		List subGroups = getSubGroupsByExtension(extID);
    		if(subGroups.contains(GROUP_MD))
    			ret = SAVE_MD_TYPE;
    	}
		logger.exiting(CLAZZ, "getSaveTypeByExtensionID");
    	return ret;
	}
	
	/**
	 * The one-argument overloads request SAVE_COMMON_TYPE.
	 */
	public static List getSaveFilterExtensions(String type) {
		return getSaveFilterExtensions(type, SAVE_COMMON_TYPE);
	}
	public static List getSaveFilterExtensions(String type, int saveType) {
		logger.entering(CLAZZ, "getSaveFilterExtensions");
		// Rebuilds when the type, compared case-insensitively, or the save type changed. A rebuild
		// assigns new lists, so lists handed out earlier keep their contents. Call all three
		// getters with the same arguments to get matching rows. The returned list is the cached
		// object itself, so changing it changes later results.
		if(!type.equalsIgnoreCase(lastFileType) || saveType != lastSaveType || extList == null){
			Filter[] filters = getSupportSaveFilters(type, saveType);
        	initFiltersForSaveDialog(filters);
        	lastFileType = type;
        	lastSaveType = saveType;
        }
		logger.exiting(CLAZZ, "getSaveFilterExtensions");
        return extList;
	}
	
	public static List getSaveFilterNames(String type) {
		return getSaveFilterNames(type, SAVE_COMMON_TYPE);
	}
	public static List getSaveFilterNames(String fileType, int saveType) {
		logger.entering(CLAZZ, "getSaveFilterNames");
		// Same cache check as getSaveFilterExtensions, returning the label list.
		if(!fileType.equalsIgnoreCase(lastFileType) || saveType != lastSaveType || filterNameList == null){
			Filter[] filters = getSupportSaveFilters(fileType, saveType);
        	initFiltersForSaveDialog(filters);
        	lastFileType = fileType;
        	lastSaveType = saveType;
        }
		logger.exiting(CLAZZ, "getSaveFilterNames");
        return filterNameList;
	}
	
	public static List getSaveFilterIDs(String type) {
		return getSaveFilterIDs(type, SAVE_COMMON_TYPE);
	}
	public static List getSaveFilterIDs(String fileType, int saveType) {
		logger.entering(CLAZZ, "getSaveFilterIDs");
		// Same cache check, returning one filter ID per row, so an ID repeats once for each of its
		// extensions.
		if(!fileType.equalsIgnoreCase(lastFileType) || saveType != lastSaveType || filterList == null){
			Filter[] filters = getSupportSaveFilters(fileType, saveType);
        	initFiltersForSaveDialog(filters);
        	lastFileType = fileType;
        	lastSaveType = saveType;
        }
		logger.exiting(CLAZZ, "getSaveFilterIDs");
        return filterList;
	}
	
	/**
	 * Returns the first extension of the filter's type that is in the preference-chosen group and
	 * flagged default auto-save, or null. Unlike getAutoCreatedGroup, an unrecognised key leaves
	 * group as "" with no ODF fallback.
	 */
	public static String getDefaultAutoSaveExt(String filterID) {
		logger.entering(CLAZZ, "getDefaultAutoSaveExt");
		String strRet = null;
		IPreferenceStore seditorStore = SEditorPlugin.getDefault()
				.getPreferenceStore();
		FileType type = getFileTypeByFilter(filterID);
		String group = "";
		
		if(type != null) {
        	String curAutoTypeKey = seditorStore.getString("curAutoCreateTypeKey");
	        if("str.auto.create.odftype".equals(curAutoTypeKey))
	        	group = GROUP_ODF;
	        else if("str.auto.create.ootype".equals(curAutoTypeKey))
	        	group = GROUP_OO;
	        else if("str.auto.create.mstype".equals(curAutoTypeKey))
	        	group = GROUP_MSOFFICE;
	        else if("str.auto.create.sstype".equals(curAutoTypeKey))
	        	group = GROUP_SS;
	        	
			List exts = type.getAllExtensions();
			for (Iterator iter = exts.iterator(); iter.hasNext();) {
				Extension ext = (Extension) iter.next();
				String curGroup = getGroupByExtension(ext.getId());
				if(curGroup.equalsIgnoreCase(group)) {
					if(ext.isDefaultAutoSave()) {
						strRet = ext.getId();
						break;
					}
				}
			}
		}
		logger.exiting(CLAZZ, "getDefaultAutoSaveExt");
		return strRet;
	}
	
	/**
	 * Copies the extension's sub-group array into a list. An unknown ID or absent sub-groups gives
	 * an empty list, never null.
	 */
	private static List getSubGroupsByExtension(String extID) {
		logger.entering(CLAZZ, "getSubGroupsByExtension");
		List retList = new ArrayList(2);
    	Extension ext = getExtensionByID(extID);
    	if(ext != null) {
    		String[] subGroups = ext.getSubGroups();
    		if(subGroups != null && subGroups.length > 0) {
    			for(int i = 0; i < subGroups.length; i ++) {
    				retList.add(subGroups[i]);
    			}
    		}
    	}
		logger.exiting(CLAZZ, "getSubGroupsByExtension");
    	return retList;
	}
	
	/**
	 * Returns the group of the extension's first filter, or null when no filter lists it.
	 */
	private static String getGroupByExtension(String extID) {
		logger.entering(CLAZZ, "getGroupByExtension");
		String strRet = null;
		Filter filter = getFilterByExtensionID(extID);
		if(filter != null) {
			strRet = filter.getGroup();
		}
		logger.exiting(CLAZZ, "getGroupByExtension");
		return strRet;
	}
	
    /**
     * Narrows the type's supported save filters by the sub-groups gathered from each filter's
     * extensions. Returns null when no type matches or saveType is not one of the three constants.
     */
    private static Filter[] getSupportSaveFilters(String fileType, int saveType){
		logger.entering(CLAZZ, "getSupportSaveFilters");
    	Filter[] flt = null;
    	List fileTypes = FileExtensionInfos.INSTANCE.getFileTypes();
    	for (Iterator iter = fileTypes.iterator(); iter.hasNext();) {
    		FileType type = (FileType) iter.next();
    		if(fileType.equalsIgnoreCase(type.getTypeID())){
    			switch(saveType){
				// A filter with both GROUP_PWD and GROUP_MD is left out here and appears in both
				// other lists. One with GROUP_PWD only appears in this list and the password list.
				case SAVE_COMMON_TYPE:{
		    			Filter[] fts = type.getSupportSaveFilters();
		    			List ftList = new ArrayList();
		    			for(int i = 0; i < fts.length; i ++){
		    				if(!getSubGroupList(fts[i]).contains(GROUP_MD))
		    					ftList.add(fts[i]);
		    			}
		    			flt = (Filter[])ftList.toArray(new Filter[ftList.size()]);
		    			break;
		    		}
				case SAVE_PWD_TYPE:{
	    				Filter[] fts = type.getSupportSaveFilters();
		    			List ftList = new ArrayList();
		    			for(int i = 0; i < fts.length; i ++){
		    				if(getSubGroupList(fts[i]).contains(GROUP_PWD))
		    					ftList.add(fts[i]);
		    			}
		    			flt = (Filter[])ftList.toArray(new Filter[ftList.size()]);
		    			break;
		    		}
				case SAVE_MD_TYPE:{
		    			Filter[] fts = type.getSupportSaveFilters();
		    			List ftList = new ArrayList();
		    			for(int i = 0; i < fts.length; i ++){
		    				if(getSubGroupList(fts[i]).contains(GROUP_MD))
		    					ftList.add(fts[i]);
		    			}
		    			flt = (Filter[])ftList.toArray(new Filter[ftList.size()]);
		    			break;
		    		}
    			}
    		}
		}
		logger.exiting(CLAZZ, "getSupportSaveFilters");
		return flt;
	}
    
    /**
     * Fills the public open-dialog arrays: first the all-files entry, then one entry per
     * open-capable filter joining its extensions. Extensions [a, b] give the pattern "*.a;*.b" and
     * the label "Name (*.a,*.b)".
     */
    private static void initFiltersForOpenDialog() {
		logger.entering(CLAZZ, "initFiltersForOpenDialog");
		// This local list shadows the static save-dialog field of the same name, so the save cache
		// is not touched here.
		List extList = new ArrayList(50);
		List uiNames = new ArrayList(50);
    	String uiName;
    	extList.add("*.*");
		uiName = UIMessage.getMessage("dialog.all.file"); 
		uiNames.add(uiName + " (*.*)");

		//001 office formats
		Filter[] filters = FileExtensionInfos.INSTANCE.getSupportOpenFilters();
		for (int i = 0; i < filters.length; i++) {
			String[] exts = filters[i].getAllExtID();
			String formatExt = "";
			
			for (int j = 0; j < exts.length; j++) {
				formatExt += "*." + exts[j] + ";";
			}
			// Drops the trailing ';' added after the last pattern.
			formatExt = formatExt.substring(0, formatExt.length() - 1);
			
			extList.add(formatExt);
			// The label lists patterns with commas, while the dialog pattern keeps semicolons as
			// separators.
			formatExt = formatExt.replace(';', ',');
			uiNames.add(filters[i].getUIName() + " (" + formatExt + ")");
		}
    	   		
		extensions = (String[]) extList.toArray(new String[extList.size()]);
		filterNames = (String[]) uiNames.toArray(new String[uiNames.size()]);
		extList = null;
		uiNames = null;
		logger.exiting(CLAZZ, "initFiltersForOpenDialog");
	}
	
    /**
     * Maps the preference value to a group constant, and any unrecognised value falls back to
     * GROUP_ODF. "" is returned only when the store is null.
     */
    private static String getAutoCreatedGroup() {
		logger.entering(CLAZZ, "getAutoCreatedGroup");
    	String curGroup = "";
   
    	IPreferenceStore seditorStore = SEditorPlugin.getDefault()
				.getPreferenceStore();
    	if(seditorStore != null) {
        	String curAutoTypeKey = seditorStore.getString("curAutoCreateTypeKey");
	        if("str.auto.create.odftype".equals(curAutoTypeKey))
	        	curGroup = GROUP_ODF;
	        else if("str.auto.create.ootype".equals(curAutoTypeKey))
	        	curGroup = GROUP_OO;
	        else if("str.auto.create.mstype".equals(curAutoTypeKey))
	        	curGroup = GROUP_MSOFFICE;
	        else if("str.auto.create.sstype".equals(curAutoTypeKey))
	        	curGroup = GROUP_SS;
	        else
	        	curGroup = GROUP_ODF;
        }
		logger.exiting(CLAZZ, "getAutoCreatedGroup");
        return curGroup;
	}
    
    /**
     * Built once per process: both getters trigger the same initialisation, so the first call to
     * either fills both arrays.
     */
    public static String[] getOpenFilterExtensions() {
		logger.entering(CLAZZ, "getOpenFilterExtensions");
        if (extensions == null) {
        	initFiltersForOpenDialog();
        }
		logger.exiting(CLAZZ, "getOpenFilterExtensions");
        return extensions;
    }

    public static String[] getOpenFilterNames() {
		logger.entering(CLAZZ, "getOpenFilterNames");
        if (filterNames == null) {
        	initFiltersForOpenDialog();
        }
		logger.exiting(CLAZZ, "getOpenFilterNames");
        return filterNames;
    }
    
    /**
     * Returns true only when the extension's filter supports opening and the file's header passes
     * the head-mark check. Read or URL failures are logged and give false, and the stream is
     * closed in the finally block.
     */
    public static boolean isSupportedFile(URI uri, Extension extItem)
    {
		logger.entering(CLAZZ, "isSupportedFile");
    	boolean bRet = false;
    	
    	InputStream is = null;
    	Filter filter = getFilterByExtensionID(extItem.getId());
    	try {
    		if(filter.isSupportOpen()){
	    		is = uri.toURL().openStream();
	    		byte[] buf = new byte[256];
	    		int readNum = 0;
	    		String header = null;
	    		// A single read may return fewer than 256 bytes even for a longer file, and only
	    		// those bytes, decoded with the platform charset and lowercased, are examined.
	    		readNum = is.read(buf); 
	    		if(readNum > -1) header =  new String (buf, 0, readNum);
	    		String[] headMarks = extItem.getHeadMarks();
	    		boolean isSupportedContent = false;
	    		if(header != null && headMarks != null){
	    			header = header.toLowerCase();
	    			int index = 0;
	    			int i = 0;
	    			// all head marks must appear in order within the file header
	    			for(; i < headMarks.length; i ++) {
	    				// Each search starts where the previous mark was found. With marks ["ab",
	    				// "cd"] and header "xxabcd", "ab" is found at 2 and "cd" at 4, so the file
	    				// is accepted. A missing mark sets index to -1 and ends the loop.
	    				index = header.indexOf(headMarks[i], index);
	    				if(-1 == index) break;
	    			}
	    			if(-1 != index){
	    				isSupportedContent = true;
	    			}
	    		}else isSupportedContent = true;
	    		if(isSupportedContent) bRet = true;
	    	}
    	}catch (MalformedURLException mue) {
    		logger.log(Level.WARNING, mue.getMessage());
		}catch (IOException ioe) { 
			logger.log(Level.WARNING, ioe.getMessage());
		}finally {
			try {
				if(is != null) is.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, e.getMessage());
			}
		}
		logger.exiting(CLAZZ, "isSupportedFile");
    	return bRet;
    }
    
    /**
     * Concatenates the sub-groups of every extension the filter lists, keeping duplicates. The
     * result is never null, so callers can call contains directly.
     */
    public static List getSubGroupList(Filter filter)
    {
		logger.entering(CLAZZ, "getSubGroupList");
    	List retList = new ArrayList();
    	String[] extIDArr = filter.getAllExtID();
    	if(extIDArr != null && extIDArr.length > 0) {
    		for(int i = 0; i < extIDArr.length; i ++) {
    			List subGroups = getSubGroupsByExtension(extIDArr[i]); 
    			retList.addAll(subGroups);
    		}
    	}
        logger.exiting(CLAZZ, "getSubGroupList");
    	return retList;
    }
}
