package com.ibm.symphony.fileassociation;

import com.ibm.symphony.filetype.Configuration;

public class AssociationHelper {

	/**
	 * The association of the install described by the configuration; it is also its IPolicy.
	 */
	public static IAssociation getImp(Configuration configuration) {
		// Returns a new DesktopAssociation on every call. Nothing is kept here.
		return new DesktopAssociation(configuration);
	}
}
