/*
 * Lazily builds one BrandingNames object on the first getNameProvider call and returns that same
 * object afterwards.
 */
package com.ibm.symphony.ui.api;

import com.ibm.symphony.ui.internal.BrandingNames;

public class NamingFactory
{

	private static IBrandingNames nameProvider = null;
	
	public static IBrandingNames getNameProvider()
	{
		if(nameProvider == null )
		{
			nameProvider = new BrandingNames();
		}
		return nameProvider;
	}
}
