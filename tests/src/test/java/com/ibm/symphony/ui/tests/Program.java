package com.ibm.symphony.ui.tests;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.DynamicTest;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the assembled program in Equinox inside this JVM, with the test fragment and the plug-in of
 * tests/contributor, as run.sh starts it,
 * and turns the public methods of a *Checks class of the fragment into tests: those named afterClose*
 * run once the workbench has closed, those named afterRestart* in a second start on the same
 * workspace after the first has ended, the others while it runs. Runs on the Surefire side; the checks
 * run in the bundle's class loader and throw JUnit's assertion errors, which both sides share.
 */
public final class Program {

	private static Bundle bundle;

	private static Thread workbenchThread;

	/**
	 * An array so the workbench thread's lambda can write it; holds the Integer exit code or the
	 * Throwable the run threw.
	 */
	private static final Object[] exitCode = new Object[1];

	/**
	 * Set once and kept, so a second start in main reuses this start's workspace and
	 * configuration.
	 */
	private static File work;

	/** args: the program's command line, as run.sh passes its arguments on. */
	public static List<DynamicTest> run(String checksClass, String... args) throws Exception {
		return run(checksClass, List.of(), args);
	}

	/** preferences: stored in the workspace before the first start, as "node/key=value" */
	public static List<DynamicTest> run(String checksClass, List<String> preferences, String... args) throws Exception {
		start(preferences, args);
		Class<?> checks = bundle.loadClass(checksClass);
		Method[] methods = checks.getMethods();
		// getMethods returns no fixed order; sorting by name makes the test order repeatable.
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		List<DynamicTest> tests = new ArrayList<DynamicTest>();
		List<Method> afterClose = new ArrayList<Method>();
		List<String> afterRestart = new ArrayList<String>();
		Object instance = checks.getConstructor().newInstance();
		for (Method m : methods) {
			// Keeps the class's own public instance methods without parameters, leaving out those
			// inherited from Object.
			if (m.getDeclaringClass() != checks || Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0)
				continue;
			if (m.getName().startsWith("afterClose"))
				afterClose.add(m);
			else if (m.getName().startsWith("afterRestart"))
				afterRestart.add(m.getName());
			else
				tests.add(DynamicTest.dynamicTest(m.getName(), () -> invoke(m, instance)));
		}
		// Closing comes after every running check and before the afterClose checks. Shutdown
		// precedes the restarts because those start on the same workspace.
		tests.add(DynamicTest.dynamicTest("workbench closes", Program::close));
		for (Method m : afterClose)
			tests.add(DynamicTest.dynamicTest(m.getName(), () -> invoke(m, instance)));
		tests.add(DynamicTest.dynamicTest("framework shuts down", Program::shutdown));
		for (String name : afterRestart)
			tests.add(DynamicTest.dynamicTest(name, () -> restart(checksClass, name, args)));
		return tests;
	}

	/**
	 * Starts the program again on this start's workspace, in a JVM of its own (SWT starts once per
	 * process), and runs the check there.
	 */
	private static void restart(String checksClass, String check, String[] args) throws Exception {
		List<String> command = new ArrayList<String>(List.of(ProcessHandle.current().info().command().get(), "-cp",
				System.getProperty("java.class.path"), "-Dsymphony.work=" + work));
		// The child's start reads these properties, so they pass on unchanged.
		for (String p : List.of("user.home", "java.io.tmpdir", "symphony.rcp", "symphony.fragment", "symphony.contributor",
				"symphony.customization"))
			command.add("-D" + p + "=" + System.getProperty(p));
		command.addAll(List.of(Program.class.getName(), checksClass, check));
		command.addAll(Arrays.asList(args));
		File log = new File(work, "second-start.log");
		if (new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor() != 0) {
			String output = Files.readString(log.toPath());
			throw new AssertionError(check + " failed in the second start (" + log + "):\n"
					+ output.substring(output.lastIndexOf("second start failed:")));
		}
	}

	/** The second start of restart: the check named in args[1], then the close; exits 1 if either fails. */
	public static void main(String[] args) {
		// Set before start, so start reuses the workspace and writes no preferences; they are
		// already stored there.
		work = new File(System.getProperty("symphony.work"));
		try {
			// args[0] names the checks class, args[1] the check, and the rest are the program's
			// command line.
			start(List.of(), Arrays.copyOfRange(args, 2, args.length));
			Class<?> checks = bundle.loadClass(args[0]);
			invoke(checks.getMethod(args[1]), checks.getConstructor().newInstance());
			close();
			shutdown();
			System.exit(0);
		} catch (Throwable t) {
			System.err.print("second start failed: ");
			t.printStackTrace();
			System.exit(1);
		}
	}

	private static void shutdown() throws Exception {
		// a workbench held by a dialog would hold the shutdown too
		if (workbenchThread.isAlive())
			throw new AssertionError("the workbench is still running");
		EclipseStarter.shutdown();
	}

	private static void invoke(Method m, Object instance) throws Throwable {
		try {
			m.invoke(instance);
		} catch (InvocationTargetException e) {
			// Rethrows the check's own error, so an assertion failure is reported as itself, not
			// as a reflection wrapper.
			throw e.getCause();
		}
	}

	private static void start(List<String> preferences, String[] args) throws Exception {
		File rcp = new File(System.getProperty("symphony.rcp")).getAbsoluteFile();
		// Unpacked bundle directories count too. The framework jar is left out because
		// EclipseStarter already runs the framework from the class path.
		File[] jars = new File(rcp, "plugins").listFiles((d, n) -> (n.endsWith(".jar") || new File(d, n).isDirectory()) && !n.startsWith("org.eclipse.osgi-"));
		// listFiles returns no fixed order; sorting keeps the bundle list the same on every run.
		Arrays.sort(jars);
		StringBuilder bundles = new StringBuilder();
		for (File f : jars) {
			String n = f.getName();
			// These three start at level 2 and core.runtime at the default level 4. The rest are
			// installed without being started.
			String start = n.startsWith("org.apache.felix.scr-") || n.startsWith("org.eclipse.equinox.common-")
					|| n.startsWith("org.eclipse.equinox.event-") ? "@2:start"
					: n.startsWith("org.eclipse.core.runtime-") ? "@start" : "";
			// The trailing comma is safe because the fragment is always appended next.
			bundles.append("reference:file:").append(f.getPath()).append(start).append(',');
		}
		bundles.append("reference:file:").append(new File(System.getProperty("symphony.fragment")).getAbsolutePath());
		bundles.append(",reference:file:").append(new File(System.getProperty("symphony.contributor")).getAbsolutePath());
		new File(System.getProperty("java.io.tmpdir")).mkdirs();
		if (work == null)
			work = Files.createTempDirectory("symphony-test").toFile();
		for (String preference : preferences) {
			// Splits at the first '/', which every entry must contain. "a.b/K=v" writes "K=v" to
			// a.b.prefs. Each entry rewrites its node's file, so only the last entry per node is
			// kept.
			int slash = preference.indexOf('/');
			File prefs = new File(work, "workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings/"
					+ preference.substring(0, slash) + ".prefs");
			prefs.getParentFile().mkdirs();
			Files.writeString(prefs.toPath(), preference.substring(slash + 1) + "\n");
		}
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.bundles", bundles.toString());
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.configuration.area", new File(work, "configuration").toURI().toString());
		props.put("osgi.instance.area", new File(work, "workspace").toURI().toString());
		props.put("osgi.clean", "true");
		props.put("osgi.noShutdown", "false");
		props.put("eclipse.application", "com.ibm.symphony.ui.application");
		props.put("eclipse.consoleLog", "true");
		props.put("eclipse.pluginCustomization", System.getProperty("symphony.customization"));
		// the fragment's checks use JUnit's assertions from this class loader
		props.put("osgi.parentClassloader", "app");
		props.put("org.osgi.framework.bootdelegation", "org.junit.*,org.opentest4j.*,org.apiguardian.*");
		System.setProperty("rcp.home", rcp.getPath());
		EclipseStarter.setInitialProperties(props);
		BundleContext ctx = EclipseStarter.startup(args, null);
		for (Bundle b : ctx.getBundles())
			if ("com.ibm.symphony.ui".equals(b.getSymbolicName()))
				bundle = b;
		// EclipseStarter.run blocks until the application ends, so it runs on its own thread. The
		// thread is a daemon so a hung workbench cannot keep the JVM alive.
		workbenchThread = new Thread(() -> {
			try {
				exitCode[0] = EclipseStarter.run(null);
			} catch (Throwable t) {
				exitCode[0] = t;
				t.printStackTrace();
			}
		}, "workbench");
		workbenchThread.setDaemon(true);
		workbenchThread.start();
		Method await = bundle.loadClass("com.ibm.symphony.ui.tests.Workbench").getMethod("awaitStart", long.class);
		try {
			// Waits up to 120000 ms, two minutes, for the workbench to come up.
			await.invoke(null, 120000L);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}

	private static void close() throws Exception {
		bundle.loadClass("com.ibm.symphony.ui.tests.Workbench").getMethod("close").invoke(null);
		workbenchThread.join(120000);
		if (workbenchThread.isAlive())
			throw new AssertionError("the workbench did not close");
		// Fails on a non-zero code and also on a Throwable stored by the workbench thread.
		if (!Integer.valueOf(0).equals(exitCode[0]))
			throw new AssertionError("application exit: " + exitCode[0]);
	}

	private Program() {
	}
}
