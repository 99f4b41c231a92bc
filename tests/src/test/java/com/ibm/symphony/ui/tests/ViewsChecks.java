/*
 * Drives the editor's views from outside and checks both the widgets and the files written. It
 * works through the actions, the view service, mouse clicks by xdotool and the office's own API.
 * The checks share static state and rely on running in the order of their names. t02 opens odt and
 * docx, which t04 to t08 reuse; close.odt carries text from t09 through t12; t99 closes every
 * view, and zExit ends the program. Calls that may open a modal dialog go through later, so the
 * test thread stays free to press a button with answer and then collect the outcome with await.
 * Document text is read and changed over UNO off the UI thread, while widgets are reached through
 * Workbench.call.
 */
package com.ibm.symphony.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.core.service.util.UnoURLHelper;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.preferences.utils.EditorWarningDialog;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.actions.CommonAction;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.FileExtensionUtil;
import com.ibm.symphony.ui.common.ISEditorConstants;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.service.ViewService;
import com.ibm.symphony.ui.ui.UIMessage;
import com.ibm.symphony.ui.views.SEditorAbstractView;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.FrameAction;
import com.sun.star.frame.FrameActionEvent;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XFrameActionListener;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XText;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XModifiable;

/**
 * The editor views and the view service: new, open, save, save as, export and close, as
 * the user's actions run them. Dialogs are answered by pressing their buttons.
 */
public class ViewsChecks {

	/**
	 * In milliseconds, so two minutes; it bounds every waitFor of the views and each await.
	 */
	private static final long TIMEOUT = 120000;

	/**
	 * A unique marker held by a result until the UI thread has run the call. This lets await tell
	 * "not run yet" from a real null result, which open gives when it refuses a file or only
	 * activates an existing view.
	 */
	private static final Object PENDING = new Object();

	/**
	 * Static so that every instance writes its files in one place; the constructor creates it only
	 * while it is still null.
	 */
	private static File dir;

	/**
	 * Set by t02 and opened again by t04 and t05, which expect the same view back and then save
	 * into this file.
	 */
	private static File odt;

	private static File docx;

	/**
	 * Opened by t02; after t06 its document's URI is the docx copy, not odt.
	 */
	private static IViewPart odtView;

	private static IViewPart docxView;

	public ViewsChecks() throws Exception {
		if (dir == null)
			dir = Files.createTempDirectory("views").toFile();
	}

	// ---------------------------------------------------------------- the jobs

	public void t01NewDocumentsOpenEachInItsOwnView() throws Exception {
		// A copy of the views before the actions, so newViews counts only the views those actions
		// make.
		Set<IViewPart> before = new HashSet<IViewPart>(views());
		IWorkbenchWindow window = window();
		Workbench.call(() -> {
			for (CommonAction action : new CommonAction[] { new CommonAction.NewDocumentAction(),
					new CommonAction.NewSpreadsheetAction(), new CommonAction.NewPresentationAction() }) {
				// Each action needs the window from init before run; run gets no event, as a menu
				// choice would give.
				action.init(window);
				action.run(null);
			}
			return null;
		});
		// newViews counts only views whose Document exists and which are not busy, so all three
		// have loaded once this wait ends.
		Workbench.waitFor("three new documents", TIMEOUT, () -> newViews(before).size() == 3);
		Map<String, String> viewIds = new HashMap<String, String>();
		Set<String> secondaryIds = new HashSet<String>();
		for (IViewPart view : newViews(before)) {
			Document doc = document(view);
			assertTrue(doc.isNew());
			assertNotNull(model(view));
			// Keyed by document type, so two views of one type would leave fewer than three
			// entries and fail the comparison below.
			viewIds.put(doc.getType(), Workbench.call(() -> view.getViewSite().getId()));
			secondaryIds.add(Workbench.call(() -> view.getViewSite().getSecondaryId()));
		}
		assertEquals(Map.of("writer", "com.ibm.symphony.ui.writer", "spreadsheet", "com.ibm.symphony.ui.spreadsheet",
				"presentation", "com.ibm.symphony.ui.presentation"), viewIds);
		// A set of three means no two of the new views share a secondary id.
		assertEquals(3, secondaryIds.size());
	}

	public void t02OdtAndDocxOpenThroughTheViewService() throws Exception {
		odt = new File(dir, "letter.odt");
		// Both files are made by the office itself through load and storeToURL, so they are real
		// documents in the named filter's format.
		makeText(odt, "writer8", "Hello from odt");
		docx = new File(dir, "memo.docx");
		makeText(docx, "MS Word 2007 XML", "Hello from docx");

		odtView = (IViewPart) await(open(odt));
		// Opening docx stops in a message dialog on the UI thread; it must be answered before
		// await, or await would time out waiting on it.
		AtomicReference<Object> opening = open(docx);
		// answer returns the dialog's labels joined by newlines, which here is the one message.
		assertEquals(UIMessage.getMessage("msg.open.ms"), answer(IDialogConstants.OK_LABEL));
		docxView = (IViewPart) await(opening);

		assertEquals(odt.toURI(), document(odtView).getURI());
		assertEquals("writer", document(odtView).getType());
		assertTrue(text(odtView).contains("Hello from odt"));
		assertEquals(docx.toURI(), document(docxView).getURI());
		assertTrue(text(docxView).contains("Hello from docx"));
	}

	public void t03UnsupportedFileIsRefused() throws Exception {
		File file = new File(dir, "data.xyz");
		Files.writeString(file.toPath(), "no office format");
		int before = views().size();
		AtomicReference<Object> opening = open(file);
		assertEquals(UIMessage.getMessage(UIMessage.MSG_NOTSUPPORT_FORMAT), answer(IDialogConstants.OK_LABEL));
		assertNull(await(opening));
		assertEquals(before, views().size());
	}

	public void t04SameFileAgainActivatesTheFirstView() throws Exception {
		Workbench.call(() -> {
			// The other view is brought to the front first, so the active-part check below proves
			// that opening odt moved the activation.
			service().activate(docxView);
			return null;
		});
		int before = views().size();
		// A file that is already open yields no new view, and open returns null.
		assertNull(await(open(odt)));
		assertEquals(before, views().size());
		assertSame(odtView, Workbench.call(() -> window().getActivePage().getActivePart()));
	}

	public void t05SaveAfterChangeWritesTheFile() throws Exception {
		// SaveAction saves the active view, so odtView has to be in front.
		activate(odtView);
		type(odtView, " Saved words.");
		// Inserting text over UNO marks the model as modified, as typing would.
		assertTrue(modified(odtView));
		run(new CommonAction.SaveAction());
		// An ODF file is a zip whose body text is in content.xml.
		assertTrue(zipEntry(odt, "content.xml").contains("Saved words."));
		assertFalse(modified(odtView));
	}

	public void t06SaveAsWritesAnotherFormat() throws Exception {
		File target = new File(dir, "letter-copy.docx");
		String filter = FileExtensionUtil.getFilterByExtensionID("docx").getID();
		// saveAs writes Word's format, whose body is in word/document.xml, and the view then
		// points at the new file.
		assertTrue(Workbench.call(() -> ((SEditorAbstractView) odtView).saveAs(target.getPath(), filter)));
		assertTrue(zipEntry(target, "word/document.xml").contains("Saved words."));
		assertEquals(target.toURI(), document(odtView).getURI());
		// the Excel save-back warning has no preference to keep a ticked box in: it shows none
		AtomicReference<Object> warned = later(() -> EditorWarningDialog.showWarningDilog(window().getShell(),
				EditorWarningDialog.WT_MSEXCEL_SAVEBACK_ODS));
		// A one-element array lets the wait's lambda hand the found check box out.
		Button[] box = new Button[1];
		Workbench.waitFor("the warning", TIMEOUT, () -> {
			Shell main = WindowHelper.getInstance().getStandaloneMainWindow().getShell();
			for (Shell shell : Workbench.display().getShells())
				if (shell != main && shell.isVisible() && (box[0] = checkBox(shell)) != null)
					return true;
			return false;
		});
		// The box exists in the dialog but is hidden.
		assertFalse(Workbench.call(() -> box[0].isVisible()));
		answer(IDialogConstants.OK_LABEL);
		// Once OK is pressed, the warning's call returns Boolean.TRUE.
		assertEquals(Boolean.TRUE, await(warned));
	}

	public void t07SaveAsWithPasswordNeedsThePassword() throws Exception {
		File target = new File(dir, "secret.odt");
		String filter = FileExtensionUtil.getFilterByExtensionID("odt").getID();
		assertTrue(Workbench.call(() -> ((SEditorAbstractView) odtView).saveAsPwd(target.getPath(), filter, "secret1")));
		// The manifest of an encrypted ODF file holds encryption-data entries.
		assertTrue(zipEntry(target, "META-INF/manifest.xml").contains("encryption-data"));
		XComponent withoutPassword;
		// Loading without the password must fail, whether the office throws or returns null; both
		// end as null here.
		try {
			withoutPassword = load(target, null);
		} catch (Exception refused) {
			withoutPassword = null;
		}
		assertNull(withoutPassword);
		XComponent doc = load(target, "secret1");
		try {
			assertTrue(qi(XTextDocument.class, doc).getText().getString().contains("Saved words."));
		} finally {
			// close(true) in finally, so the hidden document is closed even when the check fails.
			qi(XCloseable.class, doc).close(true);
		}
	}

	public void t08ExportAsPDFWritesAPDF() throws Exception {
		File pdf = new File(dir, "memo.pdf");
		activate(docxView);
		AtomicReference<Object> exporting = later(() -> {
			CommonAction action = new CommonAction.ExportAsPDFAction();
			action.init(window());
			action.run(null);
			return null;
		});
		// the file dialog is the desktop's own: the path is typed into it
		Workbench.typeIntoFileDialog(UIMessage.getMessage(UIMessage.TITLE_EXPORT_PDF), pdf.getPath());
		await(exporting);
		assertTrue(pdf.isFile());
		// ISO-8859-1 maps each byte to one character, so the binary rest of the file cannot break
		// the decoding of the "%PDF" header.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		assertEquals(docx.toURI(), document(docxView).getURI(), "the view keeps its document");
	}

	public void t09CloseChangedDocumentCancelKeepsTheView() throws Exception {
		// closeFile is created once, with "Before closing."; each later check that saves adds its
		// words to it.
		IViewPart view = (IViewPart) await(open(closeFile()));
		type(view, " Kept words.");
		AtomicReference<Object> closing = later(() -> {
			// close asks to save a changed document in a modal dialog, so it runs through later.
			service().close(view);
			return null;
		});
		assertEquals(UIMessage.getMessage(UIMessage.SAVE_CONFIRM_LOCAL_CONTENT), answer(IDialogConstants.CANCEL_LABEL));
		await(closing);
		// Cancel keeps the view with its change; t10 finds it again through viewOf and closes it.
		assertTrue(views().contains(view));
		assertTrue(modified(view));
	}

	public void t10CloseChangedDocumentYesSaves() throws Exception {
		// The view t09 left open, still changed.
		IViewPart view = viewOf(closeFile());
		AtomicReference<Object> closing = later(() -> {
			service().close(view);
			return null;
		});
		answer(IDialogConstants.YES_LABEL);
		await(closing);
		assertFalse(views().contains(view));
		// Yes saved the words t09 typed before the view closed.
		assertTrue(zipEntry(closeFile(), "content.xml").contains("Kept words."));
	}



	public void t11CloseChangedDocumentNoDiscards() throws Exception {
		// t10 closed the view, so a new one is opened.
		IViewPart view = (IViewPart) await(open(closeFile()));
		type(view, " Dropped words.");
		AtomicReference<Object> closing = later(() -> {
			service().close(view);
			return null;
		});
		answer(IDialogConstants.NO_LABEL);
		await(closing);
		assertFalse(views().contains(view));
		String content = zipEntry(closeFile(), "content.xml");
		// The file still holds what t10 saved, but not the words typed here.
		assertTrue(content.contains("Kept words."));
		assertFalse(content.contains("Dropped words."));
	}

	public void t12TabShowsTheChangeAndItsCloseAsks() throws Exception {
		IViewPart view = (IViewPart) await(open(closeFile()));
		type(view, " Tab words.");
		// The tab title starts with "*" while the document is changed.
		Workbench.waitFor("the change mark", TIMEOUT, () -> tab(view).getText().startsWith("*"));
		// A real mouse click on the tab's close button, so the workbench's own close path asks to
		// save.
		clickTabClose(view);
		assertEquals(UIMessage.getMessage(UIMessage.SAVE_CONFIRM_LOCAL_CONTENT), answer(IDialogConstants.CANCEL_LABEL));
		assertTrue(views().contains(view));
		// After Cancel the view stays in front, so SaveAction saves it.
		run(new CommonAction.SaveAction());
		Workbench.waitFor("no change mark after the save", TIMEOUT, () -> !tab(view).getText().startsWith("*"));
		type(view, " Saved on close.");
		Workbench.waitFor("the change mark", TIMEOUT, () -> tab(view).getText().startsWith("*"));
		clickTabClose(view);
		answer(IDialogConstants.YES_LABEL);
		// The close runs on the UI thread from the click, not through later, so awaitClosed waits
		// for it before the file is read.
		awaitClosed(view);
		assertTrue(zipEntry(closeFile(), "content.xml").contains("Saved on close."));
	}

	public void t13ToolWindowOfBusinessCardsLetsOtherViewsClose() throws Exception {
		Set<IViewPart> before = new HashSet<IViewPart>(views());
		// A changed writer document that is to close while the labels' tool window is up.
		run(new CommonAction.NewDocumentAction());
		Workbench.waitFor("a new document", TIMEOUT, () -> newViews(before).size() == 1);
		IViewPart other = newViews(before).get(0);
		type(other, "Changed.");
		Set<IViewPart> withOther = new HashSet<IViewPart>(views());
		// The office shows the Business Cards dialog while the action is still running, so it is
		// started without waiting.
		Workbench.runLater(new CommonAction.NewBusinessCardsAction());
		Workbench.officeDialog("Business Cards", 60000);
		// while the office's modal dialog runs, no view closes
		assertFalse(Workbench.call(() -> other.getAdapter(RichDocumentViewer.class).isSuspendableForClose()));
		// Return accepts the office's dialog, after which the business cards view finishes
		// loading.
		xdotool("key", "Return");
		Workbench.waitFor("the business cards", TIMEOUT, () -> newViews(withOther).size() == 1);
		IViewPart cards = newViews(withOther).get(0);
		activate(other);
		// the office shows its labels' tool window while their frame is active
		Frame frame = cards.getAdapter(RichDocumentViewer.class).getFrame();
		// The frame is activated again on each try until xdotool finds a visible window whose name
		// is exactly "Synchronize".
		Workbench.until("the labels' tool window", TIMEOUT, () -> {
			frame.activate();
			return !xdotool("search", "--onlyvisible", "--name", "^Synchronize$").isBlank();
		});
		// clickClose clicks without moving the office's focus, so it stays on the cards' frame
		// while the other view closes.
		clickClose(other);
		answer(IDialogConstants.NO_LABEL);
		awaitClosed(other);
	}

	public void t14NewDocumentFillsItsView() throws Exception {
		Set<IViewPart> before = new HashSet<IViewPart>(views());
		// The command opens an office dialog before it returns, so it runs through later.
		AtomicReference<Object> creating = later(() -> window().getService(IHandlerService.class)
				.executeCommand("com.ibm.symphony.file.new.labels", null));
		Workbench.officeDialog("Labels", 60000);
		// The view is taken from the service at once, before it has loaded; newViews would not
		// count it yet.
		IViewPart view = Workbench.call(() -> Arrays.stream(service().getViews()).filter(v -> !before.contains(v)).findFirst().get());
		// the office window is made while the view is laid out and may miss the view's size: left 1x1
		xdotool("windowsize", officeWindow(view)[0], "1", "1");
		xdotool("key", "Return");
		await(creating);
		// Only after Return does the labels view finish loading and show up in newViews.
		Workbench.waitFor("the labels", TIMEOUT, () -> newViews(before).size() == 1);
		Control control = view.getAdapter(RichDocumentViewer.class).getControl();
		// The viewer control's size in the form "WxH", as xwininfo prints it, e.g. 800 by 600
		// gives "800x600".
		String size = Workbench.call(() -> control.getSize().x + "x" + control.getSize().y);
		// officeWindow's second entry is the child window's size, which must grow from 1x1 to the
		// control's size.
		Workbench.until("the office window to fill the view, " + size, 10000, () -> officeWindow(view)[1].equals(size));
	}

	public void t15ViewStillLoadingRefusesItsTabClose() throws Exception {
		Set<IViewPart> before = new HashSet<IViewPart>(views());
		Workbench.runLater(new CommonAction.NewBusinessCardsAction());
		String dialog = Workbench.officeDialog("Business Cards", 60000);
		// The view exists while the office's dialog is still up, before its document has loaded.
		IViewPart cards = Workbench.call(() -> Arrays.stream(service().getViews()).filter(v -> !before.contains(v)).findFirst().get());
		clickClose(cards);
		// Gives the close time to act, if it would.
		Thread.sleep(2000);
		// Read before the dialog is answered, while the view is still loading.
		boolean kept = views().contains(cards);
		// The dialog is focused and answered before the check below, so a failure does not leave
		// the office's dialog open for later checks.
		xdotool("windowfocus", "--sync", dialog);
		xdotool("key", "Return");
		assertTrue(kept, "the view closed under the office's dialog");
		// The view that survived the click goes on to load.
		Workbench.waitFor("the business cards", TIMEOUT, () -> newViews(before).contains(cards));
	}

	public void t16SpreadsheetBackInFrontHasItsFrameActive() throws Exception {
		Set<IViewPart> before = new HashSet<IViewPart>(views());
		run(new CommonAction.NewSpreadsheetAction());
		Workbench.waitFor("a new spreadsheet", TIMEOUT, () -> newViews(before).size() == 1);
		IViewPart sheet = newViews(before).get(0);
		// getController().getFrame() gives the office's XFrame of the view, whose isActive tells
		// which frame has the office's activation.
		XFrame frame = Workbench.call(() -> sheet.getAdapter(RichDocumentViewer.class).getFrame())
				.getController().getFrame();
		Workbench.until("the new spreadsheet's frame to be active", 10000, () -> frame.isActive());
		// Clicks the tab of an older view that is showing, so the spreadsheet goes to the back.
		clickTab(Workbench.call(() -> before.stream().filter(v -> tab(v).isShowing()).findFirst().get()));
		Workbench.until("the spreadsheet's frame to be inactive", 10000, () -> !frame.isActive());
		clickTab(sheet);
		Workbench.until("the spreadsheet's frame to be active again", 10000, () -> frame.isActive());
	}

	public void t17SpreadsheetChosenAfterAFileOpenedFromAPresentationKeepsItsFrameActive() throws Exception {
		Set<IViewPart> before = new HashSet<IViewPart>(views());
		run(new CommonAction.NewSpreadsheetAction());
		Workbench.waitFor("a new spreadsheet", TIMEOUT, () -> newViews(before).size() == 1);
		IViewPart sheet = newViews(before).get(0);
		// Added to before so that the next wait counts only the presentation.
		before.add(sheet);
		run(new CommonAction.NewPresentationAction());
		Workbench.waitFor("a new presentation", TIMEOUT, () -> newViews(before).size() == 1);
		// And this one counts only the opened file.
		before.addAll(newViews(before));
		File file = new File(dir, "fromPresentation.odt");
		makeText(file, "writer8", "Opened from a presentation.");
		CommonAction.OpenAction open = new CommonAction.OpenAction();
		// The file is opened while the new presentation is the last view created.
		open.setURI(file.toURI());
		run(open);
		Workbench.waitFor("the opened file", TIMEOUT, () -> newViews(before).size() == 1);
		XFrame frame = Workbench.call(() -> sheet.getAdapter(RichDocumentViewer.class).getFrame())
				.getController().getFrame();
		clickTab(sheet);
		Workbench.until("the spreadsheet's frame to be active", 10000, () -> frame.isActive());
		// the office's own hand-over comes after the tab's activation
		Thread.sleep(3000);
		// Still active after the wait, so the office did not pass activation to a view behind.
		assertTrue(frame.isActive(), "the office's active frame went to a view behind");
	}

	/** Leaves the workbench without changed documents, so it closes without asking. */
	public void t99AllViewsClose() throws Exception {
		for (IViewPart view : views()) {
			Workbench.call(() -> {
				((SEditorAbstractView) view).setPromptSaveDialogEnabled(false);
				service().close(view);
				return null;
			});
		}
		// views copies the service's array, so the closes above do not change the list being
		// looped over.
		assertEquals(0, views().size());
	}

	/** The last check: Exit ends the program. */
	public void zExitWithAChangedSpreadsheetAnsweredNoLogsNoError() throws Exception {
		// The log listener may be called on other threads while this thread reads the list.
		List<String> errors = new CopyOnWriteArrayList<String>();
		// Collects ERROR statuses from the platform log while the program exits.
		ILogListener log = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR)
				errors.add(status.getMessage() + ": " + status.getException());
		};
		Platform.addLogListener(log);
		Set<IViewPart> before = new HashSet<IViewPart>(views());
		run(new CommonAction.NewSpreadsheetAction());
		Workbench.waitFor("a new spreadsheet", TIMEOUT, () -> newViews(before).size() == 1);
		IViewPart view = Workbench.call(() -> newViews(before).get(0));
		// A spreadsheet has no XTextDocument, so the change is made by setting the modified flag
		// directly.
		qi(XModifiable.class, model(view)).setModified(true);
		Workbench.waitFor("the change mark", TIMEOUT, () -> tab(view).getText().startsWith("*"));
		// the office of a busy machine takes its time to deactivate the view's frame
		qi(XModel.class, model(view)).getCurrentController().getFrame().addFrameActionListener(new XFrameActionListener() {
			public void frameAction(FrameActionEvent event) {
				// Holds the office's deactivation for one second, 1000000000 ns.
				if (event.Action == FrameAction.FRAME_DEACTIVATING || event.Action == FrameAction.FRAME_UI_DEACTIVATING)
					LockSupport.parkNanos(1000000000L);
			}

			public void disposing(EventObject event) {
			}
		});
		// The Exit item is looked up in the first menu of the main window's menu bar, by its
		// contribution id.
		MenuItem exit = Workbench.call(() -> Arrays.stream(window().getShell().getMenuBar().getItem(0).getMenu().getItems())
				.filter(i -> i.getData() instanceof IContributionItem
						&& ISEditorConstants.FILE_EXIT_ACTIONID.equals(((IContributionItem) i.getData()).getId()))
				.findFirst().get());
		// Exit asks to save the changed spreadsheet, so the selection is sent through later and
		// answered below.
		later(() -> {
			exit.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		answer(IDialogConstants.NO_LABEL);
		// The condition is that the workbench has stopped running.
		Workbench.until("the program to end", TIMEOUT, () -> !PlatformUI.isWorkbenchRunning());
		Platform.removeLogListener(log);
		// Any ERROR logged during the exit fails the check, with its message and exception listed.
		assertEquals(List.of(), errors);
	}

	// ---------------------------------------------------------------- the program

	private static ViewService service() {
		return SEditorPlugin.getDefault().getViewService();
	}

	private static IWorkbenchWindow window() throws Exception {
		return Workbench.call(() -> WindowHelper.getInstance().getStandaloneMainWindow());
	}

	private static List<IViewPart> views() throws Exception {
		// List.of copies the array, so closing views does not change the returned list.
		return List.of(Workbench.call(() -> service().getViews()));
	}

	/** The views opened since, once their documents have loaded. */
	private static List<IViewPart> newViews(Set<IViewPart> before) {
		List<IViewPart> views = new ArrayList<IViewPart>();
		// Counts views not in before whose Document adapter is set and which are not busy.
		for (IViewPart view : service().getViews())
			if (!before.contains(view) && view.getAdapter(Document.class) != null
					&& !((SEditorAbstractView) view).isBusy())
				views.add(view);
		return views;
	}

	private static IViewPart viewOf(File file) throws Exception {
		// Returns the first view whose document URI matches the file's, or fails.
		for (IViewPart view : views())
			if (file.toURI().equals(document(view).getURI()))
				return view;
		throw new AssertionError("no view of " + file);
	}

	/** Waits until the UI thread has left the view's dispose, in which the office frame closes. */
	private static void awaitClosed(IViewPart view) throws Exception {
		// The condition runs on the thread waitFor uses. When that is nested inside the view's
		// dispose, a SEditorAbstractView frame is still on the stack, so the wait goes on until
		// dispose has returned.
		Workbench.waitFor("the view to close", TIMEOUT, () -> !List.of(service().getViews()).contains(view)
				&& Arrays.stream(Thread.currentThread().getStackTrace())
						.noneMatch(e -> e.getClassName().equals(SEditorAbstractView.class.getName())));
	}

	/** The part's tab, on the UI thread. */
	private static CTabItem tab(IViewPart view) {
		Control control = view.getAdapter(RichDocumentViewer.class).getControl();
		// Climbs from the viewer's control to the child of the CTabFolder, which is the control a
		// CTabItem holds.
		while (!(control.getParent() instanceof CTabFolder))
			control = control.getParent();
		for (CTabItem item : ((CTabFolder) control.getParent()).getItems())
			if (item.getControl() == control)
				return item;
		throw new AssertionError("no tab of " + view);
	}

	/** Clicks the close button of the view's tab with the mouse. */
	private static void clickTabClose(IViewPart view) throws Exception {
		// The view is activated first, as clickClose expects the view's tab to be the active one.
		activate(view);
		clickClose(view);
	}

	/** Clicks the view's tab with the mouse. */
	private static void clickTab(IViewPart view) throws Exception {
		Point at = Workbench.call(() -> {
			Rectangle bounds = tab(view).getBounds();
			// The tab's centre in display coordinates, e.g. bounds x 100 and width 80 give a point
			// at x 140 of the folder.
			return tab(view).getParent().toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		});
		// --sync waits until the pointer has arrived before clicking button 1.
		xdotool("mousemove", "--sync", String.valueOf(at.x), String.valueOf(at.y), "click", "1");
	}

	/** Clicks the close button of the active view's tab, with the office's focus where it is. */
	private static void clickClose(IViewPart view) throws Exception {
		Point at = Workbench.call(() -> {
			CTabItem item = tab(view);
			// CTabItem keeps its close button's area in a private field, read here by reflection.
			Field close = CTabItem.class.getDeclaredField("closeRect");
			close.setAccessible(true);
			Rectangle button = (Rectangle) close.get(item);
			// The centre of that area, turned into display coordinates for the X pointer.
			return item.getParent().toDisplay(button.x + button.width / 2, button.y + button.height / 2);
		});
		xdotool("mousemove", "--sync", String.valueOf(at.x), String.valueOf(at.y), "click", "1");
	}

	private static Document document(IViewPart view) throws Exception {
		return Workbench.call(() -> view.getAdapter(Document.class));
	}

	private static void activate(IViewPart view) throws Exception {
		Workbench.call(() -> {
			service().activate(view);
			return null;
		});
	}

	private static void run(CommonAction action) throws Exception {
		Workbench.call(() -> {
			action.init(window());
			action.run(null);
			return null;
		});
	}

	/** Opens the file through the view service; the result is the view, or null. */
	private static AtomicReference<Object> open(File file) {
		Map<String, Object> properties = new HashMap<String, Object>();
		// The service takes the file as a "uri" string in its properties map.
		properties.put("uri", file.toURI().toString());
		// The service's open may show dialogs, so it runs through later.
		return later(() -> service().open(null, properties));
	}

	/** Runs on the UI thread without waiting for it, so the test can answer its dialogs. */
	private static AtomicReference<Object> later(Callable<Object> callable) {
		AtomicReference<Object> result = new AtomicReference<Object>(PENDING);
		// asyncExec returns at once; the result holds PENDING until the call ends.
		Workbench.display().asyncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Throwable t) {
				// A failure is stored as the result, so await rethrows it on the test thread.
				result.set(t);
			}
		});
		return result;
	}

	private static Object await(AtomicReference<Object> result) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		// Polls every 100 ms until the UI thread has stored a result or TIMEOUT has passed.
		while (result.get() == PENDING) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(100);
		}
		if (result.get() instanceof Throwable)
			throw new AssertionError((Throwable) result.get());
		return result.get();
	}

	/** Waits for a dialog with the button, presses it and returns the dialog's text. */
	private static String answer(String button) throws Exception {
		String[] message = new String[1];
		Workbench.waitFor("a dialog with " + button, TIMEOUT, () -> {
			Shell main = WindowHelper.getInstance().getStandaloneMainWindow().getShell();
			for (Shell shell : Workbench.display().getShells()) {
				// The main window and hidden shells are skipped; the first other shell holding the
				// button wins.
				Button found = shell == main || !shell.isVisible() ? null : button(shell, button);
				if (found != null) {
					List<String> labels = new ArrayList<String>();
					labels(shell, labels);
					message[0] = String.join("\n", labels);
					// The Selection event is sent straight to the button rather than by a mouse
					// click.
					found.notifyListeners(SWT.Selection, new Event());
					return true;
				}
			}
			return false;
		});
		return message[0];
	}

	private static Button button(Composite parent, String text) {
		for (Control control : parent.getChildren()) {
			// Mnemonic '&' marks are dropped on both sides, so "&Yes" matches "Yes".
			if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(text.replace("&", "")))
				return (Button) control;
			if (control instanceof Composite) {
				Button found = button((Composite) control, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static Button checkBox(Composite parent) {
		for (Control control : parent.getChildren()) {
			// Depth first; the first button with the SWT.CHECK style wins.
			Button found = control instanceof Button && (control.getStyle() & SWT.CHECK) != 0 ? (Button) control
					: control instanceof Composite ? checkBox((Composite) control) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void labels(Composite parent, List<String> labels) {
		for (Control control : parent.getChildren()) {
			// Labels with empty text are left out, so the message holds only text the user sees.
			if (control instanceof Label && !((Label) control).getText().isEmpty())
				labels.add(((Label) control).getText());
			if (control instanceof Composite)
				labels((Composite) control, labels);
		}
	}

	/** The office window in the view, as the X server has it: its id and its size "WxH". */
	private static String[] officeWindow(IViewPart view) throws Exception {
		Control control = view.getAdapter(RichDocumentViewer.class).getControl();
		// The X window id of the viewer control's GDK window, reached through SWT's GTK3
		// internals.
		long parent = Workbench.call(() -> GDK.gdk_x11_window_get_xid(GTK3.gtk_widget_get_window(control.handle)));
		Process process = new ProcessBuilder("xwininfo", "-children", "-id", String.valueOf(parent)).start();
		// The dot does not cross lines, so the header line naming the parent, which has no size,
		// is skipped. The first child line gives its hex id and its "WxH", e.g. "0x1c00005" and
		// "640x480" from "640x480+0+0".
		Matcher child = Pattern.compile("(0x\\w+) .*?(\\d+x\\d+)\\+").matcher(new String(process.getInputStream().readAllBytes()));
		assertTrue(child.find(), "an office window in the view");
		return new String[] { child.group(1), child.group(2) };
	}

	private static String xdotool(String... args) throws Exception {
		// Each xdotool run is limited to 60 s; its output is returned, as t13's search uses.
		return Workbench.xdotool(60000, args);
	}

	private static File closeFile() throws Exception {
		File file = new File(dir, "close.odt");
		if (!file.exists())
			makeText(file, "writer8", "Before closing.");
		return file;
	}

	// ---------------------------------------------------------------- the office (off the UI thread)

	private static <T> T qi(Class<T> type, Object object) {
		return UnoRuntime.queryInterface(type, object);
	}

	private static XComponent model(IViewPart view) throws Exception {
		// getXComponent gives the office's document model, which the UNO helpers below query for
		// interfaces.
		return Workbench.call(() -> view.getAdapter(RichDocumentViewer.class).getDocument()
				.getXComponent());
	}

	private static void type(IViewPart view, String words) throws Exception {
		XText text = qi(XTextDocument.class, model(view)).getText();
		// Appends at the end of the body text; false replaces nothing.
		text.insertString(text.getEnd(), words, false);
	}

	private static String text(IViewPart view) throws Exception {
		return qi(XTextDocument.class, model(view)).getText().getString();
	}

	private static boolean modified(IViewPart view) throws Exception {
		return qi(XModifiable.class, model(view)).isModified();
	}

	private static PropertyValue property(String name, Object value) {
		PropertyValue property = new PropertyValue();
		property.Name = name;
		property.Value = value;
		return property;
	}

	private static XComponent load(File file, String password) throws Exception {
		// The Desktop comes from the service factory of the office connection the editor uses.
		XMultiServiceFactory factory = SuperODCPlugin.getDefault().getConnectionService().getServiceFactory();
		XComponentLoader desktop = qi(XComponentLoader.class, factory.createInstance("com.sun.star.frame.Desktop"));
		// Hidden keeps the loaded document out of sight; a password is added only when one is
		// given.
		List<PropertyValue> args = new ArrayList<PropertyValue>(List.of(property("Hidden", Boolean.TRUE)));
		if (password != null)
			args.add(property("Password", password));
		// A null file loads a new empty Writer document; "_blank" opens it in a new frame.
		String url = file == null ? "private:factory/swriter" : UnoURLHelper.createUNOFileURL(file.toURI().toString());
		return desktop.loadComponentFromURL(url, "_blank", 0, args.toArray(new PropertyValue[0]));
	}

	/** Writes a text document with the words, in the format of the office's filter. */
	private static void makeText(File file, String filter, String words) throws Exception {
		XComponent doc = load(null, null);
		try {
			XText text = qi(XTextDocument.class, doc).getText();
			text.insertString(text.getEnd(), words, false);
			// storeToURL writes the file in the filter's format without binding the document to
			// it.
			qi(XStorable.class, doc).storeToURL(UnoURLHelper.createUNOFileURL(file.toURI().toString()),
					new PropertyValue[] { property("FilterName", filter) });
		} finally {
			// The document is closed even when storing fails, so no hidden document stays open.
			qi(XCloseable.class, doc).close(true);
		}
	}

	private static String zipEntry(File file, String name) throws Exception {
		try (ZipFile zip = new ZipFile(file)) {
			ZipEntry entry = zip.getEntry(name);
			// The entry must exist, and the message names the entry and the file.
			assertNotNull(entry, name + " in " + file);
			try (InputStream in = zip.getInputStream(entry)) {
				// Read as UTF-8, the encoding of these XML entries.
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
	}
}
