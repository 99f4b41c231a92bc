/*
 * Hosts an office document in a RichDocumentViewer inside an Eclipse workbench view and drives its
 * loading, saving and closing. createPartControl builds or reparents the viewer; load then sets
 * the viewer's input, redirects the office Save and SaveAs commands to workbench actions, creates
 * the action bar contributor and installs part, window, frame and document listeners. Saving goes
 * through preSave or preSaveAs, which ask the user and store the target in saveAs and
 * saveAsResults; save, doSave and saveAs(String,String) then run SaveJob or SaveAsJob while
 * pumping the display. The status listener on the in-place frame dispatch switches menus and key
 * contexts between the host frame and an embedded object's frame. close and dispose detach the
 * listeners, dispose the viewer and clear the shared fields, so load must come before any save or
 * close call.
 */
package com.ibm.symphony.ui.views;

import com.ibm.symphony.document.DocumentOperationException;
import com.ibm.symphony.filetype.extension.FileExtensionInfos;
import com.ibm.symphony.filetype.extension.Filter;
import com.ibm.symphony.frame.DispatchDelegate;
import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.internal.frame.UnoFrame;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.internal.util.UnoJob;
import com.ibm.symphony.javaapi.event.CloseEvent;
import com.ibm.symphony.javaapi.event.Event;
import com.ibm.symphony.javaapi.event.SaveAsEvent;
import com.ibm.symphony.javaapi.event.SaveEvent;
import com.ibm.symphony.javaapi.event.util.EventHelper;
import com.ibm.symphony.javaapi.viewer.SymphonyViewer;
import com.ibm.symphony.preferences.utils.EditorWarningDialog;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.actions.CommonAction;
import com.ibm.symphony.ui.actions.HideShowStatusBarHandler;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.DocumentFactory;
import com.ibm.symphony.ui.common.DocumentUtil;
import com.ibm.symphony.ui.common.EditorAction;
import com.ibm.symphony.ui.common.FileExtensionUtil;
import com.ibm.symphony.ui.common.IDocumentable;
import com.ibm.symphony.ui.common.IEditorActionListener;
import com.ibm.symphony.ui.common.IViewLifeCycle;
import com.ibm.symphony.ui.common.IViewLifeCycle2;
import com.ibm.symphony.ui.common.SEditorDocument;
import com.ibm.symphony.ui.common.SEditorUtil;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.internal.EditorView;
import com.ibm.symphony.ui.internal.ExtendEditors;
import com.ibm.symphony.ui.progressbar.ProgressBarListenerHandler;
import com.ibm.symphony.ui.progressbar.ProgressBarLoadingHandler;
import com.ibm.symphony.ui.progressbar.ShowHideProgressBar;
import com.ibm.symphony.ui.ui.UIMessage;
import com.ibm.symphony.viewers.ContentProviderAdapter;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.ibm.symphony.widgets.RichDocument;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.document.DocumentEvent;
import com.sun.star.document.XDocumentEventBroadcaster;
import com.sun.star.document.XDocumentEventListener;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.FrameAction;
import com.sun.star.frame.FrameActionEvent;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XFrameActionListener;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStatusListener;
import com.sun.star.io.XInputStream;
import com.sun.star.lang.EventObject;
import com.sun.star.uno.UnoRuntime;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.osgi.framework.Bundle;

/**
 * Interface to a Symphony FULL editor.
 */
public abstract class SEditorAbstractView extends EditorView implements ISaveablePart2 {

	/**
	 * Filter id that warningPreSave compares against; a document saved back with this filter gets
	 * the non-ODF warning whatever hasSpecficFeature says.
	 */
	private static final String TXT_FILTER_TYPE = "Text";  //$NON-NLS-1$
	
	//write status
    private int writableFlag = -1;
    //in autosave flag
    private boolean inautosaveFlag = false;
	/**
	 * handler of show progress bar
	 */
	private ProgressBarLoadingHandler handler;
	
	/**
	 * The class of update command state when active the window
	 * 
	 * 
	 */
	class WindowCommandListener implements IWindowListener {

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowActivated(org.eclipse.ui.IWorkbenchWindow)
		 */
		public void windowActivated(IWorkbenchWindow window) {
			// On window activation, commands go to the embedded object's frame while an in-place
			// context is active (oldContextActivation set), otherwise to the viewer's main frame;
			// with an in-place context but no inplaceFrame nothing is activated.
			IWorkbenchPart part = window.getActivePage().getActivePart();

			// The listener stays registered until close removes it from the workbench, so it
			// checks both that this view is the active part and that it is not disposed yet.
			if (part == SEditorAbstractView.this && !isDisposed()) {
				RichDocumentViewer viewer = part.getAdapter(RichDocumentViewer.class);
				if( oldContextActivation != null){
					if( inplaceFrame != null )
						actionBarContributor.setActiveFrame(inplaceFrame);
				}else if (viewer != null)
					actionBarContributor.setActiveFrame(viewer.getFrame());
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowClosed(org.eclipse.ui.IWorkbenchWindow)
		 */
		public void windowClosed(IWorkbenchWindow window) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowDeactivated(org.eclipse.ui.IWorkbenchWindow)
		 */
		public void windowDeactivated(IWorkbenchWindow window) {
			IWorkbenchPart part = window.getActivePage().getActivePart();

			// Unlike windowActivated, deactivation happens only when the part still adapts to a
			// viewer, and then targets the in-place frame or the main frame by the same rule.
			if (part == SEditorAbstractView.this && !isDisposed()) {
				RichDocumentViewer viewer = part.getAdapter(RichDocumentViewer.class);
				if (viewer != null)	{
					if( oldContextActivation != null){
						if( inplaceFrame != null )
							actionBarContributor.deactiveFrame(inplaceFrame);
					}else
						actionBarContributor.deactiveFrame(viewer.getFrame());
				}

			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowOpened(org.eclipse.ui.IWorkbenchWindow)
		 */
		public void windowOpened(IWorkbenchWindow window) {
		}
	}

	/**
	 * The class of update command state when active the page;
	 * 
	 * 
	 */
	class CommandListener implements IPartListener {

		public void partActivated(IWorkbenchPart part) {
			// Mirrors WindowCommandListener.windowActivated for page-level activation, and
			// additionally makes the office frame active, refreshes the Export To entry and the
			// status bar check mark.
			if (part == SEditorAbstractView.this && !isDisposed()) {
				RichDocumentViewer viewer = part.getAdapter(RichDocumentViewer.class);
				if(oldContextActivation != null){
					if( inplaceFrame != null )
						actionBarContributor.setActiveFrame(inplaceFrame);
				}else if (viewer != null)
					actionBarContributor.setActiveFrame(viewer.getFrame());
				// The frame that partDeactivated deactivated is the office's active frame again;
				// not while the window closes, as there.
				Frame frame = oldContextActivation != null ? inplaceFrame : viewer != null ? viewer.getFrame() : null;
				if (frame != null && !getViewSite().getWorkbenchWindow().isClosing())
					frame.activate();

				// Export To is shown only when this view is the presentation view; see
				// updateExportTo.
				updateExportTo();
				// The status bar is each frame's own, and so is its check mark.
				if (viewer != null)
					HideShowStatusBarHandler.alterStatusbarMenuState(viewer);
			}
		
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
			// Deactivation first routes commands away from the frame, then asks the office to
			// deactivate the main viewer frame even when an in-place frame had the commands.
			if (part == SEditorAbstractView.this && !isDisposed()) {
				final RichDocumentViewer viewer = part.getAdapter(RichDocumentViewer.class);
				if (viewer != null)	{
					if( oldContextActivation != null){
						if( inplaceFrame != null )
							actionBarContributor.deactiveFrame(inplaceFrame);
					}else
						actionBarContributor.deactiveFrame(viewer.getFrame());
					// The frame is deactivated through BlockingUtility, so UI events can still be
					// handled while the call blocks; not while the window closes, whose pending
					// events would dispose this view in the middle of its close.
					if (getViewSite().getWorkbenchWindow().isClosing())
						return;
					// The runnable captures the final viewer, so the frame deactivated is the one
					// found when the part lost activation.
					BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable(){
						public void run(){
							viewer.getFrame().deactivate();						
						}
					});
				}
			}
		}

		public void partOpened(IWorkbenchPart part) {
		}
	}

	/**
	 * contextType holds the view site id set in doLoad; for example a writer view id differs from
	 * the presentation id, so Export To is hidden, and before load contextType is "" and it is
	 * hidden as well.
	 */
	private void updateExportTo() {
		/*
		 * support activate Export As Pdf in presentation
		 */
		boolean isExportHidden = false;
		String xmlID = "com.ibm.symphony.ui.presentation";
		if( !contextType.equals(xmlID)){
			isExportHidden = true;

		}

		//add the judge to the entry of Export To PDF
		setExportToVisible(!isExportHidden);
	}

	/**
	 * Runs synchronously on the display thread because it edits the workbench menu; the window is
	 * cast to the internal WorkbenchWindow to reach its menu bar manager.
	 */
	private void setExportToVisible(final boolean isExportShown) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow win = getViewSite().getWorkbenchWindow();
				IMenuManager menuMgr = ((WorkbenchWindow)win).getMenuBarManager();
				// Looks in the top-level menu whose path is "file"; the search stops at the first
				// non-separator item whose id is "ExportTo".
				menuMgr = menuMgr.findMenuUsingPath("file");
				IContributionItem[] menuItems = menuMgr.getItems();
				
				for (int i=0;i<menuItems.length;i++){
					if (menuItems[i] instanceof IContributionItem){
						IContributionItem exportTo = menuItems[i];
						if(!exportTo.isSeparator() && exportTo.getId().equals("ExportTo"))
						{
							exportTo.setVisible(isExportShown);
							// updateAll(true) forces the menu to rebuild so the visibility change
							// shows immediately.
							menuMgr.updateAll(true);
							break;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Class name passed to the logger's entering and exiting calls.
	 */
	private static final String CLAZZ = SEditorAbstractView.class.getName();
	private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui"); //$NON-NLS-1$

	// loaded document
	private Document document;

	// the target result of save a copy, 0 is file path, 1 is Filter ID
	private String[] saveAsResults = null;
	// the target result of save a copy with password, 0 is file path, 1 is Filter ID and 2 is password string
	private String[] saveAsPwdResults = null;

	// if this file will save as, must check this parameter
	private boolean saveAs = false;

	// if this file save call an VBA api will set it true; must check this parameter
	private boolean isCalledFromVBA = false;
	// if this file save call an VBA api will check this parameter; must check this parameter
	private boolean isDisplayAlerts = false;
	
	// if this file save call an API will set it true;
	private boolean isCalledFromAPI = false;
	
	// Error happen in VBA programming
	private Exception error = null;

	/**
	 * Cached filter of the current document; getFilterType fills it lazily and the save-as methods
	 * replace it with the filter used.
	 */
	private Filter filter = null;

	/**
	 * Synchronized list of IEditorActionListener; fireAction copies it under its lock before
	 * calling out, and close sets it to null.
	 */
	private List actionListener = Collections.synchronizedList(new ArrayList());

	// load the floor selection provider
	private SEditorSelectionProvider selectionProvider = new SEditorSelectionProvider(this);

	private String perspectiveId = null;

	protected RichDocumentViewer richViewer;

	/**
	 * Created per load by the subclass through createActionBarContributor and disposed in close.
	 */
	ActionBarContributor actionBarContributor;

	// if change the window, will reset the update status.
	private IPartListener commandListener = null;

	private IWindowListener windowCmdListener = null;

	private ISelectionChangedListener scListener = null;

	private final static String CONSTANT_STRING_COMMAND_ID = "CommandId"; //$NON-NLS-1$
	
	/**
	 * True from the moment the pre-cancel save event is fired until its post event is fired;
	 * save() fires the pre event, then SaveJob calls save(false), which sees the flag and does not
	 * fire it a second time.
	 */
	private boolean fireSaveEvent = false;
	/**
	 * Same pairing for save-as: preSaveAs fires the pre event and sets it, saveAs(Document,...)
	 * skips firing again, and firePostSaveAsEvent fires the post event and clears it.
	 */
	private boolean fireSaveAsEvent = false;
	private SaveEvent saveEvent;
	private SaveAsEvent saveAsEvent;
	
	// the property to identity the document is hasWildCard
    private static final String PROPERTY_HAS_WILD_CARD = "hasWildCard";

	/**
	 * The class for save the document
	 * 
	 * 
	 */
	class SaveJob extends UnoJob {
		/**
		 * @param name
		 */
		public SaveJob(String name) {
			super(name);
			// A system job is kept out of the workbench progress views; progress is shown through
			// showProgressBar instead.
			this.setSystem(true);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		protected IStatus run(IProgressMonitor monitor) {
			// The result is read by save() and doSave() through getResult; CANCEL_STATUS makes
			// doSave cancel the monitor and save() return false.
			if (save(false))
				return Status.OK_STATUS;
			else
				return Status.CANCEL_STATUS;
		}

		protected void dispose() {
			// Detaches the inherited listener field; the view's dispose calls this after marking
			// the job done.
			this.removeJobChangeListener(listener);
		}
	}

	SaveJob saveJob = new SaveJob("Save document.");//$NON-NLS-1$

	/**
	 * The save-as job
	 * 
	 * 
	 */
	class SaveAsJob extends UnoJob {
		/**
		 * @param name
		 */
		public SaveAsJob(String name) {
			super(name);
			this.setSystem(true);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		protected IStatus run(IProgressMonitor monitor) {
			// The viewObject property ties the new Document back to this view; saveAsResults must
			// have been set by preSaveAs before the job is scheduled.
			Map properties = new HashMap();
			properties.put("viewObject", SEditorAbstractView.this);
			Document newdoc = DocumentFactory.create(new File(saveAsResults[0]).toURI(), properties);
			if (!saveAs(newdoc, saveAsResults[1], false)){
				return Status.CANCEL_STATUS;
			}
			else
			{
				// @todo - need to move to document
				List aPro = document.getExtraProperties();
				if (aPro!=null && isAutotext())
				{
					aPro.clear();
				}
				// Clearing the pending results and flag makes the next save a plain save to the
				// new file.
				saveAsResults = null;
				saveAs = false;
				return Status.OK_STATUS;
			}
		}

		protected void dispose() {
			this.removeJobChangeListener(listener);
		}
	}

	SaveAsJob saveAsJob = new SaveAsJob("SaveAs document.");//$NON-NLS-1$

	
	public void createPartControl(Composite parent) {

		try {			
			// While busy, isDirty answers true and dispose throws, so the part cannot be torn down
			// halfway through creation.
			setBusy(true);
		
			super.createPartControl(parent);

			// With a saved memento the viewer is not created here, so richViewer stays unset until
			// something else provides it.
			if (memento == null) {
				prepareViewer(parent);
			}
		} finally {
			setBusy(false);
		}

		// set the selection provider of the window in order to support the Properties view
		getSite().setSelectionProvider(selectionProvider);
	}

	/**
	 * This method prepares a RichDocumentViewer for the passed parent object.
	 * If NewWindowParam already holds a valid RichDocumentViewer, it will re-parent that
	 * viewer (by reusing the existing RichDocumentWidget)
	 * @param parent
	 */
	protected void prepareViewer(Composite parent) {
		// In open-a-copy mode the existing viewer is moved under the new parent and its writable
		// status is reused; if reparenting throws, the error is logged and a fresh viewer is built
		// instead.
		if(NewWindowParam.getInstance().isValid()){
			try {
				writableFlag = NewWindowParam.getInstance().getWritableFlag();
				richViewer = NewWindowParam.getInstance().reparent(parent);			
			} catch (Exception e) {
				logger.severe(e.getLocalizedMessage());
				logger.log(Level.WARNING, e.getMessage());
				richViewer = null;
			}
        }
		if( richViewer == null )
			richViewer = new RichDocumentViewer(parent);
	}
	
	/**
	 * Each editor view must provide an ActionBarContributor to be used
	 * for registering actions.
	 * 
	 * @return
	 */
	protected abstract ActionBarContributor createActionBarContributor();

	public boolean load(Document doc) {
		// Loads asynchronously by default.
		return load(doc, Boolean.TRUE);
	}

	/*
	 * Load a document into the viewer of this view.
	 */
	public boolean load(Document doc, Boolean asyncMode) {
		try {
			// busy is set around the whole load so isDirty and dispose treat the view as busy, and
			// the finally block clears it even when doLoad throws.
			setBusy(true);

			return doLoad(doc, asyncMode);
		} finally {
			setBusy(false);
		}
	} 
	private boolean doLoad(final Document doc, final Boolean asyncMode) {
		logger.entering(CLAZZ, "load");//$NON-NLS-1$
		boolean rt = true;
		// Rejected before any lifecycle event is fired.
		if (doc == null)
			throw new IllegalArgumentException("Document is null.");//$NON-NLS-1$

		// Extensions hear about the open first; the matching post-open event fires only when the
		// load completes without DocumentOperationException.
		firePreDocumentOpen(doc);

		StatusLineManager statusLineManager = ((WorkbenchWindow)this.getViewSite().getWorkbenchWindow()).getStatusLineManager();
		if (!doc.isNew() && !doc.isNewFromTemplate()) {
			Composite statusline= (Composite) statusLineManager.getControl();
			handler=new ProgressBarLoadingHandler();
			handler.show(statusline);
		}
		// Skipped when prepareViewer already took the flag from NewWindowParam.
		if(-1 == writableFlag)
		    writableFlag = DocumentUtil.touchFile(doc, SEditorAbstractView.this);
		
		try {

			// The viewer pulls load parameters from this adapter, each answer coming from the
			// Document passed in.
			richViewer.setInput(new ContentProviderAdapter() {

				public boolean isAsyncMode() {
					return asyncMode.booleanValue();
				}

				public boolean isReadOnly() {
					return doc.isReadonly();
				}

				public String getPassword() {
					return doc.getPassword();
				}

				public boolean asTemplate() {
					return doc.isNewFromTemplate();
				}

				public URL getURL() {
					URL url = null;
					try {
						// A null URI or one that cannot become a URL yields a null URL, which is
						// what stream-based or new documents hand over.
						url = doc.getURI() == null ? null : doc.getURI().toURL();
					} catch (MalformedURLException e1) {

					}
					return url;
				}

				public List getExtraProperties() {
					return doc.getExtraProperties();
				}

				public String getType() {
					String type = null;
					// Only new documents name a type; existing files return null. For example a
					// new writer document flagged as labels returns "labels", and a new
					// spreadsheet not from a template keeps "spreadsheet".
					if (doc.isNew() || doc.isNewFromTemplate()) {
						type = doc.getType();
						if (type.equalsIgnoreCase("writer")) //$NON-NLS-1$
						{
							if (doc instanceof SEditorDocument) {
								SEditorDocument editorDoc = (SEditorDocument) doc;
								// The template check comes first, so a template-based writer
								// document is "fromTemplateWriter" whatever its other flags.
								if (editorDoc.isNewFromTemplate())
									type = "fromTemplateWriter";
								else if (editorDoc.isNewLabels())
									type = "labels";
								else if (editorDoc.isNewBusinessCards())
									type = "businessCards";
								else if (editorDoc.isNewEnvelope())
									type = "envelope";
								else if (editorDoc.isNewMasterDocument())
									type = "masterDocument";
							}
						} else if (type.equalsIgnoreCase("spreadsheet")) //$NON-NLS-1$
						{
							if (doc.isNewFromTemplate())
								type = "fromTemplateSpreadsheet";
						} else if (type.equalsIgnoreCase("presentation")) //$NON-NLS-1$
						{
							if (doc.isNewFromTemplate())
								type = "fromTemplatePresentation";
						}
					}
					return type;
				}

				public XInputStream getInputStream() {
					return (XInputStream) doc.getData("inputstream"); //$NON-NLS-1$
				}

				public String getTitle() {
					// Strips the last extension: "Report.final.odt" gives "Report.final"; a name
					// with no dot is returned unchanged.
					String title = doc.getName();
					int extIdx = title.lastIndexOf("."); //$NON-NLS-1$
					if (-1 != extIdx)
						title = title.substring(0, extIdx);

					return title;
				}
			});
			

			// Set before the dispatch delegates are installed so save actions triggered from the
			// office already see the document; it is set again after the listeners are in place.
			document = doc;
			IWorkbenchWindow win = this.getViewSite().getWorkbenchWindow();
			// The office's own Save command is replaced by the workbench SaveAction, posted to the
			// display thread so the office call returns before the save dialogs run.
			richViewer.getFrame().addDispatchDelegate(".uno:Save",new DispatchDelegate()
			{
				public void dispatch(Object[] args){
					Display.getDefault().asyncExec( new Runnable(){
						public void run() {
							CommonAction.SaveAction save = new CommonAction.SaveAction();
							save.init(win);
							save.run(null);
						}
					});
				}
			});
			
			richViewer.getFrame().addDispatchDelegate(".uno:SaveAs",new DispatchDelegate()
			{
				public void dispatch(Object[] args){
				    //check whether come from saveaswithpwd
					if(null != args) {
					    // Scans the arguments for a CommandId PropertyValue; when it names the
					    // save-as-with-password command, the password variant runs and the plain
					    // SaveAsAction is skipped.
					    for(int i = 0 , n = args.length; i < n; i++ ) {
						Object oneArg = args[i];
						if(oneArg instanceof PropertyValue) {
						    PropertyValue propertyValue = (PropertyValue)oneArg;
						    if(propertyValue.Name.equalsIgnoreCase(CONSTANT_STRING_COMMAND_ID)) {
						        if(propertyValue.Value.equals("com.ibm.symphony.file.saveaspwd")) { //$NON-NLS-1$
						            Display.getDefault().asyncExec( new Runnable(){
								public void run() {
								    CommonAction.SaveAsPwdAction saveAsPwd = new CommonAction.SaveAsPwdAction();
								    saveAsPwd.init(win);
								    saveAsPwd.run(null);
								}
							    });
						            return;
						        }
						    }
						}
					    }
					}
					Display.getDefault().asyncExec( new Runnable(){
						public void run() {
							CommonAction.SaveAsAction saveAs = new CommonAction.SaveAsAction();
							saveAs.init(win);
							saveAs.run(null);
						}
					});
				}
			});
			// Refreshes the frame's dispatches once both delegates are registered.
			richViewer.getFrame().updateDispatches();
			
			// The type reported by the loaded office document overrides the requested one, so
			// later tests against "writer", "spreadsheet" and "presentation" see the real type.
			doc.setType(richViewer.getDocument().getDocType());

			actionBarContributor = createActionBarContributor();
			actionBarContributor.init(this.getViewSite().getActionBars(),this);

			windowCmdListener = new WindowCommandListener();

			// The window listener is handed to the contributor together with the frame; close
			// removes it from the workbench again.
			actionBarContributor.setActiveFrame(richViewer.getFrame(),windowCmdListener);
			// contextType becomes this view's site id and is what updateExportTo and
			// handleSpecialMenu compare against.
			contextType = actionBarContributor.getViewPart().getViewSite().getId();

			commandListener = new CommandListener();
			// Part activation and deactivation from now on go through CommandListener.
			this.getSite().getPage().addPartListener(commandListener);
			// The view was shown active before its document loaded, so the listener missed that
			// activation.
			if (this.getSite().getPage().getActivePart() == this) {
				richViewer.getFrame().activate();
				updateExportTo();
				HideShowStatusBarHandler.alterStatusbarMenuState(richViewer);
			}
			// The office makes a view's frame active by itself when the X focus falls back to the
			// workbench window, such as from the window of a view just hidden; the view in front
			// then takes the office's active frame back, not while the window closes.
			richViewer.getFrame().getController().getFrame().addFrameActionListener(new XFrameActionListener() {
				public void frameAction(FrameActionEvent event) {
					if (event.Action == FrameAction.FRAME_ACTIVATED)
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// No part is taken when this view is disposed or its window is
								// closing, so nothing is re-activated during shutdown.
								IWorkbenchPart part = isDisposed() || getViewSite().getWorkbenchWindow().isClosing() ? null
										: getSite().getPage().getActivePart();
								// Only another editor view of this class that has a command
								// listener re-runs its partActivated, which makes its own frame
								// the office's active frame again.
								if (part != SEditorAbstractView.this && part instanceof SEditorAbstractView
										&& ((SEditorAbstractView) part).commandListener != null)
									((SEditorAbstractView) part).commandListener.partActivated(part);
							}
						});
				}

				public void disposing(EventObject event) {
				}
			});

			// Reassigned so the record below and the filter lookup use the loaded document.
			document = doc;
			// Record the document (for test the same document opened)
			if (writableFlag == DocumentUtil.FILE_STATUS_OK)
				DocumentUtil.record(this, document);

			// getFilterType needs document non-null, which holds here; the filter id is stored on
			// the document under "filter".
			document.setData("filter", getFilterType()); //$NON-NLS-1$

			// to fire the selection change event
			scListener = new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					updateSelection();
				}
			};

			richViewer.addSelectionChangeListener(scListener);

			// the part's tab shows the document's modified state, and its close asks to save
			XDocumentEventBroadcaster broadcaster = UnoRuntime.queryInterface(
					XDocumentEventBroadcaster.class, richViewer.getDocument().getXComponent());
			broadcaster.addDocumentEventListener(new XDocumentEventListener() {
				public void documentEventOccured(DocumentEvent event) {
					// Only modify-state changes matter; every other document event is ignored.
					if (!"OnModifyChanged".equals(event.EventName)) //$NON-NLS-1$
						return;
					// fireDirtyChange is posted to the display thread so the office event callback
					// returns without waiting for the UI.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							fireDirtyChange();
						}
					});
				}

				public void disposing(EventObject event) {
				}
			});

			// Notifies selection listeners once the document is ready.
			updateSelection();

			firePostDocumentOpen(document);
		} catch (DocumentOperationException e) {
			// A failed load returns false; the post-open event is not fired, but the progress
			// handler is still disposed in finally.
			rt = false;
        } finally {
            if (handler!=null){
                handler.dispose();
            }
        }

		logger.exiting(CLAZZ, "load");//$NON-NLS-1$
		return rt;
	}

	public int getWritableFlag() {
		return writableFlag;
	}

	/**
	 * Remember the context activation so it can be removed later
	 */
	private boolean menuChanged = false;
	/**
	 * Set when in-place editing ends; the next MainFrame status then reactivates the host context
	 * and routes commands back to the main frame.
	 */
	private boolean changeBack = false;
	/**
	 * Context activated for the embedded object; while it is non-null the part and window
	 * listeners send commands to inplaceFrame.
	 */
	private IContextActivation oldContextActivation;
	/**
	 * Extra chart context activated by handleSpecialMenu when a chart is edited in place; cleared
	 * when in-place editing ends.
	 */
	private IContextActivation csContextActivation;
	/**
	 * Host context passed to registerFrameState; it is deactivated while an object is edited in
	 * place and replaced when the main frame returns.
	 */
	private IContextActivation mainContextActivation;
	private IContextService contextService;
	
	// content type string
	private String contextType = "";
	
	public boolean isMenuChanged() {
		return menuChanged;
	}
	/**
	 * Needs richViewer to exist, so it is called after load; the context service is looked up from
	 * this view's site.
	 */
	public void registerFrameState (IContextActivation contextActivation){		
		// Any earlier listener is removed before adding one, so registering twice does not deliver
		// status events twice.
		// An office without the in-place frame state offers no dispatch, and then nothing is told.
		shelldispatch = richViewer.getFrame().getDispatch(".uno:SymphonyDispatcher.inplaceframestate");
		if (shelldispatch != null) {
			shelldispatch.removeListener(shelllistener);//clean it up in case it's added twice. If there was no listener added, that's ok, it will have no effect
			shelldispatch.addListener(shelllistener);
		}
		// Kept so deactiveHostContext can turn the host context off when in-place editing starts;
		// getAdapter also hands it out.
		mainContextActivation = contextActivation;
		contextService = getViewSite().getService(
			      IContextService.class);
	}

	private Dispatcher shelldispatch;
	/**
	 * Wrapper of the embedded object's frame while it is edited in place; null otherwise.
	 */
	UnoFrame inplaceFrame = null;
	private XStatusListener shelllistener = new XStatusListener(){
		public void statusChanged(FeatureStateEvent event) {
			
			// Snapshot of the registered OLE frame listeners, all notified on activation and
			// deactivation.
			final OleFrameListener[] ofls= OleFrameListeners.getInstance().getOleFrameListeners();
			
			// The status state is read as an array of PropertyValue; InplaceFrameType is parsed as
			// an integer and must come before InplaceFrame in the array, otherwise type is still 0
			// and no menus are installed.
			PropertyValue[] props = (PropertyValue[])event.State;
			final IWorkbenchWindow win = getViewSite().getWorkbenchWindow();
			int type=0;
		    for (int i = 0; i < props.length; i++)
			{
		    	if (props[i].Name.equalsIgnoreCase("InplaceFrameType"))//$NON-NLS-N$
		    	{
		    		type=Integer.parseInt(props[i].Value.toString());
		    	}else if (props[i].Name.equalsIgnoreCase("InplaceFrame"))//$NON-NLS-N$
		    	{
					if(props[i].Value!=null)
					{			
						
						// A non-null InplaceFrame means an object entered in-place editing: its
						// dispatches are refreshed, the widget learns the frame, and the main
						// frame's handlers and the host context are switched off before the
						// object's own are installed.
						inplaceFrame = new UnoFrame((XFrame)props[i].Value);
						inplaceFrame.updateDispatches();
						
						((RichDocument)richViewer.getControl( )).setInplaceFrame(inplaceFrame);
						//remove the events for main window's handlers and command
			    		actionBarContributor.deactiveFrame(richViewer.getFrame());
			    		deactiveHostContext(contextService);
			    		boolean isExportHidden = false;
			    		// Type 1 installs spreadsheet menus, 2 writer, 3 presentation and 4 chart;
			    		// each activates the matching context on the display thread and notifies
			    		// every OLE listener with the matching name.
			    		switch (type) {
				    		case 1:{
				    			actionBarContributor.initOleCommandsAndHandlers(inplaceFrame, new String[] { "com.ibm.symphony.ui.commonMenus",
								"com.ibm.symphony.ui.spreadsheet.spreadsheetMenus"}, richViewer);
				    			actionBarContributor.setActiveFrame(inplaceFrame);
				    			Display.getDefault().syncExec( new Runnable(){
									public void run() {
										oldContextActivation = contextService.activateContext("com.ibm.symphony.context.spreadsheet");
										for (int j=0; j<ofls.length;j++)
										{
											ofls[j].oleActivated(win, inplaceFrame, "spreadsheet");
										}
									}
				    			});
				    			}
				    			 	break;
				    			case 2:{
									actionBarContributor.initOleCommandsAndHandlers(inplaceFrame, new String[] { "com.ibm.symphony.ui.commonMenus",
									"com.ibm.symphony.ui.writer.documentMenus"}, richViewer);
									actionBarContributor.setActiveFrame(inplaceFrame);
				    				Display.getDefault().syncExec( new Runnable(){
										public void run() {
											oldContextActivation = contextService.activateContext("com.ibm.symphony.context.document");
											for (int j=0; j<ofls.length;j++)
											{
												ofls[j].oleActivated(win, inplaceFrame, "writer");
											}
										}
									});
					    			}
									break;
								case 3:
									actionBarContributor.initOleCommandsAndHandlers(inplaceFrame, new String[] { "com.ibm.symphony.ui.commonMenus",
									"com.ibm.symphony.ui.presentation.presentationMenus"}, richViewer);
									actionBarContributor.setActiveFrame(inplaceFrame);
									Display.getDefault().syncExec( new Runnable(){
										public void run() {
											oldContextActivation = contextService.activateContext("com.ibm.symphony.context.presentation");
											for (int j=0; j<ofls.length;j++)
											{
												ofls[j].oleActivated(win, inplaceFrame, "presentation");
											}
										}
									});
									//update Ole menu to remove export pdf file
									if( !contextType.equals("com.ibm.symphony.ui.presentation")){
										isExportHidden = true;
									}
									break;
								case 4:
									actionBarContributor.initOleCommandsAndHandlers(inplaceFrame, new String[] { "com.ibm.symphony.ui.commonMenus",
									"com.ibm.symphony.ui.chart.chartMenus"}, richViewer);
									actionBarContributor.setActiveFrame(inplaceFrame);
									Display.getDefault().syncExec( new Runnable(){
										public void run() {
											oldContextActivation = contextService.activateContext("com.ibm.symphony.context.chart");
											for (int j=0; j<ofls.length;j++)
											{
												ofls[j].oleActivated(win, inplaceFrame, "chart");
											}

										}
									});
									// Chart objects also get a host-specific chart context; the
									// case then falls into default, which only breaks.
									handleSpecialMenu(contextType);
								default:
									break;
							}
			    		// menuChanged is set for any non-null frame, including types the switch
			    		// does not handle.
			    		menuChanged=true;
    			    	if (isExportHidden)
    			    		setExportToVisible(false);
					}else{	    			
						// A null InplaceFrame after in-place editing was active restores the host:
						// the widget's in-place frame is cleared at once, the rest is posted to
						// the display thread.
						if(menuChanged)
						{
							((RichDocument)richViewer.getControl( )).setInplaceFrame(null);
							///remove the events for OLE Editor
    						Display.getDefault().asyncExec( new Runnable(){
								public void run() {
									// The posted runnable reads inplaceFrame before nulling it, so
									// the OLE frame and listeners still receive the frame being
									// left.
									contextService.deactivateContext(oldContextActivation);
									if (csContextActivation != null){
										contextService.deactivateContext(csContextActivation);
										csContextActivation = null;
									}
									oldContextActivation = null;
									if( actionBarContributor != null)
										actionBarContributor.deactiveOleFrame(inplaceFrame);
									for (int j=0; j<ofls.length;j++)
									{
										ofls[j].oleDeActivated(win, inplaceFrame, richViewer);
									}

									///change back the origin frame events
									inplaceFrame = null;
								}
			    			});
    						// changeBack makes the following MainFrame status reinstate the host
    						// context.
    						menuChanged = false;
    						changeBack =true;
    					}
					}
		    	}
					else if (props[i].Name.equalsIgnoreCase("MainFrame"))
					{
						if(changeBack)
						{
        	    		    // The context name follows the document type: "writer" gives the
        	    		    // document context, "spreadsheet" and "presentation" their own; any
        	    		    // other type or no document leaves "".
        	    		    String context = "";
        	    		    String docType = null;
        	    		    if(document != null)
        	    		    	docType = document.getType();
        	    		    if("writer".equals(docType))
        	    		    	context = "com.ibm.symphony.context.document";
        	    		    else if("spreadsheet".equals(docType))
        	    		    	context = "com.ibm.symphony.context.spreadsheet";
        	    		    else if("presentation".equals(docType))
        	    		    	context = "com.ibm.symphony.context.presentation";
        	    		    final String contextName = context;
								Display.getDefault().syncExec(new Runnable() {
									public void run() {									   
							    		mainContextActivation = contextService.activateContext(contextName);
									}
								});
							
				    		// Commands return to the main frame after the host context is active
				    		// again.
				    		actionBarContributor.setActiveFrame(richViewer.getFrame());
			    		
				    		changeBack=false;
				    	}
		    		}

				
			}
		}
		// A chart edited in a writer host gets the chartinsw context, in a spreadsheet host
		// chartinsc, in any other host except the presentation view chartinsd; a presentation host
		// gets none.
		private void handleSpecialMenu(final String contextType) {
			if (contextType.equals("com.ibm.symphony.ui.writer"))
			Display.getDefault().syncExec( new Runnable(){
				public void run() {
					csContextActivation = contextService.activateContext("com.ibm.symphony.context.chartinsw");
				}
			});
			else
				if (contextType.equals("com.ibm.symphony.ui.spreadsheet"))
					Display.getDefault().syncExec( new Runnable(){
						public void run() {
							csContextActivation = contextService.activateContext("com.ibm.symphony.context.chartinsc");
						}
					});
				else
					if (!contextType.equals("com.ibm.symphony.ui.presentation"))
						Display.getDefault().syncExec( new Runnable(){
							public void run() {
								csContextActivation = contextService.activateContext("com.ibm.symphony.context.chartinsd");
							}
						});
		}
		private void deactiveHostContext(final IContextService contextService) {
			// Nothing to deactivate when registerFrameState has not supplied a host context.
			if( mainContextActivation != null){
				Display.getDefault().syncExec( new Runnable(){
    				public void run() {
    					contextService.deactivateContext(mainContextActivation);
    				}
    			});	
			}
		}
		
		public void disposing(EventObject event) {
		}
		
	};
	
	public void close() {
		logger.entering(CLAZZ, "close");//$NON-NLS-1$
		// Extensions are told first, while the document and viewer still exist.
		firePreDocumentClose(this.document);

		try {
			// Listeners and the contributor exist only after a load, so this cleanup is skipped
			// for a view that never loaded.
			if (actionBarContributor != null) {

				// remove the listener
				if (commandListener != null)
					this.getSite().getPage().removePartListener(commandListener);
				commandListener = null;
				if (windowCmdListener != null)
					PlatformUI.getWorkbench().removeWindowListener(windowCmdListener);
				windowCmdListener = null;
				
				if( shelldispatch != null){
					// remove listener
					shelldispatch.removeListener(shelllistener);

					// The listener is dropped together with the dispatch, so later status events
					// cannot reach this view.
					shelllistener = null;
					shelldispatch = null ;
				}
				
				if (scListener != null) {
					richViewer.removeSelectionChangeListener(scListener);
					scListener = null;
				}

				actionBarContributor.dispose();
				actionBarContributor = null;
			}

			// In open-a-copy mode the viewer is kept because its widget is being moved to another
			// window.
			if (richViewer != null && !NewWindowParam.getInstance().isValid() )
				richViewer.dispose();

			firePostDocumentClose(this.document);
			
            // The close event carries no component since the viewer may already be disposed, but
            // the document name is still available because document is cleared only in finally.
            CloseEvent closeEvent = EventHelper.createCloseEvent( null, getDocumentFullName());
			EventHelper.firePostEvent(closeEvent);
            
		} finally {
			// The finally block clears all references even when a listener or dispose call throws;
			// actionListener becomes null and cannot take registrations afterwards.
			richViewer = null;
			actionBarContributor = null;
			document = null;
			actionListener.clear();
			actionListener = null;
			// Removes the record made for this view by load or the save-as methods.
			DocumentUtil.clear(SEditorAbstractView.this);
		}

		logger.exiting(CLAZZ, "close");//$NON-NLS-1$
	}

	public void dispose() {
		logger.entering(CLAZZ, "dispose");//$NON-NLS-1$

		// Disposing during a load, save or export is refused with IllegalStateException.
		if(isBusy())
				throw new IllegalStateException("The view part is busy now");

		firePreViewClose();

		// The workbench part is disposed before close releases the document and viewer.
		super.dispose();
		close();

		IWorkbenchWindow window = this.getViewSite().getWorkbenchWindow();
		// Without a window or active page, the method returns here, so the save jobs are not
		// finished and the post-view-close event is not fired.
		if (null==window || window.getActivePage() == null)
			return;
		if (window.getActivePage().getActivePart() != null)
			window.getActivePage().getActivePart().setFocus();

		if (saveJob != null) {
			// Marks both jobs done before removing their listeners.
			saveJob.done(Status.OK_STATUS);
			saveJob.dispose();
		}
		if (saveAsJob != null) {
			saveAsJob.done(Status.OK_STATUS);
			saveAsJob.dispose();
		}

		firePostViewClose();

		logger.exiting(CLAZZ, "dispose");//$NON-NLS-1$
	}

	public int preViewClose(boolean canCancel) {

		Shell shell = this.getViewSite().getShell();

		// Clean documents skip all dialogs and answer NO.
		int choice = ISaveablePart2.NO;
		if (isContentDirty()) {
			do {
				// With canCancel the dialogs offer a Cancel button, and the answer is taken as
				// given; a remote document gives the focus flag up only after a YES.
				if (canCancel) {
					// If opened from remote server
					if (DocumentUtil.isOpenFromRemote(document)) {
						if (isPromptSaveDialogEnabled()){
							choice = UIMessage.confirmDialogSavingRemoteWithCancelButton(shell);
						}
						if (choice == ISaveablePart2.YES && null != richViewer) {
							RichDocument doc = (RichDocument) richViewer.getControl();
							doc.setFocusFlag(false);
						}

					}
					// If opened from local machine
					else {
						if (isPromptSaveDialogEnabled()){
							choice = UIMessage.confirmDialogSavingLocalWithCancelButton(shell);
							if (choice == ISaveablePart2.YES && null != richViewer) {
								RichDocument doc = (RichDocument) richViewer.getControl();
								doc.setFocusFlag(false);
							}
						}
					}
				} else {
					// Without canCancel, a yes/no dialog decides; when prompting is disabled ret
					// stays false and the answer is NO.
					boolean ret = false;
					if (DocumentUtil.isOpenFromRemote(document)) {
						if (isPromptSaveDialogEnabled()){
							ret = UIMessage.confirmDialogSavingRemote(shell);
						}
					} else {
						if (isPromptSaveDialogEnabled()){
							ret = UIMessage.confirmDialogSavingLocal(shell);
						}
					}
					if (ret)
						choice = ISaveablePart2.YES;
					else
						choice = ISaveablePart2.NO;
				}

				// A YES still passes through preSave, which can turn it into NO or CANCEL.
				if (choice == ISaveablePart2.YES)
					choice = preSave(false);

			} while (!canCancel && choice == ISaveablePart2.CANCEL);

			return choice;
		}

		return choice;
	}

	/**
	 * The save of pre-processing, will display the dialog or check
	 * user-permission
	 * 
	 * @param silence
	 *            - if true, user won't be prompted
	 * @return YES, if user agree to save the document; NO, if user don't want to
	 *         save the document, and CANCEL, if user don't want to close Symphony
	 */
	private int preSave(boolean silence) {

		// Clean or read-only documents are never saved back and answer NO.
		if (!isContentDirty() || document.isReadonly())
			return ISaveablePart2.NO;

		// if document don't support back to back save
		if (!document.isSavebackable()) {
			// A document that cannot be saved back answers NO when silent, YES for an autotext
			// document (saved in place), and otherwise goes through the save-as dialog.
			if (silence)
				return ISaveablePart2.NO;
			else {
				// The template file always do save as
				if (isAutotext()) {
					saveAs = false;
					return ISaveablePart2.YES;
				}
				return preSaveAs(null, null);
			}
		}

		Shell shell = this.getViewSite().getShell();
		// The file is checked again at save time, since its status may have changed since load.
		int fileStaus = DocumentUtil.touchFile(document, SEditorAbstractView.this);
		// if be deleted.
		if (fileStaus == DocumentUtil.FILE_STATUS_OPENED) {
			// prompt dialog
			if (silence)
				return ISaveablePart2.NO;
			else {
				// A file reported as opened elsewhere asks whether to save elsewhere; declining
				// gives CANCEL, accepting opens the save-as dialog.
				boolean ret = UIMessage.confirmDialogOverwriteWithCancelButton(shell);
				if (!ret)
					return ISaveablePart2.CANCEL;

				return preSaveAs(null, null);
			}
		} else if (fileStaus == DocumentUtil.FILE_STATUS_READONLY) {
			if (silence){
				return ISaveablePart2.NO;
				}
			else {
				// A read-only target always goes through save as when not silent.
				return preSaveAs(null, null);
				}
		} else {
			if (silence){
				// A writable file saves silently with YES; otherwise a remote document first shows
				// a reminder and then the format warning decides YES or NO.
				return ISaveablePart2.YES;
				}
			else {
				if (DocumentUtil.isOpenFromRemote(document)) {
					UIMessage.reminderDialogSaving(shell);
				}
				// do warningPreSave dialog to prompt user whether Keep current
				// format
				return warningPreSave(getFilterType()) ? ISaveablePart2.YES : ISaveablePart2.NO;
			}
		}
	}

	/**
	 * The save-as pre-processing, will display the dialog or check the
	 * user-permission
	 * 
	 * @param filePath -
	 *            the document path
	 * @param filterName -
	 *            the save-as document type
	 * @return YES, if user agree to save the document; CANCEL, if user don't
	 *         want to save the document; NO, if the save-as was refused
	 */
	private int preSaveAs(String filePath, String filterName) {

		// The pre-cancel save-as event fires once per save-as attempt; when a listener cancels,
		// the flag is reset and the answer is NO.
		if (!fireSaveAsEvent && null != document){
			saveAsEvent = EventHelper.createSaveAsEvent( richViewer.getDocument().getXComponent());
			fireSaveAsEvent = true;
			boolean canceled = EventHelper.firePreCancelEvent( saveAsEvent );
			if ( canceled ){
				fireSaveAsEvent = false;
				return ISaveablePart2.NO;
			}
		}

		boolean ret = false;

		// A missing path or filter means asking the user; otherwise the caller's values are used
		// without dialogs.
		if (filePath == null || filterName == null) {

			String fpath = "";//$NON-NLS-1$
			if (document == null)
				return ISaveablePart2.CANCEL;

			// Call the save as dialog
			saveAsResults = SEditorUtil.openSaveAsDialog(this, false);

			// Get the user cancel
			if (saveAsResults == null){
				fireSaveAsEvent = false;
				return ISaveablePart2.CANCEL;
			}

			try {
				// The canonical path is used for the existence checks; if it cannot be computed
				// the raw dialog path is used.
				fpath = new File(saveAsResults[0]).getCanonicalPath();
			} catch (IOException e) {
				// Undecorate
				fpath = saveAsResults[0];
			}
			filterName = saveAsResults[1];

			Shell shell = this.getViewSite().getShell();

			File file = new File(fpath);

			// If file is exist
			if (file.exists()) {
				// An existing target is tested for use and write access through a throwaway
				// Document built from its URI.
				int fileStaus = DocumentUtil.touchFile(DocumentFactory.create(file.toURI(), Collections.EMPTY_MAP), SEditorAbstractView.this);
				// if the file couldn't be written, use notice
				if (fileStaus == DocumentUtil.FILE_STATUS_OPENED) {
					ret = UIMessage.confirmDialogOverwriteWithCancelButton(shell);
					if (!ret){
						fireSaveAsEvent = false;
						return ISaveablePart2.CANCEL;
					}

					// After the user agrees to pick another name, the dialog opens again; the
					// recursive call sees fireSaveAsEvent already set and fires no second pre
					// event.
					return preSaveAs(null, null);
				} else if (fileStaus == DocumentUtil.FILE_STATUS_READONLY) {
					ret = UIMessage.confirmDialogReadonlyWithCancelButton(shell);
					if (!ret){
						fireSaveAsEvent = false;
						return ISaveablePart2.CANCEL;
					}

					return preSaveAs(null, null);
				}

				// or will prompt the dialog
				ret = UIMessage.confirmDialogOverwrite(shell);
				if (!ret){
					fireSaveAsEvent = false;
					return ISaveablePart2.CANCEL;
				}
			}

			// do warningPreSaveAs dialog to prompt user whether to save format
			// selected
			// or save current document format

			ret = warningPreSaveAs(this.getFilterType(), filterName, fpath);

		} else {
			// VBA informed that the display action should be behavioral. Do not display any
			// confirm message.
			if (isCalledFromVBA) {
				// reset the parameter
				isCalledFromVBA = false;
				// For VBA calls, checkFilePath runs with the VBA display-alerts flag and a failure
				// gives CANCEL with the error stored in error.
				if (!checkFilePath(filePath, true, isDisplayAlerts))
					return ISaveablePart2.CANCEL;
			}

			// VBA's savecopy mode, don't do any popup
			ret = true;
			// Index 0 is the canonical target path, index 1 the filter id, as SaveAsJob and doSave
			// read them.
			saveAsResults = new String[2];
			// Decorate
			try {
				saveAsResults[0] = new File(filePath).getCanonicalPath();
			} catch (IOException e) {
				saveAsResults[0] = filePath;
			}
			saveAsResults[1] = filterName;
		}

		if (ret) {
			// saveAs tells save() and doSave() to take the save-as route with saveAsResults.
			saveAs = true;
			return ISaveablePart2.YES;
		} else
			{
	        fireSaveAsEvent = false;
			return ISaveablePart2.NO;
			}

	}

	// save as with pwd
	public boolean saveAsPwd(String filePath, String filterName, String passwd) {
		logger.entering(CLAZZ, "saveAsPwd", filePath);//$NON-NLS-1$
		boolean ret = false;

		// Runs in the calling thread; unlike saveAs(String,String) no job or progress bar is
		// involved.
		if (preSaveAsPwd(filePath, filterName, passwd) == ISaveablePart2.YES) {
			Map properties = new HashMap();
			properties.put("viewObject", SEditorAbstractView.this);
			// The target Document carries a viewObject property pointing back to this view, as in
			// SaveAsJob.
			Document newdoc = DocumentFactory.create(new File(saveAsPwdResults[0]).toURI(), properties);
			ret = saveAsPwd(newdoc, saveAsPwdResults[1], saveAsPwdResults[2], false);
			// Pending results are cleared whether or not the save worked.
			saveAsPwdResults = null;
			saveAs = false;
		}

		logger.exiting(CLAZZ, "saveAsPwd");//$NON-NLS-1$
		return ret;
	}

    public boolean saveAsPwd(Document newdoc, String filterName, String pwd, boolean silence) {
		logger.entering(CLAZZ, "saveAs");//$NON-NLS-1$

		// The API flag is consumed once; when set, failures are logged without an error dialog.
		boolean isCalledFromNonUI = isCalledFromAPI;
		if (isCalledFromAPI) {
			setIsCallFromAPI(false);
		}
		if (newdoc == null)
			throw new IllegalArgumentException("Document is null.");//$NON-NLS-1$
		boolean ret = false;
		try {
			com.ibm.symphony.document.Document doc = null;
			if (richViewer != null)
				doc = richViewer.getDocument();
			if (doc != null) {
				// A remote target is skipped without saving, and the method still reports success.
				if (DocumentUtil.isOpenFromRemote(newdoc)) {
					
				} else{
					Filter newFilter = null;
					// With neither a filter id nor a cached filter the current document's filter
					// is looked up; otherwise the id given is resolved.
					if (filterName == null && filter == null) {
						getFilterType();
						newFilter = filter;
					} else
						newFilter = FileExtensionUtil.getFilterByID(filterName);
					doc.getPersistable().saveAsWithPwd(newdoc.getURI().toURL().toString(), newFilter, pwd);
					filter = newFilter;
					
					EditorAction event = new EditorAction();
					// save-as event
					event.eventType = 2;
					event.newDocument = newdoc;
					event.oldDocument = document;
					// From here the view shows the new file: the filter data, the document record
					// and the title are updated.
					document = newdoc;
					document.setData("filter", filterName); //$NON-NLS-1$
					DocumentUtil.record(this, document);
					setTitleAndPartName(SEditorUtil.wrapWithLREandPDF(DocumentUtil.decorateName(document)));

					updateSelection();
					fireAction(event);
					ret = true;
				}
			}
			// ret is true unless one of the two exceptions below is thrown.
			ret = true;

		} catch (DocumentOperationException e) {
			logger.logp(Level.SEVERE, CLAZZ, "saveAs", e.getLocalizedMessage());//$NON-NLS-1$
		} catch (MalformedURLException e) {
			logger.logp(Level.SEVERE, CLAZZ, "saveAs", e.getLocalizedMessage());//$NON-NLS-1$
		}

		// A failed save shows the error dialog on the display thread, but not for API callers.
		if (!ret && !isCalledFromNonUI) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					UIMessage.errorDialogSaving(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				}
			});
		}

		logger.exiting(CLAZZ, "saveAs");//$NON-NLS-1$

		return ret;
	}

	// save as with pwd
	private int preSaveAsPwd(String filePath, String filterName, String passwd) {

		// Same checks as preSaveAs, plus a password dialog; no save-as events are fired on this
		// path.
		boolean ret = false;
// if program invoke issaveas interface which save as & save with passwd, if dialog popup judge, need
// remember all the information.
		if (filePath == null || filterName == null || passwd == null) 
		{
			String fpath = "";//$NON-NLS-1$

			if (document == null)
				return ISaveablePart2.CANCEL;

			// Call the save as dialog
			String[] results = SEditorUtil.openSaveAsDialog(this, true);

			// Get the user cancel
			if (results == null)
				return ISaveablePart2.CANCEL;

			// save all the information of Dialog;
			saveAsPwdResults = new String[results.length + 1];
			System.arraycopy(results, 0, saveAsPwdResults, 0, results.length);
			try {
				fpath = new File(saveAsPwdResults[0]).getCanonicalPath();
			} catch (IOException e) {
				// Undecorate
				fpath = saveAsPwdResults[0];
			}
			filterName = saveAsPwdResults[1];
			Shell shell = this.getViewSite().getShell();

			File file = new File(fpath);

			// If file is exist
			if (file.exists()) {
				int fileStaus = DocumentUtil.touchFile(DocumentFactory.create(file.toURI(), Collections.EMPTY_MAP), SEditorAbstractView.this);
				// if the file couldn't be written, use notice
				if (fileStaus == DocumentUtil.FILE_STATUS_OPENED) {
					ret = UIMessage.confirmDialogOverwriteWithCancelButton(shell);
					if (!ret)
						return ISaveablePart2.CANCEL;

					// Choosing another name reopens both the save-as and password dialogs through
					// recursion.
					return preSaveAsPwd(null, null, null);
				} else if (fileStaus == DocumentUtil.FILE_STATUS_READONLY) {
					ret = UIMessage.confirmDialogReadonlyWithCancelButton(shell);
					if (!ret)
						return ISaveablePart2.CANCEL;

					return preSaveAsPwd(null, null, null);
				}

				// or will prompt the dialog
				ret = UIMessage.confirmDialogOverwrite(shell);
				if (!ret)
					return ISaveablePart2.CANCEL;
			}

			// do warningPreSaveAs dialog to prompt user whether to save format
			// selected
			// or save current document format
			ret = warningPreSaveAs(this.getFilterType(), filterName, fpath);

			int type = 0;
			// The password dialog gets type 1 for an ODF filter and 0 for any other.
			if (FileExtensionUtil.isODFFilter(filterName))
				type = 1;
			String pwdStr = SEditorUtil.openSetPwdDialog(this, type);
			// Get the user cancel
			if (pwdStr == null){
				// Cancelling the password dialog drops the collected results and answers CANCEL.
				saveAsPwdResults = null;
				return ISaveablePart2.CANCEL;
				}
			else
				saveAsPwdResults[2] = pwdStr;
		} else {
			// VBA informed that the display action should be behavioral. Do not display any
			// confirm message.
			if (isCalledFromVBA) {
				// reset the parameter
				isCalledFromVBA = false;
				if (!checkFilePath(filePath, true, isDisplayAlerts))
					return ISaveablePart2.CANCEL;
			}

			// VBA's savecopy mode, don't do any popup
			ret = true;
			// Caller-given path (made canonical when possible), filter id and password fill the
			// three slots.
			saveAsPwdResults = new String[3];
			try {
				saveAsPwdResults[0] = new File(filePath).getCanonicalPath();
			} catch (IOException e) {
				saveAsPwdResults[0] = filePath;
			}
			saveAsPwdResults[1] = filterName;
			saveAsPwdResults[2] = passwd;
		}

		if (ret) {
			saveAs = true;
			return ISaveablePart2.YES;
		} else
			return ISaveablePart2.NO;
	}

	/**
	 * Warning before do save-as
	 * @param origFilterType
	 * @param filterID -
	 *            the id of filter
	 * @param targetPath -
	 *            the path chosen to save to
	 * @return if the user agree to save, return true otherwise return false
	 */
	protected boolean warningPreSaveAs(String origFilterType, String filterID, String targetPath) {
		// Saving with the document's current filter is a save back and gets the plain save
		// warning.
		if(null != origFilterType && origFilterType.equals(filterID)) {
			return warningPreSave(origFilterType);
		}
		
		try {
			// Going from an MS Office spreadsheet to an ODF spreadsheet extension shows an extra
			// warning when the model reports wildcards.
			if (FileExtensionUtil.isMSOffice(getFilterType()) 
					&& this.document.getType().equals("spreadsheet")
					&& (targetPath.endsWith(".ods") || targetPath.endsWith(".ots"))) {  //$NON-NLS-1$ //$NON-NLS-2$
				com.ibm.symphony.document.Document document = richViewer.getDocument();
				XModel model = UnoRuntime.queryInterface(XModel.class, document.getXComponent());
				XPropertySet propertySet = UnoRuntime.queryInterface(XPropertySet.class, model);
				Object value = propertySet.getPropertyValue(PROPERTY_HAS_WILD_CARD);
				// Only a Boolean TRUE triggers the wildcard warning; refusing it returns false,
				// while any error reading the property is logged and ignored.
				if (value instanceof Boolean && value.equals(Boolean.TRUE)){
					// warning: wildcards exist in the spreadsheet
					if (!EditorWarningDialog.showWarningDilog( getSite().getShell(), EditorWarningDialog.WT_MSEXCEL_SAVEBACK_ODS)){
						return false;
					}
				}
			}
		} catch (Exception e) {
			logger.severe(e.getLocalizedMessage());
		}
		// For example, a save to an ODF filter with no wildcards passes without any dialog; a
		// non-ODF target always shows the conversion warning.
		boolean bODF = FileExtensionUtil.isODFFilter(filterID);
		
		if (!bODF) {
			// warning: saving in a non-ODF format
			if (!EditorWarningDialog.showWarningDilog( getSite().getShell(), EditorWarningDialog.WT_CONVERT_EXCEPT_ODF)){
				return false;
			}
		}

		return true;
	}

	/**
	 * Warning before do save
	 * @param filterID -
	 *            the id of filter
	 * @return if the user agree to save, return true otherwise return false
	 */
	protected boolean warningPreSave(String filterID) {
		// A text filter always shows the warning; other filters warn only when they are neither
		// ODF nor MS Office and the subclass reports specific features.
		if (TXT_FILTER_TYPE.equals(filterID)) {
			if ( !EditorWarningDialog.showWarningDilog( getSite().getShell(), EditorWarningDialog.WT_SAVEBACK_EXCEPT_ODF)){
				return false;
			}
		} else {
			boolean isODFFilter = FileExtensionUtil.isODFFilter(filterID);
			boolean isMSOffice = FileExtensionUtil.isMSOffice(filterID);
			if (!isODFFilter && !isMSOffice && hasSpecficFeature()) {				
				if ( !EditorWarningDialog.showWarningDilog( getSite().getShell(), EditorWarningDialog.WT_SAVEBACK_EXCEPT_ODF)){
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Return true if the specific features should be alerted
	 * 
	 * @return
	 */
	protected boolean hasSpecficFeature() {
		// The base view reports none, so by default non-ODF save-backs show no warning unless the
		// filter is the text one.
		return false;
	}

	public Object getAdapter(Class adapter) {
		// Maps requested types to this view, its document, viewer, contributor or host context;
		// anything else goes to the superclass.
		if (IDocumentable.class == adapter || SEditorAbstractView.class == adapter)
			return this;
		else if (Document.class == adapter)
			return document;
		else if (RichDocumentViewer.class == adapter || SymphonyViewer.class == adapter)
			return richViewer;
		else if (ISaveablePart.class == adapter || ISaveablePart2.class == adapter)
			return this;
		else if (ActionBarContributor.class == adapter)
			return actionBarContributor;
		else if(IContextActivation.class == adapter)
			return mainContextActivation;
		else
			return super.getAdapter(adapter);
	}

	/**
	 * The set the called flag. Normally, this entry is called from the VBA
	 * module. In VBA, to keep the compatibility with Office VBA, the workbook
	 * methods like open, save, saveas, and close must be able to support some
	 * parameters. For example, The saveas has two paramter, one for the file
	 * name and amother for the file format. When there is no format parameter,
	 * it uses the document's format to save the document. In the case, the
	 * message box can be displayed if doing saveas action will lead to format
	 * change. However, this behavior should be disabled when called from VBA.
	 * However, if there is a second parameter for format, it should be behavior
	 * consistent to Office. We cannot decide whether to display depend only on
	 * the calling from VBA. This flag could tell that we need to check this
	 * another flag to decide whether to display.
	 * 
	 * @param calledFromVBA
	 */
	public void setIsCallFromVBA(boolean calledFromVBA) {
		isCalledFromVBA = calledFromVBA;
	}
	
	/**
	 * The set the display flag. In VBA, when the applications is to be used as
	 * a hiding program, it control the message dialog to pop up depend on this
	 * flag. If false, no dailog should be displayed to user; true otherwise.
	 * 
	 * @param displayAlerts
	 */
	public void setIsDisplayAlerts(boolean displayAlerts) {
		// Passed as the displayAlerts argument to checkFilePath on VBA paths; the save methods do
		// not reset it.
		isDisplayAlerts = displayAlerts;
	}
	
	public void setIsCallFromAPI(boolean calledFromAPI) {
		// Consumed and reset by the save and save-as methods, which then skip the error dialog.
		isCalledFromAPI = calledFromAPI;
	}

	public Exception getError() {
		// Holds the exception set by the last failing checkFilePath until clearError.
		return error;
	}

	public void clearError() {
		error = null;
	}

	/**
	 * If using VBA to save a file, we need not only check the old file is
	 * writable but also check if a new file could be saved without any problem.
	 * 
	 * @param filePath
	 *            file to be saved
	 * @param isSaveAs
	 *            is a save as action
	 * @return
	 */
	public boolean checkFilePath(String filePath, boolean isSaveAs, boolean displayAlerts) {
		// Returns false and stores the exception in error when permission fails, an existing file
		// is opened elsewhere or read-only, or a save as with alerts has its overwrite declined; a
		// file that does not exist passes.
		boolean ret = false;
		try {
			// check if the file path permission
			if (!SEditorUtil.permissionCheck(filePath)) {
				throw new Exception(UIMessage.getMessage("msg.access.error"));//$NON-NLS-1$
			}

			File file = new File(filePath);

			Shell shell = this.getViewSite().getShell();

			// If file is exist
			if (file.exists()) {
				int fileStaus = DocumentUtil.touchFile(DocumentFactory.create(file.toURI(), Collections.EMPTY_MAP), SEditorAbstractView.this);

				// if the file is protected or used by other, throws an
				// exception directly
				if (fileStaus == DocumentUtil.FILE_STATUS_OPENED || fileStaus == DocumentUtil.FILE_STATUS_READONLY) {
					throw new Exception(UIMessage.getMessage("msg.access.error"));//$NON-NLS-1$
				}
				// if is a save as action and displayAlerts, need display a dialog to user
				if (isSaveAs && displayAlerts) {
					ret = UIMessage.confirmDialogOverwrite(shell);
					if (!ret)
						throw new Exception();
				}
			}
			ret = true;
		} catch (Exception ex) {
			// set the error information
			error = ex;
		}

		return ret;
	}

	public boolean isDirty() {
		// While busy or while close listeners are registered with EventHelper, the part reports
		// dirty, so the workbench asks promptToSaveOnClose before closing.
		if (isBusy() || EventHelper.listenersCount()>0)
			return true;
		else
			return isContentDirty();
	}

	public boolean isContentDirty() {

		if (null != richViewer) {
			// Dirtiness comes from the office document; with no viewer or document the part is
			// clean.
			com.ibm.symphony.document.Document doc = richViewer.getDocument();
			if (doc != null)
				return doc.isDirty();
		}

		return false;
	}
	public boolean isContentAutoSavingDirty() {

		// Reports the office document's auto-save dirty state, false with no viewer or document.
		if (null != richViewer) {
			com.ibm.symphony.document.Document doc = richViewer.getDocument();
			if (doc != null)
				return doc.isAutoSavingDirty();
		}

		return false;
	}
    
    /**
     * To get documents full name. To support VBA, documentfullname should contain the full path including file name.
     * @return full path and name
     */
    private String getDocumentFullName() {
    	String file = null;
    	if (document==null)
    		return null;
        // A stream document is named "private:stream" and one without URI gets "".
        if( document.isStream())
            file = "private:stream";
        else
        	file = document.getURI()==null ? "" : document.getURI().getPath();
        
        // On win32 the URI path is made a Windows path: "/C:/docs/a.odt" becomes "C:\docs\a.odt".
        if (Platform.getOS().equals("win32")){
        	if (file.startsWith("/"))
        		file = file.substring(1); 
        	file = file.replace('/', '\\');
        }
        return file;
    }

	public int promptToSaveOnClose() {

        // In open-a-copy mode closing is always allowed and nothing is asked.
        if(NewWindowParam.getInstance().isValid())
            return ISaveablePart2.YES;

        com.ibm.symphony.document.Document document = richViewer.getDocument();
        CloseEvent closeEvent = null;
        if (document != null)
        	closeEvent = EventHelper.createCloseEvent( richViewer.getDocument().getXComponent(), getDocumentFullName());
        else
        	closeEvent = EventHelper.createCloseEvent( null, getDocumentFullName());

        //In auto save, forbid close
        if (document != null) {
            // A close during auto-save is refused.
            if (inautosaveFlag) {
                return ISaveablePart2.CANCEL;
            }
        }
        
		// Any close listener may veto the close through the pre-cancel event.
		boolean canceled = EventHelper.firePreCancelEvent( closeEvent );        
		if ( canceled ){
	         return ISaveablePart2.CANCEL;
		}        
        
        // The viewer can also refuse to be suspended, which cancels the close.
        if ( !richViewer.isSuspendableForClose() ){
            return ISaveablePart2.CANCEL;
		}      
        
        // canCancel stays true unless the reflected state below says the workbench is shutting
        // down without a completed login.
        boolean canCancel = true;
		try{
			// The named bundle counts only when its state is ACTIVE.
			Bundle bundle = Platform.getBundle("com.ibm.notes.client");
			boolean active = false;
			if( bundle != null)
				active = bundle.getState() == Bundle.ACTIVE;
		
			IWorkbench workbench = PlatformUI.getWorkbench();
			Class theclass = workbench.getClass();
			// Reads the workbench implementation's private returnCode through reflection; a
			// missing field or access failure is logged and canCancel stays true.
			Field field = theclass.getDeclaredField("returnCode");
			if (field != null){
				IWorkbenchWindow hanWindow = WindowHelper.getInstance()
						.getHannoverMainWindow();
				boolean loginCanceled = false;
				if (hanWindow != null) {					
					Object hanLoginDone = hanWindow.getShell().getData("LOGIN_COMPLETE");
					Object hanLoginInProgress = hanWindow.getShell().getData("LOGIN_IN_PROGRESS");
					// Login counts as cancelled only when the main window's shell reports both
					// LOGIN_COMPLETE and LOGIN_IN_PROGRESS as Boolean FALSE.
					if (Boolean.FALSE.equals(hanLoginDone)
							&& Boolean.FALSE.equals(hanLoginInProgress)) {
						loginCanceled = true ;
					}
				}
				boolean isAccessiable = field.isAccessible();
				if (!isAccessiable)
					field.setAccessible(true);
				// canCancel is false only when returnCode is 0, the bundle is active and login was
				// cancelled; any other combination keeps the Cancel button.
				if(0 != field.getInt(workbench) || !active || !loginCanceled )//not cancel
					canCancel = true;
				else
					canCancel = false;
				// The field's accessibility is put back as it was found.
				if (!isAccessiable)
					field.setAccessible(false);
			}
			
		} catch( SecurityException e ) {
			logger.log(Level.WARNING, e.getMessage());
		} catch( NoSuchFieldException e ) {
			logger.log(Level.WARNING, e.getMessage());
		} catch( IllegalArgumentException e ) {
			logger.log(Level.WARNING, e.getMessage());
		} catch( IllegalAccessException e ) {
			logger.log(Level.WARNING, e.getMessage());
		} 

		int ret = preViewClose(canCancel);

		//Prevent closing while Symphony is busy (printing)
		if (isBusy())
			return ISaveablePart2.CANCEL;

		// The prepare-close event is fired only when the close will go ahead, that is on YES or
		// NO.
		if (ret == ISaveablePart2.NO || ret == ISaveablePart2.YES) {
			fireDocPrepareCloseEvent();
		}
		return ret;
	}

	public boolean isSaveAsAllowed() {
		// The workbench's own Save As is disabled; save as runs through this view's actions and
		// methods.
		return false;
	}

	public boolean isSaveOnCloseNeeded() {
		return true;
	}

	public void doSave(IProgressMonitor monitor) {
		
		// If in 'open a copy' mode, just exits
		if(NewWindowParam.getInstance().isValid())
			return;
		
		if (saveAs) {
			// A pending save as writes to saveAsResults without the viewObject property; failure
			// cancels the monitor, success clears the pending state, and a missing result only
			// clears the flag.
			if (saveAsResults != null) {
				URI docURI = new File(saveAsResults[0]).toURI();
				if (!saveAs(DocumentFactory.create(docURI, Collections.EMPTY_MAP), saveAsResults[1], false))
					monitor.setCanceled(true);					
				else
				{
					saveAs = false;
					saveAsResults = null;
				}
			}else
				saveAs = false;
		} else {			
			try {
				// Display.getCurrent is used, so this path must run on the display thread.
				Display.getCurrent().syncExec(
						new Runnable() {
							public void run() {
				                //Show progressBar
				                showProgressBar();
							}
						});
				setBusy(true);
				// SaveJob calls save(false), which fires the pre save event if it was not already
				// fired.
				saveJob.schedule();
				
				Display display = Display.getDefault();
				// The display is pumped while the job runs so the UI keeps handling events.
				while (saveJob.isRunning()) {
					// The wait also ends when the document's file no longer exists on disk.
					if( document.getURI() != null )
					{
						File file = new File(document.getURI());
						if( !file.exists() )
							break;
					}
					if (display.readAndDispatch())
						display.sleep();
				}
			} catch (Exception e) {
				logger.logp(Level.WARNING, CLAZZ, "doSave", "Unknown Exception." + e.getLocalizedMessage());//$NON-NLS-1$//$NON-NLS-2$
			} finally {
				setBusy(false);
				//hide progressBar
                Display.getCurrent().syncExec(
						new Runnable() {
							public void run() {
				                hideProgressBar();
							}
						});
                     
			}
			// A cancelled job result is reported to the workbench by cancelling the monitor.
			if (Status.CANCEL_STATUS.equals(saveJob.getResult()))
				monitor.setCanceled(true);
		}
	}

	public void doSaveAs() {
		// DO Noting
	}

	public void setFocus() {
		// Focus goes to the viewer's control once the viewer exists.
		if (null != richViewer)
			richViewer.getControl().setFocus();
	}

	public boolean save() {
		logger.entering(CLAZZ, "save");//$NON-NLS-1$
		
		final boolean[] check = new boolean[1];
		check[0] = false;
		boolean rt = false;
		// preSave decides first; anything but YES returns false without saving.
		if (preSave(false) != ISaveablePart2.YES)
			return false;
		if (!saveAs) {
			// The pre save event fires here once; SaveJob's save(false) sees fireSaveEvent set and
			// does not fire it again.
			if (!fireSaveEvent){
				fireSaveEvent = true;
				saveEvent = EventHelper.createSaveEvent( richViewer.getDocument().getXComponent());
				boolean canceled = EventHelper.firePreCancelEvent( saveEvent );
				if (canceled) {
					fireSaveEvent = false;
					return false;
				}
			}
			try {

				Display.getCurrent().syncExec(
						new Runnable() {
							public void run() {
								showProgressBar();
							}
						});
				setBusy(true);
				saveJob.schedule();
				
				Display display = Display.getDefault();
				// Autotext documents skip the file-existence check in the wait loop.
				boolean bIsAutotext = isAutotext();
				while (saveJob.isRunning()) {
					if(!bIsAutotext)	//@to do need to refactor
					{
						File file = new File(document.getURI());
						if( !file.exists() )
							break;
					}
					if (display.readAndDispatch())
						display.sleep();
				}
			} catch (Exception e) {
				logger.logp(Level.WARNING, CLAZZ, "save", "Unknown Exception." + e.getLocalizedMessage());//$NON-NLS-1$//$NON-NLS-2$
			} finally {
				setBusy(false);
                Display.getCurrent().syncExec(
						new Runnable() {
							public void run() {
				                hideProgressBar();
							}
						});
			}
			IStatus st = saveJob.getResult();
			// The outcome is the job's status, OK when save(false) returned true.
			rt = st.isOK();
		} else {
			// With save as pending, the stored path and filter are passed to
			// saveAs(String,String), which runs SaveAsJob.
			rt = saveAs(saveAsResults[0], saveAsResults[1]);
			saveAsResults = null;
			saveAs = false;
		}

		logger.exiting(CLAZZ, "save");//$NON-NLS-1$
		return rt;
	}

	public boolean save(boolean silence) {
		logger.entering(CLAZZ, "save");//$NON-NLS-1$
		// The API flag is captured and reset so it applies to this call only.
		boolean isCalledFromNonUI = isCalledFromAPI;
		boolean ret = false;
		
		if (isCalledFromAPI) {
			setIsCallFromAPI(false);
		}

		if (!fireSaveEvent){
			fireSaveEvent = true;
			saveEvent = EventHelper.createSaveEvent( richViewer.getDocument().getXComponent());
			boolean canceled = EventHelper.firePreCancelEvent( saveEvent );
			if (canceled){
				fireSaveEvent = false;
				return false;
			}
		}

		if (isCalledFromVBA) {
			// reset the parameter
			setIsCallFromVBA(false);
			// For VBA calls the current file is checked without overwrite prompts; a failure
			// returns false with the reason in error.
			if (!checkFilePath(document.getURI().getPath(), false, isDisplayAlerts))
				return false;
		}

		try {
			// An autotext document is saved in place without the new and stream checks.
			if (isAutotext()) {
					if (null != richViewer) {
						com.ibm.symphony.document.Document doc = richViewer.getDocument();
						if (doc != null)
							doc.getPersistable().save();
					}

					updateSelection();

					EditorAction event = new EditorAction();
					// save event
					event.eventType = 1;
					event.oldDocument = event.newDocument = document;
					fireAction(event);
					ret = true;
			}
			
			else if (!DocumentUtil.isOpenFromRemote(document))
			{
				if (document.isNew())
					throw new IllegalStateException("Document is new.");//$NON-NLS-1$
				if (document.isStream())
					throw new IllegalStateException("Document is opened from input stream.");//$NON-NLS-1$
				else {
					if (null != richViewer) {
						com.ibm.symphony.document.Document doc = richViewer.getDocument();
						if (doc != null)
							doc.getPersistable().save();
					}

					updateSelection();

					EditorAction event = new EditorAction();
					// save event
					event.eventType = 1;
					event.oldDocument = event.newDocument = document;
					fireAction(event);
					ret = true;
				}
			}
			// Remote documents are not written here and the method still reports success.
			ret = true;
			// The post save event and the flag reset are posted to the display thread, after this
			// call returns.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					fireSaveEvent = false;
					EventHelper.firePostEvent(saveEvent);
				}
			});
		} catch (DocumentOperationException e) {
			logger.logp(Level.SEVERE, CLAZZ, "save", e.getLocalizedMessage());//$NON-NLS-1$
        	// A failed save shows the error dialog unless the call came from the API.
        	if (!isCalledFromNonUI) {
	            Display.getDefault().syncExec(new Runnable() {
	                public void run() {
	                    UIMessage.errorDialogSaving(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	                }
	            });
        	}
		}

		logger.exiting(CLAZZ, "save");//$NON-NLS-1$

		return ret;
	}

	public boolean saveAs(Document newdoc, String filterName, boolean silence) {
		logger.entering(CLAZZ, "saveAs");//$NON-NLS-1$

		boolean isCalledFromNonUI = isCalledFromAPI;
		if (isCalledFromAPI) {
			setIsCallFromAPI(false);
		}
		if (newdoc == null)
			throw new IllegalArgumentException("Document is null.");//$NON-NLS-1$

		// The pre save-as event fires here only when preSaveAs has not fired it already.
		if (!fireSaveAsEvent && null != document){
			saveAsEvent = EventHelper.createSaveAsEvent( richViewer.getDocument().getXComponent());
			fireSaveAsEvent = true;
			boolean canceled = EventHelper.firePreCancelEvent( saveAsEvent );
			if ( canceled ){
				fireSaveAsEvent = false;
				return false;
			}
		}
		
		boolean ret = false;
		try {
			com.ibm.symphony.document.Document doc = null;
			if (richViewer != null)
				doc = richViewer.getDocument();
			if (doc != null ) {
				if (DocumentUtil.isOpenFromRemote(newdoc)) {
					
				} else{
					Filter newFilter = null;
					// With neither a filter id nor a cached filter the current filter is used;
					// otherwise the id given is resolved.
					if (filterName == null && filter == null) {
						getFilterType();
						newFilter = filter;
					} else
						newFilter = FileExtensionUtil.getFilterByID(filterName);
					
					doc.getPersistable().saveAs(newdoc.getURI().toURL().toString(), newFilter);

					boolean bIsAutotext = false;
					PropertyValue[] propertyValues = new PropertyValue[1];
					List aPro = doc.getExtraProperties();
					if (aPro!=null)
					{
						//	@to do need to refactor
						PropertyValue propertyValue = null;
						// The first IsAutoText extra property decides; when it is true all extra
						// properties are cleared so the new file is no longer treated as autotext.
						for (Iterator iter=aPro.iterator(); iter.hasNext();)
						{
							propertyValue = (PropertyValue)iter.next();
							if (propertyValue.Name.equalsIgnoreCase("IsAutoText"))//$NON-NLS-1$
							{
								propertyValues[0] = new PropertyValue();
								propertyValues[0].Name = propertyValue.Name;
								propertyValues[0].Value = propertyValue.Value;
								bIsAutotext = ((Boolean)propertyValue.Value).booleanValue();
								break;
							}
						}
						if (bIsAutotext)
						{
							aPro.clear();
						}
					}

					filter = newFilter;
					EditorAction event = new EditorAction();
					// save-as event
					event.eventType = 2;
					event.newDocument = newdoc;
					event.oldDocument = document;
					// From here the view shows the new document: the filter data, the record and,
					// on the display thread, the title.
					document = newdoc;
					document.setData("filter", filterName); //$NON-NLS-1$
					DocumentUtil.record(this, document);
		            Display.getDefault().syncExec(new Runnable() {
		                public void run() {
		                    setTitleAndPartName(SEditorUtil.wrapWithLREandPDF(DocumentUtil.decorateName(document)));
		                }
		            });
					updateSelection();
					
					fireAction(event);
					ret = true;
				}
			}
			// The post save-as event is posted to the display thread and fires only if its pre
			// event was fired.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					firePostSaveAsEvent();
				}
			});
			ret = true;
		} catch (DocumentOperationException e) {
			logger.logp(Level.SEVERE, CLAZZ, "saveAs", e.getLocalizedMessage());//$NON-NLS-1$
		} catch (MalformedURLException e) {
			logger.logp(Level.SEVERE, CLAZZ, "saveAs", e.getLocalizedMessage());//$NON-NLS-1$
		} finally {
			// The error dialog runs in finally, after either exception, unless the call came from
			// the API.
			if (!ret && !isCalledFromNonUI) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						UIMessage.errorDialogSaving(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
					}
				});
			}
		}
		logger.exiting(CLAZZ, "saveAs");//$NON-NLS-1$

		return ret;
	}

	public boolean saveAs(Document newdoc, PropertyValue[] propertyValues) {
		logger.entering(CLAZZ, "saveAs");//$NON-NLS-1$

		boolean isCalledFromNonUI = isCalledFromAPI;
		if (isCalledFromAPI) {
			setIsCallFromAPI(false);
		}
		if (newdoc == null)
			throw new IllegalArgumentException("Document is null.");//$NON-NLS-1$

		if (!fireSaveAsEvent && null != document){
			saveAsEvent = EventHelper.createSaveAsEvent( richViewer.getDocument().getXComponent());
			fireSaveAsEvent = true;
			boolean canceled = EventHelper.firePreCancelEvent( saveAsEvent );
			if ( canceled ){
				fireSaveAsEvent = false;
				return false;
			}
		}
		
		boolean ret = false;
		try {
			com.ibm.symphony.document.Document doc = null;
			if (richViewer != null)
				doc = richViewer.getDocument();
			if (doc != null ) {
				if (DocumentUtil.isOpenFromRemote(newdoc)) {
					
				} else{
					// The properties go straight to the office save; no filter id is passed in.
					String url = newdoc.getURI().toURL().toString();
					doc.getPersistable().saveAs(url, propertyValues);

					// The filter is found from the text after the last dot: "file:/tmp/a.docx"
					// gives "docx"; a URL with no dot yields the whole URL.
					String extID = url.substring(url.lastIndexOf('.')+1);
					Filter newFilter = FileExtensionUtil.getFilterByExtensionID(extID);
					String filterName = newFilter.getID();

					EditorAction event = new EditorAction();
					// save-as event
					event.eventType = 2;
					event.newDocument = newdoc;
					event.oldDocument = document;
					document = newdoc;
					document.setData("filter", filterName); //$NON-NLS-1$
					DocumentUtil.record(this, document);
		            Display.getDefault().syncExec(new Runnable() {
		                public void run() {
		                    setTitleAndPartName(SEditorUtil.wrapWithLREandPDF(DocumentUtil.decorateName(document)));
		                }
		            });
					updateSelection();
					fireAction(event);
					
					ret = true;
				}
			}
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					firePostSaveAsEvent();
				}
			});
			ret = true;
		} catch (DocumentOperationException e) {
			logger.logp(Level.SEVERE, CLAZZ, "saveAs", e.getLocalizedMessage());//$NON-NLS-1$
		} catch (MalformedURLException e) {
			logger.logp(Level.SEVERE, CLAZZ, "saveAs", e.getLocalizedMessage());//$NON-NLS-1$
		} finally {
			if (!ret && !isCalledFromNonUI) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						UIMessage.errorDialogSaving(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
					}
				});
			}
		}
		logger.exiting(CLAZZ, "saveAs");//$NON-NLS-1$

		return ret;
	}
	
	@SuppressWarnings("unused")
	private void showBusy2(final boolean busy) {
		// Sets the wait cursor on every shell of the workbench display when busy, and resets them
		// to the default cursor with null otherwise.
		final Display display = PlatformUI.getWorkbench().getDisplay();

		// TODO: Doesn't handle nested busy cursors
		final Cursor cursor = busy ? display.getSystemCursor(SWT.CURSOR_WAIT) : null;

		Shell[] shells = display.getShells();
		for (int i = 0; i < shells.length; i++) {
			final Shell shell = shells[i];
			shell.setCursor(cursor);
		}
	}
	public void setInAutoSaveFlag(boolean bFlag) {
		this.inautosaveFlag = bFlag;
	}
	public boolean getInAutoSaveFlag() {
		return inautosaveFlag;
	}

	/**
	 * Writes a copy to target while the view keeps its document, filter and title; a null target
	 * throws before logging.
	 */
	public boolean saveTo(Document target) {
		if (target == null)
			throw new IllegalArgumentException("Document is null.");//$NON-NLS-1$

		logger.entering(CLAZZ, "saveTo", target.getURI());//$NON-NLS-1$

		boolean ret = false;
		try {
			com.ibm.symphony.document.Document doc = null;
			if (richViewer != null)
				doc = richViewer.getDocument();
			if (doc != null) {
				// In auto-save mode autoSave is used; a remote target is written through the URL
				// connection's output stream, a local one by its URL string.
				if(inautosaveFlag==true)
				{

					if (DocumentUtil.isOpenFromRemote(target))
						doc.getPersistable().autoSave(target.getURI().toURL().openConnection().getOutputStream(), doc.getFilter());
					else
						doc.getPersistable().autoSave(target.getURI().toURL().toString(), doc.getFilter());
		            // After auto-save, the frame is made active again on the display thread if the
		            // active part's viewer shows this same office document; it stops early if the
		            // view or window is gone.
		            Runnable run = new Runnable(){public void run(){
						if(richViewer==null)
							return;
		            	IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		            	if(win ==null)
		            		return;
		            	
		            	IWorkbenchPart part = win.getActivePage().getActivePart();
		            	RichDocumentViewer curRichViewer = part.getAdapter(RichDocumentViewer.class);
		            	// the active part may not hold a document viewer, or not yet its document
		            	if(curRichViewer != null && curRichViewer.getDocument() != null && curRichViewer.getDocument().equals(richViewer.getDocument()))
		            		richViewer.getFrame().activate();  	
	    			}
		            };
		            Display.getDefault().syncExec(run);
				}
				else
				{
					if (DocumentUtil.isOpenFromRemote(target))
						doc.getPersistable().saveTo(target.getURI().toURL().openConnection().getOutputStream(), doc.getFilter());
					else
						doc.getPersistable().saveTo(target.getURI().toURL().toString(), doc.getFilter());
				}
				EditorAction event = new EditorAction();
				// save-to event
				event.eventType = 3;
				event.newDocument = target;
				event.oldDocument = document;

				fireAction(event);
			}
			// True also when there is no office document; false only after one of the caught
			// exceptions.
			ret = true;
		} catch (DocumentOperationException e) {
			logger.log(Level.WARNING, e.getMessage());
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, e.getMessage());
		} catch (IOException e) {
			logger.log(Level.WARNING, e.getMessage());
		}

		logger.exiting(CLAZZ, "saveTo");//$NON-NLS-1$

		return ret;
	}

	public boolean saveAs(String filePath, String filterName) {
		logger.entering(CLAZZ, "saveAs", filePath);//$NON-NLS-1$
		boolean rt = false;

		boolean bIsReadOnly = document.isReadonly();
		// With both arguments given, preSaveAs uses them without dialogs; with either null it
		// opens the save-as dialog.
		if (preSaveAs(filePath, filterName) != ISaveablePart2.YES)
			return false;

		try {
			// Display.getCurrent is used, so this must run on the display thread.
			Display.getCurrent().syncExec(
					new Runnable() {
						public void run() {
							showProgressBar();
						}
					});
			setBusy(true);
			// SaveAsJob reads saveAsResults set by preSaveAs and resets the pending state on
			// success.
			saveAsJob.schedule();

			Display display = Display.getDefault();
			while (saveAsJob.isRunning()) {
				if (display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			logger.logp(Level.WARNING, CLAZZ, "saveAs", "Unknown Exception." + e.getLocalizedMessage());//$NON-NLS-1$//$NON-NLS-2$
		} finally {
			setBusy(false);
            Display.getCurrent().syncExec(
					new Runnable() {
						public void run() {
							hideProgressBar();
						}
					});
		}
		// The job's status gives the result, OK when the save as went through.
		IStatus st = saveAsJob.getResult();
		rt = st.isOK();

		logger.exiting(CLAZZ, "saveAs");//$NON-NLS-1$
		return rt;
	}

	private void firePostSaveAsEvent(){
		// The post event fires only when a pre event was fired, and at most once.
		if ( fireSaveAsEvent ){
			fireSaveAsEvent = false;
			EventHelper.firePostEvent( saveAsEvent );
		}
	}
	
	/*
	 * Resets the selection of the selection provider so that listeners are notified.
	 */
	protected void updateSelection() {
		selectionProvider.setSelection(null);
	}

	public String getFilterType() {
		logger.entering(CLAZZ, "getFilterType");//$NON-NLS-1$

		String filterName = null;
		List exceptOpenFilterExts = FileExtensionInfos.INSTANCE.getAllExceptionOpenFilterExts();
		// For formats in the exception list the filter is always recomputed from the document's
		// format; otherwise the cached filter or the office document's filter is used. Needs
		// document non-null.
		if(exceptOpenFilterExts.contains(document.getFormat()))
			filter = FileExtensionUtil.getFilterByExtensionID(document.getFormat());
		if (filter == null) {
			if (null != richViewer) {
				com.ibm.symphony.document.Document doc = richViewer.getDocument();
				if (doc != null) {
					filter = doc.getFilter();
					if (filter != null)
						filterName = filter.getID();
				}
			}
		} else {
			filterName = filter.getID();
		}

		logger.exiting(CLAZZ, "getFilterType", filterName);//$NON-NLS-1$

		// The filter id, or null when no filter is found.
		return filterName;
	}

	public void registerActionListener(IEditorActionListener listener) {
		logger.entering(CLAZZ, "registerActionListener");//$NON-NLS-1$
		synchronized (actionListener) {
			// A listener already in the list is not added twice.
			if (!actionListener.contains(listener))
				actionListener.add(listener);

		}
		logger.exiting(CLAZZ, "registerActionListener");//$NON-NLS-1$
	}

	public void removeActionListener(IEditorActionListener listener) {
		logger.entering(CLAZZ, "removeActionListener");//$NON-NLS-1$
		synchronized (actionListener) {
			actionListener.remove(listener);
		}
		logger.exiting(CLAZZ, "removeActionListener");//$NON-NLS-1$
	}

	/**
	 * Used for change view's title
	 * 
	 * @param name
	 *            The name which want to set
	 */
	public void setTitleAndPartName(String name) {
		// Does nothing once the view is disposed.
		if (isDisposed())
			return;

		setPartName(name);
		// The view service gets the same title as the part.
		SEditorPlugin.getDefault().getViewService().updateTitle(this, name);
	}

	/**
	 * Sets the perspective id when the editor part is created.
	 * 
	 * @param perspectiveId
	 */
	void setPerspectiveId(String perspectiveId) {
		// Only stored here.
		this.perspectiveId = perspectiveId;
	}

	/**
	 * Writes the document as a PDF file that the user picks, with the office's PDF export filter
	 * of the document type; the view keeps its document.
	 */
	public void exportAsPDF() {
		logger.entering(CLAZZ, "exportAsPDF");//$NON-NLS-1$
		// Returns without a dialog until a document and its office document are loaded.
		if (document == null || richViewer == null || richViewer.getDocument() == null)
			return;

		Shell shell = this.getViewSite().getShell();
		FileDialog dialog = new FileDialog(shell, SWT.SAVE | SWT.APPLICATION_MODAL);
		dialog.setText(UIMessage.getMessage(UIMessage.TITLE_EXPORT_PDF));
		dialog.setFilterExtensions(new String[] { "*.pdf" }); //$NON-NLS-1$
		dialog.setFilterNames(new String[] { "PDF (*.pdf)" }); //$NON-NLS-1$
		String fname = document.getName();
		int extIdx = fname.lastIndexOf("."); //$NON-NLS-1$
		if (-1 != extIdx)
			fname = fname.substring(0, extIdx);
		dialog.setFileName(fname);
		// The dialog starts in the folder of a local, saved document, otherwise in the current
		// working path.
		if (!document.isNew() && !document.isStream() && DocumentUtil.isLocalFile(document.getURI()))
			dialog.setFilterPath(new File(document.getURI()).getParent());
		else
			dialog.setFilterPath(SEditorUtil.getCurWorkingPath());
		String filepath = dialog.open();
		if (filepath == null)
			return;
		// The chosen folder becomes the new working path.
		SEditorUtil.setCurWorkingPath(dialog.getFilterPath());
		// A missing extension is added: "report" becomes "report.pdf", while "report.PDF" is kept.
		if (!filepath.toLowerCase().endsWith(".pdf")) //$NON-NLS-1$
			filepath = filepath + ".pdf"; //$NON-NLS-1$

		File file = new File(filepath);
		try {
			// Any exception from the permission check shows the access error and stops the export.
			SEditorUtil.permissionCheck(filepath);
		} catch (Exception e) {
			UIMessage.errorDialogAccess(shell);
			return;
		}
		if (file.exists() && !UIMessage.confirmDialogOverwrite(shell))
			return;

		// Spreadsheets and presentations get their own PDF filters; every other type uses the
		// writer filter.
		String filterName = "writer_pdf_Export"; //$NON-NLS-1$
		if ("spreadsheet".equals(document.getType())) //$NON-NLS-1$
			filterName = "calc_pdf_Export"; //$NON-NLS-1$
		else if ("presentation".equals(document.getType())) //$NON-NLS-1$
			filterName = "impress_pdf_Export"; //$NON-NLS-1$
		PropertyValue[] args = new PropertyValue[] { new PropertyValue("FilterName", 0, filterName, null) }; //$NON-NLS-1$
		try {
			// busy keeps dispose from running during the export.
			setBusy(true);
			// an export-only filter writes a copy: the document stays where it is
			richViewer.getDocument().getPersistable().saveAs(file.toURI().toString(), args);
		} catch (DocumentOperationException e) {
			logger.logp(Level.SEVERE, CLAZZ, "exportAsPDF", e.getLocalizedMessage());//$NON-NLS-1$
			UIMessage.errorDialogSaving(shell);
		} finally {
			setBusy(false);
		}
		logger.exiting(CLAZZ, "exportAsPDF");//$NON-NLS-1$
	}

	/*
	 * Fire close event
	 */
	private void fireDocPrepareCloseEvent() {
		
		// The document's RuntimeUID is read through BlockingUtility so UI events keep being
		// handled; any failure leaves it null and no event is fired.
		try{
			final String[] docRuntimeIDs = new String[1];
            BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable(){
                public void run(){
                    try{
                        XPropertySet xPropertySet = null;
                        if(null != richViewer && null != richViewer.getDocument())
                            xPropertySet = UnoRuntime.queryInterface(XPropertySet.class, richViewer.getDocument().getXComponent());
                       if(xPropertySet != null) {
                            docRuntimeIDs[0] = (String)(xPropertySet.getPropertyValue("RuntimeUID"));                               
                       }
                    } catch( Throwable e ) {}
                }
			});

            if ( docRuntimeIDs[0] != null )
            {
                // The event's source is the runtime id string and its type PREPARE_CLOSE; it is
                // fired as a pre event.
                Event prepareCloseEvent = new Event () {
                    public Object getSource() {
                        return docRuntimeIDs[0];
                    }

                    // document prepare close event
                    public int getType() {
                        return Event.PREPARE_CLOSE;
                    }								
                };
                EventHelper.firePreEvent(prepareCloseEvent );
            }
        }catch( Throwable ex) {
        	// Errors are logged so a failing listener cannot stop the close.
        	logger.severe(ex.getLocalizedMessage());
        }
	}

	private void fireAction(EditorAction event) {
		logger.entering(CLAZZ, "fireAction");//$NON-NLS-1$

		IEditorActionListener[] listeners = null;
		synchronized (actionListener) {
			// The copy is taken under the list's lock so listeners can register or remove during
			// the callbacks.
			listeners = (IEditorActionListener[]) actionListener.toArray(new IEditorActionListener[actionListener.size()]);
		}

		for (int i = 0; i < listeners.length; i++) {
			final IEditorActionListener listener = listeners[i];
			// Each listener runs through SafeRunner; one that throws is logged and the rest still
			// run.
			SafeRunner.run(new ISafeRunnable() {
				public void handleException(Throwable t) {
					logger.logp(Level.WARNING, CLAZZ, "fireAction", "Failed to run handleAction.", t);//$NON-NLS-1$
				}

				public void run() throws Exception {
					listener.handleAction(event);
				}

			});
		}

		logger.exiting(CLAZZ, "fireAction");//$NON-NLS-1$
	}
    private void firePreViewClose() {
        logger.entering(CLAZZ, "firePreViewClose");//$NON-NLS-1$
        // Every registered extension is told about the view close; the document open and close
        // events below go only to IViewLifeCycle2 extensions.
        IViewLifeCycle[] extendEditors = ExtendEditors.INSTANCE.getExtendEditors();
        for (int i = 0; i < extendEditors.length; i++) {
            final IViewLifeCycle editor = extendEditors[i];
            SafeRunner.run(new ISafeRunnable() {
                public void handleException(Throwable t) {
                    logger.logp(Level.WARNING, CLAZZ, "firePreViewClose", "Failed to run firePreViewClose", t);//$NON-NLS-1$
                }

                public void run() throws Exception {
                    editor.preViewClose(SEditorAbstractView.this);
                }

            });
        }

        logger.exiting(CLAZZ, "firePreViewClose");//$NON-NLS-1$
    }

    private void firePostViewClose() {
        logger.entering(CLAZZ, "firePostViewClose");//$NON-NLS-1$
        IViewLifeCycle[] extendEditors = ExtendEditors.INSTANCE.getExtendEditors();
        for (int i = 0; i < extendEditors.length; i++) {
            final IViewLifeCycle editor = extendEditors[i];
            SafeRunner.run(new ISafeRunnable() {
                public void handleException(Throwable t) {
                    logger.logp(Level.WARNING, CLAZZ, "firePostViewClose", "Failed to run firePostViewClose", t);//$NON-NLS-1$
                }

                public void run() throws Exception {
                    editor.postViewClose(SEditorAbstractView.this);
                }
    
            });
        }

        logger.exiting(CLAZZ, "firePostViewClose");//$NON-NLS-1$
    }

    private void firePreDocumentOpen(Document doc) {
        logger.entering(CLAZZ, "firePreDocumentOpen");//$NON-NLS-1$
        IViewLifeCycle[] extendEditors = ExtendEditors.INSTANCE.getExtendEditors();
        for (int i = 0; i < extendEditors.length; i++) {
            final IViewLifeCycle editor = extendEditors[i];
            if (editor instanceof IViewLifeCycle2) {
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable t) {
                        logger.logp(Level.WARNING, CLAZZ, "firePreDocumentOpen", "Failed to run firePreDocumentOpen", t);//$NON-NLS-1$
                    }

                    public void run() throws Exception {
                        ((IViewLifeCycle2) editor).preDocumentOpen(SEditorAbstractView.this, doc);
                    }
        
                });
            }
        }

        logger.exiting(CLAZZ, "firePreDocumentOpen");//$NON-NLS-1$
    }

    private void firePostDocumentOpen(Document document) {
        logger.entering(CLAZZ, "firePostDocumentOpen");//$NON-NLS-1$
        IViewLifeCycle[] extendEditors = ExtendEditors.INSTANCE.getExtendEditors();
        for (int i = 0; i < extendEditors.length; i++) {
            final IViewLifeCycle editor = extendEditors[i];
            if (editor instanceof IViewLifeCycle2) {
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable t) {
                        logger.logp(Level.WARNING, CLAZZ, "firePostDocumentOpen", "Failed to run firePostDocumentOpen", t);//$NON-NLS-1$
                    }

                    public void run() throws Exception {
                        ((IViewLifeCycle2) editor).postDocumentOpen(SEditorAbstractView.this, document);
                    }
        
                });
            }
        }

        logger.exiting(CLAZZ, "firePostDocumentOpen");//$NON-NLS-1$
    }

    private void firePreDocumentClose(Document document) {
        logger.entering(CLAZZ, "firePreDocumentClose");//$NON-NLS-1$
        IViewLifeCycle[] extendEditors = ExtendEditors.INSTANCE.getExtendEditors();
        for (int i = 0; i < extendEditors.length; i++) {
            final IViewLifeCycle editor = extendEditors[i];
            if (editor instanceof IViewLifeCycle2) {
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable t) {
                        logger.logp(Level.WARNING, CLAZZ, "firePreDocumentClose", "Failed to run firePreDocumentClose", t);//$NON-NLS-1$
                    }

                    public void run() throws Exception {
                        ((IViewLifeCycle2) editor).preDocumentClose(SEditorAbstractView.this, document);
                    }
        
                });
            }
        }

        logger.exiting(CLAZZ, "firePreDocumentClose");//$NON-NLS-1$
    }

    private void firePostDocumentClose(Document document) {
        logger.entering(CLAZZ, "firePostDocumentClose");//$NON-NLS-1$
        IViewLifeCycle[] extendEditors = ExtendEditors.INSTANCE.getExtendEditors();
        for (int i = 0; i < extendEditors.length; i++) {
            final IViewLifeCycle editor = extendEditors[i];
            if (editor instanceof IViewLifeCycle2) {
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable t) {
                        logger.logp(Level.WARNING, CLAZZ, "firePostDocumentClose", "Failed to run firePostDocumentClose", t);//$NON-NLS-1$
                    }

                    public void run() throws Exception {
                        ((IViewLifeCycle2) editor).postDocumentClose(SEditorAbstractView.this, document);
                    }
        
                });
            }
        }

        logger.exiting(CLAZZ, "firePostDocumentClose");//$NON-NLS-1$
    }

    /**
     * When false, preViewClose shows no save question and the answer is NO.
     */
    private boolean promptSaveDialogEnabled = true;

    /* (non-Javadoc)
     * @see com.ibm.symphony.ui.common.IDocumentable#setPromptSaveDialogEnabled(boolean)
     */
    public void setPromptSaveDialogEnabled(boolean enabled) {
        promptSaveDialogEnabled = enabled;
    }

    /* (non-Javadoc)
     * @see com.ibm.symphony.ui.common.IDocumentable#isPromptSaveDialogEnabled()
     */
    public boolean isPromptSaveDialogEnabled() {
        return promptSaveDialogEnabled;
    }

	public boolean isRunningSlideShow() {
		// The base view never reports a running slide show.
		return false;
	}
	
	/**
	 * Determine if it is an AutoText save or not.
	 * 
	 * @return
	 */
	public boolean isAutotext() {
		// Reads the first IsAutoText extra property of the document; false with no document, no
		// properties or no such property.
		boolean bIsAutotext = false;
		
		if (document!=null)
		{
			List aPro = document.getExtraProperties();
			if (aPro!=null)
			{
				//	@to do need to refactor
				PropertyValue propertyValue = null;
				for (Iterator iter=aPro.iterator(); iter.hasNext();)
				{
					propertyValue = (PropertyValue)iter.next();
					if (propertyValue.Name.equalsIgnoreCase("IsAutoText"))//$NON-NLS-1$
					{
						bIsAutotext =  ((Boolean)propertyValue.Value).booleanValue();
						break;
					}
				}
			}
		}
		
		return bIsAutotext;
    }
    
    /***
     * Show progressBar on corresponding symphony application
     */
    private void showProgressBar()
    {
        //Show progressBar
    	logger.entering(CLAZZ, "showProgressBar");//$NON-NLS-1$
        ShowHideProgressBar[] listeners= ProgressBarListenerHandler.getInstance().getProgressBarListeners();
        // Only listeners whose document type equals this document's type are told; document must
        // be non-null.
        for ( int i=0;i<listeners.length;i++ ){
            // For specific document type
            if(listeners[i].getDocumentType().equals(document.getType())){
                listeners[i].showProgressBar();
            }
        }
    	logger.exiting(CLAZZ, "showProgressBar");//$NON-NLS-1$
    }

    /***
     * Hide progressBar on corresponding symphony application
     */
    private void hideProgressBar()
    {
        //Hide progressBar
    	logger.entering(CLAZZ, "hideProgressBar");//$NON-NLS-1$
        ShowHideProgressBar[] listeners= ProgressBarListenerHandler.getInstance().getProgressBarListeners();
        // Same selection rule as showProgressBar.
        for ( int i=0;i<listeners.length;i++ ){
            //For specific document type
            if(listeners[i].getDocumentType().equals(document.getType())){
                listeners[i].hideProgressBar();
            }
        }
    	logger.exiting(CLAZZ, "hideProgressBar");//$NON-NLS-1$
    }
    
    
    /**
     * Saves the document through the runtime with the given properties,
     * without showing any dialog.
     */
    public boolean saveSelf( PropertyValue[] props) 
    {
        logger.entering(CLAZZ, "saveSelf");//$NON-NLS-1$
        
		// The pre save event fires here unless a save already fired it.
		if (!fireSaveEvent){
			fireSaveEvent = true;
			saveEvent = EventHelper.createSaveEvent( richViewer.getDocument().getXComponent());
			boolean canceled = EventHelper.firePreCancelEvent( saveEvent );
			if (canceled){
				fireSaveEvent = false;
				return false;
			}
		}
		
		boolean ret = false;
		
		// For VBA calls the current file is checked first; a failure returns false with the reason
		// in error.
		if (isCalledFromVBA) {
			// reset the parameter
			isCalledFromVBA = false;
			if (!checkFilePath(document.getURI().getPath(), false, isDisplayAlerts))
				return false;
		}
		
		try 
		{
			// Local documents only; new or stream documents throw IllegalStateException to the
			// caller, while remote documents are not written and still return true.
			if (!DocumentUtil.isOpenFromRemote(document))
			{
			    if (document.isNew())
			        throw new IllegalStateException("Document is new.");//$NON-NLS-1$
			    if (document.isStream())
			        throw new IllegalStateException("Document is opened from input stream.");//$NON-NLS-1$
			    else 
			    {
			        if (null != richViewer) 
			        {
			            com.ibm.symphony.document.Document doc = richViewer.getDocument();
			            if (doc != null)
			            	doc.getPersistable().saveSelf(props);
			        }
			        
			        updateSelection();
			        
			        EditorAction event = new EditorAction();
			        // save event
			        event.eventType = 1;
			        event.oldDocument = event.newDocument = document;
			        fireAction(event);
			        ret = true;
			    }
			}
			ret = true;
			// The post save event and the flag reset are posted to the display thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					fireSaveEvent = false;
					EventHelper.firePostEvent(saveEvent);
				}
			});
		}
		catch (DocumentOperationException e) 
		{
			// Unlike save(boolean), a failure is only logged; no error dialog is shown and false
			// is returned.
			logger.log(Level.WARNING, e.getMessage());
		}
		
        logger.exiting(CLAZZ, "saveSelf");//$NON-NLS-1$
        
        return ret;
    }
}
