package com.ibm.symphony.ui.common;

import org.eclipse.ui.IViewPart;

/**
 * An IViewLifeCycle that is also called as a view loads and closes its document.
 */
public interface IViewLifeCycle2 extends IViewLifeCycle {

	/**
	 * Each pre call comes before, and each post call after, the load or close of the document in
	 * the given part.
	 */
	public void preDocumentOpen(IViewPart part, Document document);

	public void postDocumentOpen(IViewPart part, Document document);

	public void preDocumentClose(IViewPart part, Document document);

	public void postDocumentClose(IViewPart part, Document document);
}
