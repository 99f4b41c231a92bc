package com.ibm.symphony.ui.common;

/**
 * A view part that shows a Document: loads it, saves it and tells listeners about the saves.
 */
public interface IDocumentable {

	/**
	 * Loads the document into the view; asyncMode false waits until the office has loaded it.
	 */
	public boolean load(Document doc, Boolean asyncMode);

	/**
	 * Writes the document back where it came from; silence shows no dialog.
	 */
	public boolean save(boolean silence);

	/**
	 * The listeners are told after saves, through handleAction.
	 */
	public void registerActionListener(IEditorActionListener listener);

	public void removeActionListener(IEditorActionListener listener);

	/**
	 * With false, closing a changed document neither asks nor saves.
	 */
	public void setPromptSaveDialogEnabled(boolean enabled);

	public boolean isPromptSaveDialogEnabled();
}
