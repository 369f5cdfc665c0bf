/*
 * Answers subscription questions by fetching the user's or the store's subscription products
 * through the subscription manager and comparing them with the caller's input. Each public method
 * issues one asynchronous request and, if a listener was given, replies either with a result or
 * with a localized error message built by sendErrorMessage. The context is kept only to read that
 * error string. Both ownership checks fetch all user subscriptions and compare locally rather than
 * asking about specific items.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.subscription.SESubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.subscription.CheckSubscriptionListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionErrorListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Default implementation of {@link SESubscriptionControllerInterface}
 *
 */
public class SESubscriptionControllerImpl implements SESubscriptionControllerInterface {

    /**
     * Needed by sendErrorMessage to resolve R.string.error.
     */
    private Context _context;

    private SubscriptionManagerInterface _subscriptionManager;


    public SESubscriptionControllerImpl(Context context) {
        _context = context;
        _subscriptionManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getSubscriptionManager();
    }

    /**
     * subscribedToOneAtLeast picks the mode: true means any listed title is enough, false means
     * every listed title must be covered. An empty titleIDs list yields false in both modes
     * because the flag starts false and the loop never runs.
     */
    @Override
    public void isSubscribedToTitles(@NonNull final List<String> titleIDs, final boolean subscribedToOneAtLeast, @Nullable final CheckSubscriptionListener listener) {
        _subscriptionManager.retrieveAllUserSubscriptions(259, new Callback<List<Product>>() {
            @Override
            public void callback(@Nullable List<Product> subscriptions, int outputFlags, @NonNull ConnectionError error) {
                if (listener != null) {
                    // A null list or any error type other than NoError is reported as an error;
                    // the listener never gets a partial answer.
                    if (subscriptions != null && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                        boolean hasSubscribedToTitles = false;
                        // Title IDs from every subscription are merged into one set so each
                        // requested ID is tested with a single lookup.
                        Set<String> userSubscriptionTitleIDs = new HashSet<>();
                        for (Product subscription : subscriptions) {
                            userSubscriptionTitleIDs.addAll(subscription.getTitleIDs());
                        }
                        for (String titleID : titleIDs) {
                            // Any mode stops at the first match. Example: titleIDs [A, B] with
                            // user titles {A} gives true on A.
                            if (subscribedToOneAtLeast) {
                                if (userSubscriptionTitleIDs.contains(titleID)) {
                                    hasSubscribedToTitles = true;
                                    break;
                                }
                            } else {
                                // All mode keeps the flag true while IDs match and breaks to false
                                // at the first miss. Example: [A, B] with user titles {A} sets
                                // true on A, then false on B.
                                if (userSubscriptionTitleIDs.contains(titleID)) {
                                    hasSubscribedToTitles = true;
                                } else {
                                    hasSubscribedToTitles = false;
                                    break;
                                }
                            }
                        }
                        // The original titleIDs list is echoed back with the result.
                        listener.callback(titleIDs, hasSubscribedToTitles);
                    } else {
                        sendErrorMessage(listener, error);
                    }
                }
            }
        });
    }

    @Override
    public void retrieveSubscriptionsBySku(@NonNull List<String> skuList, @Nullable final SubscriptionsListener listener) {
        // Unlike the other methods, success depends only on the error type; products are forwarded
        // even if null, with an empty string as the first listener argument.
        _subscriptionManager.retrieveSubscriptionsBySku(skuList, 259, new Callback<List<Product>>() {
            @Override
            public void callback(@Nullable List<Product> products, int outputFlags, @NonNull ConnectionError error) {
                if (listener != null) {
                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                        listener.callback("", products);
                    } else {
                        sendErrorMessage(listener, error);
                    }
                }
            }
        });
    }

    /**
     * Returns true when at least one product in specificSubscriptions is also among the user's
     * subscriptions.
     */
    @Override
    public void isAlreadySubscribed(@NonNull final List<Product> specificSubscriptions, @Nullable final CheckSubscriptionListener listener) {
        _subscriptionManager.retrieveAllUserSubscriptions(259, new Callback<List<Product>>() {
            @Override
            public void callback(@Nullable List<Product> products, int outputFlags, @NonNull ConnectionError error) {
                if (listener != null) {
                    if (products != null && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                        // Copying first keeps the caller's list untouched, because retainAll
                        // removes elements in place.
                        List<Product> currentSubs = new ArrayList<>(specificSubscriptions);
                        // A null products list is handled as an error before retainAll.
                        currentSubs.retainAll(products);
                        // Matching relies on Product.equals. Example: specific [P1, P2] and user
                        // [P2] leave [P2], so the result is true.
                        boolean hasSubscription = !currentSubs.isEmpty();
                        // No title list applies here, so null is sent in its place.
                        listener.callback(null, hasSubscription);
                    } else {
                        sendErrorMessage(listener, error);
                    }
                }
            }
        });
    }

    /**
     * Builds a message of the form "<localized error> : <error type text>"; callers only invoke it
     * after checking the listener is not null.
     */
    private void sendErrorMessage(SubscriptionErrorListener listener, ConnectionError error) {
		listener.error(_context.getResources().getString(R.string.error) + " : " + error.getType().getConnectionError());
    }
}
