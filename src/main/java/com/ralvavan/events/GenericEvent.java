/*
 * Listener interface receiving the sender and a one-value EventArgs payload.
 */
package com.ralvavan.events;

public interface GenericEvent <T> extends java.util.EventListener
{
	public void performed(Object sender, EventArgs<T> e);
}
