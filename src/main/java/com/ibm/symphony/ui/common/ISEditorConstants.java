package com.ibm.symphony.ui.common;

public interface ISEditorConstants {
	
	/** the scheme id of PRODTOOLS */
	public static final String PRODTOOLS_SCHEME_ID = "com.ibm.symphony.acceleratorConfiguration";//$NON-NLS-1$
	/** the personality id of PRODTOOLS */
	public static final String PRODTOOLS_PERSONALITY = "com.ibm.productivity.tools.standalone.personality";//$NON-NLS-1$
	public static final String LEAF_PRODTOOLS_PERSONALITY = "com.ibm.symphony.ui.leafWinPersonality";
	/** the personality id of Platform */
	public static final String PLATFORM_PERSONALITY = "com.ibm.rcp.platform.personality";//$NON-NLS-1$
	/** the personality id of Designer */
	public static final String DESIGNER_PERSONALITY = "com.ibm.designer.domino.personality";//$NON-NLS-1$

	/** the empty perspective ID */
	public static final String EMPTY_PERSPECTIVE_ID = "com.ibm.rcp.ui.perspectives.emptyperspective";//$NON-NLS-1$

	/** the document perspective ID */
	public static final String WRITER_PERSPECTIVE_ID = "com.ibm.symphony.ui.documentperspective";//$NON-NLS-1$
	/** the spreadsheet perspective ID */
	public static final String SPREADSHEET_PERSPECTIVE_ID = "com.ibm.symphony.ui.spreadsheetperspective";//$NON-NLS-1$
	/** the presentation perspective ID */
	public static final String PRESENTATION_PERSPECTIVE_ID = "com.ibm.symphony.ui.presentationperspective";//$NON-NLS-1$

	/** window management model scope*/
	public static final String WINDOW_MANAGEMENT_MODEL_SCOPE = "com.ibm.rcp.ui"; //$NON-NLS-1$

	/** window navigation preference store */
	public static final String WINDOW_NAVIGATION_PREFERENCE_STORE = "CURRENT_WINDOW_NAVIGATION_PREFERENCE"; //$NON-NLS-1$

	/** New window navigation mode key */
	public static final String WINDOW_NAVIGATION_MODE_NEW_WINDOW_KEY = "NEW_WINDOW"; //$NON-NLS-1$
	/** New tab navigation mode Key */
	public static final String WINDOW_NAVIGATION_MODE_NEW_TAB_KEY = "NEW_TAB"; //$NON-NLS-1$
	/** Grouped tab navigation mode Key */
	public static final String WINDOW_NAVIGATION_MODE_GROUPED_TAB_KEY = "GROUPED_TAB"; //$NON-NLS-1$


	/** Default window navigation preference value */
	public static final String DEFAULT_WINDOW_NAVIGATION_PREFERENCE_VALUE = "NEW_TAB"; //$NON-NLS-1$

	/* Menus */
	public static final String VIEW_MENUID = "com.ibm.rcp.ui.viewmenu";//$NON-NLS-1$
	public static final String ACTIONS_MENUID = "com.ibm.rcp.ui.actionsmenu";//$NON-NLS-1$
	public static final String APPLICATIONS_MENUID = "com.ibm.rcp.ui.applicationsmenu";//$NON-NLS-1$
	public static final String TOOLS_MENUID = "com.ibm.rcp.ui.toolsmenu";//$NON-NLS-1$
	/**
	 * The file menu is looked up by this path from the top menu.
	 */
	public static final String FILE_MENUID = "file";//$NON-NLS-1$
	public static final String EDIT_MENUID = "edit";//$NON-NLS-1$
	public static final String WINDOW_MENUID = "window";//$NON-NLS-1$
	public static final String HELP_MENUID = "help";//$NON-NLS-1$

	public static final String FILE_EXPORT = "ExportTo"; //$NON-NLS-1$
	public static final String FILE_PRINT_GROUP = "filePrintGroup";//$NON-NLS-1$
	/**
	 * Separator added to the file menu before "prefStart" when it is not already there.
	 */
	public static final String FILE_PRINTEND_SEPARATOR = "filePrintEndSeparator";//$NON-NLS-1$
	public static final String FILE_NEW_MENUID = "new";//$NON-NLS-1$
	public static final String FILE_NEW_GROUP = "fileNewGroup";//$NON-NLS-1$
	public static final String FILE_OPEN_GROUP = "fileOpenGroup";//$NON-NLS-1$
	public static final String FILE_NEW_TEMPLATE_MENUID = "NewFromTemp";//$NON-NLS-1$
	public static final String FILE_EXIT_GROUP = "fileExitGroup";//$NON-NLS-1$

	public static final String FILE_NEW_FROM_TEMPLATE_DOCUMENT = "com.ibm.symphony.ui.fromtmplate.Document"; //$NON-NLS-1$
	public static final String FILE_NEW_FROM_TEMPLATE_SPREADSHEET = "com.ibm.symphony.ui.fromtmplate.Spreadsheet"; //$NON-NLS-1$
	public static final String FILE_NEW_FROM_TEMPLATE_PRESENTATION = "com.ibm.symphony.ui.fromtmplate.Presentation"; //$NON-NLS-1$

	/* SEditor File Menu Actions action ids */
	public static final String FILE_SAVE_ACTIONID = "com.ibm.symphony.core.ui.filemenu.Save";//$NON-NLS-1$
	public static final String FILE_SAVEAS_ACTIONID = "com.ibm.symphony.core.ui.filemenu.SaveAs";//$NON-NLS-1$

	/* File New Menu Actions action ids */
	public static final String FILE_NEW_DOCUMENT_ACTIONID = "com.ibm.symphony.ui.common.actions.newDocument"; //$NON-NLS-1$
	public static final String FILE_NEW_SPREADSHEET_ACTIONID = "com.ibm.symphony.ui.common.actions.newSpreadsheet"; //$NON-NLS-1$
	public static final String FILE_NEW_PRESENTATION_ACTIONID = "com.ibm.symphony.ui.common.actions.newPresentation"; //$NON-NLS-1$

	/* File Menu */
	public static final String FILE_PROPERTIES_GROUP = "filePropertiesGroup";//$NON-NLS-1$
	/**
	 * MenuHelper places the recent-files menu relative to FILE_EXIT_ACTIONID.
	 */
	public static final String FILE_LEAF_CLOSE_ACTIONID = "com.ibm.rcp.ui.filemenu.close"; //$NON-NLS-1$
	public static final String FILE_EXIT_ACTIONID = "com.ibm.rcp.ui.filemenu.exit"; //$NON-NLS-1$

	/**
	 * Id of the separator above the exit action; the recent-files menu is inserted before it.
	 */
	public static final String FILE_RECENT_FILES_SEPARATOR = "recent.file.sep";//$NON-NLS-1$
	/**
	 * Id given to the recent-files submenu; MenuHelper looks it up to avoid adding it twice.
	 */
	public static final String FILE_RECENT_FILES_MENUID = "com.ibm.symphony.ui.recentFile";//$NON-NLS-1$

	/** the separator id of PRODTOOLS */
	public static final String PRODTOOLS_SEPARATOR_ID = "sep.symphony";//$NON-NLS-1$

	/** the type for various file types*/
	public static final String TYPE_DOCUMENT = "document";//$NON-NLS-1$
	/** the type for various file types*/
	public static final String TYPE_PRESENTATION = "presentation";//$NON-NLS-1$
	/** the type for various file types*/
	public static final String TYPE_SPREADSHEET = "spreadsheet";//$NON-NLS-1$
	/** the type for various file types*/
	public static final String SUBTYPE_DOCUMENT_ENVELOPE = "envelope";//$NON-NLS-1$
	/** the type for various file types*/
	public static final String SUBTYPE_DOCUMENT_LABELS = "labels";//$NON-NLS-1$
	/** the type for various file types*/
	public static final String SUBTYPE_DOCUMENT_BUSINESSCARDS = "businessCards";//$NON-NLS-1$
	/** the type for various file types*/
	public static final String SUBTYPE_DOCUMENT_FROMTEMPLATE = "fromTemplateWriter";//$NON-NLS-1$
	/** the type for various file types*/
	public static final String SUBTYPE_PRESENTATION_FROMTEMPLATE = "fromTemplatePresentation";//$NON-NLS-1$
	/** the type for various file types*/
	public static final String SUBTYPE_SPREADSHEET_FROMTEMPLATE = "fromTemplateSpreadsheet";//$NON-NLS-1$
	/** the type for various file types*/
	public static final String SUBTYPE_DOCUMENT_MASTERDOCUMENT = "masterDocument";//$NON-NLS-1$
	/** the writer view Id*/
	public static final String WRITER_VIEW_ID = "com.ibm.symphony.ui.writer";//$NON-NLS-1$
	/** the spreadsheet view Id*/
	public static final String CALC_VIEW_ID = "com.ibm.symphony.ui.spreadsheet";//$NON-NLS-1$
	/** the presentation view Id*/
	public static final String IMPRESS_VIEW_ID = "com.ibm.symphony.ui.presentation";//$NON-NLS-1$

	/** the document context Id*/
	public static final String FILE_DOCUMENT_CONTEXT_ID = "com.ibm.symphony.context.document";//$NON-NLS-1$
	/** the presentation context Id*/
	public static final String FILE_PRESENTATION_CONTEXT_ID = "com.ibm.symphony.context.presentation";//$NON-NLS-1$
	/** the spreadsheet context Id*/
	public static final String FILE_SPREADSHEET_CONTEXT_ID = "com.ibm.symphony.context.spreadsheet";//$NON-NLS-1$
	/** the chart context Id*/
	public static final String FILE_CHART_CONTEXT_ID = "com.ibm.symphony.context.chart";//$NON-NLS-1$

	/** the chart insert context Id for spreadsheet*/
	public static final String FILE_CHARTINSC_CONTEXT_ID = "com.ibm.symphony.context.chartinsc";//$NON-NLS-1$
	/** the chart insert context Id for document*/
	public static final String FILE_CHARTINSW_CONTEXT_ID = "com.ibm.symphony.context.chartinsw";//$NON-NLS-1$
	/** the chart insert context Id for presentation*/
	public static final String FILE_CHARTINSD_CONTEXT_ID = "com.ibm.symphony.context.chartinsd";//$NON-NLS-1$

	public static final String PLUGIN_DOCUMENT_MENUEXTENSION = "com.ibm.symphony.ui.writer.documentMenus"; //$NON-NLS-1$

	public static final String PLUGIN_PRESENTATION_MENUEXTENSION = "com.ibm.symphony.ui.presentation.presentationMenus"; //$NON-NLS-1$

	public static final String PLUGIN_SPREADSHEET_MENUEXTENSION = "com.ibm.symphony.ui.spreadsheet.spreadsheetMenus"; //$NON-NLS-1$

	public static final String PLUGIN_CHART_MENUEXTENSION = "com.ibm.symphony.ui.chart.chartMenus"; //$NON-NLS-1$

	/** menu action ID */
	public static final String FILE_PRINT_ACTION_ID = "com.ibm.rcp.ui.filemenu.print"; //$NON-NLS-1$
	/**
	 * FILE_CLOSE_ACTION_ID and FILE_LEAF_CLOSE_ACTIONID hold the same id, as do
	 * FILE_EXIT_ACTION_ID and FILE_EXIT_ACTIONID, so changing one of a pair without the other
	 * breaks lookups made through it.
	 */
	public static final String FILE_CLOSE_ACTION_ID = "com.ibm.rcp.ui.filemenu.close";  //$NON-NLS-1$
	public static final String FILE_EXIT_ACTION_ID = "com.ibm.rcp.ui.filemenu.exit"; //$NON-NLS-1$
	public static final String FILE_PREFERENCES_ACTION_ID = "com.ibm.rcp.ui.filemenu.preferences"; //$NON-NLS-1$

	/** Preference dialog page identifiers */
	public static final String PREFERENCE_WARNINGMESSAGE = "seditor.preference.warningmsgs"; //$NON-NLS-1$
	public static final String PREFERENCE_FILEASSOCIATION = "seditor.preference.fileassociations"; //$NON-NLS-1$
	public static final String PREFERENCE_FILESUPERVISION = "seditor.preference.fsvision"; //$NON-NLS-1$
	public static final String PREFERENCE_REGIONALSETTINGS = "com.ibm.symphony.core.preferences.documenteditors.RegionalSettingsEditor"; //$NON-NLS-1$	
	public static final String PREFERENCE_WEBBROWSER = "WebBrowserPreferencePage"; //$NON-NLS-1$
	public static final String PREFERENCE_THEMES = "com.ibm.rcp.ui.internal.preferences.ThemesPreferencePage";
	public static final String PREFERENCE_INTERNATIONAL = "com.ibm.workplace.noteswc.preferences.user.International";
	public static final String PREFERENCE_INTERNATIONALBIDI = "com.ibm.workplace.noteswc.preferences.user.InterationalBidi";

	/* Menu related constants */
	public static final String MB_ADDITIONS = "additions"; //$NON-NLS-1$
	public static final String MB_WCTADDITIONS = "wctadditions"; //$NON-NLS-1$

	public static final String TOOLBAR_PREFS_ACTION_ID = "com.ibm.rcp.ui.toolbarmenu.preferences"; //$NON-NLS-1$

	/* Preferences related constants */
	public static final String PREF_NODE_PRODUCTIVITY_TOOLS = "com.ibm.symphony";//$NON-NLS-1$
	public static final String PREF_KEY_CIO_VERSION = "CIOVersion";//$NON-NLS-1$
	public static final String PREF_KEY_PRF = "filter";//$NON-NLS-1$
	public static final String EXT_KEY_PPS = ".pps";//$NON-NLS-1$

	/* Personality related constants */
	public static final String PERSONALITY_ID_KEY = "com.ibm.rcp.platform.PersonalityId";//$NON-NLS-1$
	/**
	 * Holds the same value as PLATFORM_PERSONALITY.
	 */
	public static final String PERSONALITY_ID_HANNOVER_MAIN = "com.ibm.rcp.platform.personality";//$NON-NLS-1$
	/**
	 * Holds the same value as PRODTOOLS_PERSONALITY.
	 */
	public static final String PERSONALITY_ID_PRODTOOLS_MAIN = "com.ibm.productivity.tools.standalone.personality";//$NON-NLS-1$
	/**
	 * Differs from LEAF_PRODTOOLS_PERSONALITY, which uses the com.ibm.symphony.ui prefix.
	 */
	public static final String PERSONALITY_ID_PRODTOOLS_LEAF = "com.ibm.productivity.tools.standalone.leafWinPersonality";//$NON-NLS-1$
	public static final String PERSONALITY_DEFAULT_ID_LEAF = "com.ibm.rcp.platform.internal.defaultDocumentPersonality";//$NON-NLS-1$
	
	public static final String TOOL_BAR_VISIBLE = "TOOL_BAR_VISIBLE"; //$NON-NLS-1$

	public static final String PAGE_SWITCHER_COLLAPSED = "pageSwitcherCollapsed";//$NON-NLS-1$
	public static final String PAGE_SWITCHER_SHOW_LABELS = "pageSwitcherShowLabels";//$NON-NLS-1$
	public static final String TOOL_BAR_COLLAPSED = "toolBarSCollapsed";//$NON-NLS-1$
	public static final String STATUS_LINE_COLLAPSED = "statusLineCollapsed";//$NON-NLS-1$

	/** for tab icons*/
 	public static final String TAB_IMAGE_PATH = "icons/"; //$NON-NLS-1$
	/**
	 * Image names are relative to TAB_IMAGE_PATH.
	 */
	public static final String TAB_WRITER_IMAGE_NAME = "wordProcessing16.png"; //$NON-NLS-1$
	public static final String TAB_SPREADSHEET_IMAGE_NAME = "spreadsheet16.png"; //$NON-NLS-1$
	public static final String TAB_PRESENTATION_IMAGE_NAME = "presentation16.png"; //$NON-NLS-1$

	/** branding product IDs */
	public static final String SYM_STANDARD_PRO_ID= "com.ibm.symphony.standard.branding.symphony";//$NON-NLS-1$
	public static final String SYM_INOTES_PRO_ID= "com.ibm.symphony.inotes.branding.symphony";//$NON-NLS-1$

	/** Preference extension point identifier */
	public static final String PREFERENCE_EXTENSIONPOINT_ID = "com.ibm.symphony.personality.preference"; //$NON-NLS-1$

	public static final String ACTIVITY_ASIAN_PREFERENCES = "com.ibm.symphony.preferences.asian.activity"; //$NON-NLS-1$
	public static final String ACTIVITY_CTL_PREFERENCES = "com.ibm.symphony.preferences.ctl.activity"; //$NON-NLS-1$

	public static final String ODF_AUTOCREATE_FILE_TYPE = "str.auto.create.odftype";
	public static final String OO_AUTOCREATE_FILE_TYPE = "str.auto.create.ootype";
	public static final String MS_AUTOCREATE_FILE_TYPE = "str.auto.create.mstype";
	public static final String SS_AUTOCREATE_FILE_TYPE = "str.auto.create.sstype";

	public static final String SE_FSVISION_AUTO_SAVE_KEY = "seditor.autosave"; //$NON-NLS-1$
	public static final String SE_FSVISION_INTERVAL_KEY = "seditor.interval"; //$NON-NLS-1$

	/** the key of the current auto create type */
	public static final String CUR_AUTOCREATE_TYPE_KEY = "curAutoCreateTypeKey"; //$NON-NLS-1$
	/** the key of the current file open path */
	public static final String CUR_FILEOPEN_PATH_KEY = "curFileOpenPathKey"; //$NON-NLS-1$
	/** the key of the current working path */
	public static final String CUR_WORKING_PATH_KEY = "curWorkingPathKey"; //$NON-NLS-1$
	public static final String VIEW_OBJECT = "viewObject";
	
	/** the command for save */
	public static final String COMMAND_SAVE_ID = "com.ibm.symphony.file.save";
	/** the command for saveas */
	public static final String COMMAND_SAVEAS_ID = "com.ibm.symphony.file.saveas";
	/** the command for saveas with password */
	public static final String COMMAND_SAVEASPWD_ID = "com.ibm.symphony.file.saveaspwd";

	/**
	 * Type name for charts, alongside TYPE_DOCUMENT and the others.
	 */
	public static final String TYPE_CHAERT = "chart";
}
