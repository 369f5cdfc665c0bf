/*
 * Listener interface notified with only the sender, carrying no arguments.
 */
package com.ralvavan.events;

public interface SimpleEvent extends java.util.EventListener
{
	public void performed(Object sender);
}
