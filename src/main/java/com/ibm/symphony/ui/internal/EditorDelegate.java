package com.ibm.symphony.ui.internal;

import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.DocumentFactory;
import com.ibm.symphony.ui.common.ISEditorConstants;
import com.ibm.symphony.ui.common.SEditorUtil;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.service.ViewService;
import com.ibm.symphony.ui.service.internal.EmbeddedEditors;
import com.ibm.symphony.ui.service.internal.IEmbeddedEditorDescriptor;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * The view service: opens each document in an editor view of its own, in the window and mode the
 * editor of its type decides.
 */
public class EditorDelegate implements ViewService {

	private static final String CLAZZ = EditorDelegate.class.getName();
	private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui"); //$NON-NLS-1$

	/**
	 * Numbers the views, so every document gets a view instance of its own.
	 */
	private int viewCount = 0;

	public IViewPart create(IWorkbenchWindow window, Map properties) {
		return openDocument(window, DocumentFactory.create(null, properties), properties);
	}

	public IViewPart open(IWorkbenchWindow window, Map properties) {
		URI uri = null;
		Object value = properties.get("uri"); //$NON-NLS-1$
		// URI.create throws IllegalArgumentException for a malformed "uri" value.
		if (value != null)
			uri = URI.create(value.toString());
		else if (!properties.containsKey("inputstream")) //$NON-NLS-1$
			throw new IllegalArgumentException("Neither uri nor inputstream given."); //$NON-NLS-1$
		return openDocument(window, DocumentFactory.create(uri, properties), properties);
	}

	private IViewPart openDocument(IWorkbenchWindow window, Document doc, Map properties) {
		logger.entering(CLAZZ, "openDocument", doc.getName()); //$NON-NLS-1$

		// A format no editor takes goes to the first editor, which refuses it with the product's
		// message.
		EditorProvider provider = getEditorProvider(doc.getType());
		// A false result ends the open with null, before any view is created.
		if (!provider.prepareOpen(doc))
			return null;

		IWorkbenchWindow target = provider.getValidWindow(window);
		if (target == null)
			return null;
		// In new-window mode each document gets its own window, unless the provider tabs it into
		// the target.
		if (SEditorUtil.isNewWindowMode() && !provider.isTabMode(target)) {
			// Read before target is replaced by the new window.
			String personality = provider.getPersonality();
			try {
				target = PlatformUI.getWorkbench().openWorkbenchWindow(getPerspectiveID(doc.getType()), null);
			} catch (WorkbenchException e) {
				logger.logp(Level.SEVERE, CLAZZ, "openDocument", e.getLocalizedMessage(), e); //$NON-NLS-1$
				return null;
			}
			// The new window's shell carries the provider's personality under PERSONALITY_ID_KEY.
			target.getShell().setData(ISEditorConstants.PERSONALITY_ID_KEY, personality);
		}

		IWorkbenchPage page = target.getActivePage();
		IViewPart part = null;
		boolean loaded = false;
		try {
			// Incremented before showView, so even a failed attempt uses up its number. A repeated
			// secondary ID would make showView return the existing view instead of a new one.
			viewCount++;
			part = page.showView(provider.getViewID(), String.valueOf(viewCount), IWorkbenchPage.VIEW_ACTIVATE);
			Object asyncMode = properties.get("AsyncMode"); //$NON-NLS-1$
			// A missing or non-Boolean AsyncMode counts as true.
			loaded = ((EditorView) part).openDocument(doc,
					asyncMode instanceof Boolean ? (Boolean) asyncMode : Boolean.TRUE);
		} catch (WorkbenchException e) {
			logger.logp(Level.SEVERE, CLAZZ, "openDocument", e.getLocalizedMessage(), e); //$NON-NLS-1$
		} finally {
			// A view whose document did not load is closed again.
			if (!loaded && part != null)
				page.hideView(part);
		}

		logger.exiting(CLAZZ, "openDocument", Boolean.valueOf(loaded)); //$NON-NLS-1$
		return loaded ? part : null;
	}

	/**
	 * The editor of the type, or the first editor for a type no editor takes.
	 */
	private EditorProvider getEditorProvider(String type) {
		// At least one editor must be registered; an empty list fails at get(0).
		List editors = EmbeddedEditors.INSTANCE.getEmbeddedEditors();
		for (Iterator iter = editors.iterator(); iter.hasNext();) {
			IEmbeddedEditorDescriptor descriptor = (IEmbeddedEditorDescriptor) iter.next();
			// The match ignores case. A null type matches nothing and falls through to the first
			// editor.
			if (descriptor.getType().equalsIgnoreCase(type))
				return descriptor.getEditorProvider();
		}
		return ((IEmbeddedEditorDescriptor) editors.get(0)).getEditorProvider();
	}

	private String getPerspectiveID(String type) {
		if (Document.TYPE_SPREADSHEET.equalsIgnoreCase(type))
			return ISEditorConstants.SPREADSHEET_PERSPECTIVE_ID;
		if (Document.TYPE_PRESENTATION.equalsIgnoreCase(type))
			return ISEditorConstants.PRESENTATION_PERSPECTIVE_ID;
		// Any other type, invalid_type included, uses the writer perspective.
		return ISEditorConstants.WRITER_PERSPECTIVE_ID;
	}

	/**
	 * The view's page closes it, asking the view whether to save a changed document.
	 */
	public void close(IViewPart view) {
		logger.entering(CLAZZ, "close"); //$NON-NLS-1$
		IWorkbenchPage page = view.getSite().getPage();
		// A null page means there is nothing to hide.
		if (page != null)
			page.hideView(view);
		logger.exiting(CLAZZ, "close"); //$NON-NLS-1$
	}

	public void activate(IViewPart view) {
		IWorkbenchWindow window = view.getSite().getWorkbenchWindow();
		Shell shell = window.getShell();
		// A minimized shell is restored before it is activated.
		if (shell.getMinimized())
			shell.setMinimized(false);
		shell.setActive();
		view.getSite().getPage().activate(view);
	}

	/**
	 * May be called from any thread; the workbench is read on the UI thread.
	 */
	public IViewPart[] getViews() {
		final List views = new ArrayList();
		Runnable collect = new Runnable() {
			public void run() {
				IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
				for (int i = 0; i < windows.length; i++) {
					IWorkbenchPage[] pages = windows[i].getPages();
					for (int j = 0; j < pages.length; j++) {
						IViewReference[] refs = pages[j].getViewReferences();
						for (int k = 0; k < refs.length; k++) {
							IViewPart view = refs[k].getView(false);
							// getView(false) does not create views that are not yet instantiated.
							// Those, and disposed views, are left out.
							if (view instanceof EditorView && !((EditorView) view).isDisposed())
								views.add(view);
						}
					}
				}
			}
		};
		// Off the UI thread, syncExec blocks until the collection has finished, so the list is
		// complete when it is read.
		if (Display.getCurrent() != null)
			collect.run();
		else
			PlatformUI.getWorkbench().getDisplay().syncExec(collect);
		// A snapshot: views opened or closed later do not change it.
		return (IViewPart[]) views.toArray(new IViewPart[views.size()]);
	}

	/**
	 * A window of its own (a leaf window) shows the title of its document.
	 */
	public void updateTitle(IViewPart view, String title) {
		IWorkbenchWindow window = view.getSite().getWorkbenchWindow();
		// Only a stand-alone leaf window takes the title; other windows keep their own.
		if (WindowHelper.getInstance().isStandAloneLeafWindow(window))
			window.getShell().setText(title);
	}
}
