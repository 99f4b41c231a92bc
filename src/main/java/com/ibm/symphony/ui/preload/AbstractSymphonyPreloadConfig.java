/*
 * Base for Symphony preload settings that keeps the user path and start command given at
 * construction; subclasses implement enabling and disabling preload.
 */
package com.ibm.symphony.ui.preload;

public abstract class AbstractSymphonyPreloadConfig {

	private String m_szUserPath = null;
	private String m_szStartCommand = null;

	protected AbstractSymphonyPreloadConfig(String szUserPath, String szStartCommand) {
	    m_szUserPath = szUserPath;
		m_szStartCommand = szStartCommand;
	}
	
	public abstract boolean enablePreload();
	
	public abstract boolean disablePreload();
	
	public String getUserPath() {
	    return m_szUserPath;
	}
	
	public String getStartCommand() {
	    return m_szStartCommand;
	}

}
