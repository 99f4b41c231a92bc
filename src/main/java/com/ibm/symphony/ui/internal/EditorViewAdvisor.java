package com.ibm.symphony.ui.internal;

import com.ibm.symphony.ui.views.SEditorAbstractView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.contexts.IContextActivation;

/**
 * Runs the life cycle of one editor view: EditorView calls preViewOpen when the view is created,
 * preDocumentOpen, postDocumentOpen and postViewOpen around the load of its document, and
 * preViewClose when the view goes. While the view is open, the context of its document type is
 * active.
 */
public abstract class EditorViewAdvisor {

	private IEditorViewConfigurer configurer;

	/**
	 * Non-null only between postViewOpen and preViewClose. Clearing it in preViewClose keeps a
	 * second close from disabling it twice.
	 */
	private IContextActivation contextActivation = null;

	public EditorViewAdvisor(IEditorViewConfigurer configurer) {
		this.configurer = configurer;
	}

	public IEditorViewConfigurer getEditorViewConfigurer() {
		return configurer;
	}

	/**
	 * Called before the first view of this advisor opens; may be called for every view.
	 */
	public abstract void initialize();

	public void preViewOpen() {
		initialize();
	}

	public abstract void preDocumentOpen();

	public abstract void postDocumentOpen();

	/**
	 * Activates the context of the document type and hands the activation to the view, which
	 * swaps it while an embedded object is edited in place.
	 */
	public void postViewOpen() {
		String contextId = getContextID();
		// No context: nothing is activated, and preViewClose has nothing to undo.
		if (contextId == null)
			return;
		contextActivation = enableContext(contextId);
		IViewPart part = configurer.getViewPart();
		// Only an SEditorAbstractView takes the activation. Other views keep the context active
		// until close.
		if (part instanceof SEditorAbstractView)
			((SEditorAbstractView) part).registerFrameState(contextActivation);
	}

	public void preViewClose() {
		if (contextActivation != null) {
			disableContext(contextActivation);
			contextActivation = null;
		}
	}

	/**
	 * The context to activate while the view is open, or null for none.
	 */
	protected abstract String getContextID();

	/**
	 * Returns the token that disableContext is given back when the view closes.
	 */
	protected abstract IContextActivation enableContext(String contextId);

	protected abstract void disableContext(IContextActivation contextToken);
}
