/*
 * Workbench action delegates for creating, opening, saving and closing editor documents. The base
 * class keeps the window passed to init, and initializeView adapts that window's active part to
 * SEditorAbstractView for the save and export actions. The new-document and open actions post
 * their work to the UI thread with asyncExec, fill a properties map with a "type" and an optional
 * flag, and hand it with the window to the plug-in's ViewService. OpenFileAction asks the user for
 * a file, remembers the chosen folder in a static field and the preference store, and passes the
 * file's URI to a fresh OpenAction.
 */
package com.ibm.symphony.ui.actions;

import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.common.FileExtensionUtil;
import com.ibm.symphony.ui.common.ProductHelper;
import com.ibm.symphony.ui.common.SEditorUtil;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.ui.UIMessage;
import com.ibm.symphony.ui.views.SEditorAbstractView;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class CommonAction 
	implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Class name passed to logp so the warning from run identifies this class.
	 */
	final static String CLAZZ = CommonAction.class.getName();
	static final Logger logger = Logger.getLogger(SEditorPlugin.ID);
	/**
	 * Set by init; the create and open calls pass it on, so init should run before run.
	 */
	protected IWorkbenchWindow window;

	public static class CloseAction extends CommonAction {
		/**
		 * Must be set through setViewPart before run; it is read only when the queued close
		 * executes.
		 */
		IViewPart viewPart;
		
		public void setViewPart(IViewPart viewPart) {
			this.viewPart = viewPart;
		}
		
		public void run(IAction action) {
			// Closing is queued on the UI thread, so run returns before the view is closed.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					SEditorPlugin.getDefault().getViewService().close(viewPart);
				}
			});
		}
	}
	
	public static abstract class AbstractOpenAction extends CommonAction {
		/**
		 * Shared by every run of the same action instance, so keys put by an earlier run, such as
		 * newFromTemplate, stay in the map for later runs.
		 */
		protected Map properties = new HashMap();

		public void setProperty(String name, Object value) {
			properties.put(name, value);
		}
		
		/**
		 * Unlike the other new-document helpers this one does not call checkLeafWindow, so a
		 * windowmode left in the map by an earlier run is passed on unchanged.
		 */
		void newBlank(final String type) {
			Display.getDefault().asyncExec(new Runnable(){
				@SuppressWarnings("unchecked")
				public void run() {
					// The map is written inside the runnable, on the UI thread when it executes,
					// not when newBlank is called; type is captured as a final copy.
					properties.put("type", type);
					SEditorPlugin.getDefault().getViewService().create(window, properties);
				}
			});
		}

		void newFromTemplate(final String type) {
			Display.getDefault().asyncExec(new Runnable(){
				@SuppressWarnings("unchecked")
				public void run() {
					checkLeafWindow(properties);
					properties.put("type", type);
					// Flags are stored as strings, so this key holds "true"; newEnvelope,
					// newBusinessCards, newLabels and newMasterDocument follow the same pattern
					// with their own key.
					properties.put("newFromTemplate", String.valueOf(true));
					SEditorPlugin.getDefault().getViewService().create(window, properties);
				}
			});
		}

		void newEnvelope(final String type) {
			Display.getDefault().asyncExec(new Runnable(){
				@SuppressWarnings("unchecked")
				public void run() {
					checkLeafWindow(properties);
					properties.put("type", type);
					properties.put("newEnvelope", String.valueOf(true));
					SEditorPlugin.getDefault().getViewService().create(window, properties);
				}
			});
		}

		void newBusinessCards(final String type) {
			Display.getDefault().asyncExec(new Runnable(){
				@SuppressWarnings("unchecked")
				public void run() {
					checkLeafWindow(properties);
					properties.put("type", type);
					properties.put("newBusinessCards", String.valueOf(true));
					SEditorPlugin.getDefault().getViewService().create(window, properties);
				}
			});
		}

		void newLabels(final String type) {
			Display.getDefault().asyncExec(new Runnable(){
				@SuppressWarnings("unchecked")
				public void run() {
					checkLeafWindow(properties);
					properties.put("type", type);
					properties.put("newLabels", String.valueOf(true));
					SEditorPlugin.getDefault().getViewService().create(window, properties);
				}
			});
		}

		void newMasterDocument(final String type) {
			Display.getDefault().asyncExec(new Runnable(){
				@SuppressWarnings("unchecked")
				public void run() {
					checkLeafWindow(properties);
					properties.put("type", type);
					properties.put("masterDocument", String.valueOf(true));
					SEditorPlugin.getDefault().getViewService().create(window, properties);
				}
			});
		}

		/**
		 * In the Symphony product, when the active window is a standalone leaf window, asks for
		 * window mode 3; otherwise it drops a window mode that an earlier run asked for.
		 */
		@SuppressWarnings("unchecked")
		protected void checkLeafWindow(Map properties) {
			// Read at execution time, so the mode follows whichever window is active when the
			// queued runnable runs, not necessarily the action's own window.
			IWorkbenchWindow currWin = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (ProductHelper.isSymphonyProduct()
				&& WindowHelper.getInstance().isStandAloneLeafWindow(currWin))
				properties.put("windowmode", String.valueOf(3));
			else
				properties.remove("windowmode");
		}
	}
	
	public static class NewDocumentAction extends AbstractOpenAction {
		public NewDocumentAction() {
		}
		public void run(IAction action) {
			this.newBlank("document");
		}
	}
	
	public static class NewSpreadsheetAction extends AbstractOpenAction {
		public NewSpreadsheetAction() {
		}
		public void run(IAction action) {
			this.newBlank("spreadsheet");
		}
	}

	public static class NewPresentationAction extends AbstractOpenAction {
		public NewPresentationAction() {
		}
		public void run(IAction action) {
			this.newBlank("presentation");
		}
	}
	
	public static class NewDocumentFromTemplateAction extends AbstractOpenAction {
		public NewDocumentFromTemplateAction() {
		}
		public void run(IAction action) {
			this.newFromTemplate("document");
		}
	}
	
	public static class NewEnvelopeAction extends AbstractOpenAction {
		public NewEnvelopeAction() {
		}
		public void run(IAction action) {
			this.newEnvelope("document");
		}
	}
	
	public static class NewBusinessCardsAction extends AbstractOpenAction {
		public NewBusinessCardsAction() {
		}
		public void run(IAction action) {
			this.newBusinessCards("document");
		}
	}
	
	public static class NewLabelsAction extends AbstractOpenAction {
		public NewLabelsAction() {
		}
		public void run(IAction action) {
			this.newLabels("document");
		}
	}
	
	public static class NewMasterDocumentAction extends AbstractOpenAction {
		public NewMasterDocumentAction() {
		}
		public void run(IAction action) {
			this.newMasterDocument("document");
		}
	}
	
	public static class NewSpreadsheetFromTemplateAction extends AbstractOpenAction {
		public NewSpreadsheetFromTemplateAction() {
		}
		public void run(IAction action) {
			this.newFromTemplate("spreadsheet");
		}
	}
	
	public static class NewPresentationFromTemplateAction extends AbstractOpenAction {
		public NewPresentationFromTemplateAction() {
		}
		public void run(IAction action) {
			this.newFromTemplate("presentation");
		}
	}
	
	// on Mac, brings the workbench shell to front and reports whether it became the active shell
	static boolean isRunningDCommandOpen() {
		
		// Every other platform skips the activation step and allows the open.
		if (!Platform.OS_MACOSX.equals(Platform.getOS()))
			return true;

		IWorkbenchWindow winWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// No active window also allows the open.
		if (winWindow == null)
			return true;
		Shell sh = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		// A minimized shell is restored before activation; otherwise it is activated and given
		// focus.
		if (sh.getMinimized())
		{
			sh.setMinimized(false);
			sh.forceActive();
		}
		else
		{
			sh.forceActive();
			sh.forceFocus();
		}

		// OpenAction calls this from a runnable queued with asyncExec, which runs on the UI
		// thread, so Display.getCurrent returns the display here.
		Shell activeShell = Display.getCurrent().getActiveShell();

		if (activeShell == null)
			return false;

		// The open goes ahead only when the workbench shell is now the active shell; a null or
		// different active shell means it did not come to the front.
		if (sh != activeShell) {
			return false;
		} else
			return true;
	}


	public static class OpenAction extends AbstractOpenAction {
		/**
		 * Must be set with setURI before run; its string form is stored under "uri" when the
		 * queued runnable executes.
		 */
		URI uri;
		/**
		 * Written into the map on every run, so "false" replaces a "true" left by an earlier run
		 * of the same instance.
		 */
		boolean newFromTemplate = false;
		
		public OpenAction() {
		}
		
		public void setURI(URI uri) {
			this.uri = uri;
		}
		
		public void setNewFromTemplate(boolean newFromTemplate) {
			this.newFromTemplate = newFromTemplate;
		}
		
		@SuppressWarnings("unchecked")
		public void run(IAction action) {
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					// When activation fails on Mac, the request is dropped without opening
					// anything or reporting it.
					if (isRunningDCommandOpen()) {
						checkLeafWindow(properties);
						properties.put("uri", uri.toString());
						properties.put("newFromTemplate", String.valueOf(newFromTemplate));
						SEditorPlugin.getDefault().getViewService().open(window, properties);
					}
				}
			});
		}
	}
		
	public static class OpenFileAction extends CommonAction  {

		/**
		 * Static, so every OpenFileAction shares the last folder; it starts at the user's home
		 * directory and is replaced by init from the preference and after each dialog.
		 */
		private static String filterPath = System.getProperty("user.home"); //$NON-NLS-1$
		
		/**
		 * Fetched when the action is constructed, so SEditorPlugin must already be instantiated.
		 */
		IPreferenceStore preferenceStore = SEditorPlugin.getDefault().getPreferenceStore();
		/**
		 * Together with an os.name starting with "Mac", selects the native dialog path below.
		 */
		static boolean bFirstDlg = true;

		
		public OpenFileAction() {
		}
		
		/**
		 * Returns false only when the chosen path does not exist, which makes run show the dialog
		 * again; cancelling, a failed native dialog load or a queued open return true. A null
		 * window falls back to the active one, and init reloads the remembered folder before the
		 * dialog opens.
		 */
		boolean doOpenFileDialog(IWorkbenchWindow window) {
			Shell sh = null;
			if (window == null)
				 window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			 if (window != null)
				 sh = window.getShell();
			 
			 init(window);
		
			FileDialog fileDialog = null;
			
			String filepath = "";
			if (bFirstDlg == true && System.getProperty("os.name").startsWith("Mac")) {
				// The native dialog class is loaded by name; if loading or instantiation fails,
				// the warning is logged and filepath stays empty, so the method returns true and
				// nothing opens.
				String className = "com.ibm.symphony.ui.actions.MacNativeOpenDialog";
				try {
					Class cls = Class.forName(className);
					NativeOpenDialog aDlg = (NativeOpenDialog) cls.newInstance();
					filepath = aDlg.openDialog(SWT.OPEN, UIMessage.getMessage("toolbar.open"), filterPath, "", FileExtensionUtil.getOpenFilterNames(), FileExtensionUtil.getOpenFilterExtensions());
				} catch (ClassNotFoundException e) {
					logger.log(Level.WARNING, e.getMessage());
				} catch (InstantiationException e) {
					logger.log(Level.WARNING, e.getMessage());
				} catch (IllegalAccessException e) {
					logger.log(Level.WARNING, e.getMessage());
				}
				if (filepath == null || filepath.equals(""))
					return true;
				// The folder is cut at the last separator: with "/" as separator,
				// "/Users/a/doc.odt" gives "/Users/a", "/doc.odt" gives "/", and a bare "doc.odt"
				// gives an empty folder.
				int iIndex = filepath.lastIndexOf(File.separator);
				if (iIndex == 0)
					filterPath = File.separator;
				else if (iIndex > 0)
					filterPath = filepath.substring(0, iIndex);
				else
					filterPath = "";			
			}
			else {
				fileDialog = new FileDialog(sh, SWT.OPEN|SWT.APPLICATION_MODAL);
				fileDialog.setFilterExtensions(FileExtensionUtil.getOpenFilterExtensions());
				fileDialog.setFilterNames(FileExtensionUtil.getOpenFilterNames());
				fileDialog.setText(UIMessage.getMessage("toolbar.open"));
				fileDialog.setFilterPath(filterPath);

				filepath = fileDialog.open();
				// A null result means the dialog was cancelled; returning true ends the retry loop
				// in run.
				if (filepath == null)
					return true;
				
				//if run after dialog, has to record the path now, the filterpath in the dialog might change after the dialog disappears
				filterPath = fileDialog.getFilterPath();
			}

			// The folder is stored before the file is checked, so even a nonexistent file updates
			// the remembered folder.
			preferenceStore.setValue("curFileOpenPathKey", filterPath);
			SEditorUtil.setCurWorkingPath(filterPath);
			
			File file = new File(filepath);
			
			// A missing file returns false so run reopens the dialog; otherwise a new OpenAction
			// does the open, and because its run queues the work, this returns before the document
			// opens.
			if (file.exists() == false)
							return false;
							OpenAction action = new OpenAction();
							action.init(window);
							action.setURI(file.toURI());
							action.run(null);
							return true;
	
		}
		
		public void run(IAction action) {
			// Repeats the dialog until doOpenFileDialog returns true, for example when the user
			// cancels or picks a file that exists.
			while (doOpenFileDialog(this.window) == false)
			 ;
		}
		
		public void dispose() {
			super.dispose();
		}

		public void init(IWorkbenchWindow window) {
			super.init(window);
			// The saved folder replaces the shared filterPath only when it exists on disk;
			// otherwise the previous folder is kept.
			String curPath = preferenceStore.getString("curFileOpenPathKey");
			File file = new File(curPath);
			//remember the path where a file was last opened
			if (curPath != null && file.exists())
				filterPath = curPath;
						
		}
	
	}
	
	public static class SaveAction extends CommonAction {
		public SaveAction() {
		}
		public void run(IAction action) {
			// Save, SaveAs, ExportAsPDF and SaveAsPwd each do nothing when view is null after the
			// lookup.
			initializeView();
			if (view != null)
				view.save();
		}
	}
	
	public static class SaveAsAction extends CommonAction {
		public SaveAsAction() {
		}
		public void run(IAction action) {
			initializeView();
			if (view != null)
				view.saveAs((String)null, (String)null);
		}
	}
	
	public static class ExportAsPDFAction extends CommonAction {
		public ExportAsPDFAction() {
		}
		public void run(IAction action) {
			initializeView();
			if (view != null)
				view.exportAsPDF();
		}
	}
	
	public static class SaveAsPwdAction extends CommonAction {
		public SaveAsPwdAction() {
		}
		public void run(IAction action) {
			initializeView();
			if (view != null)
				view.saveAsPwd(null,null,null);
	    }
	}
	
	/**
	 * Filled by initializeView; it is reassigned only when an active part is found, so otherwise
	 * it keeps the view found by an earlier call.
	 */
	protected SEditorAbstractView view = null;

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Walks window, active page and active part, stopping at the first null, then adapts the part
	 * to SEditorAbstractView; the adapter result may itself be null.
	 */
	protected void initializeView() {
		IWorkbenchPage wp = null;
		IWorkbenchPart awp = null;
		if(window != null) {
			wp = window.getActivePage();
		}
		if(wp != null) {
			awp = wp.getActivePart();
		}
		if (awp != null) {
			view = awp.getAdapter(SEditorAbstractView.class);
		}		
	}

	/**
	 * Empty because none of these actions depend on the selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {

	}


	/**
	 * Default for subclasses that do not override run; it only resolves the view and logs a
	 * warning.
	 */
	public void run(IAction action) {
		initializeView();
		logger.logp(Level.WARNING, CLAZZ, "run", "Calling obsolete function.");
	}
}
