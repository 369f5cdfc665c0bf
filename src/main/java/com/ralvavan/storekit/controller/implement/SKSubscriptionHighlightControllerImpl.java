/*
 * Decides whether to highlight a subscription offer for a title. It first asks for the user's
 * subscriptions to that title; if there are none, it asks for the subscriptions offered for the
 * title and counts only those whose SKU carries a price. The listener is answered once per stage,
 * and only when that stage's flags show no further call pending. The first flag reported is
 * whether any usable subscription exists, and the second is whether the user already owns one.
 */
package com.ralvavan.storekit.controller.implement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.subscription.SKSubscriptionHighlightControllerInterface;

import java.util.ArrayList;
import java.util.List;

public class SKSubscriptionHighlightControllerImpl implements SKSubscriptionHighlightControllerInterface {

    private SubscriptionManagerInterface _subscriptionManager;

    public SKSubscriptionHighlightControllerImpl() {
        _subscriptionManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getSubscriptionManager();
    }

    @Override
    public void isSubscribed(final String titleId, final Listener listener) {

        _subscriptionManager.retrieveUserSubscriptionsByTitleID(titleId, 259, new Callback<List<Product>>() {
            // This field lives in the anonymous callback, so a true from an earlier partial answer
            // is kept even if a later answer is empty or fails.
            boolean _isSubscribed = false;

            @Override
            public void callback(@Nullable List<Product> subscriptions, int firstFlags, @NonNull ConnectionError error) {
                if (listener != null) {
                    if (subscriptions != null && !subscriptions.isEmpty() && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                        // Set only for a non-empty list with NoError; nothing ever sets it back to
                        // false.
                        _isSubscribed = true;
                    }
                    // only answer once no further network call is pending
                    if ((firstFlags & 0x10000) == 0) {
                        if (_isSubscribed) {
                            // An owned subscription answers both questions at once, so no second
                            // request is made.
                            listener.onSubscriptionStatusGot(true, true);
                        } else {
                            // Reached only when the user owns none, so _isSubscribed is false here
                            // and the listener's second value is always false on this path.
                            _subscriptionManager.retrieveSubscriptionsByTitleID(titleId, false, 259, new Callback<List<Product>>() {
                                // Like _isSubscribed, it accumulates across partial answers of the
                                // second request and never resets.
                                boolean _hasSubscription = false;

                                @Override
                                public void callback(@Nullable List<Product> subscriptions, int secFlags, @NonNull ConnectionError error) {
                                    List<Product> subsList = new ArrayList<>();

                                    if (subscriptions != null) {
                                        for (Product sub : subscriptions) {
                                            // Offers without a SKU or with an empty price are
                                            // skipped, so a title whose offers all lack a price
                                            // reports no subscription.
                                            if (sub.getSku() != null && !TextUtils.isEmpty(sub.getSku().getPrice())) {
                                                subsList.add(sub);
                                            }
                                        }
                                    }
                                    if (!subsList.isEmpty() && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                        _hasSubscription = true;
                                    }

                                    // An error on the final answer still reports whatever an
                                    // earlier partial answer established.
                                    if ((secFlags & 0x10000) == 0) {
                                        listener.onSubscriptionStatusGot(_hasSubscription, _isSubscribed);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
