package com.ibm.symphony.internal.util;

import org.eclipse.swt.widgets.Display;

/**
 * Runs blocking (UNO) work so that the SWT UI thread keeps dispatching events meanwhile. A UNO call
 * may make the office call back into Java objects on the calling thread, and those callbacks may
 * need the UI thread; if the UI thread made the call itself and blocked, both would wait for each
 * other. Called on the UI thread, the work runs on a thread of its own while the UI thread dispatches
 * events until the work has ended; called on any other thread, it runs right there. Either way the
 * methods return once the work has ended, so its results can be read right after; what the work
 * throws (an unchecked exception or an error) is thrown again to the caller.
 */
public class BlockingUtility {

	/**
	 * Runs work that can need the UI while it blocks, such as office windows being created,
	 * activated or laid out.
	 */
	public static void runBlockingMethodWithUIInteraction(Runnable runnable) {
		runBlocking(runnable, "UNO call with UI interaction"); //$NON-NLS-1$
	}

	/**
	 * Runs work during which the office calls back into the program, such as storing a document
	 * whose dispatches the program intercepts.
	 */
	public static void runBlockingMethodWithCallBack(Runnable runnable) {
		runBlocking(runnable, "UNO call with callback"); //$NON-NLS-1$
	}

	private static void runBlocking(final Runnable runnable, String name) {
		final Display display = Display.getCurrent();
		// Display.getCurrent() is null off the UI thread, so the work runs on the caller's thread
		// and whatever it throws passes straight through.
		if (display == null) {
			runnable.run();
			return;
		}
		// One-element arrays let the anonymous worker hand back its outcome. failure[0] is written
		// before done is set under the lock, and read after done is seen under the same lock, so
		// the UI thread sees it.
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					failure[0] = t;
				} finally {
					synchronized (done) {
						done[0] = true;
					}
					// The UI thread cannot dispose the display while it waits below.
					display.wake();
				}
			}
		}, name);
		worker.start();
		// Each pass dispatches one event, or sleeps until the next one arrives. The worker's
		// wake() ends that sleep once done is set.
		while (!isDone(done)) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Only unchecked exceptions and errors are thrown again. When the work ended normally,
		// failure[0] is null and nothing is thrown.
		if (failure[0] instanceof RuntimeException)
			throw (RuntimeException) failure[0];
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
	}

	private static boolean isDone(boolean[] done) {
		synchronized (done) {
			return done[0];
		}
	}
}
