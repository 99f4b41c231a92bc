/*
 * Tests RichDocumentViewer against the running office. Each check builds a Viewer, which is a
 * shell with a viewer in it created on the UI thread. It sets the input through setInput, then
 * reads documents, frames and files on the test thread. Input files are written beforehand by the
 * office itself, in hidden frames, into a temp directory owned by the instance. Results are
 * checked by loading the saved files back, hidden, and reading their text. Most checks close the
 * viewer and shell in a finally block. hDisposingClosesTheDocumentAndKeepsTheOffice instead
 * disposes the viewer as the subject of the check and then disposes the shell alone.
 */
package com.ibm.symphony.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.core.service.util.UnoURLHelper;
import com.ibm.symphony.document.Document;
import com.ibm.symphony.document.DocumentOperationException;
import com.ibm.symphony.document.SpreadsheetDocument;
import com.ibm.symphony.document.WriterDocument;
import com.ibm.symphony.filetype.extension.FileExtensionInfos;
import com.ibm.symphony.filetype.extension.Filter;
import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.viewers.ContentProvider;
import com.ibm.symphony.viewers.ContentProviderAdapter;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.ibm.symphony.viewers.RichDocumentViewerWrapper;
import com.ibm.symphony.widgets.RichDocument;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XFramesSupplier;
import com.sun.star.frame.XStatusListener;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.table.XCellRange;
import com.sun.star.text.XText;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;

/**
 * The viewer, its frame and its document model, with the real office: each check puts a
 * RichDocumentViewer into a shell of the running workbench, loads through setInput on the UI
 * thread as the editor views do, and looks at the office's side from the test thread.
 */
public class ViewerChecks {

	/**
	 * Created once per instance; writeTextFile and writeSheetFile store their files here, and the
	 * save checks write their copies here too.
	 */
	private final File dir;

	public ViewerChecks() throws Exception {
		dir = Files.createTempDirectory("viewer").toFile();
	}

	/**
	 * A new Writer document from a type-only provider: it starts clean, the viewer's model and
	 * document agree, and the model is found among documents by unique ID but not among
	 * spreadsheets.
	 */
	public void aNewTextDocumentLoadsIntoTheShell() throws Exception {
		Viewer v = open(type("writer"));
		try {
			Document doc = v.viewer.getDocument();
			assertInstanceOf(WriterDocument.class, doc);
			assertEquals("writer", doc.getDocType());
			assertFalse(doc.isDirty());
			assertInstanceOf(RichDocument.class, v.viewer.getControl());
			assertSame(v.viewer.getFrame(), v.viewer.getFrame());
			assertSame(doc, v.viewer.getSymphonyModel());
			assertNotNull(doc.getUniqueID());
			assertSame(doc.getXComponent(), UnoRuntime.queryInterface(XComponent.class, v.viewer.getUnoModel()));
			assertTrue(UnoRuntime.areSame(v.viewer.getUnoModel(), v.viewer.getModelFromDocuments(doc.getUniqueID())));
			assertNull(v.viewer.getModelFromSpreadsheets(doc.getUniqueID()));
			// the office frame lives in the control's X window, in the desktop's frame list
			assertTrue(UnoRuntime.areSame(frameOf(v.viewer), v.viewer.getFrame().getController().getFrame()));
			// The frame name in capitals still finds this viewer.
			assertSame(v.viewer, RichDocumentViewerWrapper.findByFrameName(v.viewer.getFrame().getName().toUpperCase()));
		} finally {
			v.close();
		}
	}

	public void bExistingFilesLoad() throws Exception {
		String odt = writeTextFile("hello.odt", "writer8", "Hello ODF");
		String docx = writeTextFile("hello.docx", "MS Word 2007 XML", "Hello Word");
		String xlsx = writeSheetFile("sheet.xlsx");
		// Each row gives the file, its expected text and the filter ID the document should report
		// after loading.
		for (String[] file : new String[][] { { odt, "Hello ODF", "writer8" }, { docx, "Hello Word", "MS Word 2007 XML" } }) {
			Viewer v = open(url(file[0]));
			try {
				assertInstanceOf(WriterDocument.class, v.viewer.getDocument());
				assertEquals(file[1], text(v.viewer.getDocument()).getString());
				assertEquals(file[2], v.viewer.getDocument().getFilter().getID());
			} finally {
				v.close();
			}
		}
		Viewer v = open(url(xlsx));
		try {
			assertInstanceOf(SpreadsheetDocument.class, v.viewer.getDocument());
			assertEquals("spreadsheet", v.viewer.getDocument().getDocType());
			XSpreadsheetDocument sheets = UnoRuntime.queryInterface(XSpreadsheetDocument.class, v.viewer.getDocument().getXComponent());
			Object sheet = sheets.getSheets().getByName(sheets.getSheets().getElementNames()[0]);
			// The sheet was saved with A1 = 42 and A2 = =A1*2, so cell (column 0, row 1), which is
			// A2, reads 84.0 after the xlsx round trip.
			assertEquals(84.0, UnoRuntime.queryInterface(XCellRange.class, sheet).getCellByPosition(0, 1).getValue());
		} finally {
			v.close();
		}
	}

	public void cNothingToLoadIsAnError() throws Exception {
		// Built without open so that setInput's exception can be asserted here; a "drawing" type
		// leaves the viewer with no document.
		Viewer v = new Viewer();
		try {
			assertThrows(DocumentOperationException.class, () -> v.setInput(type("drawing")));
			assertNull(v.viewer.getDocument());
		} finally {
			v.close();
		}
	}

	public void dDirtyAfterChangeCleanAfterSave() throws Exception {
		Viewer v = open(url(writeTextFile("dirty.odt", "writer8", "One")));
		try {
			Document doc = v.viewer.getDocument();
			assertFalse(doc.isDirty());
			assertFalse(doc.isAutoSavingDirty());
			XText text = text(doc);
			text.insertString(text.getEnd(), " two", false);
			assertTrue(doc.isDirty());
			assertTrue(doc.isAutoSavingDirty());
			File copy = new File(dir, "autosave.odt");
			// The auto-save writes a copy and clears only the auto-saving dirty flag; save then
			// clears the dirty flag as well.
			doc.getPersistable().autoSave(copy.toURI().toString(), doc.getFilter());
			assertTrue(copy.length() > 0);
			assertFalse(doc.isAutoSavingDirty());
			assertTrue(doc.isDirty(), "an auto-save writes a copy");
			doc.getPersistable().save();
			assertFalse(doc.isDirty());
			// Reloading the saved file shows the inserted text: "One" plus " two" gives "One two".
			assertEquals("One two", textOf(load(new File(dir, "dirty.odt").getPath())));
		} finally {
			v.close();
		}
	}

	public void eSaveAsOdfMsAndPdfWritesFilesTheOfficeLoads() throws Exception {
		Viewer v = open(type("writer"));
		try {
			Document doc = v.viewer.getDocument();
			XText text = text(doc);
			text.insertString(text.getEnd(), "Saved as", false);
			File odt = new File(dir, "saved as.odt");
			File docx = new File(dir, "saved.docx");
			File pdf = new File(dir, "saved.pdf");
			// After each saveAs of a document format, the document reports the new filter.
			doc.getPersistable().saveAs(odt.toURI().toURL().toString(), filter("writer8"));
			assertFalse(doc.isDirty());
			assertEquals("writer8", doc.getFilter().getID());
			doc.getPersistable().saveAs(docx.toURI().toURL().toString(), filter("MS Word 2007 XML"));
			assertEquals("MS Word 2007 XML", doc.getFilter().getID());
			// an export-only filter writes a copy, the document stays a .docx
			doc.getPersistable().saveAs(pdf.toURI().toURL().toString(),
					new PropertyValue[] { new PropertyValue("FilterName", 0, "writer_pdf_Export", null) });
			assertEquals("MS Word 2007 XML", doc.getFilter().getID());
			assertEquals("Saved as", textOf(load(odt.getPath())));
			assertEquals("Saved as", textOf(load(docx.getPath())));
			// The first four bytes of a PDF are the "%PDF" header, read as ISO-8859-1 so each byte
			// is one character.
			assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
			close(load(pdf.getPath()));
			// A path whose parent is a file, and not a directory, cannot be written, and saveAs
			// throws.
			assertThrows(DocumentOperationException.class,
					() -> doc.getPersistable().saveAs(new File(docx, "below a file.odt").toURI().toURL().toString(), filter("writer8")));
		} finally {
			v.close();
		}
	}

	public void fBoldReportsItsStateToStatusListeners() throws Exception {
		Viewer v = open(type("writer"));
		try {
			XText text = text(v.viewer.getDocument());
			text.insertString(text.getEnd(), "Bold text", false);
			Frame frame = v.viewer.getFrame();
			Dispatcher bold = frame.getDispatch(".uno:Bold");
			List<Object> states = new CopyOnWriteArrayList<>();
			XStatusListener listener = new XStatusListener() {
				public void statusChanged(FeatureStateEvent event) {
					states.add(event.State);
				}

				public void disposing(EventObject event) {
				}
			};
			bold.removeListener(listener);
			bold.addListener(listener);
			// The listener first reports Bold as FALSE; after selecting all and dispatching Bold,
			// a TRUE state must arrive. Each wait fails after 10 s.
			Workbench.waitFor("the first Bold state", 10000, () -> states.contains(Boolean.FALSE));
			frame.getDispatch("SelectAll").dispatch(new PropertyValue[0]);
			bold.dispatch(new PropertyValue[0]);
			Workbench.waitFor("Bold on", 10000, () -> states.contains(Boolean.TRUE));
			bold.removeListener(listener);
			// A command the office does not know gives no Dispatcher.
			assertNull(frame.getDispatch(".uno:NoSuchCommandAnywhere"));
		} finally {
			v.close();
		}
	}

	public void gADelegateGetsTheOfficesOwnSave() throws Exception {
		Viewer v = open(url(writeTextFile("delegate.odt", "writer8", "Delegated")));
		try {
			List<String> calls = new CopyOnWriteArrayList<>();
			Frame frame = v.viewer.getFrame();
			// Two delegates are added for Save before updateDispatches, and the office's own Save
			// then calls only the second one, as the assertions below require.
			frame.addDispatchDelegate(".uno:Save", args -> calls.add("first"));
			frame.addDispatchDelegate(".uno:Save", args -> {
				StringBuilder names = new StringBuilder("second");
				for (Object a : args)
					names.append(' ').append(((PropertyValue) a).Name);
				calls.add(names.toString());
			});
			frame.updateDispatches();
			XText text = text(v.viewer.getDocument());
			text.insertString(text.getEnd(), " changed", false);
			// as the office's menus and keys do: the office dispatches through the frame
			XDispatchHelper helper = UnoRuntime.queryInterface(XDispatchHelper.class,
					factory().createInstance("com.sun.star.frame.DispatchHelper"));
			// Dispatched through the office's DispatchHelper on the office frame, not through the
			// viewer's Frame.
			helper.executeDispatch(UnoRuntime.queryInterface(XDispatchProvider.class, frameOf(v.viewer)), ".uno:Save", "", 0,
					new PropertyValue[0]);
			assertEquals(1, calls.size());
			assertTrue(calls.get(0).startsWith("second"), calls.get(0));
			// A Save dispatched through the viewer's Frame passes its arguments to the delegate,
			// whose record lists the argument names: "second CommandID".
			frame.getDispatch("Save").dispatch(new PropertyValue[] { new PropertyValue("CommandID", 0, "save", null) });
			assertEquals("second CommandID", calls.get(1));
			// Still dirty, and the file on disk still holds the original text, so the delegates
			// replaced the office's save.
			assertTrue(v.viewer.getDocument().isDirty(), "the office did not save by itself");
			assertEquals("Delegated", textOf(load(new File(dir, "delegate.odt").getPath())));
		} finally {
			v.close();
		}
	}

	public void hDisposingClosesTheDocumentAndKeepsTheOffice() throws Exception {
		Viewer v = open(type("spreadsheet"));
		XFrame frame = frameOf(v.viewer);
		String name = v.viewer.getFrame().getName();
		XComponent component = v.viewer.getDocument().getXComponent();
		List<String> disposed = new CopyOnWriteArrayList<>();
		component.addEventListener(new com.sun.star.lang.XEventListener() {
			public void disposing(EventObject event) {
				disposed.add("document");
			}
		});
		// The document has no changes, so the viewer can be suspended for close without a prompt.
		assertTrue(Workbench.call(() -> v.viewer.isSuspendableForClose()));
		Workbench.call(() -> {
			v.viewer.dispose();
			return null;
		});
		assertTrue(Workbench.call(() -> v.viewer.getControl().isDisposed()));
		// Disposing the viewer disposed the office document once, took the frame from the
		// desktop's frame list and from the frame-name lookup.
		assertEquals(List.of("document"), disposed);
		assertNull(RichDocumentViewerWrapper.findByFrameName(name));
		XFramesSupplier desktop = UnoRuntime.queryInterface(XFramesSupplier.class, factory().createInstance("com.sun.star.frame.Desktop"));
		for (int i = 0; i < desktop.getFrames().getCount(); i++)
			assertFalse(UnoRuntime.areSame(frame, desktop.getFrames().getByIndex(i)));
		// the office still works
		assertEquals("Hello ODF", textOf(load(writeTextFile("after.odt", "writer8", "Hello ODF"))));
		// The viewer is already disposed, so only the shell is left to dispose.
		v.shell();
	}

	// --- helpers

	/** A viewer in a shell of its own */
	private static class Viewer {
		RichDocumentViewer viewer;

		Shell shell;

		Viewer() throws Exception {
			Workbench.call(() -> {
				shell = new Shell(Workbench.display());
				shell.setLayout(new FillLayout());
				shell.setBounds(10, 10, 900, 700);
				viewer = new RichDocumentViewer(shell);
				shell.open();
				shell.layout();
				return null;
			});
		}

		/**
		 * Runs on the UI thread, as the editor views load; an exception from viewer.setInput
		 * reaches the caller, which cNothingToLoadIsAnError relies on.
		 */
		void setInput(ContentProvider input) throws Exception {
			Workbench.call(() -> {
				viewer.setInput(input);
				return null;
			});
		}

		void shell() throws Exception {
			Workbench.call(() -> {
				shell.dispose();
				return null;
			});
		}

		/**
		 * The viewer is disposed before its parent shell.
		 */
		void close() throws Exception {
			Workbench.call(() -> {
				viewer.dispose();
				shell.dispose();
				return null;
			});
		}
	}

	private static Viewer open(ContentProvider input) throws Exception {
		Viewer v = new Viewer();
		v.setInput(input);
		return v;
	}

	private static ContentProvider type(String type) {
		return new ContentProviderAdapter() {
			// Asynchronous mode with only a document type and no URL, which asks the viewer for a
			// new document of that type.
			public boolean isAsyncMode() {
				return true;
			}

			public String getType() {
				return type;
			}
		};
	}

	/**
	 * A provider with only a file URL, which makes the viewer load an existing file.
	 */
	private static ContentProvider url(String path) throws Exception {
		URL url = new File(path).toURI().toURL();
		return new ContentProviderAdapter() {
			public URL getURL() {
				return url;
			}
		};
	}

	private static Filter filter(String id) {
		// Searches every known filter by ID and throws an AssertionError when none matches.
		for (Filter f : FileExtensionInfos.INSTANCE.getAllFilters())
			if (f.getID().equals(id))
				return f;
		throw new AssertionError("no filter " + id);
	}

	private static XFrame frameOf(RichDocumentViewer viewer) {
		// The office's own frame, reached through the model's current controller and not through
		// the viewer's Frame wrapper, so the two can be compared.
		return UnoRuntime.queryInterface(com.sun.star.frame.XModel.class, viewer.getDocument().getXComponent())
				.getCurrentController().getFrame();
	}

	private static XMultiServiceFactory factory() {
		return SuperODCPlugin.getDefault().getConnectionService().getServiceFactory();
	}

	private static XText text(Document doc) {
		return UnoRuntime.queryInterface(XTextDocument.class, doc.getXComponent()).getText();
	}

	private static XComponent load(String path) throws Exception {
		XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, factory().createInstance("com.sun.star.frame.Desktop"));
		// Opened hidden in a new frame so that no view shows it; the caller must close it, which
		// textOf does.
		return loader.loadComponentFromURL(UnoURLHelper.createUNOFileURL(new File(path).toURI().toString()), "_blank", 0,
				new PropertyValue[] { new PropertyValue("Hidden", 0, Boolean.TRUE, null) });
	}

	private static void close(XComponent doc) throws Exception {
		UnoRuntime.queryInterface(XCloseable.class, doc).close(true);
	}

	private static String textOf(XComponent doc) throws Exception {
		// The document is closed even when reading its text fails, so no hidden document stays
		// open.
		try {
			return UnoRuntime.queryInterface(XTextDocument.class, doc).getText().getString();
		} finally {
			close(doc);
		}
	}

	private String writeTextFile(String name, String filter, String content) throws Exception {
		XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, factory().createInstance("com.sun.star.frame.Desktop"));
		XComponent doc = loader.loadComponentFromURL("private:factory/swriter", "_blank", 0,
				new PropertyValue[] { new PropertyValue("Hidden", 0, Boolean.TRUE, null) });
		XText text = UnoRuntime.queryInterface(XTextDocument.class, doc).getText();
		// Inserts at the end of an empty new document, so the file holds exactly the given text.
		text.insertString(text.getEnd(), content, false);
		File file = new File(dir, name);
		// Stored with the given filter to a file in the temp directory; the plain path is returned
		// for url and load.
		UnoRuntime.queryInterface(XStorable.class, doc).storeToURL(UnoURLHelper.createUNOFileURL(file.toURI().toString()),
				new PropertyValue[] { new PropertyValue("FilterName", 0, filter, null) });
		close(doc);
		return file.getPath();
	}

	private String writeSheetFile(String name) throws Exception {
		XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, factory().createInstance("com.sun.star.frame.Desktop"));
		XComponent doc = loader.loadComponentFromURL("private:factory/scalc", "_blank", 0,
				new PropertyValue[] { new PropertyValue("Hidden", 0, Boolean.TRUE, null) });
		XSpreadsheetDocument sheets = UnoRuntime.queryInterface(XSpreadsheetDocument.class, doc);
		XCellRange sheet = UnoRuntime.queryInterface(XCellRange.class, sheets.getSheets().getByName(sheets.getSheets().getElementNames()[0]));
		// A1 holds 42 and A2 a formula doubling it, which bExistingFilesLoad reads back as 84.0
		// after the xlsx round trip.
		sheet.getCellByPosition(0, 0).setValue(42);
		sheet.getCellByPosition(0, 1).setFormula("=A1*2");
		File file = new File(dir, name);
		UnoRuntime.queryInterface(XStorable.class, doc).storeToURL(UnoURLHelper.createUNOFileURL(file.toURI().toString()),
				new PropertyValue[] { new PropertyValue("FilterName", 0, "Calc MS Excel 2007 XML", null) });
		close(doc);
		return file.getPath();
	}
}
