/*
 * Advisor that drives the lifecycle of an editor view. preViewOpen and postViewOpen forward to
 * every editor from ExtendEditors, each inside SafeRunner so that one failure is logged and the
 * rest still run. postViewOpen also focuses the view, registers a listener that records saved
 * files in the recent-file list, and refreshes Save As enablement and the new-document menus;
 * preViewClose removes that listener, so the two calls pair up on the ealistener field.
 * postDocumentOpen records the opened file in the recent-file list and sets the view's perspective
 * id and title. getContextID maps the document type to a context id, and enableContext and
 * disableContext switch contexts through the view site's context service.
 */
package com.ibm.symphony.ui.views;

import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.DocumentUtil;
import com.ibm.symphony.ui.common.EditorAction;
import com.ibm.symphony.ui.common.IDocumentable;
import com.ibm.symphony.ui.common.IEditorActionListener;
import com.ibm.symphony.ui.common.IViewLifeCycle;
import com.ibm.symphony.ui.common.MenuHelper;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.internal.EditorViewAdvisor;
import com.ibm.symphony.ui.internal.ExtendEditors;
import com.ibm.symphony.ui.internal.IEditorViewConfigurer;
import com.ibm.symphony.ui.internal.RecentFileManager;

import java.io.File;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.WorkbenchWindow;

public class SEditorSwitcherViewAdvisor extends EditorViewAdvisor {

    private static final String CLAZZ = SEditorSwitcherViewAdvisor.class.getName();
    private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui");
    /**
     * A static flag shared by all advisors, so the registration steps in initialize run only for
     * the first instance that calls it.
     */
    private static Boolean bInitialize = false;
    /**
     * The save listener registered on the view's IDocumentable in postViewOpen; preViewClose
     * unregisters it and clears the field.
     */
    private IEditorActionListener ealistener = null;
	
    /**
     * The constructor.
     */
    public SEditorSwitcherViewAdvisor(IEditorViewConfigurer configurer) {
        super(configurer);
    }


    /**
     * The flag is checked again inside the block so that two callers arriving together do not both
     * run the registration steps.
     */
    public void initialize() {

        if (!bInitialize) {
            synchronized (bInitialize) {
                if (!bInitialize) {
                    initializeCrashManager();
                    registerServiceExitListener();
                    registerNewDocRequestListener();
                    registerUpdateConfigListener();

                    bInitialize = true;
                }
            }
        }
    }

    public void preViewOpen() {
        super.preViewOpen();

        IViewLifeCycle[] extendEditors = ExtendEditors.INSTANCE
                .getExtendEditors();
        for (int i = 0; i < extendEditors.length; i++) {
            final IViewLifeCycle editor = extendEditors[i];
            SafeRunner.run(new ISafeRunnable() {
                public void handleException(Throwable t) {
                    logger.logp(Level.WARNING,
                            CLAZZ, "preViewOpen", "Failed to run preViewOpen.",
                            t);
                }

                public void run() throws Exception {
                    editor.preViewOpen();
                }
            });
        }
    }

    public void preDocumentOpen() {
        getEditorViewConfigurer().getViewPart();

    }

    public void postViewOpen() {
        super.postViewOpen();

        // After opening the view, set focus to current object
        getEditorViewConfigurer().getViewPart().setFocus();

        listenSaveAction();

        refreshMenus();

        // Extension editors get the view part only after this advisor has set focus, the save
        // listener and the menus.
        IViewLifeCycle[] extendEditors = ExtendEditors.INSTANCE
                .getExtendEditors();
        for (int i = 0; i < extendEditors.length; i++) {
            final IViewLifeCycle editor = extendEditors[i];
            SafeRunner.run(new ISafeRunnable() {
                public void handleException(Throwable t) {
                    logger.logp(Level.WARNING,
                            CLAZZ, "preViewOpen", "Failed to run postViewOpen.",
                            t);
                }

                public void run() throws Exception {
                    editor.postViewOpen(getEditorViewConfigurer()
                            .getViewPart());
                }
            });
        }
    }

    public void preViewClose() {
        super.preViewClose();

        // The view must adapt to IDocumentable for the listener to be removed; if it does not,
        // only the field is cleared.
        final IViewPart part = getEditorViewConfigurer()
                .getViewPart();
        IDocumentable documentable = part
                .getAdapter(IDocumentable.class);

		// unlisten save action
        if (documentable != null)
            documentable
                    .removeActionListener(this.ealistener);
        // Clearing the field drops the closing view's listener, and the next postViewOpen creates
        // a fresh one.
        this.ealistener = null;
        
    }


    /**
     * Maps writer, spreadsheet and presentation, ignoring case, to their context ids; any other or
     * missing type gives null.
     */
    protected String getContextID() {
        String ret = null;
        Document doc = getEditorViewConfigurer().getDocument();
        if (doc != null && doc.getType() != null) {
            if (doc.getType().equalsIgnoreCase("writer")) {
                ret = "com.ibm.symphony.context.document";
            } else if (doc.getType().equalsIgnoreCase(
                    "spreadsheet")) {
                ret = "com.ibm.symphony.context.spreadsheet";
            } else if (doc.getType().equalsIgnoreCase(
                    "presentation")) {
                ret = "com.ibm.symphony.context.presentation";
            }
        }

        return ret;
    }

    private void listenSaveAction() {
        IDocumentable documentable = getEditorViewConfigurer()
                .getViewPart().getAdapter(IDocumentable.class);
        this.ealistener = new IEditorActionListener() {

            public void handleAction(EditorAction event) {

                // 1 and 2 are the save event types
                switch (event.eventType) {
                case 1:
                case 2:
                    // Only the URI of event.newDocument is recorded, and events whose URI is null
                    // change nothing.
                    URI uri = event.newDocument.getURI();
                    if (uri != null) {

                        // Local files are recorded by their absolute file-system path, while any
                        // other URI is recorded by its path alone, dropping the scheme and host.
                        if (DocumentUtil.isLocalFile(uri)) {
                            RecentFileManager.getDefault()
                                    .updateRecentMenu(
                                            new File(uri).getAbsolutePath(),
                                            false);
                        } else {
                            RecentFileManager.getDefault().updateRecentMenu(
                                    uri.getPath(), false);
                        }

                        // asyncExec runs the menu notification later on the display thread, and
                        // only when the view's window is an editor window.
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                if (WindowHelper.getInstance().isSEditorWindow(
                                        getEditorViewConfigurer().getViewPart()
                                                .getSite().getWorkbenchWindow()))

                                    RecentFileManager.getDefault()
                                            .notifyRecentFileChanges(true);
                            }
                        });

                    }
                    break;
                }
            }
        };

        // If the view does not adapt to IDocumentable, the listener is created but never
        // registered.
        if (documentable != null)
            documentable
                    .registerActionListener(this.ealistener);
    }

    /**
     * Menus are only touched in WorkbenchWindow windows. fileMenu and the ActionBarContributor
     * adapter must be non-null there.
     */
    private void refreshMenus() {

        boolean disableSaveAs = false;

        IViewPart part = getEditorViewConfigurer().getViewPart();

        // Disable Save As for file from remote server.
        Document doc = part.getAdapter(Document.class);
        // A document opened from a remote server gets Save As disabled; every other document gets
        // it enabled again.
        if (DocumentUtil.isOpenFromRemote(doc)) {
            disableSaveAs = true;
        }

        IWorkbenchWindow window = part.getViewSite().getWorkbenchWindow();
        WorkbenchWindow appWin = null;
        if (window instanceof WorkbenchWindow) {

            appWin = (WorkbenchWindow) window;
            IMenuManager topMgr = appWin.getMenuBarManager();
            IMenuManager fileMenu = MenuHelper.findChildMenu(topMgr,
                    "file");

            IAction saveAsAction = MenuHelper.findChildAction(fileMenu,
                    "com.ibm.symphony.core.ui.filemenu.SaveAs");

            if (saveAsAction != null) {
                saveAsAction.setEnabled(!disableSaveAs);
            }
            fileMenu.update();

            // The view must adapt to ActionBarContributor, and its new-document menu listener is
            // set up again on every postViewOpen.
            ActionBarContributor actionBarContributor = part
                    .getAdapter(ActionBarContributor.class);
            actionBarContributor.initNewDocMenusListener();
        }
    }

    public void postDocumentOpen() {

        IViewPart part = getEditorViewConfigurer().getViewPart();
        Document document = getEditorViewConfigurer().getDocument();

        // New and stream documents have no file to record, so they skip the recent-file update but
        // still get the perspective id and title below.
        if (!document.isNew() && !document.isStream()) {

            if (DocumentUtil.isLocalFile(document.getURI())) {
                RecentFileManager.getDefault().updateRecentMenu(
                        new File(document.getURI()).getAbsolutePath(), false);
            } else {
                RecentFileManager.getDefault().updateRecentMenu(
                        document.getURI().getPath(), false);
            }

            // Recent-file listeners are notified right away here, and only when the view sits in
            // an editor window.
            if (WindowHelper.getInstance().isSEditorWindow(
                    part.getSite().getWorkbenchWindow())) {
                RecentFileManager.getDefault().notifyRecentFileChanges(false);
            }
        }

        ((SEditorAbstractView) part)
                .setPerspectiveId("com.ibm.symphony.ui.documentperspective");

        ((SEditorAbstractView) part).setTitleAndPartName(DocumentUtil
                .decorateName(document));

    }

    private void registerUpdateConfigListener() {
    }

    private void registerNewDocRequestListener() {
    }

    private void initializeCrashManager() {
    }

    private void registerServiceExitListener() {
    }

    /**
     * Returns null when the view site offers no context service; otherwise the returned activation
     * is what disableContext expects.
     */
    protected IContextActivation enableContext(String contextId) {
        IContextActivation ret = null;
        IViewPart part = getEditorViewConfigurer().getViewPart();
        IContextService contextService = part.getViewSite()
                .getService(IContextService.class);
        if (contextService != null) {
            ret = contextService.activateContext(contextId);
        }

        return ret;
    }

    /**
     * The token must come from enableContext on the same view; nothing happens when the site has
     * no context service.
     */
    protected void disableContext(IContextActivation contextToken) {
        IViewPart part = getEditorViewConfigurer().getViewPart();
        IContextService contextService = part.getViewSite()
                .getService(IContextService.class);
        if (contextService != null) {
            contextService.deactivateContext(contextToken);
        }
    }

}
