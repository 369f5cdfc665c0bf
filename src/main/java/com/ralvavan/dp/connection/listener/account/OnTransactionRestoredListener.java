/*
 * Callback for a transaction restore, carrying the ConnectionError plus a message string.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnTransactionRestoredListener
{
	public void onTransactionRestored(ConnectionError connectionError, String message);
}
