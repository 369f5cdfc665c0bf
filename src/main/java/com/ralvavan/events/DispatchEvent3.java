/*
 * Three-argument form of the dispatch callback: perform looks up listeners by the constructor's
 * class and forwards the three values to each one.
 */
package com.ralvavan.events;

public abstract class DispatchEvent3<T, Param1, Param2, Param3>
{
	private Class<T> _genericClass = null;

	public DispatchEvent3(final Class<T> genericClass)
	{
		_genericClass = genericClass;
	}

	public Class<T> getGenericClass()
	{
		return _genericClass;
	}

	public abstract void dispatch(final T className, Param1 param1, Param2 param2, Param3 param3);
}
