/*
 * Callbacks invoked at shutdown; each returns a boolean answer.
 */
package com.ibm.symphony.ui.common;

public interface IShutDownListener {
	
	public boolean handlePersonalityShutdown(String currPersonality);
	
	public boolean handleShutdown();
}
