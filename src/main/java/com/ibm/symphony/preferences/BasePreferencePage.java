/*
 * Hosts an office options page inside an Eclipse preference page. The first call to createContents
 * or getDescription derives an options-page id and a resource bundle name from the id of the
 * selected preference node, then loads the page title and description. createContents builds a
 * NativePage, an SWT composite wrapping a native office window, which dispatches the options-tree
 * command with that id, itself as preference manager and the window as parent. The page object
 * later stored through setPage drives sizing and focus. OK, Apply, Defaults and dispose queue a
 * callback on the office's async callback service and block until it has run against that page
 * object.
 */
package com.ibm.symphony.preferences;

import com.ibm.symphony.XBasePreferenceManager;
import com.ibm.symphony.XBasePreferencePage;
import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.internal.EnvironmentVariable;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.internal.window.LocalOfficeWindow;
import com.sun.star.awt.AsyncCallback;
import com.sun.star.awt.PosSize;
import com.sun.star.awt.Rectangle;
import com.sun.star.awt.XCallback;
import com.sun.star.awt.XComboBox;
import com.sun.star.awt.XRequestCallback;
import com.sun.star.awt.XVclContainerPeer;
import com.sun.star.awt.XWindow;
import com.sun.star.awt.XWindowPeer;
import com.sun.star.beans.PropertyState;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.URL;
import com.sun.star.util.XURLTransformer;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class BasePreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private static Logger logger = Logger.getLogger(BasePreferencePage.class
			.getPackage().getName());

	/**
	 * Names the environment variable whose value "gen" makes NativePage use a plain composite
	 * instead of an SWT.EMBEDDED one.
	 */
	private static final String VCL_PLUGIN = "SAL_USE_VCLPLUGIN";

	/**
	 * Stays empty until initIds finds an id of more than three segments; sent as OptionsPageURL
	 * and used to build the resource keys.
	 */
	private String preferenceid = "";
	/**
	 * Kept unless the node id contains ".preferences.", in which case initIds replaces it with the
	 * text before that tag.
	 */
	private String bundleid = "com.ibm.symphony.ui";
	/**
	 * Set by initIds when the last id segment is WithDefault; only then does createContents keep
	 * the Defaults and Apply buttons.
	 */
	private boolean isWithDefaultButton = false;
	/**
	 * Makes ids and strings resolve once, in whichever of createContents or getDescription runs
	 * first.
	 */
	private boolean isInitialized = false;
	private static final String DefaultButtonTag = "WithDefault";
	private static final String DefaultPreferenceTag = ".preferences.";

	public BasePreferencePage(String title) {
		super(title);
	}

	public BasePreferencePage() {
	}

	/**
	 * Carries one action code to the office's async callback service. notify runs the matching
	 * page call, ignores its errors, then wakes the thread blocked in PerformAction. ACTION_NONE
	 * and ACTION_INIT match no branch, so they only mark the callback finished.
	 */
	class PreferenceActionCallback implements XCallback {
		public static final int ACTION_NONE = 0;
		public static final int ACTION_APPLY = 1;
		public static final int ACTION_TODEFAULT = 2;
		public static final int ACTION_CLOSE = 3;
		public static final int ACTION_INIT = 4;
		private NativePage pageControl = null;
		private int action = ACTION_NONE;
		/**
		 * Read by PerformAction under this object's monitor, so a notify that runs before the wait
		 * starts is not missed.
		 */
		public boolean isFinished = false;

		public PreferenceActionCallback(int act, NativePage page) {
			action = act;
			pageControl = page;
		}

		public void notify(Object arg) {
			// notify pages
			synchronized (this) {
				try {
					if (action == ACTION_APPLY && pageControl != null
							&& pageControl.pages != null) {
						try {
							pageControl.pages.applyChange("", null);
						} catch (Exception e) {
						}
					}
					if (action == ACTION_TODEFAULT && pageControl != null
							&& pageControl.pages != null) {
						try {
							pageControl.pages.applyDefaultSetting("", null);
						} catch (Exception e) {
						}
					}
					if (action == ACTION_CLOSE && pageControl != null
							&& pageControl.pages != null) {
						try {
							pageControl.pages.closePage("", null);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
				// Reached after any outcome of the page call, so the waiting thread is released
				// even when applyChange or the others throw.
				isFinished = true;
				notifyAll();
			}
		}
	}

	private XMultiServiceFactory getXMultiServiceFactory() {
		return SuperODCPlugin.getInstance().getConnectionService()
				.getServiceFactory();
	}

	class NativePage extends Composite implements XBasePreferenceManager {

		private LocalOfficeWindow nativeWindow;

		public XWindow xWindow;

		public XWindowPeer xWorkWindowPeer;

		public XComboBox xComboBox;

		@Override
		public Point computeSize(int widthHint, int heightHint, boolean changed) {
			// nativeControl is assigned only after the NativePage constructor returns, so layout
			// during construction falls back to the inherited size.
			if (pages != null && nativeControl != null) {
				try {
					xPageWindow = pages.getWindow();
					if (xPageWindow != null) {
						// Copies the page window's bounds onto the host window, then reports the
						// page window's width and height as the preferred size, ignoring both
						// hints.
						BlockingUtility
								.runBlockingMethodWithUIInteraction(new Runnable() {

									public void run() {
										Rectangle p = xPageWindow.getPosSize();
										if (xWindow != null) {
											xWindow.setPosSize(p.X, p.Y,
													p.Width, p.Height,
													PosSize.POSSIZE);
										}
									}
								});
						return new Point(xPageWindow.getPosSize().Width,
								xPageWindow.getPosSize().Height);
					}
				} catch (Exception e) {
				}
			}
			return super.computeSize(widthHint, heightHint, changed);
		}

		private Listener listener;

		private void initialFocusTraversal() {

			listener = new Listener() {
				public void handleEvent(Event event) {
					if (NativePage.this == event.widget) {
						controlEvent(event);
					}
				}
			};

			// Lets Tab and Shift+Tab leave the parent so focus can move past the native page.
			getParent().addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					if (e.detail == SWT.TRAVERSE_TAB_NEXT
							|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						e.doit = true;
					}
				}
			});
			addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					// Focus is forwarded to the page window on a separate thread; if pages is
					// still null the resulting exception is swallowed.
					new Thread(new Runnable() {
						public void run() {
							try {
								pages.getWindow().setFocus();
							} catch (Exception e) {
							}

						}
					}).start();
				}
			});
			// Only key-down events are routed to controlEvent; the listener also ignores events
			// from any other widget.
			final int controlEvents[] = { SWT.KeyDown };
			for (int i = 0; i < controlEvents.length; i++) {
				addListener(controlEvents[i], listener);
			}
		}

		/**
		 * catches events from addListener
		 */
		void controlEvent(Event event) {
			// Tab moves focus out of the composite by traversal; with Shift held it goes to the
			// previous control, otherwise to the next.
			switch (event.type) {
			case SWT.KeyDown: {
				if (event.keyCode == SWT.TAB) {
					int direction = (event.stateMask & SWT.SHIFT) != 0 ? SWT.TRAVERSE_TAB_PREVIOUS
							: SWT.TRAVERSE_TAB_NEXT;
					traverse(direction);
				}
				break;
			}
			default:
				break;
			}
		}

		/**
		 * Runs through BlockingUtility from the constructor. It readies the native window, stores
		 * it in xWindow for computeSize, then asks the office Desktop to open the options tree
		 * dialog for preferenceid inside that window.
		 */
		private void initialize() {
			XWindow xReparentWindow = UnoRuntime.queryInterface(
					XWindow.class, nativeWindow.getUNOWindowPeer());
			XVclContainerPeer xVclContainerPeer = UnoRuntime
					.queryInterface(XVclContainerPeer.class, xReparentWindow);
			// Turns on dialog-style keyboard handling in the native container before it is shown.
			xVclContainerPeer.enableDialogControl(true);

			xReparentWindow.setEnable(true);
			xReparentWindow.setVisible(true);
			xReparentWindow.setFocus();
			this.xWindow = xReparentWindow;

			try {
				Object service = getXMultiServiceFactory().createInstance(
						"com.sun.star.frame.Desktop");
				XDispatchProvider xDispatchProvider = UnoRuntime
						.queryInterface(XDispatchProvider.class, service);
				if (xDispatchProvider != null) {
					URL[] url = new URL[1];
					url[0] = new URL();
					url[0].Complete = ".uno:OptionsTreeDialog";
					// parseStrict fills the URL's parts from Complete in place, which is why the
					// URL sits in a one-element array. If getXURLTransformer returned null, the
					// exception here is caught below and only logged.
					getXURLTransformer().parseStrict(url);
					XDispatch xDispatch = xDispatchProvider.queryDispatch(
							url[0], "", 0);
					if (xDispatch != null) {
						XBasePreferenceManager xPreferenceManager = UnoRuntime
								.queryInterface(XBasePreferenceManager.class,
										this);
						PropertyValue props[] = new PropertyValue[4];
						props[0] = new PropertyValue(
								"OptionsPageURL", 0, preferenceid,
								PropertyState.DIRECT_VALUE);
						props[1] = new PropertyValue(
								"PreferenceManager", 0, xPreferenceManager,
								PropertyState.DIRECT_VALUE);
						props[2] = new PropertyValue(
								"ParentWindow", 0, xReparentWindow,
								PropertyState.DIRECT_VALUE);
						// An office without such pages opens its own modal options dialog for
						// this command; a synchronous dispatch would wait until it is closed.
						props[3] = new PropertyValue(
								"SynchronMode", 0, Boolean.FALSE,
								PropertyState.DIRECT_VALUE);
						xDispatch.dispatch(url[0], props);
					}
				}

			} catch (Exception e) {
				logger.log(Level.WARNING, e.getMessage());
			}
		}

		public NativePage(Composite parent) throws Exception {
			// The style must be fixed at construction, so the environment variable is read before
			// anything else.
			super(parent, "gen".equals(EnvironmentVariable
					.getVariable(VCL_PLUGIN)) ? SWT.NONE
					: SWT.EMBEDDED);
			setSize(748, 486);
			setLayout(new FillLayout());
			setSize(748, 486);
			initialFocusTraversal();

			// The office window is created on this composite after focus handling is installed.
			nativeWindow = new LocalOfficeWindow(this);
			nativeWindow.getUNOWindowPeer();

			BlockingUtility
					.runBlockingMethodWithUIInteraction(new Runnable() {
						public void run() {
							initialize();
						}
					});
		}

		/**
		 * Returns null when the transformer service cannot be created, after logging a warning.
		 */
		private XURLTransformer getXURLTransformer() {
			XURLTransformer xURLTranformer = null;
			try {
				Object object = SuperODCPlugin.getInstance()
						.getConnectionService().getServiceFactory()
						.createInstance("com.sun.star.util.URLTransformer");
				xURLTranformer = UnoRuntime
						.queryInterface(XURLTransformer.class, object);
			} catch (Exception e) {
				logger.log(Level.WARNING, e.getMessage());
			}
			return xURLTranformer;
		}

		/**
		 * Null until setPage is called; computeSize, the focus forwarder and every callback action
		 * check for this or tolerate it.
		 */
		XBasePreferencePage pages = null;
		public XWindow xPageWindow = null;

		public void setPage(XBasePreferencePage page) {
			pages = page;
		}
	}

	/**
	 * Remains null if the NativePage constructor throws, in which case createContents returns
	 * null.
	 */
	NativePage nativeControl = null;

	public BasePreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {		
		if (!isInitialized) {
			initIds();
			initStrings();
			isInitialized = true;
		}

		// The shell stays disabled while the native page is built; since exceptions are caught, it
		// is re-enabled on failure too.
		parent.getShell().setEnabled(false);
		try {
			// JFace reads this flag when it adds the page buttons after createContents returns, so
			// it must be set here.
			if (!isWithDefaultButton)
				noDefaultAndApplyButton();
			nativeControl = new NativePage(parent);
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage());
		}
		parent.getShell().setEnabled(true);

		return nativeControl;
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Reads the id of the single selected tree node. For
	 * "a.b.preferences.Text.General.WithDefault" the split gives six parts; WithDefault sets the
	 * flag and drops k to 5, so preferenceid becomes "Text.General". ".preferences." is found at
	 * index 3, so bundleid becomes "a.b". With no single selection, nothing changes.
	 */
	protected void initIds() {

		String pageid = "";

		IPreferencePageContainer container = getContainer();
		if (container instanceof PreferenceDialog) {
			PreferenceDialog dialog = (PreferenceDialog) container;
			IStructuredSelection selection = (IStructuredSelection) dialog
					.getTreeViewer().getSelection();
			if (selection.size() == 1) {
				IPreferenceNode node = (IPreferenceNode) selection
						.getFirstElement();
				pageid = node.getId();
			}
		}
		if (pageid.length() > 1) {
			String tempnames[] = pageid.split("\\.");
			int k = tempnames.length;
			if (k > 3) {
				if (tempnames[k - 1].equalsIgnoreCase(DefaultButtonTag)) {
					isWithDefaultButton = true;
					k--;
				}
				preferenceid = new StringBuilder(tempnames[k - 2])
						.append(".").append(tempnames[k - 1]).toString();
			}
			int n = pageid.indexOf(DefaultPreferenceTag);
			if (n > 0)
				bundleid = pageid.substring(0, n);
		}
	}

	/**
	 * Builds keys such as "%Text.General.Title". It tries a Java ResourceBundle named bundleid
	 * first; any failure, such as a missing bundle or key, falls back to the OSGi bundle's
	 * resource strings. If both fail, the raw keys are shown.
	 */
	protected void initStrings() {
		String description = new StringBuilder("%").append(preferenceid)
				.append(".Description").toString();
		String titlestring = new StringBuilder("%").append(preferenceid)
				.append(".Title").toString();
		String description_text = description;
		String titlestring_text = titlestring;
		try {			
			ResourceBundle resourceBundle = ResourceBundle
					.getBundle(bundleid);
			description_text = resourceBundle.getString(description);
			titlestring_text = resourceBundle.getString(titlestring);
		} catch (Exception e) {
			try {
				// can not load from the bundle directly.
				// try the plugin.
				Bundle bundle = Platform.getBundle(bundleid);
				description_text = Platform.getResourceString(bundle,
						description);
				titlestring_text = Platform.getResourceString(bundle,
						titlestring);
			} catch (Exception e2) {
				logger.log(Level.WARNING, e2.getMessage());
			}
		}

		setDescription(description_text);

		setTitle(titlestring_text);

	}

	/**
	 * The dialog may ask for the description before createContents runs, so lazy initialization
	 * also happens here.
	 */
	@Override
	public String getDescription() {
		if (!isInitialized) {
			initIds();
			initStrings();
			isInitialized = true;
		}
		return super.getDescription();
	}

	/**
	 * Queues the callback on the office's AsyncCallback service and waits on its monitor until
	 * notify sets isFinished. The isFinished check inside the lock keeps an early notify from
	 * being missed. Any failure is swallowed, leaving the action undone.
	 */
	protected void PerformAction(final int action) {
		BlockingUtility
				.runBlockingMethodWithUIInteraction(new Runnable() {
					public void run() {
						try {
							XComponentContext ctx = SuperODCPlugin
									.getInstance().getConnectionService()
									.getComponentContext();
							final XRequestCallback xAsyncCallback = AsyncCallback
									.create(ctx);
							PreferenceActionCallback pcb = new PreferenceActionCallback(
									action, nativeControl);
							xAsyncCallback.addCallback(pcb, null);
							synchronized (pcb) {
								if (!pcb.isFinished) {
									pcb.wait();
								}
							}
						} catch (Exception e) {
						}
					}
				});
	}

	@Override
	public boolean performOk() {
		// Changes are pushed to the office page before the inherited OK handling.
		PerformAction(PreferenceActionCallback.ACTION_APPLY);
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		PerformAction(PreferenceActionCallback.ACTION_TODEFAULT);
	}

	@Override
	protected void performApply() {
		PerformAction(PreferenceActionCallback.ACTION_APPLY);
		super.performApply();
	}

	@Override
	public void performHelp() {
		// Opens the workbench help system without a specific context.
		PlatformUI.getWorkbench().getHelpSystem().displayHelp();
	}

	@Override
	public void dispose() {
		// The close request runs, and blocks until done, before the inherited disposal.
		PerformAction(PreferenceActionCallback.ACTION_CLOSE);
		super.dispose();
	}

}
