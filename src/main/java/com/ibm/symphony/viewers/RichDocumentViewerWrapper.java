package com.ibm.symphony.viewers;

import com.ibm.symphony.document.Document;
import com.ibm.symphony.document.DocumentOperationException;
import com.ibm.symphony.javaapi.viewer.SymphonyViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the viewers that are alive, so that callers of the UNO API can reach those that no
 * workbench view holds.
 */
public class RichDocumentViewerWrapper {
	private static final Logger logger = Logger.getLogger(RichDocumentViewerWrapper.class.getPackage().getName());

	/**
	 * Raw list of RichDocumentViewer, guarded by locking on the list itself; every read and write
	 * holds that lock.
	 */
	private static final List viewers = new ArrayList();

	static void add(RichDocumentViewer viewer) {
		synchronized (viewers) {
			viewers.add(viewer);
		}
	}

	static void remove(RichDocumentViewer viewer) {
		synchronized (viewers) {
			viewers.remove(viewer);
		}
	}

	/**
	 * Disposes the viewers whose document class name ends with docType, such as "WriterDocument".
	 * With saveChanges a changed document is saved first; one that cannot be saved stays open.
	 * 
	 * @return false if a document could not be saved
	 */
	public static boolean disposeAll(String docType, boolean saveChanges) {
		boolean saved = true;
		// Works on a snapshot, so the lock is not held while documents save or viewers dispose,
		// and the list may change meanwhile.
		RichDocumentViewer[] all = copy();
		for (int i = 0; i < all.length; i++) {
			Document document = all[i].getDocument();
			// A viewer without a document is never disposed here. The match is on the end of the
			// class name only.
			if (document == null || !document.getClass().getName().endsWith(docType))
				continue;
			if (saveChanges && document.isDirty()) {
				try {
					document.getPersistable().save();
				} catch (DocumentOperationException e) {
					logger.log(Level.WARNING, e.getMessage());
					saved = false;
					// Skips dispose, so the unsaved document stays open; the remaining viewers are
					// still handled.
					continue;
				}
			}
			all[i].dispose();
		}
		return saved;
	}

	/**
	 * @return the viewer whose frame has the name, ignoring case, or null
	 */
	public static SymphonyViewer findByFrameName(String frameName) {
		RichDocumentViewer[] all = copy();
		for (int i = 0; i < all.length; i++) {
			// Viewers without a frame are skipped; the first match in list order is returned.
			if (all[i].getFrame() != null && all[i].getFrame().getName().equalsIgnoreCase(frameName))
				return all[i];
		}
		return null;
	}

	private static RichDocumentViewer[] copy() {
		synchronized (viewers) {
			// Copies under the lock, so the array size and contents agree.
			return (RichDocumentViewer[]) viewers.toArray(new RichDocumentViewer[viewers.size()]);
		}
	}
}
