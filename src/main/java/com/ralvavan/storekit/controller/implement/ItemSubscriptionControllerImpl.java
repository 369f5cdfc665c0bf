/*
 * Starts a purchase of a subscription product for an element through the subscription presentation
 * layer and relays its single outcome to the caller's listener. The presentation object is taken
 * from the StoreKitApplication singleton when the controller is built.
 */
package com.ralvavan.storekit.controller.implement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.subscription.ItemSubscriptionControllerInterface;

public class ItemSubscriptionControllerImpl implements ItemSubscriptionControllerInterface {

    /**
     * Fixed at construction; every subscribe call goes through this same presentation instance.
     */
    private SubscriptionPresentationInterface _subscriptionPresentation;

    public ItemSubscriptionControllerImpl() {
        _subscriptionPresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
    }

    @Override
    public void subscribe(Product subscription, String elementIdentifier, String type, final SubscriptionListener callback) {
        // The product and identifier reported back are the ones delivered by the presentation
        // listener, which may be null, not necessarily the arguments passed in here.
        _subscriptionPresentation.subscribe(subscription, elementIdentifier, type, new SubscriptionPresentationInterface.SubscriptionPresentationListener() {
            @Override
            public void onSubscribe(@Nullable Product subscription, @Nullable String elementIdentifier, @NonNull PurchaseCallbackType purchaseCallbackType) {
                // The purchase callback type is passed through unchanged, so interpreting success,
                // failure or cancellation is left to the caller.
                callback.callback(subscription, elementIdentifier, purchaseCallbackType);
            }
        });
    }
}
