package com.ibm.symphony.viewers;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.core.service.util.UnoURLHelper;
import com.ibm.symphony.document.Document;
import com.ibm.symphony.document.DocumentOperationException;
import com.ibm.symphony.document.PresentationDocument;
import com.ibm.symphony.document.SpreadsheetDocument;
import com.ibm.symphony.document.WriterDocument;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.internal.frame.UnoFrame;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.javaapi.SymphonyDocument;
import com.ibm.symphony.javaapi.viewer.SymphonyViewer;
import com.ibm.symphony.widgets.RichDocument;
import com.sun.star.awt.PosSize;
import com.sun.star.awt.XWindow;
import com.sun.star.beans.NamedValue;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XContainerQuery;
import com.sun.star.container.XEnumeration;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.container.XNameContainer;
import com.sun.star.frame.StartModule;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XController;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XFramesSupplier;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.io.XInputStream;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.lang.XSingleServiceFactory;
import com.sun.star.lib.uno.adapter.InputStreamToXInputStreamAdapter;
import com.sun.star.lib.uno.adapter.OutputStreamToXOutputStreamAdapter;
import com.sun.star.ui.test.XUITest;
import com.sun.star.uno.Any;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.Type;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XChangesBatch;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XModifiable;
import com.sun.star.view.XSelectionChangeListener;
import com.sun.star.view.XSelectionSupplier;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Shows an office document in a RichDocument control: an office frame lives in the control's
 * window and loads what a ContentProvider describes. The UNO work runs through BlockingUtility, so
 * the UI keeps dispatching events while the office loads, shows its dialogs and calls back.
 */
public class RichDocumentViewer implements SymphonyViewer {
	private static final Logger logger = Logger.getLogger(RichDocumentViewer.class.getPackage().getName());

	/**
	 * The factory URL of a new text document. The labels, business cards and master document URLs
	 * are built on it.
	 */
	private static final String WRITER = "private:factory/swriter"; //$NON-NLS-1$

	/**
	 * Numbers frames across all viewers so each frame gets its own name. Guarded by the class
	 * lock.
	 */
	private static int frameCount = 0;

	private RichDocument control;

	/**
	 * Made on the first load and reused by every later load of this viewer. Null until then, and
	 * always null in a forwarding subclass.
	 */
	private XFrame xFrame;

	private UnoFrame frame;

	/**
	 * Replaced only by a load that succeeded; a failed load keeps the previous document.
	 */
	private Document document;

	/**
	 * Kept for load(int), which loads it again.
	 */
	private ContentProvider input;

	/**
	 * Guarded by its own lock: listeners may be added on any thread, and are notified on the UI
	 * thread from a copy.
	 */
	private final List selectionListeners = new ArrayList();

	/**
	 * Builds nothing; for subclasses that forward to another viewer.
	 */
	protected RichDocumentViewer() {
	}

	public RichDocumentViewer(Composite parent) {
		control = new RichDocument(parent);
		// Stays registered with the wrapper until dispose.
		RichDocumentViewerWrapper.add(this);
	}

	/**
	 * Loads what the provider describes into the viewer's frame; returns once it is loaded.
	 * 
	 * @throws DocumentOperationException if the office loads nothing, also when the user cancels a
	 *             dialog that makes a new document
	 */
	public void setInput(ContentProvider input) throws DocumentOperationException {
		// Kept even if the load below fails, so load(int) can try it again.
		this.input = input;
		open(input, input.asTemplate());
	}

	public Frame getFrame() {
		return frame;
	}

	/**
	 * @return the frame of the object being edited in place in the document, or null
	 */
	public Frame getInplaceFrame() {
		if (xFrame == null)
			return null;
		// The active child frame of the document's frame is the one editing an object in place. A
		// new wrapper is made on each call.
		XFrame active = UnoRuntime.queryInterface(XFramesSupplier.class, xFrame).getActiveFrame();
		return active == null ? null : new UnoFrame(active);
	}

	public Document getDocument() {
		return document;
	}

	public Control getControl() {
		return control;
	}

	/**
	 * The listeners hear of selection changes in the office document, on the UI thread.
	 */
	public void addSelectionChangeListener(ISelectionChangedListener listener) {
		synchronized (selectionListeners) {
			selectionListeners.add(listener);
		}
	}

	public void removeSelectionChangeListener(ISelectionChangedListener listener) {
		synchronized (selectionListeners) {
			selectionListeners.remove(listener);
		}
	}

	/**
	 * @return false while the office shows a modal dialog, when closing the frame would pull the
	 *         document from under it; a tool window that stays open beside the document, such as
	 *         the one that synchronizes labels, does not count
	 */
	public boolean isSuspendableForClose() {
		// An array so the runnable can hand its result back.
		final boolean[] suspendable = new boolean[] { true };
		BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
			public void run() {
				// the office's UI test service gives the dialog that runs last, and whether it is modal
				XUITest test = UnoRuntime.queryInterface(XUITest.class, create("com.sun.star.ui.test.UITest")); //$NON-NLS-1$
				// A window state without a "Modal" entry, or with any value but "true", counts as
				// suspendable.
				suspendable[0] = !"true".equals(value(test.getTopFocusWindow().getState(), "Modal")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		return suspendable[0];
	}

	/**
	 * Disposes the control, then closes the frame and with it the document; the office keeps
	 * running. The control goes first: the office window is a child of its window, and an office
	 * frame closed first leaves SWT with a broken socket.
	 */
	public void dispose() {
		RichDocumentViewerWrapper.remove(this);
		// SWT disposes widgets only on their display's thread. From another thread, the dispose
		// runs there and this call waits for it.
		if (control != null && !control.isDisposed()) {
			Display display = control.getDisplay();
			if (display.getThread() == Thread.currentThread()) {
				control.dispose();
			} else if (!display.isDisposed()) {
				display.syncExec(new Runnable() {
					public void run() {
						if (!control.isDisposed())
							control.dispose();
					}
				});
			}
		}
		// No frame was ever made, so there is nothing in the office to close.
		if (xFrame == null)
			return;
		BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
			public void run() {
				try {
					// true: a close listener that vetoes takes over closing the frame later.
					UnoRuntime.queryInterface(XCloseable.class, xFrame).close(true);
				} catch (CloseVetoException e) {
					logger.log(Level.WARNING, e.getMessage());
				} catch (DisposedException e) {
					// the office closed it already
				}
			}
		});
	}

	/**
	 * @return the model of the loaded text document with the RuntimeUID, or null
	 */
	public Object getModelFromDocuments(String uid) {
		return findModel("com.sun.star.text.TextDocument", uid); //$NON-NLS-1$
	}

	public Object getModelFromPresentations(String uid) {
		return findModel("com.sun.star.presentation.PresentationDocument", uid); //$NON-NLS-1$
	}

	public Object getModelFromSpreadsheets(String uid) {
		return findModel("com.sun.star.sheet.SpreadsheetDocument", uid); //$NON-NLS-1$
	}

	public SymphonyDocument getSymphonyModel() {
		return document;
	}

	/**
	 * @return the XModel of the loaded document, or null
	 */
	public Object getUnoModel() {
		if (document == null)
			return null;
		// The component queried for XModel; null if it is not a model.
		return UnoRuntime.queryInterface(XModel.class, document.getXComponent());
	}

	/**
	 * Loads the viewer's input again.
	 * 
	 * @param AsTemplateMode not 0 to load it as a new untitled copy
	 */
	public void load(int AsTemplateMode) {
		if (input == null)
			return;
		try {
			// Any value but 0 loads a new untitled copy. A failure is only logged, not thrown.
			open(input, AsTemplateMode != 0);
		} catch (DocumentOperationException e) {
			logger.log(Level.WARNING, e.getMessage());
		}
	}

	public void loadFromFile(String filePath, boolean asTemplate, String password) {
		try {
			// input is left as it was, so load(int) reloads what setInput gave, not this file. A
			// bad path or a failed load is only logged.
			open(new Source(new File(filePath).toURI().toURL(), null, password), asTemplate);
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage());
		}
	}

	public void loadFromFile(String filePath, boolean asTemplate) {
		loadFromFile(filePath, asTemplate, null);
	}

	public void loadFromStream(InputStream inputStream, boolean asTemplate, String password) {
		try {
			// The stream is not closed here.
			open(new Source(null, new InputStreamToXInputStreamAdapter(inputStream), password), asTemplate);
		} catch (DocumentOperationException e) {
			logger.log(Level.WARNING, e.getMessage());
		}
	}

	public void loadFromStream(InputStream inputStream, boolean asTemplate) {
		loadFromStream(inputStream, asTemplate, null);
	}

	/**
	 * Writes a copy of the document to the stream in the office's filter for the MIME type, such
	 * as "application/vnd.oasis.opendocument.text".
	 */
	public void saveToStream(final OutputStream outputStream, final String docMimeType) {
		if (document == null)
			return;
		BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
			public void run() {
				try {
					// Looks for a filter of this MIME type that also fits the kind of the loaded
					// document.
					String filter = filterForMediaType(docMimeType);
					if (filter == null) {
						logger.log(Level.WARNING, "No office filter writes " + docMimeType); //$NON-NLS-1$
						return;
					}
					XStorable storable = UnoRuntime.queryInterface(XStorable.class, document.getXComponent());
					// "private:stream" with an OutputStream writes to the stream, not a file.
					// storeToURL leaves the document's own location as it was.
					storable.storeToURL("private:stream", new PropertyValue[] { //$NON-NLS-1$
							new PropertyValue("FilterName", 0, filter, null), //$NON-NLS-1$
							new PropertyValue("OutputStream", 0, new OutputStreamToXOutputStreamAdapter(outputStream), null) }); //$NON-NLS-1$
				} catch (Exception e) {
					logger.log(Level.WARNING, e.getMessage());
				}
			}
		});
	}

	private void open(final ContentProvider provider, final boolean asTemplate) throws DocumentOperationException {
		// The load runs through BlockingUtility. Its exception is carried back in this array and
		// rethrown after the resize.
		final Exception[] failure = new Exception[1];
		Runnable loading = new Runnable() {
			public void run() {
				try {
					openInFrame(provider, asTemplate);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		};
		// The UI keeps dispatching events while this waits, as the office may show dialogs and
		// call back during the load.
		BlockingUtility.runBlockingMethodWithUIInteraction(loading);
		// The office window takes its size from the configure events of the control's X window and
		// misses those that come while the office makes it, which happens as the view is laid out:
		// a resize once the document has loaded gives it the control's size.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// This also runs after a failed load, so the control may already be gone.
				if (control.isDisposed())
					return;
				Point size = control.getSize();
				// A one-pixel change forces a real resize; setting the same size alone sends no
				// event. Example: 800x600 goes to 800x601, then back to 800x600.
				control.setSize(size.x, size.y + 1);
				control.setSize(size);
			}
		});
		// Rethrown only after the resize, so the control is sized even when the load failed.
		if (failure[0] instanceof DocumentOperationException)
			throw (DocumentOperationException) failure[0];
		if (failure[0] != null)
			throw new DocumentOperationException(String.valueOf(failure[0].getMessage()), failure[0]);
	}

	private void openInFrame(ContentProvider provider, boolean asTemplate) throws Exception {
		// The frame is made on the first load only; later loads replace the document in the same
		// frame.
		if (xFrame == null)
			createFrame();
		List args = new ArrayList();
		if (provider.isReadOnly())
			args.add(new PropertyValue("ReadOnly", 0, Boolean.TRUE, null)); //$NON-NLS-1$
		// An empty password is not passed on.
		if (provider.getPassword() != null && provider.getPassword().length() > 0)
			args.add(new PropertyValue("Password", 0, provider.getPassword(), null)); //$NON-NLS-1$
		if (asTemplate)
			args.add(new PropertyValue("AsTemplate", 0, Boolean.TRUE, null)); //$NON-NLS-1$
		if (provider.getTitle() != null)
			args.add(new PropertyValue("DocumentTitle", 0, provider.getTitle(), null)); //$NON-NLS-1$
		// Extra properties go to the load as given and are also handed to the new document object.
		List extraProperties = provider.getExtraProperties();
		if (extraProperties != null)
			args.addAll(extraProperties);
		if (provider.getInputStream() != null)
			args.add(new PropertyValue("InputStream", 0, provider.getInputStream(), null)); //$NON-NLS-1$
		PropertyValue[] props = (PropertyValue[]) args.toArray(new PropertyValue[args.size()]);

		String type = provider.getType();
		// Precedence: input stream, then URL, then the type of a new document.
		if (provider.getInputStream() != null) {
			load("private:stream", props); //$NON-NLS-1$
		} else if (provider.getURL() != null) {
			URL url = provider.getURL();
			// Only file URLs are converted; other protocols are passed as they are.
			load("file".equals(url.getProtocol()) ? UnoURLHelper.createUNOFileURL(url.toString()) : url.toString(), props); //$NON-NLS-1$
		} else if ("writer".equals(type)) { //$NON-NLS-1$
			load(WRITER, props);
		} else if ("spreadsheet".equals(type)) { //$NON-NLS-1$
			load("private:factory/scalc", props); //$NON-NLS-1$
		} else if ("presentation".equals(type)) { //$NON-NLS-1$
			load("private:factory/simpress", props); //$NON-NLS-1$
		} else if ("fromTemplateWriter".equals(type)) { //$NON-NLS-1$
			// 1, 2 and 3 pick the application the template dialog starts with; see
			// newFromTemplate.
			newFromTemplate(1);
		} else if ("fromTemplateSpreadsheet".equals(type)) { //$NON-NLS-1$
			newFromTemplate(2);
		} else if ("fromTemplatePresentation".equals(type)) { //$NON-NLS-1$
			newFromTemplate(3);
		} else if ("labels".equals(type)) { //$NON-NLS-1$
			// the office runs its labels dialog and makes the document in this frame
			load(WRITER + "?slot=21051", props); //$NON-NLS-1$
		} else if ("businessCards".equals(type)) { //$NON-NLS-1$
			load(WRITER + "?slot=21052", props); //$NON-NLS-1$
		} else if ("envelope".equals(type)) { //$NON-NLS-1$
			newEnvelope(props);
		} else if ("masterDocument".equals(type)) { //$NON-NLS-1$
			load(WRITER + "/GlobalDocument", props); //$NON-NLS-1$
		} else {
			// Also reached when the type is null and there is no stream or URL.
			throw new DocumentOperationException("Nothing to load: " + type); //$NON-NLS-1$
		}

		// Every branch must leave a controller with a model in the frame. A cancelled dialog
		// leaves none, and the load fails here.
		XController controller = xFrame.getController();
		XModel model = controller == null ? null : controller.getModel();
		if (model == null)
			throw new DocumentOperationException("The office loaded no document."); //$NON-NLS-1$
		document = createDocument(model, extraProperties);
		// Each successful load adds a new forwarder to the current controller.
		XSelectionSupplier selection = UnoRuntime.queryInterface(XSelectionSupplier.class, controller);
		if (selection != null)
			selection.addSelectionChangeListener(new SelectionForwarder());
	}

	private void createFrame() throws Exception {
		// The office window is placed in the control and given the control's client area.
		XWindow window = UnoRuntime.queryInterface(XWindow.class, control.getOfficeWindow().getUNOWindowPeer());
		final Rectangle[] area = new Rectangle[1];
		// SWT allows reading the client area only on the UI thread, and this may run elsewhere
		// during the load.
		control.getDisplay().syncExec(new Runnable() {
			public void run() {
				area[0] = control.getClientArea();
			}
		});
		window.setPosSize(0, 0, area[0].width, area[0].height, PosSize.POSSIZE);
		window.setVisible(true);
		XFrame newFrame = UnoRuntime.queryInterface(XFrame.class, create("com.sun.star.frame.Frame")); //$NON-NLS-1$
		newFrame.initialize(window);
		synchronized (RichDocumentViewer.class) {
			// Example: the third frame made since the class loaded is named RichDocument3.
			newFrame.setName("RichDocument" + (++frameCount)); //$NON-NLS-1$
		}
		XFramesSupplier desktop = UnoRuntime.queryInterface(XFramesSupplier.class, create("com.sun.star.frame.Desktop")); //$NON-NLS-1$
		// Listed among the desktop's frames, so the desktop enumerates its document, as findModel
		// expects.
		desktop.getFrames().append(newFrame);
		newFrame.setCreator(desktop);
		// Set last: a failure above leaves xFrame null, and the next load makes the frame again.
		xFrame = newFrame;
		frame = new UnoFrame(newFrame);
	}

	private void load(String url, PropertyValue[] props) throws Exception {
		XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, xFrame);
		// "_self" loads into this frame, replacing what it shows.
		loader.loadComponentFromURL(url, "_self", 0, props); //$NON-NLS-1$
	}

	/**
	 * The office's template dialog opens the chosen template in the frame that shows its start
	 * center, so the frame gets one first; the dialog starts with the templates of the application
	 * (1 text documents, 2 spreadsheets, 3 presentations), unless the office has a current document:
	 * then it starts with the templates of that document's application.
	 */
	private void newFromTemplate(int application) throws Exception {
		XMultiServiceFactory configuration = UnoRuntime.queryInterface(XMultiServiceFactory.class,
				create("com.sun.star.configuration.ConfigurationProvider")); //$NON-NLS-1$
		Object access = configuration.createInstanceWithArguments("com.sun.star.configuration.ConfigurationUpdateAccess", //$NON-NLS-1$
				new Object[] { new PropertyValue("nodepath", 0, "/org.openoffice.Office.Views/Dialogs", null) }); //$NON-NLS-1$ //$NON-NLS-2$
		XNameContainer dialogs = UnoRuntime.queryInterface(XNameContainer.class, access);
		// a new profile has no settings of the dialog yet
		if (!dialogs.hasByName("TemplateManager")) //$NON-NLS-1$
			dialogs.insertByName("TemplateManager", UnoRuntime.queryInterface(XSingleServiceFactory.class, access).createInstance()); //$NON-NLS-1$
		XNameContainer userData = UnoRuntime.queryInterface(XNameContainer.class,
				UnoRuntime.queryInterface(XNameAccess.class, dialogs.getByName("TemplateManager")).getByName("UserData")); //$NON-NLS-1$ //$NON-NLS-2$
		// The configuration value is a short, so the Any carries that type explicitly.
		Any value = new Any(Type.SHORT, Short.valueOf((short) application));
		if (userData.hasByName("LastApplication")) //$NON-NLS-1$
			userData.replaceByName("LastApplication", value); //$NON-NLS-1$
		else
			userData.insertByName("LastApplication", value); //$NON-NLS-1$
		// Committed before the dialog is dispatched, so the dialog reads the new value.
		UnoRuntime.queryInterface(XChangesBatch.class, access).commitChanges();

		XController startModule = StartModule.createWithParentWindow(SuperODCPlugin.getDefault().getConnectionService()
				.getComponentContext(), xFrame.getContainerWindow());
		// The frame shows the start module's window, and attachFrame lets the controller know its
		// frame.
		xFrame.setComponent(UnoRuntime.queryInterface(XWindow.class, startModule), startModule);
		startModule.attachFrame(xFrame);
		dispatch(".uno:NewDoc"); //$NON-NLS-1$
	}

	/**
	 * The office's envelope dialog inserts the envelope into a new text document in this frame, or
	 * makes a document of its own in a new window, which is moved into this frame.
	 */
	private void newEnvelope(PropertyValue[] props) throws Exception {
		load(WRITER, props);
		// Kept to tell later whether the envelope went into this document.
		XModel model = xFrame.getController().getModel();
		XIndexAccess frames = UnoRuntime.queryInterface(XFramesSupplier.class, create("com.sun.star.frame.Desktop")).getFrames(); //$NON-NLS-1$
		// The frames that exist before the dispatch, so a window the dialog opens can be told
		// apart.
		List before = new ArrayList();
		for (int i = 0; i < frames.getCount(); i++)
			before.add(UnoRuntime.queryInterface(XFrame.class, frames.getByIndex(i)));
		dispatch(".uno:InsertEnvelope"); //$NON-NLS-1$
		for (int i = 0; i < frames.getCount(); i++) {
			XFrame other = UnoRuntime.queryInterface(XFrame.class, frames.getByIndex(i));
			// A frame without a controller holds no document.
			if (before.contains(other) || other.getController() == null)
				continue;
			// Loads the other window's model into this frame, then closes that window. Only the
			// first new frame is taken.
			load("private:object", new PropertyValue[] { new PropertyValue("Model", 0, other.getController().getModel(), null) }); //$NON-NLS-1$ //$NON-NLS-2$
			UnoRuntime.queryInterface(XCloseable.class, other).close(true);
			return;
		}
		// No new window and this document unchanged: the dialog made no envelope, for example
		// because it was cancelled.
		if (!UnoRuntime.queryInterface(XModifiable.class, model).isModified())
			throw new DocumentOperationException("No envelope was made."); //$NON-NLS-1$
	}

	private void dispatch(String command) throws Exception {
		XDispatchHelper helper = UnoRuntime.queryInterface(XDispatchHelper.class,
				create("com.sun.star.frame.DispatchHelper")); //$NON-NLS-1$
		// Dispatched to this frame with an empty target and no arguments.
		helper.executeDispatch(UnoRuntime.queryInterface(XDispatchProvider.class, xFrame), command, "", 0, //$NON-NLS-1$
				new PropertyValue[0]);
	}

	private static Document createDocument(XModel model, List extraProperties) throws DocumentOperationException {
		XServiceInfo info = UnoRuntime.queryInterface(XServiceInfo.class, model);
		com.sun.star.lang.XComponent component = (com.sun.star.lang.XComponent) UnoRuntime.queryInterface(
				com.sun.star.lang.XComponent.class, model);
		// Master documents open as text documents.
		if (info.supportsService("com.sun.star.text.TextDocument") || info.supportsService("com.sun.star.text.GlobalDocument")) //$NON-NLS-1$ //$NON-NLS-2$
			return new WriterDocument(component, extraProperties);
		if (info.supportsService("com.sun.star.sheet.SpreadsheetDocument")) //$NON-NLS-1$
			return new SpreadsheetDocument(component, extraProperties);
		if (info.supportsService("com.sun.star.presentation.PresentationDocument")) //$NON-NLS-1$
			return new PresentationDocument(component, extraProperties);
		// Any other model, such as a drawing, is refused.
		throw new DocumentOperationException("Not a text document, spreadsheet or presentation."); //$NON-NLS-1$
	}

	private Object findModel(final String service, final String uid) {
		final Object[] model = new Object[1];
		BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
			public void run() {
				try {
					XDesktop desktop = UnoRuntime.queryInterface(XDesktop.class, create("com.sun.star.frame.Desktop")); //$NON-NLS-1$
					XEnumeration components = desktop.getComponents().createEnumeration();
					while (components.hasMoreElements()) {
						Object component = components.nextElement();
						XServiceInfo info = UnoRuntime.queryInterface(XServiceInfo.class, component);
						XPropertySet properties = UnoRuntime.queryInterface(XPropertySet.class, component);
						// The loop does not stop at a match: with two models of the same
						// RuntimeUID, the last one enumerated is returned.
						if (info != null && info.supportsService(service) && properties != null
								&& properties.getPropertySetInfo().hasPropertyByName("RuntimeUID") //$NON-NLS-1$
								&& uid.equals(properties.getPropertyValue("RuntimeUID"))) //$NON-NLS-1$
							model[0] = UnoRuntime.queryInterface(XModel.class, component);
					}
				} catch (com.sun.star.uno.Exception e) {
					// Logged only. What was found before the error is still returned.
					logger.log(Level.WARNING, e.getMessage());
				}
			}
		});
		return model[0];
	}

	/**
	 * @return the office filter that writes the document in the MIME type, or null
	 */
	private String filterForMediaType(String mediaType) throws Exception {
		XContainerQuery types = UnoRuntime.queryInterface(XContainerQuery.class,
				create("com.sun.star.document.TypeDetection")); //$NON-NLS-1$
		XNameAccess filters = UnoRuntime.queryInterface(XNameAccess.class, create("com.sun.star.document.FilterFactory")); //$NON-NLS-1$
		XServiceInfo info = UnoRuntime.queryInterface(XServiceInfo.class, document.getXComponent());
		// All types with this media type; each names a preferred filter.
		XEnumeration matches = types.createSubSetEnumerationByProperties(new NamedValue[] { new NamedValue("MediaType", mediaType) }); //$NON-NLS-1$
		while (matches.hasMoreElements()) {
			String filter = (String) value((PropertyValue[]) AnyConverter.toObject(PropertyValue[].class, matches.nextElement()), "PreferredFilter"); //$NON-NLS-1$
			// Skips a type without a preferred filter, or with one the filter factory does not
			// know.
			if (filter == null || !filters.hasByName(filter))
				continue;
			Object service = value((PropertyValue[]) AnyConverter.toObject(PropertyValue[].class, filters.getByName(filter)), "DocumentService"); //$NON-NLS-1$
			// The filter must serve the loaded document's kind. Example: the MIME type of text
			// documents gives null for a spreadsheet.
			if (service instanceof String && info.supportsService((String) service))
				return filter;
		}
		return null;
	}

	/**
	 * The value of the first property with the name; null if there is none.
	 */
	private static Object value(PropertyValue[] props, String name) {
		for (int i = 0; i < props.length; i++) {
			if (name.equals(props[i].Name))
				return props[i].Value;
		}
		return null;
	}

	private static Object create(String service) {
		try {
			// A failure becomes an unchecked UNO RuntimeException, so callers inside Runnables
			// need no throws clause.
			return SuperODCPlugin.getDefault().getConnectionService().getServiceFactory().createInstance(service);
		} catch (com.sun.star.uno.Exception e) {
			throw new com.sun.star.uno.RuntimeException(e.getMessage());
		}
	}

	/**
	 * What loadFromFile and loadFromStream load.
	 */
	private static class Source extends ContentProviderAdapter {
		private final URL url;

		private final XInputStream stream;

		private final String password;

		Source(URL url, XInputStream stream, String password) {
			this.url = url;
			this.stream = stream;
			this.password = password;
		}

		public boolean isAsyncMode() {
			return true;
		}

		public URL getURL() {
			return url;
		}

		public XInputStream getInputStream() {
			return stream;
		}

		public String getPassword() {
			return password;
		}
	}

	/**
	 * Tells the selection listeners of the office's selection changes, on the UI thread.
	 */
	private class SelectionForwarder implements XSelectionChangeListener, ISelectionProvider {
		private ISelection selection = StructuredSelection.EMPTY;

		public void selectionChanged(EventObject event) {
			// May arrive off the UI thread. The selection is stored here and handed on to the UI
			// thread.
			Object current = UnoRuntime.queryInterface(XSelectionSupplier.class, event.Source).getSelection();
			// A null office selection becomes the empty selection.
			selection = current == null ? StructuredSelection.EMPTY : new StructuredSelection(current);
			if (control.isDisposed())
				return;
			// asyncExec: the office's call returns without waiting for the UI. The event carries
			// the selection held when the runnable runs, which may be a later one.
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					ISelectionChangedListener[] listeners;
					synchronized (selectionListeners) {
						// A copy, so listeners may add or remove themselves while they are
						// notified.
						listeners = (ISelectionChangedListener[]) selectionListeners.toArray(new ISelectionChangedListener[selectionListeners.size()]);
					}
					SelectionChangedEvent changed = new SelectionChangedEvent(SelectionForwarder.this, selection);
					for (int i = 0; i < listeners.length; i++)
						listeners[i].selectionChanged(changed);
				}
			});
		}

		public void disposing(EventObject event) {
		}

		public ISelection getSelection() {
			return selection;
		}

		/**
		 * Only changes what getSelection returns; the selection in the office stays as it is.
		 */
		public void setSelection(ISelection selection) {
			this.selection = selection;
		}

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			addSelectionChangeListener(listener);
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			removeSelectionChangeListener(listener);
		}
	}
}
