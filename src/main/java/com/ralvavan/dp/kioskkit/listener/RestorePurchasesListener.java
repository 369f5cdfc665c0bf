/*
 * Extends the restore-transactions callbacks with a per-transaction failure hook carrying the same
 * progress counts plus a connection error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.store.inapp.model.TransactionData;

public interface RestorePurchasesListener extends KioskKitRestoreTransactionsListener{

    void onTransactionRestoringFailed(TransactionData transactionData, int restoreAmount, int maxAmount, ConnectionError connectionError);

}
