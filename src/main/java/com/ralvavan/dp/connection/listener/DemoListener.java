package com.ralvavan.dp.connection.listener;

/**
 * Listener interface for demo callback
 *
 */
public interface DemoListener
{
	/**
	 * Takes no arguments, so the callback carries no result or error.
	 */
	void onDemoEnabled();
}
