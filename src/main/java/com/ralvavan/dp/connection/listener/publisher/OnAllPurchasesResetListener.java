/*
 * Callback contract reporting the outcome of resetting all purchases.
 */
package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnAllPurchasesResetListener {
    void onAllPurchasesReset(ConnectionError connectionError);
}
