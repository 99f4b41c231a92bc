package com.ibm.symphony.ui.internal;

import com.ibm.symphony.ui.common.Document;

import org.eclipse.ui.IViewPart;

/**
 * What an EditorViewAdvisor sees of its view: the view part and the document it shows.
 */
public interface IEditorViewConfigurer {

	/**
	 * The view whose life cycle the advisor runs.
	 */
	public IViewPart getViewPart();

	/**
	 * Null until the view was given its document.
	 */
	public Document getDocument();
}
