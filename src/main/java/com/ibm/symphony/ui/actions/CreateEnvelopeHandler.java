/*
 * Command handler that creates a new envelope document by binding a NewEnvelopeAction to the
 * active workbench window and running it, which queues the creation on the UI thread.
 */
package com.ibm.symphony.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class CreateEnvelopeHandler extends AbstractHandler {
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		CommonAction.NewEnvelopeAction action = new CommonAction.NewEnvelopeAction();
		if (action != null) {
			action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow()); 
			action.run(null);
		}
		return null;
	}
}
