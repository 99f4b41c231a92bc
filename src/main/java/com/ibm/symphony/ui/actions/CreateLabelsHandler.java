/*
 * Command handler that creates a new labels document by binding a NewLabelsAction to the active
 * workbench window and running it, which queues the creation on the UI thread.
 */
package com.ibm.symphony.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class CreateLabelsHandler extends AbstractHandler {
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		CommonAction.NewLabelsAction action = new CommonAction.NewLabelsAction();
		if (action != null) {
			action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow()); 
			action.run(null);
		}
		return null;
	}
}
