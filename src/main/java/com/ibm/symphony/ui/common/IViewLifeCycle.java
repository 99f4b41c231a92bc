package com.ibm.symphony.ui.common;

import org.eclipse.ui.IViewPart;

/**
 * Contributed through the service.extendEditors extension point; called as editor views open and
 * close.
 */
public interface IViewLifeCycle {

	/**
	 * Takes no part, because the view does not exist yet.
	 */
	public void preViewOpen();

	public void postViewOpen(IViewPart part);

	public void preViewClose(IViewPart part);

	public void postViewClose(IViewPart part);
}
