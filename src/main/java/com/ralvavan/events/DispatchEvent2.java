/*
 * Two-argument callback for DispatchListenersManager.perform, which calls dispatch on each
 * non-null listener stored under the constructor's class and passes both values through unchanged.
 */
package com.ralvavan.events;

public abstract class DispatchEvent2<T, Param1, Param2>
{
	private Class<T> _genericClass = null;

	public DispatchEvent2(final Class<T> genericClass)
	{
		_genericClass = genericClass;
	}

	public Class<T> getGenericClass()
	{
		return _genericClass;
	}

	public abstract void dispatch(final T className, Param1 param1, Param2 param2);
}
