/*
 * Builds an Eclipse workbench preference page where the user picks which file extensions are
 * registered through StandaloneAssociation and which document type is created automatically. The
 * constructor loads the registered extensions and the plug-in preference store before any widget
 * exists. createContents then builds an "all types" check box, one group check box per extension
 * family and one check box per extension. Selection listeners keep these three levels in step, and
 * extensions locked by an optional policy class, reached by reflection, are disabled. performApply
 * registers and unregisters extensions to match the check boxes, then saves the auto-create type
 * key; performOk runs it before deferring to the base class.
 */
package com.ibm.symphony.preferences;

import com.ibm.symphony.filetype.extension.Extension;
import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.api.NamingFactory;
import com.ibm.symphony.ui.association.StandaloneAssociation;
import com.ibm.symphony.ui.common.FileExtensionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for file type associations.
 */
public class RelevancyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Passed as the source class name in every logp call of isLockedInPolicy.
	 */
	private static final String CLAZZ = RelevancyPreferencePage.class.getName();
	/**
	 * One logger per package, so messages from this page share the package's logging
	 * configuration.
	 */
	private static final Logger logger = Logger.getLogger(RelevancyPreferencePage.class
			.getPackage().getName());

	/**
	 * Key under which each extension check box stores its bare extension string with setData;
	 * performApply reads it back to know which extension to register or unregister.
	 */
	private static final String BTN_EXT_DATA_STR = "btn.extension.str"; //$NON-NLS-1$

	/**
	 * Filled by initFileRelevancy in the constructor and handed to setDescription by init, so it
	 * is ready before the workbench calls init.
	 */
	private String labelText = ""; //$NON-NLS-1$

	private static final String ASSO_ALL_TYPES = "str.allFileTypes"; //$NON-NLS-1$
	private static final String ASSO_FILES = "str.files"; //$NON-NLS-1$
	private static final String ASSO_TEMPLATES = "str.templates"; //$NON-NLS-1$
	private static final String ASSO_ODF = "str.openDocumentFormat"; //$NON-NLS-1$
	private static final String ASSO_OPENOFFICE = "str.openoffice11"; //$NON-NLS-1$
	private static final String ASSO_MSOFFICE = "str.microsoftOffice"; //$NON-NLS-1$
	private static final String ASSO_MSOFFICE2007 = "str.microsoftOffice2007"; //$NON-NLS-1$
	private static final String ASSO_LOTUSSS = "str.lotusSmartSuit"; //$NON-NLS-1$

	private static final String DESC_AUTOCREATE_FILE_TYPE = "str.desc.create.filetype";//$NON-NLS-1$
	private static final String ASSO_PRE_DEC = "str.fileAssoPref.desc";//$NON-NLS-1$
	private static final String STR_COMMA = "str.comma"; //$NON-NLS-1$

	private static final String DEFAULT_AUTO_CREATE_TYPE_KEY = "str.auto.create.odftype";//$NON-NLS-1$
	/**
	 * The order of these keys is the order of the combo items, so a combo index and an index into
	 * this array name the same type.
	 */
	private static final String[] autoCreateTypeKeys = { "str.auto.create.odftype",
			"str.auto.create.mstype" };//$NON-NLS-1$ $NON-NLS-2$
	/**
	 * Current auto-create choice: loaded from the store in initFileRelevancy, changed by the combo
	 * listener, reset by performDefaults and written back by performApply.
	 */
	private String autoCreateTypeKey = DEFAULT_AUTO_CREATE_TYPE_KEY;

	private Combo combo = null;
	// file association label
	Button btn_all_types = null;
	/**
	 * Group check boxes; btn_odf and btn_oo stay null when their first extension is already the
	 * default association, which is why the listeners and performDefaults test them for null.
	 */
	Button btn_ss = null;
	Button btn_ms = null;
	Button btn_ms2007 = null;
	Button btn_odf = null;
	Button btn_oo = null;

	/**
	 * Extension check boxes of each group exactly as returned by createButtons: non-template
	 * extensions first, then template extensions.
	 */
	private Button[] btns_odf = null;
	private Button[] btns_oo = null;
	private Button[] btns_ms = null;
	private Button[] btns_ms2007 = null;
	private Button[] btns_ss = null;

	/**
	 * Extensions currently registered; performApply adds and removes entries so it keeps matching
	 * what it has registered or unregistered.
	 */
	private List registerList;
	/**
	 * Every extension check box of every group, in creation order; the "all types" box is checked
	 * only when every entry here is selected, and performApply walks this list.
	 */
	private List buttonList;
	private IPreferenceStore seditorStore = null;

	/**
	 * Must run before createContents, because createButtons adds to buttonList and reads
	 * registerList.
	 */
	public RelevancyPreferencePage() {
		initFileRelevancy();
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 * */
	protected Control createContents(Composite parent) {
		return createDialogControl(parent);
	}

	/**
	 * Returns the scrolled composite as the page control; all groups, the "all types" box and the
	 * combo live inside subParent so the page scrolls when it is too small.
	 */
	private Control createDialogControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Expanding in both directions lets subParent fill the visible area; setMinSize at the end
		// decides when scroll bars appear.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        final Composite subParent = new Composite(scrolledComposite, SWT.NONE);
        scrolledComposite.setContent(subParent);
        subParent.setLayout(new GridLayout(1, false));
        subParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		
        Composite comp = new Composite(subParent, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
        
		// Created first so it sits on top and so the group listeners, which read it, always find
		// it built.
		btn_all_types = new Button(comp, SWT.CHECK);
		btn_all_types.setVisible(true);
		btn_all_types.setText(Messages.getString(ASSO_ALL_TYPES));
		// Copies this box's state to every enabled group box and every enabled extension box;
		// disabled ones, such as extensions locked by policy, keep their state.
		btn_all_types.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				if (btn_oo != null && btn_oo.isEnabled()) {
					btn_oo.setSelection(btn_all_types.getSelection());
				}
				if (btn_odf != null && btn_odf.isEnabled()) {
					btn_odf.setSelection(btn_all_types.getSelection());
				}
				if (btn_ms != null && btn_ms.isEnabled()) {
					btn_ms.setSelection(btn_all_types.getSelection());
				}
				if (btn_ms2007 != null && btn_ms2007.isEnabled()) {
					btn_ms2007.setSelection(btn_all_types.getSelection());
				}
				if (btn_ss != null && btn_ss.isEnabled()) {
					btn_ss.setSelection(btn_all_types.getSelection());
				}
				// Group boxes are set directly because setSelection does not fire their listeners,
				// so the extensions must be set here as well.
				for (int i = 0; i < buttonList.size(); i++) {
					Button button = (Button) buttonList.get(i);
					if (button.isEnabled()) {
						button.setSelection(btn_all_types.getSelection());
					}
				}

			}
		});
		
		String[] odfNonTplExts = FileExtensionUtil.getODFNonTplExts();
		String[] odfTplExts = FileExtensionUtil.getODFTplExts();
		// the group is offered only when its first extension is not the default association
		boolean isSelect = isDefault(odfNonTplExts[0]);
		// Example: if the first ODF non-template extension is reported default by isDefault, no
		// ODF group, buttons or listener are created and btn_odf remains null.
		if (!isSelect) {
			btn_odf = new Button(comp, SWT.CHECK);
			btn_odf.setText(Messages.getString(ASSO_ODF));
			btns_odf = createButtons(btn_odf, comp, odfNonTplExts, odfTplExts);
			// Pushes the group state to its enabled extensions, then recomputes the "all types"
			// box as the AND of every box in buttonList.
			btn_odf.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					boolean status;
					for (int i = 0; i < btns_odf.length; i++) {
						if (btns_odf[i].isEnabled()) {
							btns_odf[i].setSelection(btn_odf.getSelection());
						}
					}
					// Disabled boxes count here too, so one unchecked locked extension keeps "all
					// types" unchecked.
					status = true;
					for (int i = 0; i < buttonList.size(); i++) {
						Button button = (Button) buttonList.get(i);
						if (!button.getSelection()) {
							status = false;
							break;
						}
					}
					btn_all_types.setSelection(status);
				}
			});
		}
			
		String[] ooNonTplExts = FileExtensionUtil.getOONonTplExts();
		String[] ooTplExts = FileExtensionUtil.getOOTplExts();
		// same criterion as for the ODF group
		isSelect = isDefault(ooNonTplExts[0]);
		// Same rule as the ODF group: the group is skipped when its first non-template extension
		// is the default association.
		if (!isSelect) {
			btn_oo = new Button(comp, SWT.CHECK);
			btn_oo.setText(Messages.getString(ASSO_OPENOFFICE));
			btns_oo = createButtons(btn_oo, comp, ooNonTplExts, ooTplExts);	
			btn_oo.addSelectionListener(new SelectionAdapter() {			
				public void widgetSelected(SelectionEvent se) {
					boolean status;
					for (int i = 0; i < btns_oo.length; i++) {
						if (btns_oo[i].isEnabled()) {
							btns_oo[i].setSelection(btn_oo.getSelection());
						}
					}
					status = true;
					for (int i = 0; i < buttonList.size(); i++) {
						Button button = (Button) buttonList.get(i);
						if (!button.getSelection()) {
							status = false;
							break;
						}
					}
					btn_all_types.setSelection(status);
				}
			});
		}
		
		// Unlike the ODF and btn_oo groups, this group and the two after it are always created, so
		// performDefaults can use them without null checks.
		btn_ms2007 = new Button(comp, SWT.CHECK);
		btn_ms2007.setText(Messages.getString(ASSO_MSOFFICE2007));
		
		String[] ms2007NonTplExts = FileExtensionUtil.getMS2007NonTplExts();
		String[] ms2007TplExts = FileExtensionUtil.getMS2007TplExts();
		btns_ms2007 = createButtons(btn_ms2007, comp, ms2007NonTplExts, ms2007TplExts);
		btn_ms2007.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent se) { 
				boolean status;
				for (int i = 0; i < btns_ms2007.length; i++) { 
					if (btns_ms2007[i].isEnabled()) {
						btns_ms2007[i].setSelection(btn_ms2007.getSelection());
					}
				}
				status = true;
				for (int i = 0; i < buttonList.size(); i++) {
					Button button = (Button) buttonList.get(i);
					if (!button.getSelection()) {
						status = false;
						break;
					}
				}
				btn_all_types.setSelection(status);
			}
		});
		
		btn_ms = new Button(comp, SWT.CHECK);
		btn_ms.setText(Messages.getString(ASSO_MSOFFICE));

		String[] msNonTplExts = FileExtensionUtil.getMSNonTplExts();
		String[] msTplExts = FileExtensionUtil.getMSTplExts();
		btns_ms = createButtons(btn_ms, comp, msNonTplExts, msTplExts);
		
		// Same pattern as the other groups: enabled extensions follow the group box, then "all
		// types" is recomputed over buttonList.
		btn_ms.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent se) { 
				boolean status;
				for (int i = 0; i < btns_ms.length; i++) { 
					if (btns_ms[i].isEnabled()) {
						btns_ms[i].setSelection(btn_ms.getSelection());
					}
				}
				status = true;
				for (int i = 0; i < buttonList.size(); i++) {
					Button button = (Button) buttonList.get(i);
					if (!button.getSelection()) {
						status = false;
						break;
					}
				}
				btn_all_types.setSelection(status);
			}
		});

		btn_ss = new Button(comp, SWT.CHECK);
		btn_ss.setText(Messages.getString(ASSO_LOTUSSS));
	
		String[] ssNonTplExts = FileExtensionUtil.getSSNonTplExts();
		String[] ssTplExts = FileExtensionUtil
				.getSSTplExts();
		btns_ss = createButtons(btn_ss, comp, ssNonTplExts, ssTplExts);
		
		btn_ss.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				boolean status;
				for (int i = 0; i < btns_ss.length; i++) {
					if (btns_ss[i].isEnabled()) {
						btns_ss[i].setSelection(btn_ss.getSelection());
					}
				}
				status = true;
				for (int i = 0; i < buttonList.size(); i++) {
					Button button = (Button) buttonList.get(i);
					if (!button.getSelection()) {
						status = false;
						break;
					}
				}
				btn_all_types.setSelection(status);
			}
		});
		// Sets the initial "all types" state once every group has added its buttons, using the
		// selections restored from registerList.
		boolean status = true;
		for (int i = 0; i < buttonList.size(); i++) {
			Button button = (Button) buttonList.get(i);
			if (!button.getSelection()) {
				status = false;
				break;
			}
		}
		btn_all_types.setSelection(status);

		// *********Create Document Type START **********************************
		Label createTypeDesc;
		createTypeDesc = new Label(subParent, SWT.NONE);
		// The description text carries a placeholder filled with the product name from
		// NamingFactory.
		createTypeDesc.setText(MessageFormat.format(Messages.getString(DESC_AUTOCREATE_FILE_TYPE),
				NamingFactory.getNameProvider().getProductName()));

		Composite comboComp = new Composite(subParent, SWT.NONE);
		comboComp.setLayout(new GridLayout(1, false));
		comboComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// combo
		combo = new Combo(comboComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Items are the localized names of autoCreateTypeKeys, so they match item-for-item with
		// the key array.
		for (int i = 0; i < autoCreateTypeKeys.length; i++) {
			combo.add(Messages.getString(autoCreateTypeKeys[i]));
		}

		// Selects the item for the stored key; if the stored key's text is not among the items,
		// index 0 is selected.
		int typeIdx = getComboItemIdxbyTypeKey(autoCreateTypeKey, combo.getItems());
		combo.select(typeIdx);
		// Both callbacks map the visible text back to a key, so keyboard confirmation and mouse
		// selection store the same result.
		combo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent se) {
				int idx = combo.getSelectionIndex();
				String type = combo.getItem(idx);
				autoCreateTypeKey = getAutoCreateTypeKeybyType(type);
			}

			public void widgetSelected(SelectionEvent se) {
				int idx = combo.getSelectionIndex();
				String type = combo.getItem(idx);
				autoCreateTypeKey = getAutoCreateTypeKeybyType(type);
			}
		});
		// ************* Create Document Type END *******************

		scrolledComposite.setMinSize(subParent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// Packs the parent after the minimum size is computed so the page is laid out with the
		// final content size.
		parent.pack();
		return scrolledComposite;
	}

	/**
	 * Creates one check button for each of the given non-template and
	 * template extensions.
	 * 
	 * @param parentBtn
	 *            this is set when a subcomponent button checkbox state changes
	 * @param parent
	 *            The object container
	 * @param fileExts
	 *            The non-template extensions
	 * @param tplExts
	 *            The template extensions
	 * @return the created extension buttons
	 */
	private Button[] createButtons(Button parentBtn, Composite parent, String[] fileExts,
			String[] tplExts) {
		// Two columns: the left holds the "Files:" and "Templates:" labels stacked vertically, the
		// right holds two rows of extension boxes aligned with them.
		Composite container = new Composite(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 10;
		gridLayout.marginBottom = 0;
		container.setLayout(gridLayout);

		Composite labelCont = new Composite(container, SWT.NONE);
		GridData griddata = new GridData(GridData.FILL_BOTH);
		labelCont.setLayoutData(griddata);
		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.VERTICAL;
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.marginWidth = 0;
		rowLayout.marginHeight = 0;
		// Spacing and justify spread the two labels to line up with the file row and template row
		// on the right.
		rowLayout.spacing = 6;
		rowLayout.fill = true;
		rowLayout.justify = true;
		labelCont.setLayout(rowLayout);

		Label files = new Label(labelCont, SWT.NONE);
		files.setText(Messages.getString(ASSO_FILES) + ":"); //$NON-NLS-1$

		Label templates = new Label(labelCont, SWT.NONE);
		templates.setText(Messages.getString(ASSO_TEMPLATES) + ":"); //$NON-NLS-1$

		Composite buttonsComposite = new Composite(container, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		rowLayout = new RowLayout();
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.spacing = 0;
		rowLayout.marginRight = 0;
		rowLayout.type = SWT.VERTICAL;
		rowLayout.fill = true;
		buttonsComposite.setLayout(rowLayout);

		// One horizontal row for non-template extensions and one for templates; both rows sit in
		// the vertical buttonsComposite.
		Composite fileBtnsComposite = new Composite(buttonsComposite, SWT.NONE);
		RowLayout fileBtnsLayout = new RowLayout();
		fileBtnsComposite.setLayout(fileBtnsLayout);

		Composite tplBtnsComposite = new Composite(buttonsComposite, SWT.NONE);
		RowLayout tplBtnsLayout = new RowLayout();
		tplBtnsComposite.setLayout(tplBtnsLayout);

		// Each extension button updates the parent button, which is selected
		// only when all of them are selected.
		final Button[] allBtns = new Button[fileExts.length + tplExts.length];
		// Running index into allBtns; example: 3 file extensions and 2 template extensions give
		// indices 0 to 2 for files and 3 to 4 for templates.
		int count = 0;
		for (int i = 0; i < fileExts.length; i++) {
			allBtns[count] = new Button(fileBtnsComposite, SWT.CHECK);
			// TextProcessor.process keeps the dot and the extension in order when shown in a
			// right-to-left locale.
			allBtns[count].setText(TextProcessor.process("." //$NON-NLS-1$
					+ fileExts[i]));
			allBtns[count].setData(BTN_EXT_DATA_STR, fileExts[i]);
			// Each box checks its group box only when every box in this group is selected, then
			// recomputes "all types" over buttonList.
			allBtns[count].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					boolean status = true;
					for (int i = 0; i < allBtns.length; i++) {
						if (!allBtns[i].getSelection()) {
							status = false;
							break;
						}
					}
					// parentBtn is the group box passed in, captured by the listener, so each
					// group updates only its own box.
					parentBtn.setSelection(status);
					status = true;
					for (int i = 0; i < buttonList.size(); i++) {
						Button button = (Button) buttonList.get(i);
						if (!button.getSelection()) {
							status = false;
							break;
						}
					}
					btn_all_types.setSelection(status);
				}
			});

			// Registered globally before the initial state is set, so later listeners and
			// performApply see every box.
			buttonList.add(allBtns[count]);

			// Starts checked when the extension is already registered, so the page opens showing
			// the current associations.
			if (registerList.contains(fileExts[i])) {
				allBtns[count].setSelection(true);
			}
			
			// Mark extensions locked in policy as disabled.
			if( isLockedInPolicy( fileExts[i]) ) {
				allBtns[count].setEnabled(false);
			}			
			count++;
		}

		// Same steps as the file loop, filling allBtns from the current count onward.
		for (int i = 0; i < tplExts.length; i++) {
			allBtns[count] = new Button(tplBtnsComposite, SWT.CHECK);
			allBtns[count].setText(TextProcessor.process("." //$NON-NLS-1$
					+ tplExts[i]));
			allBtns[count].setData(BTN_EXT_DATA_STR, tplExts[i]);
			allBtns[count].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					boolean status = true;
					for (int i = 0; i < allBtns.length; i++) {
						if (!allBtns[i].getSelection()) {
							status = false;
							break;
						}
					}
					parentBtn.setSelection(status);
					status = true;
					for (int i = 0; i < buttonList.size(); i++) {
						Button button = (Button) buttonList.get(i);
						if (!button.getSelection()) {
							status = false;
							break;
						}
					}
					btn_all_types.setSelection(status);
				}
			});

			buttonList.add(allBtns[count]);

			if (registerList.contains(tplExts[i])) {
				allBtns[count].setSelection(true);
			}
			
			// Mark extensions locked in policy as disabled.
			if( isLockedInPolicy( tplExts[i]) ) {
				allBtns[count].setEnabled(false);
			}
			count++;
		}

		// Example: with five boxes of which two are locked, the group box stays enabled; if all
		// five are locked it is disabled, so the "all types" box skips it.
		parentBtn.setEnabled(getParentBtnEnableStatus(allBtns));
		// The group box starts checked only when every one of its extension boxes starts checked.
		parentBtn.setSelection(getParentBtnCheckStatus(allBtns));
		return allBtns;
	}

	/*
	 * Reflective access to the optional association policy, used to
	 * enable/disable checkboxes.
	 */ 
	private static Boolean hasPolicy = null;
	/**
	 * Shared by all page instances: hasPolicy holds the one-time lookup result, and policyObject
	 * plus the two methods are reused on each call.
	 */
	private static Object policyObject = null;
	private static Method isLockedMethod = null;
	private static Method refreshCurrentFSLockedPolicyMethod = null;
	/**
	 * Per instance, so each newly opened page refreshes the policy once before its first isLocked
	 * query.
	 */
	private boolean refreshedLockStatus = false;
		
	/**
	 * Get a boolean that determines whether extension is locked in policy.
	 * 
	 * @param ext  Extension.
	 *        
	 * @return boolean  True if extension is locked in policy; False otherwise.
	 */
	private boolean isLockedInPolicy( String ext ) {
		
		// Returns false whenever the policy class is absent, a lookup failed, getInstance returned
		// null, or a call has failed earlier, so those extensions stay enabled.
		boolean rt = false;
		
		// The reflective lookup runs only while hasPolicy is still unset; after any outcome later
		// calls go straight to the query.
		if( hasPolicy == null ) {					
			try { 		
				Class clazz = Class.forName( "com.ibm.symphony.notes.policy.AssociationPolicy" ); //$NON-NLS-1$
				// Set before the method lookups so that any later failure switches it to false and
				// the finally block clears policyObject.
				hasPolicy = Boolean.TRUE;
								
				// A null parameter list names the no-argument method, and invoking with a null
				// target calls it as a static method.
				Method method = clazz.getMethod("getInstance", null); //$NON-NLS-1$
				policyObject = method.invoke( null, null );	
			
				isLockedMethod = clazz.getMethod("isLocked", new Class[] {String.class}); //$NON-NLS-1$
														
				refreshCurrentFSLockedPolicyMethod = clazz.getMethod("refreshCurrentFSLockedPolicy", null); //$NON-NLS-1$
				
			} catch (ClassNotFoundException e) {
				hasPolicy = Boolean.FALSE;
				logger.log(Level.WARNING, e.getMessage() );		
			} catch (SecurityException e) {
				hasPolicy = Boolean.FALSE;
				logger.logp(Level.WARNING, CLAZZ, "isLockedInPolicy", "Failed to get policy implementation object.", e );		 //$NON-NLS-1$ //$NON-NLS-2$
			} catch (NoSuchMethodException e) {
				hasPolicy = Boolean.FALSE;
				logger.logp(Level.WARNING, CLAZZ, "isLockedInPolicy", "Failed to get policy implementation object.", e );		 //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IllegalArgumentException e) {
				hasPolicy = Boolean.FALSE;
				logger.logp(Level.WARNING, CLAZZ, "isLockedInPolicy", "Failed to get policy implementation object.", e );		 //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IllegalAccessException e) {
				hasPolicy = Boolean.FALSE;		
				logger.logp(Level.WARNING, CLAZZ, "isLockedInPolicy", "Failed to get policy implementation object.", e );		 //$NON-NLS-1$ //$NON-NLS-2$		
			} catch (InvocationTargetException e) {
				hasPolicy = Boolean.FALSE;
				logger.logp(Level.WARNING, CLAZZ, "isLockedInPolicy", "Failed to get policy implementation object.", e );		 //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				// Clearing policyObject on failure makes the check below skip the policy entirely.
				if( Boolean.FALSE.equals( hasPolicy ) ) {
					policyObject = null;
				}
			}			
		}
		
		// hasPolicy can be true with policyObject null when getInstance returned null; then no
		// method is invoked.
		if( Boolean.TRUE.equals( hasPolicy ) && policyObject != null ) {
			try {
			    // refresh the locked policy only once per page instance
				if (!refreshedLockStatus) {
					// Runs before the first isLocked call of this page, so locks are read from a
					// refreshed policy.
					refreshCurrentFSLockedPolicyMethod.invoke( policyObject, null );
					refreshedLockStatus = true;
				}
				// The result is cast straight to Boolean and unboxed; the extension is passed as
				// the single String argument.
				rt = ((Boolean) isLockedMethod.invoke( policyObject, new String[] { ext})).booleanValue();	
			} catch (IllegalArgumentException e) {
				// Any call failure drops the static policy object, so every later query on any
				// page returns false without retrying.
				policyObject = null;
				isLockedMethod = null;
				logger.logp(Level.WARNING, CLAZZ, "isLockedInPolicy", "Failed to execute policy method.", e );		 //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IllegalAccessException e) {			
				policyObject = null;
				isLockedMethod = null;
				logger.logp(Level.WARNING, CLAZZ, "isLockedInPolicy", "Failed to execute policy method.", e );		 //$NON-NLS-1$ //$NON-NLS-2$
			} catch (InvocationTargetException e) {
				policyObject = null;
				isLockedMethod = null;
				logger.logp(Level.WARNING, CLAZZ, "isLockedInPolicy", "Failed to execute policy method.", e );		 //$NON-NLS-1$ //$NON-NLS-2$
			} 
		}
	
		return rt;
	}
	
	@Override
	public boolean performOk() {
		// Applies changes before the base class handles OK, so pressing OK without Apply still
		// saves them.
		performApply();
		return super.performOk();
	}

	@Override
	protected void performApply() {
		// Set when any extension was registered or unregistered, so the refresh below runs at most
		// once however many boxes changed.
		boolean changeFlag = false;
		for (int i = 0; i < buttonList.size(); i++) {
			Button button = (Button) buttonList.get(i);
			String btnName = (String) button.getData(BTN_EXT_DATA_STR);
			if (button.getSelection()) {
				// Only boxes whose state differs from registerList cause a call; an unchanged
				// checked box is skipped.
				if (!registerList.contains(btnName)) {
					StandaloneAssociation.getInstance().regFileExt(
							btnName, true);
					registerList.add(btnName);
					changeFlag = true;
				}
			} else {
				// The extension is dropped from registerList only when unRegFileExt returns true;
				// otherwise it stays listed and does not count as a change.
				if (registerList.contains(btnName)) {
					// unregister file
					if (StandaloneAssociation.getInstance().unRegFileExt(
							btnName) == true) {
						registerList.remove(btnName);
						changeFlag = true;
					}
				}
			}
		}
		// Example: checking two new extensions registers both in the loop, then
		// refreshFileAssociation runs once.
		if (changeFlag) {
			StandaloneAssociation.getInstance().refreshFileAssociation();
		}

		// Saves the key even when it did not change; the store may be absent, in which case the
		// choice is not persisted.
		if (seditorStore != null)
			seditorStore.setValue("curAutoCreateTypeKey", autoCreateTypeKey); //$NON-NLS-1$
	}

	/**
	 * Resets the check boxes to their defaults (ODF and OpenOffice types
	 * checked, the others unchecked) and the auto-create type to ODF.
	 */
	@Override
	protected void performDefaults() {
		// Resets only the widgets and the in-memory key; nothing is registered or stored until
		// performApply.
		boolean status = false;
		btn_all_types.setSelection(status);
		status = true;
		if (btn_oo != null) {
			btn_oo.setSelection(status);
			for (int i = 0; i < btns_oo.length; i++) {
				btns_oo[i].setSelection(status);
			}
		}
		if (btn_odf != null) {
			btn_odf.setSelection(status);
			for (int i = 0; i < btns_odf.length; i++) {
				btns_odf[i].setSelection(status);
			}
		}
		status = false;
		// These three groups always exist, so they need no null checks.
		btn_ms.setSelection(status);
		for (int i = 0; i < btns_ms.length; i++) {
			btns_ms[i].setSelection(status);
		}
		btn_ms2007.setSelection(status);
		for (int i = 0; i < btns_ms2007.length; i++) {
			btns_ms2007[i].setSelection(status);
		}
		btn_ss.setSelection(status);
		for (int i = 0; i < btns_ss.length; i++) {
			btns_ss[i].setSelection(status);
		}
		// set autocreate filetype to odf as default
		int sIdx = getComboItemIdxbyTypeKey(DEFAULT_AUTO_CREATE_TYPE_KEY, combo.getItems());
		// Both the combo and the field are set because select does not fire the combo listener.
		combo.select(sIdx);
		autoCreateTypeKey = DEFAULT_AUTO_CREATE_TYPE_KEY;
	}

	/**
	 * Get the check state out of an array of buttons to determine whether the
	 * parent button should be selected..
	 * 
	 * @param btns
	 *            the collection of buttons from which to determine the value
	 * @return true if all buttons are selected and false otherwise
	 */
	private boolean getParentBtnCheckStatus(Button[] btns) {
		// Example: selections true, false, true give false at the second box; an empty array gives
		// true.
		boolean checkIt = true;
		/**
		 * For each button check if it is unselected; if so set the Boolean
		 * to false and break out of the loop.
		 */
		for (int i = 0; i < btns.length; i++) {
			if (!btns[i].getSelection()) {
				checkIt = false;
				break;
			}
		}
		return checkIt;
	}

	/**
	 * Get the enabled state 
	 * 
	 * @param btns
	 *            the collection of buttons from which to determine the value
	 * @return true if any button is enabled and false if all are disabled
	 */
	private boolean getParentBtnEnableStatus(Button[] btns) {
		// Example: enabled states false, true give true at the second box; an empty array gives
		// false.
		boolean subsEnabled = false;
		/**
		 * For each button check if it is enabled; if so set the Boolean to
		 * true and break out of the loop.
		 */
		for (int i = 0; i < btns.length; i++) {
			if (btns[i].isEnabled()) {
				subsEnabled = true;
				break;
			}
		}
		return subsEnabled;
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Uses the text and store prepared in the constructor.
		setDescription(labelText);
		setPreferenceStore(seditorStore);
	}

	/**
	 * Initialize the file relevancy configuration page for display.
	 */
	private void initFileRelevancy() {
		// Fills the product name into the localized description.
		labelText = MessageFormat.format(Messages.getString(ASSO_PRE_DEC), NamingFactory.getNameProvider().getProductName());
		buttonList = new ArrayList();
		// Read once per page instance; later changes come only from performApply.
		registerList = StandaloneAssociation.getInstance().getRegFileTypes();
		seditorStore = SEditorPlugin.getDefault().getPreferenceStore();

		// A stored key wins; otherwise the ODF key is set as the store default so later reads find
		// a value.
		if (seditorStore != null && seditorStore.contains("curAutoCreateTypeKey")) {//$NON-NLS-1$			
			autoCreateTypeKey = seditorStore.getString("curAutoCreateTypeKey");//$NON-NLS-1$			
		} else if (seditorStore != null) {
			seditorStore.setDefault("curAutoCreateTypeKey",
					DEFAULT_AUTO_CREATE_TYPE_KEY);//$NON-NLS-1$
		}
	}
	
	/**
	 * Obtain the combo item index by using a given typeKey. This is 
     * used to reselect the previously selected type.
	 * @param typeKey
	 * @param comboItems
	 * @return - index
	 */
	private int getComboItemIdxbyTypeKey(String typeKey,String[] comboItems){
		// Compares localized text, not keys, because the combo holds only display strings; falls
		// back to 0 when nothing matches.
		int idx = 0;
		String type = Messages.getString(typeKey);
		
		for( int i = 0; i < comboItems.length; i++ ){
		  if ( type.equals(comboItems[i]) ){
			  idx = i;
			  break;
		  }
		}

	  return idx;
	}
	
	/**
	 * Looks up the key of the given document type name.
	 * @param type - document type name
	 * @return  - the matching key, or an empty string if none matches.
	 */
	private String getAutoCreateTypeKeybyType(String type){
		// Reverse of getComboItemIdxbyTypeKey: returns the first key whose localized text equals
		// the given item.
		String typeKey = ""; //$NON-NLS-1$
		
		for( int i = 0; i < autoCreateTypeKeys.length; i++ ){
			String autoType = Messages.getString(autoCreateTypeKeys[i]);
			if( autoType.equals(type) ){
				typeKey = autoCreateTypeKeys[i];
				break;
			}
		}

		return typeKey;
	}
	
	/**
	 * get boolean if the file extension is default or not in registry setting
	 * @param fileExt - file extension
	 * @return true if extension is the default association 
	 */
	private boolean isDefault(String fileExt) {
		// Returns true only when an extension with this id is flagged default; an unknown id or a
		// non-default match gives false.
		Extension[] exts = StandaloneAssociation.getInstance().getAllExtensions();
		for (int i = 0; i < exts.length; i++) {
			if (exts[i].getId().equals(fileExt)) {
				if (exts[i].isDefault()){
					return true;			
				}
			}		
		}
		return false;
	}
	
}
