/*
 * Strategy that performs one listener call, given the sender, the listener and the event
 * arguments.
 */
package com.ralvavan.events;

public interface FireListener<Listener, Args>
{
	public void process(Object sender, Listener listener, Args args);
}
