/*
 * Builds and maintains a "recent files" submenu inside a workbench File menu. The lookup helpers
 * resolve menu and action items by path, unwrapping SubContributionItem wrappers.
 * contributeRecentFilesMenu inserts a RecentFileMenuManager before the exit action and records it
 * in a static map keyed by the top-level menu manager. hideRecentFileMenu and removeRecentFile
 * then act only on managers present in that map. The submenu relabels its fixed set of actions
 * from RecentFileManager each time it is about to show, abbreviating long paths.
 */
package com.ibm.symphony.ui.common;

import com.ibm.symphony.ui.internal.RecentFileManager;
import com.ibm.symphony.ui.ui.UIMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.ui.IWorkbenchWindow;

public class MenuHelper {

	public static IMenuManager getRecentFileMenu() {
		return new RecentFileMenuManager();
	}
	
    /**
     * Returns null when the parent is null, the path is not found, or the found item is neither a
     * menu nor a sub item wrapping one.
     */
    public static IMenuManager findChildMenu(IMenuManager parentMenu, String childId) {
    	if(parentMenu == null) {
    		return null;
    	}
    	
    	IMenuManager childMenu = null;
    	IContributionItem item = parentMenu.findUsingPath(childId);
    	if(item == null) {
    		return null;
    	}
    	
    	if(item instanceof IMenuManager) {
    		childMenu = (IMenuManager)item;
    	} else if(item instanceof SubContributionItem) {
    		IContributionItem innerItem = ((SubContributionItem)item).getInnerItem();
    		if(innerItem instanceof IMenuManager) {
    			childMenu = (IMenuManager)innerItem;
    		}
    	}
		return childMenu;
	}
    
    /**
     * Mirrors findChildMenu but yields the action behind an ActionContributionItem, directly or
     * through one SubContributionItem wrapper.
     */
    public static IAction findChildAction(IMenuManager parentMenu, String childId) {
    	if(parentMenu == null) {
    		return null;
    	}
    	IContributionItem item = parentMenu.findUsingPath(childId);
    	if(item == null) {
    		return null;
    	}
    	if(item instanceof ActionContributionItem) {
    		return ((ActionContributionItem)item).getAction();
    	} else if(item instanceof SubContributionItem) {
    		item = ((SubContributionItem)item).getInnerItem();
    		if(item instanceof ActionContributionItem) {
    			return ((ActionContributionItem)item).getAction();
    		}
    	}
    	
    	return null;
    }
	
	/**
	 * Scans from the end of the menu for the last action or submenu, unwrapping sub items on the
	 * way; returns null for a null menu.
	 */
	public static IContributionItem getLastMenuId(IMenuManager fileMenu) {
		IContributionItem lastItem = null;
		if(fileMenu == null) {
			return lastItem;
		}
		IContributionItem[] items = fileMenu.getItems();
		for(int i = items.length -1; i >= 0; i--) {
			if(items[i] instanceof SubContributionItem) {
				lastItem = ((SubContributionItem)items[i]).getInnerItem();
				if(lastItem instanceof IMenuManager || lastItem instanceof ActionContributionItem)
					break;
			}
			if(items[i] instanceof ActionContributionItem || items[i] instanceof IMenuManager) {
				lastItem = items[i];
				break;
			}
		}
		return lastItem;
	}
	
	/**
	 * One action is created per RecentFileManager key and is never added or removed afterwards.
	 * Each display only changes the visibility, text and enabled state of those actions.
	 */
	static class RecentFileMenuManager extends MenuManager {

		public RecentFileMenuManager() {
			super(UIMessage.getMessage("str.menu.recentfiles"), ISEditorConstants.FILE_RECENT_FILES_MENUID); //$NON-NLS-1$
			initialize();
		}
		
		@Override
		public void dispose() {
			// The listener is detached before the items are removed, so a later show cannot
			// relabel a disposed menu.
			removeMenuListener(menuLister);
			removeAll();
			super.dispose();
		}
		
		private void initialize() {			
			IAction recentAction = null;
			IContributionItem separatorItem = new Separator(ISEditorConstants.PRODTOOLS_SEPARATOR_ID); 
			for(int i = 0; i < RecentFileManager.RECENTFILES_KEY.length; i++) {
				recentAction = new Action() {

					// The action id is the RecentFileManager key set during initialization, so the
					// manager knows which slot to open.
					public void run() {
						RecentFileManager.getDefault().openRecentFile(getId(), null);
						
					}
					
				};
				recentAction.setId(RecentFileManager.RECENTFILES_KEY[i]);
				add(recentAction);
			}
			addMenuListener(menuLister);
		}
		
		/**
		 * Runs on every show, so labels always reflect the current list. TextProcessor adjusts
		 * each path for bidirectional display before abbreviation.
		 */
		private IMenuListener menuLister = new IMenuListener() {
			public void menuAboutToShow(IMenuManager menu) {
				String[] recentFiles = RecentFileManager.getDefault().getRecentFiles();
				for (int i = 0; i < recentFiles.length; i++) {
					recentFiles[i] = TextProcessor.process(recentFiles[i]);
				}
				updateMenu(recentFiles);
			}			
		};
		
		/**
		 * Item i is labelled from files[i], so slot order follows the array returned by
		 * RecentFileManager.
		 */
		final void updateMenu(String[] files) {			
			IContributionItem[] items = getItems();
			int count = 0;
			for (int i = 0; i < items.length; i++) {
				IContributionItem item = items[i];
				if (item instanceof ActionContributionItem) {
					// Empty entries hide their slot and are counted, so the all-empty case can be
					// detected below.
					if (files[i].length() == 0) { // is an empty name, so make invisible.
						count++;
						item.setVisible(false);
					} else {
						item.setVisible(true);
						((ActionContributionItem)item).getAction().setEnabled(true);
						StringBuffer sbText = new StringBuffer();
						// The leading "&" plus the 1-based index gives a keyboard mnemonic. For
						// example, slot 0 becomes "&1 ".
						sbText.append("&"); //$NON-NLS-1$
						sbText.append(i+1);
						sbText.append(" "); //$NON-NLS-1$
						String text = ""; //$NON-NLS-1$
						if (SEditorUtil.isWindowsPlatform()) {
							// The argument is a regular expression, and "\\\\" matches a single
							// backslash in Windows paths.
							text = getAbbreviation(files[i], "\\\\"); //$NON-NLS-1$
						} else {
							text = getAbbreviation(files[i], "/"); //$NON-NLS-1$
						}
						// Ampersands are doubled so a path such as a&b.odt shows a literal "&"
						// instead of creating a mnemonic.
						text = text.replaceAll("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
						sbText.append(text);
						((ActionContributionItem)item).getAction().setText(sbText.toString());
					}
				}			
			}
			// When every entry is empty, the first slot is reshown as a disabled placeholder
			// message.
			if (count == files.length) {
				items[0].setVisible(true);
				((ActionContributionItem)items[0]).getAction().setText(UIMessage.getMessage("str.recentfile.null")); //$NON-NLS-1$
				((ActionContributionItem)items[0]).getAction().setEnabled(false);
			}
			updateAll(true);			
		}

		/**
		 * The label budget is 40 characters, raised to 60 when the file name alone exceeds 50
		 * characters.
		 */
		private static final int DEFAULT_FILEPATH_LENGTH = 40;
		private static final int ADVANCE_FILEPATH_LENGTH = 60;		
		private static final int MAX_FILENAME_LENGTH = 50;
		
		// Shortens a file path for the menu, putting "..." where parts are left out.
		private String getAbbreviation(String filepath, String splitStr) {
			String[] segments = null;
			String separator = File.separator;
			String midConStr1 = new StringBuilder(separator).append("...").append(separator).toString(); //$NON-NLS-1$
			String midConStr2 = new StringBuilder(separator).append("...").toString(); //$NON-NLS-1$
			int len = 0;
			StringBuffer result = new StringBuffer();
			try {
				// String.split drops trailing empty strings, and an empty path yields one empty
				// segment, which the length check returns unchanged.
				segments = filepath.split(splitStr);
			} catch (Exception e) {					
			}
			if (segments == null || segments.length == 0) {
				return result.toString();
			}

			int characterNum = DEFAULT_FILEPATH_LENGTH;
			int firstLen = segments[0].length();
			int lastLen = segments[segments.length - 1].length();
			if (lastLen > MAX_FILENAME_LENGTH) {
				characterNum = ADVANCE_FILEPATH_LENGTH;
			}

			// Paths that fit the budget are shown whole.
			if (filepath.length() <= characterNum) {
				result.append(filepath);

			} else if (segments.length < 2) {
				result.append(filepath.substring(0, characterNum
						- "...".length())).append( //$NON-NLS-1$
						"..."); //$NON-NLS-1$

			} else {
				String midStr = getFilePathMidItemsStr(segments, separator);
				int midItemsLen = midStr.length();
				String subStr = ""; //$NON-NLS-1$

				// If the first and last segments fit together with the "/.../" joiner, segments
				// are added back from the end until the next one would overflow. For example,
				// "home/user/projects/alpha/beta/gamma/report.odt" (46 characters, budget 40) adds
				// report.odt, gamma, beta and alpha (running total 36). Adding projects would
				// reach 45, so the result is "home/.../alpha/beta/gamma/report.odt".
				if (firstLen + lastLen <= characterNum - midConStr1.length()) {
					for (int i = segments.length - 1; i > 0; i--) {
						len = len + segments[i].length() + 1;
						// The loop always breaks: at i=1 the running total plus firstLen equals
						// the whole path length, which already exceeds characterNum.
						if (len  + firstLen + midConStr2.length() > characterNum) {
							result.insert(0, new StringBuilder(segments[0]).append(
									midConStr2).toString());
							break;
						}
						result.insert(0, new StringBuilder(separator).append(
								segments[i]).toString());
					}

				} else if (lastLen <= "..." //$NON-NLS-1$
						.length()
						&& midItemsLen <= midConStr1.length()) {
					// The last segment is three characters or fewer and the middle is short, so
					// only the first segment is truncated. The whole middle and last segment are
					// kept, filling exactly characterNum characters.
					subStr = segments[0].substring(0, characterNum
							- midItemsLen - lastLen
							- "...".length()); //$NON-NLS-1$
					result.append(subStr).append(
							"...").append(midStr) //$NON-NLS-1$
							.append(segments[segments.length - 1]);

				} else if (lastLen <= "..." //$NON-NLS-1$
						.length()
						&& midItemsLen > midConStr1.length()) {
					// The middle is long here, so it is replaced by the "/.../" joiner, and the
					// first segment absorbs the remaining budget.
					subStr = segments[0].substring(0, characterNum
							- midConStr1.length() - lastLen
							- "...".length()); //$NON-NLS-1$
					result.append(subStr).append(
							"...").append( //$NON-NLS-1$
							midConStr1).append(segments[segments.length - 1]);

				} else if (lastLen > "..." //$NON-NLS-1$
						.length()
						&& midItemsLen <= midConStr1.length()) {
					// When the first segment alone overflows, it is truncated and the file name is
					// replaced by "..."; otherwise the first segment is kept whole and the file
					// name is truncated.
					if (firstLen > characterNum - midItemsLen
							- "...".length()) { //$NON-NLS-1$
						subStr = segments[0].substring(0, characterNum
								- midItemsLen - 2
								* "...".length()); //$NON-NLS-1$
						result.append(subStr).append(
								"...").append(midStr).append( //$NON-NLS-1$
								"..."); //$NON-NLS-1$
					} else {
						subStr = segments[segments.length - 1]
								.substring(
										0,
										characterNum
												- midItemsLen
												- "..." //$NON-NLS-1$
														.length()
												- firstLen);
						result.append(segments[0]).append(midStr)
								.append(subStr).append(
										"..."); //$NON-NLS-1$
					}

				} else if (lastLen > "..." //$NON-NLS-1$
						.length()
						&& midItemsLen > midConStr1.length()) {
					// Same split as the branch above, but the long middle is replaced by the
					// "/.../" joiner.
					if (firstLen > characterNum - midConStr1.length()
							- "...".length()) { //$NON-NLS-1$
						subStr = segments[0].substring(0, characterNum
								- midConStr1.length() - 2
								* "...".length()); //$NON-NLS-1$
						result.append(subStr).append(
								"...").append(midConStr1).append( //$NON-NLS-1$
								"..."); //$NON-NLS-1$
					} else {
						subStr = segments[segments.length - 1]
								.substring(
										0,
										characterNum
												- midConStr1.length()
												- "..." //$NON-NLS-1$
														.length()
												- firstLen);
						result.append(segments[0]).append(midConStr1).append(subStr).append(
								"..."); //$NON-NLS-1$
					}
				}
			}

			return result.toString();
		}
		
		/**
		 * Joins the inner segments with the separator and adds one trailing separator. For
		 * example, ["a","b","c","d"] gives "/b/c/", and two segments give just "/".
		 */
		private String getFilePathMidItemsStr(String[] segments, String separator){
			String midStr = ""; //$NON-NLS-1$
			for(int i=1;i<segments.length-1;i++){
				midStr = new StringBuilder(midStr).append(separator).append(segments[i]).toString();
			}
			midStr = new StringBuilder(midStr).append(separator).toString();
			return midStr;
		}
			
	 }
	
	/**
	 * Maps each top-level menu manager to the recent files submenu registered for it.
	 */
	private static Map menuMap = new HashMap();
	
	/**
	 * Keeps the first registration, so a repeated call cannot replace the stored submenu.
	 */
	private static void init(IMenuManager mgr, IMenuManager recentFMenu) {
		if (!menuMap.containsKey(mgr))
			menuMap.put(mgr, recentFMenu);
	}
	
	private static boolean isAddedRecentFile(IMenuManager mgr) {
		return menuMap.containsKey(mgr);
	}
	
    /**
     * Removing the map entry allows a later contributeRecentFilesMenu call to add a fresh submenu
     * for the same manager.
     */
    public static void removeRecentFile(IMenuManager mgr) {
		if (menuMap.containsKey(mgr)) {
			IMenuManager recentFileMenu = (IMenuManager) menuMap.get(mgr);
			IMenuManager fileMenu = findChildMenu(mgr, ISEditorConstants.FILE_MENUID);
			if (fileMenu != null) {
				fileMenu.remove(recentFileMenu);
			}
			recentFileMenu.dispose();
			menuMap.remove(mgr);
		}
	}
    
	public static void contributeRecentFilesMenu(IMenuManager topMenu,	IWorkbenchWindow win) {
		// A manager already in the map is skipped, so repeated contributions add nothing.
		if ((topMenu == null) || (win == null) || (isAddedRecentFile(topMenu))) {
			return;
		}
		
		//get file menu
		IMenuManager fileMenu = findChildMenu(
				topMenu,
				ISEditorConstants.FILE_MENUID);
		if (fileMenu == null) {
			return;
		}
		// Ensures the print-end separator exists, placing it before the "prefStart" item when
		// missing.
		IContributionItem item = fileMenu.findUsingPath(ISEditorConstants.FILE_PRINTEND_SEPARATOR); 
		if (item == null)
			fileMenu.insertBefore("prefStart", new Separator(ISEditorConstants.FILE_PRINTEND_SEPARATOR)); //$NON-NLS-1$
		
		IMenuManager recentFilesMenu = MenuHelper.findChildMenu(fileMenu, ISEditorConstants.FILE_RECENT_FILES_MENUID);
		// An existing submenu with the recent-files id is reused and registered instead of
		// creating a second one.
		if (recentFilesMenu == null) {
			IAction exitAction = null;						
			recentFilesMenu = MenuHelper.getRecentFileMenu();
			IContributionItem classicSeparatorItem = new Separator(ISEditorConstants.FILE_RECENT_FILES_SEPARATOR);
			exitAction = findChildAction( 
					 fileMenu, 
					 ISEditorConstants.FILE_EXIT_ACTIONID);
			// The submenu is placed immediately before its own separator, which itself sits before
			// the exit action. Without an exit action nothing is inserted, although the new
			// submenu is still recorded below.
			if(exitAction != null) {
				fileMenu.insertBefore(exitAction.getId(), classicSeparatorItem);
				fileMenu.insertBefore(ISEditorConstants.FILE_RECENT_FILES_SEPARATOR, recentFilesMenu);
			}		
			fileMenu.update();
		}
		MenuHelper.init(topMenu, recentFilesMenu);
	}
    
    public static void hideRecentFileMenu(IMenuManager topMgr, boolean hideIt) {
    	if (topMgr == null) {
    		return;
    	}
		if (menuMap.containsKey(topMgr)) {
			IMenuManager recentFileMenu = (IMenuManager) menuMap.get(topMgr);
			IMenuManager fileMenu = findChildMenu(topMgr, ISEditorConstants.FILE_MENUID);
			// Showing the submenu also forces a File menu update so the change is rendered. Hiding
			// only clears the visibility flag.
			if(fileMenu != null){
				if(hideIt){
					recentFileMenu.setVisible(false);
				}else{
					recentFileMenu.setVisible(true);
					fileMenu.update(true);
				}
			}
		}
	}
}
