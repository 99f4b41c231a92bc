package com.ibm.symphony.ui.progressbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * A running progress bar in the status line while a document loads. Call it on the UI thread.
 */
public class ProgressBarLoadingHandler {

	private ProgressBar progressBar = null;

	/**
	 * Adds the bar to the status line; a missing or disposed status line shows nothing.
	 */
	public void show(Composite statusLine) {
		// A second show while a bar is up adds no second bar.
		if (statusLine == null || statusLine.isDisposed() || progressBar != null)
			return;
		progressBar = new ProgressBar(statusLine, SWT.HORIZONTAL | SWT.INDETERMINATE);
		// layout(true) makes room for the new bar, and update paints it at once instead of on a
		// later turn of the event loop.
		statusLine.layout(true);
		statusLine.update();
	}

	public void dispose() {
		if (progressBar == null)
			return;
		if (!progressBar.isDisposed()) {
			Composite statusLine = progressBar.getParent();
			progressBar.dispose();
			if (!statusLine.isDisposed())
				statusLine.layout(true);
		}
		// Cleared even when the bar went with its status line, so a later show can add a new one.
		progressBar = null;
	}
}
