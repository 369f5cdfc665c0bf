package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;

/**
 * Controller notifying issue fragments of account or voucher state changes
 */
public interface RefreshIssueFragmentControllerInterface
{
    /**
     * Stops the controller, to be called when its owner is destroyed.
     */
    void onDestroyController();

    // Resumes the controller
    void onResumeController();

    /**
     * Sets the listener that receives account and voucher state changes.
     */
    void setRefreshIssueFragmentListener(final RefreshIssueFragmentListener refreshIssueFragmentListener);

    // Listens to Account or Voucher state change
    interface RefreshIssueFragmentListener extends KioskKitVoucherListener
    {
        /**
         * The account state has changed.
         *
         * @param account The Account
         */
        void onAccountStateChanged(UserData account);
    }
}
