/*
 * Drives the UNO dispatch API from the office's side. On first use, a Basic module holding the
 * CALLER text is installed in the office's application libraries, and its Dispatch and Outcome
 * functions are kept as XScripts. Each check starts a command through Dispatch, then reads
 * Outcome, polling where the answer comes later, and compares State and Result with the open views
 * and the files written. The checks share static state: the temp directory, and the writer and
 * calc views that bOpenFileAndNewDocument sets and later checks use. That check must therefore run
 * before those checks, and zQuitClosesTheWorkbench, which ends the workbench, must run last.
 */
package com.ibm.symphony.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.core.service.util.UnoURLHelper;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.common.SEditorUtil;
import com.ibm.symphony.ui.uno.ToplevelVBAAPIs;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.beans.PropertyValue;
import com.sun.star.container.XNameContainer;
import com.sun.star.frame.DispatchResultState;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.script.XLibraryContainer;
import com.sun.star.script.provider.XScript;
import com.sun.star.script.provider.XScriptProvider;
import com.sun.star.script.provider.XScriptProviderFactory;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XModifiable;

/**
 * The UNO dispatch API as an office-side caller uses it: a Basic macro in the office creates
 * com.ibm.symphony.ui.uno.ToplevelAPIs through the office's service manager and calls
 * dispatchWithNotification with a Basic listener, which keeps State and Result for the check to read.
 */
public class UnoApiChecks {

	/**
	 * Dispatch resets the globals and creates the service by name. It passes a listener built with
	 * the prefix "Done_", so the finished event reaches Done_dispatchFinished, which stores State
	 * and Result and sets gDone. gState starts at -1, so a command that was never answered shows
	 * no real state. Dispatch returns true only when the service was created. The closing empty
	 * string gives the module a final line break after the join.
	 */
	private static final String CALLER = String.join("\n",
			"Global gDone As Boolean, gState As Integer, gResult As Variant",
			"Function Dispatch(ByVal sName As String, ByVal sComplete As String, ByVal aArgs As Variant) As Boolean",
			"  Dim oUrl As New com.sun.star.util.URL",
			"  oUrl.Name = sName : oUrl.Complete = sComplete",
			"  gDone = False : gState = -1 : gResult = Empty",
			"  oApi = GetProcessServiceManager().createInstance(\"com.ibm.symphony.ui.uno.ToplevelAPIs\")",
			"  oApi.dispatchWithNotification(oUrl, aArgs, CreateUnoListener(\"Done_\", \"com.sun.star.frame.XDispatchResultListener\"))",
			"  Dispatch = Not IsNull(oApi)",
			"End Function",
			"Sub Done_dispatchFinished(oEvent)",
			"  gState = oEvent.State : gResult = oEvent.Result : gDone = True",
			"End Sub",
			"Sub Done_disposing(oEvent)",
			"End Sub",
			"Function Outcome() As Variant",
			"  Outcome = Array(gDone, gState, gResult)",
			"End Function", "");

	/**
	 * Both are null until the first start fetches them together; zQuitClosesTheWorkbench invokes
	 * dispatch directly, so an earlier check must have called start.
	 */
	private static XScript dispatch, outcome;

	/**
	 * Created by the first writeFile; the later checks resolve a.odt, b.odt and other names in it,
	 * so a writeFile must have run before them.
	 */
	private static File dir;

	/** the writer view opened from a.odt and the spreadsheet view opened from private:factory/scalc */
	private static IViewPart writer, calc;

	/**
	 * The component context of the connected office; its service manager creates the library
	 * container, and its singleton lookup gives the script provider factory.
	 */
	private static XComponentContext office() {
		return SuperODCPlugin.getDefault().getConnectionService().getComponentContext();
	}

	private static PropertyValue pv(String name, Object value) {
		PropertyValue p = new PropertyValue();
		p.Name = name;
		p.Value = value;
		return p;
	}

	/** Starts the command through the Basic caller; returns {done, State, Result} as the listener left them. */
	private static Object[] start(String name, String complete, PropertyValue... args) throws Exception {
		// The library is installed and the two scripts are fetched once per run; every later start
		// reuses the cached XScripts.
		if (dispatch == null) {
			XLibraryContainer libraries = UnoRuntime.queryInterface(XLibraryContainer.class, office().getServiceManager()
					.createInstanceWithContext("com.sun.star.script.ApplicationScriptLibraryContainer", office()));
			// Guarded by hasByName, so the library is created only when the container does not
			// already have it.
			if (!libraries.hasByName("UnoApiTest"))
				libraries.createLibrary("UnoApiTest");
			// The library is loaded before its module container is read and changed.
			libraries.loadLibrary("UnoApiTest");
			XNameContainer library = UnoRuntime.queryInterface(XNameContainer.class, libraries.getByName("UnoApiTest"));
			// An existing Caller module is replaced, so the office always runs the current CALLER
			// text and not a module left in the library.
			if (library.hasByName("Caller"))
				library.replaceByName("Caller", CALLER);
			else
				library.insertByName("Caller", CALLER);
			// A script provider from the master factory, with an empty context, serves scripts of
			// the application location, which is where the library was installed.
			XScriptProvider scripts = UnoRuntime.queryInterface(XScriptProviderFactory.class,
					office().getValueByName("/singletons/com.sun.star.script.provider.theMasterScriptProviderFactory"))
					.createScriptProvider("");
			// Each script URI names library, module and function, with the Basic language and the
			// application location, matching where CALLER was put.
			outcome = scripts.getScript("vnd.sun.star.script:UnoApiTest.Caller.Outcome?language=Basic&location=application");
			dispatch = scripts.getScript("vnd.sun.star.script:UnoApiTest.Caller.Dispatch?language=Basic&location=application");
		}
		// Dispatch takes the name, the complete URL and the arguments; the empty out-parameter
		// arrays only satisfy XScript.invoke. A TRUE result means the office could create the
		// service.
		assertEquals(Boolean.TRUE, dispatch.invoke(new Object[] { name, complete, args }, new short[1][], new Object[1][]),
				"the office created the service by its name");
		// Read at once, without waiting: commands that answer before dispatchWithNotification
		// returns already show done as TRUE here, and others still show FALSE.
		return outcome();
	}

	/**
	 * Basic's Array comes back as an Object[] of {gDone, gState, gResult}.
	 */
	private static Object[] outcome() throws Exception {
		return (Object[]) outcome.invoke(new Object[0], new short[1][], new Object[1][]);
	}

	/** Runs the command and waits for the listener; returns {State, Result}. */
	private static Object[] call(String name, String complete, PropertyValue... args) throws Exception {
		Object[] done = start(name, complete, args);
		// Polls every 100 ms and fails after 60 s with no answer.
		long end = System.currentTimeMillis() + 60000;
		while (!Boolean.TRUE.equals(done[0])) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(name + " was not answered");
			Thread.sleep(100);
			done = outcome();
		}
		// Basic returns State as some Number, so it is narrowed to short to compare with the
		// DispatchResultState constants; for example, a SUCCESS answer becomes
		// DispatchResultState.SUCCESS.
		return new Object[] { ((Number) done[1]).shortValue(), done[2] };
	}

	private static XComponent model(IViewPart view) throws Exception {
		// The viewer is fetched on the UI thread; its frame, controller and model are then read on
		// the test thread through the office bridge.
		RichDocumentViewer viewer = Workbench.call(() -> view.getAdapter(RichDocumentViewer.class));
		return UnoRuntime.queryInterface(XComponent.class, viewer.getFrame().getController().getModel());
	}

	private static String frameName(IViewPart view) throws Exception {
		return Workbench.call(() -> view.getAdapter(RichDocumentViewer.class)).getFrame().getName();
	}

	private static IViewPart[] views() throws Exception {
		return Workbench.call(() -> SEditorPlugin.getDefault().getViewService().getViews());
	}

	/** the open view of the model */
	private static IViewPart viewOf(Object model) throws Exception {
		// Compared with UnoRuntime.areSame, since two Java proxies of one office object need not
		// be the same Java reference; returns null when no view shows the model.
		for (IViewPart view : views())
			if (UnoRuntime.areSame(model(view), model))
				return view;
		return null;
	}

	private static boolean isOpen(IViewPart view) throws Exception {
		return Arrays.asList(views()).contains(view);
	}

	private static void setText(IViewPart view, String text) throws Exception {
		UnoRuntime.queryInterface(XTextDocument.class, model(view)).getText().setString(text);
	}

	/** the text of an ODF file */
	private static String text(File file) throws Exception {
		// Returns content.xml as raw XML, so the checks test with contains and the markup around
		// the text does not matter.
		try (ZipFile zip = new ZipFile(file)) {
			return new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String url(File file) {
		// The same conversion is used to store files and to compare with XModel.getURL in
		// bOpenFileAndNewDocument.
		return UnoURLHelper.createUNOFileURL(file.toURI().toString());
	}

	/** a document of the office in a hidden frame of its own, outside the views */
	private static XComponent load(String url) throws Exception {
		XComponentLoader desktop = UnoRuntime.queryInterface(XComponentLoader.class,
				SuperODCPlugin.getDefault().getConnectionService().getServiceFactory().createInstance("com.sun.star.frame.Desktop"));
		// The Hidden property keeps the document out of sight, and "_blank" gives it a new frame,
		// so no view of the workbench shows it.
		return desktop.loadComponentFromURL(url, "_blank", 0, new PropertyValue[] { pv("Hidden", Boolean.TRUE) });
	}

	private static File writeFile(String name, String content) throws Exception {
		if (dir == null)
			dir = Files.createTempDirectory("unoapi").toFile();
		File file = new File(dir, name);
		// The file is written by the office itself in writer8 format from a hidden new Writer
		// document, which is then closed with close(true).
		XComponent doc = load("private:factory/swriter");
		UnoRuntime.queryInterface(XTextDocument.class, doc).getText().setString(content);
		UnoRuntime.queryInterface(XStorable.class, doc).storeToURL(url(file), new PropertyValue[] { pv("FilterName", "writer8") });
		UnoRuntime.queryInterface(XCloseable.class, doc).close(true);
		return file;
	}

	public void aImmediateAnswers() throws Exception {
		// Uses start alone, with no polling: each command here is expected to answer before
		// dispatch returns, so done[0] is already TRUE.
		Object[] done = start("GetLocale", "");
		assertEquals(Boolean.TRUE, done[0]);
		assertEquals(DispatchResultState.SUCCESS, ((Number) done[1]).shortValue());
		assertEquals(Platform.getNL(), done[2]);

		SEditorUtil.setCurWorkingPath("/tmp/unoapi-work");
		done = start("GetCurWorkPath4VBA", "");
		assertEquals(Boolean.TRUE, done[0]);
		// This VBA command answers a plain state of 1, not a DispatchResultState constant, so it
		// is compared as an int.
		assertEquals(1, ((Number) done[1]).intValue());
		assertEquals("/tmp/unoapi-work", done[2]);

		// SaveAs needs both FrameName and FilterName; without one it fails before any save is queued
		done = start("SaveAs", "/tmp/unoapi-never.odt", pv("FilterName", "writer8"));
		assertEquals(Boolean.TRUE, done[0]);
		assertEquals(DispatchResultState.FAILURE, ((Number) done[1]).shortValue());
		done = start("SaveAs", "/tmp/unoapi-never.odt", pv("FrameName", "any"));
		assertEquals(Boolean.TRUE, done[0]);
		assertEquals(DispatchResultState.FAILURE, ((Number) done[1]).shortValue());
		// Neither failed SaveAs created the target file.
		assertFalse(new File("/tmp/unoapi-never.odt").exists());
	}

	public void bOpenFileAndNewDocument() throws Exception {
		File a = writeFile("a.odt", "first text");
		// The answer's Result is the opened model; viewOf ties it to a view, which later checks
		// keep as writer.
		Object[] result = call("Open", a.getPath());
		assertEquals(DispatchResultState.SUCCESS, result[0]);
		XComponent model = (XComponent) AnyConverter.toObject(XComponent.class, result[1]);
		writer = viewOf(model);
		assertNotNull(writer, "the answered model is the document of an open view");
		assertEquals(url(a), UnoRuntime.queryInterface(XModel.class, model).getURL());

		result = call("Open", "private:factory/scalc");
		assertEquals(DispatchResultState.SUCCESS, result[0]);
		model = (XComponent) AnyConverter.toObject(XComponent.class, result[1]);
		calc = viewOf(model);
		assertNotNull(calc);
		assertTrue(UnoRuntime.queryInterface(XServiceInfo.class, model).supportsService("com.sun.star.sheet.SpreadsheetDocument"));

		// a path that names no file opens nothing
		assertEquals(DispatchResultState.FAILURE, call("Open", new File(dir, "missing.odt").getPath())[0]);
		// Exactly the two views opened above; the missing file added none.
		assertEquals(2, views().length);
	}

	public void cSaveSaveAsSaveSelf() throws Exception {
		String frame = frameName(writer);
		setText(writer, "saved by Save");
		// The FrameName argument picks the view; Save writes back to a.odt, where the document was
		// loaded from.
		assertEquals(DispatchResultState.SUCCESS, call("Save", "", pv("FrameName", frame))[0]);
		assertTrue(text(new File(dir, "a.odt")).contains("saved by Save"));

		File b = new File(dir, "b.odt");
		// After this SaveAs the document's location is b.odt, so the SaveSelf below writes b.odt
		// and not a.odt.
		assertEquals(DispatchResultState.SUCCESS,
				call("SaveAs", b.getPath(), pv("FrameName", frame), pv("FilterName", "writer8"))[0]);
		assertTrue(text(b).contains("saved by Save"));

		setText(writer, "saved by SaveSelf");
		assertEquals(DispatchResultState.SUCCESS, call("SaveSelf", "", pv("FrameName", frame), pv("Author", "unoapi"))[0]);
		assertTrue(text(b).contains("saved by SaveSelf"));

		// A frame without a view is stored through the model's XSymphonyModel, which LibreOffice lacks:
		// the answer is FAILURE, nothing is written, and the bridge goes on working.
		File c = writeFile("c.odt", "outside the views");
		XComponent hidden = load(url(c));
		UnoRuntime.queryInterface(XModel.class, hidden).getCurrentController().getFrame().setName("unoapi-hidden");
		UnoRuntime.queryInterface(XTextDocument.class, hidden).getText().setString("changed");
		assertEquals(DispatchResultState.FAILURE, call("Save", "", pv("FrameName", "unoapi-hidden"))[0]);
		// Still modified and unchanged on disk, so the failed Save stored nothing.
		assertTrue(UnoRuntime.queryInterface(XModifiable.class, hidden).isModified());
		assertTrue(text(c).contains("outside the views"));
		UnoRuntime.queryInterface(XCloseable.class, hidden).close(true);
	}

	public void dSetTitle() throws Exception {
		// SetTitle takes the document's unique ID in the complete URL and the new title in
		// changeTitle.
		String id = Workbench.call(() -> writer.getAdapter(RichDocumentViewer.class)).getSymphonyModel()
				.getUniqueID();
		assertEquals(DispatchResultState.SUCCESS, call("SetTitle", id, pv("changeTitle", "Title from the office"))[0]);
		assertEquals("Title from the office", Workbench.call(() -> writer.getTitle()));
	}

	public void eVBACommands() throws Exception {
		String frame = frameName(writer);
		setText(writer, "saved by Save4VBA");
		// VBA commands answer 1 for success and 0 for failure; Save4VBA writes b.odt, the file the
		// document was saved as in cSaveSaveAsSaveSelf.
		assertEquals((short) 1, call("Save4VBA", "", pv("FrameName", frame))[0]);
		assertTrue(text(new File(dir, "b.odt")).contains("saved by Save4VBA"));

		// the extension of the document's save filter is added to a file name without one
		assertEquals((short) 1, call("SaveAs4VBA", "", pv("FrameName", frame), pv("FileName", new File(dir, "d").getPath()))[0]);
		assertTrue(text(new File(dir, "d.odt")).contains("saved by Save4VBA"));
		// After SaveAs4VBA the document's name is the new file name with the added extension.
		assertEquals("d.odt", call("GetDocumentName4VBA", "", pv("FrameName", frame))[1]);
		// an extension in capitals is the filter's own, and no second one is added
		assertEquals((short) 1, call("SaveAs4VBA", "", pv("FrameName", frame), pv("FileName", new File(dir, "E.ODT").getPath()))[0]);
		assertTrue(text(new File(dir, "E.ODT")).contains("saved by Save4VBA"));
		// an argument of the wrong type leaves the ones after it in force
		assertEquals("E.ODT", call("GetDocumentName4VBA", "", pv("SaveChanges", "yes"), pv("FrameName", frame))[1]);

		// The window state comes back in Result and also maximizes the workbench window's shell.
		Object[] result = call("SetWindowState4VBA", "", pv("FrameName", frame), pv("WindowState", ToplevelVBAAPIs.WINDOWSTATE_MAX));
		assertEquals((short) 1, result[0]);
		assertEquals(ToplevelVBAAPIs.WINDOWSTATE_MAX, ((Number) result[1]).intValue());
		assertTrue(Workbench.call(() -> writer.getSite().getWorkbenchWindow().getShell().getMaximized()));
		assertEquals(ToplevelVBAAPIs.WINDOWSTATE_MAX, ((Number) call("GetWindowState4VBA", "", pv("FrameName", frame))[1]).intValue());
		call("SetWindowState4VBA", "", pv("FrameName", frame), pv("WindowState", ToplevelVBAAPIs.WINDOWSTATE_NORMAL));
		assertFalse(Workbench.call(() -> writer.getSite().getWorkbenchWindow().getShell().getMaximized()));
		assertEquals(ToplevelVBAAPIs.WINDOWSTATE_NORMAL, ((Number) call("GetWindowState4VBA", "", pv("FrameName", frame))[1]).intValue());

		// Close4VBA whose save fails keeps the changed document open
		File folder = new File(dir, "folder.odt");
		// A directory named folder.odt makes the save to that path fail.
		assertTrue(folder.mkdir());
		setText(writer, "not saved");
		assertEquals((short) 0, call("Close4VBA", "", pv("FrameName", frame), pv("SaveChanges", Boolean.TRUE),
				pv("FileName", folder.getPath()), pv("DisplayAlerts", Boolean.FALSE))[0]);
		assertTrue(isOpen(writer));

		// Close4VBA without saving a changed document, CloseAll4VBA for one document type
		assertEquals((short) 1, call("Close4VBA", "", pv("FrameName", frame), pv("SaveChanges", Boolean.FALSE))[0]);
		assertFalse(isOpen(writer));
		assertFalse(text(new File(dir, "d.odt")).contains("not saved"));
		// DisplayAlerts false closes without a prompt; only the spreadsheet view is closed.
		assertEquals((short) 1, call("CloseAll4VBA", "", pv("DocumentType", "spreadsheet"), pv("DisplayAlerts", Boolean.FALSE))[0]);
		assertFalse(isOpen(calc));
	}

	public void fCloseAndCloseAll() throws Exception {
		File a = new File(dir, "a.odt");
		// Reopens a.odt, which cSaveSaveAsSaveSelf left on disk in the temp directory.
		IViewPart view = viewOf(AnyConverter.toObject(XComponent.class, call("Open", a.getPath())[1]));
		setText(view, "saved by Close");
		// For Close, the complete URL carries the frame name, and SaveChanges saves before
		// closing.
		assertEquals(DispatchResultState.SUCCESS, call("Close", frameName(view), pv("SaveChanges", Boolean.TRUE))[0]);
		assertFalse(isOpen(view));
		assertTrue(text(a).contains("saved by Close"));
		// a frame name that no view or viewer has
		assertEquals(DispatchResultState.FAILURE, call("Close", "unoapi-none")[0]);

		IViewPart text = viewOf(AnyConverter.toObject(XComponent.class, call("Open", "private:factory/swriter")[1]));
		IViewPart sheet1 = viewOf(AnyConverter.toObject(XComponent.class, call("Open", "private:factory/scalc")[1]));
		IViewPart sheet2 = viewOf(AnyConverter.toObject(XComponent.class, call("Open", "private:factory/scalc")[1]));
		// CloseAll closes every view whose document is of the named type: both spreadsheets go and
		// the text document stays.
		assertEquals(DispatchResultState.SUCCESS, call("CloseAll", "SpreadsheetDocument")[0]);
		assertFalse(isOpen(sheet1));
		assertFalse(isOpen(sheet2));
		assertTrue(isOpen(text));
	}

	/** the last check: Quit ends the workbench (and with it the office, so no answer comes back) */
	public void zQuitClosesTheWorkbench() throws Exception {
		// Invoked directly, with no outcome read: the office ends with the workbench, so no answer
		// can be read back.
		dispatch.invoke(new Object[] { "Quit", "", new PropertyValue[] { pv("Quit", Boolean.TRUE) } }, new short[1][],
				new Object[1][]);
		// Polls every 100 ms, for up to 60 s, until the workbench stops running.
		long end = System.currentTimeMillis() + 60000;
		while (PlatformUI.isWorkbenchRunning()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the workbench did not close");
			Thread.sleep(100);
		}
	}
}
