/*
 * Stand-in for the RCP platform that loaded this plug-in in its product: the application that
 * runs the workbench with the standalone main window. Not part of the product's own code.
 */
package com.ibm.rcp.platform;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class StandaloneApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		// The advisor's setSaveAndRestore(false) does not reach the Eclipse 4 window model, which is
		// saved and restored unless its persistState option is false.
		System.setProperty("persistState", String.valueOf(false)); //$NON-NLS-1$
		Display display = PlatformUI.createDisplay();
		try {
			int rc = PlatformUI.createAndRunWorkbench(display, new StandaloneWorkbenchAdvisor());
			if (rc == PlatformUI.RETURN_RESTART)
				return IApplication.EXIT_RESTART;
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}
}
