/*
 * Creates CommonAction.NewMasterDocumentAction, binds it to the active workbench window and runs
 * it with no event whenever the command executes; the command result is null.
 */
package com.ibm.symphony.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class CreateMasterDocumentHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {

		CommonAction newAction = new CommonAction.NewMasterDocumentAction();

		if (newAction != null) {
			newAction.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			newAction.run(null);
		}

		return null;
	}

}
