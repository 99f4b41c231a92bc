package com.ibm.symphony.ui.common;

import org.eclipse.core.runtime.ListenerList;

/**
 * Manages shutdown of the various personalities
 */
public class PlatformShutDownBroadcaster {

	private static PlatformShutDownBroadcaster instance = null;

	private ListenerList shutDownListeners = new ListenerList();

	private PlatformShutDownBroadcaster() {
	}

	/**
	 * Lazy creation without synchronization; two threads calling this at the same moment can each
	 * create an instance.
	 */
	public static PlatformShutDownBroadcaster getInstance() {
		if (instance == null) {
			instance = new PlatformShutDownBroadcaster();
		}
		return instance;
	}

	/**
	 * Called when the user absolutely needs to close a personality
	 * 
	 * @param personalityId
	 *            The id of the personality being shutdown
	 * 
	 * @return <b>true</b> if all listeners acknowledged shutdown of the given
	 *         personality
	 */
	public boolean firePersonalityShutdownEvent(String personalityId) {
		try {
			// The array is a snapshot, so listeners added or removed during notification do not
			// affect this pass.
			Object[] listeners = shutDownListeners.getListeners();
			int listenersSize = listeners != null ? listeners.length : 0;
			Object listener = null;
			for (int i = 0; i < listenersSize; i++) { // Notify each listener
														// individually
				listener = listeners[i];
				// Only IShutDownListener entries are asked; any other object in the list is
				// skipped and counts as agreeing.
				if (listener instanceof IShutDownListener) {
					// If any listener cancels shutdown, bail immediately.
					if (!((IShutDownListener) listener).handlePersonalityShutdown(personalityId))
						return false;

				}
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Called when shutting down
	 * 
	 * @return <b>true</b> if all listeners acknowledged shutdown
	 */
	public boolean firePlatformShutdownEvent() {
		try {
			// Same rules as the personality event: a snapshot, the first refusal stops the loop,
			// and a throw counts as refusal.
			Object[] listeners = shutDownListeners.getListeners();
			int listenersSize = listeners != null ? listeners.length : 0;
			Object listener = null;
			for (int i = 0; i < listenersSize; i++) { // Notify each listener
														// individually
				listener = listeners[i];
				if (listener instanceof IShutDownListener) {
					// If any listener cancels shutdown, bail immediately.
					if (!((IShutDownListener) listener).handleShutdown())
						return false;

				}
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Null listeners are dropped here, so the fire methods never see a null entry added through
	 * this call.
	 */
	public void addShutDownListener(IShutDownListener newListener) {
		try {
			if (newListener != null) {
				shutDownListeners.add(newListener);
			}
		} catch (Throwable t) {
			// ignored
		}
	}

	public void removeShutDownListener(IShutDownListener toBeRemovedListener) {
		try {
			if (toBeRemovedListener != null) {
				shutDownListeners.remove(toBeRemovedListener);
			}
		} catch (Throwable t) {
			// ignored
		}
	}

	/**
	 * Returns the live list, so changes made through it bypass the null checks in add and remove.
	 */
	public ListenerList getShutDownListeners() {
		return shutDownListeners;
	}
}
