/*
 * Callback that reports through a boolean whether connection helper initialization succeeded.
 */
package com.ralvavan.dp.connection.listener;

public interface OnConnectionHelperInitializedListener
{

	public void onConnectionHelperInitialized(boolean status);
}
