/*
 * Single purchase callback with nullable product and receipt values and a non-null
 * PurchaseCallbackType telling the receiver how to handle the outcome.
 */
package com.ralvavan.dp.kioskkit.listener.product;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;

public interface SubscriptionListener {

    public void callback(@Nullable Product currentProduct, @Nullable String validReceipt, @NonNull PurchaseCallbackType purchaseCallbackType);

}
