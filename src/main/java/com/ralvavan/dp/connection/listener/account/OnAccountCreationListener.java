/*
 * Callback that reports the outcome of account creation through a ConnectionError.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnAccountCreationListener
{
	void onAccountCreationFinished(ConnectionError connectionError);
}
