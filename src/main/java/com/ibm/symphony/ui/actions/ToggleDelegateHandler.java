/*
 * Dispatches an office command through DelegateHandler and mirrors the office's Boolean feature
 * state into the workbench command's toggle state. Status events copy a Boolean state into the
 * registered toggle State and isChecked, then schedule a UI job that refreshes the command's menu
 * elements. The constructor hooks an execution listener onto the command, which takes the Boolean
 * that execute returns as the new check mark. dispose must be called to detach that listener
 * again.
 */
package com.ibm.symphony.ui.actions;

import com.ibm.symphony.frame.Frame;
import com.sun.star.frame.FeatureStateEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.IObjectWithState;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.progress.UIJob;

public class ToggleDelegateHandler extends DelegateHandler implements IObjectWithState, IElementUpdater
{

	public static final String STATE_ID = "org.eclipse.ui.commands.toggleState"; //$NON-NLS-1$
	
	/**
	 * Created on the first addState and set back to null when the last state is removed; getState
	 * answers null in both cases.
	 */
	private Map states = null;

	/**
	 * Workbench command id used for refreshes and for the execution listener; separate from the
	 * dispatch id given to the superclass.
	 */
	private String commandId;
	
	private boolean isChecked = false;

	private IExecutionListener listener = new IExecutionListener(){

		public void notHandled(String commandId, NotHandledException exception) {		
		}

		public void postExecuteFailure(String commandId,
				ExecutionException exception) {			
		}

		// The result is the Boolean returned by execute; any other result type throws
		// ClassCastException. Every view's handler listens on the shared command: only the one
		// that holds the toggle state, the command's handler, ran it.
		public void postExecuteSuccess(String commandId, Object result) {
			if (getState(STATE_ID) == null)
				return;
			isChecked = ((Boolean) result).booleanValue();
			ICommandService commandService =  PlatformUI
					.getWorkbench().getService(ICommandService.class);			
			// Qualified with the outer instance because the listener parameter of the same name
			// shadows the field.
			commandService.refreshElements(ToggleDelegateHandler.this.commandId, null);
			
		}

		public void preExecute(String commandId, ExecutionEvent event) {	
		}
		
	};

	public ToggleDelegateHandler( String id, Frame frame, String commandId, boolean synchronizeMode ) 
	{
		super( id, frame, synchronizeMode );
		this.commandId = commandId;
		
		ICommandService commandService =  PlatformUI
				.getWorkbench().getService(ICommandService.class);	
		
		// The anonymous listener holds this handler, so the command keeps it reachable until
		// dispose removes it.
		commandService.getCommand(commandId).addExecutionListener(listener);
		
	}
	
	public void statusChanged(FeatureStateEvent event)
	{
		super.statusChanged(event);
		// Events whose State is not a Boolean only change enablement, leaving the check mark as it
		// was.
		if (event.State instanceof Boolean) {
			if (getState(STATE_ID) != null) {
				getState(STATE_ID).setValue(event.State);
				isChecked = ((Boolean)event.State).booleanValue();
				
			}
		}
		// UIJob runs refreshElements on the UI thread, whichever thread delivers the status event.
		final UIJob job = new UIJob("updateToggleMenu") //$NON-NLS-1$ 
		{
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{

				ICommandService commandService =  PlatformUI
					.getWorkbench().getService(ICommandService.class);
				commandService.refreshElements(commandId, null);
				return Status.OK_STATUS;
			} 
		};
		job.schedule();
	}
	
	public void addState(String stateId, State state) {
		if (states == null) {
			states = new HashMap(3);
		}
		// The first state per id is kept; the menu is refreshed either way.
		if (states.get(stateId)==null) {
			states.put(stateId, state);
			// The command's toggle state comes from the view that was active before: it takes
			// this handler's own check mark.
			if (STATE_ID.equals(stateId))
				state.setValue(Boolean.valueOf(isChecked));
		}
		final UIJob job = new UIJob("updateToggleMenu") //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor) {

				ICommandService commandService = PlatformUI
						.getWorkbench().getService(ICommandService.class);
				commandService.refreshElements(commandId, null);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public State getState(String stateId) {
		if (states == null || states.isEmpty()) {
			return null;
		}
		return (State) states.get(stateId);
	}

	/**
	 * Expects at least one state: states is null before the first addState and after the last
	 * removal.
	 */
	public String[] getStateIds() {
		String[] ids = new String[states.keySet().size()];
		int i=0;
		for (Iterator iter = states.keySet().iterator(); iter.hasNext();) {
			ids[i++]=(String) iter.next();
		}
		return ids;
	}

	/**
	 * Unknown ids are ignored; removing the last entry drops the map, so getState returns null
	 * again.
	 */
	public void removeState(String stateId) {
		if (stateId == null) { 
			throw new NullPointerException("Cannot remove a null state"); //$NON-NLS-1$
		} 

		State state = states == null ? null : (State) states.get(stateId);

		if (state != null && states != null) {
			states.remove(stateId);
			if (states.isEmpty())
				states = null;
		}

	}

	public void updateElement(UIElement element, Map parameters) {
		// A disabled handler shows unchecked; before a status listener is attached, isEnabled
		// reports true.
		if (isEnabled()) {
			element.setChecked(isChecked);
		} else {
			element.setChecked(false);
		}
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
	
		// The dispatch attempt is made first, so a missing or non-Boolean toggle state below
		// throws only after it.
		super.execute(event);		
		Command command = event.getCommand();
		State state = command.getState(STATE_ID);
		if (state == null) { 
			throw new ExecutionException("The command does not have a toggle state"); //$NON-NLS-1$
		} 
 
		Object value = state.getValue();
		if (!(value instanceof Boolean)) { 
			throw new ExecutionException("The command's toggle state doesn't contain a boolean value"); //$NON-NLS-1$
		} 

		// The state's value is returned unchanged, not flipped; the execution listener copies it
		// into isChecked and refreshes the menu.
		final boolean oldValue = ((Boolean) value).booleanValue();
		return new Boolean(oldValue);
	}
	
	public void dispose()
	{
		super.dispose();
		ICommandService commandService =  PlatformUI
				.getWorkbench().getService(ICommandService.class);	
	
		// Uses the same command id and listener instance that the constructor registered.
		commandService.getCommand(commandId).removeExecutionListener(listener);
	}
	
}
