/*
 * Callback interface with three hooks: the retrieved transaction list with a connection error,
 * per-transaction progress as restored and maximum counts, and completion with an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

public interface KioskKitRestoreTransactionsListener {

    void onAllTransactionsRetrieved(List<TransactionData> transactionDatas, ConnectionError connectionError);

    void onTransactionRestoring(TransactionData transactionData, int restoredAmount, int maxAmount);

    void onAllTransactionsRestored(ConnectionError connectionError);
}
