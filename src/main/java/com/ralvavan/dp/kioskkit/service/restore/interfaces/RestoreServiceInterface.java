package com.ralvavan.dp.kioskkit.service.restore.interfaces;

import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;

/**
 * Entry point for restoring the user's in-app purchases.
 */
public interface RestoreServiceInterface {

    /**
     * Restore all user transactions, this will retrieve the in-app transactions of the user from the system and the Editors Services to restore purchases on the Editor's backend and give user permissions to all purchased products
     *
     * @param listener to be notified when the transactions restoring is completed or if any transction fails
     */
    void restore(RestorePurchasesListener listener);
}
