/*
 * Declares the account presentation contract: a callback type for the unlink result, setters that
 * inject the account service and the issue, title and subscription managers, and the unlink
 * operation itself. The setters are meant to be called at startup, before unlinkAccount. In the
 * implementation shown, each setter accepts only the first non-null value and ignores later calls.
 * The unlink result, including any ConnectionError, is delivered only through
 * AccountUnlinkPresentationListener, not as a return value.
 */
package com.ralvavan.dp.kioskwidgets.presentation.account;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

/**
 * unlinkAccount returns nothing, and callers receive the outcome in onAccountUnlinked. The
 * implementation shown calls it only after the subscription, issue and title manager caches have
 * been invalidated. It also calls the listener without a null check, so a listener must be
 * supplied.
 */
public interface AccountPresentationInterface {

    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    // LISTENERS
    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------

    /**
     * Listener called after unlinking account
     */
    interface AccountUnlinkPresentationListener {

        /**
         * Callback of account unlinked process
         * @param error Error occured during process
         */
        void onAccountUnlinked(ConnectionError error);
    }

    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    // HEALTH
    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    /**
     * Method to inject service of KioskKit Account
     *
     * @param accountService
     */
    void setAccountService(AccountServiceInterface accountService);

    /**
     * Method to inject manager of KioskKit Issue
     *
     * @param issueManager
     */
    void setIssueManager(IssueManagerInterface issueManager);

    /**
     * Method to inject manager of KioskKit Title
     *
     * @param titleManager
     */
    void setTitleManager(TitleManagerInterface titleManager);

    /**
     * Method to inject manager of KioskKit Subscription
     *
     * @param subscriptionManager
     */
    void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager);

    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    // LOGIC
    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    void unlinkAccount(AccountUnlinkPresentationListener accountUnlinkPresentationListener);
}
