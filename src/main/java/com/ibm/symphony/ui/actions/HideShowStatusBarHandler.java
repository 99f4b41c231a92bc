package com.ibm.symphony.ui.actions;

import com.ibm.symphony.viewers.RichDocumentViewer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.UIElement;

/**
 * Toggles the status line items of the active frame, remembering them per frame and per document
 * type so they can be put back later.
 */
public class HideShowStatusBarHandler extends AbstractHandler implements
		IElementUpdater {

	private Map docTypeShow;
	private Map frameShow = new HashMap();
	private IContributionItem[] items;
	private RichDocumentViewer viewer;

	private Map frameItems = new HashMap();
	private Map docTypeItems;
	private String docTypeName;
	private WorkbenchWindow window;
	private IStatusLineManager statusLineManager;
	/**
	 * Static, so every instance shares the checked state; each new instance resets it to true.
	 */
	private static boolean isSelected = true;

	public HideShowStatusBarHandler() {
		docTypeShow = new HashMap();
		docTypeItems = new HashMap();
		isSelected = true;
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		window = (WorkbenchWindow) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		viewer = (RichDocumentViewer) window.getActivePage().getActivePart()
				.getAdapter(RichDocumentViewer.class);

		// The document's class name is the key for the per-document-type maps.
		docTypeName = viewer.getDocument().getClass().getName();

		if (statusLineManager == null) {
			statusLineManager = window.getStatusLineManager();
		}

		// A missing entry counts as false, that is, not hidden.
		Object o = docTypeShow.get(docTypeName);

		boolean docshow = false;
		if (o == null)
			docshow = false;
		else if (o instanceof Boolean)
			docshow = ((Boolean) o).booleanValue();

		o = frameShow.get(viewer.getFrame());

		boolean frameshow = false;
		if (o == null)
			frameshow = false;
		else if (o instanceof Boolean)
			frameshow = ((Boolean) o).booleanValue();

		{
			final boolean frameshow2 = frameshow;
			final boolean docshow2 = docshow;
			// Hides the status line items of the current frame, or restores
			// the ones remembered for the frame or the document type.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {

					// If the frame is not marked hidden and the status line has items, the items
					// are saved under the frame and under the document type, then removed.
					if (!frameshow2) {
						if (statusLineManager.getItems() != null
								&& statusLineManager.getItems().length > 0) {
							frameItems.remove(viewer.getFrame());
							frameItems.put(viewer.getFrame(), statusLineManager
									.getItems());

							docTypeItems.remove(docTypeName);
							docTypeItems.put(docTypeName, statusLineManager
									.getItems());

							statusLineManager.removeAll();
							frameShow.put(viewer.getFrame(), new Boolean(true));
							docTypeShow.put(docTypeName, new Boolean(true));
						} else if (docshow2) {
							items = (IContributionItem[]) docTypeItems
									.get(docTypeName);
							if (items != null && items.length > 0) {
								for (int i = 0; i < items.length; i++) {
									statusLineManager.add(items[i]);
								}
								frameShow.put(viewer.getFrame(), new Boolean(
										false));
							}
						}
					} else {
						// The frame is marked hidden, so its own saved items are put back and
						// forgotten.
						items = (IContributionItem[]) frameItems.get(viewer
								.getFrame());
						if (items != null && items.length > 0) {
							for (int i = 0; i < items.length; i++) {
								statusLineManager.add(items[i]);
							}
							frameItems.remove(viewer.getFrame());
							frameShow.put(viewer.getFrame(), new Boolean(false));
						}
					}
					statusLineManager.update(false);
				}
			});
		}
		alterStatusbarMenuState(viewer);
		return null;
	}

	public void updateElement(UIElement element, Map parameters) {
		element.setChecked(isSelected);
	}

	/**
	 * Syncs the toggle state of the matching status bar command with whether the status line
	 * currently has items.
	 */
	public static void alterStatusbarMenuState(RichDocumentViewer viewer) {
		WorkbenchWindow window = (WorkbenchWindow) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		IStatusLineManager statusLineManager = window.getStatusLineManager();
		IContributionItem[] items = statusLineManager.getItems();

		String docTypeName = viewer.getDocument().getClass().getName();
		ICommandService service = (ICommandService) PlatformUI.getWorkbench()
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
		if (items != null && items.length > 0) {
			state.setValue(new Boolean(true));
			isSelected = true;
		} else {
			state.setValue(new Boolean(false));
			isSelected = false;
		}
		service.refreshElements(command.getId(), null);
	}

}
