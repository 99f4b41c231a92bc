/*
 * Carries out document requests whose arguments arrive as UNO PropertyValue arrays: closing,
 * saving, saving under a new name, closing every document of one type, reading the document name,
 * reading the working directory, and reading or setting the window state. Each public handler
 * parses its arguments into VBARequestArguments. All but the working-directory handler then post
 * the work to the SWT display thread with asyncExec and find the target view by frame name through
 * findViewPartByFrameName. They report back by calling dispatchFinished on the listener from a
 * finally block, so an exception during the work still produces an event, FAILURE unless the code
 * set otherwise. While the work runs, the handlers mark the view with the VBA, API and
 * DisplayAlerts flags, and a finally block resets them and clears the view's error.
 */
package com.ibm.symphony.ui.uno;

import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.FileExtensionUtil;
import com.ibm.symphony.ui.common.SEditorUtil;
import com.ibm.symphony.ui.service.ViewService;
import com.ibm.symphony.ui.views.SEditorAbstractView;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.DispatchResultEvent;
import com.sun.star.frame.DispatchResultState;
import com.sun.star.frame.XDispatchResultListener;
import com.sun.star.util.URL;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helper for the VBA related APIs.
 */
public class ToplevelVBAAPIs {

    private static Logger logger = Logger.getLogger(ToplevelVBAAPIs.class.getPackage()
            .getName());

    /**
     * These three values are the window state codes exchanged with the VBA caller; the parser in
     * VBARequestArguments compares against them.
     */
    public static final int WINDOWSTATE_MAX = -4137;
    public static final int WINDOWSTATE_MIN = -4140;
    public static final int WINDOWSTATE_NORMAL = -4143;

    /**
     * Decode a URL.
     *
     * @param orginalURL
     * @return the decoded URL
     */
    public static String decodeFileURL(final String orginalURL) {
        // On any exception, such as a malformed % escape or a null input, the input is returned
        // unchanged; "a%20b+c" decodes to "a b c" because URLDecoder also turns '+' into a space.
        String url = orginalURL;
        try {
            url = URLDecoder.decode(url, "UTF-8"); //$NON-NLS-1$
        } catch (Exception ex) {
            //Do nothing
        }

        return url;
    }

    /**
     * Get the filter and ext(without '.') for the document from specific file.
     *
     * @param fileFullPath
     * @return [0] = filter , [1] = ext (without '.')
     */
    public static String[] getFilterExtensionbyFileName(Document document, String fileFullPath) {
        // With a null document, or a null or empty path, the result is {"", ""}.
        String[] result = { "", "" }; //$NON-NLS-1$ //$NON-NLS-2$
        String filterName = ""; //$NON-NLS-1$
        String fileExt = ""; //$NON-NLS-1$

        if (document != null) {
            String type = document.getType();
            List extensionList = FileExtensionUtil.getSaveFilterExtensions(type);
            List filterList = FileExtensionUtil.getSaveFilterIDs(type);

            if (filterList != null
                    && extensionList != null
                    && fileFullPath != null
                    && !fileFullPath.equals("")) //$NON-NLS-1$
            {
                String extname = ""; //$NON-NLS-1$
                // The extension is everything after the last dot, so "C:\docs\report.ODT" gives
                // fileExt "ODT" and extname "*.odt"; with no dot, extname stays "" and matches no
                // pattern.
                int dotIndex = fileFullPath.lastIndexOf("."); //$NON-NLS-1$
                if (dotIndex >= 0 && fileFullPath.length() > 1) {
                    fileExt = fileFullPath.substring(dotIndex + 1);
                    extname = "*." + fileExt.toLowerCase(); //$NON-NLS-1$
                }

                int index = 0;
                if (extensionList != null) {
                    // The extension list holds patterns such as "*.odt", so the lookup is made
                    // with "*." prepended to the extension in lower case; an unknown extension
                    // uses index 0.
                    index = extensionList.indexOf(extname);
                    // The filter and extension lists are read at the same index, so an unknown
                    // extension maps to the first filter and its extension. For example, if the
                    // first pattern is "*.odt", a path "x.txt" yields ext "odt", and callers then
                    // append it to give "x.txt.odt".
                    index = index >= 0 ? index : 0;
                }

                // If the filter list is too short for the index, the filter stays "" and the
                // extension keeps its case as it appeared in the path, such as "ODT".
                if (filterList.size() > index) {
                    filterName = (String) filterList.get(index);

                    fileExt = (String) extensionList.get(index);
                    // The returned extension has no "*." prefix, and callers compare it with the
                    // end of the path.
                    fileExt = fileExt.startsWith("*.") ? fileExt.substring(2) : fileExt; //$NON-NLS-1$
                }
            }
            result[0] = filterName;
            result[1] = fileExt;
        }
        return result;
    }

    /**
     * Find the viewPart by the frame name
     *
     * @param frameName
     * @return the matching view part, or null
     */
    public static IViewPart findViewPartByFrameName(final String frameName) {
        // Scans the service's views in order and returns the first one whose frame name equals
        // frameName, ignoring case; a null frameName, a missing service or no match gives null.
        final ViewService service = SEditorPlugin.getDefault().getViewService();
        if (service != null && frameName != null) {
            IViewPart[] parts = service.getViews();
            int number = parts.length;
            for (int index = 0; index < number; index++) {
                final IViewPart viewPart = parts[index];
                RichDocumentViewer viewer = viewPart
                        .getAdapter(RichDocumentViewer.class);
                // The one-element array lets the Runnable hand the frame name back to this method.
                final String[] name = new String[] { null };
                // The frame name is read through BlockingUtility, and the comparison below uses
                // whatever the Runnable stored; a name left null matches nothing.
                BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable() {
                    @Override
                    public void run() {
                        name[0] = viewer.getFrame().getName();
                    }
                });
                if (frameName.equalsIgnoreCase(name[0])) {
                    return viewPart;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Close the spec document.
     *
     * @param URL
     * @param args
     * @param xListener
     */
    public static void closeWithNotification(final URL URL, final PropertyValue[] args,
            final XDispatchResultListener xListener) {
        // Arguments are parsed on the caller's thread, and the close itself runs later on the
        // display thread.
        final VBARequestArguments parameters = new VBARequestArguments(args);
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // The event starts as FAILURE with a null Result, so a frame that isn't found, or
                // a view that isn't an SEditorAbstractView, is reported as a failure.
                DispatchResultEvent event = new DispatchResultEvent(null, DispatchResultState.FAILURE, null);
                try {
                    // Here ret means "do not close": it becomes true on a failed save, an
                    // exception or an error the view recorded.
                    boolean ret = false;
                    boolean saveChanges = parameters.isSaveChanges();
                    boolean hasSaveChanges = parameters.hasSaveChangesParameter();
                    String targetName = parameters.getFrameName();
                    Exception error = null;
                    ViewService service = SEditorPlugin.getDefault().getViewService();
                    IViewPart viewPart = ToplevelVBAAPIs.findViewPartByFrameName(targetName);
                    SEditorAbstractView abstractView = null;
                    if (viewPart instanceof SEditorAbstractView) {
                        abstractView = (SEditorAbstractView) viewPart;
                        try {
                            abstractView.setIsCallFromVBA(true);
                            abstractView.setIsCallFromAPI(true);
                            abstractView.setIsDisplayAlerts(parameters.isDisplayAlerts());
                            // A save is attempted only when SaveChanges is true and the view is
                            // dirty; otherwise the flow goes straight to the close.
                            if (saveChanges) {
                                if (abstractView.isContentDirty()) {
                                    String path = parameters.getFilePath();
                                    if (path != null) {
                                        Document document = (Document) abstractView
                                                .getAdapter(Document.class);
                                        String[] filterAndExt = ToplevelVBAAPIs
                                                .getFilterExtensionbyFileName(document, path);
                                        String fileExt = filterAndExt[1];
                                        // Appends the extension the filter lookup chose unless the
                                        // path already ends with it, so "C:\a\report" becomes
                                        // "C:\a\report.odt" when that lookup gives "odt".
                                        if (fileExt != null && !fileExt.equals("") //$NON-NLS-1$
                                                && !path.toLowerCase().endsWith("." + fileExt)) //$NON-NLS-1$
                                        {

                                            path += ("." + fileExt); //$NON-NLS-1$
                                        }

                                        // The result of saveAs is negated so that a failed save-as
                                        // sets ret and keeps the view open.
                                        ret = !abstractView.saveAs(path, filterAndExt[0]);
                                    } else {
                                        // Saving
                                        abstractView.setIsCallFromVBA(false);
                                        // For an in-place save only the VBA flag is cleared, and
                                        // the API flag stays set.
                                        ret = !abstractView.save();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ret = true;
                            error = ex;
                        } finally {
                            // The error the view recorded takes precedence over a caught
                            // exception; it is read here, before clearError below discards it.
                            error = abstractView.getError() == null ? error : abstractView
                                    .getError();
                            // A failed save, an exception or the view's recorded error stops the
                            // close.
                            ret = ret || abstractView.getError() != null;
                            abstractView.setIsCallFromVBA(false);
                            abstractView.setIsCallFromAPI(false);
                            abstractView.setIsDisplayAlerts(true);
                            abstractView.clearError();
                        }

                        // The save prompt stays enabled only if DisplayAlerts is true and
                        // SaveChanges is true or absent. For example, DisplayAlerts=true with
                        // SaveChanges=false closes without asking; the earlier setting is restored
                        // afterwards.
                        boolean wasPromptEnabled = abstractView.isPromptSaveDialogEnabled();
                        abstractView.setPromptSaveDialogEnabled(parameters.isDisplayAlerts()
                                && (saveChanges || !hasSaveChanges));
                        // Runs the display's event loop until the view is idle, so the close does
                        // not start while the view is still busy.
                        while (abstractView.isBusy()) {
                            if (!Display.getCurrent().readAndDispatch()) {
                                Display.getCurrent().sleep();
                            }
                        }
                        if (!ret) {
                            service.close(viewPart);
                        }
                        abstractView.setPromptSaveDialogEnabled(wasPromptEnabled);

                        // A failure with no known error is reported with a null Result.
                        if (ret && error != null) {
                            event.Result = new com.sun.star.uno.Exception(error.getMessage());
                        } else {
                            event.Result = null;
                        }
                        event.State = ret ? DispatchResultState.FAILURE : DispatchResultState.SUCCESS;
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, ex.getMessage());
                } finally {
                    xListener.dispatchFinished(event);
                }
            }
        });
    }

    /**
     * Save the document of the given frame.
     *
     * @param URL
     * @param args
     * @param xListener
     */
    public static void saveWithNotification(final URL URL, final PropertyValue[] args,
            final XDispatchResultListener xListener) {
        final VBARequestArguments parameters = new VBARequestArguments(args);
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                DispatchResultEvent event = new DispatchResultEvent(null, DispatchResultState.FAILURE, null);
                try {
                    String targetName = parameters.getFrameName();

                    boolean ret = false;
                    IViewPart viewPart = ToplevelVBAAPIs.findViewPartByFrameName(targetName);
                    SEditorAbstractView abstractView = null;
                    Exception error = null;
                    // A frame that is not an SEditorAbstractView leaves the event as FAILURE with
                    // a null Result.
                    if (viewPart instanceof SEditorAbstractView) {
                        abstractView = (SEditorAbstractView) viewPart;
                        try {
                            abstractView.setIsCallFromVBA(true);
                            abstractView.setIsCallFromAPI(true);
                            abstractView.setIsDisplayAlerts(parameters.isDisplayAlerts());

                            Document doc = viewPart.getAdapter(Document.class);
                            // A document marked new is saved under the FileName argument, with the
                            // extension completed as in closeWithNotification; otherwise it is
                            // saved in place.
                            if (doc != null && doc.isNew()) {
                                String path = parameters.getFilePath();
                                String[] filterAndExt = ToplevelVBAAPIs
                                        .getFilterExtensionbyFileName(doc, path);
                                String fileExt = filterAndExt[1];
                                if (fileExt != null && !fileExt.equals("") //$NON-NLS-1$
                                        && !path.toLowerCase().endsWith("." + fileExt)) //$NON-NLS-1$
                                {
                                    path += ("." + fileExt); //$NON-NLS-1$
                                }

                                // Unlike closeWithNotification, ret here is true on success and
                                // maps straight to SUCCESS; when doc is null, ret stays false.
                                ret = abstractView.saveAs(path, filterAndExt[0]);
                            } else if (doc != null) {
                                ret = abstractView.save(false);
                            }
                            event.State = ret ? DispatchResultState.SUCCESS : DispatchResultState.FAILURE;
                            // The view's error is read before the finally block clears it; it
                            // becomes the message of the UNO exception in Result.
                            error = abstractView.getError();
                        } catch (Exception ex) {
                            error = ex;
                        } finally {
                            abstractView.setIsCallFromVBA(false);
                            abstractView.setIsCallFromAPI(false);
                            abstractView.setIsDisplayAlerts(true);
                            abstractView.clearError();
                        }

                        event.Result = error == null ? null : new com.sun.star.uno.Exception(error
                                .getMessage());
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, ex.getMessage());
                } finally {
                    xListener.dispatchFinished(event);
                }
            }
        });
    }

    /**
     * Save the document of the given frame under a new file name.
     *
     * @param URL
     * @param args
     * @param xListener
     */
    public static void saveAsWithNotification(final URL URL, final PropertyValue[] args,
            final XDispatchResultListener xListener) {
        final VBARequestArguments parameters = new VBARequestArguments(args);
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                DispatchResultEvent event = new DispatchResultEvent(null, DispatchResultState.FAILURE, null);
                try {
                    String targetName = parameters.getFrameName();
                    // FileName is always used here, whether or not the document is new.
                    String path = parameters.getFilePath();

                    boolean ret = false;
                    Exception error = null;
                    IViewPart viewPart = ToplevelVBAAPIs.findViewPartByFrameName(targetName);
                    SEditorAbstractView abstractView = null;
                    if (viewPart instanceof SEditorAbstractView) {
                        abstractView = (SEditorAbstractView) viewPart;

                        try {
                            abstractView.setIsCallFromVBA(true);
                            abstractView.setIsCallFromAPI(true);
                            abstractView.setIsDisplayAlerts(parameters.isDisplayAlerts());

                            Document document = viewPart.getAdapter(Document.class);
                            String[] filterAndExt = ToplevelVBAAPIs.getFilterExtensionbyFileName(
                                    document, path);
                            String fileExt = filterAndExt[1];
                            if (fileExt != null && !fileExt.equals("") //$NON-NLS-1$
                                    && !path.toLowerCase().endsWith("." + fileExt)) //$NON-NLS-1$
                            {
                                path += ("." + fileExt); //$NON-NLS-1$
                            }

                            // A Password argument, including an empty one, switches to saveAsPwd;
                            // only a missing one uses plain saveAs.
                            if (parameters.getPassword() != null) {
                                // Save with password
                                ret = abstractView.saveAsPwd(path, filterAndExt[0], parameters
                                        .getPassword());
                            } else {
                                // Save without password
                                ret = abstractView.saveAs(path, filterAndExt[0]);
                            }

                            event.State = ret ? DispatchResultState.SUCCESS : DispatchResultState.FAILURE;
                            // The error is read before clearError runs in the finally block; an
                            // exception thrown by the save replaces it in the catch.
                            error = abstractView.getError();
                        } catch (Exception ex) {
                            error = ex;
                        } finally {
                            abstractView.setIsCallFromVBA(false);
                            abstractView.setIsCallFromAPI(false);
                            abstractView.setIsDisplayAlerts(true);
                            abstractView.clearError();
                        }
                        event.Result = error == null ? null : new com.sun.star.uno.Exception(error
                                .getMessage());
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, ex.getMessage());
                } finally {
                    xListener.dispatchFinished(event);
                }
            }
        });
    }

    /**
     * Close all the opened documents.
     *
     * @param URL
     * @param args
     * @param xListener
     */
    public static void closeAllWithNotification(final URL URL, final PropertyValue[] args,
            final XDispatchResultListener xListener) {
        final VBARequestArguments parameters = new VBARequestArguments(args);
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                DispatchResultEvent event = new DispatchResultEvent(null, DispatchResultState.FAILURE, null);
                // cancelFlag stops all closing, while saveFailed only marks the result as failed;
                // both are read in the finally block.
                boolean cancelFlag = false;
                boolean saveFailed = false;
                try {
                    ViewService service = SEditorPlugin.getDefault().getViewService();
                    IViewPart[] parts = service.getViews();
                    // A null view array counts as zero views.
                    int number = parts != null ? parts.length : 0;
                    List viewPartList = new ArrayList();
                    Display display = Display.getCurrent();

                    for (int index = 0; index < number; index++) {
                        IViewPart viewPart = parts[index];
                        if (viewPart != null && viewPart instanceof SEditorAbstractView) {
                            Document doc = viewPart.getAdapter(Document.class);
                            String type = parameters.getDocumentType();
                            SEditorAbstractView abstractView = (SEditorAbstractView) viewPart;

                            // only apply to match-type document
                            if (doc != null && type != null && type.equals(doc.getType())) {
                                viewPartList.add(viewPart);

                                // Only with DisplayAlerts is each matching view activated, waited
                                // on and asked whether to save; without it, views are closed below
                                // with the prompt turned off and no save.
                                if (parameters.isDisplayAlerts()) {
                                    // Wait the view be idle
                                    service.activate(abstractView);
                                    while (abstractView.isBusy()) {
                                        if (!display.readAndDispatch()) {
                                            Display.getCurrent().sleep();
                                        }
                                    }

                                    int ret = abstractView.promptToSaveOnClose();
                                    if (ret == ISaveablePart2.CANCEL) {
                                        cancelFlag = true;
                                        // CANCEL ends the first pass and skips every close,
                                        // including views that were already saved.
                                        break;
                                    } else if (ret == ISaveablePart2.YES) {
                                        abstractView.setIsCallFromAPI(true);
                                        IProgressMonitor monitor = new NullProgressMonitor();
                                        boolean saved = false;
                                        try {
                                            abstractView.doSave(monitor);
                                            // The save counts as done only if doSave neither threw
                                            // nor left the monitor cancelled.
                                            saved = !monitor.isCanceled();
                                        } catch (Throwable t) {
                                            // Saving failed, go on with the others
                                        } finally {
                                            abstractView.setIsCallFromAPI(false);
                                        }
                                        // A view whose save failed stays open and the call
                                        // fails, but the remaining documents are still handled.
                                        if (!saved) {
                                            saveFailed = true;
                                            viewPartList.remove(viewPart);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The second pass closes the views only after every prompt has been answered,
                    // so a cancel on a later view leaves earlier ones open.
                    if (!cancelFlag) {
                        number = viewPartList.size();
                        for (int index = 0; index < number; index++) {
                            SEditorAbstractView view = (SEditorAbstractView) viewPartList
                                    .get(index);
                            // Close the view
                            boolean wasPromptEnabled = view.isPromptSaveDialogEnabled();
                            // The prompt is turned off because the save decision was already made
                            // in the first pass, and the setting is restored after each close.
                            view.setPromptSaveDialogEnabled(false);
                            while (view.isBusy()) {
                                if (!display.readAndDispatch()) {
                                    Display.getCurrent().sleep();
                                }
                            }

                            service.close(view);

                            view.setPromptSaveDialogEnabled(wasPromptEnabled);
                        }
                    }
                    // State is 1 only when no prompt was cancelled and no save failed; a cancel
                    // also sets Result to an empty UNO exception.
                    event.State = cancelFlag || saveFailed ? DispatchResultState.FAILURE : DispatchResultState.SUCCESS;
                } catch (Exception ex) {
                    // Ignore
                    event.State = DispatchResultState.FAILURE;
                } finally {
                    // Result is set in finally so that the exception path also reports it; only a
                    // cancel gives a non-null Result.
                    event.Result = cancelFlag ? new com.sun.star.uno.Exception() : null;
                    xListener.dispatchFinished(event);
                }
            }
        });
    }

    /**
     * Get the name of document.
     *
     * @param URL
     * @param args
     * @param xListener
     */
    public static void getDocumentNameWithNotification(final URL URL, final PropertyValue[] args,
            final XDispatchResultListener xListener) {
        final VBARequestArguments parameters = new VBARequestArguments(args);
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                DispatchResultEvent event = new DispatchResultEvent(null, DispatchResultState.FAILURE, null);
                try {
                    String targetName = parameters.getFrameName();

                    IViewPart viewPart = ToplevelVBAAPIs.findViewPartByFrameName(targetName);

                    // On success, Result holds the name of the view's Document; if the frame isn't
                    // found or has no Document, the event stays FAILURE.
                    if (viewPart != null && viewPart.getAdapter(Document.class) instanceof Document) {
                        Document doc = viewPart.getAdapter(Document.class);
                        event.State = DispatchResultState.SUCCESS;
                        event.Result = doc.getName();
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, ex.getMessage());
                } finally {
                    xListener.dispatchFinished(event);
                }
            }
        });
    }

    /**
     * Get the path of the current working directory.
     *
     * @param URL
     * @param args
     * @param xListener
     */
    public static void getCurWorkPathWithNotification(final URL URL, final PropertyValue[] args,
            final XDispatchResultListener xListener) {
        // Unlike the other handlers, this one runs on the caller's thread and notifies the
        // listener before returning.
        DispatchResultEvent event = new DispatchResultEvent(null, DispatchResultState.FAILURE, null);
        try {
            event.Result = SEditorUtil.getCurWorkingPath();
            event.State = DispatchResultState.SUCCESS;
        } catch (Throwable ex) {
            // Nothing
        } finally {
            xListener.dispatchFinished(event);
        }
    }

    /**
     * Get the window state.
     *
     * @param URL
     * @param args
     * @param xListener
     */
    public static void getWindowStateWithNotification(final URL URL, final PropertyValue[] args,
            final XDispatchResultListener xListener) {
        final VBARequestArguments parameters = new VBARequestArguments(args);
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                DispatchResultEvent event = new DispatchResultEvent(null, DispatchResultState.FAILURE, null);
                try {
                    // Without a matching view, site or shell, the reply is still SUCCESS with
                    // WINDOWSTATE_NORMAL.
                    int windowState = ToplevelVBAAPIs.WINDOWSTATE_NORMAL;
                    String targetName = parameters.getFrameName();

                    IViewPart viewPart = ToplevelVBAAPIs.findViewPartByFrameName(targetName);
                    if (viewPart != null && viewPart.getSite() != null) {
                        // Fall back to the active workbench window if the site has none
                        IWorkbenchWindow win = viewPart.getSite().getWorkbenchWindow();
                        win = win == null ? PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                : win;
                        if (win != null && win.getShell() != null) {
                            Shell shell = win.getShell();
                            // Maximized is checked before minimized, so a shell that reports both
                            // is returned as WINDOWSTATE_MAX.
                            if (shell.getMaximized()) {
                                windowState = ToplevelVBAAPIs.WINDOWSTATE_MAX;
                            } else if (shell.getMinimized()) {
                                windowState = ToplevelVBAAPIs.WINDOWSTATE_MIN;
                            }
                        }
                    }

                    event.Result = new Integer(windowState);
                    event.State = DispatchResultState.SUCCESS;
                } catch (Throwable ex) {
                    // Nothing
                    event.State = DispatchResultState.FAILURE;
                } finally {
                    xListener.dispatchFinished(event);
                }
            }
        });
    }

    /**
     * Set the window state.
     *
     * @param URL
     * @param args
     * @param xListener
     */
    public static void setWindowStateWithNotification(final URL URL, final PropertyValue[] args,
            final XDispatchResultListener xListener) {
        final VBARequestArguments parameters = new VBARequestArguments(args);
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                DispatchResultEvent event = new DispatchResultEvent(null, DispatchResultState.FAILURE, null);
                try {
                    // The parser has already mapped unknown codes to WINDOWSTATE_MAX, and a
                    // missing WindowState argument also gives WINDOWSTATE_MAX.
                    int windowState = parameters.getWindowState();
                    String targetName = parameters.getFrameName();

                    IViewPart viewPart = ToplevelVBAAPIs.findViewPartByFrameName(targetName);
                    if (viewPart != null && viewPart.getSite() != null) {
                        // Fall back to the active workbench window if the site has none
                        IWorkbenchWindow win = viewPart.getSite().getWorkbenchWindow();
                        win = win == null ? PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                : win;
                        if (win != null && win.getShell() != null) {
                            Shell shell = win.getShell();
                            if (windowState == ToplevelVBAAPIs.WINDOWSTATE_MAX) {
                                shell.setMaximized(true);
                            } else if (windowState == ToplevelVBAAPIs.WINDOWSTATE_MIN) {
                                shell.setMinimized(true);
                            } else if (windowState == ToplevelVBAAPIs.WINDOWSTATE_NORMAL) {
                                shell.setMaximized(false);
                            }
                        }
                    }

                    // The requested state is echoed back with SUCCESS even when no view or shell
                    // was found.
                    event.Result = new Integer(windowState);
                    event.State = DispatchResultState.SUCCESS;
                } catch (Throwable ex) {
                    // Nothing
                    event.State = DispatchResultState.FAILURE;
                } finally {
                    xListener.dispatchFinished(event);
                }
            }
        });
    }
}
