/*
 * Restores the user's in-app purchases by delegating to the shared KioskKitController and relaying
 * its progress events to the caller. restore first asks the controller whether a restore is
 * already running, and starts one only when none is. Each of the four events the controller
 * reports is then forwarded unchanged to the listener passed in.
 */
package com.ralvavan.dp.kioskkit.service.restore;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

public class RestoreServiceImpl implements RestoreServiceInterface {

    private KioskKitController _kkController;

    public RestoreServiceImpl(Context context) {
        _kkController = KioskKitController.getInstance(context);
    }

    @Override
    public void restore(final RestorePurchasesListener listener)
    {
        // If a restore is already in progress, the call returns without starting another and
        // without notifying this listener, so callers get no callback in that case.
        if (!isTransactionsRestoring())
        {
            // A wrapping listener is handed to the controller, and each event reaches the caller
            // with exactly the controller's arguments: per-transaction index and total, the
            // retrieved transaction list and any error.
            _kkController.restoreInAppTransactions(new RestorePurchasesListener()
            {
                @Override
                public void onAllTransactionsRestored(ConnectionError connectionError)
                {
                    listener.onAllTransactionsRestored(connectionError);
                }

                @Override
                public void onTransactionRestoring(TransactionData transactionData, int currentTransaction, int totalTransactions)
                {
                    listener.onTransactionRestoring(transactionData, currentTransaction, totalTransactions);
                }

                @Override
                public void onAllTransactionsRetrieved(List<TransactionData> transactions, ConnectionError connectionError)
                {
                    listener.onAllTransactionsRetrieved(transactions, connectionError);
                }

                @Override
                public void onTransactionRestoringFailed(TransactionData transactionData, int currentTransaction, int totalTransactions, ConnectionError connectionError)
                {
                    listener.onTransactionRestoringFailed(transactionData, currentTransaction, totalTransactions, connectionError);
                }
            });
        }
    }
    
    /**
     * The restoring state is read from the controller each time; this class keeps no flag of its
     * own.
     */
    private boolean isTransactionsRestoring(){
        return _kkController.isTransactionsRestoring();
    }
}
