/*
 * Checks the file type table, the open and save filter lists, content checks on real files, the
 * desktop association and the preload autostart entries against the running program and the
 * installed office. The association and preload checks write into the directories named by
 * XDG_CONFIG_HOME, XDG_DATA_HOME and HOME, and the preload checks point user.home at a fresh
 * folder, restoring it in finally. Start commands read from the written desktop entries go through
 * runToJava. It puts a recording java first on the PATH, so the chain of scripts ends in a file of
 * arguments. assertStartsProgram then checks that those arguments name this install's rcp.home and
 * its equinox launcher jar.
 */
package com.ibm.symphony.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.Platform;

import com.ibm.symphony.filetype.extension.FileExtensionInfos;
import com.ibm.symphony.filetype.extension.Filter;
import com.ibm.symphony.ui.association.StandaloneAssociation;
import com.ibm.symphony.ui.common.FileExtensionUtil;
import com.ibm.symphony.ui.preload.Preloader;

/**
 * File types, file association and preload: the file type table with LibreOffice's filters, the
 * open dialog's filter lists, head marks on real files, the freedesktop association in the test's
 * XDG home and the Linux autostart entries, whose commands are run up to the program's java.
 */
public class FileTypesChecks {

	/**
	 * The ODF text media type: writeOdt writes it as the stored mimetype entry, and the
	 * association check expects it as the key in mimeapps.list and in the desktop entry's MimeType
	 * line.
	 */
	private static final String ODT_MIME = "application/vnd.oasis.opendocument.text";

	/** Every filter of the table is a filter of the installed office. */
	public void filterIdsAreTheOffices() throws Exception {
		// All .xcd registry files of the installed office are joined into one string, so one
		// regular expression search per filter covers every file.
		StringBuilder xcd = new StringBuilder();
		File[] files = new File("/usr/lib/libreoffice/share/registry").listFiles((d, n) -> n.endsWith(".xcd"));
		for (File f : files)
			xcd.append(Files.readString(f.toPath()));
		for (Filter filter : FileExtensionInfos.INSTANCE.getAllFilters()) {
			// A filter counts as present only where its id opens a replacing node whose first
			// child is the Flags property. Pattern.quote keeps ids with spaces or dots, such as
			// "Calc MS Excel 2007 XML", literal.
			Pattern node = Pattern.compile("<node oor:name=\"" + Pattern.quote(filter.getID()) + "\" oor:op=\"replace\">\\s*<prop oor:name=\"Flags\">");
			// The id is the failure message, so a failing run names the missing filter.
			assertTrue(node.matcher(xcd).find(), filter.getID());
		}
	}

	public void openDialogFilterLists() {
		List<String> exts = Arrays.asList(FileExtensionUtil.getOpenFilterExtensions());
		List<String> names = Arrays.asList(FileExtensionUtil.getOpenFilterNames());
		// The open list has one entry more than the table's open filters: the leading all-files
		// entry "*.*", checked next.
		assertEquals(FileExtensionInfos.INSTANCE.getSupportOpenFilters().length + 1, exts.size());
		assertEquals(exts.size(), names.size());
		assertEquals("*.*", exts.get(0));
		assertTrue(names.get(0).endsWith(" (*.*)"), names.get(0));
		// If "*.odt" were absent, indexOf gives -1 and names.get throws, so the check still fails
		// rather than reading a wrong entry.
		int odt = exts.indexOf("*.odt");
		assertEquals("ODF Text Document (*.odt)", names.get(odt));
		// a filter of two extensions: joined with ';' for the dialog, with ',' in its name
		int lwp = exts.indexOf("*.lwp;*.mwp");
		assertEquals("Lotus WordPro Document (*.lwp,*.mwp)", names.get(lwp));
		// the office only writes Excel 2003 XML: not offered, its extension is an exception
		assertFalse(names.stream().anyMatch(n -> n.startsWith("Microsoft Excel 2003 XML")));
		assertEquals(List.of("xml"), FileExtensionInfos.INSTANCE.getAllExceptionOpenFilterExts());
	}

	public void filterAndDocTypeByExtension() {
		// An upper-case extension id is accepted: "OTT" resolves to the Writer template filter.
		assertEquals("writer8_template", FileExtensionUtil.getFilterByExtensionID("OTT").getID());
		assertEquals("writer", FileExtensionUtil.getDocTypeByExtension("ott"));
		assertTrue(FileExtensionUtil.getExtensionByID("ott").isTemplate());
		// A template extension maps to its non-template counterpart: ott gives odt.
		assertEquals("odt", FileExtensionUtil.getExtensionByID("ott").getNewExtensionName());
		assertEquals("Calc MS Excel 2007 XML", FileExtensionUtil.getFilterByExtensionID("xlsx").getID());
		assertEquals("spreadsheet", FileExtensionUtil.getDocTypeByExtension("xlsx"));
		assertEquals("presentation", FileExtensionUtil.getDocTypeByExtension("pptx"));
		assertTrue(FileExtensionUtil.isMS2007Filter("Calc MS Excel 2007 XML"));
		// two filters list "xml": the first one (Word, which opens it) wins
		assertEquals("MS Word 2003 XML", FileExtensionUtil.getFilterByExtensionID("xml").getID());
		// An unknown extension gives null, not an exception.
		assertEquals(null, FileExtensionUtil.getFilterByExtensionID("zzz"));
		// the group lists: non-templates and templates, each in group order
		assertArrayEquals(new String[] { "odt", "ods", "odp", "odm" }, FileExtensionUtil.getODFNonTplExts());
		assertArrayEquals(new String[] { "ott", "ots", "otp" }, FileExtensionUtil.getODFTplExts());
		assertArrayEquals(new String[] { "mwp" }, FileExtensionUtil.getSSTplExts());
	}

	public void saveFiltersBySaveType() {
		// The MD save type offers only odm for writer, and odm maps back to that type.
		assertEquals(List.of("*.odm"), FileExtensionUtil.getSaveFilterExtensions("writer", FileExtensionUtil.SAVE_MD_TYPE));
		assertEquals(FileExtensionUtil.SAVE_MD_TYPE, FileExtensionUtil.getSaveTypeByExtensionID("odm"));
		List<?> common = FileExtensionUtil.getSaveFilterIDs("writer", FileExtensionUtil.SAVE_COMMON_TYPE);
		assertTrue(common.contains("writer8") && common.contains("Text") && !common.contains("writerglobal8"), common.toString());
		// the office cannot write OpenOffice.org 1.0 files
		assertFalse(common.contains("StarOffice XML (Writer)"));
		// The PWD type's list is exact and ordered: the ODF filter first, then the Word filters.
		assertEquals(List.of("writer8", "MS Word 97", "MS Word 2007 XML", "MS Word 2007 XML VBA"),
				FileExtensionUtil.getSaveFilterIDs("writer", FileExtensionUtil.SAVE_PWD_TYPE));
		assertEquals("writer8", FileExtensionUtil.getDefaultSaveasFilterByType("writer").getID());
	}

	public void supportedFileByHeadMarks() throws Exception {
		// Both files are real, an odt built by writeOdt and an RTF whose text starts with its rtf1
		// mark, so isSupportedFile is tested on file contents and not only on the extension.
		Path dir = Files.createTempDirectory("headmarks");
		Path odt = dir.resolve("a.odt");
		writeOdt(odt);
		Path rtf = Files.writeString(dir.resolve("a.rtf"), "{\\rtf1\\ansi\\deff0 {\\fonttbl {\\f0 Times;}}\\f0 Hello\\par}");
		assertTrue(FileExtensionUtil.isSupportedFile(odt.toUri(), FileExtensionUtil.getExtensionByID("odt")));
		assertTrue(FileExtensionUtil.isSupportedFile(rtf.toUri(), FileExtensionUtil.getExtensionByID("rtf")));
		// an ODF text document is not a spreadsheet, and RTF is no zip
		assertFalse(FileExtensionUtil.isSupportedFile(odt.toUri(), FileExtensionUtil.getExtensionByID("ods")));
		assertFalse(FileExtensionUtil.isSupportedFile(rtf.toUri(), FileExtensionUtil.getExtensionByID("odt")));
		// a format without marks only needs a filter that opens
		assertTrue(FileExtensionUtil.isSupportedFile(rtf.toUri(), FileExtensionUtil.getExtensionByID("txt")));
		// A file that does not exist gives false, not an exception.
		assertFalse(FileExtensionUtil.isSupportedFile(dir.resolve("missing.odt").toUri(), FileExtensionUtil.getExtensionByID("odt")));
	}

	public void associateInXdgHome() throws Exception {
		// XDG_CONFIG_HOME must be set; Path.of throws on a null value.
		Path config = Path.of(System.getenv("XDG_CONFIG_HOME"));
		Path mimeApps = config.resolve("mimeapps.list");
		Files.createDirectories(config);
		// The list is seeded with an unrelated default and a competing ODT default. The checks
		// below can then see that registering puts symphony.desktop in front of the existing
		// handler and keeps other lines, and that unregistering restores the old value.
		Files.writeString(mimeApps, "[Default Applications]\ntext/plain=editor.desktop;\n" + ODT_MIME + "=other.desktop;\n");
		StandaloneAssociation association = StandaloneAssociation.getInstance();
		assertFalse(association.isAssociateNow("odt"));
		assertTrue(association.regFileExt("odt", true));
		assertTrue(association.isAssociateNow("odt"));
		assertTrue(association.getRegFileTypes().contains("odt"));
		String list = Files.readString(mimeApps);
		assertTrue(list.contains(ODT_MIME + "=symphony.desktop;other.desktop;\n"), list);
		assertTrue(list.contains("text/plain=editor.desktop;\n"), list);
		assertTrue(list.contains("[Added Associations]\n" + ODT_MIME + "=symphony.desktop;\n"), list);

		// The desktop entry is written under XDG_DATA_HOME/applications; its Exec line, with %F
		// replaced by a file path, is run up to java to prove the path reaches the program's
		// command line.
		Path desktop = Path.of(System.getenv("XDG_DATA_HOME"), "applications", "symphony.desktop");
		String entry = Files.readString(desktop);
		assertTrue(entry.contains("MimeType=" + ODT_MIME + ";"), entry);
		String java = runToJava(exec(desktop).replace("%F", "/tmp/a.odt"));
		assertStartsProgram(java);
		assertTrue(java.endsWith(" /tmp/a.odt"), java);

		// Unregistering removes symphony.desktop from every line and leaves other.desktop as the
		// ODT default.
		assertTrue(association.unRegFileExt("odt"));
		assertFalse(association.isAssociateNow("odt"));
		list = Files.readString(mimeApps);
		assertTrue(list.contains(ODT_MIME + "=other.desktop;\n") && !list.contains("symphony.desktop"), list);
		// an extension the table does not know is refused
		assertFalse(association.regFileExt("zzz", true));
		// rcp.home is neither the root three folders above the plug-in nor its parent
		assertFalse(association.getConfiguration().isShared());
	}

	public void preloadAutostartEntries() throws Exception {
		// A fresh folder under HOME stands in for user.home, changed before the Preloader is
		// created; the finally block puts the old value back for later checks.
		Path home = Files.createTempDirectory(Files.createDirectories(Path.of(System.getenv("HOME"))), "preload");
		// .config is created up front, since without it the entry goes into the GNOME session file
		// instead, as preloadGnomeSessionFile checks.
		Files.createDirectories(home.resolve(".config"));
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			Preloader preloader = new Preloader();
			// setPreload handles the SODC entry and setSymphonyPreload the symphony_preload entry;
			// each reports success as true.
			assertTrue(preloader.setPreload(true));
			assertTrue(preloader.setSymphonyPreload(true));
			Path sodc = home.resolve(".config/autostart/SymphonySODCPreLoad.desktop");
			Path symphony = home.resolve(".config/autostart/symphony_preload.desktop");
			String sodcJava = runToJava(exec(sodc));
			assertStartsProgram(sodcJava);
			// -config names the launcher's configuration, not a file for the program to open
			assertFalse(sodcJava.contains("symloader"), sodcJava);
			// The symphony entry goes through a script under .kde/Autostart that calls the
			// launcher of the platform's architecture with -nogui -nosplash.
			String script = Files.readString(home.resolve(".kde/Autostart/symphonyPreload.sh"));
			assertTrue(script.contains("/com.ibm.symphony.standard.launcher.linux." + Platform.getOSArch() + "/symphony\" -nogui -nosplash"), script);
			String symphonyJava = runToJava(exec(symphony));
			assertStartsProgram(symphonyJava);
			assertTrue(symphonyJava.endsWith(" -nogui -nosplash"), symphonyJava);

			assertTrue(preloader.setPreload(false));
			assertTrue(preloader.setSymphonyPreload(false));
			// Disabling both removes the two desktop entries and the two scripts.
			for (String name : new String[] { ".config/autostart/SymphonySODCPreLoad.desktop", ".kde/Autostart/SymphonySODCPreLoad.sh",
					".config/autostart/symphony_preload.desktop", ".kde/Autostart/symphonyPreload.sh" })
				assertFalse(Files.exists(home.resolve(name)), name);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** Without ~/.config the entry goes into the GNOME session file, counted in num_clients. */
	public void preloadGnomeSessionFile() throws Exception {
		Path home = Files.createTempDirectory(Files.createDirectories(Path.of(System.getenv("HOME"))), "session");
		Path session = Files.createDirectories(home.resolve(".gnome2")).resolve("session-manual");
		// Seeded with two clients and a trailing space after the count; the rewrite drops the
		// space and raises num_clients=2 to 3.
		Files.writeString(session, "[Default]\nnum_clients=2 \n0,RestartCommand=a\n1,RestartCommand=b\n");
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			Preloader preloader = new Preloader();
			assertTrue(preloader.setPreload(true));
			String enabled = Files.readString(session);
			// The new client takes index 2, the old count, and its RestartCommand runs the SODC
			// script with sh; the expected text has a double slash right after home.
			assertTrue(enabled.startsWith("[Default]\nnum_clients=3\n0,RestartCommand=a\n1,RestartCommand=b\n#Preload for SODC\n"
					+ "2,RestartStyleHint=3\n2,Priority=50\n2,RestartCommand=sh " + home + "//.kde/Autostart/SymphonySODCPreLoad.sh\n"), enabled);
			// Enabling a second time leaves the file unchanged: no second client is added.
			assertTrue(preloader.setPreload(true));
			assertEquals(enabled, Files.readString(session));
			assertTrue(preloader.setPreload(false));
			String disabled = Files.readString(session);
			// Disabling removes the preload block and keeps the original clients at the end.
			assertTrue(disabled.endsWith("\n0,RestartCommand=a\n1,RestartCommand=b\n") && !disabled.contains("#Preload for SODC"), disabled);
			// no session file yet: enabling writes one
			Files.delete(session);
			// With the file deleted, enabling writes a new one where the entry is client 0.
			assertTrue(preloader.setPreload(true));
			assertTrue(Files.readString(session).contains("#Preload for SODC\n0,RestartStyleHint=3\n"));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/** The java command line of run.sh for this program's install. */
	private static void assertStartsProgram(String java) throws IOException {
		// The rcp.home value is read up to the next space, so the install path must hold no
		// whitespace. Both sides are resolved with toRealPath, so symlinks and relative parts
		// still compare equal.
		Matcher home = Pattern.compile("-Drcp\\.home=(\\S+) ").matcher(java);
		assertTrue(home.find(), java);
		assertEquals(Path.of(System.getProperty("rcp.home")).toRealPath(), Path.of(home.group(1)).toRealPath());
		// The launcher jar must sit directly in rcp.home, spelled exactly as in the -D option.
		assertTrue(java.contains(" -jar " + home.group(1) + "/org.eclipse.equinox.launcher.jar "), java);
	}

	private static String exec(Path desktopEntry) throws IOException {
		// Returns the first Exec= line without its five-character prefix; an entry with no such
		// line makes get throw NoSuchElementException.
		return Files.readString(desktopEntry).lines().filter(l -> l.startsWith("Exec=")).findFirst().get().substring(5);
	}

	/**
	 * Runs a start command with a java on the PATH that only records its arguments, so the chain of
	 * scripts is followed up to the program's JVM without starting it.
	 */
	private static String runToJava(String command) throws Exception {
		// Each call uses a new temporary folder, so arguments recorded by an earlier run cannot be
		// read back.
		Path bin = Files.createTempDirectory("fakejava");
		Path out = bin.resolve("args");
		// The fake java writes its arguments, space-joined, to args and exits with 0.
		Path java = Files.writeString(bin.resolve("java"), "#!/bin/sh\necho \"$@\" > \"" + out + "\"\n");
		java.toFile().setExecutable(true);
		ProcessBuilder pb = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true);
		// The folder goes first on PATH, so a script that calls plain java reaches the recorder
		// and no real JVM starts.
		pb.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		// Output is read before waitFor, so a script that prints a lot cannot block on a full
		// pipe; it becomes the failure message when the exit code is not 0.
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), output);
		// If no script reached java, args does not exist and readString throws.
		return Files.readString(out).trim();
	}

	/** A minimal ODF text document: the stored mimetype first, then the manifest and the content. */
	private static void writeOdt(Path file) throws IOException {
		try (OutputStream os = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(os)) {
			byte[] mime = ODT_MIME.getBytes(StandardCharsets.US_ASCII);
			ZipEntry entry = new ZipEntry("mimetype");
			// A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
			// throws a ZipException.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(mime.length);
			CRC32 crc = new CRC32();
			crc.update(mime);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(mime);
			// The manifest and the content follow with the stream's default DEFLATED method.
			List<String[]> parts = new ArrayList<>();
			parts.add(new String[] { "META-INF/manifest.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\" manifest:version=\"1.2\">"
					+ "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"" + ODT_MIME + "\"/>"
					+ "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/></manifest:manifest>" });
			parts.add(new String[] { "content.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
					+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" office:version=\"1.2\">"
					+ "<office:body><office:text><text:p>Hello</text:p></office:text></office:body></office:document-content>" });
			for (String[] part : parts) {
				zip.putNextEntry(new ZipEntry(part[0]));
				zip.write(part[1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
