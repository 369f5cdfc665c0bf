/*
 * Manages listeners kept in an EventListenerList under the WeakEvent.class key, each wrapped in a
 * WeakEvent. fireWeakEvent passes each still-reachable listener to a FireListener and removes
 * wrappers whose target has been collected. removeWeakEvent drops one listener's wrapper, and
 * clearWeakEvents drops them all. All three methods skip entries under other keys.
 */
package com.ralvavan.events;

import com.ralvavan.utils.EventListenerList;

public class WeakEventUtils
{
	public static <Listener> void fireWeakEvent(Object sender, EventListenerList eventList, FireListener<Listener, Object> fireListener)
	{
		fireWeakEvent(sender, eventList, fireListener, null);
	}

	public static <Listener, Args> void fireWeakEvent(Object sender, EventListenerList eventList, FireListener<Listener, Args> fireListener, Args args)
	{
		// Notify live weak listeners; drop the ones already collected
		Object[] listeners = eventList.getListenerList();
		// Walks the class/listener pairs from first to last, checking only the class slot of each
		// pair.
		for (int i = 0; i < listeners.length; i += 2)
		{
			if (listeners[i] == WeakEvent.class)
			{
				@SuppressWarnings("unchecked")
				WeakEvent<Listener> wListener = (WeakEvent<Listener>) listeners[i + 1];
				// A null target means the listener was garbage-collected, so its wrapper is
				// removed instead of being called; stale entries are cleaned up only when events
				// fire.
				Listener listenerRef = wListener.getRef();
				if (listenerRef != null)
					fireListener.process(sender, listenerRef, args);
				else eventList.remove(WeakEvent.class, wListener);
			}
		}
	}

	public static <Listener> void removeWeakEvent(EventListenerList eventList, Listener l)
	{
		// Remove the weak wrapper of the given listener along with any collected ones
		Object[] listeners = eventList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2)
		{
			if (listeners[i] == WeakEvent.class)
			{
				@SuppressWarnings("unchecked")
				WeakEvent<Listener> wListener = (WeakEvent<Listener>) listeners[i + 1];
				Listener listener = wListener.getRef();
				// Matches the listener by identity, not equals, and also removes any wrappers
				// whose target is already gone.
				if (listener == null || listener == l)
					eventList.remove(WeakEvent.class, wListener);
			}
		}
	}

	public static <Listener> void clearWeakEvents(EventListenerList eventList)
	{
		Object[] listeners = eventList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2)
		{
			if (listeners[i] == WeakEvent.class)
			{
				@SuppressWarnings("unchecked")
				WeakEvent<Listener> wListener = (WeakEvent<Listener>) listeners[i + 1];
				eventList.remove(WeakEvent.class, wListener);
			}
		}
	}

	/**
	 * Only wraps the listener; the result must be added to a list under WeakEvent.class for the
	 * methods above to see it.
	 */
	public static <T> WeakEvent<T> create(T t)
	{
		return new WeakEvent<T>(t);
	}
}
