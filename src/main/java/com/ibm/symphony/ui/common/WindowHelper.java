/*
 * Finds and caches the workbench windows of the standalone, Hannover and designer personalities,
 * identified by the PersonalityId data stored on each window's shell. Each getter reuses its
 * cached window while that window's shell is alive and still carries the matching personality;
 * otherwise it scans all workbench windows and caches the first match. The is* predicates hold the
 * per-personality tests, and the singleton from getInstance shares the caches.
 */
package com.ibm.symphony.ui.common;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Singleton instance holder for Main Window
 */
public final class WindowHelper {

	/**
	 * Created lazily by getInstance, which is synchronized; the getters and caches themselves are
	 * not.
	 */
	private static WindowHelper instance = null;

	/**
	 * Per-personality caches, null until a scan finds a match or setStandaloneMainWindow stores
	 * one.
	 */
	IWorkbenchWindow _standaloneMainWindow = null;
	IWorkbenchWindow _HannoverMainWindow = null;
	IWorkbenchWindow _DesignerMainWindow = null;
	

	/**
	 * Retrieve the standalone main window
	 */
	public IWorkbenchWindow getStandaloneMainWindow() {
		// save for lazy init
		if (_standaloneMainWindow == null 
				|| _standaloneMainWindow.getShell() == null 
				|| _standaloneMainWindow.getShell().isDisposed()) {
			// The cache is empty or its shell is gone, so every workbench window is scanned; when
			// none matches, the stale cache is kept and null is returned.
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
					.getWorkbenchWindows();

			for (int i = 0; i < windows.length; i++) {
				if (isStandAloneMainWindow(windows[i])) {
					_standaloneMainWindow = windows[i];
					return _standaloneMainWindow;
				}
			}

			return  null;
		}
		// A live cached window is returned only if its personality still matches, which covers a
		// window stored through setStandaloneMainWindow; otherwise null is returned with no
		// rescan.
		Object personality= _standaloneMainWindow.getShell().getData("com.ibm.rcp.platform.PersonalityId");   
		if(personality!=null && 
				"com.ibm.productivity.tools.standalone.personality".equals(personality))  {
			return _standaloneMainWindow;
		}
		return null;
	}
	
	/**
	 * Retrieve the Hannover main window
	 */
	public IWorkbenchWindow getHannoverMainWindow() {
		// save for lazy init
		if (_HannoverMainWindow == null
				|| _HannoverMainWindow.getShell() == null
				|| _HannoverMainWindow.getShell().isDisposed()) {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
					.getWorkbenchWindows();

			for (int i = 0; i < windows.length; i++) {
				if (isHannoverMainWindow(windows[i])) {
					_HannoverMainWindow = windows[i];
					return _HannoverMainWindow;
				}
			}
			return null;
		}
		
		// Same personality check as the standalone getter, for the Hannover personality ID.
		Object personality= _HannoverMainWindow.getShell().getData("com.ibm.rcp.platform.PersonalityId");   
		if(personality!=null && "com.ibm.rcp.platform.personality".equals(personality))  {
			return _HannoverMainWindow;
		}
		return null;
	}
	
	/**
	 * Same scan-and-cache pattern as the other getters, for the designer personality.
	 */
	public IWorkbenchWindow getDesignerMainWindow() {
		// save for lazy init
		if (_DesignerMainWindow == null || _DesignerMainWindow.getShell() == null
				|| _DesignerMainWindow.getShell().isDisposed()) {
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
					.getWorkbenchWindows();

			for (int i = 0; i < windows.length; i++) {
				if (isDesignerMainWindow(windows[i])) {
					_DesignerMainWindow = windows[i];
					return _DesignerMainWindow;
				}
			}

			return null;
		}
		
		Object personality= _DesignerMainWindow.getShell().getData("com.ibm.rcp.platform.PersonalityId");   
		if(personality!=null && "com.ibm.designer.domino.personality".equals(personality))  {
			return _DesignerMainWindow;
		}
		return null;
	}

	/**
	 * False for a null window or a missing or disposed shell, so callers may pass any window.
	 */
	public boolean isStandAloneLeafWindow(IWorkbenchWindow win) {
		if (win == null || win.getShell() == null || win.getShell().isDisposed())
			return false;
		Object personality = win.getShell().getData(
				"com.ibm.rcp.platform.PersonalityId");
		if (personality != null
				&& "com.ibm.productivity.tools.standalone.leafWinPersonality"
						.equals(personality)) {
			return true;
		}
		return false;
	}

	public boolean isHannoverMainWindow(IWorkbenchWindow win) {
		if (win == null || win.getShell() == null || win.getShell().isDisposed()) {
			return false;
		}
		Object personalityValue = win.getShell().getData("com.ibm.rcp.platform.PersonalityId");   
		
        if ("com.ibm.rcp.platform.personality".equals(personalityValue)) {   
            return true;
        }
        return false; 
	}

	public boolean isStandAloneMainWindow(IWorkbenchWindow win) {
		if (win == null || win.getShell() == null || win.getShell().isDisposed())
			return false;
		Object personality = win.getShell().getData(
				"com.ibm.rcp.platform.PersonalityId");
		if (personality != null
				&& "com.ibm.productivity.tools.standalone.personality"
						.equals(personality)) {
			return true;
		}
		return false;
	}
	
	
	public boolean isDesignerMainWindow(IWorkbenchWindow win) {
		if (win == null || win.getShell() == null || win.getShell().isDisposed())
			return false;
		Object personalityValue = win.getShell().getData(
				"com.ibm.rcp.platform.PersonalityId");
		if ("com.ibm.designer.domino.personality".equals(personalityValue)) {
			return true;
		}
	
		return false;
	}

	public static synchronized WindowHelper getInstance() {
		if (instance == null) {
			instance = new WindowHelper();
		}
		return instance;
	}

	/**
	 * Checks only the field, so a cached window whose shell was disposed still counts as present.
	 */
	public boolean isStandaloneEmpty() {
		if (_standaloneMainWindow == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Stores without checking the personality; getStandaloneMainWindow later returns it only if
	 * its shell carries the standalone ID.
	 */
	public void setStandaloneMainWindow(IWorkbenchWindow window) {
		_standaloneMainWindow = window;
	}
	
	/**
	 * True for the standalone main personality or its leaf-window personality.
	 */
	public boolean isSEditorWindow(IWorkbenchWindow window) {
		if (isStandAloneMainWindow(window) || isStandAloneLeafWindow(window)){
			return true;
		}
		return false;
	}

}
