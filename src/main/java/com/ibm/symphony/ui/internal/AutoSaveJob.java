package com.ibm.symphony.ui.internal;

import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.DocumentFactory;
import com.ibm.symphony.ui.common.ISEditorConstants;
import com.ibm.symphony.ui.common.SEditorDocument;
import com.ibm.symphony.ui.views.SEditorAbstractView;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IViewPart;

/**
 * Auto-save: while it is on (Load and Save page), every interval it writes each document changed
 * since its last auto-save through its view's auto-save path, to a copy in the program's auto-save
 * folder; the user's files are not touched. The page's settings take effect when it is applied.
 */
public class AutoSaveJob extends Job implements IPropertyChangeListener {

	public AutoSaveJob() {
		super("Auto-save"); //$NON-NLS-1$
		// A system job, so it does not show in the progress UI.
		setSystem(true);
		SEditorPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		// The first run is scheduled only if auto-save is on.
		scheduleNext();
	}

	protected IStatus run(IProgressMonitor monitor) {
		try {
			File folder = SEditorPlugin.getDefault().getStateLocation().append("autosave").toFile(); //$NON-NLS-1$
			// Made again on every run in case the folder was removed; its result is not checked.
			folder.mkdirs();
			IViewPart[] views = SEditorPlugin.getDefault().getViewService().getViews();
			for (int i = 0; i < views.length; i++) {
				// Assumes the view service returns only SEditorAbstractView instances.
				SEditorAbstractView view = (SEditorAbstractView) views[i];
				if (!view.isContentAutoSavingDirty())
					continue;
				SEditorDocument document = (SEditorDocument) view.getAdapter(Document.class);
				// The flag is cleared in the finally block, so a failing save does not leave the
				// view marked as auto-saving.
				view.setInAutoSaveFlag(true);
				try {
					// saveTo writes a copy; the view keeps its own document.
					view.saveTo(DocumentFactory.create(new File(folder, document.getAutoSaveName()).toURI(), new HashMap()));
				} finally {
					view.setInAutoSaveFlag(false);
				}
			}
		} finally {
			// Rescheduled even when a save throws, so one failure does not end auto-saving. The
			// exception itself still leaves run.
			scheduleNext();
		}
		return Status.OK_STATUS;
	}

	/**
	 * The next run after the interval, or none while auto-save is off.
	 */
	private void scheduleNext() {
		IPreferenceStore store = SEditorPlugin.getDefault().getPreferenceStore();
		if (store.getBoolean(ISEditorConstants.SE_FSVISION_AUTO_SAVE_KEY))
			schedule(store.getInt(ISEditorConstants.SE_FSVISION_INTERVAL_KEY) * 60000L);
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (ISEditorConstants.SE_FSVISION_AUTO_SAVE_KEY.equals(event.getProperty())
				|| ISEditorConstants.SE_FSVISION_INTERVAL_KEY.equals(event.getProperty())) {
			// Cancelled first, so the new interval counts from now. Turning auto-save off leaves
			// the job unscheduled.
			cancel();
			scheduleNext();
		}
	}
}
