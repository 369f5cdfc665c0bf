/*
 * Walks an EventListenerList and hands each listener, with sender and arguments, to a FireListener
 * that makes the actual call. fireEvent visits every entry from last to first, while
 * fireTypedEvent visits only those registered under one listener class.
 */
package com.ralvavan.events;

import com.ralvavan.utils.EventListenerList;

public class EventUtils
{
	public static <Listener> void fireEvent(Object sender, EventListenerList eventList, FireListener<Listener, Object> fireListener)
	{
		fireEvent(sender, eventList, fireListener, null);
	}

	public static <Listener, Args> void fireEvent(Object sender, EventListenerList eventList, FireListener<Listener, Args> fireListener, Args args)
	{
		// The array is read as class/listener pairs: starting at length-2 and stepping back by 2,
		// slot i+1 is the listener, so with three listeners (length 6) slots 5, 3 and 1 are
		// visited.
		Object[] listeners = eventList.getListenerList();
		// Process the listeners in last to first order
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			@SuppressWarnings("unchecked")
			Listener listener = (Listener) listeners[i + 1]; // Lookup the listener
			fireListener.process(sender, listener, args);
		}
	}

	@SuppressWarnings("unchecked")
	public static <Listener extends java.util.EventListener, Args> void fireTypedEvent(Class<Listener> listenerClass, Object sender, EventListenerList eventList, FireListener<Listener, Args> fireListener,
			Args args)
	{
		// Use EventListenerList to find the listeners
		Listener[] listeners = eventList.getListeners(listenerClass);
		// Forward event
		for (Listener l : listeners)
			fireListener.process(sender, l, args);
	}
}
