/*
 * Routes subscription queries and cache invalidation straight to an injected subscription service,
 * and runs purchases through the KioskKit controller. A purchase first resolves its title, either
 * from the titles the controller already holds or by requesting it. It then subscribes on the
 * controller and turns the outcome into a single PurchaseCallbackType for the caller's listener.
 * The constructor only stores the context, so initialize must run before any method that uses the
 * controller, and setSubscriptionService before any method that uses the service.
 */
package com.ralvavan.dp.kioskwidgets.manager.subscription;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskkit.service.subscription.listener.TitleForSubscriptionListener;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;

import java.util.List;

public class SubscriptionManagerImpl implements SubscriptionManagerInterface {

    protected Context _context;
    private SubscriptionServiceInterface _subscriptionService;
    /**
     * Set only in initialize and null until then; purchases, title lookup, link state and store
     * name all read it.
     */
    private KioskKitController _kkController;

    public SubscriptionManagerImpl(Context context) {
        _context = context;
    }

    /**
     * Replaces the constructor's context and fetches the controller instance for it; calling it
     * again rebinds both fields.
     */
    public void initialize(Context context) {
        _context = context;
        _kkController = KioskKitController.getInstance(context);
    }

    @Override
    public void setSubscriptionService(SubscriptionServiceInterface subscriptionService) {
        _subscriptionService = subscriptionService;
    }

    /**
     * This method and the retrievals after it pass their arguments and callback through unchanged,
     * so the service alone decides what the flags mean and when the callback runs.
     */
    @Override
    public void retrieveSubscriptionsByTitleID(String titleID, boolean familiesOnly, int flags, Callback<List<Product>> callback) {
        _subscriptionService.retrieveSubscriptionsByTitleID(titleID, familiesOnly, flags, callback);
    }

    @Override
    public void retrieveUserSubscriptionsByTitleID(String titleID, int flags, Callback<List<Product>> callback) {
        _subscriptionService.retrieveUserSubscriptionsByTitleID(titleID, flags, callback);
    }

    @Override
    public void retrieveAllUserSubscriptions(int flags, Callback<List<Product>> callback) {
        _subscriptionService.retrieveAllUserSubscriptions(flags, callback);
    }

    @Override
    public void retrieveSubscriptionBySku(String subscriptionSku, int flags, Callback<Product> callback) {
        _subscriptionService.retrieveSubscriptionBySku(subscriptionSku, flags, callback);
    }

    @Override
    public void retrieveSubscriptionsBySku(List<String> subscriptionSkuList, int flags, Callback<List<Product>> callback) {
        _subscriptionService.retrieveSubscriptionsBySku(subscriptionSkuList, flags, callback);
    }

    @Override
    public void subscribe(final Product product, final String titleID, final SubscriptionListener callback) {
        // The title must be resolved before purchasing, because the controller subscribes against
        // the resolved title's ID and reports use that ID rather than the argument.
        checkAndRequestTitleByID(titleID, new TitleForSubscriptionListener() {
            @Override
            public void callback(final Title titleAssociated, ConnectionError error) {
                if(ConnectionError.isSuccess(error)){
                    if(titleAssociated != null){
                        _kkController.subscribeForProduct(product, titleAssociated.getId(), new KioskKitPurchaseListener() {
                            @Override
                            public void onPurchaseFailed(String storeName, ConnectionError connectionError, boolean messageShownToUser) {
                                // Maps the failure type to a result:
                                // SubscriptionAlreadyBoughtError gives ALREADY_BOUGHT, and any
                                // type not listed gives ERROR. The store name and
                                // messageShownToUser are not passed on.
                                PurchaseCallbackType purchaseCallbackType;
                                if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) {
                                    purchaseCallbackType = PurchaseCallbackType.CONNECTIVITY_ERROR;
                                } else if (connectionError.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError) {
                                    purchaseCallbackType = PurchaseCallbackType.ALREADY_BOUGHT;
                                } else if (connectionError.getType() == ConnectionError.ConnectionErrorType.UserCancelNoError) {
                                    purchaseCallbackType = PurchaseCallbackType.USER_CANCEL;
                                } else {
                                    purchaseCallbackType = PurchaseCallbackType.ERROR;
                                }
                                callback.callback(product, titleAssociated.getId(), purchaseCallbackType);
                            }

                            @Override
                            public void onPurchaseCompleted(String storeId, String transactionId) {
                                callback.callback(product, titleAssociated.getId(), PurchaseCallbackType.SUCCESS);
                            }
                        });
                    }
                    else{
                        // The lookup succeeded but yielded no title, so it reports NO_TITLE with a
                        // null product and the caller's own titleID.
                        callback.callback(null, titleID, PurchaseCallbackType.NO_TITLE);
                    }
                }
                else{
                    // A failed title lookup reports ERROR, and the error detail itself is not
                    // passed to the listener.
                    callback.callback(null, titleID, PurchaseCallbackType.ERROR);
                }

            }
        });
    }

    @Override
    public void subscribe(String subscriptionSku, final SubscriptionListener callback) {
        // Looks up the product by SKU with flag value 2, then reuses the product-based subscribe,
        // so the title resolution and result mapping happen there.
        _subscriptionService.retrieveSubscriptionBySku(subscriptionSku, 2, new Callback<Product>() {
            @Override
            public void callback(@Nullable Product object, int outputFlags, @NonNull ConnectionError error) {
                if(object != null){
                    // Picks the first of the product's title IDs, or null when that list is null
                    // or empty; for example, IDs [A, B] subscribe under A.
                    subscribe(object, object.getTitleIDs() != null && !object.getTitleIDs().isEmpty() ? object.getTitleIDs().get(0) : null, callback);
                }
                else{
                    // A null product gives NO_PRODUCT whatever the error value is, with both
                    // product and title reported as null.
                    callback.callback(null, null, PurchaseCallbackType.NO_PRODUCT);
                }
            }
        });
    }

    @Override
    public void invalidateCaches() {
        _subscriptionService.invalidateCaches();
    }

    @Override
    public boolean isDeviceLinked() {
        return _kkController.isLinked();
    }

    @Override
    public String getAppStoreName() {
        return _kkController.getInAppStoreDisplayName();
    }

    /**
     * Calls back at once with NO_ERROR when the controller already holds the title. Otherwise it
     * calls back later, after requesting the title with the ID used as a bundle ID.
     */
    private void checkAndRequestTitleByID(@NonNull final String titleID, final TitleForSubscriptionListener checkListener) {
        final Title tempTitle = _kkController.getTitleWithId(titleID);
        if (tempTitle == null) {
            // Title not known to the controller yet, request it
            _kkController.requestTitleByBundleId(titleID, new KioskKitTitleListener() {

                @Override
                public void onTitleUpdated(Title title, ConnectionError connectionError) {
                    // Forwards the title and error exactly as received, so subscribe turns a null
                    // title into NO_TITLE and a failed request into ERROR.
                    checkListener.callback(title, connectionError);

                }


                // Only the single-title callback completes the lookup, so a list update never
                // invokes checkListener.
                @Override
                public void onTitlesUpdated(List<Title> titles, ConnectionError connectionError) {
                    //ignore this callback
                }
            });
        } else {
            checkListener.callback(tempTitle, ConnectionError.NO_ERROR);
        }
    }
}
