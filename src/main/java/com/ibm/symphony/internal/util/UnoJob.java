package com.ibm.symphony.internal.util;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * A job doing UNO work off the UI thread, which the UI thread waits for in an event loop that runs
 * while isRunning() holds.
 */
public abstract class UnoJob extends Job {

	/**
	 * volatile because the job's threads write it and the UI thread's wait loop reads it.
	 */
	private volatile boolean running = false;

	/**
	 * Keeps the running state: set when the job is scheduled (during schedule(), so a wait loop can
	 * start right after it), cleared when run has ended and the result is set.
	 */
	protected IJobChangeListener listener = new JobChangeAdapter() {
		public void scheduled(IJobChangeEvent event) {
			running = true;
		}

		public void done(IJobChangeEvent event) {
			running = false;
			// The waiting loop may sleep until the next event; this one lets it see the end.
			if (PlatformUI.isWorkbenchRunning()) {
				Display display = PlatformUI.getWorkbench().getDisplay();
				if (!display.isDisposed())
					display.wake();
			}
		}
	};

	public UnoJob(String name) {
		super(name);
		// Added in the constructor, so the listener already sees the first schedule().
		addJobChangeListener(listener);
	}

	/**
	 * @return true from schedule() until run has ended
	 */
	public boolean isRunning() {
		return running;
	}
}
