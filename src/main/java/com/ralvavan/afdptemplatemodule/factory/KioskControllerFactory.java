/*
 * Lazily creates and caches one instance each of the account, analytics, redeem and
 * shared-preference controllers, building the context-dependent ones from the application context
 * taken at construction. Each getter creates its object on the first call and returns that same
 * object on later calls. The account controller gets a listener at creation that requests a
 * user-rights update whenever an account is linked and logs the outcome.
 */
package com.ralvavan.afdptemplatemodule.factory;

import android.content.Context;
import android.util.Log;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.redeem.controller.RedeemControllerImpl;
import com.ralvavan.afdptemplatemodule.redeem.controller.RedeemControllerInterface;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountController;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;

public class KioskControllerFactory implements KioskControllerFactoryInterface
{
    private static final String TAG = "KioskControllerFactory";
    protected AccountControllerInterface _accountController;
    protected RedeemControllerInterface _redeemController;
    protected ModuleSharedPrefManager _moduleSharedPrefManager;
    protected AnalyticsDispatcherInterface _analyticsController;
    protected Context _context;

    public KioskControllerFactory(Context context)
    {
        // Holding the application context rather than the one passed in keeps a long-lived factory
        // from retaining an activity.
        _context = context.getApplicationContext();
    }

    @Override
    public AccountControllerInterface getAccountController() {
        // Only the first call creates the controller and registers the listener, so the listener
        // is attached once per factory.
        if (_accountController == null) {
            _accountController = new AccountController(_context);

            _accountController.addAccountControllerListener(new AccountControllerListener()
            {

                @Override
                public void addAccountActionListener(AccountActionListener accountActionListener)
                {

                }

                @Override
                public void onAccountLinked(String s, ConnectionError connectionError)
                {
                    // Refreshes user rights after each link event; the result is only written to
                    // the debug log.
                    _accountController.requestUpdateUserRights(new KioskKitUpdateUserRightsListener()
                    {
                        @Override
                        public void onUserRightsUpdated(boolean b)
                        {
                            Log.d(TAG, "rights updated on login: " + b);

                        }
                    });
                }

                @Override
                public void onAccountUnlinked(ConnectionError connectionError)
                {

                }

            });
        }
        return _accountController;
    }

    @Override
    public AnalyticsDispatcherInterface getAnalyticsController()
    {
        if (_analyticsController == null)
        {
            _analyticsController = new AnalyticsDispatcherImpl(_context);
        }
        return _analyticsController;
    }

    @Override
    public RedeemControllerInterface getRedeemController() {
        // Same create-once pattern as above; the redeem controller is built without a context.
        if (_redeemController == null)
            _redeemController = new RedeemControllerImpl();
        return _redeemController;
    }

    @Override
    public ModuleSharedPrefManager getSharePreferenceController() {
        if (_moduleSharedPrefManager == null)
            _moduleSharedPrefManager = new ModuleSharedPrefManager(_context);
        return _moduleSharedPrefManager;
    }
}
