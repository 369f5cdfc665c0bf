/*
 * Four-argument form of the dispatch callback: perform looks up listeners by the constructor's
 * class and hands each non-null one to dispatch with the four values.
 */
package com.ralvavan.events;

public abstract class DispatchEvent4<T, Param1, Param2, Param3, Param4>
{
	private Class<T> _genericClass = null;

	public DispatchEvent4(final Class<T> genericClass)
	{
		_genericClass = genericClass;
	}

	public Class<T> getGenericClass()
	{
		return _genericClass;
	}

	public abstract void dispatch(final T className, Param1 param1, Param2 param2, Param3 param3,
			Param4 param4);
}
