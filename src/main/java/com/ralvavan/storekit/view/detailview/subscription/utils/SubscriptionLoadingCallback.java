/*
 * Callback reporting whether subscription loading is busy, cancellable, and its message.
 */
package com.ralvavan.storekit.view.detailview.subscription.utils;

public interface SubscriptionLoadingCallback {

    void loading(boolean loading, boolean cancellable, String message);

}
