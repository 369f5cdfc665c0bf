/*
 * Links a refreshable issue fragment to the account and redeem controllers. onResumeController
 * registers this object for account changes and voucher results, and onDestroyController removes
 * both. After a successful account link or unlink it invalidates the issue, title-request,
 * title-query and subscription caches and deletes stored last readings, then passes the current
 * user data to the fragment listener. Voucher results are forwarded unchanged. The listener is
 * given in the constructor or through the setter; the account and voucher callbacks call it
 * directly, so it has to be set before onResumeController.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;

public class RefreshIssueFragmentController implements RefreshIssueFragmentControllerInterface, AccountControllerListener, KioskKitVoucherListener
{
    RefreshIssueFragmentListener _refreshIssueFragmentListener;

    public RefreshIssueFragmentController()
    {
        // Leaves the listener null until setRefreshIssueFragmentListener is called.
        this(null);
    }

    public RefreshIssueFragmentController(RefreshIssueFragmentListener refreshIssueFragmentListener)
    {
        _refreshIssueFragmentListener = refreshIssueFragmentListener;
    }

    @Override
    public void onResumeController()
    {
        // Paired with onDestroyController, which undoes both registrations made here.
        NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().addAccountControllerListener(this);
        // Add listener to handle code redeem mechanism
        NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController().setVoucherListener(this);
    }

    @Override
    public void onDestroyController()
    {
        NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().removeAccountControllerListener(this);
        NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController().setVoucherListener(null);
    }

    /**
     * Empty, so action listeners passed here are not kept.
     */
    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener)
    {
    }

    @Override
    public void onAccountLinked(String email, ConnectionError error)
    {
        // Only NoError goes on; a failed link leaves caches, stored readings and the listener
        // untouched.
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            // Caches are invalidated before the listener is told, so a refresh it starts does not
            // read data cached for the previous account state.
            NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();
            NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService().invalidateRequestCache();
            NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService().invalidateQueriesCache();
            NextGenApplication.getInstance().getKioskKitServiceFactory().getSubscriptionService().invalidateCaches();

            ModuleSharedPrefManager _sharedPrefManager = new ModuleSharedPrefManager(NextGenApplication.getInstance());
            // A new ModuleSharedPrefManager is made on the application context for this single
            // deletion.
            _sharedPrefManager.deleteLastReadings();

            _refreshIssueFragmentListener.onAccountStateChanged(NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().getUserData());
        }
    }

    @Override
    public void onAccountUnlinked(ConnectionError error)
    {
        // Same steps as onAccountLinked, taken when an unlink succeeds.
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();
            NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService().invalidateRequestCache();
            NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService().invalidateQueriesCache();
            NextGenApplication.getInstance().getKioskKitServiceFactory().getSubscriptionService().invalidateCaches();

            ModuleSharedPrefManager _sharedPrefManager = new ModuleSharedPrefManager(NextGenApplication.getInstance());
            _sharedPrefManager.deleteLastReadings();

            _refreshIssueFragmentListener.onAccountStateChanged(NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().getUserData());
        }
    }

    public RefreshIssueFragmentListener getRefreshIssueFragmentListener()
    {
        return _refreshIssueFragmentListener;
    }

    @Override
    public void setRefreshIssueFragmentListener(RefreshIssueFragmentListener refreshIssueFragmentListener)
    {
        _refreshIssueFragmentListener = refreshIssueFragmentListener;
    }

    @Override
    public void onUseVoucherCompleted(String code)
    {
        // Voucher results bypass the cache invalidation done for account changes and go straight
        // to the fragment listener.
        _refreshIssueFragmentListener.onUseVoucherCompleted(code);
    }

    @Override
    public void onUseVoucherFailed(String code, ConnectionError error)
    {
        _refreshIssueFragmentListener.onUseVoucherFailed(code, error);
    }
}
