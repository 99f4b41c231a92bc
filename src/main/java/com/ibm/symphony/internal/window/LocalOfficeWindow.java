package com.ibm.symphony.internal.window;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.sun.star.awt.XSystemChildFactory;
import com.sun.star.awt.XWindowPeer;
import com.sun.star.beans.NamedValue;
import com.sun.star.lang.SystemDependent;
import com.sun.star.uno.Any;
import com.sun.star.uno.Type;
import com.sun.star.uno.UnoRuntime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Composite;

/**
 * An office child window inside an SWT composite (X11). The composite is SWT.EMBEDDED (a
 * GtkSocket) or plain: with the office's "gen" VCL plugin the office window is a plain X child
 * window of the composite's own X window; with any other plugin it is plugged into the socket
 * through XEmbed.
 */
public class LocalOfficeWindow {

	private final long handle;

	private final boolean embedded;

	private XWindowPeer peer = null;

	/**
	 * Must be called on the UI thread, as SWT wants.
	 */
	public LocalOfficeWindow(Composite composite) {
		// Fixed for the object's life. It decides between a plain X child window and XEmbed
		// plugging.
		embedded = (composite.getStyle() & SWT.EMBEDDED) != 0;
		if (embedded) {
			// The socket's window ID, which the office window is plugged into.
			handle = composite.embeddedHandle;
		} else {
			// gives the composite an X window of its own, which the office window becomes a child of
			GTK.gtk_widget_realize(composite.handle);
			// gtk_widget_get_window gives null for an unrealized widget, so the realize call above
			// must come first.
			handle = GDK.gdk_x11_window_get_xid(GTK3.gtk_widget_get_window(composite.handle));
		}
	}

	/**
	 * @return the office window, created on the first call
	 */
	public synchronized XWindowPeer getUNOWindowPeer() {
		// The method is synchronized, so concurrent first calls create one child window only.
		// Later calls return the same peer.
		if (peer == null) {
			// Creating the child window makes the office create and lay out a window, which can
			// need the UI thread.
			BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable() {
				public void run() {
					try {
						XSystemChildFactory factory = UnoRuntime.queryInterface(XSystemChildFactory.class,
								SuperODCPlugin.getDefault().getConnectionService().getServiceFactory()
										.createInstance("com.sun.star.awt.Toolkit")); //$NON-NLS-1$
						// Type.HYPER carries the 64-bit X window ID.
						Object parent = new Any(Type.HYPER, Long.valueOf(handle));
						// For XEmbed the parent is a NamedValue sequence: the window ID plus the
						// XEMBED flag.
						if (embedded)
							parent = new Any(new Type(NamedValue[].class), new NamedValue[] {
									new NamedValue("WINDOW", parent), new NamedValue("XEMBED", Boolean.TRUE) }); //$NON-NLS-1$ //$NON-NLS-2$
						peer = factory.createSystemChild(parent, new byte[16], SystemDependent.SYSTEM_XWINDOW);
					} catch (com.sun.star.uno.Exception e) {
						// Wrapped as unchecked so it can leave Runnable.run and reach the caller
						// through BlockingUtility. The peer then stays null, so the next call
						// tries again.
						throw new com.sun.star.uno.RuntimeException(e.getMessage());
					}
				}
			});
		}
		return peer;
	}
}
