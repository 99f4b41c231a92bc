package com.ibm.symphony.ui.common;

/**
 * What an editor view did with its document, as told to its IEditorActionListeners.
 */
public class EditorAction {

	/**
	 * 1 save, 2 save-as, 3 save-to (a copy, the view keeps its document).
	 */
	public int eventType;

	/**
	 * The document before the action.
	 */
	public Document oldDocument;

	/**
	 * The document written by the action; the same as oldDocument for a save.
	 */
	public Document newDocument;
}
