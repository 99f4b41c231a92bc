/*
 * Stand-in for the RCP platform's workbench advisor: opens the standalone main window, marks its
 * shell with the standalone personality and gives it the File menu with the groups and actions
 * that the plug-in's code looks for, to which the plug-in adds its recent-files menu; then opens
 * the files named on the command line. The workbench keeps no window model.
 */
package com.ibm.rcp.platform;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.Workbench;

import com.ibm.symphony.ui.actions.CommonAction;
import com.ibm.symphony.ui.common.ISEditorConstants;
import com.ibm.symphony.ui.common.MenuHelper;
import com.ibm.symphony.ui.ui.UIMessage;

public class StandaloneWorkbenchAdvisor extends WorkbenchAdvisor {

	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		configurer.setSaveAndRestore(false);
		// That does not stop the workbench's periodic save of its window model, which without
		// persistState would write workbench.xmi into the working directory.
		((Workbench) configurer.getWorkbench()).setEnableAutoSave(false);
	}

	public String getInitialWindowPerspectiveId() {
		return ISEditorConstants.EMPTY_PERSPECTIVE_ID;
	}

	/**
	 * Opens each file named on the command line as File > Open opens a chosen file; the arguments
	 * starting with "-" are options.
	 */
	public void postStartup() {
		IWorkbenchWindow window = getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow();
		String[] args = Platform.getApplicationArgs();
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-")) //$NON-NLS-1$
				continue;
			File file = new File(args[i]);
			if (file.exists()) {
				CommonAction.OpenAction action = new CommonAction.OpenAction();
				action.init(window);
				action.setURI(file.toURI());
				action.run(null);
			} else
				UIMessage.promptFileNotFound(window.getShell(), args[i]);
		}
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new StandaloneWindowAdvisor(configurer);
	}

	static class StandaloneWindowAdvisor extends WorkbenchWindowAdvisor {

		StandaloneWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			super(configurer);
		}

		public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
			return new StandaloneActionBarAdvisor(configurer);
		}

		public void preWindowOpen() {
			IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
			configurer.setInitialSize(new Point(1024, 768));
			configurer.setShowMenuBar(true);
			configurer.setShowCoolBar(true);
			configurer.setShowStatusLine(true);
			configurer.setShowProgressIndicator(true);
			configurer.setTitle("Productivity Tools"); //$NON-NLS-1$
		}

		public void postWindowCreate() {
			getWindowConfigurer().getWindow().getShell().setData(ISEditorConstants.PERSONALITY_ID_KEY,
					ISEditorConstants.PERSONALITY_ID_PRODTOOLS_MAIN);
			MenuHelper.contributeRecentFilesMenu(getWindowConfigurer().getActionBarConfigurer().getMenuManager(),
					getWindowConfigurer().getWindow());
		}
	}

	static class StandaloneActionBarAdvisor extends ActionBarAdvisor {

		private IAction exitAction;

		private IAction preferencesAction;

		StandaloneActionBarAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		protected void makeActions(IWorkbenchWindow window) {
			exitAction = ActionFactory.QUIT.create(window);
			exitAction.setId(ISEditorConstants.FILE_EXIT_ACTIONID);
			register(exitAction);
			preferencesAction = ActionFactory.PREFERENCES.create(window);
			preferencesAction.setId(ISEditorConstants.FILE_PREFERENCES_ACTION_ID);
			register(preferencesAction);
		}

		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager fileMenu = new MenuManager("&File", ISEditorConstants.FILE_MENUID); //$NON-NLS-1$
			MenuManager newMenu = new MenuManager("&New", ISEditorConstants.FILE_NEW_MENUID); //$NON-NLS-1$
			newMenu.add(new GroupMarker(ISEditorConstants.FILE_NEW_GROUP));
			newMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			fileMenu.add(newMenu);
			fileMenu.add(new GroupMarker(ISEditorConstants.FILE_NEW_GROUP));
			fileMenu.add(new GroupMarker(ISEditorConstants.FILE_OPEN_GROUP));
			fileMenu.add(new Separator(IWorkbenchActionConstants.SAVE_GROUP));
			fileMenu.add(new MenuManager("Export To", ISEditorConstants.FILE_EXPORT)); //$NON-NLS-1$
			fileMenu.add(new Separator(ISEditorConstants.FILE_PRINT_GROUP));
			fileMenu.add(new Separator(ISEditorConstants.FILE_PROPERTIES_GROUP));
			fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			fileMenu.add(new GroupMarker("prefStart")); //$NON-NLS-1$
			fileMenu.add(preferencesAction);
			fileMenu.add(new Separator(ISEditorConstants.FILE_EXIT_GROUP));
			fileMenu.add(exitAction);
			menuBar.add(fileMenu);
			menuBar.add(new MenuManager("&Edit", ISEditorConstants.EDIT_MENUID)); //$NON-NLS-1$
			menuBar.add(new MenuManager("&View", ISEditorConstants.VIEW_MENUID)); //$NON-NLS-1$
			menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			menuBar.add(new MenuManager("&Window", ISEditorConstants.WINDOW_MENUID)); //$NON-NLS-1$
			menuBar.add(new MenuManager("&Help", ISEditorConstants.HELP_MENUID)); //$NON-NLS-1$
		}
	}
}
