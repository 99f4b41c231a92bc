/*
 * Shows a modal OK/Cancel warning before document operations, and lets the user switch each kind
 * of warning off through the plugin preference store. Callers use the static showWarningDilog. It
 * checks a global switch, the new-window parameter and the per-type key, and only then builds the
 * dialog. The constructor resolves the title and message text from the type before JFace calls
 * configureShell and createDialogArea. buttonPressed writes false under the type's key when the
 * check box is ticked, so later calls skip the dialog.
 */
package com.ibm.symphony.preferences.utils;

import com.ibm.symphony.ui.SEditorPlugin;
import com.ibm.symphony.ui.api.NamingFactory;
import com.ibm.symphony.ui.ui.UIMessage;
import com.ibm.symphony.ui.views.NewWindowParam;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EditorWarningDialog extends Dialog{
	/**
	 * Warning types; each one selects a message in loadString and, except the Excel type, a
	 * preference key in getPrefKey.
	 */
	public final static int WT_OPEN_MS					= 1;
	public final static int WT_CONVERT_EXCEPT_ODF		= 3;
	public final static int WT_NEW_FROM_MS_TEMPLATE		= 4;
	public final static int WT_CANNOT_SAVE_BACK			= 5;
	public final static int WT_SAVEBACK_EXCEPT_ODF		= 8;
	public final static int WT_MSEXCEL_SAVEBACK_ODS		= 9;
	
	/**
	 * Global switch read by showWarningDilog; when it is false, no warning of any type is shown.
	 */
	public static final String KEY_WARNING_ENABLE		= "seditor.warningEnable"; //$NON-NLS-1$
	public static final String KEY_OPEN_MS				= "seditor.OpenMS"; //$NON-NLS-1$
	public static final String KEY_CONVERT_EXCEPT_ODF	= "seditor.TypeConvert"; //$NON-NLS-1$
	public static final String KEY_NEW_FROM_MS_TEMPLATE	= "seditor.newFromMsTemplate"; //$NON-NLS-1$
	public static final String KEY_CANNOT_SAVE_BACK		= "seditor.CanNotSaveBack"; //$NON-NLS-1$
	public static final String KEY_SAVEBACK_EXCPET_ODF	= "seditor.savebackExceptODF"; //$NON-NLS-1$
	
	static {
		// Runs once at class load, so the plugin must already be available; every key defaults to
		// true, so all warnings show until they are switched off.
		SEditorPlugin.getDefault().getPreferenceStore().setDefault(KEY_WARNING_ENABLE, true);
		SEditorPlugin.getDefault().getPreferenceStore().setDefault(KEY_OPEN_MS, true);
		SEditorPlugin.getDefault().getPreferenceStore().setDefault(KEY_CONVERT_EXCEPT_ODF, true);
		SEditorPlugin.getDefault().getPreferenceStore().setDefault(KEY_NEW_FROM_MS_TEMPLATE, true);
		SEditorPlugin.getDefault().getPreferenceStore().setDefault(KEY_CANNOT_SAVE_BACK, true);
		SEditorPlugin.getDefault().getPreferenceStore().setDefault(KEY_SAVEBACK_EXCPET_ODF, true);
	}

	private int _type;
	
	String _title = ""; //$NON-NLS-1$
	Shell _shell = null;

	
	/**
	 * Callers go through showWarningDilog. loadString runs here because JFace reads _title and
	 * _descrStr only later, when open() creates the shell and its dialog area.
	 */
	protected EditorWarningDialog(Shell parentShell, int type) {
		super(parentShell);
		_type = type;
		_shell = parentShell;
		loadString();
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = new Composite(parent, SWT.NONE);
		Label icon = new Label(dialogArea, SWT.NONE);
		icon.setImage( _shell.getDisplay().getSystemImage(SWT.ICON_WARNING) );
		_description = new Label(dialogArea, SWT.WRAP);
		_description.setText(_descrStr);
		_noMore = new Button(dialogArea, SWT.CHECK);

		FormLayout layout = new FormLayout();
		layout.marginWidth = 8;
		layout.marginHeight = 8;
		dialogArea.setLayout( layout );

		FormData fdata = new FormData();
		fdata.left = new FormAttachment(0, 0);
		fdata.top = new FormAttachment(0, 0);
		icon.setLayoutData(fdata);

		fdata = new FormData();
		fdata.left = new FormAttachment(icon, 10);
		fdata.top = new FormAttachment(0, 0);
		// A fixed width of 70 average characters makes the wrapping label break its text into
		// lines instead of growing to one long line.
		fdata.width = convertWidthInCharsToPixels(70);
		_description.setLayoutData(fdata);
		// The Excel save-back warning has no preference key, so its check box is hidden and it
		// cannot be turned off.
		if (_type != WT_MSEXCEL_SAVEBACK_ODS) {
			_noMore.setText(UIMessage.getMessage("msg.no.more")); //$NON-NLS-1$
			fdata = new FormData();
			fdata.left = new FormAttachment(icon, 10);
			fdata.top = new FormAttachment(_description, 15);
			_noMore.setLayoutData(fdata);
		} else
			_noMore.setVisible(false);
		
		return dialogArea;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(_title);
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	protected void loadString() {
		 // The product name is itself passed through UIMessage as a message key.
		 _title = UIMessage.getMessage( NamingFactory.getNameProvider().getProductName() ); 
		switch ( _type )
		{
		case WT_OPEN_MS:
			_descrStr = UIMessage.getMessage("msg.open.ms"); //$NON-NLS-1$
			break;
		case WT_NEW_FROM_MS_TEMPLATE:
			_descrStr = UIMessage.getMessage("msg.new.from.ms.template");			 //$NON-NLS-1$
			break;
		// Converting and saving back share one message text; only their preference keys differ.
		case WT_CONVERT_EXCEPT_ODF:
			_descrStr = UIMessage.getMessage("msg.save.infolost");			 //$NON-NLS-1$
			break;
		case WT_CANNOT_SAVE_BACK:
			_descrStr = UIMessage.getMessage("msg.cannot.save.back"); //$NON-NLS-1$
			break;
		case WT_SAVEBACK_EXCEPT_ODF:
			_descrStr = UIMessage.getMessage("msg.save.infolost");				 //$NON-NLS-1$
			break;
		case WT_MSEXCEL_SAVEBACK_ODS:
			_descrStr = UIMessage.getMessage("msg.msexcel.save");			 //$NON-NLS-1$
			break;
		}
	}
	
	protected void buttonPressed(int buttonId) {
		// Either button stores the choice, so ticking the box and then pressing Cancel also turns
		// the warning off.
		if (_noMore.getSelection())
		{
			String prefKey = getPrefKey(_type);
			SEditorPlugin.getDefault().getPreferenceStore().setValue(prefKey, false);
		}
		
		// The pressed id becomes the result of open(), which showWarningDilog compares with OK.
		setReturnCode(buttonId);
		close();
	}
	
	/**
	 * Returns null for WT_MSEXCEL_SAVEBACK_ODS and for unknown types, so callers must not pass
	 * those types on to the preference store.
	 */
	protected static String getPrefKey(int wt_type){
		String prefKey = null;
		switch ( wt_type )
		{
			case WT_OPEN_MS:
				prefKey = KEY_OPEN_MS;
				break;
			case WT_NEW_FROM_MS_TEMPLATE:
				prefKey = KEY_NEW_FROM_MS_TEMPLATE;
				break;
			case WT_CONVERT_EXCEPT_ODF:
				prefKey = KEY_CONVERT_EXCEPT_ODF;
				break;
			case WT_CANNOT_SAVE_BACK:
				prefKey = KEY_CANNOT_SAVE_BACK;
				break;
			case WT_SAVEBACK_EXCEPT_ODF:
				prefKey = KEY_SAVEBACK_EXCPET_ODF;
				break;
		}
		return prefKey;
	}
	
	public static boolean showWarningDilog(Shell shell, int wt_type)
	{
		// No dialog is shown while warnings are globally off or a new-window parameter is valid;
		// such calls count as consent and return true.
		boolean warningEnable = SEditorPlugin.getDefault().getPreferenceStore().getBoolean(KEY_WARNING_ENABLE) && !NewWindowParam.getInstance().isValid();
		if ( !warningEnable )
			return true;

		// The Excel type has no key, so it is shown every time warnings are enabled.
		if(wt_type != EditorWarningDialog.WT_MSEXCEL_SAVEBACK_ODS){
			String prefKey = getPrefKey(wt_type);
			boolean pref = SEditorPlugin.getDefault().getPreferenceStore().getBoolean(prefKey);
			
			if ( !pref )
				return true;
		}
		
		EditorWarningDialog ewd = new EditorWarningDialog(shell, wt_type);
		// Pressing Cancel or closing the window gives a result other than OK, so the method
		// returns false.
		if ( ewd.open() == Dialog.OK ){
			return true;
		}
		else
			return false;
	}
	
	Label _description;
	String _descrStr;
	String _questStr;
	Button _noMore;
	
	Button okButton;
	Button cancelButton;

}
