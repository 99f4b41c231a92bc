package com.ibm.symphony.ui.ui;

import com.ibm.symphony.ui.api.NamingFactory;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class UIMessage {

	/**
	 * Each constant below is a key into the seditor bundle, not display text. Several constants
	 * share a key, such as str.startup.title, str.ok and msg.save.infolost, so they always resolve
	 * to the same text. Editing that bundle entry changes every one of them.
	 */
	public static final String TITLE_EXPORT_PDF = "title.export.pdf";

	// about image
	public static final String TOP_RTL_IMAGE = "xstr.about.img.top.rtl";
	public static final String TOP_IMAGE = "xstr.about.img.top";

	public static final String TOP_RTL_IMAGE_TRIAL = "xstr.about.img.top.rtl.trial";
	public static final String TOP_IMAGE_TRIAL = "xstr.about.img.top.trial";
	public static final String RIGHT_BOTTOM_IMAGE = "xstr.about.img.below";
	public static final String RIGHT_RTL_BOTTOM_IMAGE = "xstr.about.img.below.rtl";

	// about URL
	public static final String ECLIPSE_WEB_SITE = "str.about.eclipse";

	public static final String LAUNCH_DIALOG_TITLE = "title.app";
	public static final String LAUNCH_DIALOG_BRANDING_TEXT = "str.startup.title";
	/**
	 * Uses the same key as LAUNCH_DIALOG_BRANDING_TEXT, LAUNCH_DIALOG_TAB_TEXT and
	 * APP_BRANDING_TEXT.
	 */
	public static final String LAUNCH_DIALOG_APPNAME_TEXT = "str.startup.title";
	public static final String LAUNCH_DIALOG_CHECK_TEXT = "str.startup";
	public static final String LAUNCH_DIALOG_PROMPT_TEXT = "str.question.create";
	public static final String LAUNCH_DIALOG_PREFERENCES_BTN = "str.pref";
	public static final String LAUNCH_DIALOG_Ok_BTN = "str.ok";
	public static final String LAUNCH_DIALOG_CANCEL_BTN = "str.cancel";
	public static final String LAUNCH_DIALOG_TAB_TEXT = "str.startup.title";
	public static final String LAUNCH_DIALOG_NEWDOCUMENT = "str.new.document";
	public static final String LAUNCH_DIALOG_NEWPRESENTATION = "str.new.presentation";
	public static final String LAUNCH_DIALOG_NEWSPREADSHEET = "str.new.spreadsheet";
	public static final String LAUNCH_DIALOG_EXISTFILE = "str.exist.file";

	public static final String ABOUT_DIALOG_PRODUCT_NAME = "title.dlg.about";
	public static final String ABOUT_DIALOG_PLUGIN_DETAILS = "pluginDetails";
	public static final String ABOUT_DIALOG_VERSION = "str.aboutbox.version";
	public static final String ABOUT_DIALOG_VERSION_TRAIL = "str.aboutbox.version.trial";
	public static final String ABOUT_DIALOG_TRIAL_INFO = "str.trial.info"; //$NON-NLS-1$
	public static final String ABOUT_DIALOG_COPYRIGHT = "str.copyright.text";
	public static final String ABOUT_DIALOG_CONTENT2 = "aboutContent2";
	public static final String ABOUT_DIALOG_CONTENT3 = "aboutContent3";
	public static final String ABOUT_DIALOG_CONFIG_DETAILS = "configurationDetails";
	public static final String ABOUT_DIALOG_OK_BTN = "str.ok";

	public static final String ASSO_TPLMENU_NEW = "str.tplmenu.new";

	public static final String SAVE_DIALOG_TITLE = "dialogTitle";
	public static final String REMINDER_DIALOG_CONTENT = "reminderDialog";
	public static final String SAVE_CONFIRM_REMOTE_CONTENT = "saveConfirmRemote";
	public static final String SAVE_CONFIRM_LOCAL_CONTENT = "saveConfirmLocal";
	public static final String ERROR_DIALOG_TITLE = "title.dlg.error";
	public static final String OPEN_ERROR_MESSAGE = "msg.open.error";
	public static final String SAVE_ERROR_MESSAGE = "msg.save.error";
	public static final String ACCESS_ERROR_MESSAGE = "msg.access.error";
	public static final String OVERWRITE_MESSAGE = "msg.overwrite";
	public static final String CONFLICTION_MESSAGE = "msg.save.fileopened";

	/**
	 * These keys equal the LAUNCH_DIALOG_NEW* keys above, so both sets show identical labels.
	 */
	public static final String NEW_DOCUMENT = "str.new.document"; // Item 'Document'
	public static final String NEW_SPREADSHEET = "str.new.spreadsheet"; // 'Spreadsheet'
	public static final String NEW_PRESENTATION = "str.new.presentation"; // 'Presentation'

	public static final String APP_DIALOG_TITLE = "str.product.name";
	public static final String APP_BRANDING_TEXT = "str.startup.title";
	public static final String MSG_NOTSUPPORT_FORMAT = "msg.open.errformat";
	public static final String MSG_DEST_FILE_IS_READONLY = "msg.DestFileIsReadonly";
	public static final String MSG_NOTSUPPORT_SAVEBACK = "msg.open.errsaveback";
	public static final String PROMPT_USE_PTOOLS_FOR_OTHER = "msg.fileassociation.change";

	public static final String TRIAL_LICENSE_ID = "str.trial.license.id";
	public static final String PRODUCT_LICENSE_ID = "str.product.license.id";

	public static final String COPYRIGHT_STARTYEAR = "str.copyright.startYear";
	public static final String COPYRIGHT_ENDYEAR = "str.copyright.endYear";

	public static final String RECENT_FILE_NULL = "str.recentfile.null";
	public static final String MENU_RECENT_FILES = "str.menu.recentfiles";
	public static final String MENU_SHOW_BRANDINGBAR = "menu.view.show.brandingbar";//show branding bars

	public static final String CONFIRM_SAVE_BEFORE_CRASH = "str.confirm_save_before_crash";
	public static final String PROMPT_FILE_NOT_FOUND = "str.file.not.found";

	public static final String FSVISION_RECENTFILE_CHANGE_MSG = "str.recentfile.changeMsg";
	public static final String TITLE_READ_ONLY = "title.readonly";
	public static final String MSG_OPEN_MS = "msg.open.ms";
	public static final String MSG_CONVERT_EXCEPT_ODF = "msg.save.infolost";
	public static final String MSG_NEW_FROM_MS_TEMPLATE = "msg.new.from.ms.template";
	public static final String MSG_CANNOT_SAVE_BACK = "msg.cannot.save.back";
	/**
	 * Uses the same key as MSG_CONVERT_EXCEPT_ODF.
	 */
	public static final String MSG_SAVEBACK_EXCPET_ODF = "msg.save.infolost";
	public static final String MSG_MSEXCEL_SAVEBACK_ODS = "msg.msexcel.save";
	public static final String MSG_NO_MORE = "msg.no.more";
	public static final String DIALOG_ALL_FILE = "dialog.all.file";

	public static final String MENU_FILE_NEW = "menu.file.new";
	public static final String MENU_NEW_DOCUMENT = "menu.file.new.document";
	public static final String MENU_NEW_PRESENTATION = "menu.file.new.presentation";
	public static final String MENU_NEW_SPREADSHEET = "menu.file.new.spreadsheet";
	public static final String MENU_FROM_TEMPLATE = "menu.file.new.template";
	public static final String MENU_NEW_TEMPLATE_DOCUMENT = "menu.file.new.template.document";
	public static final String MENU_NEW_TEMPLATE_PRESENTATION = "menu.file.new.template.presentation";
	public static final String MENU_NEW_TEMPLATE_SPREADSHEET = "menu.file.new.template.spreadsheet";
	public static final String MENU_FILE_OPEN = "menu.file.open";
	public static final String MENU_OPEN_FILE = "menu.file.open.file";
	public static final String MENU_FILE_PREFERENCE = "menu.file.preference";

	public static final String TITLE_TYPE_DOCUMENT = "title.type.document";
	public static final String TITLE_TYPE_SPREADSHEET = "title.type.spreadsheet";
	public static final String TITLE_TYPE_PRESENTATION = "title.type.presentation";
	public static final String TOOLBAR_SAVEAS = "toolbar.saveas";
	public static final String TOOLBAR_OPEN = "toolbar.open";

	public static final String OPEN_BY_ANOTHER_APP = "str.openby.another.application";

	public static final String TITLE_PASSWORDSETTING_DIALOG = "title.dialog.setpwd"; //$NON-NLS-1$
	public static final String TITLE_PASSWORDINPUT_DIALOG = "title.dialog.inputpwd"; //$NON-NLS-1$
	public static final String MSG_PASSWORD_FOR_MS = "msg.ms.pwd"; //$NON-NLS-1$
	public static final String MSG_PASSWORD_FOR_ODF = "msg.odf.pwd";
	public static final String MSG_ENTER_PASSWORD = "str.enter.pwd"; //$NON-NLS-1$
	public static final String MSG_REENTER_PASSWORD = "str.reenter.pwd"; //$NON-NLS-1$
	public static final String TITLE_ERRORPWD_DIALOG = "title.dialog.errorpwd";
	public static final String MSG_ERRORPWD_DIALOG = "msg.dialog.errorpwd"; //$NON-NLS-1$

	public static final String MSG_OPENIN_NEW_WINDOW = "msg.cannot.open.window";

	/**
	 * Null means the bundle could not be loaded. Every lookup then falls back to returning the key
	 * itself, so the UI shows raw keys instead of failing at class load.
	 */
	private static ResourceBundle resourceBundle = null;
	static{
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.symphony.ui.ui.seditor"); //$NON-NLS-1$
		}
		catch (MissingResourceException e) {
			resourceBundle = null;
		}
	}

	/**
	 * Looks up a localized string and never throws. A missing bundle or a missing key yields the
	 * key unchanged, so a caller cannot tell a missing translation from a real value equal to the
	 * key.
	 */
	private static String getResourceString(String key) {
		// Reads the static field once, so the null check and the lookup below use the same
		// reference.
		ResourceBundle _resourceBundle = resourceBundle;
		if (_resourceBundle == null)
			return key;
		try {
			return _resourceBundle.getString(key);
		}
		catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getMessage(String key) {
		return getResourceString(key);
	}

	/**
	 * Formats the localized pattern with MessageFormat, so placeholders such as {0} are filled
	 * from args in order. Single quotes in the bundle text act as MessageFormat quoting and must
	 * be doubled to show one. A missing key is still formatted, using the key itself as the
	 * pattern.
	 */
	public static String getMessage(String key, Object[] args) {
		try {
			String msg = getResourceString(key);
			MessageFormat fm = new MessageFormat(msg);
			return fm.format(args);
		}
		catch (Exception e) {
			return "!!" + key + "!!"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Pops up an error dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 */
	public static void errorDialogOpening(Shell parent) {
		// Both the title and the body fall back to their keys if the bundle lacks them.
		MessageDialog.openError(parent, getMessage(ERROR_DIALOG_TITLE), getMessage(OPEN_ERROR_MESSAGE));
	}

	/**
	 * Pops up an error dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 */
	public static void errorDialogSaving(Shell parent) {
		// The product name is passed through the bundle as if it were a key. If no entry matches,
		// the name itself is shown, because the lookup falls back to the key. The other prompts at
		// the end of this class use the product name directly as the title.
		MessageDialog.openError(parent, getMessage(NamingFactory.getNameProvider().getProductName()), getMessage(SAVE_ERROR_MESSAGE));
	}

	/**
	 * Pops up an error dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 */
	public static void errorDialogAccess(Shell parent) {
		MessageDialog.openError(parent, getMessage(ERROR_DIALOG_TITLE), getMessage(ACCESS_ERROR_MESSAGE));
	}

	/**
	 * Pops up an information dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 */
	public static void reminderDialogSaving(Shell parent) {
		MessageDialog.openInformation(parent, getMessage(SAVE_DIALOG_TITLE), getMessage(REMINDER_DIALOG_CONTENT));
	}

	/**
	 * Pops up a question dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 * @return true if Yes button is clicked
	 */
	public static boolean confirmDialogSavingLocal(Shell parent) {
		// Returns true only when Yes is pressed. Closing the window counts as No.
		return MessageDialog.openQuestion(parent, getMessage(SAVE_DIALOG_TITLE), getMessage(SAVE_CONFIRM_LOCAL_CONTENT));
	}

	/**
	 * Pops up a Yes/No/Cancel question dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 * @return the index of the clicked button; 2 (Cancel) if the dialog is closed
	 */
	public static int confirmDialogSavingLocalWithCancelButton(Shell parent) {
		// The label order Yes, No, Cancel fixes the returned indexes 0, 1, 2. The last argument is
		// the default button index, and MessageDialog.NONE is 0, so Yes is the default. Reordering
		// the labels changes what callers receive.
		MessageDialog dialog = new MessageDialog(parent, getMessage(SAVE_DIALOG_TITLE), null, getMessage(SAVE_CONFIRM_LOCAL_CONTENT), MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, MessageDialog.NONE);
		// Closing the window without pressing a button makes open() return -1.
		int button = dialog.open();
		// A closed dialog is reported as Cancel, index 2, so callers only ever see 0, 1 or 2.
		if (button == -1)
			button = 2; // dialog is closed
		return button;
	}

	/**
	 * Pops up a question dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 * @return true if Yes button is clicked
	 */
	public static boolean confirmDialogSavingRemote(Shell parent) {
		return MessageDialog.openQuestion(parent, getMessage(SAVE_DIALOG_TITLE), getMessage(SAVE_CONFIRM_REMOTE_CONTENT));
	}

	/**
	 * Pops up an information dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 */
	public static void notsupportFormatDialog(Shell parent) {
		MessageDialog.openInformation(parent, getMessage(APP_DIALOG_TITLE), getMessage(MSG_NOTSUPPORT_FORMAT));
	}

	/**
	 * Pops up a Yes/No/Cancel question dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 * @return the index of the clicked button; 2 (Cancel) if the dialog is closed
	 */
	public static int confirmDialogSavingRemoteWithCancelButton(Shell parent) {
		// Uses the same button order and default as the local variant: Yes is 0, No is 1, Cancel
		// is 2, and Yes is the default.
		MessageDialog dialog = new MessageDialog(parent, getMessage(SAVE_DIALOG_TITLE), null, getMessage(SAVE_CONFIRM_REMOTE_CONTENT), MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, MessageDialog.NONE);
		int button = dialog.open();
		// A window close returns -1 and is mapped to Cancel's index, 2, matching the local
		// variant.
		if (button == -1)
			button = 2;
		return button;
	}

	/**
	 * Pops up a confirmation dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 * @return true if OK button is clicked
	 */
	public static boolean confirmDialogOverwrite(Shell parent) {
		return MessageDialog.openConfirm(parent, getMessage(SAVE_DIALOG_TITLE), getMessage(OVERWRITE_MESSAGE));
	}

	/**
	 * Pops up a confirmation dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 * @return true if OK button is clicked
	 */
	public static boolean confirmDialogOverwriteWithCancelButton(Shell parent) {
		// Although the name mentions a cancel button, this is a plain OK/Cancel confirm with the
		// file-in-use text. It returns true only for OK.
		return MessageDialog.openConfirm(parent, getMessage(SAVE_DIALOG_TITLE), getMessage(CONFLICTION_MESSAGE));
	}

	/**
	 * An OK/Cancel confirm with the read-only destination text. It returns true only for OK.
	 */
	public static boolean confirmDialogReadonlyWithCancelButton(Shell parent) {
		return MessageDialog.openConfirm(parent, getMessage(SAVE_DIALOG_TITLE), getMessage(MSG_DEST_FILE_IS_READONLY));
	}

	/**
	 * Pops up a question dialog modal to a parent SWT component.
	 * 
	 * @param parent The parent component.
	 * @return true if Yes button is clicked
	 */
	public static boolean notSupportSaveBackDialog(Shell parent) {
		return MessageDialog.openQuestion(parent, getMessage(APP_DIALOG_TITLE), getMessage(MSG_NOTSUPPORT_SAVEBACK));
	}

	/**
	 * 
	 * @param parent The parent shell
	 * @return true if OK button is clicked
	 */
	public static boolean confirmDialogSavingBeforeCrash(Shell parent) {
		// Returns true only for OK. Closing the dialog counts as Cancel.
		return MessageDialog.openConfirm(parent, getMessage(APP_DIALOG_TITLE), getMessage(CONFIRM_SAVE_BEFORE_CRASH));
	}

	/**
	 * 
	 * @param parent The parent shell
	 * @return true if OK button is clicked
	 */
	public static boolean confirmRMRecentFile(Shell parent) {
		return MessageDialog.openConfirm(parent, getMessage(APP_DIALOG_TITLE), getMessage(FSVISION_RECENTFILE_CHANGE_MSG));
	}

	public static boolean promptOpenByAnotherAppliationDlg(Shell parent) {
		// Unlike errorDialogSaving, the product name is used directly as the title without a
		// bundle lookup.
		return MessageDialog.openConfirm(parent, NamingFactory.getNameProvider().getProductName(), UIMessage.getMessage(UIMessage.OPEN_BY_ANOTHER_APP));
	}

	public static void promptFileNotFound(Shell parent, String url) {
		// The url fills the {0} placeholder of the not-found text. If formatting fails, the body
		// shows the "!!" wrapped key instead.
		MessageDialog.openInformation(parent, NamingFactory.getNameProvider().getProductName(), UIMessage.getMessage(UIMessage.PROMPT_FILE_NOT_FOUND, new String[] { url }));
	}
}
