/*
 * Base holder for SODC preload settings: user, executable and library paths, the start-service
 * parameter line and the environment items. Subclasses supply enablePreload and disablePreload,
 * and the constructor picks the preload key by product.
 */
package com.ibm.symphony.ui.preload;

import com.ibm.symphony.ui.common.ProductHelper;

import java.util.Map;
import java.util.logging.Logger;

public abstract class AbstractSodcPreloadConfig {
	private String m_szUserPath = null;
	private String m_szExePath = null;
	private String m_szLibPath = null;
	protected String m_szStartServiceParameter = null;
	protected Map m_envItems;

	private final String NOTES_PRELOAD_KEY = "NotesSODCPreLoad";
	private final String SYMPHONY_PRELOAD_KEY = "SymphonySODCPreLoad";
	protected String SODCPreloadKey;
	
	protected static final Logger logger = Logger.getLogger("com.ibm.symphony.ui");
	
	protected AbstractSodcPreloadConfig(String szUserPath, String szExePath, String szLibPath, String szStartServiceParameter, Map envItems) {
	    setUserPath(szUserPath);
	    setExePath(szExePath);
	    setLibPath(szLibPath);
	    setStartServiceParameter(szStartServiceParameter);
	    
	    m_envItems = envItems;
    
        // Symphony products use SymphonySODCPreLoad; all others use NotesSODCPreLoad.
        SODCPreloadKey = ProductHelper.isSymphonyProduct() ? SYMPHONY_PRELOAD_KEY : NOTES_PRELOAD_KEY;
	}
	
	public abstract boolean enablePreload();
	
	public abstract boolean disablePreload();

	
	private void setExePath(String m_szExePath) {
	this.m_szExePath = m_szExePath;
	}

	protected String getExePath() {
	return m_szExePath;
	}

	private void setLibPath(String m_szLibPath) {
	this.m_szLibPath = m_szLibPath;
	}

	protected String getLibPath() {
	return m_szLibPath;
	}
        
    public String getUserPath()
    {
    	return m_szUserPath;
    }
    
    public void setUserPath(String userPath)
    {
    	m_szUserPath = userPath;
    }

	public void setStartServiceParameter(String startServiceParameter) {
	m_szStartServiceParameter = startServiceParameter;
	}	

	/**
	 * Splits on single spaces and wraps each token containing a semicolon in double quotes; every
	 * token, including the last, is followed by a space. For example -a x;y becomes -a "x;y" with
	 * a trailing space. Consecutive spaces give empty tokens, each adding one more space, and a
	 * null argument throws NullPointerException.
	 */
	protected String quoteArguments(String argument) 
	{

		StringBuffer sb = new StringBuffer();
		String[] arguments = argument.split(" ");
		for (int i = 0; i < arguments.length; i++) {

			if(arguments[i].indexOf(";") == -1)
			{
				sb.append(arguments[i]);
			}
			else
			{
				sb.append("\"");
				sb.append(arguments[i]);
				sb.append("\"");
			}
			
			sb.append(" ");
		}

		return sb.toString();
	}
}
