/*
 * Listener interface receiving the sender and a two-value EventArgs2 payload.
 */
package com.ralvavan.events;

public interface GenericEvent2<V1, V2> extends java.util.EventListener
{
	public void performed(Object sender, EventArgs2<V1, V2> e);
}
