/*
 * Extends the deep-link handler contract with a setter for a kiosk dialog listener.
 */
package com.ralvavan.storekit.controller;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;

public interface StoreKitDeepLinkHandlerInterface extends DeepLinkHandlerInterface {
	
	void setDialogListener(KioskDialogListener kioskDialogListener);
}
