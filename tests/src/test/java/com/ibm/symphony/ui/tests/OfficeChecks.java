/*
 * Checks the live office connection and its helpers against an office that this program started.
 * Most checks load hidden documents through the office's Desktop service and close them again.
 * connectionLoadsAndClosesATextDocument also stores the office's process id in officePid, which
 * afterCloseNoOfficeIsLeft reads, so that check must run first in the same JVM. UIAnswer is a
 * frame dispatch interceptor that answers a custom URL from the display thread. It lets the
 * BlockingUtility check see whether an office callback is still served while the UI thread waits
 * on the office.
 */
package com.ibm.symphony.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.core.internal.core.postcfg.PostInstCfg;
import com.ibm.symphony.core.service.ConfigurationService;
import com.ibm.symphony.core.service.util.UnoURLHelper;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.ibm.symphony.internal.util.UnoJob;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.DispatchDescriptor;
import com.sun.star.frame.DispatchResultEvent;
import com.sun.star.frame.DispatchResultState;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XDispatchHelper;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XDispatchProviderInterception;
import com.sun.star.frame.XDispatchProviderInterceptor;
import com.sun.star.frame.XDispatchResultListener;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XNotifyingDispatch;
import com.sun.star.frame.XStatusListener;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lib.uno.helper.WeakBase;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.Any;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.URL;
import com.sun.star.util.XCloseable;

/** The office connection: the office itself, BlockingUtility, UnoJob, UnoURLHelper, PostInstCfg. */
public class OfficeChecks {

	/**
	 * Set by the connection check and read by afterCloseNoOfficeIsLeft; 0 means the connection
	 * check did not run or failed before storing it.
	 */
	private static long officePid;

	/**
	 * Fetched again on each call from the plug-in's connection service; afterCloseNoOfficeIsLeft
	 * expects the call to throw once the office has ended.
	 */
	private static XMultiServiceFactory factory() {
		return SuperODCPlugin.getDefault().getConnectionService().getServiceFactory();
	}

	private static XComponentLoader desktop() throws Exception {
		return UnoRuntime.queryInterface(XComponentLoader.class, factory().createInstance("com.sun.star.frame.Desktop"));
	}

	/**
	 * Hidden keeps the document from showing a window; the _blank target gives each load a new
	 * frame.
	 */
	private static XComponent load(String url) throws Exception {
		PropertyValue hidden = new PropertyValue();
		hidden.Name = "Hidden";
		hidden.Value = Boolean.TRUE;
		return desktop().loadComponentFromURL(url, "_blank", 0, new PropertyValue[] { hidden });
	}

	private static void close(XComponent doc) throws Exception {
		// The document must support XCloseable; if it does not, queryInterface gives null and the
		// call throws.
		UnoRuntime.queryInterface(XCloseable.class, doc).close(true);
	}

	/** soffice.bin processes started by this program */
	private static List<ProcessHandle> offices() {
		// Only descendants of this JVM whose command ends in soffice.bin count; a process with an
		// unknown command is read as the empty string and is left out.
		return ProcessHandle.current().descendants().filter(p -> p.info().command().orElse("").endsWith("soffice.bin")).toList();
	}

	public void connectionLoadsAndClosesATextDocument() throws Exception {
		XComponent doc = load("private:factory/swriter");
		XTextDocument text = UnoRuntime.queryInterface(XTextDocument.class, doc);
		assertNotNull(text);
		text.getText().setString("connected");
		assertEquals("connected", text.getText().getString());
		close(doc);
		// After the close, the connection's component context still answers.
		assertNotNull(SuperODCPlugin.getInstance().getConnectionService().getComponentContext().getServiceManager());

		// one office, a child of the program, on the program's display with the gen plugin, a private
		// profile in the workspace and a socket on 127.0.0.1
		List<ProcessHandle> offices = offices();
		assertEquals(1, offices.size(), offices.toString());
		officePid = offices.get(0).pid();
		// The environment in /proc is NUL-separated; each NUL becomes a newline, so a whole
		// variable can be matched between newlines.
		String env = Files.readString(Path.of("/proc/" + officePid + "/environ"), StandardCharsets.ISO_8859_1).replace('\0', '\n');
		assertTrue(env.contains("\nSAL_USE_VCLPLUGIN=gen\n"), env);
		assertTrue(env.contains("\nDISPLAY=" + System.getenv("DISPLAY") + "\n"), env);
		// The command line's NULs become spaces, so the arguments read as one line.
		String cmd = Files.readString(Path.of("/proc/" + officePid + "/cmdline"), StandardCharsets.UTF_8).replace('\0', ' ');
		assertTrue(cmd.contains("--accept=socket,host=127.0.0.1,port="), cmd);
		assertTrue(cmd.contains("-env:UserInstallation=" + new File(Platform.getInstanceLocation().getURL().getPath()).toURI().toString().replace("file:/", "file:///")), cmd);
		assertFalse(cmd.contains("--headless"), cmd);
	}

	/** Answers vnd.test.office:Ping in a frame, with a result only the UI thread can give. */
	static class UIAnswer extends WeakBase implements XDispatchProviderInterceptor, XNotifyingDispatch {
		/**
		 * slave is the frame's own provider, handed over through setSlaveDispatchProvider when the
		 * interceptor is registered; every URL outside vnd.test.office: goes to it.
		 */
		XDispatchProvider slave, master;
		/**
		 * Written on the office's calling thread and read by the test thread afterwards, hence
		 * volatile.
		 */
		volatile Thread calledOn;

		public XDispatch queryDispatch(URL url, String target, int flags) {
			return url.Complete.startsWith("vnd.test.office:") ? this : slave.queryDispatch(url, target, flags);
		}

		/**
		 * Answers each request through queryDispatch, so the result array matches the requests
		 * index by index.
		 */
		public XDispatch[] queryDispatches(DispatchDescriptor[] requests) {
			XDispatch[] all = new XDispatch[requests.length];
			for (int i = 0; i < requests.length; i++)
				all[i] = queryDispatch(requests[i].FeatureURL, requests[i].FrameName, requests[i].SearchFlags);
			return all;
		}

		public XDispatchProvider getSlaveDispatchProvider() { return slave; }
		public void setSlaveDispatchProvider(XDispatchProvider p) { slave = p; }
		public XDispatchProvider getMasterDispatchProvider() { return master; }
		public void setMasterDispatchProvider(XDispatchProvider p) { master = p; }

		public void dispatch(URL url, PropertyValue[] args) {
			dispatchWithNotification(url, args, null);
		}

		public void dispatchWithNotification(URL url, PropertyValue[] args, XDispatchResultListener listener) {
			// syncExec finishes only once the UI thread runs the lambda, so this call returns only
			// while the UI thread still handles events. The answer carries the name of the thread
			// that produced it.
			calledOn = Thread.currentThread();
			String[] answer = new String[1];
			Display.getDefault().syncExec(() -> answer[0] = "answered on " + Thread.currentThread().getName());
			// A plain dispatch has no listener, and the answer is then dropped.
			if (listener != null)
				listener.dispatchFinished(new DispatchResultEvent(this, DispatchResultState.SUCCESS, answer[0]));
		}

		/**
		 * Status listeners are ignored, since the test URL never reports state.
		 */
		public void addStatusListener(XStatusListener l, URL url) {
		}

		public void removeStatusListener(XStatusListener l, URL url) {
		}
	}

	public void blockingUtilityOnTheUIThreadServesOfficeCallbacks() throws Exception {
		XComponent doc = load("private:factory/swriter");
		XFrame frame = UnoRuntime.queryInterface(XModel.class, doc).getCurrentController().getFrame();
		UIAnswer answer = new UIAnswer();
		XDispatchProviderInterception interception = UnoRuntime.queryInterface(XDispatchProviderInterception.class, frame);
		// From here on the frame routes every dispatch query through UIAnswer before its own
		// provider.
		interception.registerDispatchProviderInterceptor(answer);
		XDispatchHelper helper = UnoRuntime.queryInterface(XDispatchHelper.class, factory().createInstance("com.sun.star.frame.DispatchHelper"));
		XDispatchProvider provider = UnoRuntime.queryInterface(XDispatchProvider.class, frame);
		try {
			Object[] result = new Object[1];
			// The body calls the office from the UI thread and returns that thread's name. The
			// office's callback into UIAnswer then needs syncExec onto that same, waiting thread,
			// so the check completes only if runBlockingMethodWithUIInteraction keeps serving UI
			// events while it waits.
			String uiThread = Workbench.call(() -> {
				BlockingUtility.runBlockingMethodWithUIInteraction(
						() -> result[0] = helper.executeDispatch(provider, "vnd.test.office:Ping", "", 0, new PropertyValue[0]));
				return Thread.currentThread().getName();
			});
			// executeDispatch may hand the event back wrapped in a UNO Any, which is unwrapped
			// before the cast.
			Object event = result[0] instanceof Any ? ((Any) result[0]).getObject() : result[0];
			assertEquals("answered on " + uiThread, ((DispatchResultEvent) event).Result);
			// The callback arrives on another thread, yet the answer names the UI thread, so the
			// UI thread served it while blocked.
			assertNotEquals(uiThread, answer.calledOn.getName(), "the office called back on the blocking call's own thread");
		} finally {
			// The interceptor is removed and the document closed even when an assertion fails.
			interception.releaseDispatchProviderInterceptor(answer);
			close(doc);
		}
	}

	public void blockingUtilityRunsInPlaceOffTheUIThreadAndRethrows() throws Exception {
		Thread[] ranOn = new Thread[1];
		// Off the UI thread, runBlockingMethodWithCallBack runs its body right on the caller's
		// thread.
		BlockingUtility.runBlockingMethodWithCallBack(() -> ranOn[0] = Thread.currentThread());
		assertSame(Thread.currentThread(), ranOn[0]);
		// On the UI thread, an exception thrown in the blocking body reaches the caller as the
		// same type with the same message.
		DisposedException thrown = Workbench.call(() -> assertThrows(DisposedException.class,
				() -> BlockingUtility.runBlockingMethodWithUIInteraction(() -> {
					throw new DisposedException("frame gone");
				})));
		assertEquals("frame gone", thrown.getMessage());
	}

	public void unoJobIsRunningFromScheduleUntilRunEnds() throws Exception {
		// The latch keeps run busy until the helper thread releases it after 500 ms, long enough
		// to see isRunning right after schedule.
		CountDownLatch release = new CountDownLatch(1);
		UnoJob job = new UnoJob("office check") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					release.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		assertFalse(job.isRunning());
		new Thread(() -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			release.countDown();
		}).start();
		// waits as the views' save loops do: on the UI thread, sleeping between events
		boolean wasRunning = Workbench.call(() -> {
			job.schedule();
			// Read just after schedule(): the job counts as running from scheduling on, before run
			// may have started.
			boolean running = job.isRunning();
			Display display = Display.getCurrent();
			// The loop gives up after 20 s, so a job that stays running fails the assertions below
			// instead of hanging the test.
			long end = System.currentTimeMillis() + 20000;
			while (job.isRunning() && System.currentTimeMillis() < end) {
				if (display.readAndDispatch())
					display.sleep();
			}
			return running;
		});
		assertTrue(wasRunning, "running right after schedule()");
		assertFalse(job.isRunning());
		// A count of 0 shows the helper thread released the latch, so isRunning turned false
		// because run returned.
		assertEquals(0, release.getCount(), "run had ended");
		assertTrue(job.getResult().isOK());
	}

	public void unoURLHelperGivesAURLTheOfficeLoads() throws Exception {
		// The folder and file names hold non-ASCII letters, CJK characters, spaces and #, so the
		// URL needs escaping.
		Path dir = Files.createTempDirectory("office check ä");
		File file = dir.resolve("Brief an Jürgen 文档 #1.odt").toFile();
		String url = UnoURLHelper.createUNOFileURL(file.toURI().toString());
		assertTrue(url.startsWith("file:///"), url);
		// Every character is below 128, so the non-ASCII letters have been percent-encoded.
		assertTrue(url.chars().allMatch(c -> c < 128), url);

		XComponent doc = load("private:factory/swriter");
		UnoRuntime.queryInterface(XTextDocument.class, doc).getText().setString("Grüße");
		// The document is stored under the converted URL, and the check then looks for the file at
		// the Java path, so the URL must name exactly that path.
		UnoRuntime.queryInterface(XStorable.class, doc).storeAsURL(url, new PropertyValue[0]);
		close(doc);
		assertTrue(file.isFile(), "stored where the path names");

		XComponent loaded = load(url);
		// Loading from the same URL finds the text again, umlauts included.
		assertEquals("Grüße", UnoRuntime.queryInterface(XTextDocument.class, loaded).getText().getString());
		close(loaded);
	}

	public void configurationServiceIsRegisteredAndDescribesTheOffice() {
		// The service is looked up through OSGi and compared by identity with the plug-in's
		// instance, so the registered service is that same object.
		BundleContext context = FrameworkUtil.getBundle(SuperODCPlugin.class).getBundleContext();
		ServiceTracker<?, ?> tracker = new ServiceTracker<>(context, ConfigurationService.class.getName(), null);
		tracker.open();
		Object service = tracker.getService();
		tracker.close();
		assertSame(SuperODCPlugin.getDefault().getConfigurationService(), service);
		ConfigurationService configuration = (ConfigurationService) service;
		// The application path is the folder holding an executable soffice.bin.
		assertTrue(new File(configuration.getApplicationPath(), "soffice.bin").canExecute());
		assertEquals("gen", configuration.getEnviroments().get("SAL_USE_VCLPLUGIN"));
		// getSystemEnvironment gives the same PATH as this JVM sees.
		assertEquals(System.getenv("PATH"), configuration.getSystemEnvironment("PATH"));
	}

	public void postInstCfgMapsLocaleIdsToSupportedLocales() {
		// Mapping cases: empty gives the platform locale, a supported id stays, a bare language or
		// unknown country falls back to that language's main locale (de and de_XX to de_DE), iw_IL
		// maps to he_IL, and an unknown language gives en_US.
		assertEquals(Platform.getNL(), PostInstCfg.GetLocale(""));
		assertEquals("de_CH", PostInstCfg.GetLocale("de_CH"));
		assertEquals("de_DE", PostInstCfg.GetLocale("de"));
		assertEquals("de_DE", PostInstCfg.GetLocale("de_XX"));
		assertEquals("he_IL", PostInstCfg.GetLocale("iw_IL"));
		assertEquals("en_US", PostInstCfg.GetLocale("xx_YY"));
	}

	public void afterCloseNoOfficeIsLeft() throws Exception {
		// Needs connectionLoadsAndClosesATextDocument to have run first in this JVM.
		assertNotEquals(0, officePid, "the office ran");
		// An empty result from ProcessHandle.of, once the process is gone, also counts as ended.
		assertFalse(ProcessHandle.of(officePid).map(ProcessHandle::isAlive).orElse(false), "the office has ended");
		assertEquals(List.of(), offices());
		// and it is not started again once the workbench has closed
		assertThrows(com.sun.star.uno.RuntimeException.class, OfficeChecks::factory);
	}
}
