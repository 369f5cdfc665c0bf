package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener interface for the account look up request.
 * 
 * 
 */
public interface LookUpAccountListener
{
	/**
	 * Only the error is passed; no account data comes with the callback.
	 */
	public void onLookUpAccountFinished(ConnectionError connectionError);
}
