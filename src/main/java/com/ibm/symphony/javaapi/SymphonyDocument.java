package com.ibm.symphony.javaapi;

/**
 * A document loaded in the office, as the Java API shows it to other plug-ins.
 */
public interface SymphonyDocument {

	/**
	 * @return the ID the office gives the document while it is loaded (its RuntimeUID)
	 */
	public String getUniqueID();
}
