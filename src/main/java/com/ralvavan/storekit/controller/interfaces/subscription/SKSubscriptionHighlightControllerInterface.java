/*
 * Asks about one sku, and the answer comes through Listener as two separate flags: subscribed and
 * bought.
 */
package com.ralvavan.storekit.controller.interfaces.subscription;

public interface SKSubscriptionHighlightControllerInterface {

    void isSubscribed(String sku, Listener listener);

    interface Listener {

        void onSubscriptionStatusGot(boolean isSubscribed, boolean hasBeenBought);
    }
}
