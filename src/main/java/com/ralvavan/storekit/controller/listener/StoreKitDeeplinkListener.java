/*
 * Callbacks for buy and read deeplinks; only the two received callbacks return a boolean.
 */
package com.ralvavan.storekit.controller.listener;

public interface StoreKitDeeplinkListener {
    public boolean onBuyReceived();

    public boolean onReadReceived();

    public void onBuyCanceled();

    public void onReadCanceled();
}
