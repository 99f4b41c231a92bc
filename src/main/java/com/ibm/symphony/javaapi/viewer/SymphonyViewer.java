package com.ibm.symphony.javaapi.viewer;

/**
 * A viewer that shows an office document, as the Java API shows it to other plug-ins.
 */
public interface SymphonyViewer {

	/**
	 * Disposes the viewer's control and closes its document.
	 */
	public void dispose();
}
