/*
 * Looks up subscription products for a title, for the current user or by SKU, using four Scheduler
 * instances, one per kind of query. Each public method builds a task id from its own name, its
 * arguments and the account's crypted mail. It then creates a Job whose runDB reads products
 * already held by KioskKitController and whose runWS asks the controller to request them from web
 * services. Both paths end in cacheAndNotify, and notifyCB hands the result, flags and error to
 * the caller's Callback. invalidateCaches clears all four schedulers' caches.
 */
package com.ralvavan.dp.kioskkit.service.subscription;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.product.ProductType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.product.ProductsBySku;
import com.ralvavan.dp.kioskkit.listener.subscription.AllUserSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.subscription.TitleSubscriptionsListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SubscriptionServiceImpl implements SubscriptionServiceInterface {

    /**
     * Shared controller that both reads locally held products and sends web-service requests; it
     * also supplies the account used in every task id.
     */
    private KioskKitController _kkController;

    // Scheduler
    private @Nullable
    Scheduler<Callback<List<Product>>, List<Product>> _retrieveSubscriptionsByTitleID;

    private @Nullable
    Scheduler<Callback<List<Product>>, List<Product>> _retrieveUserSubscriptionByTitleID;

    private @Nullable
    Scheduler<Callback<List<Product>>, List<Product>> _retrieveSubscriptionsBySku;

    private @Nullable
    Scheduler<Callback<List<Product>>, List<Product>> _retrieveAllUserSubscriptions;

    /**
     * All four schedulers are created here and assigned nowhere else, so the requireNonNull checks
     * below pass once construction completes.
     */
    public SubscriptionServiceImpl(Context context) {
        _retrieveSubscriptionsByTitleID = new Scheduler<>();
        _retrieveUserSubscriptionByTitleID = new Scheduler<>();
        _retrieveSubscriptionsBySku = new Scheduler<>();
        _retrieveAllUserSubscriptions = new Scheduler<>();

        _kkController = KioskKitController.getInstance(context);
    }

    @Override
    public void retrieveSubscriptionsByTitleID(@NonNull final String titleID, final boolean familiesOnly, int flags, @NonNull final Callback<List<Product>> callback) {
        // The crypted mail is part of the key, so the same title queried under another account
        // gives a different task id; familiesOnly is not part of the key.
        final String taskId = getTaskId("retrieveSubscriptionsByTitleID", titleID, _kkController.getUserData().getAccount().getCryptedMail());
        Scheduler<Callback<List<Product>>, List<Product>>.Job retrieveSubscriptionByTitleID = Objects.requireNonNull(_retrieveSubscriptionsByTitleID).new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                List<Product> products;
                // familiesOnly picks the title's product families instead of its full product
                // list; the same choice is repeated on the web-service path.
                if (familiesOnly) {
                    products = _kkController.getProductFamiliesFromTitle(titleID);
                } else {
                    products = _kkController.getProductsFromTitle(titleID);
                }
                // Local reads report no error, so NO_ERROR is passed here.
                cacheAndNotify(products, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // titleID is passed as the bundle id, and the products are read back from the
                // controller afterwards rather than taken from the returned Title.
                _kkController.requestTitleByBundleId(titleID, new KioskKitTitleListener() {
                    @Override
                    public void onTitleUpdated(Title title, ConnectionError connectionError) {
                        List<Product> titleSubscriptions = new ArrayList<>();
                        // A null title yields an empty list, which is still passed to
                        // cacheAndNotify together with the error from the request.
                        if (title != null) {
                            if (familiesOnly) {
                                titleSubscriptions = _kkController.getProductFamiliesFromTitle(titleID);
                            } else {
                                titleSubscriptions = _kkController.getProductsFromTitle(titleID);
                            }
                        }
                        cacheAndNotify(titleSubscriptions, flagsToNotify, connectionError);
                    }

                    // Only the single-title event is handled; the list form is ignored.
                    @Override
                    public void onTitlesUpdated(List<Title> list, ConnectionError connectionError) {
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flagsToNotify, @NonNull ConnectionError connectionError) {
                // Passes the result, flags and error straight to the caller with no filtering.
                cb.callback(result, flagsToNotify, connectionError);
            }
        };
        _retrieveSubscriptionsByTitleID.schedule(taskId, flags, retrieveSubscriptionByTitleID, callback);
    }

    @Override
    public void retrieveUserSubscriptionsByTitleID(@NonNull final String titleID, int flags, @NonNull final Callback<List<Product>> callback) {
        final String taskId = getTaskId("retrieveUserSubscriptionsByTitleID", titleID, _kkController.getUserData().getAccount().getCryptedMail());
        Scheduler<Callback<List<Product>>, List<Product>>.Job retrieveUserSubscriptionsByTitleID = Objects.requireNonNull(_retrieveUserSubscriptionByTitleID).new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                // Reads the user's subscribed products for this title from what the controller
                // already holds.
                List<Product> userSubscriptionsForTitleID = _kkController.getUserProductsFromTitle(titleID);
                cacheAndNotify(userSubscriptionsForTitleID, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // The string echoed back as the first callback argument is ignored; the list and
                // error go to cacheAndNotify as received.
                _kkController.requestUserSubscriptionsForTitleID(titleID, new TitleSubscriptionsListener() {
                    @Override
                    public void callback(String s, List<Product> list, ConnectionError connectionError) {
                        cacheAndNotify(list, flagsToNotify, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flagsToNotify, @NonNull ConnectionError connectionError) {
                cb.callback(result, flagsToNotify, connectionError);
            }
        };
        _retrieveUserSubscriptionByTitleID.schedule(taskId, flags, retrieveUserSubscriptionsByTitleID, callback);
    }

    @Override
    public void retrieveAllUserSubscriptions(int flags, Callback<List<Product>> callback) {
        // With no other arguments, the key is just the method name and the crypted mail, so each
        // account has its own task.
        final String taskId = getTaskId("retrieveAllUserSubscriptions", _kkController.getUserData().getAccount().getCryptedMail());
        Scheduler<Callback<List<Product>>, List<Product>>.Job retrieveAllUserSubscriptions = Objects.requireNonNull(_retrieveAllUserSubscriptions).new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                List<Product> allUserSubscriptions = _kkController.getAllSubscribedProducts();
                cacheAndNotify(allUserSubscriptions, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                _kkController.requestApplicationUserSubscriptions(new AllUserSubscriptionsListener() {
                    @Override
                    public void callback(List<Product> list, ConnectionError connectionError) {
                        cacheAndNotify(list, flagsToNotify, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flagsToNotify, @NonNull ConnectionError connectionError) {
                cb.callback(result, flagsToNotify, connectionError);
            }
        };
        _retrieveAllUserSubscriptions.schedule(taskId, flags, retrieveAllUserSubscriptions, callback);
    }

    @Override
    public void retrieveSubscriptionBySku(String subscriptionID, int flags, final Callback<Product> callback) {
        // Wraps the single SKU in a one-element list and reuses the list query, so it shares that
        // query's scheduler.
        retrieveSubscriptionsBySku(Collections.singletonList(subscriptionID), flags, new Callback<List<Product>>() {
            @Override
            public void callback(@Nullable List<Product> result, int flags, @NonNull ConnectionError connectionError) {
                // Unwraps the first product, or null when the result is null or empty: a result of
                // [P1, P2] yields P1, and an empty list yields null, with flags and error passed
                // on unchanged.
                callback.callback(result != null && result.size() > 0 ? result.get(0) : null, flags, connectionError);
            }
        });
    }

    @Override
    public void retrieveSubscriptionsBySku(final List<String> subscriptionSkuList, int flags, final Callback<List<Product>> callback) {
        final String taskId = getTaskId("retrieveSubscriptionsBySku", subscriptionSkuList, _kkController.getUserData().getAccount().getCryptedMail());
        Scheduler<Callback<List<Product>>, List<Product>>.Job retrieveSubscriptionsBySku = Objects.requireNonNull(_retrieveSubscriptionsBySku).new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                // Looks up locally held products for all the SKUs in one call.
                List<Product> productsFromSkus = _kkController.getProductsFromSku(subscriptionSkuList);
                cacheAndNotify(productsFromSkus, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // Restricts the web request to subscription products; the boolean argument of the
                // callback is not used.
                _kkController.requestProductsFromSku(subscriptionSkuList, ProductType.SUBSCRIPTION_PRODUCT, new ProductsBySku() {
                    @Override
                    public void callback(List<Product> list, boolean b, ConnectionError connectionError) {
                        cacheAndNotify(list, flagsToNotify, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flagsToNotify, @NonNull ConnectionError connectionError) {
                cb.callback(result, flagsToNotify, connectionError);
            }

        };
        _retrieveSubscriptionsBySku.schedule(taskId, flags, retrieveSubscriptionsBySku, callback);
    }

    /**
     * Joins any number of items with a single space to form the scheduler key, for example the
     * method name followed by the crypted mail.
     */
    private String getTaskId(Object... objItems) {
        return StringUtils.join(objItems, " ");
    }

    @Override
    public void invalidateCaches() {
        // Clears the cache of each of the four schedulers; products held by the controller are not
        // touched by this method.
        _retrieveSubscriptionsByTitleID.clearCache();
        _retrieveUserSubscriptionByTitleID.clearCache();
        _retrieveSubscriptionsBySku.clearCache();
        _retrieveAllUserSubscriptions.clearCache();
    }
}
