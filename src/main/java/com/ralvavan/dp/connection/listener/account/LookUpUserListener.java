package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener interface for the user look up request.
 * 
 * 
 */
public interface LookUpUserListener
{
	/**
	 * Gives the availability flag together with the error.
	 */
	public void onLookUpUserFinished(boolean isUserAccountAvailable, ConnectionError connectionError);
}
