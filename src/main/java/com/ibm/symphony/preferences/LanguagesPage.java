/*
 * Provides a preference page with an empty body and no Defaults or Apply buttons; it only shows a
 * description read from the com.ibm.symphony.ui bundle and opens workbench help.
 */
package com.ibm.symphony.preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class LanguagesPage extends PreferencePage implements IWorkbenchPreferencePage {
	private static final String BUNDLE_NAME = "com.ibm.symphony.ui"; //$NON-NLS-1$
	
	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();
		Composite composite = new Composite(parent, SWT.NONE);
		return composite;
	}
	
	public void init(IWorkbench workbench) {
		Bundle bundle = Platform.getBundle(BUNDLE_NAME);
		// The leading % makes the key be looked up in the bundle's plugin properties; a string
		// without it would be returned as is.
		String description_text = Platform.getResourceString(bundle, "%LanguagesPage.PageDescription"); //$NON-NLS-1$
		setDescription(description_text);
	}
	
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp();
	}
}
