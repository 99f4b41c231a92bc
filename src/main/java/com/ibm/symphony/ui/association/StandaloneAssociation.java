/*
 * Keeps one lazily created object that pairs a RuntimeConfiguration with the association
 * implementation that AssociationHelper returns for it. It forwards association queries and
 * changes to that implementation. Each forwarding method catches any exception and logs it at
 * SEVERE. It then returns false, an empty or partial list, or null instead of throwing.
 */
package com.ibm.symphony.ui.association;

import com.ibm.symphony.fileassociation.AssociationHelper;
import com.ibm.symphony.fileassociation.IAssociation;
import com.ibm.symphony.fileassociation.IPolicy;
import com.ibm.symphony.filetype.Configuration;
import com.ibm.symphony.filetype.extension.Extension;
import com.ibm.symphony.filetype.extension.FileExtensionInfos;
import com.ibm.symphony.ui.ui.LogMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandaloneAssociation {
	private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui");
	private IAssociation registerImp = null;
	private static StandaloneAssociation instance = null;
	private Configuration configuration = null;
	private StandaloneAssociation(){
		configuration = new RuntimeConfiguration();
		registerImp = AssociationHelper.getImp(configuration);
	}
	public static StandaloneAssociation getInstance() {
		if (instance == null) {
			instance = new StandaloneAssociation();
		}
		return instance;
	}
	
	/**
	 * Casts the implementation, so it throws ClassCastException when that object does not
	 * implement IPolicy.
	 */
	public IPolicy getPolicy() {
		return (IPolicy)registerImp;
	}
	
	public Configuration getConfiguration(){
		return configuration;
	}
	
	/**
	 * False means either not associated or the query failed, and callers cannot tell the two
	 * apart.
	 */
	public boolean isAssociateNow(String extension) {
		boolean result = false;
		try {
			result = registerImp.isAssociating(extension);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
		return result;
	}
	
	public boolean regFileExt(String fileExt,boolean isAssociating){
		boolean result = false;
		try {
			result = registerImp.associate(fileExt,isAssociating);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
		return result;
	}
	
	public boolean unRegFileExt(String fileExt){
		boolean result = false;
		try {
			result = registerImp.unAssociate(fileExt);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
		return result;
	}
	
	public void refreshFileAssociation() {
		try {
			registerImp.refresh();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
	}
	
	/**
	 * Collects the ids of known extensions that are currently associated. A failing single query
	 * counts as not associated, and a failure while listing returns what was gathered so far.
	 */
	public List getRegFileTypes() {
		List list = new ArrayList();
		try {
			Extension[] exts = FileExtensionInfos.INSTANCE.getAllExtensions();
			for (int i = 0; i < exts.length; i++) {
				if (isAssociateNow(exts[i].getId())) {
					list.add(exts[i].getId());
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, LogMessage.E_GetRegTypes, e);
		}
		return list;
	}
	
	/**
	 * Returns null when listing fails, so callers must check before iterating.
	 */
	public Extension[] getAllExtensions(){
		Extension[] exts = null;
		try {
			exts = FileExtensionInfos.INSTANCE.getAllExtensions();
		} catch (Exception e) {
			logger.log(Level.SEVERE, LogMessage.E_GetRegTypes);
		}
		return exts;
	}
}
