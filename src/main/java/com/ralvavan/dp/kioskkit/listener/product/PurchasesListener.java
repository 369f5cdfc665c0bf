/*
 * Purchases callbacks: success returns SKU strings, while failure returns a response code and
 * message.
 */
package com.ralvavan.dp.kioskkit.listener.product;

import java.util.List;

public interface PurchasesListener {

    public void onRetrievedPurchases(List<String> skus);

    public void onRetrievedPurchasesFailed(int responseCode, String message);

}
