/*
 * Background Eclipse job that installs a cached set of command handlers for one frame. setFrame
 * must be called first; it stores the contributor and fetches that contributor's
 * Command-to-IHandler map. run then calls isEnabled on each handler on the job thread. After that
 * it switches to the UI thread through Display.syncExec to assign each handler to its command. On
 * completion and on cancellation, the stored window listener, if set, is added to the workbench on
 * the UI thread.
 */
package com.ibm.symphony.ui.internal;

import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.ui.views.ActionBarContributor;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.PlatformUI;

public class UpdateCommandHandlerJob extends Job {	
	
	private ActionBarContributor contributor = null;
	private Map  cachedHandlers = null;
	private IWindowListener winListener = null;
	
	/**
	 * Runs on the UI thread via syncExec and reads the outer job's current cachedHandlers and
	 * winListener fields, not copies taken when the job started.
	 */
	private class WatchedRunnable implements Runnable
	{
		IProgressMonitor monitor = null;
		public WatchedRunnable(IProgressMonitor monitor ) {
			this.monitor = monitor;
		}
		
		public void run() {		
			if( cachedHandlers != null ){							               
                if( winListener != null ) {
                	PlatformUI.getWorkbench()
                	.addWindowListener(winListener);
                }                    
				Iterator iter= cachedHandlers.entrySet().iterator();
				// Cancellation is checked before each entry, so a cancel leaves the handlers
				// assigned so far in place and the remaining commands unchanged.
				while ( iter.hasNext()) {
					if( monitor.isCanceled())
						break;
					
					Map.Entry entry = ( Map.Entry)iter.next();
					Command command = (Command)entry.getKey();
					IHandler handler = (IHandler)entry.getValue();
    				command.setHandler(handler);
				}
			}
		}					
				
	};
	
	public UpdateCommandHandlerJob() {
		super("update menu commands");
		JobChangeAdapter changeAdapter = new JobChangeAdapter()
		{			
			public void scheduled(IJobChangeEvent event) {
				IViewPart part = contributor.getViewPart();				
				if( part instanceof EditorView){
					EditorView editorView = (EditorView)part;
				}
			}
			public void done(IJobChangeEvent event) {
				IViewPart part = contributor.getViewPart();				
				if( part instanceof EditorView){
					EditorView editorView = (EditorView)part;
				}
			}
		};
		
		addJobChangeListener(changeAdapter);
	}
	
	/**
	 * Synchronized so the contributor and handler map are replaced together; a null contributor or
	 * frame clears the map, after which run does nothing and returns OK.
	 */
	synchronized public void setFrame( ActionBarContributor con, Frame frame) {
		contributor  = con;
		if( con != null && frame != null ){
			cachedHandlers = con.getCachedHandlers( frame );
		}
		else{
			cachedHandlers = null;
		}		
	}
	
	public ActionBarContributor getTargetActionBarContributor()
	{
		return contributor;
	}
	
	public void setWindowListener( IWindowListener winListener )
	{
		this.winListener = winListener;
	}
	
	/**
	 * Works in two passes: a background pass calling isEnabled on each non-null handler with the
	 * result discarded, then the UI-thread pass that sets the handlers. Returns CANCEL_STATUS if
	 * cancelled during or just after the first pass; a cancel inside the UI pass still yields
	 * OK_STATUS.
	 */
	protected IStatus run(final IProgressMonitor monitor) {
		if( cachedHandlers != null ){								
			Iterator iter = cachedHandlers.entrySet().iterator();
			while( iter.hasNext() ) {
				if( monitor.isCanceled() ){                 	
				    addWindowListener();                    
					return Status.CANCEL_STATUS;
				}
				
                Map.Entry entry = (Map.Entry)iter.next();
                IHandler handler = (IHandler)entry.getValue();
                if( handler != null)
                    handler.isEnabled();               
			}
			
	        if( monitor.isCanceled() ){
	            addWindowListener();
	            return Status.CANCEL_STATUS;
	       }

	        Runnable run = new WatchedRunnable(monitor);
	        Display.getDefault().syncExec(run);
		}			
		return Status.OK_STATUS;
	}
    
    /**
     * Used on the cancel paths so the window listener is still registered when the UI pass never
     * runs; syncExec blocks the job thread until it is added.
     */
    private void addWindowListener() 
    {
        if( winListener != null ){
        	Display.getDefault().syncExec(new Runnable(){
				public void run() {
					PlatformUI.getWorkbench()
                    .addWindowListener(winListener);
				}            	
            });
        }
    }	
	
}
