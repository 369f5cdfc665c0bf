/*
 * Mutable holder for a single event value passed to GenericEvent.performed; the no-argument
 * constructor leaves the value null.
 */
package com.ralvavan.events;

public class EventArgs<V1>
{
	private V1 _v1;
	
	public V1 getValue1()
	{
		return _v1;
	}
	
	public void setParams(V1 params)
	{
		this._v1 = params;
	}
	
	public EventArgs()
	{
		
	}
	
	public EventArgs(V1 params)
	{
		this._v1 = params;
	}
}
