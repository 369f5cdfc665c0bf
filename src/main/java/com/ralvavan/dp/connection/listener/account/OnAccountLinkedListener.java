/*
 * Callback that reports the outcome of linking an account through a ConnectionError.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnAccountLinkedListener
{
	void onAccountLinked(ConnectionError connectionError);
}
