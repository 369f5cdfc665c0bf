/*
 * Reports purchases by product code: success carries a URL, and failure carries an error and a
 * canceled flag.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitPurchaseListener {
    void onPurchaseCompleted(String productCode, String url);
    void onPurchaseFailed(String productCode, ConnectionError error, boolean canceled);
}
