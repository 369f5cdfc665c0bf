package com.ralvavan.dp.connection.listener;

/**
 * Listener interface for resume connection callback
 * 
 */
public interface ResumeListener
{
	/**
	 * Takes no arguments; the disconnect carries no error value.
	 */
	public void onAccountRemotelyDisconnected();
}
