package com.ibm.symphony.ui.tests;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.ibm.symphony.ui.actions.CommonAction;
import com.ibm.symphony.ui.common.WindowHelper;

/**
 * Runs in the program: waits for its start, runs code on the UI thread, drives windows with xdotool,
 * closes the workbench.
 */
public final class Workbench {

	public static void awaitStart(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// getWorkbench is only reached once the workbench runs; the main window is looked up on
		// the UI thread.
		while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0
				|| call(() -> WindowHelper.getInstance().getStandaloneMainWindow()) == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the main window did not open");
			Thread.sleep(100);
		}
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Runs on the UI thread and returns its result; what it throws is thrown here. */
	public static <T> T call(Callable<T> callable) throws Exception {
		// Slot 0 holds the result, slot 1 what was thrown: syncExec cannot pass a checked
		// exception out, so it is rethrown here on the calling thread.
		Object[] result = new Object[2];
		display().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] instanceof Error)
			throw (Error) result[1];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Polls condition on the UI thread until it holds. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		until(what, millis, () -> call(condition));
	}

	/** Polls condition on the calling thread (it may call the office) until it holds. */
	public static void until(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// A null answer counts as false, so polling goes on.
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** Runs the action as its menu item does, without waiting for it, so the test can answer its dialogs. */
	public static void runLater(CommonAction action) {
		// asyncExec returns at once, so a modal dialog the action opens leaves the test thread
		// free.
		display().asyncExec(() -> {
			action.init(WindowHelper.getInstance().getStandaloneMainWindow());
			action.run(null);
		});
	}

	/** Runs xdotool, which must end within millis, and returns what it printed, trimmed. */
	public static String xdotool(long millis, String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of("xdotool"));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		if (!process.waitFor(millis, TimeUnit.MILLISECONDS))
			throw new AssertionError("xdotool " + args[0]);
		// Standard error is merged in, so error text ends up in the returned string.
		return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
	}

	/** Waits for the office's dialog of that title, focuses it and returns its window. */
	public static String officeDialog(String title, long millis) throws Exception {
		// The name is a regular expression; the anchors demand an exact title. Only the first
		// matching window is used.
		String window = xdotool(millis, "search", "--sync", "--onlyvisible", "--name", "^" + title + "$").split("\\s+")[0];
		xdotool(millis, "windowfocus", "--sync", window);
		Thread.sleep(1500);
		return window;
	}

	/** Types the path into the desktop's file dialog of that title and accepts it. */
	public static void typeIntoFileDialog(String title, String path) throws Exception {
		// Unanchored, so any window whose name contains the title matches.
		String dialog = xdotool(60000, "search", "--sync", "--onlyvisible", "--name", title);
		xdotool(60000, "windowfocus", "--sync", dialog.split("\\s+")[0]);
		// Selecting all makes the typed path replace any text already there.
		xdotool(60000, "key", "--clearmodifiers", "ctrl+a");
		xdotool(60000, "type", "--delay", "20", path);
		xdotool(60000, "key", "Return");
	}

	public static void close() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		try {
			display().asyncExec(() -> PlatformUI.getWorkbench().close());
		} catch (RuntimeException closedMeanwhile) {
			// the workbench was already closing (a check quit the program)
		}
	}

	private Workbench() {
	}
}
