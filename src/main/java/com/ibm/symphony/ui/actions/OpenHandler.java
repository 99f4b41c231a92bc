/*
 * Runs CommonAction.OpenFileAction with no event each time the command executes, without binding
 * it to a window first, and returns null.
 */
package com.ibm.symphony.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenHandler extends AbstractHandler
{

	public OpenHandler()
	{

	}
	
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// open
		CommonAction openAction = new CommonAction.OpenFileAction();
		openAction.run(null);

		return null;
	}
}
