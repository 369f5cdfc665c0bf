/*
 * A kind of change, each kind carrying an int code: -1, 0 or 1.
 */
package com.ralvavan.tasks;

public enum ChangeType
{
	NONE(-1),
	ADDED(0),
	REMOVED(1);

	private int _change = 0;
	
	private ChangeType(int change)
	{
		_change = change;
	}
	
	public int getChange()
	{
		return _change;
	}
	
}
