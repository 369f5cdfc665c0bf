/*
 * Fetches subscription products and titles from the kiosk managers and passes each asynchronous
 * result to a caller's listener. The constructor takes the subscription and title managers from
 * the application's manager factory. Each retrieve method then passes its query, the value 259 and
 * an anonymous Callback to one of those managers. Every callback keeps its last successful list
 * and skips notification when the 0x10000 output flag is set. A failure with no earlier success
 * becomes a localized text error through sendErrorMessage, the one place the stored Context is
 * used.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.subscription.SubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionErrorListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;
import com.ralvavan.storekit.controller.listener.subscription.TitlesSubscriptionListener;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionControllerImpl implements SubscriptionControllerInterface {

    /**
     * Only read by sendErrorMessage, to resolve the localized error prefix.
     */
    private Context _context;
    private SubscriptionManagerInterface _subscriptionManager;
    private TitleManagerInterface _titleManager;

    /**
     * Both managers are looked up once here, so StoreKitApplication.getInstance() and its manager
     * factory must be non-null when a controller is constructed.
     */
    public SubscriptionControllerImpl(Context pContext) {
        _context = pContext;
        _subscriptionManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getSubscriptionManager();
        _titleManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public void retrieveProductsFromTitleID(final String titleID, final SubscriptionsListener listener) {
        _subscriptionManager.retrieveSubscriptionsByTitleID(titleID, false,
                259, new Callback<List<Product>>() {

                    // _lastResult belongs to this callback instance, so it survives between
                    // invocations of this one request's callback.
                    private List<Product> _lastResult;

                    @Override
                    public void callback(@Nullable List<Product> pResult, int pOutputFlags, @NonNull ConnectionError pError) {
                        if (ConnectionError.isSuccess(pError)) {
                            // On success a null list becomes an empty ArrayList, so once a success
                            // has arrived the listener is never handed null.
                            _lastResult = (pResult == null ? new ArrayList<Product>() : pResult);
                        }
                        // Nothing is reported when listener is null or when pOutputFlags has the
                        // 0x10000 bit set, but a success under that flag still updates
                        // _lastResult.
                        if (listener != null && (0x10000 & pOutputFlags) == 0) {
                            // Example: a first call that succeeds with three products reports
                            // them. A later failing call finds _lastResult set and reports those
                            // three products again instead of an error. Only a failure before any
                            // success reaches sendErrorMessage.
                            if (null == _lastResult && !ConnectionError.isSuccess(pError)) {
                                sendErrorMessage(listener, pError);
                            } else {
                                // titleID is echoed back with the list.
                                listener.callback(titleID, _lastResult);
                            }
                        }
                    }
                });
    }

    @Override
    public void retrieveUserProductsFromTitleID(final String titleID, final SubscriptionsListener listener) {
        // Same caching and flag handling as retrieveProductsFromTitleID, but asks for the user's
        // subscriptions for the title and passes no boolean argument.
        _subscriptionManager.retrieveUserSubscriptionsByTitleID(titleID,
                259, new Callback<List<Product>>() {

                    private List<Product> _lastResult;

                    @Override
                    public void callback(@Nullable List<Product> pResult, int pOutputFlags, @NonNull ConnectionError pError) {
                        if (ConnectionError.isSuccess(pError)) {
                            _lastResult = (pResult == null ? new ArrayList<Product>() : pResult);
                        }
                        if (listener != null && (0x10000 & pOutputFlags) == 0) {
                            if (null == _lastResult && !ConnectionError.isSuccess(pError)) {
                                sendErrorMessage(listener, pError);
                            } else {
                                listener.callback(titleID, _lastResult);
                            }
                        }
                    }
                });
    }

    @Override
    public void retrieveAllUserSubscriptions(final SubscriptionsListener listener) {
        _subscriptionManager.retrieveAllUserSubscriptions(259,
                new Callback<List<Product>>() {

                    private List<Product> _lastResult;

                    @Override
                    public void callback(@Nullable List<Product> pResult, int pOutputFlags, @NonNull ConnectionError pError) {
                        if (ConnectionError.isSuccess(pError)) {
                            _lastResult = (pResult == null ? new ArrayList<Product>() : pResult);
                        }
                        if (listener != null && (0x10000 & pOutputFlags) == 0) {
                            if (null == _lastResult && !ConnectionError.isSuccess(pError)) {
                                sendErrorMessage(listener, pError);
                            } else {
                                // With no title involved, the listener receives an empty string as
                                // the title ID.
                                listener.callback("", _lastResult);
                            }
                        }
                    }
                });
    }

    @Override
    public void retrieveSubscriptionsBySku(List<String> skuList, final SubscriptionsListener listener) {
        // Looks products up by SKU list with the same callback logic, and also reports an empty
        // title ID.
        _subscriptionManager.retrieveSubscriptionsBySku(skuList, 259,
                new Callback<List<Product>>() {

                    private List<Product> _lastResult;

                    @Override
                    public void callback(@Nullable List<Product> pResult, int pOutputFlags, @NonNull ConnectionError pError) {
                        if (ConnectionError.isSuccess(pError)) {
                            _lastResult = (pResult == null ? new ArrayList<Product>() : pResult);
                        }
                        if (listener != null && (0x10000 & pOutputFlags) == 0) {
                            if (null == _lastResult && !ConnectionError.isSuccess(pError)) {
                                sendErrorMessage(listener, pError);
                            } else {
                                listener.callback("", _lastResult);
                            }
                        }
                    }
                });
    }

    @Override
    public void retrieveTitlesByIDs(final List<String> titleIDs, final TitlesSubscriptionListener listener) {
        _titleManager.retrieveTitlesByBundleIDs(titleIDs, 259, false,
                -1, -1, new Callback<List<Title>>() {

                    private List<Title> _lastResult;

                    @Override
                    public void callback(@Nullable List<Title> pResult, int pOutputFlags, @NonNull ConnectionError pError) {
                        if (ConnectionError.isSuccess(pError)) {
                            // Unlike the product callbacks, a successful null result is stored as
                            // is, so the listener can receive null along with the requested
                            // titleIDs.
                            _lastResult = pResult;
                        }
                        if (listener != null && (0x10000 & pOutputFlags) == 0) {
                            if (null == _lastResult && !ConnectionError.isSuccess(pError)) {
                                sendErrorMessage(listener, pError);
                            } else {
                                listener.callback(_lastResult, titleIDs);
                            }
                        }
                    }
                });
    }

    private void sendErrorMessage(SubscriptionErrorListener pListener, ConnectionError pError) {
        // The message is the localized R.string.error text, then " : ", then the error type's
        // text. Both listener kinds reach here because they are passed as
        // SubscriptionErrorListener.
        pListener.error(_context.getResources().getString(R.string.error) + " : " + pError.getType().getConnectionError());
    }
}
