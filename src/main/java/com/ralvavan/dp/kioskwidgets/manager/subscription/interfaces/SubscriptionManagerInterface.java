package com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces;

import android.content.Context;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;

import java.util.List;

/**
 * Entry point for widgets to list subscriptions and start purchases. initialize and
 * setSubscriptionService are expected before the other calls.
 */
public interface SubscriptionManagerInterface {

    /**
     * Needed before subscribe, isDeviceLinked or getAppStoreName, which use the controller bound
     * here.
     */
    void initialize(Context context);

    /**
     * Needed before any retrieve, subscribe-by-sku or invalidateCaches call.
     */
    void setSubscriptionService(SubscriptionServiceInterface subscriptionService);

    /**
     * @see SubscriptionServiceInterface#retrieveSubscriptionsByTitleID(String, boolean, int, com.ralvavan.dp.connection.callback.Callback)
     */
    void retrieveSubscriptionsByTitleID(String titleID, boolean familiesOnly, int flags, Callback<List<Product>> listener);

    /**
     * @see SubscriptionServiceInterface#retrieveUserSubscriptionsByTitleID(String, int, com.ralvavan.dp.connection.callback.Callback)
     */
    void retrieveUserSubscriptionsByTitleID(String titleID, int flags, Callback<List<Product>> listener);

    /**
     * @see SubscriptionServiceInterface#retrieveAllUserSubscriptions(int, com.ralvavan.dp.connection.callback.Callback)
     */
    void retrieveAllUserSubscriptions(int flags, Callback<List<Product>> listener);

    /**
     * @see SubscriptionServiceInterface#retrieveSubscriptionBySku(String, int, com.ralvavan.dp.connection.callback.Callback)
     */
    void retrieveSubscriptionBySku(String subscriptionSku, int flags, Callback<Product> listener);

    /**
     * @see SubscriptionServiceInterface#retrieveSubscriptionsBySku(List, int, com.ralvavan.dp.connection.callback.Callback)
     */
    void retrieveSubscriptionsBySku(List<String> subscriptionSkuList, int flags, Callback<List<Product>> listener);

    /**
     * Subscribe to a given product.
     *
     * @param product   Product to subscribe to
     * @param titleID   Title associated with product to this title. This is important to retrieve {@link Title} object
     * @param listener  {@link SubscriptionListener} to know result of purchase.
     */
    void subscribe(Product product, String titleID, SubscriptionListener listener);

    /**
     * Subscribe to a given product. The product requested has to be available locally,
     * for example retrieved using {@link SubscriptionServiceInterface#retrieveSubscriptionBySku(String, int, com.ralvavan.dp.connection.callback.Callback)}
     *
     * @param subscriptionSku Sku of subscription
     * @param listener        {@link SubscriptionListener} to know result of purchase.
     */
    void subscribe(String subscriptionSku, SubscriptionListener listener);

    /**
     * @see SubscriptionServiceInterface#invalidateCaches()
     */
    void invalidateCaches();

    /**
     * True when the controller reports the device as linked.
     */
    boolean isDeviceLinked();

    /**
     * Display name of the in-app store the controller uses.
     */
    String getAppStoreName();


}
