package com.ibm.symphony.widgets;

import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.internal.EnvironmentVariable;
import com.ibm.symphony.internal.window.LocalOfficeWindow;
import com.sun.star.awt.PosSize;
import com.sun.star.awt.XWindow;
import com.sun.star.uno.UnoRuntime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The SWT control that hosts an office window. The office window keeps the control's size, and
 * the control hands its focus on to the office: to the active in-place frame if there is one, else
 * to the document's own window. The office calls run on a thread of their own, in order, so the
 * UI thread never waits for the office.
 */
public class RichDocument extends Composite {
	private static final Logger logger = Logger.getLogger(RichDocument.class.getPackage().getName());

	/**
	 * A single daemon thread: office calls run one at a time in the order they were queued, and
	 * this thread never keeps the JVM from exiting.
	 */
	private static final ExecutorService officeCalls = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "office window"); //$NON-NLS-1$
			thread.setDaemon(true);
			return thread;
		}
	});

	private final LocalOfficeWindow officeWindow;

	/**
	 * Volatile, so a frame set on one thread is seen by the read in setFocus.
	 */
	private volatile Frame inplaceFrame = null;

	private boolean focusFlag = true;

	public RichDocument(Composite parent) {
		// as BasePreferencePage: a plain composite for the "gen" plugin, a socket for the others
		super(parent, "gen".equals(EnvironmentVariable.getVariable("SAL_USE_VCLPLUGIN")) ? SWT.NONE : SWT.EMBEDDED); //$NON-NLS-1$ //$NON-NLS-2$
		officeWindow = new LocalOfficeWindow(this);
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				// Read here on the UI thread, since SWT allows getClientArea only there; the task
				// sees these numbers even if the control resizes again before it runs.
				final Rectangle area = getClientArea();
				officeCalls.execute(new Runnable() {
					public void run() {
						// an office window must not be made for an X window that is gone
						if (isDisposed())
							return;
						try {
							// If queryInterface gives null, the NullPointerException is caught
							// below and only logged.
							XWindow window = UnoRuntime.queryInterface(XWindow.class, officeWindow.getUNOWindowPeer());
							window.setPosSize(0, 0, area.width, area.height, PosSize.POSSIZE);
						} catch (RuntimeException e) {
							logger.log(Level.WARNING, e.getMessage());
						}
					}
				});
			}
		});
	}

	public LocalOfficeWindow getOfficeWindow() {
		return officeWindow;
	}

	/**
	 * @param frame the in-place frame that is active now, or null when in-place editing ends
	 */
	public void setInplaceFrame(Frame frame) {
		inplaceFrame = frame;
	}

	/**
	 * @param focusFlag false while the focus must stay out of the office, such as while the
	 *            document is being closed
	 */
	public void setFocusFlag(boolean focusFlag) {
		this.focusFlag = focusFlag;
	}

	public boolean setFocus() {
		// The SWT focus is taken at once, and its result is returned before the office call has
		// run.
		boolean focused = super.setFocus();
		if (focusFlag) {
			// Copied, so the queued task uses the frame that was active when setFocus was called,
			// even if setInplaceFrame changes it first.
			final Frame frame = inplaceFrame;
			officeCalls.execute(new Runnable() {
				public void run() {
					try {
						if (frame != null) {
							frame.activate();
							// Runs only after activate, so the focus lands in the in-place frame's
							// component window rather than in the document's own window.
							frame.getController().getFrame().getComponentWindow().setFocus();
						} else {
							XWindow window = UnoRuntime.queryInterface(XWindow.class, officeWindow.getUNOWindowPeer());
							window.setFocus();
						}
					} catch (RuntimeException e) {
						logger.log(Level.WARNING, e.getMessage());
					}
				}
			});
		}
		return focused;
	}
}
