/*
 * One-argument callback keyed by the constructor's class; since dispatch is empty here, a subclass
 * that doesn't override it does nothing.
 */
package com.ralvavan.events;

public abstract class DispatchEvent1<T, Param1>
{
	private Class<T> _genericClass = null;

	public DispatchEvent1(final Class<T> genericClass)
	{
		_genericClass = genericClass;
	}

	public Class<T> getGenericClass()
	{
		return _genericClass;
	}

	public void dispatch(final T className, Param1 param1)
	{

	};
}
