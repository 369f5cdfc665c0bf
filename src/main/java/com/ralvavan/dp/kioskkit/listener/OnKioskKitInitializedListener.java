/*
 * Initialization callback whose flag tells whether the kit instance is new.
 */
package com.ralvavan.dp.kioskkit.listener;

public interface OnKioskKitInitializedListener {

	void onKioskKitInitialized(boolean newKioskKit);

}
