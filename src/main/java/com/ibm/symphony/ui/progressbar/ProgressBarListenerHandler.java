/*
 * Keeps one lazily created shared instance that holds a save progress bar for each of three
 * document types; callers fetch the bars as an array.
 */
package com.ibm.symphony.ui.progressbar;

import com.ibm.symphony.ui.common.Document;

/**
 * Holds the save progress bar of each document type.
 */
public class ProgressBarListenerHandler {

	private static ProgressBarListenerHandler instance = null;

	private ShowHideProgressBar[] listeners = new ShowHideProgressBar[] {
			new ShowHideProgressBar(Document.TYPE_WRITER),
			new ShowHideProgressBar(Document.TYPE_SPREADSHEET),
			new ShowHideProgressBar(Document.TYPE_PRESENTATION) };

	public static synchronized ProgressBarListenerHandler getInstance() {
		if (instance == null) {
			instance = new ProgressBarListenerHandler();
		}
		return instance;
	}

	private ProgressBarListenerHandler() {
	}

	public ShowHideProgressBar[] getProgressBarListeners() {
		// Gives back a shallow copy: callers may change the array itself, but the bar objects
		// inside it are shared.
		return (ShowHideProgressBar[]) listeners.clone();
	}
}
