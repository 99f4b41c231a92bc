package com.ibm.symphony.ui.api;

/**
 * Interface used to provide the naming requirements for the application
 *
 */
public interface IBrandingNames
{
	/**
	 * Each product name has a G11NDNT counterpart; both variants are exposed for document,
	 * spreadsheet, presentation and the overall product.
	 */
	public String getDocumentProductName();
	
	public String getDocumentG11NDNTProductName();
	
	public String getSpreadsheetProductName();
	
	public String getSpreadsheetG11NDNTProductName();
	
	public String getPresentationProductName();
	
	public String getPresentationG11NDNTProductName();
	
	public String getProductName();
	
	public String getG11NDNTProductName();
}
