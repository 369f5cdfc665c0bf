/*
 * Mutable pair of event values handed to GenericEvent2.performed; the constructor sets both, and
 * the setters can replace either.
 */
package com.ralvavan.events;

public class EventArgs2<V1, V2>
{
	private V1 _v1;
	private V2 _v2;

	public V1 getValue1()
	{
		return _v1;
	}

	public void setValue1(V1 _v1)
	{
		this._v1 = _v1;
	}

	public V2 getValue2()
	{
		return _v2;
	}

	public void setValue2(V2 _v2)
	{
		this._v2 = _v2;
	}

	public EventArgs2(V1 param1, V2 param2)
	{
		this._v1 = param1;
		this._v2 = param2;
	}
}
