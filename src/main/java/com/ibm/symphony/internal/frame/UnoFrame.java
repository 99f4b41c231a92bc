/*
 * Wraps an office XFrame as a Frame whose UNO calls are sent through BlockingUtility. getDispatch
 * turns a command into a parsed URL with toURL, asks the frame for its dispatch and wraps it in an
 * UnoDispatcher. addDispatchDelegate stores delegates in a map keyed by the URL's Main and
 * registers one DelegateInterceptor on the first call. That interceptor reads the map on every
 * query: it wraps a delegated command in a DelegateDispatch and passes every other query to the
 * office's slave provider. The delegates map is shared between callers and the office's queries,
 * so all access to it holds its lock.
 */
package com.ibm.symphony.internal.frame;

import com.ibm.symphony.core.SuperODCPlugin;
import com.ibm.symphony.frame.DispatchDelegate;
import com.ibm.symphony.frame.Dispatcher;
import com.ibm.symphony.frame.Frame;
import com.ibm.symphony.internal.util.BlockingUtility;
import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.DispatchDescriptor;
import com.sun.star.frame.DispatchResultEvent;
import com.sun.star.frame.DispatchResultState;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.XController;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XDispatchProviderInterception;
import com.sun.star.frame.XDispatchProviderInterceptor;
import com.sun.star.frame.XDispatchResultListener;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XNotifyingDispatch;
import com.sun.star.frame.XStatusListener;
import com.sun.star.lib.uno.helper.WeakBase;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.URL;
import com.sun.star.util.XURLTransformer;

import java.util.HashMap;
import java.util.Map;

/**
 * A Frame over an office XFrame. Commands given to a DispatchDelegate are taken by a dispatch
 * interceptor on the frame, so the office's own menus and keys reach the delegate too. The UNO
 * calls that can make the office call back run through BlockingUtility.
 */
public class UnoFrame implements Frame {

	private final XFrame frame;

	/** Command URL (".uno:Save") to DispatchDelegate */
	private final Map delegates = new HashMap();

	/**
	 * Created once, under the delegates lock, by the first addDispatchDelegate; later delegates
	 * only go into the map, which the registered interceptor reads on each query.
	 */
	private DelegateInterceptor interceptor = null;

	public UnoFrame(XFrame frame) {
		this.frame = frame;
	}

	public String getName() {
		return frame.getName();
	}

	public XController getController() {
		return frame.getController();
	}

	public Dispatcher getDispatch(String command) {
		final URL url = toURL(command);
		// A one-element array lets the Runnable hand the dispatch back to this method after
		// BlockingUtility has run it.
		final XDispatch[] dispatch = new XDispatch[1];
		BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
			public void run() {
				XDispatchProvider provider = UnoRuntime.queryInterface(XDispatchProvider.class, frame);
				dispatch[0] = provider.queryDispatch(url, "", 0); //$NON-NLS-1$
			}
		});
		return dispatch[0] == null ? null : new UnoDispatcher(dispatch[0], url);
	}

	public void addDispatchDelegate(String command, DispatchDelegate delegate) {
		synchronized (delegates) {
			// Keying by the parsed Main makes "Save" and ".uno:Save?x=1" share one entry, so a
			// later delegate for the command replaces the earlier one.
			delegates.put(toURL(command).Main, delegate);
			// Registration runs after the lock is released, so the blocking UNO call, during which
			// the office may call back, does not hold the lock that queryDispatch takes.
			if (interceptor != null)
				return;
			interceptor = new DelegateInterceptor();
		}
		BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
			public void run() {
				XDispatchProviderInterception interception = UnoRuntime.queryInterface(
						XDispatchProviderInterception.class, frame);
				interception.registerDispatchProviderInterceptor(interceptor);
			}
		});
	}

	public void updateDispatches() {
		BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
			public void run() {
				frame.contextChanged();
			}
		});
	}

	public void activate() {
		BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable() {
			public void run() {
				frame.activate();
			}
		});
	}

	public void deactivate() {
		BlockingUtility.runBlockingMethodWithUIInteraction(new Runnable() {
			public void run() {
				frame.deactivate();
			}
		});
	}

	/**
	 * ".uno:Save", "Save" and ".uno:Save?x=1" all give the URL whose Main is ".uno:Save".
	 */
	private static URL toURL(String command) {
		URL[] url = new URL[] { new URL() };
		// A command without a colon gets the ".uno:" protocol: "Save" becomes ".uno:Save", while
		// ".uno:Save" is kept as it is.
		url[0].Complete = command.indexOf(':') < 0 ? ".uno:" + command : command; //$NON-NLS-1$
		try {
			XURLTransformer transformer = UnoRuntime.queryInterface(XURLTransformer.class,
					SuperODCPlugin.getDefault().getConnectionService().getServiceFactory()
							.createInstance("com.sun.star.util.URLTransformer")); //$NON-NLS-1$
			// parseStrict fills the remaining URL fields, Main among them, from Complete in place,
			// which is why the URL is passed in an array.
			transformer.parseStrict(url);
		} catch (com.sun.star.uno.Exception e) {
			// A failure to create the transformer is rethrown unchecked, so getDispatch and
			// addDispatchDelegate declare no checked exception.
			throw new com.sun.star.uno.RuntimeException(e.getMessage());
		}
		return url[0];
	}

	private static class UnoDispatcher implements Dispatcher {
		private final XDispatch dispatch;

		private final URL url;

		UnoDispatcher(XDispatch dispatch, URL url) {
			this.dispatch = dispatch;
			this.url = url;
		}

		public void addListener(final XStatusListener listener) {
			BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
				public void run() {
					dispatch.addStatusListener(listener, url);
				}
			});
		}

		public void removeListener(final XStatusListener listener) {
			BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
				public void run() {
					dispatch.removeStatusListener(listener, url);
				}
			});
		}

		public void dispatch(final PropertyValue[] args) {
			BlockingUtility.runBlockingMethodWithCallBack(new Runnable() {
				public void run() {
					dispatch.dispatch(url, args);
				}
			});
		}
	}

	/**
	 * Hands the delegated commands to their delegates and every other query to the office.
	 */
	private class DelegateInterceptor extends WeakBase implements XDispatchProviderInterceptor {
		private XDispatchProvider slave;

		private XDispatchProvider master;

		public XDispatch queryDispatch(URL url, String target, int flags) {
			DispatchDelegate delegate;
			synchronized (delegates) {
				// Falls back to Complete when Main is empty.
				delegate = (DispatchDelegate) delegates.get(url.Main.length() > 0 ? url.Main : url.Complete);
			}
			// The office's dispatch is fetched even for a delegated command, so that
			// DelegateDispatch can report the office's state for it.
			XDispatch office = slave == null ? null : slave.queryDispatch(url, target, flags);
			if (delegate != null)
				return new DelegateDispatch(delegate, office);
			return office;
		}

		public XDispatch[] queryDispatches(DispatchDescriptor[] descriptors) {
			XDispatch[] dispatches = new XDispatch[descriptors.length];
			// Each descriptor is answered as a single query, so delegates also apply to batched
			// queries.
			for (int i = 0; i < descriptors.length; i++)
				dispatches[i] = queryDispatch(descriptors[i].FeatureURL, descriptors[i].FrameName, descriptors[i].SearchFlags);
			return dispatches;
		}

		public XDispatchProvider getSlaveDispatchProvider() {
			return slave;
		}

		public void setSlaveDispatchProvider(XDispatchProvider provider) {
			slave = provider;
		}

		public XDispatchProvider getMasterDispatchProvider() {
			return master;
		}

		public void setMasterDispatchProvider(XDispatchProvider provider) {
			master = provider;
		}
	}

	/**
	 * Runs a delegated command; its state is the state of the office's own dispatch of the command,
	 * or enabled when the office has none.
	 */
	private static class DelegateDispatch extends WeakBase implements XNotifyingDispatch {
		private final DispatchDelegate delegate;

		private final XDispatch office;

		DelegateDispatch(DispatchDelegate delegate, XDispatch office) {
			this.delegate = delegate;
			this.office = office;
		}

		public void dispatch(URL url, PropertyValue[] args) {
			// The URL is ignored; the delegate receives only the arguments.
			delegate.dispatch(args);
		}

		public void dispatchWithNotification(URL url, PropertyValue[] args, XDispatchResultListener listener) {
			delegate.dispatch(args);
			// Success is reported as soon as the delegate returns; nothing the delegate did is
			// checked.
			if (listener != null)
				listener.dispatchFinished(new DispatchResultEvent(this, DispatchResultState.SUCCESS, null));
		}

		public void addStatusListener(XStatusListener listener, URL url) {
			if (office != null)
				office.addStatusListener(listener, url);
			else
				listener.statusChanged(new FeatureStateEvent(this, url, "", true, false, null)); //$NON-NLS-1$
		}

		public void removeStatusListener(XStatusListener listener, URL url) {
			// With no office dispatch, nothing was registered, so there is nothing to remove.
			if (office != null)
				office.removeStatusListener(listener, url);
		}
	}
}
