package com.ibm.symphony.ui.actions;

import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XLayoutManager;
import com.sun.star.uno.UnoRuntime;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.UIElement;

/**
 * Hides or shows the office frame's own status bar in the active view, each frame on its own.
 */
public class HideShowStatusBarHandler extends AbstractHandler implements
		IElementUpdater {

	private static final String STATUSBAR = "private:resource/statusbar/statusbar"; //$NON-NLS-1$

	private RichDocumentViewer viewer;

	private WorkbenchWindow window;
	/**
	 * Static, so every instance shares the checked state; each new instance resets it to true.
	 */
	private static boolean isSelected = true;

	public HideShowStatusBarHandler() {
		isSelected = true;
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		window = (WorkbenchWindow) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		viewer = window.getActivePage().getActivePart()
				.getAdapter(RichDocumentViewer.class);

		// The office lays its window out again, which can need the UI thread.
		BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable() {
			public void run() {
				XLayoutManager layoutManager = getLayoutManager(viewer);
				if (layoutManager.isElementVisible(STATUSBAR))
					layoutManager.hideElement(STATUSBAR);
				else {
					// a frame opened while the bar was hidden has never made it, and showElement needs it made
					layoutManager.createElement(STATUSBAR);
					layoutManager.showElement(STATUSBAR);
				}
			}
		});
		alterStatusbarMenuState(viewer);
		return null;
	}

	private static XLayoutManager getLayoutManager(RichDocumentViewer viewer) {
		XPropertySet frame = UnoRuntime.queryInterface(XPropertySet.class,
				viewer.getFrame().getController().getFrame());
		try {
			return UnoRuntime.queryInterface(XLayoutManager.class,
					frame.getPropertyValue("LayoutManager")); //$NON-NLS-1$
		} catch (com.sun.star.uno.Exception e) {
			throw new com.sun.star.uno.RuntimeException(e.getMessage());
		}
	}

	public void updateElement(UIElement element, Map parameters) {
		element.setChecked(isSelected);
	}

	/**
	 * Syncs the toggle state of the matching status bar command with whether the viewer's frame
	 * currently shows its status bar.
	 */
	public static void alterStatusbarMenuState(final RichDocumentViewer viewer) {
		final boolean[] visible = new boolean[1];
		// asked on the UI thread, while the office may be calling back into it
		BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
			public void run() {
				visible[0] = getLayoutManager(viewer).isElementVisible(STATUSBAR);
			}
		});
		boolean shown = visible[0];

		String docTypeName = viewer.getDocument().getClass().getName();
		ICommandService service = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		Command command = null;

		// The command is chosen by substring of the document class name; anything that is not a
		// presentation or writer document falls back to spreadsheet.
		if (docTypeName.indexOf("PresentationDocument") > -1) {
			command = service
					.getCommand("com.ibm.symphony.view.presentation.statusbar");
		} else if (docTypeName.indexOf("WriterDocument") > -1) {
			command = service.getCommand("com.ibm.symphony.view.writer.statusbar");
		} else {
			command = service.getCommand("com.ibm.symphony.view.spreadsheet.statusbar"); //$NON-NLS-1$
		}

		State state = command.getState("org.eclipse.ui.commands.toggleState"); //$NON-NLS-1$
		if (shown) {
			state.setValue(new Boolean(true));
			isSelected = true;
		} else {
			state.setValue(new Boolean(false));
			isSelected = false;
		}
		service.refreshElements(command.getId(), null);
	}

}
