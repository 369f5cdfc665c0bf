/*
 * Wraps a listener in a weak reference so holding the wrapper does not keep it reachable; getRef
 * returns null once it is collected.
 */
package com.ralvavan.events;

import java.lang.ref.WeakReference;

public class WeakEvent<T> implements java.util.EventListener
{
	WeakReference<T> ref;
	
	public T getRef()
	{
		return ref.get();
	}
	
	public WeakEvent(T listener)
	{
		ref = new WeakReference<T>( listener );
	}
}
