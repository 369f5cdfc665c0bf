/*
 * Callback that reports the outcome of a password reset through a ConnectionError.
 */
package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnResetPasswordListener
{
	void onResetPassword(ConnectionError connectionError);
}
