package com.ibm.symphony.filetype;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Where an install keeps its file type table (fileExtensionsConfig.xml) and its launcher. The
 * table lists the applications of the install and, per document type, the office filters with
 * their extensions; it is read once, on first use.
 */
public abstract class Configuration {
	private static final Logger logger = Logger.getLogger(Configuration.class.getPackage().getName());
	private static final String FILE_EXTENSIONS_CONFIG = "fileExtensionsConfig.xml"; //$NON-NLS-1$
	private static final String TAG_APPLICATION = "application"; //$NON-NLS-1$
	private IMemento fileExtensionsConfig = null;
	private Application[] applications = null;

	/**
	 * Opens the named configuration file of the install.
	 */
	protected abstract InputStream getConfiguration(String filename) throws IOException;

	/**
	 * The folder of the launcher bundle, ending with a separator, so that an application's
	 * executable name can be appended; null if there is no launcher bundle.
	 */
	public abstract String getLauncherBundlePath();

	/**
	 * True if the install is shared by the users of the machine.
	 */
	public abstract boolean isShared();

	/**
	 * The applications of the table, in its order; the first one is the program itself.
	 */
	public synchronized Application[] getApplications() {
		// Synchronized, so concurrent first calls build one array. The same array is returned on
		// every call, so callers must not change it.
		if (applications == null) {
			IMemento[] children = getFileExtensionsConfig().getChildren(TAG_APPLICATION);
			applications = new Application[children.length];
			for (int i = 0; i < children.length; i++) {
				// Kept in table order, since other code takes element 0 as the program itself. An
				// absent attribute gives null.
				applications[i] = new Application(children[i].getString("name"), children[i].getString("execName")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return applications;
	}

	/**
	 * The root element of fileExtensionsConfig.xml. A table that cannot be read or parsed throws
	 * IllegalStateException, and the next call tries again.
	 */
	public synchronized IMemento getFileExtensionsConfig() {
		// Synchronized, so concurrent first calls read and parse the table only once.
		if (fileExtensionsConfig == null) {
			InputStream is = null;
			try {
				is = getConfiguration(FILE_EXTENSIONS_CONFIG);
				// The table is read as UTF-8 whatever the platform encoding is.
				fileExtensionsConfig = XMLMemento.createReadRoot(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
			} catch (IOException e) {
				throw new IllegalStateException("Can't read " + FILE_EXTENSIONS_CONFIG, e); //$NON-NLS-1$
			} catch (WorkbenchException e) {
				throw new IllegalStateException("Can't parse " + FILE_EXTENSIONS_CONFIG, e); //$NON-NLS-1$
			} finally {
				try {
					// A failure to close is only logged, so a table that parsed is still kept and
					// returned.
					if (is != null) is.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, e.getMessage());
				}
			}
		}
		return fileExtensionsConfig;
	}
}
