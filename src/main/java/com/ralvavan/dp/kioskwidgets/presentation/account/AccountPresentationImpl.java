/*
 * Unlinks the device from its user through an injected account service. Once the service reports
 * back, it clears the caches of the subscription, issue and title managers and then passes the
 * result on to the caller's listener. The service and the three managers arrive through set-once
 * setters, and each setter stores its argument only while its field is still null. All four must
 * be injected before unlinkAccount is called, because both the service call and the cache clearing
 * dereference these fields.
 */
package com.ralvavan.dp.kioskwidgets.presentation.account;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

public class AccountPresentationImpl implements AccountPresentationInterface {

    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    // ATTRIBUTES
    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    private AccountServiceInterface _accountService;
    /**
     * In the code shown, these three managers are used only to clear their caches after an unlink;
     * the account service above performs the unlink itself.
     */
    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;
    private SubscriptionManagerInterface _subscriptionManager;

    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    // HEALTH
    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    @Override
    public void setAccountService(AccountServiceInterface accountService) {
        // Set-once rule: the argument is stored only while the field is null. Passing null
        // therefore leaves the slot open for a later call, and any call made after a non-null
        // value is ignored.
        if (_accountService == null) {
            _accountService = accountService;
        } else {
            RuntimeException exception = new RuntimeException("KioskKit Account Service " + _accountService.getClass() + " has already been set. "
                + "Set this service only once when application is starting.");
            // The exception is created only to print its message and stack trace and is not
            // thrown, so the caller continues normally and the first service stays in place.
            exception.printStackTrace();
        }
    }

    /**
     * Same set-once rule as the account service, applied to the issue manager.
     */
    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        if (_issueManager == null) {
            _issueManager = issueManager;
        } else {
            RuntimeException exception = new RuntimeException("KioskKit Issue Manager " + _issueManager.getClass() + " has already been set. "
                + "Set this manager only once when application is starting.");
            exception.printStackTrace();
        }
    }

    /**
     * Same set-once rule, applied to the title manager.
     */
    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        if (_titleManager == null) {
            _titleManager = titleManager;
        } else {
            RuntimeException exception = new RuntimeException("KioskKit Title Manager " + _titleManager.getClass() + " has already been set. "
                + "Set this manager only once when application is starting.");
            exception.printStackTrace();
        }
    }

    /**
     * Same set-once rule, applied to the subscription manager.
     */
    @Override
    public void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager) {
        if (_subscriptionManager == null) {
            _subscriptionManager = subscriptionManager;
        } else {
            RuntimeException exception = new RuntimeException("KioskKit Subscription Manager " + _subscriptionManager.getClass() + " has already been set. "
                + "Set this manager only once when application is starting.");
            exception.printStackTrace();
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    // LOGIC
    //----------------------------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    @Override
    public void unlinkAccount(final AccountUnlinkPresentationListener accountUnlinkPresentationListener) {
        // The outcome reaches the caller only through accountUnlinkPresentationListener, which is
        // invoked from the callback handed to the service here; this method itself returns
        // nothing.
        _accountService.unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
            @Override
            public void onAccountUnlinked(ConnectionError error) {
                // invalidate caches of managers
                invalidateCaches();
                // Caches are cleared before the listener runs, whatever the error reports, so code
                // in the listener already sees invalidated managers. The listener is called
                // without a null check, so one must be supplied.
                accountUnlinkPresentationListener.onAccountUnlinked(error);
            }
        });
    }

    /**
     * Clears the subscription, issue and title manager caches in that order, which requires all
     * three managers to have been injected.
     */
    private void invalidateCaches(){

        _subscriptionManager.invalidateCaches();
        _issueManager.invalidateCaches();
        _titleManager.invalidateCaches();
    }
}
