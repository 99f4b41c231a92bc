package com.ibm.symphony.core.service;

import com.ibm.symphony.core.service.util.UnoURLHelper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/**
 * Describes the office install and how the program starts it: the office's program folder, its
 * start arguments and the environment it runs with. Registered as an OSGi service by the bundle;
 * the ConnectionService starts the office from it.
 */
public class ConfigurationService {

	/**
	 * System property with the path of the office launcher; the launch sets it (JAVA_OPTS) when the
	 * office is not installed at the default place.
	 */
	private static final String SOFFICE_PROPERTY = "com.ibm.symphony.soffice"; //$NON-NLS-1$

	private static final String DEFAULT_SOFFICE = "/usr/lib/libreoffice/program/soffice"; //$NON-NLS-1$

	private String applicationPath;

	private File userInstallation;

	/**
	 * 0 means not chosen yet. getPort picks the port once and keeps it, so every start argument
	 * and accept string names the same port.
	 */
	private int port = 0;

	private Map enviroments;

	public ConfigurationService() {
		// The launcher may be a link (/usr/bin/soffice), so its real folder is the program folder
		// that holds soffice.bin.
		File soffice = new File(System.getProperty(SOFFICE_PROPERTY, DEFAULT_SOFFICE));
		try {
			soffice = soffice.getCanonicalFile();
		} catch (IOException e) {
			// If the path cannot be resolved, the unresolved absolute path is used as it stands.
			soffice = soffice.getAbsoluteFile();
		}
		applicationPath = soffice.getParent();

		// One private office profile per program instance: the workspace holds one instance only.
		userInstallation = Platform.getStateLocation(
				FrameworkUtil.getBundle(ConfigurationService.class)).append("office").toFile(); //$NON-NLS-1$

		Map env = new HashMap();
		// The views embed office windows into SWT composites, which works with the plain X11 plugin.
		env.put("SAL_USE_VCLPLUGIN", "gen"); //$NON-NLS-1$ //$NON-NLS-2$
		// What the office's launcher script sets before it runs soffice.bin
		env.put("SAL_ENABLE_FILE_LOCKING", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		String display = System.getenv("DISPLAY"); //$NON-NLS-1$
		// Set only when the program has it.
		if (display != null)
			env.put("DISPLAY", display); //$NON-NLS-1$
		// Unmodifiable because getEnviroments hands out this map itself.
		enviroments = Collections.unmodifiableMap(env);
	}

	/**
	 * A port that is free when first asked for, which is when the office is about to start.
	 */
	private synchronized int getPort() {
		if (port == 0)
			port = findFreePort();
		return port;
	}

	private static int findFreePort() {
		try {
			// Port 0 lets the system pick a free port. The socket is bound to the loopback address
			// only, the address the office accepts on.
			ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); //$NON-NLS-1$
			try {
				return socket.getLocalPort();
			} finally {
				socket.close();
			}
		} catch (IOException e) {
			// Unchecked, so it leaves getStartServiceParameter and getAcceptString as it is.
			throw new IllegalStateException("No free port on 127.0.0.1 for the office", e); //$NON-NLS-1$
		}
	}

	/**
	 * The office's program folder, which holds soffice.bin.
	 */
	public String getApplicationPath() {
		return applicationPath;
	}

	/**
	 * The value of an environment variable as the office runs with it: the office's own setting,
	 * else the program's; null if it has none.
	 */
	public String getSystemEnvironment(String name) {
		// A variable the office sets wins over the program's own. For example, SAL_USE_VCLPLUGIN
		// is always "gen" here.
		String value = (String) enviroments.get(name);
		if (value == null)
			value = System.getenv(name);
		return value;
	}

	/**
	 * The arguments soffice.bin is started with: no restore, logo or default document, the private
	 * profile, and the UNO socket on 127.0.0.1.
	 */
	public String[] getStartServiceParameter() {
		// Each call builds a new array. Only the first call that reaches getPort fixes the port.
		return new String[] {
				"--norestore", //$NON-NLS-1$
				"--nologo", //$NON-NLS-1$
				"--nodefault", //$NON-NLS-1$
				"--nolockcheck", //$NON-NLS-1$
				"--nofirststartwizard", //$NON-NLS-1$
				"-env:UserInstallation=" + UnoURLHelper.createUNOFileURL(userInstallation.toURI().toString()), //$NON-NLS-1$
				"--accept=" + getAcceptString() }; //$NON-NLS-1$
	}

	/**
	 * The UNO connection the office accepts.
	 */
	public String getAcceptString() {
		// Calling this fixes the port if it is not fixed yet.
		return "socket,host=127.0.0.1,port=" + getPort() + ",tcpNoDelay=1;urp;StarOffice.ComponentContext"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The user's home folder.
	 */
	public String getUserDir() {
		return System.getProperty("user.home"); //$NON-NLS-1$
	}

	/**
	 * The variables the office gets on top of the program's environment.
	 */
	public Map getEnviroments() {
		return enviroments;
	}
}
