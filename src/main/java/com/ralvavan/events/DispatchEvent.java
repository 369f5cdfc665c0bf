/*
 * Callback run by DispatchListenersManager.perform on each non-null listener registered under the
 * constructor's class key.
 */
package com.ralvavan.events;

public abstract class DispatchEvent<T>
{
	private Class<T> _genericClass = null;
	
	public DispatchEvent(final Class<T> genericClass)
	{
		_genericClass = genericClass;
	}

	public Class<T> getGenericClass()
	{
		return _genericClass;
	}

	public abstract void dispatch(final T className);
}
