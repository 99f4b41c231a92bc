package com.ibm.symphony.fileassociation;

import com.ibm.symphony.filetype.Application;
import com.ibm.symphony.filetype.Configuration;
import com.ibm.symphony.filetype.extension.Extension;
import com.ibm.symphony.filetype.extension.FileExtensionInfos;
import com.ibm.symphony.ui.common.FileExtensionUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The freedesktop.org way, for the current user: the program's desktop entry in
 * $XDG_DATA_HOME/applications starts it, and $XDG_CONFIG_HOME/mimeapps.list names that entry for
 * the MIME type of each associated extension. XDG_DATA_HOME defaults to ~/.local/share and
 * XDG_CONFIG_HOME to ~/.config.
 */
class DesktopAssociation implements IAssociation, IPolicy {
	private static final Logger logger = Logger.getLogger(DesktopAssociation.class.getPackage().getName());
	private static final String DEFAULT_APPLICATIONS = "[Default Applications]"; //$NON-NLS-1$
	private static final String ADDED_ASSOCIATIONS = "[Added Associations]"; //$NON-NLS-1$
	private static final int POLICY_PER_USER = 1;
	private static final int POLICY_INSTALL = 0;
	private Configuration configuration;

	DesktopAssociation(Configuration configuration) {
		this.configuration = configuration;
	}

	public boolean isAssociating(String extension) throws IOException {
		// The desktop opens a MIME type with the first application listed among its defaults, so
		// only first place counts. The entry file must also still exist. For example,
		// "T=x.desktop;y.desktop;" is true only when the desktop ID is "x.desktop".
		List defaults = getList(readLines(getMimeAppsFile()), DEFAULT_APPLICATIONS, getMimeType(extension));
		return getDesktopFile().exists() && !defaults.isEmpty() && defaults.get(0).equals(getDesktopId());
	}

	/**
	 * Writes the desktop entry and puts it first for the extension's MIME type among the added
	 * associations and, when isAssociating, the defaults. Extensions of one MIME type share it.
	 */
	public boolean associate(String extension, boolean isAssociating) throws IOException {
		String mimeType = getMimeType(extension);
		// The entry is written before mimeapps.list names it. It is rewritten on every call, so
		// its MimeType line follows the current table.
		writeDesktopEntry();
		File mimeApps = getMimeAppsFile();
		List lines = readLines(mimeApps);
		List added = getList(lines, ADDED_ASSOCIATIONS, mimeType);
		// Removing before adding keeps one copy of the ID. With isAssociating it goes first,
		// otherwise after the applications already offered. For example, "a.desktop;p.desktop;"
		// associated as p gives "p.desktop;a.desktop;".
		added.remove(getDesktopId());
		added.add(isAssociating ? 0 : added.size(), getDesktopId());
		setList(lines, ADDED_ASSOCIATIONS, mimeType, added);
		if (isAssociating) {
			List defaults = getList(lines, DEFAULT_APPLICATIONS, mimeType);
			defaults.remove(getDesktopId());
			defaults.add(0, getDesktopId());
			setList(lines, DEFAULT_APPLICATIONS, mimeType, defaults);
		}
		// The whole file is written back from the lines read, so other sections, keys and comment
		// lines are kept in place.
		writeLines(mimeApps, lines);
		return true;
	}

	public boolean unAssociate(String extension) throws IOException {
		String mimeType = getMimeType(extension);
		File mimeApps = getMimeAppsFile();
		List lines = readLines(mimeApps);
		List added = getList(lines, ADDED_ASSOCIATIONS, mimeType);
		List defaults = getList(lines, DEFAULT_APPLICATIONS, mimeType);
		// The non-short-circuit "|" makes both lists lose the ID. The file is written only if
		// either list held it, and setList drops a key left with no IDs.
		if (added.remove(getDesktopId()) | defaults.remove(getDesktopId())) {
			setList(lines, ADDED_ASSOCIATIONS, mimeType, added);
			setList(lines, DEFAULT_APPLICATIONS, mimeType, defaults);
			writeLines(mimeApps, lines);
		}
		// True also when the program was not associated with the type.
		return true;
	}

	/**
	 * Rebuilds the MIME cache of the user's applications folder, where desktop-file-utils is
	 * installed; without it the desktop reads the entries directly.
	 */
	public void refresh() {
		// The folder passed is the one the desktop entry is written to.
		String[] cmd = new String[] { "update-desktop-database", getDesktopFile().getParent() }; //$NON-NLS-1$
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			// waitFor blocks until the tool exits. A failure is only logged, because mimeapps.list
			// and the entry are already written.
			if (process.waitFor() != 0) {
				logger.log(Level.WARNING, "update-desktop-database failed: " + process.exitValue()); //$NON-NLS-1$
			}
		} catch (IOException e) {
			// exec throws IOException when the program can't be started, for example when it isn't
			// installed. Refreshing is then skipped.
			logger.log(Level.INFO, "update-desktop-database is not available: " + e.getMessage()); //$NON-NLS-1$
		} catch (InterruptedException e) {
			// The interrupt status is restored so the caller's thread still sees it.
			Thread.currentThread().interrupt();
		}
	}

	public int getCurrentPolicy() {
		// A shared install lets each user keep their own settings (1); otherwise the install's
		// settings apply (0), as IPolicy defines.
		return configuration.isShared() ? POLICY_PER_USER : POLICY_INSTALL;
	}

	public boolean isCurrentUserAdmin() {
		// Only the user name is compared.
		return "root".equals(System.getProperty("user.name")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String getDesktopId() {
		// The same ID names the entry file and the mimeapps.list values: executable name "x" gives
		// "x.desktop". Renaming the executable leaves older lists naming an ID with no file.
		return configuration.getApplications()[0].getExecName() + ".desktop"; //$NON-NLS-1$
	}

	private File getDesktopFile() {
		return new File(new File(getXdgHome("XDG_DATA_HOME", ".local/share"), "applications"), getDesktopId()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private File getMimeAppsFile() {
		return new File(getXdgHome("XDG_CONFIG_HOME", ".config"), "mimeapps.list"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static File getXdgHome(String variable, String defaultPath) {
		String path = System.getenv(variable);
		// An empty variable counts as unset, as the XDG base directory rules say.
		if (path != null && path.length() > 0) {
			return new File(path);
		}
		String home = System.getenv("HOME"); //$NON-NLS-1$
		// When HOME is unset, the JVM's user.home is used instead.
		if (home == null) {
			home = System.getProperty("user.home"); //$NON-NLS-1$
		}
		return new File(home, defaultPath);
	}

	private static String getMimeType(String extension) {
		Extension ext = FileExtensionUtil.getExtensionByID(extension);
		if (ext != null)
			return ext.getMimeType();
		// An unknown extension throws before associate or unAssociate write any file.
		throw new IllegalArgumentException("Unknown file extension: " + extension); //$NON-NLS-1$
	}

	/**
	 * The entry starts the program's executable in the launcher bundle and declares the MIME types
	 * of every extension the program opens.
	 */
	private void writeDesktopEntry() throws IOException {
		String launcherPath = configuration.getLauncherBundlePath();
		// Without a launcher bundle no Exec line can be built. associate then fails before
		// mimeapps.list changes.
		if (launcherPath == null) {
			throw new IOException("No launcher bundle to start the program from"); //$NON-NLS-1$
		}
		Application app = configuration.getApplications()[0];
		List mimeTypes = new ArrayList();
		Extension[] exts = FileExtensionInfos.INSTANCE.getAllExtensions();
		for (int i = 0; i < exts.length; i++) {
			// Extensions that share a MIME type add it once, in table order.
			if (!mimeTypes.contains(exts[i].getMimeType())) {
				mimeTypes.add(exts[i].getMimeType());
			}
		}
		List lines = new ArrayList();
		lines.add("[Desktop Entry]"); //$NON-NLS-1$
		lines.add("Type=Application"); //$NON-NLS-1$
		lines.add("Name=" + app.getName()); //$NON-NLS-1$
		// Quotes keep spaces in the install path intact. %F hands the opened files over as
		// separate arguments. The launcher path already ends with a separator.
		lines.add("Exec=\"" + launcherPath + app.getExecName() + "\" %F"); //$NON-NLS-1$ //$NON-NLS-2$
		lines.add("Terminal=false"); //$NON-NLS-1$
		lines.add("Categories=Office;"); //$NON-NLS-1$
		lines.add("MimeType=" + join(mimeTypes)); //$NON-NLS-1$
		writeLines(getDesktopFile(), lines);
	}

	/**
	 * The desktop IDs listed for the key in the section, as a new list.
	 */
	private static List getList(List lines, String section, String key) {
		List list = new ArrayList();
		int index = findKey(lines, section, key);
		if (index >= 0) {
			String value = (String) lines.get(index);
			// The value after the first '=' is split on ';'. Empty and blank items are dropped,
			// and IDs are trimmed. For example, "k=a.desktop; b.desktop;" gives [a.desktop,
			// b.desktop].
			String[] ids = value.substring(value.indexOf('=') + 1).split(";"); //$NON-NLS-1$
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].trim().length() > 0) {
					list.add(ids[i].trim());
				}
			}
		}
		return list;
	}

	/**
	 * Replaces the key's line in the section, adds it at the section's end (and the section at the
	 * file's end), or drops it when the list is empty.
	 */
	private static void setList(List lines, String section, String key, List list) {
		int index = findKey(lines, section, key);
		// An empty list removes the key instead of leaving "key=" with no IDs.
		if (list.isEmpty()) {
			if (index >= 0) {
				lines.remove(index);
			}
			return;
		}
		String line = key + "=" + join(list); //$NON-NLS-1$
		if (index >= 0) {
			lines.set(index, line);
			return;
		}
		// The header must equal the whole line. If it doesn't, a new section is appended at the
		// file's end.
		int start = lines.indexOf(section);
		if (start < 0) {
			lines.add(section);
			lines.add(line);
			return;
		}
		// end first stops at the next header, then steps back over blank lines, so the key follows
		// the section's last line of content. For example, in "[A]", "x=1", "", "[B]" the key is
		// inserted at index 2, keeping the blank line before "[B]".
		int end = start + 1;
		while (end < lines.size() && !((String) lines.get(end)).trim().startsWith("[")) { //$NON-NLS-1$
			end++;
		}
		while (end > start + 1 && ((String) lines.get(end - 1)).trim().length() == 0) {
			end--;
		}
		lines.add(end, line);
	}

	private static int findKey(List lines, String section, String key) {
		// Only the first header of that name is searched. Keys are compared trimmed, and a line
		// that starts with '=' has no key.
		int i = lines.indexOf(section);
		if (i < 0) {
			return -1;
		}
		for (i++; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			if (line.startsWith("[")) { //$NON-NLS-1$
				break;
			}
			int eq = line.indexOf('=');
			if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	private static String join(List list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			// Every item is followed by ';', the last one too: [a, b] gives "a;b;".
			sb.append(list.get(i)).append(';');
		}
		return sb.toString();
	}

	private static List readLines(File file) throws IOException {
		List lines = new ArrayList();
		// A missing file reads as no lines, so the first association creates it.
		if (!file.exists()) {
			return lines;
		}
		// The XDG files are read and written as UTF-8 whatever the platform encoding is.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")); //$NON-NLS-1$
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	private static void writeLines(File file, List lines) throws IOException {
		// Creates the XDG folders on first use. A folder that still can't be made makes the
		// FileOutputStream throw.
		file.getParentFile().mkdirs();
		// Opening truncates the file. Each line, the last one included, ends with '\n'.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")); //$NON-NLS-1$
		try {
			for (int i = 0; i < lines.size(); i++) {
				writer.write((String) lines.get(i));
				writer.write('\n');
			}
		} finally {
			writer.close();
		}
	}
}
