/*
 * Callback that reports the outcome of unlinking an account through a ConnectionError.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnAccountUnlinkedListener
{
	public void onAccountUnlinked(ConnectionError connectionError);
}
