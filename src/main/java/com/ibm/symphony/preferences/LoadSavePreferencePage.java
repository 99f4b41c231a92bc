/*
 * A workbench preference page for three groups of settings: whether recent files are tracked and
 * how many, which document type is created automatically, and whether auto-save is on and at what
 * interval. The order of calls matters. The constructor reads the stored auto-create type key,
 * init copies stored values into fields, and createContents builds widgets from those fields.
 * Listeners keep dependent widgets enabled only while their checkbox is set, and they mark the
 * page invalid while the interval text is bad. performApply copies the widget state back to the
 * plugin preference store and to RecentFileManager, so it and performDefaults need createContents
 * to have run first.
 */
package com.ibm.symphony.preferences;

import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.api.NamingFactory;
import com.ibm.symphony.ui.internal.RecentFileManager;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class LoadSavePreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage{

	/**
	 * The message key of the auto-save section title.
	 */
	public final static String SE_FSVISION_AUTO_SAVE_TITLE_KEY = "seditor.autosave.title"; //$NON-NLS-1$

	/**
	 * The warning appears when the auto-save intervals are not
	 * appropriate.
	 */
	public static final String SE_FSVISION_AUTO_SAVE_WARNING_KEY = "str.seditor.fsvisionPref.autoSaveWarnings"; //$NON-NLS-1$
	
	public static final String SE_FSVISION_RECENT_FILES_TITLE_KEY = "seditor.recentfiles.title"; //$NON-NLS-1$
	
	
	/**
	 * The key of the accessible name for the editor of Auto Save
	 * 
	 */
	private static final String SE_FSVISION_ACCESS_ITV_KEY = "seditor.access.intervaltext"; //$NON-NLS-1$

	/**
	 * The key of the accessible name for the editor of Number
	 * 
	 */
	private static final String SE_FSVISION_ACCESS_NUM_KEY = "seditor.access.numtext"; //$NON-NLS-1$
	
	
	private static final String FSVISION_AUTOSAVE_DISABLE_MSG = "str.autosave.disableMsg"; //$NON-NLS-1$
	
	private static final String FSVISION_RECENTFILE_DISABLE_MSG = "str.recentfile.disableMsg"; //$NON-NLS-1$
	
	/*
	 * Page desciption
	 */
	private static final String PAGE_DESCRIPTION = "str.loadandsave.description"; //$NON-NLS-1$

	/*
	 * Auto-Create File Type
	 */
	private static final String DESC_AUTOCREATE_FILE_TYPE = "str.desc.create.filetype"; //$NON-NLS-1$

	private static final String DEFAULT_AUTO_CREATE_TYPE_KEY = "str.auto.create.odftype"; //$NON-NLS-1$
	
	
	/*
	 * Auto Save
	 */
	private static final String AUTO_SAVE_DESCRIPTION = "seditor.autosave.descrition"; //$NON-NLS-1$
	
	/**
	 * The default intervals of auto-save.
	 */
	public static final int DEFAULT_AUTO_INVERVAL = 10;
	
	/**
	 * The default auto save status.
	 */
	public static final boolean DEFAULT_AUTO_SAVE = true; 
	
	/** The major composite */
	private Composite composite = null;
	
	private 	Composite 		asCmpst = null ;
	
	private Label asLabel;

	private Button chkAutosave;
	
	private Button chkRecentFiles;

	private Label labRecentFiles;
	
	private Text asInterval;

	private Combo asNum;
	
	/*
	 * Auto-Create File Type
	 */
	private		Combo 			fileTypeCombo			= null;

	private 	IPreferenceStore 		store = null;

	private 	boolean 	enableAutoSave = DEFAULT_AUTO_SAVE;
	private 	boolean 	enableRecentFiles = true;
	
	private 	int 		interval = DEFAULT_AUTO_INVERVAL;
	/**
	 * Zero-based index into the file-count combo, whose items start at "1", so index 8 shows "9";
	 * init replaces it with the stored count minus one.
	 */
	private 	int 		seleNum = 8;
	
	/*
	 * Auto-Create File Type Keys
	 */
	private static final String[] autoCreateTypeKeys = { DEFAULT_AUTO_CREATE_TYPE_KEY,
														"str.auto.create.mstype" }; //$NON-NLS-1$
	
	/**
	 * Holds a message key, not the text shown in the combo; the combo lists the localized texts,
	 * and getAutoCreateTypeKeybyType maps a chosen text back to its key.
	 */
	private String autoCreateTypeKey = DEFAULT_AUTO_CREATE_TYPE_KEY;

	/* MAX Value of Interval for Auto Save*/
	public static final int MAX_INTERVAL_VALUE = 60;

	/* MIN Value of Interval for Auto Save*/
	public static final int MIN_INTERVAL_VALUE = 1;
	
	/**
	 * Highest choice in the file-count combo; the combo runs from MIN_INTERVAL_VALUE (1) up to
	 * this value, giving 20 items where index i means i + 1 files.
	 */
	public static final int FILE_NUM_UPPERLMT = 20;
	
	
	public LoadSavePreferencePage() {
		// Runs before init, through getPreferenceStore, which also fills the store field.
		initAutoCreateFileType();
	}

	@Override
	protected Control createContents(Composite parent) {
		// contains is true when either a current or a default value exists, so a default is
		// registered only when the key has neither.
		if (!getPreferenceStore().contains("seditor.interval")) { //$NON-NLS-1$
			getPreferenceStore().setDefault("seditor.interval", DEFAULT_AUTO_INVERVAL); //$NON-NLS-1$
		}
		parent.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				PlatformUI.getWorkbench().getHelpSystem()
						.displayHelp();
			}
		});

		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
				SWT.V_SCROLL | SWT.H_SCROLL);
		composite = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(composite);

		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginLeft = 6;
		layout.spacing = 6;
		layout.marginTop  = 15;
		composite.setLayout(layout);
		
		chkRecentFiles = new Button(composite, SWT.CHECK);
		chkRecentFiles.setText(Messages.getString(SE_FSVISION_RECENT_FILES_TITLE_KEY));
		
		Composite numCmpst = new Composite(composite, SWT.NONE);
		RowLayout subRLayout = new RowLayout(SWT.HORIZONTAL);
		numCmpst.setLayout(subRLayout);
		
		labRecentFiles = new Label(numCmpst, SWT.NONE);
		labRecentFiles.setText(Messages.getString("seditor.recentfiles")); //$NON-NLS-1$

		chkRecentFiles.setSelection(enableRecentFiles);
		
		asNum = new Combo(numCmpst, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Reuses MIN_INTERVAL_VALUE as the first count, so the items are "1" to "20".
		for(int i=MIN_INTERVAL_VALUE; i<=FILE_NUM_UPPERLMT ; i++){
			asNum.add(String.valueOf(i));
		}

		// SWT ignores an index outside 0..19 here, which leaves the combo with no selection.
		asNum.select(seleNum);
		asNum.setEnabled(enableRecentFiles);

		chkRecentFiles.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean sele = chkRecentFiles.getSelection();

				// Unchecking asks for confirmation; on cancel the box is checked again and sele
				// ends up true, so the count combo stays enabled.
				if(!sele) {
					Object source = e.getSource();
					if (source != null) {
						sele = !confirmRecentFileDisableDlg(((Button) source).getShell());
						chkRecentFiles.setSelection(sele);
					}
				}

				asNum.setEnabled(sele);
			};
		});
		/* Accessible name of the number combo */
		asNum.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages
						.getString(SE_FSVISION_ACCESS_NUM_KEY); 
			}
		});
				
		/*
		 * Auto-Create File Type
		 */

		// Spacing
		new Label(composite, SWT.NONE).setLayoutData(new RowData(0, 15));
		Label createTypeDesc = new Label(composite, SWT.NONE);
		createTypeDesc.setText(MessageFormat.format(Messages
				.getString(DESC_AUTOCREATE_FILE_TYPE),
				NamingFactory.getNameProvider().getProductName()));

		Composite comboComp = new Composite(composite, SWT.NONE);
		comboComp.setLayout(new RowLayout(SWT.HORIZONTAL));
		fileTypeCombo = new Combo(comboComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (int i = 0; i < autoCreateTypeKeys.length; i++) {
			fileTypeCombo.add(Messages.getString(autoCreateTypeKeys[i]));
		}
		// Falls back to index 0 when the stored key's text matches no item.
		int typeIdx = getComboItemIdxbyTypeKey(autoCreateTypeKey,
				fileTypeCombo.getItems());
		fileTypeCombo.select(typeIdx);
		fileTypeCombo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
				int idx = fileTypeCombo.getSelectionIndex();
				String type = fileTypeCombo.getItem(idx);

				// Becomes an empty string if the chosen text matches none of the keys' texts.
				autoCreateTypeKey = getAutoCreateTypeKeybyType(type);
			}

			public void widgetSelected(SelectionEvent event) {
				int idx = fileTypeCombo.getSelectionIndex();
				String type = fileTypeCombo.getItem(idx);

				autoCreateTypeKey = getAutoCreateTypeKeybyType(type);
			}

		});
		
		// Spacing
		new Label(composite, SWT.NONE).setLayoutData(new RowData(0, 15));
		Label asTitle = new Label(composite, SWT.NONE);
		asTitle.setText(Messages.getString(SE_FSVISION_AUTO_SAVE_TITLE_KEY));
		
		Label autoSaveDesc = new Label(composite, SWT.NONE);
		autoSaveDesc.setText(Messages.getString(AUTO_SAVE_DESCRIPTION));
		
		asCmpst = new Composite(composite, SWT.NONE);
		RowLayout subR2Layout = new RowLayout(SWT.HORIZONTAL);
		
		asCmpst.setLayout(subR2Layout);
		chkAutosave = new Button(asCmpst, SWT.CHECK);
		chkAutosave.setText(Messages.getString("seditor.autosave")); //$NON-NLS-1$
		
		asInterval = new Text(asCmpst, SWT.NONE | SWT.SINGLE | SWT.RIGHT
				| SWT.BORDER);
		asInterval.setText(String.valueOf(interval)); 
		asInterval.setLayoutData(new RowData(25, SWT.DEFAULT));
		asInterval.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages
						.getString(SE_FSVISION_ACCESS_ITV_KEY); 
			}
		});

		asLabel = new Label(asCmpst, SWT.NONE);
		asLabel.setText(Messages.getString("seditor.interval")); //$NON-NLS-1$

		chkAutosave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				boolean sele = chkAutosave.getSelection();

				if(!sele) {
					Object source = e.getSource();
					if (source != null) {
						sele = !confirmAutoSaveDiableDlg(((Button) source).getShell());
						chkAutosave.setSelection(sele);
					}
				}

				asInterval.setEnabled(sele);
			};
		});
		// Setting the selection from code fires no SelectionEvent in SWT, so no confirmation
		// dialog appears while the page is built.
		chkAutosave.setSelection(enableAutoSave);
		
		asInterval.setEnabled(enableAutoSave);
		
		// Any text that is not a number, or is outside 1..60 (for example "", "0" or "61"), shows
		// the warning and marks the page invalid; "60" clears the error again.
		asInterval.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				int tInt;
				try {
					tInt = Integer.parseInt(asInterval.getText());
					if ((tInt > MAX_INTERVAL_VALUE) || (tInt < MIN_INTERVAL_VALUE)) {
						String warn = Messages
								.getString(SE_FSVISION_AUTO_SAVE_WARNING_KEY); 
						isInputNotValid(warn);
					} else
						isInputValid();
				} catch (NumberFormatException e) {
					String warn = Messages
							.getString(SE_FSVISION_AUTO_SAVE_WARNING_KEY);
					isInputNotValid(warn);
				}
			}
		});

		/* Restore the last valid interval when the input is out of range */
		asInterval.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent fe) {
				int tInt;
				try {
					tInt = Integer.parseInt(asInterval.getText());
					if ((tInt > MAX_INTERVAL_VALUE) || (tInt < MIN_INTERVAL_VALUE)) {
						asInterval.setText(String.valueOf(interval));
					}
				} catch (NumberFormatException e) {
					asInterval.setText(String.valueOf(interval));
				}
			}
		});
		// ScrolledComposite shows its content at the content's own size, so the composite must be
		// given its preferred size after all children exist.
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scrolledComposite;
	}

	/**
	 * Loads stored values into the fields that createContents reads, so it must run before the
	 * widgets are built.
	 */
	public void init(IWorkbench workbench) {
		/*
		 * Set the description of page.
		 */
		setDescription(Messages.getString(PAGE_DESCRIPTION));
		setPreferenceStore(getPreferenceStore());
		IPreferenceStore dMgrStore = this.getPreferenceStore();
		
		String atSave = dMgrStore.getString("seditor.autosave"); //$NON-NLS-1$
		// An empty string means no stored value, so the default stays. Any text other than "true"
		// (case ignored) gives false.
		if (atSave.length() != 0) {
			enableAutoSave = new Boolean(atSave).booleanValue();
		}
		if (dMgrStore.contains("seditor.interval")){ //$NON-NLS-1$
			interval = dMgrStore.getInt("seditor.interval"); //$NON-NLS-1$
		}
		enableRecentFiles = RecentFileManager.getDefault().isEnableRecentFile();
		// RecentFileManager counts from 1 and the combo index from 0; a stored count of 9 becomes
		// index 8.
		seleNum = (RecentFileManager.getDefault().getRecentFileNumber() -1 )   ; 
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		store = SEditorPlugin.getDefault().getPreferenceStore();
		return store;
	}

	@Override
	protected void performDefaults() {

		// Resets only the widgets; nothing is stored until performApply. The interval field is
		// enabled directly because the default auto-save state is true.
		chkAutosave.setSelection(DEFAULT_AUTO_SAVE);
		// setText fires the modify listener, which clears any interval error left on the page.
		asInterval.setText(String.valueOf(DEFAULT_AUTO_INVERVAL));

		asInterval.setEnabled(true);
		
		chkRecentFiles.setSelection(true);
		// Index 8 is the count 9, matching the field's initial seleNum.
		asNum.select(8);
		asNum.setEnabled(chkRecentFiles.getSelection());

		int sIdx = getComboItemIdxbyTypeKey(DEFAULT_AUTO_CREATE_TYPE_KEY, fileTypeCombo.getItems());
		fileTypeCombo.select(sIdx);
		autoCreateTypeKey = DEFAULT_AUTO_CREATE_TYPE_KEY;
		super.performDefaults();
	}

	@Override
	protected void performApply() {
		enableAutoSave = chkAutosave.getSelection();
		// Stored as the text "true" or "false", the form init reads back with getString.
		String strAutoSave = new Boolean(enableAutoSave).toString();
		getPreferenceStore().setValue("seditor.autosave", strAutoSave); //$NON-NLS-1$

		interval = Integer.parseInt(asInterval.getText());
		getPreferenceStore().setValue("seditor.interval", interval); //$NON-NLS-1$
		
		enableRecentFiles = chkRecentFiles.getSelection();
		seleNum = asNum.getSelectionIndex();

		// The combo index is turned back into a count, so index 8 asks RecentFileManager for 9
		// files.
		RecentFileManager.getDefault().updateRecentFile(enableRecentFiles, seleNum + 1);
			
		if (getPreferenceStore() != null) {
			// Stores the message key, not the displayed text; it can be an empty string if the
			// combo text matched no key.
			getPreferenceStore().setValue("curAutoCreateTypeKey", autoCreateTypeKey); //$NON-NLS-1$
		}
	}
	
	@Override
	public boolean performOk() {
		// Writes everything through performApply before the superclass handling, and always
		// reports success.
		performApply();
		super.performOk();
		return true;
	}

	/**
	 * Clears the warning and lets the page be saved again; setTitle(getTitle()) sets the title
	 * again to its current value.
	 */
	private void isInputValid() {
		setErrorMessage(null);
		setTitle(getTitle());
		setValid(true);
	}

	/**
	 * A null warning leaves the page's error message and validity unchanged.
	 */
	private void isInputNotValid(String warning) {
		if (warning != null) {
			setErrorMessage(warning);
			setValid(false);
		}
	}

	/**
	 * Returns true only when the user confirms, and the caller then leaves auto-save unchecked.
	 */
	static boolean confirmAutoSaveDiableDlg(Shell shell) {
		return MessageDialog.openConfirm(shell, NamingFactory.getNameProvider().getProductName(), Messages.getString(FSVISION_AUTOSAVE_DISABLE_MSG));
	}

	static boolean confirmRecentFileDisableDlg(Shell shell) {
		// OK is button 0 and also the default button, so only a return of 0 confirms; any other
		// result counts as cancel.
		MessageDialog dialog = new MessageDialog(shell, 
				NamingFactory.getNameProvider().getProductName(), null,
				Messages.getString(FSVISION_RECENTFILE_DISABLE_MSG),
				MessageDialog.WARNING, new String[] {
						IDialogConstants.OK_LABEL,
						IDialogConstants.CANCEL_LABEL}, 0);
		return dialog.open() == 0;
	}
	
	/**
	 * When no key is stored, registers the default key in the store. The field already starts with
	 * that same key, so the page shows the same type either way.
	 */
	private void initAutoCreateFileType() {
		if (getPreferenceStore() != null && getPreferenceStore().contains("curAutoCreateTypeKey")) { //$NON-NLS-1$
			autoCreateTypeKey = getPreferenceStore().getString("curAutoCreateTypeKey"); //$NON-NLS-1$
		} else {
			if (getPreferenceStore() != null) {
				// Initialize the preference key to a default value
				getPreferenceStore().setDefault("curAutoCreateTypeKey", DEFAULT_AUTO_CREATE_TYPE_KEY); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Turns the key into its localized text and returns the index of the first item with that
	 * text, or 0 when none matches.
	 */
	private int getComboItemIdxbyTypeKey(String typeKey, String[] comboItems) {
		int idx = 0;
		String type = Messages.getString(typeKey);
		for (int i = 0; i < comboItems.length; i++) {
			if (type.equals(comboItems[i])) {
				idx = i;
				break;
			}
		}
		return idx;
	}
	
	/**
	 * Reverse of getComboItemIdxbyTypeKey: compares the text with each key's localized text and
	 * returns an empty string when none matches.
	 */
	private String getAutoCreateTypeKeybyType(String type) {
		String typeKey = ""; //$NON-NLS-1$
		for (int i = 0; i < autoCreateTypeKeys.length; i++) {
			String autoType = Messages.getString(autoCreateTypeKeys[i]);
			if (autoType.equals(type)) {
				typeKey = autoCreateTypeKeys[i];
				break;
			}
		}
		return typeKey;
	}
}
