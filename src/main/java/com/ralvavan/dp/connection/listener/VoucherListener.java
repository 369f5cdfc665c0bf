package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener interface for the login voucher request.
 * 
 * 
 */
public interface VoucherListener
{
	/**
	 * Gives both a message and an error; no nullness annotations are declared for either.
	 */
	public void onVoucherFinished(String message, ConnectionError connectionError);
}
