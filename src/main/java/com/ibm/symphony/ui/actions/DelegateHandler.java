package com.ibm.symphony.ui.actions;

import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.sun.star.beans.PropertyState;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.DispatchResultEvent;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.XDispatchResultListener;
import com.sun.star.frame.XStatusListener;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.EventObject;

import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.PlatformUI;

/**
 * Forwards a workbench command to the frame's ".uno:" dispatcher and mirrors the dispatcher's
 * enabled state through status callbacks.
 */
public class DelegateHandler extends AbstractHandler implements
		XStatusListener, XDispatchResultListener {

	private final static String CLAZZ = DelegateHandler.class.getName();
	private final static Logger logger = Logger.getLogger(DelegateHandler.class
			.getPackage().getName());

	public static final String SYNCMODE_ID = "com.ibm.symphony.command.SynchronizeMode"; //$NON-NLS-1$

	/**
	 * Set once the dispatcher lookup has been tried, so a failed lookup is not repeated on later
	 * calls.
	 */
	private boolean initilized = false;
	private boolean isAttachedListener = false;

	private String id;
	private Frame frame;
	private Dispatcher dispatcher;
	private boolean synchronizeMode = true;

	/**
	 * Shared arguments sent with every Save and SaveAs dispatch; they are copied into a new array
	 * before anything is appended.
	 */
	private static final PropertyValue[] builtinValues = {
			new PropertyValue("SynchronMode", 0, new Boolean(false), //$NON-NLS-1$
					PropertyState.DIRECT_VALUE),
	};

	/**
	 * Creates a handler that delegates the command to the frame's dispatcher.
	 */
	public DelegateHandler(String id, Frame frame, boolean synchronizeMode) {
		Assert.isNotNull(id);
		Assert.isNotNull(frame);

		this.id = id;
		this.frame = frame;
		this.synchronizeMode = synchronizeMode;

		// Starts disabled; isEnabled still reports true until a status listener is attached.
		setBaseEnabled(false);
	}

	/**
	 * Reports the handler as enabled until a status listener has been attached.
	 */
	public boolean isEnabled() {
		// Before the first status callback the real state is unknown, so the command stays usable.
		if (!isAttachedListener)
			return true;
		return super.isEnabled();
	}

	/**
	 * Call when dispose the handler
	 */
	public void dispose() {
		try {
			if (frame != null && dispatcher != null)
				dispatcher.removeListener(this);
		} catch (DisposedException de) {
		} finally {
			// Cleared in finally so the handler drops its references even if the dispatcher was
			// already disposed.
			frame = null;
			dispatcher = null;
		}
	}

	/**
	 * Called to inform when the state of a particular feature has changed.
	 * 
	 */
	public void statusChanged(FeatureStateEvent event) {
		setBaseEnabled(event.IsEnabled);
	}

	/**
	 * Called before the broadcaster is disposed.
	 * 
	 */
	public void disposing(EventObject event) {
		dispose();
	}

	/**
	 * Call when an action is triggered
	 * 
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		try {
			// Lazy lookup, done at most once; the same steps run in initXStatusListener, whichever
			// is called first.
			if (frame != null && dispatcher == null && !initilized) {
				// "Sym_SelectAll" is mapped to the "SelectAll" dispatch name.
				if (id.equalsIgnoreCase("Sym_SelectAll"))
					id = "SelectAll";
				initilized = true;
				dispatcher = frame.getDispatch(".uno:" + id); //$NON-NLS-1$
				if (dispatcher == null) {
					// With no dispatcher, marking the listener as attached stops later attach
					// attempts, and isEnabled then follows setBaseEnabled(false).
					isAttachedListener = true;
				}
			}

			if (!isAttachedListener && dispatcher != null) {
				dispatcher.addListener(this);
				isAttachedListener = true;
			}

 			// Focus goes back to the document part before dispatching; a missing window, page or
 			// part only logs a warning.
 			try {
 				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().setFocus();
 			} catch (NullPointerException e) {
 				logger.warning("Fail to set focus to document. " + e.getLocalizedMessage() );
 			}
 			
			// Save and SaveAs look up a dispatcher without the ".uno:" prefix and pass the
			// workbench command id as an extra "CommandID" argument.
			if (id.equalsIgnoreCase("Save") || id.equalsIgnoreCase("SaveAs")){ //$NON-NLS-1$ //$NON-NLS-2$
				Dispatcher reDispatcher = frame.getDispatch(id);
				if (reDispatcher != null){ 
					PropertyValue pPropertyValue = new PropertyValue();
					pPropertyValue.Name = "CommandID"; //$NON-NLS-1$
					pPropertyValue.Value = event.getCommand().getId();
					// Example: one built-in value plus "CommandID" gives a two-element array.
					PropertyValue[] dispatchValues = new PropertyValue[builtinValues.length + 1];
					System.arraycopy(builtinValues, 0, dispatchValues, 0, builtinValues.length);
					dispatchValues[builtinValues.length]= pPropertyValue;
					reDispatcher.dispatch( dispatchValues );
				}
			} else if (dispatcher != null) {
				// Other commands dispatch through the blocking utility so the UI can keep
				// responding while the call runs, which in synchronize mode lasts until the office
				// has run the command; without a dispatcher nothing is done.
				final PropertyValue[] values = { new PropertyValue("SynchronMode", 0, //$NON-NLS-1$
						Boolean.valueOf(synchronizeMode), PropertyState.DIRECT_VALUE) };
				BlockingUtility.runBlockingMethodWithUIInteraction( new Runnable(){
					public void run(){
						dispatcher.dispatch(values);
					}
				} );
			}
		} catch (DisposedException de) {
		} 

		return null;
	}

	public void dispatchFinished(DispatchResultEvent event) {
		return;
	}

	/**
	 * Looks up the dispatcher and attaches this handler as status listener without dispatching
	 * anything.
	 */
	public void initXStatusListener() {
		try {
			if (frame != null && dispatcher == null && !initilized) {
				if (id.equalsIgnoreCase("Sym_SelectAll"))
					id = "SelectAll";
				initilized = true;
				dispatcher = frame.getDispatch(".uno:" + id); //$NON-NLS-1$
				if (dispatcher == null) {
					isAttachedListener = true;
				}
			}
						
			if (!isAttachedListener && dispatcher != null) {
				dispatcher.addListener(this);
				isAttachedListener = true;
			}
			
		} catch (DisposedException e) {
		}
	}

}
