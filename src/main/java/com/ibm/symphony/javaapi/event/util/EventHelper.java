/*
 * Keeps one static listener list shared by all callers and guarded by its own monitor. Each fire
 * method takes a snapshot through copy() and then calls the listeners outside the lock, so a
 * listener that adds or removes listeners during an event changes only later events. The three
 * fire methods match the listener's three callbacks and share no state beyond the list.
 */
package com.ibm.symphony.javaapi.event.util;

import com.ibm.symphony.javaapi.event.CloseEvent;
import com.ibm.symphony.javaapi.event.Event;
import com.ibm.symphony.javaapi.event.EventListener;
import com.ibm.symphony.javaapi.event.SaveAsEvent;
import com.ibm.symphony.javaapi.event.SaveEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates the document events and sends them to the registered listeners. A failing listener is
 * logged and does not keep the others from the event.
 */
public class EventHelper {
	private static final Logger logger = Logger.getLogger(EventHelper.class.getPackage().getName());

	private static final List listeners = new ArrayList();

	public static void addListener(EventListener listener) {
		synchronized (listeners) {
			// Adding a listener that is already present, by equals, keeps a single entry, so it is
			// told once per event.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public static void removeListener(EventListener listener) {
		synchronized (listeners) {
			// Removing a listener that is not registered changes nothing.
			listeners.remove(listener);
		}
	}

	public static int listenersCount() {
		synchronized (listeners) {
			return listeners.size();
		}
	}

	public static CloseEvent createCloseEvent(Object component, String fullName) {
		return new CloseEvent(component, fullName);
	}

	public static SaveEvent createSaveEvent(Object component) {
		return new SaveEvent(component);
	}

	public static SaveAsEvent createSaveAsEvent(Object component) {
		return new SaveAsEvent(component);
	}

	/**
	 * Every listener is asked, even after one has cancelled.
	 * 
	 * @return true if a listener cancelled the action
	 */
	public static boolean firePreCancelEvent(Event event) {
		EventListener[] all = copy();
		boolean canceled = false;
		for (int i = 0; i < all.length; i++) {
			try {
				// The answers are ORed: listeners answering false, true, false give true, and the
				// third is still asked.
				if (all[i].preCancelEvent(event))
					canceled = true;
			} catch (RuntimeException e) {
				// Only RuntimeException is caught; an Error ends the loop and skips the remaining
				// listeners.
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return canceled;
	}

	public static void firePreEvent(Event event) {
		EventListener[] all = copy();
		for (int i = 0; i < all.length; i++) {
			try {
				all[i].preEvent(event);
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	public static void firePostEvent(Event event) {
		EventListener[] all = copy();
		for (int i = 0; i < all.length; i++) {
			try {
				all[i].postEvent(event);
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	private static EventListener[] copy() {
		synchronized (listeners) {
			// The array is taken under the lock, so a concurrent add or remove cannot disturb a
			// loop that is running.
			return (EventListener[]) listeners.toArray(new EventListener[listeners.size()]);
		}
	}
}
