/*
 * Base class for editor providers that decides whether a document may be opened in a new view and
 * which workbench window should host it. prepareOpen rejects documents of the invalid type. It
 * then searches the views held by the plugin's view service for one already showing the same file,
 * and if it finds one it activates that view instead of opening again. Otherwise it hands off to
 * promptWarningDialog, which checks whether another application holds the file and shows at most
 * one format warning before returning whether opening may go ahead. getViewPart runs the same file
 * match but returns the view, while getValidWindow and isTabMode pick the target window and mode
 * from WindowHelper's main windows and the active workbench window.
 */
package com.ibm.symphony.ui.views;

import com.ibm.symphony.filetype.extension.Filter;
import com.ibm.symphony.preferences.utils.EditorWarningDialog;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.DocumentUtil;
import com.ibm.symphony.ui.common.FileExtensionUtil;
import com.ibm.symphony.ui.common.IDocumentable;
import com.ibm.symphony.ui.common.SEditorDocument;
import com.ibm.symphony.ui.common.SEditorUtil;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.internal.EditorProvider;
import com.ibm.symphony.ui.service.ViewService;
import com.ibm.symphony.ui.ui.UIMessage;

import java.net.MalformedURLException;
import java.net.URI;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public abstract class SEditorProvider implements EditorProvider {

    /**
     * Returns false for every URI here; a subclass must override it to claim any URI.
     */
    public boolean checkSupported(URI uri) {
        return false;
    }

    /**
     * get old opened SEditorView
     * 
     * @param document
     * @return IViewPart
     */
    public IViewPart getViewPart(Document document) {
        IViewPart part = null;
        ViewService service = SEditorPlugin.getDefault().getViewService();
        IViewPart[] parts = service.getViews();

        // There is no break on a match, so if several views show the same file the last one in the
        // array is returned; null is returned when none match or there are no views.
        for (int i = 0; i < parts.length; i++) {

            Document doc = (Document) parts[i].getAdapter(Document.class);
            // New documents, on either side, are never matched, so a new document never reuses an
            // existing view.
            if (doc != null && !doc.isNew() && !document.isNew()) {
                boolean hasOpened = false;

                try {
                    // Views backed by a stream are skipped without comparing their URI.
                    if (doc.isStream()) {
                        continue;
                    }

                    // On Windows, local file URIs are compared by path ignoring case, so
                    // /C:/Docs/A.odt matches /c:/docs/a.odt; elsewhere URL.sameFile compares the
                    // whole URL except the fragment.
                    if (Platform.getOS().equals(Platform.OS_WIN32)
                            && doc.getURI().getScheme().equalsIgnoreCase("file")) {
                        if (doc.getURI().getPath().equalsIgnoreCase(document.getURI().getPath())) {
                            hasOpened = true;
                        }
                    } else {
                        if (doc.getURI().toURL().sameFile(document.getURI().toURL())) {
                            hasOpened = true;
                        }
                    }
                } catch (MalformedURLException e) {
                    // A URI that cannot become a URL ends the whole search with an unchecked
                    // exception instead of skipping that one view.
                    throw new IllegalArgumentException("Couldn't convert to URL."); //$NON-NLS-1$
                }

                if (hasOpened) {
                    part = parts[i];
                }
            }
        }
        return part;
    }

    /**
     * Returns true only when a new view should be opened, and false when the type is unsupported,
     * a view already shows the file, or the user declines a warning dialog; a null document
     * throws.
     */
    public boolean prepareOpen(Document document) {
        if (document == null) {
            throw new IllegalArgumentException("Document is null."); //$NON-NLS-1$
        }

        Shell shell = null;
        IWorkbenchWindow window = null;
        // The shell stays null when no workbench window is active, and the dialogs below then get
        // a null shell.
        window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null)
            shell = window.getShell();

        // If the document type is invalid, the file format/extension is
        // unsupported
        if (document.getType().equalsIgnoreCase("invalid_type")) {
            UIMessage.notsupportFormatDialog(shell);
            return false;
        }

        ViewService service = SEditorPlugin.getDefault().getViewService();
        IViewPart[] parts = service.getViews();

        // Uses the same matching as getViewPart, but stops at the first matching view.
        for (int i = 0; i < parts.length; i++) {

            Document doc = (Document) parts[i].getAdapter(Document.class);
            if (doc != null && !doc.isNew() && !document.isNew()) {
                boolean hasOpened = false;

                try {
                    if (doc.isStream()) {
                        continue;
                    }

                    if (Platform.getOS().equals(Platform.OS_WIN32)
                            && doc.getURI().getScheme().equalsIgnoreCase("file")) {
                        if (doc.getURI().getPath().equalsIgnoreCase(document.getURI().getPath())) {
                            hasOpened = true;
                        }
                    } else {
                        if (doc.getURI().toURL().sameFile(document.getURI().toURL())) {
                            hasOpened = true;
                        }
                    }
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException("Couldn't convert to URL."); //$NON-NLS-1$
                }

                if (hasOpened) {
                    // The view already showing the file is brought forward, and opening is
                    // cancelled so the file is not shown twice.
                    service.activate(parts[i]);
                    return false;
                }
            }
        }

        return promptWarningDialog(document, shell);
    }

    /**
     * Checks run in order: first the opened-elsewhere prompt, then at most one format warning.
     * Declining the prompt skips the format check, and the last dialog shown decides the result.
     */
    private boolean promptWarningDialog(Document document, Shell shell) {
        boolean bRet = true;

        // Only the FILE_STATUS_OPENED result leads to a prompt; any other status lets opening
        // continue.
        int fileStatus = DocumentUtil.touchFile(document, null);

        // the file is opened by another application
        if (fileStatus == DocumentUtil.FILE_STATUS_OPENED) {
            bRet = UIMessage.promptOpenByAnotherAppliationDlg(shell);
        } else {
            bRet = true;
        }

        if (bRet) {
            // The filter is looked up from the document's format and must be non-null, because its
            // ID and save support are read right away.
            Filter filterItem = FileExtensionUtil.getFilterByExtensionID(document.getFormat());
            boolean isMSOffice = FileExtensionUtil.isMSOffice(filterItem.getID());

            // Only one warning is chosen: cannot-save-back wins over new-from-template, which wins
            // over the plain isMSOffice open warning; a savable format that is not isMSOffice
            // shows none.
            if (!filterItem.isSupportSave()) {
                bRet = EditorWarningDialog.showWarningDilog(shell, EditorWarningDialog.WT_CANNOT_SAVE_BACK);
            } else if (((SEditorDocument) document).isNewFromTemplate() && isMSOffice ) {
                bRet = EditorWarningDialog.showWarningDilog(shell, EditorWarningDialog.WT_NEW_FROM_MS_TEMPLATE);
            } else {
                if (isMSOffice) {
                    bRet = EditorWarningDialog.showWarningDilog(shell, EditorWarningDialog.WT_OPEN_MS);
                }
            }
        }

        return bRet;
    }

    /**
     * The personality ID depends only on whether a workbench window is active at the time of the
     * call.
     */
    public String getPersonality() {
        String personality = null;
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            personality = "com.ibm.productivity.tools.standalone.leafWinPersonality";
        } else {
            personality = "com.ibm.productivity.tools.standalone.personality";
        }

        return personality;
    }

    /**
     * Keeps the given window only if it is the standalone or Hannover main window. Otherwise, and
     * when window is null, it uses the standalone main window, then the Hannover main window, then
     * the active workbench window, which may itself be null.
     */
    public IWorkbenchWindow getValidWindow(IWorkbenchWindow window) {
        if (window != null) {
            if (WindowHelper.getInstance().getStandaloneMainWindow() == window
                    || WindowHelper.getInstance().getHannoverMainWindow() == window) {

            } else if (WindowHelper.getInstance().getStandaloneMainWindow() != null) {
                window = WindowHelper.getInstance().getStandaloneMainWindow();
            } else if (WindowHelper.getInstance().getHannoverMainWindow() != null) {
                window = WindowHelper.getInstance().getHannoverMainWindow();
            } else {
                window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            }
        } else {
            if (WindowHelper.getInstance().getStandaloneMainWindow() != null) {
                window = WindowHelper.getInstance().getStandaloneMainWindow();
            } else if (WindowHelper.getInstance().getHannoverMainWindow() != null) {
                window = WindowHelper.getInstance().getHannoverMainWindow();
            } else {
                window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            }
        }

        return window;
    }

    /**
     * Tab mode requires all three: new-window mode on, the window being the standalone main
     * window, and no documentable view already in it.
     */
    public boolean isTabMode(IWorkbenchWindow window) {
        if (SEditorUtil.isNewWindowMode() && WindowHelper.getInstance().isStandAloneMainWindow(window) && !hasSODCView(window)) {
            return true;
        } 
        return false;
    }

    /**
     * Returns true when the active page holds any created view that adapts to IDocumentable.
     * getView(false) does not restore views, so views not yet created are not counted. With no
     * active page it returns false, and window must be non-null.
     */
    protected boolean hasSODCView(IWorkbenchWindow window) {

        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return false;
        }

        IViewReference[] viewRefs = page.getViewReferences();
        for (int i = 0; i < viewRefs.length; i++) {
            IViewPart view = viewRefs[i].getView(false);
            if (view != null && view.getAdapter(IDocumentable.class) != null) {
                return true;
            }
        }

        return false;
    }

}
