/*
 * Builds a preference page with two parts. When the active perspective has a fixed id, it shows
 * radio groups for whether a startup dialog appears and which new-item choice is preselected, kept
 * as strings in the workbench preference store. It always shows a preload control, kept as the
 * integer "Enable_preload" in the plugin store. init runs first and picks the product mode and
 * description; createContents loads stored values into fields and builds widgets from them;
 * performOk reads the widgets back, writes changed values and applies preload; performDefaults
 * only resets widgets, so nothing is stored until OK.
 */
package com.ibm.symphony.preferences;

import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.api.NamingFactory;
import com.ibm.symphony.ui.common.ProductHelper;
import com.ibm.symphony.ui.preload.Preloader;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * A preference page for the settings of the application
 */
public class DocumentEditors extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Source class name passed to logp when a stored value fails to parse.
	 */
	private static final String CLAZZ = DocumentEditors.class.getName();
	private static final Logger logger = Logger.getLogger("com.ibm.symphony.ui");  //$NON-NLS-1$
	
	/**
	 * Indices of the display radios and the string resource keys 
	 */
	private static final int DISPLAY_INITIAL_DLG = 0;
	/**
	 * These indices into displayRadios double as the stored values: 0 shows the startup dialog and
	 * 1 hides it and lets the user pick an item.
	 */
	private static final int NOT_DISPLAY_INITIAL_DLG = 1;
	private final String STR_STARTUP_DESC = "str.startup.desc"; //$NON-NLS-1$
	private final String STR_STARTUP_DISPLAY = "str.startup.display"; //$NON-NLS-1$
	private final String STR_STARTUP_NOTDISPLAY = "str.startup.notdisplay"; //$NON-NLS-1$
	private final String STR_STARTUP_SELECT = "str.startup.select"; //$NON-NLS-1$
	private final String STR_NEW_DOCUMENT = "str.new.document"; //$NON-NLS-1$
	private final String STR_NEW_SPREADSHEET = "str.new.spreadsheet"; //$NON-NLS-1$
	private final String STR_NEW_PRESENTATION = "str.new.presentation"; //$NON-NLS-1$
	private final String STR_NEW_PROJECT = "str.new.project";
	private final String STR_STARTUP_PROMPT = "str.startup.prompt"; //$NON-NLS-1$
	
	/**
	 * Whether the active perspective is the SEditor perspective
	 */
	private boolean isSEditorWindow = false;
	/**
	 * Keys in the workbench store; on load the check key is read first and the display key only
	 * when the check key is empty.
	 */
	private final String DISPLAY_INITIAL_DLG_KEY = "seditor.displayInitialDialog";
	private final String DISPLAY_INITIAL_DLG_CHECK_KEY = "seditor.initialDialogCheck";
	private final String PREF_INITIAL_ITEM_KEY = "seditor.prefInitialItem";
	
	/**
	 * Default 0 selects the show-dialog radio; default 4 indexes the fifth entry of buttonTexts,
	 * the prompt item.
	 */
	private int DefaultDisplayOrNot = 0;
	private int DefaultInitialItem = 4;
	/**
	 * Loaded values are used directly as indices into the radio lists, so stored values must lie
	 * in 0..1 and 0..4 for the get calls to succeed.
	 */
	private int ishowInitialDlg = 0;
	private int ishowItem = 4;
	private String seditorPerspectiveId = "com.ibm.productivity.tools.baseshell.seditorperspective";
	private IPreferenceStore seStore = null;

	/**
	 * Pixel unit for indents and spacers: the top spacer is 10 high and the bottom spacer 40.
	 */
	private int Margin = 10;
	private String[] displayItemTexts = {
			STR_STARTUP_DISPLAY,
			STR_STARTUP_NOTDISPLAY
	};
	
	private String[] buttonTexts = {
			STR_NEW_DOCUMENT,
			STR_NEW_SPREADSHEET,
			STR_NEW_PRESENTATION,
			STR_NEW_PROJECT,
			STR_STARTUP_PROMPT
	};
	
	/**
	 * Radios are added in the order of their text arrays, so a button's position is the value
	 * stored for it.
	 */
	private Vector displayRadios = new Vector();
	private Vector sRadio = new Vector();
	
	private Button butEnablePreload = null;
	private Button butLaunch = null;
	private Button butJavaPreload = null;
	/**
	 * Last known "Enable_preload": 0 off, 1 the level of butLaunch, 2 the level of butJavaPreload.
	 * performOk updates it after writing, so a second OK with no change writes nothing.
	 */
	private int launchOption = 0;
	
	/**
	 * Set in init, which runs before createContents, and chooses which preload widgets are built.
	 */
	private boolean isStandalone = false;
	
	/**
	 * Shared by getDisposeListener and performOk so the same instance can be added to and removed
	 * from the shell.
	 */
	private DisposeListener disposeListener;
	
	/**
	 * Fields are loaded before initControls because the widgets take their initial state from
	 * launchOption and isSEditorWindow.
	 */
	protected Control createContents(Composite parent) {
		// Load the saved value for the startup proc
		IPreferenceStore store = SEditorPlugin.getDefault().getPreferenceStore();
		seStore = PlatformUI.getPreferenceStore();
		launchOption = store.getInt("Enable_preload"); //$NON-NLS-1$
		isSEditorWindow = isSEditorWorkbenchWidow();
		
		return initControls(parent);
	}	
	
	/**
	 * True only when the active page's perspective id equals seditorPerspectiveId; with no active
	 * window or page the chain throws NullPointerException and the result stays false.
	 */
	private boolean isSEditorWorkbenchWidow(){
		boolean result = false;
		try{
			IPerspectiveDescriptor wPersDes = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();
			if(wPersDes.getId().equals(seditorPerspectiveId)){
				result = true;
			}
		}catch(NullPointerException e){
			result = false;
		}
		
		return result;
	}		
	
	/**
	 * Example: check key "" and display key "1" gives ishowInitialDlg 1, so the second display
	 * radio is selected and the item radios stay enabled.
	 */
	private void initSEditorControls(Composite parent){
		if(seStore != null){
			String showInitialDlg = seStore.getString(DISPLAY_INITIAL_DLG_CHECK_KEY);
			if(showInitialDlg.equals("")){
				showInitialDlg = seStore.getString(DISPLAY_INITIAL_DLG_KEY);
			}
			String showItem = seStore.getString(PREF_INITIAL_ITEM_KEY);
			
			// A value that fails to parse leaves the field at its previous value (0 or 4 at
			// first); only the display value failure is logged.
			if(!showInitialDlg.equals("")){
				try{
					ishowInitialDlg = Integer.parseInt(showInitialDlg);
				}catch(NumberFormatException ne){
					logger.logp(Level.WARNING, CLAZZ, "initSEditorControls", "NumberFormatException", ne); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			if(!showItem.equals("")){
				try{
					ishowItem = Integer.parseInt(showItem);
				}catch(NumberFormatException e1){
					
				}
			}
		}
		
		Label descLab = new Label(parent, SWT.NONE);
		GridData descData = new GridData();
		descData.verticalAlignment = GridData.END;
		descLab.setText(Messages.getString(STR_STARTUP_DESC));
		descLab.setLayoutData(descData);

		Composite com1 = new Composite(parent, SWT.NONE);	
		GridLayout com1Layout = new GridLayout();
		com1Layout.numColumns = 1;
		com1.setLayout(com1Layout);
		
		for(int i =0; i< displayItemTexts.length; i++){
			Button rBtn = new Button(com1, SWT.RADIO);
			rBtn.setText(Messages.getString(displayItemTexts[i]));
			displayRadios.add(rBtn);
		}
		
		((Button)displayRadios.get(DISPLAY_INITIAL_DLG)).addSelectionListener(new SelectionListener() {
			// Showing the dialog makes the preselected item moot, so the item choices are
			// disabled.
			public void widgetSelected(SelectionEvent e) {
				for(int i =0; i< sRadio.size(); i++){
					((Button)sRadio.get(i)).setEnabled(false);
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		((Button)displayRadios.get(NOT_DISPLAY_INITIAL_DLG)).addSelectionListener(new SelectionListener() {
			// Hiding the dialog means the stored item is used at startup, so the choices become
			// editable.
			public void widgetSelected(SelectionEvent e) {
				for(int i =0; i< sRadio.size(); i++){
					((Button)sRadio.get(i)).setEnabled(true);
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		((Button)displayRadios.get(ishowInitialDlg)).setSelection(true);
		
		Label holderLab1 = new Label(parent, SWT.NONE);
		GridData hData1 = new GridData();
		hData1.heightHint = (Margin);
		holderLab1.setLayoutData(hData1);
		
		Label selectLab = new Label(parent, SWT.NONE);
		selectLab.setText(Messages.getString(STR_STARTUP_SELECT));
		GridData selectData = new GridData();
		selectData.horizontalIndent = (Margin);
		selectLab.setLayoutData(selectData);	
		
		Composite com2 = new Composite(parent, SWT.NONE);
		GridLayout com2Layout = new GridLayout();
		com2Layout.numColumns = 1;
		com2.setLayout(com2Layout);
		for(int i =0; i< buttonTexts.length; i++){
			Button rBtn = new Button(com2, SWT.RADIO);
			rBtn.setText(Messages.getString(buttonTexts[i]));
			GridData radioData = new GridData();
			radioData.horizontalIndent = (Margin);
			rBtn.setLayoutData(radioData);
			sRadio.add(rBtn);
		}
		
		((Button)sRadio.get(ishowItem)).setSelection(true);
		// setSelection does not fire the listeners above, so the enabled state for the loaded
		// value is applied here.
		if(ishowInitialDlg == DISPLAY_INITIAL_DLG){
			for(int i =0; i< sRadio.size(); i++){
				((Button)sRadio.get(i)).setEnabled(false);
			}
		}		
		
		Label holderLab2 = new Label(parent, SWT.NONE);
		GridData hData2 = new GridData();
		hData2.heightHint = (4 * Margin);
		holderLab2.setLayoutData(hData2);
	}
	
	/**
	 * Page content sits in a scrolled composite so it stays reachable when the dialog is small.
	 */
	private Control initControls(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		GridData scdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		scdata.horizontalIndent = 0;
		scdata.grabExcessHorizontalSpace = true;
		scdata.horizontalAlignment = GridData.FILL;
		scrolledComposite.setLayoutData(scdata);
		
	      FillLayout fillLayout = new FillLayout(SWT.V_SCROLL | SWT.H_SCROLL);
	      fillLayout.marginWidth = 0;
	      scrolledComposite.setLayout(fillLayout);
		
	      Composite entryTable = new Composite(scrolledComposite, SWT.NONE);
		  scrolledComposite.setContent(entryTable);
		  
		GridLayout layout =new GridLayout();
		layout.numColumns =1;
		layout.marginWidth =0;
		layout.marginHeight =6;
		entryTable.setLayout(layout);		

		// Without the perspective both radio lists stay empty, so the loops in performOk and
		// performDefaults do nothing.
		if(isSEditorWindow) {
			initSEditorControls(entryTable);
		}
		
		// Outside standalone mode a single checkbox maps to 0 or 1; a stored 2 shows as unchecked.
		if (!isStandalone) {
			butLaunch = new Button(entryTable, SWT.CHECK);
			butLaunch.setText(Messages.getString("DocumentEditors.EnablePreload")); //$NON-NLS-1$
			GridData comboData = new GridData(SWT.CHECK);
			comboData.horizontalSpan = 3;
			
			butLaunch.setLayoutData(comboData);
			butLaunch.setSelection(launchOption == 1);
			
			// On macOS the control is shown but locked; performOk also skips all preload writes
			// there.
			if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
				butLaunch.setEnabled(false);
			}
		} else {

			// Standalone mode uses a master checkbox plus two level radios; the master is checked
			// for any stored value above 0.
			butEnablePreload = new Button(entryTable, SWT.CHECK);
			butEnablePreload.setText(Messages.getString("DocumentEditors.EnablePreload2")); //$NON-NLS-1$			
			GridData descData = new GridData();
			descData.verticalAlignment = GridData.END;
			butEnablePreload.setLayoutData(descData);
			butEnablePreload.setSelection(launchOption > 0);
			butEnablePreload.addSelectionListener(new SelectionAdapter() {
				
				// Turning preload on always starts at the butJavaPreload level; turning it off
				// clears and disables both radios, which performOk then reads as 0.
				public void widgetSelected(SelectionEvent se) {
					if (butEnablePreload.getSelection()) {
						butLaunch.setSelection(false);
						butJavaPreload.setSelection(true);
						butLaunch.setEnabled(true);
						butJavaPreload.setEnabled(true);
					} else {
						butLaunch.setSelection(false);
						butJavaPreload.setSelection(false);
						butLaunch.setEnabled(false);
						butJavaPreload.setEnabled(false);
					}
				}
				
			});
			
			Composite radioBtns =new Composite(entryTable,SWT.NONE);		  
			GridLayout gLayout =new GridLayout();
			gLayout.numColumns =1;
			gLayout.marginWidth =10;
			gLayout.marginHeight =6;
			radioBtns.setLayout(gLayout);			
			
			butLaunch = new Button(radioBtns, SWT.RADIO);
			butLaunch.setText(Messages.getString("DocumentEditors.Middle")); //$NON-NLS-1$
			GridData comboData = new GridData(SWT.CHECK);
			comboData.grabExcessHorizontalSpace = true;
			butLaunch.setLayoutData(comboData);
			butLaunch.setSelection(launchOption == 1);
			// Level radios are editable only while preload is on.
			butLaunch.setEnabled(launchOption != 0);
			
			butJavaPreload = new Button(radioBtns, SWT.RADIO);
			butJavaPreload.setText(Messages.getString("DocumentEditors.High")); //$NON-NLS-1$
			comboData = new GridData(SWT.CHECK);
			comboData.grabExcessHorizontalSpace = true;
			butJavaPreload.setLayoutData(comboData);
			butJavaPreload.setSelection(launchOption == 2);
			butJavaPreload.setEnabled(launchOption != 0);
			
			if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
				butEnablePreload.setEnabled(false);
				butLaunch.setEnabled(false);
				butJavaPreload.setEnabled(false);
			}
		}
		// The scrolled composite does not size its content itself, so the content gets its
		// preferred size here.
		entryTable.setSize(entryTable.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scrolledComposite;
	}
	
	/**
	 * Runs before createContents, so the product mode decided here fixes the widget layout.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(SEditorPlugin.getDefault().getPreferenceStore());
		isStandalone = ProductHelper.isSymphonyProduct();
		if (!isStandalone) {
			setDescription(Messages.getString("DocumentEditors.DialogDescription")); //$NON-NLS-1$
		} else {
			setDescription(Messages.getString("DocumentEditors.PreloadDescription")); //$NON-NLS-1$
		}
	}
	
	public boolean performOk() {
		if(isSEditorWindow){
			// Each loop keeps the last selected index; one radio per group is selected in
			// practice.
			for(int i =0; i< displayRadios.size(); i++){
				if(((Button)displayRadios.get(i)).getSelection()){
					ishowInitialDlg = i;
				}
			}
			
			for(int i =0; i< sRadio.size(); i++){
				if(((Button)sRadio.get(i)).getSelection()){
					ishowItem = i;
				}
			}
			
			if(seStore != null){
				// Both keys get the same value so the next load agrees whichever key it reads
				// first.
				seStore.setValue(DISPLAY_INITIAL_DLG_KEY, String.valueOf(ishowInitialDlg));
				seStore.setValue(PREF_INITIAL_ITEM_KEY, String.valueOf(ishowItem));
				seStore.setValue(DISPLAY_INITIAL_DLG_CHECK_KEY, String.valueOf(ishowInitialDlg));
			}
		}
		
		if (!"macosx".equals(Platform.getOS())) { //$NON-NLS-1$
			// Writes only when the checkbox differs from the stored state. Example: stored 2 and
			// checkbox unchecked gives false equal to false, so nothing is written.
			boolean status = (launchOption == 1);
			if (!isStandalone && status != butLaunch.getSelection()) {
				IPreferenceStore store = SEditorPlugin.getDefault().getPreferenceStore();
				boolean enableSofficePreload = butLaunch.getSelection();
				store.setValue("Enable_preload", butLaunch.getSelection() ? 1 : 0); //$NON-NLS-1$
				launchOption = butLaunch.getSelection() ? 1 : 0;
				Preloader preload = new Preloader();
				preload.setPreload(enableSofficePreload);
			}
			if (isStandalone) {
				int preloadOpt = 0;
				// Disabled radios count as unselected, so an unchecked master yields 0. Example:
				// master checked and the high radio selected gives 2.
				if (butJavaPreload.isEnabled() && butJavaPreload.getSelection()) {
					preloadOpt = 2;
				} else if (butLaunch.isEnabled() && butLaunch.getSelection()) {
					preloadOpt = 1;
				}
				if (launchOption != preloadOpt) {
					IPreferenceStore store = SEditorPlugin.getDefault().getPreferenceStore();
					store.setValue("Enable_preload", preloadOpt); //$NON-NLS-1$
					String proptStr = null;
					int previousOption = launchOption;
					launchOption = preloadOpt;
					Preloader preload = new Preloader();
					preload.setPreload(preloadOpt == 1);
					preload.setSymphonyPreload(preloadOpt == 2);
					// Level 2 takes effect on restart, so a listener on the page's shell asks to
					// restart when the shell is disposed.
					if (preloadOpt == 2) {
						disposeListener = getDisposeListener();
						getShell().addDisposeListener(disposeListener);
					} else {
						// switching preload on or off entirely, as opposed to changing its level
						if ((preloadOpt == 0 && previousOption > 0) || (preloadOpt > 0 && previousOption == 0)) {
							if (disposeListener != null) {
								getShell().removeDisposeListener(disposeListener);
							}
							proptStr = Messages.getString("DocumentEditors.ApplyProptMessageNoPreload");
							MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(), NamingFactory.getNameProvider().getProductName(), proptStr);			
						} else {
							if (disposeListener != null) {
								getShell().removeDisposeListener(disposeListener);
							}
							proptStr = Messages.getString("DocumentEditors.ApplyProptMessagePreload");
							MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(), NamingFactory.getNameProvider().getProductName(), proptStr);			
						}
					}
				}
			}
		}
		
		return super.performOk();
	}
	
	/**
	 * Created once and reused; the listener unregisters itself on dispose, so the restart question
	 * is asked once per registration.
	 */
	private DisposeListener getDisposeListener() {
		if (disposeListener == null) {
			disposeListener = new DisposeListener() {
				
				public void widgetDisposed(DisposeEvent event) {
					event.widget.removeDisposeListener(this);
					if (MessageDialog.openQuestion(event.display.getActiveShell(), NamingFactory.getNameProvider().getProductName(), Messages.getString("DocumentEditors.ApplyXPDPreload"))) {
						PlatformUI.getWorkbench().restart();
					}
				}
				
			};
		}
		return disposeListener;
	}
	
	/**
	 * Default display value 0 means the dialog is shown, so every item radio is disabled here to
	 * match.
	 */
	protected void performDefaults() {
		if(isSEditorWindow){
			for(int i =0; i< displayRadios.size(); i++){
				if(i == DefaultDisplayOrNot ){
					((Button)displayRadios.get(i)).setSelection(true);
				}else{
					((Button)displayRadios.get(i)).setSelection(false);
				}
			}
			for(int i =0; i< sRadio.size(); i++){
				if(i == DefaultInitialItem ){
					((Button)sRadio.get(i)).setSelection(true);
				}else{
					((Button)sRadio.get(i)).setSelection(false);
				}	
				((Button)sRadio.get(i)).setEnabled(false);
			}
		}
		
		// Non-standalone default is preload on at level 1.
		if (!isStandalone) {
			butLaunch.setSelection(true);
		}
		// Standalone default is preload on at the butJavaPreload level, as when the master is
		// checked by hand.
		if (isStandalone) {
			butEnablePreload.setSelection(true);
			butLaunch.setSelection(false);
			butLaunch.setEnabled(true);
			butJavaPreload.setSelection(true);
			butJavaPreload.setEnabled(true);
		}
		
		super.performDefaults();
	}
	
	/**
	 * Opens the general help window, with no page-specific context.
	 */
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp();
	}
}
