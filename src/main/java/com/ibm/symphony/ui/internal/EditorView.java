package com.ibm.symphony.ui.internal;

import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.IDocumentable;

import java.util.logging.Logger;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * A view that shows one document. Its EditorViewAdvisor runs the life cycle: preViewOpen when the
 * part control is created, then, when the view service hands the view its document, the load
 * between preDocumentOpen and postDocumentOpen/postViewOpen, and preViewClose on dispose.
 */
public abstract class EditorView extends ViewPart implements IDocumentable {

	private static final String CLAZZ = EditorView.class.getName();
	private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui"); //$NON-NLS-1$

	/**
	 * The state the part was restored from, or null for a view opened for a document.
	 */
	protected IMemento memento;

	/**
	 * Made in createPartControl. openDocument uses it unchecked, so a document must not be loaded
	 * before the control exists. dispose checks it for null.
	 */
	private EditorViewAdvisor advisor;

	/**
	 * Changed only through setBusy. Each change to true adds one to the progress service's busy
	 * count, and each change back takes one away.
	 */
	private boolean busy = false;

	/**
	 * Set in dispose. fireDirtyChange reads it before and after firing, since firing may run the
	 * close of the view.
	 */
	private boolean disposed = false;

	/**
	 * Handed to the advisor. It asks getAdapter for the document on each call, so the advisor sees
	 * whatever document the view holds at that moment.
	 */
	private IEditorViewConfigurer configurer = new IEditorViewConfigurer() {
		public IViewPart getViewPart() {
			return EditorView.this;
		}

		public Document getDocument() {
			return getAdapter(Document.class);
		}
	};

	/**
	 * Each editor view names the advisor that runs its life cycle.
	 */
	protected abstract EditorViewAdvisor createEditorViewAdvisor(IEditorViewConfigurer configurer);

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		this.memento = memento;
	}

	/**
	 * The advisor is made here, not in init, so preViewOpen runs once the control is being built
	 * and before any document is loaded.
	 */
	public void createPartControl(Composite parent) {
		advisor = createEditorViewAdvisor(configurer);
		advisor.preViewOpen();
	}

	/**
	 * Loads the document into the view, which the view service has just shown. Returns false if
	 * the load failed; the view then stays empty.
	 */
	public boolean openDocument(Document doc, Boolean asyncMode) {
		logger.entering(CLAZZ, "openDocument", doc.getName()); //$NON-NLS-1$
		// preDocumentOpen runs even when the load fails. The post steps run only after a load that
		// succeeded, so a failed load never activates the context.
		advisor.preDocumentOpen();
		boolean ret = load(doc, asyncMode);
		if (ret) {
			advisor.postDocumentOpen();
			advisor.postViewOpen();
		}
		logger.exiting(CLAZZ, "openDocument", Boolean.valueOf(ret)); //$NON-NLS-1$
		return ret;
	}

	/**
	 * Marks the view busy (loading, saving, printing) and shows it on the part's tab.
	 */
	public void setBusy(boolean busy) {
		// Repeated calls with the same state stop here, so one view never adds more than one to
		// the busy count.
		if (this.busy == busy)
			return;
		this.busy = busy;
		IWorkbenchSiteProgressService progress = getSite().getService(
				IWorkbenchSiteProgressService.class);
		if (progress != null) {
			if (busy)
				progress.incrementBusy();
			else
				progress.decrementBusy();
		}
		// a busy view reports itself dirty, so its close asks the view first; once idle its tab
		// follows the document again
		fireDirtyChange();
	}

	/**
	 * Tells the workbench that the document's modified state changed. Its dirty check lets events
	 * run, a close of the view among them: a view closed meanwhile leaves no changes to save.
	 */
	protected void fireDirtyChange() {
		if (disposed)
			return;
		// Fetched before firing, so the part is at hand if the view is disposed while its dirty
		// state is read.
		MPart part = getSite().getService(MPart.class);
		firePropertyChange(ISaveablePart.PROP_DIRTY);
		// Disposed during the fire: clear any dirty mark the fire left on the closed part.
		if (disposed)
			part.setDirty(false);
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		// Null when the part control was never created.
		if (advisor != null)
			advisor.preViewClose();
		// Set before the part is cleared, so any dirty change fired from now on returns early.
		disposed = true;
		// the document goes with the view: the workbench keeps no changes of it to save
		getSite().getService(MPart.class).setDirty(false);
		super.dispose();
	}
}
