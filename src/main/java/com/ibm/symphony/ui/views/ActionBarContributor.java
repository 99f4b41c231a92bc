/*
 * Binds a view part's menu and toolbar commands to handlers kept per Frame and keeps them in step
 * with the active frame. init reads command contributions from the org.eclipse.ui menus extension
 * point, first for the common menu id and then for each id from getMenuExtensions. It caches each
 * id's command-to-name map in a static map shared by all instances, then builds a DelegateHandler
 * or ToggleDelegateHandler per command and stores it under the viewer's frame. setActiveFrame
 * hands the frame to one shared UpdateCommandHandlerJob and schedules it; the deactive methods and
 * dispose stop or wait for that job before detaching handlers from their commands. Listeners on
 * the active window's top-level menus wait for the job, then start the status listener of each
 * DelegateHandler behind a shown item.
 */
package com.ibm.symphony.ui.views;

import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.actions.DelegateHandler;
import com.ibm.symphony.ui.actions.ToggleDelegateHandler;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.internal.UpdateCommandHandlerJob;
import com.ibm.symphony.viewers.RichDocumentViewer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.workbench.renderers.swt.HandledContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.CommandContributionItem;

public abstract class ActionBarContributor {

	private static final String CLAZZ = ActionBarContributor.class.getName();
	private static final Logger logger = Logger.getLogger(ActionBarContributor.class.getPackage()
			.getName());

	private static final String[] MENU_SUBELEMENTS = new String[] { "menu", "toolbar" };
	/**
	 * Maps a menu extension id to a Map of Command to the contribution's id attribute. It is
	 * filled lazily and never cleared by this class, so each id's registry entries are read once
	 * for every contributor.
	 */
	private static final Map commandCached = new HashMap();

	private IActionBars bars;
	private IViewPart part;
	private boolean initilized = false;
	/**
	 * Frame to (Command to IHandler). dispose sets it to null, so the other methods assume dispose
	 * has not run yet.
	 */
	private Map frameHandlers = new HashMap(1, 1);

	/**
	 * Maps each submenu manager to the IMenuListener added to it, so removeMenuListener can detach
	 * that same instance.
	 */
	private Map listenersMap = new HashMap();
	/** The window whose menus initNewDocMenusListener listens to. */
	private WorkbenchWindow menuWindow;
	private ICommandService commandService = null;
	private IHandlerService handlerService = null;
	private IWindowListener winListener = null;
	/**
	 * Only the first non-null listener passed to setActiveFrame goes to the job; winListener keeps
	 * it so dispose can remove it from the workbench.
	 */
	private boolean addedListener = false;
	
	protected static final String MENU_PRESENTATION_EXTENSION_ID = "com.ibm.symphony.ui.presentation.presentationMenus";
	protected static final String MENU_SPREADSHEET_EXTENSION_ID = "com.ibm.symphony.ui.spreadsheet.spreadsheetMenus";
	protected static final String MENU_DOCUMENT_EXTENSION_ID = "com.ibm.symphony.ui.writer.documentMenus";

	/**
	 * One job is shared by every contributor, and each caller cancels or joins it before changing
	 * its frame, so at most one frame update runs at a time.
	 */
	private static final UpdateCommandHandlerJob commandJob = new UpdateCommandHandlerJob();

	/**
	 * Services come from the view site before init() runs, and init() runs before
	 * contributeToMenu, so handlers already exist when subclasses fill the menu.
	 */
	void init(IActionBars bars, IViewPart part) {
		this.bars = bars;
		this.part = part;
		this.commandService = part.getViewSite().getService(ICommandService.class);
		this.handlerService = part.getViewSite().getService(IHandlerService.class);
		init();
		contributeToMenu(bars.getMenuManager());
	}

	public abstract String[] getMenuExtensions();

	/**
	 * The Document type is compared case-insensitively: "Spreadsheet" yields the spreadsheet id. A
	 * missing document, a missing type or any other type yields null.
	 */
	protected String[] getRealMenuExtensions() {
		String[] ret = null;
		Document doc = getViewPart().getAdapter(Document.class);

		if ((doc != null) && (doc.getType() != null)) {
			if (doc.getType().equalsIgnoreCase("writer"))
				ret = new String[] {MENU_DOCUMENT_EXTENSION_ID};
			else if (doc.getType().equalsIgnoreCase("spreadsheet"))
				ret = new String[] {MENU_SPREADSHEET_EXTENSION_ID};
			else if (doc.getType().equalsIgnoreCase("presentation"))
				ret = new String[] {MENU_PRESENTATION_EXTENSION_ID};
		}
		return ret;
	}

	/**
	 * The flag is set before the checks, so a missing service or viewer ends initialisation for
	 * good with no handlers. Common menus are handled before the subclass extensions; since both
	 * write into the same frame map, a command found in both ends up with the later handler.
	 */
	private void init() {
		if (this.initilized)
			return;

		this.initilized = true;

		if ((this.commandService == null) || (this.handlerService == null)) {
			logger.logp(Level.WARNING, CLAZZ, "init", "No ICommandService or IHandlerService.");

			return;
		}

		RichDocumentViewer viewer = getViewPart().getAdapter(
				RichDocumentViewer.class);

		if (viewer == null) {
			logger.logp(Level.WARNING, CLAZZ, "init",
					"No available RichDocumentViewer in this view part.");

			return;
		}

		Map commands = (Map) commandCached.get("com.ibm.symphony.ui.commonMenus");

		if (commands == null) {
			commands = initializeCommands("com.ibm.symphony.ui.commonMenus");
			commandCached.put("com.ibm.symphony.ui.commonMenus", commands);
		}

		initializeHandlers(viewer, commands);

		String[] extensions = getMenuExtensions();

		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				commands = (Map) commandCached.get(extensions[i]);

				if (commands == null) {
					commands = initializeCommands(extensions[i]);
					commandCached.put(extensions[i], commands);
				}

				initializeHandlers(viewer, commands);
			}
		}
	}

	/**
	 * getConfigurationElementsFor selects the elements of the menus extension whose id matches.
	 * Maps are merged with putAll, so when two elements name the same Command, the later one's
	 * name wins.
	 */
	private Map initializeCommands(String commandMenusExtendsionId) {
		Map commands = new HashMap();
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui", "menus",
						commandMenusExtendsionId);

		for (int i = 0; i < elements.length; i++) {
			commands.putAll(initializeCommands(elements[i]));
		}
		return commands;
	}

	/**
	 * Nested menu and toolbar children are walked recursively before this element's own command
	 * children. A command without an id attribute is logged and skipped; the others map their
	 * Command to that id.
	 */
	private Map initializeCommands(IConfigurationElement element) {
		Map commands = new HashMap();
		IConfigurationElement[] subelements;
		for (int j = 0; j < MENU_SUBELEMENTS.length; j++) {
			subelements = element.getChildren(MENU_SUBELEMENTS[j]);
			for (int k = 0; k < subelements.length; k++) {
				commands.putAll(initializeCommands(subelements[k]));
			}
		}

		IConfigurationElement[] commandElements = element.getChildren("command");
		for (int j = 0; j < commandElements.length; j++) {
			String commandId = commandElements[j].getAttribute("commandId");
			String commandName = commandElements[j].getAttribute("id");

			if (commandName == null) {
				logger
				.logp(
						Level.WARNING,
						CLAZZ,
						"initializeCommands",
						new StringBuilder().append("Missing attribute 'id' when defining command ").append(commandId).toString());

			} else {
				Command command = this.commandService.getCommand(commandId);
				commands.put(command, commandName);
			}
		}

		return commands;
	}

	/**
	 * The frame's existing map is reused, so repeated calls add to it. SynchronizeMode defaults to
	 * true and is parsed with Boolean.valueOf from the state's value string, so any value except
	 * "true" in any case gives false. A toggleState on the command selects ToggleDelegateHandler.
	 * No handler is set on its command here.
	 */
	private void initializeHandlers(RichDocumentViewer viewer, Map commands) {
		Frame frame = viewer.getFrame();
		Map cachedHandlers = (Map) this.frameHandlers.get(frame);
		if (cachedHandlers == null)
			cachedHandlers = new HashMap(170, 1);

		for (Iterator iter = commands.keySet().iterator(); iter.hasNext();) {
			Command command = (Command) iter.next();

			boolean synchronizeMode = true;

			State state = command.getState("com.ibm.symphony.command.SynchronizeMode");
			if (state != null)
				synchronizeMode = Boolean.valueOf(state.getValue().toString()).booleanValue();

			state = command.getState("org.eclipse.ui.commands.toggleState");

			IHandler handler = null;

			if (state != null)
				handler = new ToggleDelegateHandler((String) commands.get(command), frame,
						command.getId(), synchronizeMode);
			else {
				handler = new DelegateHandler((String) commands.get(command), frame,
						synchronizeMode);
			}
			cachedHandlers.put(command, handler);
		}

		// This put is needed because a fresh map was created when the frame had none.
		this.frameHandlers.put(frame, cachedHandlers);
	}

	/**
	 * Subclass hook, called once from init(IActionBars, IViewPart) after handlers are built; the
	 * default adds nothing.
	 */
	public void contributeToMenu(IMenuManager menuManager) {
	}

	public final IActionBars getActionBars() {
		return this.bars;
	}

	public final IViewPart getViewPart() {
		return this.part;
	}

	/**
	 * Works like the viewer-based overload and stores handlers under the given frame. The three
	 * save commands, matched case-insensitively, are built on the viewer's frame instead, so they
	 * act on the viewer's document while staying cached under this frame.
	 */
	private void initializeHandlers(Frame frame, Map commands, RichDocumentViewer viewer) {
		Map cachedHandlers = (Map) this.frameHandlers.get(frame);
		if (cachedHandlers == null)
			cachedHandlers = new HashMap(170, 1);

		for (Iterator iter = commands.keySet().iterator(); iter.hasNext();) {
			Command command = (Command) iter.next();

			boolean synchronizeMode = true;

			State state = command.getState("com.ibm.symphony.command.SynchronizeMode");
			if (state != null)
				synchronizeMode = Boolean.valueOf(state.getValue().toString()).booleanValue();

			state = command.getState("org.eclipse.ui.commands.toggleState");

			IHandler handler = null;
			if (("com.ibm.symphony.file.save".equalsIgnoreCase(command.getId()))
					|| ("com.ibm.symphony.file.saveas".equalsIgnoreCase(command.getId()))
					|| ("com.ibm.symphony.file.saveaspwd".equalsIgnoreCase(command.getId()))) {
				if (state != null)
					handler = new ToggleDelegateHandler((String) commands.get(command), viewer.getFrame(),
							command.getId(), synchronizeMode);
				else
					handler = new DelegateHandler((String) commands.get(command), viewer.getFrame(),
							synchronizeMode);
			} else if (state != null)
				handler = new ToggleDelegateHandler((String) commands.get(command), frame,
						command.getId(), synchronizeMode);
			else {
				handler = new DelegateHandler((String) commands.get(command), frame,
						synchronizeMode);
			}
			cachedHandlers.put(command, handler);
		}

		this.frameHandlers.put(frame, cachedHandlers);
	}

	/**
	 * Uses the same static cache as init. Null extensions do nothing, and the first map created
	 * here is replaced on the first pass of the loop.
	 */
	public void initOleCommandsAndHandlers(Frame frame, String[] extensions, RichDocumentViewer viewer) {
		Map commands = new HashMap();

		if (extensions == null) return;
		
		for (int i = 0; i < extensions.length; i++) {
			commands = (Map) commandCached.get(extensions[i]);

			if (commands == null) {
				commands = initializeCommands(extensions[i]);
				commandCached.put(extensions[i], commands);
			}

			initializeHandlers(frame, commands, viewer);
		}
	}

	public void setActiveFrame(Frame frame) {
		setActiveFrame(frame, null);
	}

	/**
	 * cancel returns false while the job runs; join then waits for it to end, so its frame is not
	 * changed mid-run. Calls after the first non-null listener pass null to the job.
	 */
	public void setActiveFrame(Frame frame, IWindowListener listener) {
		try {
			if (!commandJob.cancel()) {
				commandJob.join();
			}
			if (listener != null && addedListener == false) {
				winListener = listener;
				commandJob.setWindowListener(listener);
				addedListener = true;
			} else
				commandJob.setWindowListener(null);
			
			commandJob.setFrame(this, frame);
			commandJob.schedule();
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, e.getMessage());
			return;
		}
	}

	/**
	 * Besides detaching handlers as deactiveFrame does, this disposes them and drops the frame's
	 * map, so the frame needs initOleCommandsAndHandlers again before reuse. A command's handler
	 * is cleared only if it is still this frame's handler, so a handler set by another frame stays
	 * in place.
	 */
	public void deactiveOleFrame(Frame frame) {
		try {
			if (!commandJob.cancel()) {
				commandJob.join();
			}
			commandJob.setFrame(null, null);

			// The frame's entry is removed at the end, and its handlers are disposed.
			Map cachedHandlers = getCachedHandlers(frame);

			if (cachedHandlers == null)
				return;
			Iterator iter = cachedHandlers.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();

				Command command = (Command) entry.getKey();
				IHandler handler = (IHandler) entry.getValue();

				if (handler == command.getHandler()) {
					command.setHandler(null);
				}
				handler.dispose();
			}
			this.frameHandlers.remove(frame);
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, e.getMessage());
			return;
		}
	}

	/**
	 * Detaches only: handlers and the frame's map are kept so a later setActiveFrame can reuse
	 * them.
	 */
	public void deactiveFrame(Frame frame) {
		try {
			if (!commandJob.cancel()) {
				commandJob.join();
			}
			commandJob.setFrame(null, null);
			Map cachedHandlers = getCachedHandlers(frame);

			if (cachedHandlers == null)
				return;
			Iterator iter = cachedHandlers.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();

				Command command = (Command) entry.getKey();
				IHandler handler = (IHandler) entry.getValue();

				if (handler == command.getHandler()) {
					command.setHandler(null);
				}
			}
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, e.getMessage());
			return;
		}
	}

	/**
	 * The map is copied before the field is nulled so it can still be walked. Because the job is
	 * shared, it is stopped only when it targets this contributor. Every handler is disposed, but
	 * a command's handler is cleared only when it is this contributor's.
	 */
	public void dispose() {
		Map tmpFrameHandlers = this.frameHandlers;
		PlatformUI.getWorkbench().removeWindowListener(winListener);
		winListener = null;
		try {
			if (commandJob.getTargetActionBarContributor() == this) {
				if (!commandJob.cancel()) {
					commandJob.join();
				}
				commandJob.setFrame(null, null);
			}
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, e.getMessage());
		}
		this.frameHandlers = null;

		Iterator iterator = tmpFrameHandlers.values().iterator();
		while (iterator.hasNext()) {
			Map cachedHandlers = (Map) iterator.next();

			for (Iterator iter = cachedHandlers.keySet().iterator(); iter.hasNext();) {
				Command command = (Command) iter.next();
				IHandler handler = (IHandler) cachedHandlers.get(command);

				if (command.getHandler() == handler) {
					command.setHandler(null);
				}

				handler.dispose();
			}

			cachedHandlers.clear();
			cachedHandlers = null;
		}

		tmpFrameHandlers.clear();

		// Listeners come off the window recorded by initNewDocMenusListener, not necessarily the
		// active one.
		removeOldDocMenulistener();
	}

	public Map getCachedHandlers(Frame frame) {
		return (Map) this.frameHandlers.get(frame);
	}
	
	/**
	 * Expects an active workbench window that is a WorkbenchWindow; one new listener is added to
	 * each top-level menu.
	 */
	public void initNewDocMenusListener() {
		WorkbenchWindow window = (WorkbenchWindow) ((PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow()));
		menuWindow = window;
		IMenuManager menubarMgr = window.getMenuBarManager();
		IContributionItem[] items = menubarMgr.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			AddMenuListener(menubarMgr, item);
		}
	}

	public void removeOldDocMenulistener() {
		// The listeners are taken from the menus they were added to, whichever window is active now.
		WorkbenchWindow window = menuWindow;
		if (window == null)
			return;
		IMenuManager menubarMgr = window.getMenuBarManager();
		IContributionItem[] items = menubarMgr.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			removeMenuListener(menubarMgr, item);
		}
	}

	private void removeMenuListener(IMenuManager mgr, IContributionItem item) {
		if (mgr == null || item == null)
			 return;
		// The item id is used as a menu path, so an item that is not a submenu gives null and is
		// skipped.
		IMenuManager subMgr = mgr.findMenuUsingPath(item.getId());
		if (subMgr == null)
			return;
			
		IMenuListener listener = (IMenuListener) listenersMap.get(subMgr);
		if (listener != null) {
			subMgr.removeMenuListener(listener);
		}
		// The entry is removed even when no listener was recorded for it.
		listenersMap.remove(subMgr);
	}

	private void AddMenuListener(IMenuManager mgr, IContributionItem item) {
		if (mgr == null || item == null)
			return;
	
		IMenuManager subMgr = mgr.findMenuUsingPath(item.getId());

		if (subMgr == null)
			return;

		subMgr.getItems();

		IMenuListener listener = createMenuListener();

		subMgr.addMenuListener(listener);

		listenersMap.put(subMgr, listener);
	}

	/**
	 * The listener waits for the shared job so handlers match the current frame before the menu is
	 * walked; if interrupted, it logs and walks the menu anyway.
	 */
	private IMenuListener createMenuListener() {
		return new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				try {
					commandJob.join();
				} catch (InterruptedException e) {
					logger.log(Level.WARNING, e.getMessage());
				}
				attachALLXStausListner(mgr);
			}
		};
	}

	/**
	 * Depth-first: an item's own submenu is walked before the item. Separators, group markers and
	 * items without an id are skipped; findMenuUsingPath gives null for non-submenu items, which
	 * ends the recursion there.
	 */
	private void attachALLXStausListner(IMenuManager subMgr) {
		if (subMgr == null)
			return;
		IContributionItem[] subItems = subMgr.getItems();
		if (subItems == null)
			return;

		IContributionItem childItem = null;
		for (int i = 0; i < subItems.length; i++) {
			childItem = subItems[i];
			if (childItem == null || childItem.getId() == null
					|| childItem.isGroupMarker() || childItem.isSeparator())
				continue;
			IMenuManager childMgr = subMgr.findMenuUsingPath(childItem.getId());
			attachALLXStausListner(childMgr);
			initCommandContributionItemXStatusListenr(childItem);
		}
	}

	/**
	 * Only handled items and CommandContributionItem are processed; other item kinds are ignored.
	 */
	private void initCommandContributionItemXStatusListenr(IContributionItem item) {
		// Eclipse 4 draws the menu contributions as handled items, whose model names the command.
		if (item instanceof HandledContributionItem) {
			MCommand command = ((HandledContributionItem) item).getModel().getCommand();
			if (command != null)
				initXStatusListener(this.commandService.getCommand(command.getElementId()), item);
			return;
		}
		if (!(item instanceof CommandContributionItem))
			return;
		CommandContributionItem commanditem = (CommandContributionItem) item;
		// The item's command is not exposed, so it is read through reflection
		Field commandField = null;
		try {
			commandField = CommandContributionItem.class.getDeclaredField("command");
		} catch (SecurityException e) {
			logger.log(Level.WARNING, e.getMessage());
		} catch (NoSuchFieldException e) {
			logger.log(Level.WARNING, e.getMessage());
		} 

		commandField.setAccessible(true);
		CommandContributionItem cci = (CommandContributionItem) item;

		try {
			ParameterizedCommand paramCommand = (ParameterizedCommand) commandField.get(cci);
			if (paramCommand == null)
				return;
			initXStatusListener(paramCommand.getCommand(), commanditem);
		} catch (IllegalArgumentException e) {
			logger.log(Level.WARNING, e.getMessage());
		} catch (IllegalAccessException e) {
			logger.log(Level.WARNING, e.getMessage());
		}
	}

	/**
	 * Only a command currently bound to a DelegateHandler is affected; the item is refreshed only
	 * when that handler reports itself disabled.
	 */
	private void initXStatusListener(Command command, IContributionItem item) {
		IHandler handler = command.getHandler();
		if (handler == null || !(handler instanceof DelegateHandler))
			return;

		DelegateHandler dHandler = (DelegateHandler) handler;

		dHandler.initXStatusListener();

		if (!dHandler.isEnabled()) {
			item.update();
		}
	}

}
