/*
 * Callback reporting the outcome of a purchases reset through one connection error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnKioskKitPurchasesResetListener {
	
	public void onPurchasesReset(ConnectionError resetError);

}
