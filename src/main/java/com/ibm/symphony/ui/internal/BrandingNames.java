/*
 * Reads eight branding strings from the name provider that ProductNameRegistryControl supplies and
 * hands them out through getters. There are four product names (document, spreadsheet,
 * presentation, general), each in a plain and a G11NDNT variant. All eight are fetched once, in
 * the constructor, so an instance keeps the values it saw when it was built. A later change of
 * provider does not reach it. When no provider is found, every getter returns null.
 */
package com.ibm.symphony.ui.internal;

import com.ibm.symphony.ui.api.IBrandingNames;
import com.ibm.symphony.ui.api.INameProvider;

public class BrandingNames implements IBrandingNames{
	/**
	 * Each key is passed as is to INameProvider.getName. The provider decides which string, if
	 * any, a key maps to.
	 */
	public static final String DOCUMENT_PRODUCT_NAME_KEY = "str.productname.document"; //$NON-NLS-1$ 
	public static final String SPREADSHEET_PRODUCT_NAME_KEY = "str.productname.spreadsheet"; //$NON-NLS-1$
	public static final String PRESENTATION_PRODUCT_NAME_KEY = "str.productname.presentation"; //$NON-NLS-1$
	public static final String PRODUCT_NAME_KEY = "str.productname"; //$NON-NLS-1$
	
	public static final String DOCUMENT_PRODUCT_NAME_G11NDNT_KEY = "str.productname.g11ndnt.document"; //$NON-NLS-1$ 
	public static final String SPREADSHEET_PRODUCT_NAME_G11NDNT_KEY = "str.productname.g11ndnt.spreadsheet"; //$NON-NLS-1$
	public static final String PRESENTATION_PRODUCT_NAME_G11NDNT_KEY = "str.productname.g11ndnt.presentation"; //$NON-NLS-1$
	public static final String PRODUCT_NAME_G11NDNT_KEY = "str.productname.g11ndnt"; //$NON-NLS-1$
	
	
	private String documentPN = null;
	private String spreadsheetPN = null;
	private String presentationPN = null;
	private String generalPN = null;
	private String documentPNG11NDNT = null;
	private String spreadsheetPNG11NDNT = null;
	private String presentationPNG11NDNT = null;
	private String generalPNG11NDNT = null;
	
	private INameProvider contributor = null;
	
	
	public  BrandingNames(){
			// getProvider may run an extension-registry lookup on this call if the registry
			// control holds no provider yet.
			contributor = ProductNameRegistryControl.getInstance().getProvider();
			// Without a provider the eight fields keep their null initial values, so callers must
			// expect null from every getter.
			if (contributor!=null) {
				documentPN = contributor.getName(DOCUMENT_PRODUCT_NAME_KEY);
				spreadsheetPN = contributor.getName(SPREADSHEET_PRODUCT_NAME_KEY);
				presentationPN = contributor.getName(PRESENTATION_PRODUCT_NAME_KEY);
				generalPN = contributor.getName(PRODUCT_NAME_KEY);
				documentPNG11NDNT = contributor.getName(DOCUMENT_PRODUCT_NAME_G11NDNT_KEY);
				spreadsheetPNG11NDNT = contributor.getName(SPREADSHEET_PRODUCT_NAME_G11NDNT_KEY);
				presentationPNG11NDNT = contributor.getName(PRESENTATION_PRODUCT_NAME_G11NDNT_KEY);
				generalPNG11NDNT = contributor.getName(PRODUCT_NAME_G11NDNT_KEY);
			}
	}
	
	/**
	 * Returns the value cached at construction. This is null if there was no provider or if the
	 * provider had no name for the key.
	 */
	public String getDocumentProductName(){
		return documentPN;
	}

	public String getDocumentG11NDNTProductName() {
		return documentPNG11NDNT;
	}
	
	public String getSpreadsheetProductName() {
		return spreadsheetPN;
	}

	public String getSpreadsheetG11NDNTProductName() {
		return spreadsheetPNG11NDNT;
	}
	
	public String getPresentationProductName(){
		return presentationPN;
	}
	
	public String getPresentationG11NDNTProductName(){
		return presentationPNG11NDNT;
	}
	
	public String getProductName() {
		return generalPN;
	}

	public String getG11NDNTProductName() {
		return generalPNG11NDNT;
	}
	
}
