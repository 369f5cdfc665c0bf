/*
 * Single callback that reports the outcome of establishing a connection through a ConnectionError.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnConnectionEstablishedListener
{
	void onConnectionEtablished(ConnectionError connectionError);
}
