/*
 * Keeps listeners in the order they were added, duplicates allowed, and calls onNotify on each
 * with the source and message.
 */
package com.ralvavan.events;

import android.annotation.SuppressLint;

import java.util.concurrent.CopyOnWriteArrayList;

public class Event<M>
{
	private CopyOnWriteArrayList<EventListener<M>> listeners;

    @SuppressLint("NewApi")
	public void add(EventListener<M> listener)
	{
		if (listeners == null)
			listeners = new CopyOnWriteArrayList<EventListener<M>>();

		if (listener != null)
			listeners.add(listener);
	}

	public void dispatch(Object source, M message)
	{
		// Iterating the copy-on-write list walks a snapshot, so listeners added or removed from
		// inside onNotify take effect on the next dispatch.
		CopyOnWriteArrayList<EventListener<M>> local = listeners;

		if (local != null)
			for (EventListener<M> listener : local)
				listener.onNotify(source, message);
	}

	public void remove(EventListener<?> listener)
	{
		if (listeners != null && listener != null)
			listeners.remove(listener);
	}
}
