/*
 * Callback for account metadata retrieval, carrying the ConnectionError and an encoded image
 * string.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface AccountMetadatasListener
{
	void onAccountMetadatasRetrieved(ConnectionError connectionError, String encodedImageData);
}
