/*
 * Bootstraps the store layer at start-up and reports a single connection outcome to the listener.
 * The constructor checks the KioskKitController singleton. When it is not yet initialized,
 * initializeServices builds the service, manager, coordinator and presentation factories, wires
 * managers into presentations, registers everything on StoreKitApplication and copies the
 * configuration file into shared preferences. initializeConnection then asks the kiosk controller
 * to call onKioskKitInitialized, which runs connect. connect arms a timeout on the UI handler and
 * starts ConnectionHelper; whichever of the timeout or onConnectionEtablished comes first sets
 * _kkConnectionStatusDispatched, so the listener hears at most one result.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.request.builder.CCRequestBuilder;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryImpl;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryImpl;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactoryInterface;
import com.ralvavan.framework.utils.AQXMLUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryImpl;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.service.StoreModelCoordinatorImpl;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;

import java.util.Map;

public class SplashscreenStoreKitController implements OnKioskKitInitializedListener, OnConnectionEstablishedListener {

    /**
     * Set by whichever path notifies _initializedListener first, the timeout runnable or the
     * connection callback. Both paths test it, so the listener receives at most one of network
     * error, initialized or not initialized.
     */
    protected boolean _kkConnectionStatusDispatched = false;


    protected Context _context;
    protected StoreKitControllerInitializedListener _initializedListener;
    /**
     * Becomes true once ConnectionHelper calls back. The timeout runnable tests it, so a timeout
     * that fires late does nothing once a real answer has arrived.
     */
    protected boolean _onConnectionEstablishedCallback = false;

    protected KioskKitController _kkController;
    protected Handler _uiHandler;
    /**
     * Timeout task posted by connect; stopNetworkErrorRunnable removes it from the handler and
     * nulls this field.
     */
    protected Runnable _networkErrorRunnable;

    public SplashscreenStoreKitController(Context context, StoreKitControllerInitializedListener initializedListener) {
        _uiHandler = SafeHandler.getInstance().createUIHandler();

        // Keeps the application context rather than the caller's, because it is handed to
        // factories that are registered on the application-wide StoreKitApplication.
        _context = context.getApplicationContext();
        _initializedListener = initializedListener;

        _kkController = KioskKitController.getInstance(_context);
        // When the kiosk controller is already initialized, no factories are rebuilt and no
        // connection is started here, so this instance calls none of the listener's methods.
        if (!_kkController.isKioskKitControllerInitialized()) {
            initializeServices();
            initializeConnection();
        }
    }

    protected void initializeServices() {
        //Service Layer

        //KioskKit services factory
        KioskKitServiceFactoryInterface kioskKitServiceFactory = new KioskKitServiceFactoryImpl(_context);
        // The service factory is created and registered first, because the manager and
        // presentation wiring below pulls services from it.
        StoreKitApplication.getInstance().setKioskKitServiceFactory(kioskKitServiceFactory);


        //KioskKit manager factory
        KioskKitManagerFactoryInterface kioskKitManagerFactory = new KioskKitManagerFactoryImpl(_context);
        // Each manager is given the service it reads from; the managers must be wired before the
        // presentations below receive them.
        kioskKitManagerFactory.getIssueManager().setIssueService(kioskKitServiceFactory.getIssueService());
        kioskKitManagerFactory.getCategoryManager().setCategoryService(kioskKitServiceFactory.getCategoryService());
        kioskKitManagerFactory.getTitleManager().setTitleService(kioskKitServiceFactory.getTitleService());
        StoreKitApplication.getInstance().setKioskKitManagerFactory(kioskKitManagerFactory);


        //StoreModelCoordinator
        StoreModelCoordinatorInterface storeModelCoordinator = new StoreModelCoordinatorImpl(_context);
        StoreKitApplication.getInstance().setStoreModelCoordinator(storeModelCoordinator);


        //KioskKit presentation factory
        KioskKitPresentationFactoryInterface kioskKitPresentationFactory = new KioskKitPresentationFactoryImpl(_context);

        //MyShelf
        kioskKitPresentationFactory.getSubscriptionPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getSubscriptionPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getSubscriptionPresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());

        //Search
        kioskKitPresentationFactory.getSearchPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getSearchPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getSearchPresentation().setCategoryManager(kioskKitManagerFactory.getCategoryManager());

        //Category
        kioskKitPresentationFactory.getCategoryPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getCategoryPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getCategoryPresentation().setCategoryManager(kioskKitManagerFactory.getCategoryManager());

        //Account Section
        kioskKitPresentationFactory.getAccountPresentation().setAccountService(kioskKitServiceFactory.getAccountService());
        kioskKitPresentationFactory.getAccountPresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getAccountPresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getAccountPresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());

        //RestorePurchases Section
        kioskKitPresentationFactory.getRestorePresentation().setIssueManager(kioskKitManagerFactory.getIssueManager());
        kioskKitPresentationFactory.getRestorePresentation().setTitleManager(kioskKitManagerFactory.getTitleManager());
        kioskKitPresentationFactory.getRestorePresentation().setSubscriptionManager(kioskKitManagerFactory.getSubscriptionManager());
        // Account and restore are the two presentations that also take a service directly from the
        // service factory, in addition to their managers.
        kioskKitPresentationFactory.getRestorePresentation().setRestoreServiceInterface(kioskKitServiceFactory.getRestoreService());

        // Registered only after all five presentations are wired, so code that reads it from
        // StoreKitApplication gets fully configured presentations.
        StoreKitApplication.getInstance().setKioskKitPresentationFactory(kioskKitPresentationFactory);


        //StoreKit Controller factory
        StoreKitApplication.getInstance().setStoreKitControllerFactory(getStoreKitControllerFactoryInterface());

        // Runs last, after every factory is registered; it reads the configuration file name from
        // StoreKitApplication.
        setStoreKitConfigPreferences(_context);
    }

    public void initializeConnection() {
        // Re-fetches the singleton when the field is null, so this public method can be called on
        // its own.
        if (_kkController == null) {
            _kkController = KioskKitController.getInstance(_context);
        }

        // Passes this as the OnKioskKitInitializedListener; its onKioskKitInitialized callback is
        // what starts the network connection.
        _kkController.isInitialized(this);
    }

    /**
     * Overridable hook. initializeServices registers whatever it returns as the application's
     * controller factory, and the default builds a new StoreKitControllerFactoryImpl on each call.
     */
    public StoreKitControllerFactoryInterface getStoreKitControllerFactoryInterface() {
        return new StoreKitControllerFactoryImpl(_context);
    }

    @Override
    public void onKioskKitInitialized(boolean isInitialized) {
        // The isInitialized value is ignored: connect runs whether the kiosk controller reports
        // success or not.
        connect();
    }

    public void connect() {
        // The timeout reports a network error only if no connection callback has arrived, a
        // listener exists and nothing has been dispatched yet.
        _networkErrorRunnable = new Runnable() {

            @Override
            public void run() {
                if (!_onConnectionEstablishedCallback && _initializedListener != null && !_kkConnectionStatusDispatched) {
                    _kkConnectionStatusDispatched = true;
                    _initializedListener.storeKitControllerNetworkErrorOnInitialization();
                }
            }
        };

        // The timeout is armed before connecting, so it is already pending when the connection
        // callback cancels it. postDelayed takes milliseconds, so the wait is the total timeout
        // plus 10 seconds; for example, a total of 30000 gives 40000 ms.
        _uiHandler.postDelayed(_networkErrorRunnable, CCRequestBuilder.getTotalTimeout() + 10000);

        ConnectionHelper.getInstance(_context).connect(this);
    }

    /*******************OnConnectionEstablishedListener******************/

    @Override
    public void onConnectionEtablished(ConnectionError error) {
        // Cancels the timeout first and then sets the flag. If the timeout has already run,
        // _kkConnectionStatusDispatched is true and this result is dropped.
        stopNetworkErrorRunnable();
        _onConnectionEstablishedCallback = true;

        if (_initializedListener != null && !_kkConnectionStatusDispatched) {
            _kkConnectionStatusDispatched = true;

            // The same error object goes to both callbacks; only ConnectionError.isSuccess decides
            // which one is called.
            if (ConnectionError.isSuccess(error)) {
                _initializedListener.storeKitControllerInitialized(error);
            } else {
                _initializedListener.storeKitControllerNotInitialized(error);
            }
        }
    }

    /**
     * Cancel the runnable to dispatch NetworkError
     */
    protected void stopNetworkErrorRunnable() {
        // The null checks let this run at any time. Clearing the field makes a second call a
        // no-op.
        if (_uiHandler != null && _networkErrorRunnable != null) {
            _uiHandler.removeCallbacks(_networkErrorRunnable);
            _networkErrorRunnable = null;
        }
    }

    protected void setStoreKitConfigPreferences(Context context) {

        // Each key/value pair from the configuration resource is stored as a typed shared
        // preference under the same key.
        Map<String, String> storeKitConfigMap = AQXMLUtils.getMapFromResource(context, StoreKitApplication.getInstance().getStoreKitConfigurationFile());

        for (String key : storeKitConfigMap.keySet()) {
            String val = storeKitConfigMap.get(key);

            // The type tests run in the order boolean, integer, float, then string. For example,
            // "true" is stored as a boolean, "12" is caught by the integer test before the float
            // test is reached, and unmatched text goes to the string handler.
            if (StringUtils.isBoolean(val)) {
                StoreKitSharedPreferences.setBooleanPref(context, key, Boolean.valueOf(val));
            } else if (StringUtils.isInteger(val)) {
                StoreKitSharedPreferences.setIntPref(context, key, Integer.valueOf(val));
            } else if (StringUtils.isFloat(val)) {
                StoreKitSharedPreferences.setFloatPref(context, key, Float.valueOf(val));
            } else {
                setStoreKitConfigPreferencesWithString(context, key, val);
            }
        }
    }

    /**
     * Alignment words are matched case-insensitively and stored as int Gravity constants, so
     * "Center" becomes Gravity.CENTER_HORIZONTAL and readers of such keys must use the int getter.
     * Any other text is stored as a string preference.
     */
    protected void setStoreKitConfigPreferencesWithString(Context context, String key, String val) {

        if ("left".equalsIgnoreCase(val)) {
            StoreKitSharedPreferences.setIntPref(context, key, Gravity.LEFT);
        } else if ("right".equalsIgnoreCase(val)) {
            StoreKitSharedPreferences.setIntPref(context, key, Gravity.RIGHT);
        } else if ("center".equalsIgnoreCase(val)) {
            StoreKitSharedPreferences.setIntPref(context, key, Gravity.CENTER_HORIZONTAL);
        } else {
            StoreKitSharedPreferences.setStringPref(context, key, val);
        }
    }

}
