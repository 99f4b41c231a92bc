/*
 * Drives the workbench's preference dialogs as a user would, then checks that each setting reached
 * its store and took effect: preload autostart files, recent files, auto-save copies, the Save As
 * format, the regional locale, file associations and the office's options page. unitConversions
 * and preferenceInitializerDefaults check values without a dialog. open creates a dialog in a
 * later UI event and polls until its page has controls, and pressLater presses buttons the same
 * way, so a modal dialog that a press opens never blocks the test thread. answer then waits for
 * such a message dialog by its label text and presses a button by id, and awaitClosed waits for
 * the shell to go. Document checks create views through the view service, and the auto-save checks
 * reset the interval to its default in finally.
 */
package com.ibm.symphony.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.ibm.icu.text.NumberFormat;
import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.core.service.util.UnoURLHelper;
import com.ibm.symphony.filetype.FileTypePlugin;
import com.ibm.symphony.preferences.BasePreferencePage;
import com.ibm.symphony.preferences.Messages;
import com.ibm.symphony.preferences.utils.FieldUnit;
import com.ibm.symphony.preferences.utils.FieldUnitTable;
import com.ibm.symphony.preferences.utils.MetricFormatter;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.actions.CommonAction;
import com.ibm.symphony.ui.association.StandaloneAssociation;
import com.ibm.symphony.ui.common.ActivityController;
import com.ibm.symphony.ui.common.Document;
import com.ibm.symphony.ui.common.ISEditorConstants;
import com.ibm.symphony.ui.common.SEditorDocument;
import com.ibm.symphony.ui.common.SEditorUtil;
import com.ibm.symphony.ui.common.WindowHelper;
import com.ibm.symphony.ui.internal.AutoSaveJob;
import com.ibm.symphony.ui.internal.RecentFileManager;
import com.ibm.symphony.ui.service.ViewService;
import com.ibm.symphony.ui.ui.UIMessage;
import com.ibm.symphony.ui.views.SEditorAbstractView;
import com.ibm.symphony.viewers.RichDocumentViewer;
import com.sun.star.awt.XDialog;
import com.sun.star.awt.XExtendedToolkit;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XFramesSupplier;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XText;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XModifiable;

/** The preference pages, the preference defaults and the measurement units; the settings that take effect. */
public class PreferencesChecks {

	/**
	 * Page ids as registered in the preference tree; open and select look pages up by these exact
	 * strings.
	 */
	private static final String DOCUMENT_EDITORS = "com.ibm.symphony.core.preferences.documenteditors";
	private static final String LANGUAGES = "com.ibm.symphony.core.preferences.documenteditors.Languages";
	private static final String OFFICE_OPTIONS = "com.ibm.symphony.ui.preferences.office.Options.WithDefault";

	public void documentEditorsStoresPreloadLevelAndAutostartFollows() throws Exception {
		// The autostart files go under user.home; .config is created so the entries land in
		// .config/autostart rather than in a GNOME session file.
		Path home = Path.of(System.getProperty("user.home"));
		Files.createDirectories(home.resolve(".config"));
		Path officeOnly = home.resolve(".config/autostart/SymphonySODCPreLoad.desktop");
		Path whole = home.resolve(".config/autostart/symphony_preload.desktop");

		// Level 1 writes only the SODC entry; its message dialog is confirmed with OK.
		setPreloadLevel(1, "DocumentEditors.ApplyProptMessageNoPreload", IDialogConstants.OK_ID);
		assertEquals(1, SEditorPlugin.getDefault().getPreferenceStore().getInt("Enable_preload"));
		assertTrue(Files.exists(officeOnly) && !Files.exists(whole), "level 1 preloads the office only");

		// level 2 asks on closing whether to restart now: "No" (button 1)
		setPreloadLevel(2, "DocumentEditors.ApplyXPDPreload", 1);
		assertEquals(2, SEditorPlugin.getDefault().getPreferenceStore().getInt("Enable_preload"));
		assertTrue(Files.exists(whole) && !Files.exists(officeOnly), "level 2 preloads the whole program");

		// Level 0 removes both entries again, and the store holds 0.
		setPreloadLevel(0, "DocumentEditors.ApplyProptMessageNoPreload", IDialogConstants.OK_ID);
		assertEquals(0, SEditorPlugin.getDefault().getPreferenceStore().getInt("Enable_preload"));
		assertFalse(Files.exists(whole) || Files.exists(officeOnly), "no autostart entry is left");
	}

	/**
	 * Level 0 clears the enable box, and levels 1 and 2 set it and pick the Middle or High radio
	 * button. Only the enable box gets a Selection event, so its listener runs as on a click; the
	 * radio buttons are set without events.
	 */
	private static void setPreloadLevel(int level, String messageKey, int answer) throws Exception {
		PreferenceDialog dialog = open(DOCUMENT_EDITORS);
		Workbench.call(() -> {
			Control page = control(dialog);
			Button enable = button(page, Messages.getString("DocumentEditors.EnablePreload2"));
			enable.setSelection(level > 0);
			enable.notifyListeners(SWT.Selection, new Event());
			button(page, Messages.getString("DocumentEditors.Middle")).setSelection(level == 1);
			button(page, Messages.getString("DocumentEditors.High")).setSelection(level == 2);
			return null;
		});
		// OK is pressed from a later UI event because it opens a message dialog, which answer
		// confirms with the given button before the dialog can finish closing.
		pressLater(dialog.getShell(), IDialogConstants.OK_ID);
		answer(Messages.getString(messageKey), answer);
		awaitClosed(dialog);
	}

	public void eachPageOpensWithItsControls() throws Exception {
		PreferenceDialog dialog = open(DOCUMENT_EDITORS);
		try {
			Control page = select(dialog, DOCUMENT_EDITORS);
			// button throws an AssertionError when no button has the text, so looking it up is
			// itself the check.
			Workbench.call(() -> button(page, Messages.getString("DocumentEditors.High")));

			Control loadSave = select(dialog, ISEditorConstants.PREFERENCE_FILESUPERVISION);
			Workbench.call(() -> {
				button(loadSave, Messages.getString("seditor.recentfiles.title"));
				// The recent files page's first combo offers 20 counts and its first text field
				// shows 10.
				assertEquals(20, all(loadSave, Combo.class).get(0).getItemCount());
				assertEquals("10", all(loadSave, Text.class).get(0).getText());
				return null;
			});

			Control fileTypes = select(dialog, ISEditorConstants.PREFERENCE_FILEASSOCIATION);
			Workbench.call(() -> {
				button(fileTypes, Messages.getString("str.allFileTypes"));
				extensionButton(fileTypes, "docx");
				extensionButton(fileTypes, "doc");
				return null;
			});

			Control regional = select(dialog, ISEditorConstants.PREFERENCE_REGIONALSETTINGS);
			Workbench.call(() -> {
				assertEquals(170, all(regional, Combo.class).get(0).getItemCount());
				PreferencePage p = (PreferencePage) dialog.getSelectedPage();
				// BasePreferencePage's texts for this id, not the raw keys
				assertEquals("Regional Settings", p.getTitle());
				assertEquals(Messages.getString("RegionalSettingsEditor.DialogDescription"), p.getDescription());
				return null;
			});

			// The Languages page is checked by its description alone.
			select(dialog, LANGUAGES);
			assertEquals("Settings for the languages used in documents.",
					Workbench.call(() -> ((PreferencePage) dialog.getSelectedPage()).getDescription()));
		} finally {
			// Closed on the UI thread whether or not an assertion failed.
			Workbench.call(() -> dialog.close());
		}
	}

	public void loadSaveRecentFilesStoredAndReadByRecentFileManager() throws Exception {
		PreferenceDialog dialog = open(ISEditorConstants.PREFERENCE_FILESUPERVISION);
		Workbench.call(() -> {
			Control page = control(dialog);
			// Index 4 of the count combo is 5 files, as the stored value below shows.
			all(page, Combo.class).get(0).select(4);
			Button recent = button(page, Messages.getString("seditor.recentfiles.title"));
			// setSelection fires no listener; the Selection event sent below from a later UI event
			// brings up the confirmation dialog.
			recent.setSelection(false);
			return null;
		});
		// clearing the box asks first: OK (button 0) confirms
		Workbench.display().asyncExec(() -> button(control(dialog), Messages.getString("seditor.recentfiles.title"))
				.notifyListeners(SWT.Selection, new Event()));
		answer(Messages.getString("str.recentfile.disableMsg"), 0);
		// After confirming, the count combo is disabled.
		assertFalse(Workbench.call(() -> all(control(dialog), Combo.class).get(0).isEnabled()));
		pressLater(dialog.getShell(), IDialogConstants.OK_ID);
		awaitClosed(dialog);

		// The store holds the recent files flag as the string "false" and the count as 5, and
		// RecentFileManager reads the same values.
		assertEquals("false", SEditorPlugin.getDefault().getPreferenceStore().getString(RecentFileManager.SE_FSVISION_RECENT_FILES_KEY));
		assertEquals(5, SEditorPlugin.getDefault().getPreferenceStore().getInt(RecentFileManager.SE_FSVISION_NUMS));
		assertFalse(RecentFileManager.getDefault().isEnableRecentFile());
		assertEquals(5, RecentFileManager.getDefault().getRecentFileNumber());
		assertEquals(5, CommandsChecks.RecentListener.number, "the recentFileUpdate contribution refreshed with the new number");

		// the page shows again what RecentFileManager holds
		PreferenceDialog again = open(ISEditorConstants.PREFERENCE_FILESUPERVISION);
		Workbench.call(() -> {
			Control page = control(again);
			assertEquals("5", all(page, Combo.class).get(0).getText());
			assertFalse(button(page, Messages.getString("seditor.recentfiles.title")).getSelection());
			button(page, Messages.getString("seditor.recentfiles.title")).setSelection(true);
			// Index 8 is 9 files, as RecentFileManager then reports.
			all(page, Combo.class).get(0).select(8);
			return null;
		});
		pressLater(again.getShell(), IDialogConstants.OK_ID);
		awaitClosed(again);
		assertTrue(RecentFileManager.getDefault().isEnableRecentFile());
		assertEquals(9, RecentFileManager.getDefault().getRecentFileNumber());
	}

	public void loadSaveAutoSaveGoesOnAfterARunWhileAViewLoads() throws Exception {
		IViewPart view = newView(Map.of("type", "document"));
		XText text = UnoRuntime.queryInterface(XTextDocument.class, model(view)).getText();
		text.setString("First words.");
		Path copy = autoSaveCopy(view);
		// File > New > Business Cards: its view is active and has no document while the office's dialog is open
		Workbench.runLater(new CommonAction.NewBusinessCardsAction());
		// Waits up to 60 s for the office's Business Cards dialog before the interval is
		// shortened, so an auto-save run meets a view that has no document.
		Workbench.officeDialog("Business Cards", 60000);
		// Error entries logged while auto-save runs are collected, and the check ends with none.
		List<IStatus> errors = new CopyOnWriteArrayList<>();
		ILogListener log = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR)
				errors.add(status);
		};
		Platform.addLogListener(log);
		// An interval of 1 makes auto-save run soon; finally puts the default back.
		SEditorPlugin.getDefault().getPreferenceStore().setValue(ISEditorConstants.SE_FSVISION_INTERVAL_KEY, 1);
		try {
			Workbench.until("the auto-save copy", 120000, () -> Files.exists(copy));
			// getInAutoSaveFlag turning false means the copy has been fully written.
			Workbench.until("the copy written", 30000, () -> !((SEditorAbstractView) view).getInAutoSaveFlag());
			// Escape, sent through xdotool, dismisses the office's Business Cards dialog.
			xdotool("key", "Escape");
			text.setString("Second words.");
			// A copy holding the new text shows auto-save kept running after the run that met the
			// view without a document. A copy still being written throws an IOException and counts
			// as not yet.
			Workbench.until("the next run's copy", 120000, () -> {
				try (ZipFile zip = new ZipFile(copy.toFile())) {
					return new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes()).contains("Second words.");
				} catch (java.io.IOException beingWritten) {
					return false;
				}
			});
			// Mapping errors to their exceptions puts them in the failure message.
			assertEquals(List.of(), errors.stream().map(e -> String.valueOf(e.getException())).toList());
		} finally {
			Platform.removeLogListener(log);
			SEditorPlugin.getDefault().getPreferenceStore().setToDefault(ISEditorConstants.SE_FSVISION_INTERVAL_KEY);
			close(view);
		}
	}

	/** Auto-saved, then saved under another name: the save is no change. */
	public void loadSaveAutoSaveMakesNoCopyOfADocumentOnlySaved() throws Exception {
		IViewPart view = newView(Map.of("type", "document"));
		UnoRuntime.queryInterface(XTextDocument.class, model(view)).getText().setString("Auto-saved words.");
		SEditorPlugin.getDefault().getPreferenceStore().setValue(ISEditorConstants.SE_FSVISION_INTERVAL_KEY, 1);
		try {
			Workbench.until("the auto-save copy", 120000, () -> Files.exists(autoSaveCopy(view)));
			Workbench.until("the copy written", 30000, () -> !((SEditorAbstractView) view).getInAutoSaveFlag());
			Path saved = Files.createTempDirectory("autosave").resolve("only-saved");
			Workbench.runLater(new CommonAction.SaveAsAction());
			Workbench.typeIntoFileDialog(UIMessage.getMessage("toolbar.saveas"), saved.toString());
			// isNew turns false once Save As has written the file.
			Workbench.waitFor("the save", 60000, () -> !((SEditorDocument) view.getAdapter(Document.class)).isNew());
			// The AutoSaveJob is found among all jobs, and its done listener waits for its next
			// run to end.
			Job job = Arrays.stream(Job.getJobManager().find(null)).filter(j -> j instanceof AutoSaveJob).findFirst().get();
			CountDownLatch ran = new CountDownLatch(1);
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					ran.countDown();
				}
			});
			// After one run, up to 120 s, no copy exists under the document's auto-save name.
			assertTrue(ran.await(120, TimeUnit.SECONDS), "an auto-save run");
			assertFalse(Files.exists(autoSaveCopy(view)), "a copy under the new name");
		} finally {
			SEditorPlugin.getDefault().getPreferenceStore().setToDefault(ISEditorConstants.SE_FSVISION_INTERVAL_KEY);
			close(view);
		}
	}

	/**
	 * The copy lives in the plug-in's state folder under autosave, named by the document's
	 * auto-save name.
	 */
	private static Path autoSaveCopy(IViewPart view) {
		return SEditorPlugin.getDefault().getStateLocation().append("autosave")
				.append(((SEditorDocument) view.getAdapter(Document.class)).getAutoSaveName()).toFile().toPath();
	}

	public void loadSaveAutoSaveWritesACopyAfterTheInterval() throws Exception {
		// A real file is made first through a hidden office document and storeToURL, then opened
		// in a view; its bytes are kept to prove auto-save never writes to it.
		Path file = Files.createTempDirectory("autosave").resolve("kept.odt");
		XComponent made = UnoRuntime.queryInterface(XComponentLoader.class, factory().createInstance("com.sun.star.frame.Desktop"))
				.loadComponentFromURL("private:factory/swriter", "_blank", 0, new PropertyValue[] { new PropertyValue("Hidden", 0, true, null) });
		UnoRuntime.queryInterface(XStorable.class, made).storeToURL(UnoURLHelper.createUNOFileURL(file.toUri().toString()), new PropertyValue[0]);
		UnoRuntime.queryInterface(XCloseable.class, made).close(true);
		byte[] before = Files.readAllBytes(file);
		IViewPart view = newView(Map.of("uri", file.toUri().toString()));
		XText text = UnoRuntime.queryInterface(XTextDocument.class, model(view)).getText();
		text.setString("Changed words.");
		// For a document with a file, the copy keeps that file's name, kept.odt.
		Path copy = SEditorPlugin.getDefault().getStateLocation().append("autosave/kept.odt").toFile().toPath();
		SEditorPlugin.getDefault().getPreferenceStore().setValue(ISEditorConstants.SE_FSVISION_INTERVAL_KEY, 1);
		try {
			Workbench.until("the auto-save copy", 120000, () -> Files.exists(copy));
			Workbench.until("the copy written", 30000, () -> !((SEditorAbstractView) view).getInAutoSaveFlag());
			try (ZipFile zip = new ZipFile(copy.toFile())) {
				assertTrue(new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes()).contains("Changed words."));
			}
			// The original file is byte-for-byte unchanged.
			assertArrayEquals(before, Files.readAllBytes(file));
			assertTrue(UnoRuntime.queryInterface(XModifiable.class, model(view)).isModified(), "the user's document stays changed");
		} finally {
			SEditorPlugin.getDefault().getPreferenceStore().setToDefault(ISEditorConstants.SE_FSVISION_INTERVAL_KEY);
			close(view);
		}
	}

	public void loadSaveFormatIsPreselectedInSaveAsOfANewDocument() throws Exception {
		IViewPart view = newView(Map.of("type", "document"));
		try {
			// Each pair maps the auto-create type preference to the filter Save As must preselect
			// for a new writer document: the MS type gives MS Word 97, the ODF type writer8.
			for (String[] format : new String[][] { { ISEditorConstants.MS_AUTOCREATE_FILE_TYPE, "MS Word 97" },
					{ ISEditorConstants.ODF_AUTOCREATE_FILE_TYPE, "writer8" } }) {
				SEditorPlugin.getDefault().getPreferenceStore().setValue(ISEditorConstants.CUR_AUTOCREATE_TYPE_KEY, format[0]);
				CompletableFuture<String[]> chosen = new CompletableFuture<>();
				// openSaveAsDialog waits in the desktop's file dialog, so it runs in a later UI
				// event and hands its result through the future; element 1 is the chosen filter
				// id.
				Workbench.display().asyncExec(() -> chosen.complete(SEditorUtil.openSaveAsDialog(view, false)));
				// the file dialog is the desktop's own: a name is typed into it and accepted
				Workbench.typeIntoFileDialog(UIMessage.getMessage("toolbar.saveas"), System.getProperty("java.io.tmpdir") + "/never-saved");
				assertEquals(format[1], chosen.get(60, TimeUnit.SECONDS)[1]);
			}
		} finally {
			close(view);
		}
	}

	public void officeLocaleIsTheStoredLocale() throws Exception {
		XMultiServiceFactory configuration = UnoRuntime.queryInterface(XMultiServiceFactory.class,
				factory().createInstance("com.sun.star.configuration.ConfigurationProvider"));
		// The L10N setup node is read through a ConfigurationAccess opened on its node path.
		Object l10n = configuration.createInstanceWithArguments("com.sun.star.configuration.ConfigurationAccess",
				new Object[] { new PropertyValue("nodepath", 0, "/org.openoffice.Setup/L10N", null) });
		// stored before the start (PreferencesTest)
		assertEquals("de-DE", UnoRuntime.queryInterface(XPropertySet.class, l10n).getPropertyValue("ooSetupSystemLocale"));
	}

	public void officeOptionsPageNeitherHangsNorBreaksTheConnection() throws Exception {
		// opened off the test thread: a blocking office dispatch must not hold the dialog
		Workbench.display().asyncExec(() -> {
			// setBlockOnOpen(false) lets open return at once, so the UI event ends and the UI
			// thread goes on serving events.
			PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(mainShell(), OFFICE_OPTIONS, null, null);
			d.setBlockOnOpen(false);
			d.open();
		});
		// The dialog is taken from the shells once its page has built controls and its shell is
		// enabled, within 60 s; within fails rather than hangs if the UI thread never answers.
		PreferenceDialog dialog = within(60, () -> {
			for (Shell s : Workbench.display().getShells())
				if (s.getData() instanceof PreferenceDialog d && d.getSelectedPage() instanceof BasePreferencePage p
						&& p.getControl() != null && s.isEnabled())
					return d;
			return null;
		});
		Workbench.call(() -> {
			PreferencePage page = (PreferencePage) dialog.getSelectedPage();
			assertEquals("Office Options", page.getTitle());
			assertTrue(page.getDescription().startsWith("Options of the office"));
			assertNotNull(page.getControl());
			// Apply is found by its JFace text.
			assertTrue(all(page.getControl(), Button.class).stream()
					.anyMatch(b -> b.getText().equals(JFaceResources.getString("apply"))), "WithDefault: Apply shown");
			return null;
		});
		// LibreOffice knows no such page: it opens its own options dialog for the command
		XMultiServiceFactory factory = SuperODCPlugin.getInstance().getConnectionService().getServiceFactory();
		XExtendedToolkit toolkit = UnoRuntime.queryInterface(XExtendedToolkit.class,
				factory.createInstance("com.sun.star.awt.Toolkit"));
		boolean closed = false;
		// The office's top windows are polled up to 100 times, 100 ms apart, about 10 s, for a
		// dialog titled Options, which endExecute then closes.
		for (int tries = 0; tries < 100 && !closed; tries++) {
			for (int i = 0; i < toolkit.getTopWindowCount() && !closed; i++) {
				XDialog office = UnoRuntime.queryInterface(XDialog.class, toolkit.getTopWindow(i));
				if (office != null && office.getTitle().startsWith("Options")) {
					office.endExecute();
					closed = true;
				}
			}
			Thread.sleep(100);
		}
		assertTrue(closed, "the office's options dialog opened");

		// OK then closes the preference dialog, and the check waits for its shell to be disposed.
		pressLater(dialog.getShell(), IDialogConstants.OK_ID);
		within(60, () -> dialog.getShell() == null || dialog.getShell().isDisposed() ? Boolean.TRUE : null);
		// Creating the Desktop and reading its frames afterwards shows the connection still
		// answers; any frame count passes.
		Object desktop = factory.createInstance("com.sun.star.frame.Desktop");
		assertTrue(UnoRuntime.queryInterface(XFramesSupplier.class, desktop).getFrames().getCount() >= 0);
	}

	public void preferenceInitializerDefaults() throws Exception {
		// Defaults are read from the default scope of com.ibm.symphony.ui; the language flags are
		// read from its instance scope.
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode("com.ibm.symphony.ui");
		assertEquals("str.auto.create.odftype", defaults.get("curAutoCreateTypeKey", null));
		assertNull(defaults.get("Enable_preload", null), "the standalone product on Linux gets no preload default");
		IEclipsePreferences instance = InstanceScope.INSTANCE.getNode("com.ibm.symphony.ui");
		assertEquals("false", instance.get("Asian_Language_Support", null));
		// CTL_Support follows whether the platform is BiDi.
		assertEquals(String.valueOf(SEditorUtil.isBiDi()), instance.get("CTL_Support", null));
		// the initializer's listener hands a change on to the activities, as a page does on the UI thread
		Workbench.call(() -> {
			// Set and set back, so the stored value ends as it began.
			instance.putBoolean("Asian_Language_Support", true);
			instance.putBoolean("Asian_Language_Support", false);
			ActivityController.INSTANCE.update();
			return null;
		});
	}

	public void regionalLocaleStoredInFileTypeStore() throws Exception {
		PreferenceDialog dialog = open(ISEditorConstants.PREFERENCE_REGIONALSETTINGS);
		String chosen = Workbench.call(() -> {
			Combo locales = all(control(dialog), Combo.class).get(0);
			String name = Messages.getString("LOCALE_GERMAN_SWISS");
			// If German (Switzerland) is already selected, French (Switzerland) is taken instead,
			// so the selection differs from the current one.
			if (name.equals(locales.getText()))
				name = Messages.getString("LOCALE_FRENCH_SWISS");
			locales.select(locales.indexOf(name));
			// The locale id is chosen by the name's first word, so this relies on the German name
			// starting with "German".
			return name.startsWith("German") ? "de_CH" : "fr_CH";
		});
		pressLater(dialog.getShell(), IDialogConstants.OK_ID);
		// Applying asks about a restart, and OK answers it.
		answer(Messages.getString("RegionalSettingsEditor.Restart"), IDialogConstants.OK_ID);
		awaitClosed(dialog);
		// The locale is checked both in the file type plug-in's store and in its instance
		// preference node.
		assertEquals(chosen, FileTypePlugin.getDefault().getPreferenceStore().getString("LocaleSetting"));
		assertEquals(chosen, InstanceScope.INSTANCE.getNode(FileTypePlugin.PLUGIN_ID).get("LocaleSetting", null));
	}

	public void relevancyCheckAssociatesAndUncheckUnassociates() throws Exception {
		String mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		Path mimeApps = Path.of(System.getenv("XDG_CONFIG_HOME"), "mimeapps.list");
		// Checking docx writes a line for its media type into mimeapps.list under XDG_CONFIG_HOME.
		setAssociated("docx", true);
		assertTrue(StandaloneAssociation.getInstance().isAssociateNow("docx"));
		assertTrue(Files.readString(mimeApps).contains(mimeType + "="));
		setAssociated("docx", false);
		assertFalse(StandaloneAssociation.getInstance().isAssociateNow("docx"));
	}

	private static void setAssociated(String extension, boolean associated) throws Exception {
		PreferenceDialog dialog = open(ISEditorConstants.PREFERENCE_FILEASSOCIATION);
		Workbench.call(() -> {
			// The extension's check box is found by the extension it carries as data, then set and
			// notified as a click would.
			Button button = extensionButton(control(dialog), extension);
			button.setSelection(associated);
			button.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		pressLater(dialog.getShell(), IDialogConstants.OK_ID);
		awaitClosed(dialog);
	}

	/** Measurements as the status bar shows them, from twips or 1/100 mm. */
	public void unitConversions() {
		MetricFormatter formatter = new MetricFormatter();
		// true means the value is in twips: 1440 twips are 1 inch, so 2.54 cm and 25.4 mm, and 567
		// twips are 1.000125 cm, cut to 1.
		assertEquals(number(1, 2), formatter.FormatUnit_ForStatusBar(1440, FieldUnit.FUNIT_INCH, true));
		assertEquals(number(2.54, 2), formatter.FormatUnit_ForStatusBar(1440, FieldUnit.FUNIT_CM, true));
		assertEquals(number(25.4, 2), formatter.FormatUnit_ForStatusBar(1440, FieldUnit.FUNIT_MM, true));
		assertEquals(number(1, 2), formatter.FormatUnit_ForStatusBar(567, FieldUnit.FUNIT_CM, true));
		// points keep one decimal, the other units two again
		assertEquals(number(72, 1), formatter.FormatUnit_ForStatusBar(1440, FieldUnit.FUNIT_POINT, true));
		// 100 twips are 5 points, at 20 twips per point.
		assertEquals(number(5, 1), formatter.FormatUnit_ForStatusBar(100, FieldUnit.FUNIT_POINT, true));
		// false means hundredths of a millimeter: 2540 are 25.4 mm, which is 1 inch or 72 points,
		// and 123456 are 1234.56 mm.
		assertEquals(number(1, 2), formatter.FormatUnit_ForStatusBar(2540, FieldUnit.FUNIT_INCH, false));
		assertEquals(number(72, 1), formatter.FormatUnit_ForStatusBar(2540, FieldUnit.FUNIT_POINT, false));
		assertEquals(number(1234.56, 2), formatter.FormatUnit_ForStatusBar(123456, FieldUnit.FUNIT_MM, false));
		// digits beyond two are cut, not rounded: 1000 twips are 0.694 inch; negative positions alike
		assertEquals(number(0.69, 2), formatter.FormatUnit_ForStatusBar(1000, FieldUnit.FUNIT_INCH, true));
		assertEquals(number(-0.69, 2), formatter.FormatUnit_ForStatusBar(-1000, FieldUnit.FUNIT_INCH, true));
		assertEquals(number(-1, 2), formatter.FormatUnit_ForStatusBar(-1440, FieldUnit.FUNIT_INCH, true));
		// meters and kilometers show as centimeters, feet and miles as inches, 1/100 mm as mm
		assertEquals(number(2.54, 2), formatter.FormatUnit_ForStatusBar(2540, FieldUnit.FUNIT_M, false));
		assertEquals(number(2.54, 2), formatter.FormatUnit_ForStatusBar(2540, FieldUnit.FUNIT_KM, false));
		assertEquals(number(1, 2), formatter.FormatUnit_ForStatusBar(1440, FieldUnit.FUNIT_FOOT, true));
		assertEquals(number(1, 2), formatter.FormatUnit_ForStatusBar(1440, FieldUnit.FUNIT_MILE, true));
		assertEquals(number(25.4, 2), formatter.FormatUnit_ForStatusBar(1440, FieldUnit.FUNIT_100TH_MM, true));

		// the units offered for selection, found by name or id; twips are not offered
		assertEquals(9, FieldUnitTable.getCount());
		assertSame(FieldUnit.FUNIT_CM, FieldUnitTable.getValueByName("centimeter"));
		// A name or id of a unit that is not offered gives FUNIT_NONE, while getValue with an
		// index out of range gives null.
		assertSame(FieldUnit.FUNIT_NONE, FieldUnitTable.getValueByName("twip"));
		assertSame(FieldUnit.FUNIT_NONE, FieldUnitTable.getValueById(FieldUnit.FUNIT_TWIP.getId()));
		// getValue takes an index: 8 is points.
		assertSame(FieldUnit.FUNIT_POINT, FieldUnitTable.getValue(8));
		assertNull(FieldUnitTable.getValue(-1));
		// A unit found by id formats exactly like the constant itself.
		assertEquals(number(72, 1), formatter.FormatUnit_ForStatusBar(1440,
				FieldUnitTable.getValueById(FieldUnit.FUNIT_POINT.getId()), true));
		assertEquals("pt", FieldUnit.FUNIT_POINT.getMeasureName());
	}

	private static String number(double value, int digits) {
		// Expected strings come from ICU's default-locale NumberFormat with grouping and a minimum
		// number of fraction digits, so they match the formatter's output in any locale; in an
		// English locale 1234.56 with two digits reads 1,234.56.
		NumberFormat format = NumberFormat.getInstance();
		format.setGroupingUsed(true);
		format.setMinimumFractionDigits(digits);
		return format.format(value);
	}

	// --- documents

	private static XMultiServiceFactory factory() {
		return SuperODCPlugin.getInstance().getConnectionService().getServiceFactory();
	}

	/** Opens a file ("uri") or a new document ("type") through the view service and waits for its document. */
	private static IViewPart newView(Map<String, String> properties) throws Exception {
		// A uri opens an existing file with no parent window; otherwise create makes a new
		// document in the main window. The map is copied into a HashMap, so the service gets a
		// mutable map and not Map.of's fixed one.
		ViewService service = SEditorPlugin.getDefault().getViewService();
		IViewPart view = Workbench.call(() -> properties.containsKey("uri") ? service.open(null, new HashMap<>(properties))
				: service.create(WindowHelper.getInstance().getStandaloneMainWindow(), new HashMap<>(properties)));
		// The view is returned only once its viewer holds a document, waiting up to 120 s while
		// the office loads it.
		Workbench.waitFor("the document", 120000, () -> view.getAdapter(RichDocumentViewer.class) != null
				&& view.getAdapter(RichDocumentViewer.class).getDocument() != null);
		return view;
	}

	private static XComponent model(IViewPart view) throws Exception {
		return Workbench.call(() -> view.getAdapter(RichDocumentViewer.class).getDocument().getXComponent());
	}

	private static void close(IViewPart view) throws Exception {
		// The document is marked unmodified before the view service closes the view on the UI
		// thread.
		UnoRuntime.queryInterface(XModifiable.class, model(view)).setModified(false);
		Workbench.call(() -> {
			SEditorPlugin.getDefault().getViewService().close(view);
			return null;
		});
	}

	private static String xdotool(String... args) throws Exception {
		return Workbench.xdotool(60000, args);
	}

	// --- driving the preference dialog

	private static Shell mainShell() {
		return WindowHelper.getInstance().getStandaloneMainWindow().getShell();
	}

	/** Opens the dialog on the page from a later UI event, so an error dialog cannot block the test. */
	private static PreferenceDialog open(String pageId) throws Exception {
		// The array carries the dialog from the later UI event back to this thread.
		PreferenceDialog[] dialog = new PreferenceDialog[1];
		Workbench.display().asyncExec(() -> {
			dialog[0] = PreferencesUtil.createPreferenceDialogOn(mainShell(), pageId, null, null);
			dialog[0].setBlockOnOpen(false);
			dialog[0].open();
		});
		// Polled until the dialog exists and its selected page has built controls, up to 30 s.
		Workbench.waitFor("page " + pageId, 30000, () -> dialog[0] != null && control(dialog[0]) != null);
		return dialog[0];
	}

	private static Control control(PreferenceDialog dialog) {
		// null when no page is selected yet or the page has no control, which the waits read as
		// not ready.
		return dialog.getSelectedPage() == null ? null : ((PreferencePage) dialog.getSelectedPage()).getControl();
	}

	/** Selects the page in the dialog's tree, as a click does, and returns its controls. */
	private static Control select(PreferenceDialog dialog, String pageId) throws Exception {
		// Walks every node in pre-order and selects the one with the id, revealing it. The wait
		// then checks that the tree's selection is that node and its page has controls, so it does
		// not return the previous page's controls.
		Workbench.display().asyncExec(() -> {
			for (Object node : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER))
				if (((IPreferenceNode) node).getId().equals(pageId))
					dialog.getTreeViewer().setSelection(new StructuredSelection(node), true);
		});
		Workbench.waitFor("page " + pageId, 30000, () -> dialog.getSelectedPage() != null
				&& ((IPreferenceNode) dialog.getTreeViewer().getStructuredSelection().getFirstElement()).getId().equals(pageId)
				&& control(dialog) != null);
		return Workbench.call(() -> control(dialog));
	}

	/**
	 * Depth-first, the root before its children and children in order, so get(0) is the first
	 * matching widget in the tree.
	 */
	private static <T> List<T> all(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite composite)
			for (Control child : composite.getChildren())
				found.addAll(all(child, type));
		return found;
	}

	/**
	 * The first button with exactly this text; when none has it, an AssertionError names the text.
	 */
	private static Button button(Control root, String text) {
		for (Button b : all(root, Button.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/**
	 * Matches the value stored under the widget data key btn.extension.str.
	 */
	private static Button extensionButton(Control root, String extension) {
		for (Button b : all(root, Button.class))
			if (extension.equals(b.getData("btn.extension.str")))
				return b;
		throw new AssertionError("no button for ." + extension);
	}

	/**
	 * JFace stores a dialog button's id as an Integer in its data; null when no button has it, and
	 * pressLater's event then throws a NullPointerException.
	 */
	private static Button find(Shell shell, int id) {
		for (Button b : all(shell, Button.class))
			if (Integer.valueOf(id).equals(b.getData()))
				return b;
		return null;
	}

	/** Presses a dialog button from a later UI event, so a modal dialog it opens cannot block the test. */
	private static void pressLater(Shell shell, int id) {
		Workbench.display().asyncExec(() -> find(shell, id).notifyListeners(SWT.Selection, new Event()));
	}

	/** Waits for the message dialog showing text and presses its button id. */
	private static void answer(String text, int id) throws Exception {
		// Inside the waitFor condition, the button is pressed the first time a MessageDialog shell
		// shows a label with exactly this text.
		Workbench.waitFor("message " + text, 30000, () -> {
			for (Shell s : Workbench.display().getShells())
				if (s.getData() instanceof MessageDialog
						&& all(s, Label.class).stream().anyMatch(l -> text.equals(l.getText()))) {
					find(s, id).notifyListeners(SWT.Selection, new Event());
					return true;
				}
			return false;
		});
	}

	private static void awaitClosed(PreferenceDialog dialog) throws Exception {
		// A shell that is null counts as closed too.
		Workbench.waitFor("the preference dialog to close", 30000,
				() -> dialog.getShell() == null || dialog.getShell().isDisposed());
	}

	/** Polls on the UI thread, but fails instead of waiting for ever when the UI thread hangs. */
	private static <T> T within(int seconds, Callable<T> condition) throws Exception {
		// Each round posts the condition to the UI thread and waits only for the time left plus 1
		// ms; a UI thread that never answers makes get throw a TimeoutException.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			CompletableFuture<T> result = new CompletableFuture<>();
			Workbench.display().asyncExec(() -> {
				try {
					result.complete(condition.call());
				} catch (Throwable t) {
					// An exception from the condition reaches the caller through get, wrapped in
					// an ExecutionException.
					result.completeExceptionally(t);
				}
			});
			T value = result.get(end - System.currentTimeMillis() + 1, TimeUnit.MILLISECONDS);
			// null means not yet, and the loop tries again after 100 ms.
			if (value != null)
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("the UI did not get there within " + seconds + " s");
	}
}
