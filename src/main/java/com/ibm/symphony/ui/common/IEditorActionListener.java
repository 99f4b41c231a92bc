package com.ibm.symphony.ui.common;

/**
 * Told by an editor view after it saved its document.
 */
public interface IEditorActionListener {

	/**
	 * eventType tells save, save-as and save-to apart. After a save-to the view still shows
	 * oldDocument.
	 */
	public void handleAction(EditorAction event);
}
