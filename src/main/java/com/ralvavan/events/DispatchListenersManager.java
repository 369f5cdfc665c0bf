/*
 * Keeps one process-wide registry from a class key to a list of listeners and runs DispatchEvent
 * callbacks over it. addListener and removeListener maintain the per-class lists. Each perform
 * overload reads the class key from its event, finds that list and calls dispatch once per
 * non-null listener. An event reaches only listeners registered under exactly the class it
 * reports, not subclasses or interfaces.
 */
package com.ralvavan.events;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("unchecked")
public class DispatchListenersManager
{
	/**
	 * A key's list is created on its first addListener and removeListener never deletes the key;
	 * the copy-on-write lists let a dispatch pass iterate a snapshot while listeners are added or
	 * removed.
	 */
	private HashMap<Class<?>, CopyOnWriteArrayList<?>> _map = new HashMap<Class<?>, CopyOnWriteArrayList<?>>();
	/**
	 * The holder class defers creating the instance until getInstance or releaseInstance first
	 * touches it; sInstance is not final so releaseInstance can replace it.
	 */
	private static class DispatchListenersManagerHolder
	{
		private static DispatchListenersManager sInstance = new DispatchListenersManager();
	}
	private DispatchListenersManager()
	{
	}
	
	public static DispatchListenersManager getInstance()
	{
		return DispatchListenersManagerHolder.sInstance;
	}
	
	/**
	 * An exception thrown by any dispatch is caught and printed below, and the remaining listeners
	 * of that pass are skipped; the other overloads behave the same way.
	 */
	public <T> void perform(final DispatchEvent<T> disp)
	{
		try
		{
			final Class<T> c = disp.getGenericClass();
			if (_map.containsKey(c))
			{
				final CopyOnWriteArrayList<T> events = (CopyOnWriteArrayList<T>) _map.get(c);
				if (events != null && events.size() > 0)
					for (final T lst : events)
					{
						if (lst != null)
							disp.dispatch(lst);
					}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public <T, Param1> void perform(final DispatchEvent1<T, Param1> disp, Param1 param1)
	{
		try
		{
			final Class<T> c = disp.getGenericClass();
			if (_map.containsKey(c))
			{
				final CopyOnWriteArrayList<T> events = (CopyOnWriteArrayList<T>) _map.get(c);

				if (events != null && events.size() > 0)
					for (final T lst : events)
					{
						if (lst != null)
							disp.dispatch(lst, param1);
					}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public <T, Param1, Param2> void perform(final DispatchEvent2<T, Param1, Param2> disp, Param1 param1, Param2 param2)
	{
		try
		{
			final Class<T> c = disp.getGenericClass();
			if (_map.containsKey(c))
			{
				final CopyOnWriteArrayList<T> events = (CopyOnWriteArrayList<T>) _map.get(c);

				if (events != null && events.size() > 0)
					for (final T lst : events)
					{
						if (lst != null)
							disp.dispatch(lst, param1, param2);
					}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public <T, Param1, Param2, Param3> void perform(final DispatchEvent3<T, Param1, Param2, Param3> disp, Param1 param1, Param2 param2, Param3 param3)
	{
		try
		{
			final Class<T> c = disp.getGenericClass();
			if (_map.containsKey(c))
			{
				final CopyOnWriteArrayList<T> events = (CopyOnWriteArrayList<T>) _map.get(c);
				if (events != null && events.size() > 0)
					for (final T lst : events)
					{
						if (lst != null)
							disp.dispatch(lst, param1, param2, param3);
					}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public <T, Param1, Param2, Param3, Param4> void perform(final DispatchEvent4<T, Param1, Param2, Param3, Param4> disp, Param1 param1, Param2 param2,
			Param3 param3, Param4 param4)
	{
		try
		{
			final Class<T> c = disp.getGenericClass();
			if (_map.containsKey(c))
			{
				final CopyOnWriteArrayList<T> events = (CopyOnWriteArrayList<T>) _map.get(c);
				if (events != null && events.size() > 0)
					for (final T lst : events)
					{
						if (lst != null)
							disp.dispatch(lst, param1, param2, param3, param4);
					}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the first type argument of the event's direct superclass, so an anonymous new
	 * DispatchEvent<Foo>(Foo.class){...} yields Foo.class. Returns null when that superclass is
	 * not parameterized; the cast throws ClassCastException when the argument is not a plain
	 * class, such as List<String>.
	 */
	public <T> Class<?> getGenericClass(final DispatchEvent<T> disp)
	{
		Class<?> result = null;
		Type type = disp.getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType)
		{
			ParameterizedType pt = (ParameterizedType) type;
			result = (Class<?>) pt.getActualTypeArguments()[0];
		}
		return result;
	}

	/**
	 * Null listeners are ignored, and a listener already in the list by equals is not added again,
	 * so each keeps its first-registration position.
	 */
	public <T> void addListener(final Class<T> c, final T listener)
	{
		if (listener == null)
			return;
		
		if (!_map.containsKey(c))
			_map.put(c, new CopyOnWriteArrayList<T>());

		final CopyOnWriteArrayList<T> eventList = ((CopyOnWriteArrayList<T>) _map.get(c));
		if (!eventList.contains(listener))
			eventList.add(listener);
	}
	
	/**
	 * Matches by equals and does nothing for a null listener or an unregistered class; the key
	 * stays in the map even if its list becomes empty.
	 */
	public <T> void removeListener(final Class<?> c, final T listener)
	{
		if (listener == null)
			return;
		
		if (_map.containsKey(c))
		{
			final CopyOnWriteArrayList<T> eventList = ((CopyOnWriteArrayList<T>) _map.get(c));
			eventList.remove(listener);
		}
	}
	
	/**
	 * Clears the old instance's map first so a caller still holding it sees no listeners, then
	 * installs an empty manager that later getInstance calls return.
	 */
	public static void releaseInstance()
	{
		if(DispatchListenersManagerHolder.sInstance != null)
			DispatchListenersManagerHolder.sInstance._map.clear();

		DispatchListenersManagerHolder.sInstance = new DispatchListenersManager();
	}
}
