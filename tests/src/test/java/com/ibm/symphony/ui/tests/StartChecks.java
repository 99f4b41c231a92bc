package com.ibm.symphony.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.ISEditorConstants;
import com.ibm.symphony.ui.common.ProductHelper;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.internal.EditorDelegate;
import com.ibm.symphony.ui.internal.EditorView;
import com.ibm.symphony.ui.views.OleFrameListeners;
import com.ibm.symphony.viewers.RichDocumentViewer;

/**
 * The start: the main window opens as the standalone window, and the plug-in resolves; the file that
 * StartTest names on the command line opens; a second start on the workspace gives the first one's window;
 * another plug-in's contribution to an extension point loads; no window model is written.
 */
public class StartChecks {

	/**
	 * The first start's window is shown, in the empty perspective, and the plug-in is at least
	 * resolved.
	 */
	public void mainWindowOpens() throws Exception {
		IWorkbenchWindow window = Workbench.call(() -> WindowHelper.getInstance().getStandaloneMainWindow());
		assertNotNull(window);
		assertTrue(Workbench.call(() -> window.getShell().isVisible()));
		assertEquals(ISEditorConstants.EMPTY_PERSPECTIVE_ID,
				Workbench.call(() -> window.getActivePage().getPerspective().getId()));
		assertTrue(ProductHelper.isSymphonyProduct(), "plugin_customization.ini makes it the standalone product");
		Bundle bundle = Platform.getBundle("com.ibm.symphony.ui");
		// Bundle states are bit flags, so this mask passes when the plug-in is resolved, starting
		// or active.
		assertTrue((bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0);
	}

	public void commandLineFileOpens() throws Exception {
		String[] args = Platform.getApplicationArgs();
		// StartTest passes the file as the last argument, so the last application argument is
		// taken.
		URI uri = new File(args[args.length - 1]).toURI();
		// Polls for up to 60 seconds until the lambda returns true.
		Workbench.waitFor("the file named on the command line in a view", 60000, () -> {
			for (IViewPart view : SEditorPlugin.getDefault().getViewService().getViews()) {
				// Views without a Document adapter are passed over.
				Document doc = view.getAdapter(Document.class);
				// loaded, and the view service no longer opening it on this (UI) thread's stack
				if (doc != null && uri.equals(doc.getURI()) && !((EditorView) view).isBusy()
						&& view.getAdapter(RichDocumentViewer.class).getDocument() != null)
					return Arrays.stream(Thread.currentThread().getStackTrace())
							.noneMatch(e -> e.getClassName().equals(EditorDelegate.class.getName()));
			}
			// No view has the file loaded yet, so waitFor polls again.
			return false;
		});
	}

	/** Another plug-in's oleFrame listener (tests/contributor) loads: the plug-in exports what the listener's interface takes. */
	public void oleFrameListenerOfAnotherPluginLoads() {
		assertTrue(Arrays.stream(OleFrameListeners.getInstance().getOleFrameListeners()).anyMatch(
				l -> "com.ibm.symphony.ui.tests.contributor".equals(FrameworkUtil.getBundle(l.getClass()).getSymbolicName())),
				"the listener of com.ibm.symphony.ui.tests.contributor");
	}

	/** Kept in the workspace for the second start, which StartTest makes with the file still open at the first one's exit. */
	public void fileMenuOfTheFirstStart() throws Exception {
		// Waits for the file first, so the menu is read in the same state as after the restart.
		commandLineFileOpens();
		// The list's toString form is written, and the restart check compares against that same
		// form.
		Files.writeString(firstStartsFileMenu(), fileMenuTexts().toString());
	}

	public void afterRestartGivesTheFirstStartsFileMenu() throws Exception {
		commandLineFileOpens();
		// The second start must show the same File menu texts, submenus included, as the first
		// start recorded.
		assertEquals(Files.readString(firstStartsFileMenu()), fileMenuTexts().toString());
	}

	/** The workbench's periodic save, every minute in StartTest, writes no window model, here or in the workspace. */
	public void windowModelIsNotWritten() throws Exception {
		// 75 seconds outlasts one save interval of a minute, with 15 seconds to spare.
		Thread.sleep(75000);
		Path workspace = Path.of(Platform.getInstanceLocation().getURL().toURI());
		// Both the current directory and the workspace's e4 workbench folder must stay free of the
		// file.
		for (Path xmi : List.of(Path.of("workbench.xmi").toAbsolutePath(),
				workspace.resolve(".metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi")))
			assertFalse(Files.exists(xmi), xmi.toString());
	}

	/**
	 * Inside the workspace, so the file is still there at the second start.
	 */
	private static Path firstStartsFileMenu() throws Exception {
		return Path.of(Platform.getInstanceLocation().getURL().toURI()).resolve("first-start-file-menu.txt");
	}

	/** The File menu's texts and those of its submenus, each shown first as a user opens it. */
	private static List<String> fileMenuTexts() throws Exception {
		return Workbench.call(() -> {
			// Item 0 of the menu bar is taken as the File menu; moving it breaks both checks.
			Menu file = WindowHelper.getInstance().getStandaloneMainWindow().getShell().getMenuBar().getItem(0).getMenu();
			// Sending Show fills menus whose items are built as they open; without it those items
			// would be missing.
			file.notifyListeners(SWT.Show, new Event());
			List<String> texts = new ArrayList<String>();
			for (MenuItem item : file.getItems()) {
				texts.add(item.getText());
				if (item.getMenu() != null) {
					// Only one level of submenus is read; deeper entries are not listed.
					item.getMenu().notifyListeners(SWT.Show, new Event());
					for (MenuItem sub : item.getMenu().getItems())
						texts.add(item.getText() + " > " + sub.getText());
				}
			}
			return texts;
		});
	}
}
