/*
 * Callback that Event.dispatch calls with the sender and the message.
 */
package com.ralvavan.events;

public interface EventListener<M>
{
	public void onNotify(Object source, M message);
}
