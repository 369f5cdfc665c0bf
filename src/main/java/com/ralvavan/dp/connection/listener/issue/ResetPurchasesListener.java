/*
 * Callback contract for a purchases reset that passes back only a ConnectionError.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface ResetPurchasesListener {
    void onResetPurchasesWithError(ConnectionError connectionError);
}
