package com.ibm.symphony.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.osgi.framework.Bundle;

import com.ibm.symphony.ui.common.ISEditorConstants;
import com.ibm.symphony.ui.common.ProductHelper;
import com.ibm.symphony.ui.common.WindowHelper;

/** The start: the main window opens as the standalone window, and the plug-in resolves. */
public class StartChecks {

	public void mainWindowOpens() throws Exception {
		IWorkbenchWindow window = Workbench.call(() -> WindowHelper.getInstance().getStandaloneMainWindow());
		assertNotNull(window);
		assertTrue(Workbench.call(() -> window.getShell().isVisible()));
		assertEquals(ISEditorConstants.EMPTY_PERSPECTIVE_ID,
				Workbench.call(() -> window.getActivePage().getPerspective().getId()));
		assertTrue(ProductHelper.isSymphonyProduct(), "plugin_customization.ini makes it the standalone product");
		Bundle bundle = Platform.getBundle("com.ibm.symphony.ui");
		assertTrue((bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0);
	}
}
