/*
 * Drives the running workbench the way a user does, through its menu bar, the handler service and
 * the office's own dialogs, and checks the documents and views that result. Widget work always
 * goes through Workbench.call onto the UI thread, and every wait, xdotool call and dialog lookup
 * shares the LOAD limit. Most tests open a view with newView, which snapshots the view list, runs
 * the opening job, answers any office dialog from the test thread and polls until exactly one new,
 * loaded view exists. They then close it with close. Static counters in ToolbarRegistry,
 * RecentListener and MacNativeOpenDialog outlive a single test, so tests read them before acting
 * and compare against that value.
 */
package com.ibm.symphony.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.core.commands.Command;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.core.service.util.UnoURLHelper;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.actions.MacNativeOpenDialog;
import com.ibm.symphony.ui.actions.ToggleDelegateHandler;
import com.ibm.symphony.ui.api.IBrandingNames;
import com.ibm.symphony.ui.api.IRecentFileChangeListener;
import com.ibm.symphony.ui.api.IToolbarExtensionRegistry;
import com.ibm.symphony.ui.api.NamingFactory;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.ISEditorConstants;
import com.ibm.symphony.ui.common.SEditorDocument;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.internal.EditorDelegate;
import com.ibm.symphony.ui.internal.EditorView;
import com.ibm.symphony.ui.internal.RecentFileManager;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XLayoutManager;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XModifiable;

/**
 * Commands, menus, office commands, the status bar, recent files and the extension points,
 * driven as a user drives them: through the main window's menus and the handler
 * service.
 */
public class CommandsChecks {

	/** Contributed to toolbarExtReg by the test fragment (fragment.xml). */
	public static class ToolbarRegistry implements IToolbarExtensionRegistry {
		/**
		 * volatile so a count written on the thread that calls the extension is seen by the thread
		 * polling it in waitFor.
		 */
		static volatile int calls;

		public void regToolbarControlSetExtensions() {
			// The start-up test expects this to have run exactly once.
			calls++;
		}
	}

	/** Contributed to recentFileUpdate by the test fragment (fragment.xml). */
	public static class RecentListener implements IRecentFileChangeListener {
		/**
		 * marks counts markChanges calls; the recent files test reads it before opening files and
		 * expects it to have grown by at least two.
		 */
		static volatile int marks, number;

		public void handleChanges() {
			// Reads the count from RecentFileManager at the moment of notification, not when a
			// test looks.
			number = RecentFileManager.getDefault().getRecentFileNumber();
		}

		public void markChanges() {
			// One increment per notification, so opening two files should add at least two.
			marks++;
		}
	}

	/**
	 * The limit handed to every Workbench wait, xdotool call and office dialog lookup in this
	 * class.
	 */
	private static final long LOAD = 90000;

	/**
	 * Contribution id of the View menu item that hides and shows the status bar.
	 */
	private static final String STATUS_BAR = "com.ibm.symphony.view.writer.statusbar";

	/**
	 * Keys are the type strings SEditorDocument.getType returns, values the view ids those
	 * documents must open in.
	 */
	private static final Map<String, String> VIEW_IDS = Map.of("writer", ISEditorConstants.WRITER_VIEW_ID, "spreadsheet",
			ISEditorConstants.CALC_VIEW_ID, "presentation", ISEditorConstants.IMPRESS_VIEW_ID);

	/**
	 * Like Runnable but allowed to throw checked exceptions, so jobs can call UNO and Workbench
	 * helpers directly.
	 */
	interface Job {
		void run() throws Exception;
	}

	private static String xdotool(String... args) throws Exception {
		// Fixes the limit so callers pass only the xdotool arguments.
		return Workbench.xdotool(LOAD, args);
	}

	private static String officeDialog(String title) throws Exception {
		// Returns the window id of the office dialog with this title, which pickTemplate then uses
		// to aim its clicks.
		return Workbench.officeDialog(title, LOAD);
	}

	private static void answer(String dialog, String key) throws Exception {
		// The dialog must exist before the key is sent, or xdotool would type into whatever window
		// has focus.
		officeDialog(dialog);
		// Sent through xdotool as a real key press, because the office dialog is not an SWT shell
		// the test can reach.
		xdotool("key", key);
	}

	/**
	 * Picks the first template of the application in the office's template dialog: its filter list
	 * holds all applications, text documents, spreadsheets, presentations, in that order.
	 */
	private static void pickTemplate(int application) throws Exception {
		// The returned id lets the later mouse click be placed relative to this dialog rather than
		// the screen.
		String window = officeDialog("Templates");
		// Tab moves focus to the filter list and Home selects its first entry, all applications;
		// application then counts Down presses, so 1 gives text documents, 2 spreadsheets and 3
		// presentations.
		xdotool("key", "Tab", "Home");
		for (int i = 0; i < application; i++)
			xdotool("key", "Down");
		// Gives the dialog time to show the templates of the chosen filter before the click lands.
		Thread.sleep(1500);
		// Two clicks of button 1 with 150 between them make a double click at 117,95 inside the
		// dialog, the spot where the first template of the list appears.
		xdotool("mousemove", "--window", window, "117", "95", "click", "--repeat", "2", "--delay", "150", "1");
	}

	private static IWorkbenchWindow window() {
		// Every menu lookup starts from this window's shell, and find uses its shell to skip the
		// main window.
		return WindowHelper.getInstance().getStandaloneMainWindow();
	}

	private static List<IViewPart> views() throws Exception {
		// The view array is copied into a list on the UI thread, so the snapshot stays fixed while
		// views open later.
		return Workbench.call(() -> Arrays.asList(SEditorPlugin.getDefault().getViewService().getViews()));
	}

	/** Runs the job on the UI thread and waits for the one editor view it opens, loaded. */
	private static IViewPart newView(Job job) throws Exception {
		// An empty answer job, for openings that show no office dialog.
		return newView(job, () -> {
		});
	}

	/**
	 * Runs the job on the UI thread, then the answer to the office's dialog on the test thread, and
	 * waits for the one editor view the job opens, loaded.
	 */
	private static IViewPart newView(Job job, Job answer) throws Exception {
		// Taken before the job runs, so the new view is found as the difference from this list.
		List<IViewPart> before = views();
		Workbench.call(() -> {
			// Runs to completion on the UI thread; the answer job runs only after Workbench.call
			// returns.
			job.run();
			return null;
		});
		// Runs on the test thread, where xdotool can press keys in the office dialog the job
		// opened.
		answer.run();
		List<IViewPart> added = new ArrayList<IViewPart>();
		// Each poll rebuilds added from scratch, so a view seen in an earlier poll is not counted
		// twice.
		Workbench.waitFor("a new editor view", LOAD, () -> {
			added.clear();
			for (IViewPart v : SEditorPlugin.getDefault().getViewService().getViews())
				if (!before.contains(v))
					added.add(v);
			// done when the view service is no longer opening it on this (UI) thread's stack
			return added.size() == 1 && !((EditorView) added.get(0)).isBusy()
					&& ((RichDocumentViewer) added.get(0).getAdapter(RichDocumentViewer.class)).getDocument() != null
					&& Arrays.stream(Thread.currentThread().getStackTrace())
							.noneMatch(e -> e.getClassName().equals(EditorDelegate.class.getName()));
		});
		// Exactly one view was added, so this is the one the job opened.
		return added.get(0);
	}

	/** Closes the view without saving: a new document from a dialog may already be modified. */
	private static void close(IViewPart view) throws Exception {
		// Done on the test thread through UNO, before the view service is asked to close the view
		// on the UI thread.
		UnoRuntime.queryInterface(XModifiable.class, model(view)).setModified(false);
		Workbench.call(() -> {
			SEditorPlugin.getDefault().getViewService().close(view);
			return null;
		});
		// close may finish later, so the view list is polled until the view is gone.
		Workbench.waitFor("the view to close", LOAD, () -> !views().contains(view));
	}

	private static SEditorDocument document(IViewPart view) throws Exception {
		// The Document adapter is cast to SEditorDocument, whose type and kind queries the tests
		// use.
		return (SEditorDocument) Workbench.call(() -> view.getAdapter(Document.class));
	}

	private static XComponent model(IViewPart view) throws Exception {
		// The office component behind the view's viewer, reached through its document.
		return Workbench.call(() -> view.getAdapter(RichDocumentViewer.class).getDocument()
				.getXComponent());
	}

	private static void execute(String commandId) throws Exception {
		// Runs the command by id with no triggering event, as a key binding would.
		Workbench.call(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand(commandId, null));
	}

	private static String id(MenuItem item) {
		// Items whose data is not a contribution item yield null and so never match an id.
		return item.getData() instanceof IContributionItem ? ((IContributionItem) item.getData()).getId() : null;
	}

	/** The menu item at the path of contribution ids from the menu bar, each menu shown first as a user opens it. */
	private static MenuItem menuItem(String... path) throws Exception {
		return Workbench.call(() -> {
			// The first id of the path is searched in the menu bar itself.
			Menu menu = window().getShell().getMenuBar();
			MenuItem found = null;
			for (String id : path) {
				// From the second id on, the search moves into the submenu of the item found last.
				if (found != null) {
					menu = found.getMenu();
					// Firing Show lets menus that fill themselves on opening add their items
					// before they are searched.
					menu.notifyListeners(SWT.Show, new Event());
				}
				// When two items share an id, the later one wins, because found is overwritten on
				// each match.
				found = null;
				for (MenuItem item : menu.getItems())
					if (id.equals(id(item)))
						found = item;
				// A missing id fails the test here, naming that id.
				assertNotNull(found, "menu item " + id);
			}
			// The last item of the path, whose menu or selection state the caller reads.
			return found;
		});
	}

	/** The texts of the visible items of the submenu at the path, after showing it. */
	private static List<String> menuTexts(String... path) throws Exception {
		MenuItem cascade = menuItem(path);
		return Workbench.call(() -> {
			// Show is fired on the cascade's own menu so its dynamic items exist before the texts
			// are read.
			cascade.getMenu().notifyListeners(SWT.Show, new Event());
			List<String> texts = new ArrayList<String>();
			for (MenuItem item : cascade.getMenu().getItems())
				texts.add(item.getText());
			// The texts keep menu order, which the recent files test relies on for newest first.
			return texts;
		});
	}

	private static IViewPart newFromFileMenu(String actionId) throws Exception {
		// The New action item, found under File and its New submenu.
		MenuItem item = menuItem(ISEditorConstants.FILE_MENUID, ISEditorConstants.FILE_NEW_MENUID, actionId);
		// A Selection event is what an SWT menu item sends when clicked.
		return newView(() -> item.notifyListeners(SWT.Selection, new Event()));
	}

	private static void activate(IViewPart view) throws Exception {
		Workbench.call(() -> {
			// Menu check states follow the active view, so tests activate a view before reading
			// them.
			SEditorPlugin.getDefault().getViewService().activate(view);
			return null;
		});
	}

	private static void checked(String menu, String item, boolean checked) throws Exception {
		// menuItem walks the menus again on each poll, firing Show each time, so the state read is
		// refreshed.
		Workbench.waitFor(item + " checked " + checked, LOAD, () -> checked == menuItem(menu, item).getSelection());
	}

	/** Whether the office frame of the view shows its own status bar. */
	private static boolean statusBarShown(IViewPart view) throws Exception {
		// The view's office frame is reached from its model through the current controller.
		XFrame frame = UnoRuntime.queryInterface(XModel.class, model(view)).getCurrentController().getFrame();
		// The frame's LayoutManager property answers whether the status bar resource is visible in
		// that frame only.
		return UnoRuntime.queryInterface(XLayoutManager.class, UnoRuntime.queryInterface(XPropertySet.class, frame)
				.getPropertyValue("LayoutManager")).isElementVisible("private:resource/statusbar/statusbar");
	}

	private static void click(MenuItem item) throws Exception {
		Workbench.call(() -> {
			// Triggers the item as a click would, running its action on the UI thread.
			item.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	/** A new hidden office document. */
	private static XComponent load(String url) throws Exception {
		// The desktop comes from the service factory of the plugin's office connection, the same
		// office the views use.
		XComponentLoader desktop = UnoRuntime.queryInterface(XComponentLoader.class, SuperODCPlugin.getDefault()
				.getConnectionService().getServiceFactory().createInstance("com.sun.star.frame.Desktop"));
		// _blank asks for a new frame, and Hidden keeps the document out of sight.
		return desktop.loadComponentFromURL(url, "_blank", 0,
				new PropertyValue[] { new PropertyValue("Hidden", 0, Boolean.TRUE, null) });
	}

	/** An .odt holding the text, written by the office, in the test's home (not a temporary folder). */
	private static File odt(String name, String text) throws Exception {
		// One folder per process id under HOME, so files from separate runs never collide.
		File file = new File(System.getenv("HOME"), "documents-" + ProcessHandle.current().pid() + "/" + name);
		file.getParentFile().mkdirs();
		XComponent doc = load("private:factory/swriter");
		UnoRuntime.queryInterface(XTextDocument.class, doc).getText().setString(text);
		// storeToURL writes the file without tying the in-memory document to it; the URL is built
		// from the file's URI.
		UnoRuntime.queryInterface(XStorable.class, doc).storeToURL(UnoURLHelper.createUNOFileURL(file.toURI().toString()),
				new PropertyValue[0]);
		// Closes the hidden document once its file is written.
		UnoRuntime.queryInterface(XCloseable.class, doc).close(true);
		// Confirms the office really wrote the file before a test relies on it.
		assertTrue(file.isFile());
		return file;
	}

	private static IViewPart open(File file) throws Exception {
		return newView(() -> {
			Map<String, String> props = new HashMap<String, String>();
			// The view service is handed the file under the uri key.
			props.put("uri", file.toURI().toString());
			SEditorPlugin.getDefault().getViewService().open(window(), props);
		});
	}

	/** Presses the button of the message dialog that the UI thread shows now. */
	private static void answerDialog(int buttonId) throws Exception {
		// Polls because the dialog appears only after the UI thread reaches it.
		Workbench.waitFor("a dialog", LOAD, () -> find(Workbench.display().getActiveShell(), buttonId) != null);
		Workbench.call(() -> {
			// The button is found again on the UI thread and pressed with a Selection event.
			find(Workbench.display().getActiveShell(), buttonId).notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	private static Button find(Control control, int buttonId) {
		// Stops at a null shell and at the main window, so only a separate dialog shell can match.
		if (control == null || control.getShell() == window().getShell())
			return null;
		// A button matches when its data is the Integer of the wanted id, the value compared here.
		if (control instanceof Button && Integer.valueOf(buttonId).equals(control.getData()))
			return (Button) control;
		// Depth first over the children; the first matching button found wins.
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button b = find(child, buttonId);
				if (b != null)
					return b;
			}
		return null;
	}

	public void brandingNamesComeFromTheStandardBranding() {
		// The names must come from the standard branding.
		IBrandingNames names = NamingFactory.getNameProvider();
		assertEquals("Productivity Tools", names.getProductName());
		assertEquals("Documents", names.getDocumentProductName());
		assertEquals("Spreadsheets", names.getSpreadsheetProductName());
		assertEquals("Presentations", names.getPresentationG11NDNTProductName());
	}

	public void fileMenuNewActionsOpenBlankDocuments() throws Exception {
		// Each row holds the New action id, the view id it must open in and the document type it
		// must report.
		String[][] cases = { { ISEditorConstants.FILE_NEW_DOCUMENT_ACTIONID, ISEditorConstants.WRITER_VIEW_ID, "writer" },
				{ ISEditorConstants.FILE_NEW_SPREADSHEET_ACTIONID, ISEditorConstants.CALC_VIEW_ID, "spreadsheet" },
				{ ISEditorConstants.FILE_NEW_PRESENTATION_ACTIONID, ISEditorConstants.IMPRESS_VIEW_ID, "presentation" } };
		for (String[] c : cases) {
			MenuItem item = menuItem(ISEditorConstants.FILE_MENUID, ISEditorConstants.FILE_NEW_MENUID, c[0]);
			IViewPart view = newView(() -> item.notifyListeners(SWT.Selection, new Event()));
			assertEquals(c[1], view.getViewSite().getId());
			assertEquals(c[2], document(view).getType());
			// isNew tells a blank document apart from one opened from a file.
			assertTrue(document(view).isNew());
			close(view);
		}
	}

	public void exportToFollowsTheTypeOfTheViewJustOpened() throws Exception {
		IViewPart text = newFromFileMenu(ISEditorConstants.FILE_NEW_DOCUMENT_ACTIONID);
		// With a text document active the File menu lacks Export To; once a presentation is opened
		// and active, it shows.
		assertFalse(menuTexts(ISEditorConstants.FILE_MENUID).contains("Export To"));
		IViewPart presentation = newFromFileMenu(ISEditorConstants.FILE_NEW_PRESENTATION_ACTIONID);
		assertTrue(menuTexts(ISEditorConstants.FILE_MENUID).contains("Export To"));
		close(text);
		close(presentation);
	}

	public void fileMenuHoldsTheDocumentActions() throws Exception {
		// menuItem fails on any missing id, so each assertNotNull passes whenever the lookup
		// returns.
		for (String id : new String[] { ISEditorConstants.FILE_SAVE_ACTIONID, ISEditorConstants.FILE_SAVEAS_ACTIONID,
				"com.ibm.symphony.core.ui.filemenu.SaveAsPwd", "com.ibm.symphony.file.open" })
			assertNotNull(menuItem(ISEditorConstants.FILE_MENUID, id));
		// Export as PDF sits one level down, in the Export submenu.
		assertNotNull(menuItem(ISEditorConstants.FILE_MENUID, ISEditorConstants.FILE_EXPORT,
				"com.ibm.symphony.core.ui.filemenu.ExportAsPDF"));
	}

	public void handlersCreateNewDocumentsOfTheirKind() throws Exception {
		// the office has no spreadsheet template of its own: the user's template folder gets one
		XMultiServiceFactory office = SuperODCPlugin.getDefault().getConnectionService().getServiceFactory();
		// The path of the user's writable template folder, to which the template file name is
		// appended.
		String templates = (String) UnoRuntime.queryInterface(XPropertySet.class,
				office.createInstance("com.sun.star.util.PathSettings")).getPropertyValue("Template_writable");
		XComponent calc = load("private:factory/scalc");
		// Stored with the calc8_template filter so the office lists it among spreadsheet
		// templates.
		UnoRuntime.queryInterface(XStorable.class, calc).storeToURL(templates + "/commands.ots",
				new PropertyValue[] { new PropertyValue("FilterName", 0, "calc8_template", null) });
		UnoRuntime.queryInterface(XCloseable.class, calc).close(true);
		// The same predicate is shared by the three template rows.
		Predicate<SEditorDocument> fromTemplate = SEditorDocument::isNewFromTemplate;
		// Each row holds the command id, the expected type, the kind check and the job that
		// answers the office's dialog; the master document row has no dialog to answer.
		Object[][] cases = {
				{ ISEditorConstants.FILE_NEW_FROM_TEMPLATE_DOCUMENT, "writer", fromTemplate, (Job) () -> pickTemplate(1) },
				{ ISEditorConstants.FILE_NEW_FROM_TEMPLATE_SPREADSHEET, "spreadsheet", fromTemplate, (Job) () -> pickTemplate(2) },
				{ ISEditorConstants.FILE_NEW_FROM_TEMPLATE_PRESENTATION, "presentation", fromTemplate, (Job) () -> pickTemplate(3) },
				{ "com.ibm.symphony.file.new.envelope", "writer", (Predicate<SEditorDocument>) SEditorDocument::isNewEnvelope,
						(Job) () -> answer("Envelope", "alt+i") },
				{ "com.ibm.symphony.file.new.businessCards", "writer",
						(Predicate<SEditorDocument>) SEditorDocument::isNewBusinessCards,
						(Job) () -> answer("Business Cards", "Return") },
				{ "com.ibm.symphony.file.new.labels", "writer", (Predicate<SEditorDocument>) SEditorDocument::isNewLabels,
						(Job) () -> answer("Labels", "Return") },
				{ "com.ibm.symphony.file.new.masterDocument", "writer",
						(Predicate<SEditorDocument>) SEditorDocument::isNewMasterDocument, (Job) () -> {
						} } };
		for (Object[] c : cases) {
			// c[3] answers the dialog on the test thread once the command has run on the UI
			// thread.
			IViewPart view = newView(() -> execute((String) c[0]), (Job) c[3]);
			// The command id is the failure message, naming the row that failed.
			assertEquals(VIEW_IDS.get(c[1]), view.getViewSite().getId(), (String) c[0]);
			assertEquals(c[1], document(view).getType(), (String) c[0]);
			@SuppressWarnings("unchecked")
			Predicate<SEditorDocument> kind = (Predicate<SEditorDocument>) c[2];
			// The predicate checks how the document was created, for example from an envelope or
			// from labels.
			assertTrue(kind.test(document(view)), (String) c[0]);
			close(view);
		}
	}

	public void openHandlerOpensTheChosenFileAndAsksAgainForAMissingOne() throws Exception {
		File file = odt("chosen.odt", "chosen");
		// Queued first, so the first dialog answers a file that does not exist and the code must
		// ask again.
		MacNativeOpenDialog.answers.add(new File(file.getParentFile(), "missing.odt").getPath());
		MacNativeOpenDialog.answers.add(file.getPath());
		// The counter is static and shared by tests, so only the growth from here is checked.
		int shown = MacNativeOpenDialog.shown;
		IViewPart view = newView(() -> {
			// Linux has no native dialog of its own: the code takes the Mac one by os.name
			String os = System.getProperty("os.name");
			// Set for the execute call only and restored in finally, so the rest of the run sees
			// the real name.
			System.setProperty("os.name", "Mac OS X");
			try {
				execute("com.ibm.symphony.file.open");
			} finally {
				System.setProperty("os.name", os);
			}
		});
		// Two shows: one for the missing file, one for the real file.
		assertEquals(shown + 2, MacNativeOpenDialog.shown);
		// The dialog was given a filter naming odt among its filters or filter names.
		assertTrue(MacNativeOpenDialog.filters.stream().anyMatch(f -> f.contains("odt")));
		// The view holds the second answer, the file that exists.
		assertEquals(file.toURI(), document(view).getURI());
		assertEquals(ISEditorConstants.WRITER_VIEW_ID, view.getViewSite().getId());
		close(view);
	}

	public void statusBarComesBackInAViewOpenedWhileItWasHidden() throws Exception {
		// The view that is active when the status bar is hidden.
		IViewPart hidden = newFromFileMenu(ISEditorConstants.FILE_NEW_DOCUMENT_ACTIONID);
		// Hides the status bar of the active view, hidden.
		click(menuItem(ISEditorConstants.VIEW_MENUID, STATUS_BAR));
		IViewPart view = newFromFileMenu(ISEditorConstants.FILE_NEW_DOCUMENT_ACTIONID);
		// A view opened afterwards also starts without it, and the check mark is off.
		assertFalse(statusBarShown(view));
		checked(ISEditorConstants.VIEW_MENUID, STATUS_BAR, false);
		// One click shows it again in the new view.
		click(menuItem(ISEditorConstants.VIEW_MENUID, STATUS_BAR));
		assertTrue(statusBarShown(view));
		checked(ISEditorConstants.VIEW_MENUID, STATUS_BAR, true);
		close(view);
		close(hidden);
	}

	public void statusBarHidesAndShowsTheOwnStatusBarOfEachView() throws Exception {
		IViewPart view = newFromFileMenu(ISEditorConstants.FILE_NEW_DOCUMENT_ACTIONID);
		// other is opened last, so it is the active view when the item is clicked.
		IViewPart other = newFromFileMenu(ISEditorConstants.FILE_NEW_DOCUMENT_ACTIONID);
		assertTrue(statusBarShown(view) && statusBarShown(other));
		click(menuItem(ISEditorConstants.VIEW_MENUID, STATUS_BAR));
		// Only the active view loses its bar.
		assertFalse(statusBarShown(other));
		checked(ISEditorConstants.VIEW_MENUID, STATUS_BAR, false);
		activate(view);
		// Switching to view sets the check mark back on, since view still shows its own bar.
		checked(ISEditorConstants.VIEW_MENUID, STATUS_BAR, true);
		// The first click hides the bar of view, the second shows it again; the check mark follows
		// each time.
		for (boolean on : new boolean[] { false, true }) {
			click(menuItem(ISEditorConstants.VIEW_MENUID, STATUS_BAR));
			assertEquals(on, statusBarShown(view));
			checked(ISEditorConstants.VIEW_MENUID, STATUS_BAR, on);
		}
		// Toggling view left other's bar hidden.
		assertFalse(statusBarShown(other));
		close(other);
		close(view);
	}

	public void toggleCheckMarksShowTheActiveDocumentAfterASwitch() throws Exception {
		IViewPart bold = newFromFileMenu(ISEditorConstants.FILE_NEW_DOCUMENT_ACTIONID);
		// Bold is the item's contribution id in the Format menu.
		checked("com.ibm.symphony.ui.formatMenu", "Bold", false);
		click(menuItem("com.ibm.symphony.ui.formatMenu", "Bold"));
		checked("com.ibm.symphony.ui.formatMenu", "Bold", true);
		// A new view opens as the active one, with Bold off.
		IViewPart plain = newFromFileMenu(ISEditorConstants.FILE_NEW_DOCUMENT_ACTIONID);
		checked("com.ibm.symphony.ui.formatMenu", "Bold", false);
		activate(bold);
		// Switching back shows the bold view's own state.
		checked("com.ibm.symphony.ui.formatMenu", "Bold", true);
		// Bold run in the other view leaves this view's state alone
		activate(plain);
		checked("com.ibm.symphony.ui.formatMenu", "Bold", false);
		click(menuItem("com.ibm.symphony.ui.formatMenu", "Bold"));
		// Bold turned on in plain leaves the other view's mark on as well.
		checked("com.ibm.symphony.ui.formatMenu", "Bold", true);
		activate(bold);
		checked("com.ibm.symphony.ui.formatMenu", "Bold", true);
		close(plain);
		close(bold);
	}

	public void toggledOfficeCommandFromTheMenuFollowsTheOffice() throws Exception {
		// The view service is asked for a new text document directly, without a menu.
		IViewPart view = newView(() -> SEditorPlugin.getDefault().getViewService().create(window(),
				new HashMap<String, String>(Map.of("type", "document"))));
		XText text = UnoRuntime.queryInterface(XTextDocument.class, model(view)).getText();
		text.setString("Hello");
		XTextCursor all = text.createTextCursor();
		// gotoEnd with true extends the cursor over the whole text, so its properties cover every
		// character.
		all.gotoEnd(true);
		XPropertySet chars = UnoRuntime.queryInterface(XPropertySet.class, all);
		Command bold = Workbench.call(() -> PlatformUI.getWorkbench().getService(ICommandService.class)
				.getCommand("com.ibm.symphony.format.bold"));
		// Waits until the command has the toggle handler the view provides, before any menu state
		// is read.
		Workbench.waitFor("the view's Bold handler", LOAD, () -> bold.getHandler() instanceof ToggleDelegateHandler);
		// before Redo and Bold have run, the menu shows what the office reports: nothing to redo
		Workbench.waitFor("Redo disabled", LOAD, () -> !menuItem(ISEditorConstants.EDIT_MENUID, "Redo").getEnabled());
		// 150 is the office's bold weight, set straight on the text so the office reports Bold
		// before the menu runs it.
		chars.setPropertyValue("CharWeight", Float.valueOf(150f));
		// Selects all text, so the office reports the state of the bold text.
		click(menuItem(ISEditorConstants.EDIT_MENUID, "Sym_SelectAll"));
		// The check mark must follow the office before the menu has ever run Bold.
		Workbench.waitFor("the check mark before Bold runs", LOAD, () -> menuItem("com.ibm.symphony.ui.formatMenu", "Bold")
				.getSelection());
		// The first click turns bold off (weight 100), the second turns it back on (weight 150).
		for (boolean on : new boolean[] { false, true }) {
			click(menuItem("com.ibm.symphony.ui.formatMenu", "Bold"));
			float weight = on ? 150f : 100f;
			Workbench.until("the office's weight " + weight, LOAD, () -> weight == ((Float) chars.getPropertyValue("CharWeight")).floatValue());
			Workbench.waitFor("the check mark " + on, LOAD, () -> on == menuItem("com.ibm.symphony.ui.formatMenu", "Bold")
					.getSelection());
		}
		close(view);
	}

	public void recentFilesMenuListsOpenedFilesNewestFirstAndOpensOne() throws Exception {
		File a = odt("recent-a.odt", "a");
		File b = odt("recent-b.odt", "b");
		// The counter is static, so only growth from this value is checked.
		int marks = RecentListener.marks;
		IViewPart viewA = open(a);
		IViewPart viewB = open(b);
		assertTrue(RecentListener.marks >= marks + 2, "the recentFileUpdate contribution was told");
		// Closing a view leaves its file on the recent list.
		close(viewA);
		List<String> texts = menuTexts(ISEditorConstants.FILE_MENUID, ISEditorConstants.FILE_RECENT_FILES_MENUID);
		// b was opened last, so it is entry &1; a is entry &2.
		assertTrue(texts.get(0).startsWith("&1 ") && texts.get(0).endsWith("recent-b.odt"), texts.toString());
		assertTrue(texts.get(1).startsWith("&2 ") && texts.get(1).endsWith("recent-a.odt"), texts.toString());
		// RECENTFILES_KEY[1] is the id of the second entry, which holds file a.
		IViewPart reopened = newView(() -> click(menuItem(ISEditorConstants.FILE_MENUID,
				ISEditorConstants.FILE_RECENT_FILES_MENUID, RecentFileManager.RECENTFILES_KEY[1])));
		assertEquals(a.toURI(), document(reopened).getURI());
		close(reopened);
		close(viewB);
	}

	public void recentFileThatIsGoneIsRemovedWhenTheUserAgrees() throws Exception {
		File gone = odt("recent-gone.odt", "gone");
		// Opening and closing the file puts it first on the recent list.
		close(open(gone));
		// Entries are kept as file paths, not URIs.
		assertEquals(gone.getPath(), RecentFileManager.getDefault().getRecentFiles()[0]);
		Files.delete(gone.toPath());
		MenuItem item = menuItem(ISEditorConstants.FILE_MENUID, ISEditorConstants.FILE_RECENT_FILES_MENUID,
				RecentFileManager.RECENTFILES_KEY[0]);
		// asyncExec returns at once, so the test thread can go on and answer the dialog the
		// selection shows.
		Workbench.display().asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
		// OK is the answer that agrees to remove the missing entry.
		answerDialog(IDialogConstants.OK_ID);
		// Removal may come after the dialog closes, so the list is polled.
		Workbench.waitFor("the entry to go", LOAD,
				() -> !Arrays.asList(RecentFileManager.getDefault().getRecentFiles()).contains(gone.getPath()));
	}

	public void toolbarExtensionRegistryContributionIsCalledAtStart() throws Exception {
		// Exactly one call since start-up, the count ToolbarRegistry keeps.
		Workbench.waitFor("the toolbarExtReg contribution", LOAD, () -> ToolbarRegistry.calls == 1);
	}
}
