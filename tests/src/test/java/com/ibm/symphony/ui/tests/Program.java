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
 * Starts the assembled program in Equinox inside this JVM, with the test fragment, as run.sh starts it,
 * and turns the public methods of a *Checks class of the fragment into tests: those named afterClose*
 * run once the workbench has closed, the others while it runs. Runs on the Surefire side; the checks
 * run in the bundle's class loader and throw JUnit's assertion errors, which both sides share.
 */
public final class Program {

	private static Bundle bundle;

	private static Thread workbenchThread;

	private static final Object[] exitCode = new Object[1];

	/** preferences: stored before the start, as "node/key=value" */
	public static List<DynamicTest> run(String checksClass, String... preferences) throws Exception {
		start(preferences);
		Class<?> checks = bundle.loadClass(checksClass);
		Method[] methods = checks.getMethods();
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		List<DynamicTest> tests = new ArrayList<DynamicTest>();
		List<Method> afterClose = new ArrayList<Method>();
		Object instance = checks.getConstructor().newInstance();
		for (Method m : methods) {
			if (m.getDeclaringClass() != checks || Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0)
				continue;
			if (m.getName().startsWith("afterClose"))
				afterClose.add(m);
			else
				tests.add(DynamicTest.dynamicTest(m.getName(), () -> invoke(m, instance)));
		}
		tests.add(DynamicTest.dynamicTest("workbench closes", Program::close));
		for (Method m : afterClose)
			tests.add(DynamicTest.dynamicTest(m.getName(), () -> invoke(m, instance)));
		tests.add(DynamicTest.dynamicTest("framework shuts down", () -> {
			// a workbench held by a dialog would hold the shutdown too
			if (workbenchThread.isAlive())
				throw new AssertionError("the workbench is still running");
			EclipseStarter.shutdown();
		}));
		return tests;
	}

	private static void invoke(Method m, Object instance) throws Throwable {
		try {
			m.invoke(instance);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private static void start(String[] preferences) throws Exception {
		File rcp = new File(System.getProperty("symphony.rcp")).getAbsoluteFile();
		File[] jars = new File(rcp, "plugins").listFiles((d, n) -> (n.endsWith(".jar") || new File(d, n).isDirectory()) && !n.startsWith("org.eclipse.osgi-"));
		Arrays.sort(jars);
		StringBuilder bundles = new StringBuilder();
		for (File f : jars) {
			String n = f.getName();
			String start = n.startsWith("org.apache.felix.scr-") || n.startsWith("org.eclipse.equinox.common-")
					|| n.startsWith("org.eclipse.equinox.event-") ? "@2:start"
					: n.startsWith("org.eclipse.core.runtime-") ? "@start" : "";
			bundles.append("reference:file:").append(f.getPath()).append(start).append(',');
		}
		bundles.append("reference:file:").append(new File(System.getProperty("symphony.fragment")).getAbsolutePath());
		new File(System.getProperty("java.io.tmpdir")).mkdirs();
		File work = Files.createTempDirectory("symphony-test").toFile();
		for (String preference : preferences) {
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
		BundleContext ctx = EclipseStarter.startup(new String[] { "-clearPersistedState" }, null);
		for (Bundle b : ctx.getBundles())
			if ("com.ibm.symphony.ui".equals(b.getSymbolicName()))
				bundle = b;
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
			await.invoke(null, 120000L);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	private static void close() throws Exception {
		bundle.loadClass("com.ibm.symphony.ui.tests.Workbench").getMethod("close").invoke(null);
		workbenchThread.join(120000);
		if (workbenchThread.isAlive())
			throw new AssertionError("the workbench did not close");
		if (!Integer.valueOf(0).equals(exitCode[0]))
			throw new AssertionError("application exit: " + exitCode[0]);
	}

	private Program() {
	}
}
