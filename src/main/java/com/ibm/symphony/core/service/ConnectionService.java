package com.ibm.symphony.core.service;

import com.ibm.symphony.filetype.FileTypePlugin;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.preferences.RegionalSettingsEditor;
import com.ibm.symphony.ui.uno.ToplevelAPIs;
import com.ibm.symphony.unoservice.UNOService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.SynchronousBundleListener;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.NoConnectException;
import com.sun.star.frame.XDesktop;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XChangesBatch;

/**
 * The connection to the program's office. The office is started when first asked for, as the
 * ConfigurationService describes it, and connected over its UNO socket; it is ended when the
 * workbench shuts down or the bundle stops. It cannot outlive the program: soffice.bin is started
 * through setpriv with a parent-death signal, from a thread that lives as long as the office, so the
 * kernel ends the office when that thread (and with it the JVM) goes away.
 */
public class ConnectionService {

	private static final Logger logger = Logger.getLogger(ConnectionService.class.getPackage().getName());

	/** soffice.bin asks to be started again with this code after it has made a new profile. */
	private static final int EXIT_RESTART = 81;

	/**
	 * Milliseconds to keep retrying the UNO socket after starting the office, polling every 100
	 * ms.
	 */
	private static final long CONNECT_TIMEOUT = 60000;

	/**
	 * Milliseconds the office gets to end after its desktop is asked to terminate, and again after
	 * it is killed.
	 */
	private static final long TERMINATE_TIMEOUT = 20000;

	private ConfigurationService configuration;

	private OfficeProcess office;

	private XComponentContext context;

	private XMultiServiceFactory serviceFactory;

	private XDesktop desktop;

	/**
	 * Once true, connect refuses for good. Only terminate sets it.
	 */
	private boolean terminated = false;

	/**
	 * The end listeners are registered once, on the first successful connect, and not again when
	 * the office is started after a crash.
	 */
	private boolean endsWithProgram = false;

	public ConnectionService(ConfigurationService configuration) {
		this.configuration = configuration;
	}

	/**
	 * The running office's service manager; starts and connects the office if needed.
	 * 
	 * @throws com.sun.star.uno.RuntimeException if the office cannot be started or reached, or the
	 *             connection has been ended
	 */
	public synchronized XMultiServiceFactory getServiceFactory() {
		connect();
		return serviceFactory;
	}

	/**
	 * The running office's component context; starts and connects the office if needed.
	 * 
	 * @throws com.sun.star.uno.RuntimeException as getServiceFactory
	 */
	public synchronized XComponentContext getComponentContext() {
		connect();
		return context;
	}

	private void connect() {
		// A non-null context means connected. terminate and officeEnded clear it.
		if (context != null)
			return;
		if (terminated)
			throw new com.sun.star.uno.RuntimeException("The office connection has been ended."); //$NON-NLS-1$

		String[] parameters = configuration.getStartServiceParameter();
		List command = new ArrayList();
		// setpriv wraps soffice.bin itself, so the parent-death signal is set in the office
		// process.
		command.addAll(Arrays.asList(new String[] { "setpriv", "--pdeathsig", "TERM", "--", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				configuration.getApplicationPath() + File.separator + "soffice.bin" })); //$NON-NLS-1$
		command.addAll(Arrays.asList(parameters));
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.environment().putAll(configuration.getEnviroments());
		File log = Platform.getStateLocation(FrameworkUtil.getBundle(ConnectionService.class)).append("office.log") //$NON-NLS-1$
				.toFile();
		// Output and errors are appended to one log, which the failure message names.
		builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
		String url = "uno:" + configuration.getAcceptString(); //$NON-NLS-1$

		OfficeProcess started = new OfficeProcess(builder);
		// Set before the thread starts, so officeEnded can match this thread even if the process
		// ends at once.
		office = started;
		started.start();
		try {
			XComponentContext local = Bootstrap.createInitialComponentContext(null);
			XUnoUrlResolver resolver = UnoRuntime.queryInterface(XUnoUrlResolver.class, local
					.getServiceManager().createInstanceWithContext("com.sun.star.bridge.UnoUrlResolver", local)); //$NON-NLS-1$
			long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT;
			Object remote = null;
			while (remote == null) {
				try {
					remote = resolver.resolve(url);
				} catch (NoConnectException e) {
					// Once the process has ended, the socket will never open, so this fails now
					// instead of waiting out the deadline. exitCode and failure are read only
					// after hasEnded returns true, whose lock makes them visible.
					if (started.hasEnded())
						throw new IllegalStateException("The office ended with code " + started.exitCode //$NON-NLS-1$
								+ ", see " + log, started.failure); //$NON-NLS-1$
					if (System.currentTimeMillis() > deadline)
						throw e;
					// An interrupt here lands in the catch below, which ends the office.
					Thread.sleep(100);
				}
			}
			XComponentContext remoteContext = UnoRuntime.queryInterface(XComponentContext.class,
					remote);
			XMultiServiceFactory factory = UnoRuntime.queryInterface(
					XMultiServiceFactory.class, remoteContext.getServiceManager());
			desktop = UnoRuntime.queryInterface(XDesktop.class, factory
					.createInstance("com.sun.star.frame.Desktop")); //$NON-NLS-1$
			// The locale is applied before the connection is published, so callers only ever get
			// an office that has it.
			setLocale(factory);
			serviceFactory = factory;
			// Set last, because this is the field connect tests.
			context = remoteContext;
			UNOService.register(remoteContext, ToplevelAPIs.class, ToplevelAPIs.m_ServiceName);
		} catch (Exception e) {
			// Cleared first, so officeEnded does not report this end as a crash. end(0) kills the
			// office without waiting.
			office = null;
			started.end(0);
			logger.log(Level.SEVERE, "The office could not be started or reached.", e); //$NON-NLS-1$
			throw new com.sun.star.uno.RuntimeException("The office could not be started or reached: " + e); //$NON-NLS-1$
		}
		// Reached only after a successful connect.
		if (!endsWithProgram) {
			endsWithProgram = true;
			endWithProgram();
		}
	}

	/**
	 * Makes the locale stored on the Regional Settings page the office's locale setting, which
	 * documents follow; with none stored the office keeps its own.
	 */
	private static void setLocale(XMultiServiceFactory factory) {
		String locale = FileTypePlugin.getDefault().getPreferenceStore().getString(RegionalSettingsEditor.LocaleSetting);
		if (locale.length() == 0)
			return;
		try {
			XMultiServiceFactory configuration = UnoRuntime.queryInterface(XMultiServiceFactory.class,
					factory.createInstance("com.sun.star.configuration.ConfigurationProvider")); //$NON-NLS-1$
			Object access = configuration.createInstanceWithArguments("com.sun.star.configuration.ConfigurationUpdateAccess", //$NON-NLS-1$
					new Object[] { new PropertyValue("nodepath", 0, "/org.openoffice.Setup/L10N", null) }); //$NON-NLS-1$ //$NON-NLS-2$
			// the office names locales by their language tags: de-CH for de_CH
			UnoRuntime.queryInterface(XPropertySet.class, access).setPropertyValue("ooSetupSystemLocale", //$NON-NLS-1$
					locale.replace('_', '-'));
			// The update access keeps changes pending until they are committed.
			UnoRuntime.queryInterface(XChangesBatch.class, access).commitChanges();
		} catch (Exception e) {
			logger.log(Level.WARNING, "The office's locale could not be set to " + locale, e); //$NON-NLS-1$
		}
	}

	/**
	 * Ends the office with the workbench, or with the bundle when it stops without one.
	 */
	private void endWithProgram() {
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
				public boolean preShutdown(IWorkbench workbench, boolean forced) {
					// Never vetoes the shutdown.
					return true;
				}

				public void postShutdown(IWorkbench workbench) {
					terminate();
				}
			});
		}
		final Bundle bundle = FrameworkUtil.getBundle(ConnectionService.class);
		BundleContext bundleContext = bundle.getBundleContext();
		// Null when the bundle is not starting, active or stopping.
		if (bundleContext != null) {
			bundleContext.addBundleListener(new SynchronousBundleListener() {
				public void bundleChanged(BundleEvent event) {
					// The listener sees every bundle, so only this bundle's STOPPING event ends
					// the office. Being synchronous, it runs before the bundle has stopped.
					if (event.getBundle() == bundle && event.getType() == BundleEvent.STOPPING)
						terminate();
				}
			});
		}
	}

	/**
	 * Ends the office: asks its desktop to terminate, and kills it if it has not ended after a
	 * while. Afterwards the connection is not started again. The UI keeps dispatching events while
	 * the office ends, as it may call back into the program.
	 */
	public void terminate() {
		final OfficeProcess ending;
		final XDesktop endingDesktop;
		// State is cleared under the lock, so getters throw instead of handing out an ending
		// office. The slow wait happens outside the lock.
		synchronized (this) {
			terminated = true;
			ending = office;
			endingDesktop = desktop;
			office = null;
			context = null;
			serviceFactory = null;
			desktop = null;
		}
		// Nothing was started, or it has already ended.
		if (ending == null)
			return;
		BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable() {
			public void run() {
				// A dialog of the office (a document it wants saved) would block terminate(); the
				// wait below kills the office then, which ends the call too.
				Thread terminating = new Thread(new Runnable() {
					public void run() {
						try {
							endingDesktop.terminate();
						} catch (com.sun.star.uno.RuntimeException e) {
							// the connection goes away while the office ends
						}
					}
				}, "Office terminate"); //$NON-NLS-1$
				// A daemon thread, so a terminate call stuck in a dialog does not keep the JVM
				// alive.
				terminating.setDaemon(true);
				terminating.start();
				// Up to 20000 ms for the office to end by itself, then it is killed.
				ending.end(TERMINATE_TIMEOUT);
			}
		});
	}

	/**
	 * Runs on the OfficeProcess thread after the process has ended or failed to start.
	 */
	private synchronized void officeEnded(OfficeProcess ended) {
		// An office that ends by itself (a crash) is started again when next asked for.
		if (office == ended) {
			logger.log(Level.WARNING, "The office ended with code " + ended.exitCode); //$NON-NLS-1$
			office = null;
			context = null;
			serviceFactory = null;
			desktop = null;
		}
	}

	/**
	 * Starts soffice.bin and waits for its end, so the parent-death signal is bound to this thread;
	 * starts it once more if it asks for a restart.
	 */
	private class OfficeProcess extends Thread {

		private ProcessBuilder builder;

		private Process process;

		private boolean ended = false;

		private boolean killed = false;

		/**
		 * Stays -1 if starting failed. failure then holds the cause.
		 */
		private int exitCode = -1;

		private Exception failure;

		OfficeProcess(ProcessBuilder builder) {
			super("Office process"); //$NON-NLS-1$
			this.builder = builder;
			setDaemon(true);
		}

		public void run() {
			try {
				boolean restarted = false;
				while (true) {
					Process started = builder.start();
					synchronized (this) {
						process = started;
						// end may set killed before the process exists. The new process is killed
						// here then.
						if (killed)
							started.destroyForcibly();
					}
					int code = started.waitFor();
					// At most one restart. A second code 81 is taken as the exit code.
					if (code == EXIT_RESTART && !restarted) {
						restarted = true;
						continue;
					}
					exitCode = code;
					break;
				}
			} catch (Exception e) {
				failure = e;
			}
			synchronized (this) {
				ended = true;
				// Wakes any end call that is waiting.
				notifyAll();
			}
			officeEnded(this);
		}

		synchronized boolean hasEnded() {
			return ended;
		}

		/**
		 * Waits up to millis for the office to end, then kills it.
		 */
		void end(long millis) {
			Process running;
			synchronized (this) {
				long deadline = System.currentTimeMillis() + millis;
				long left = millis;
				// The remaining time is recomputed after each wake. millis 0 skips the wait
				// entirely.
				while (!ended && left > 0) {
					try {
						wait(left);
					} catch (InterruptedException e) {
						// Once interrupted, stop waiting and kill the office.
						break;
					}
					left = deadline - System.currentTimeMillis();
				}
				if (ended)
					return;
				killed = true;
				running = process;
			}
			// Null when builder.start has not returned yet. run kills the process when it sees
			// killed.
			if (running != null) {
				running.destroyForcibly();
				try {
					running.waitFor(TERMINATE_TIMEOUT, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					// Keeps the interrupt for the caller.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
