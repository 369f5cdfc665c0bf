/*
 * Keeps a sorted, filtered list of subscription products and the user's subscribed products, and
 * passes purchase and subscription-change results on to registered SubscriptionListener objects.
 * refreshProducts and onSubscriptionsUpdated rebuild the lists on an AsyncTask worker thread, then
 * notify listeners from onPostExecute on the UI thread. Purchases started through
 * subscribeForProduct pass this controller as the purchase listener, so onPurchaseCompleted and
 * onPurchaseFailed come back here and are sent on to every listener. onStart registers for
 * kiosk-kit subscription changes and reloads the catalogue; onStop unregisters.
 */
package com.ralvavan.dp.kioskwidgets.subscriptions;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Controller that manages the list of subscriptions
 *
 */
public class SubscriptionController extends KioskController implements SubscriptionActionEventListener, KioskKitPurchaseListener, KioskKitSubscriptionsListener
{
    private static final String LOG_TAG = "SubscriptionController";

    /**
     * Static and mutable, so one value is shared by every instance; while false,
     * requestApplicationUserSubscriptions returns an empty list, and each refreshProducts run
     * therefore leaves the user subscription list empty.
     */
    public static boolean NEED_REFRESH_USER_SUBSCRIPTION = false;

    /**
     * Declared here, this field hides the superclass's _context, so initialize changes only the
     * context this class reads, not the one KioskController holds.
     */
    protected Context _context;
    
    /** List of user subscriptions */
    protected List<Product> _userSubscriptionList;
    /** Subscriptions listener */
    protected CopyOnWriteArrayList<SubscriptionListener> _subscriptionsListeners;
    /** List of All subscriptions */
    protected List<Product> _allSubscriptions;
    
    /** KioskKitController */
    protected KioskKitController _kkControl;
    
    /**
     * Default Constructor
     * @param context UIApplication Context
     */
    public SubscriptionController(Context context)
    {
        super(context);

        _context = context;
        // Titles, the tester flag and purchase calls go through this singleton, while listener
        // registration, product lookups and subscribed-product reads use the inherited
        // _kkController.
        _kkControl = KioskKitController.getInstance(_context);
        _kkController.addKioskKitSubscriptionsListener(this);
        
        // Lists start empty rather than null, so the getters and isSettingsSubscriptionEnabled can
        // be called before the first refresh finishes.
        _allSubscriptions = new ArrayList<Product>();
        _userSubscriptionList = new ArrayList<Product>();
        _subscriptionsListeners = new CopyOnWriteArrayList<SubscriptionListener>();
    }

    /**
     * Set the UI Context
     * @param context - UIApplication context
     */
    public void initialize(Context context)
    {
        // Replaces only the stored context; the kiosk-kit controller fetched in the constructor is
        // not fetched again.
        _context = context;
    }

    public void refreshProducts() {
        // Loads titles and products off the UI thread; the fields are written from the worker
        // thread and then read in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<Title> allTitles = _kkControl.getTitles();
                // Assigned before the catalogue is rebuilt, so for a while the new user list sits
                // next to the previous _allSubscriptions.
                _userSubscriptionList = requestApplicationUserSubscriptions();
                // A new list is filled in the background and then swapped in, so UI readers and
                // listeners holding the previous one never see it empty or partial.
                List<Product> allSubscriptions = new ArrayList<Product>();
                for (Title currentTitle : allTitles)
                {
                    List<Product> subscriptionFamilies = new ArrayList<Product>();

                    List<Product> products = _kkController.getProductsFromTitle(currentTitle.getId(), true);

                    for (Product product : products)
                    {
                        // A product is kept only if it is a subscription with a SKU that has a
                        // product id, and it has a price unless the user is a tester, so testers
                        // also see products with no price.
                        if (product.getKind() == ConnectionGlobals.ProductKind.Subscription
                                && product.getSku() != null
                                && !TextUtils.isEmpty(product.getSku().getProductId())
                                && (_kkControl.isTester() || !TextUtils.isEmpty(product.getPrice())))
                        {
                            subscriptionFamilies.add(product);
                        }
                    }
                    allSubscriptions.addAll(subscriptionFamilies);
                }

                // Uses Product's natural ordering, so the order listeners receive is whatever
                // Product's compareTo defines.
                Collections.sort(allSubscriptions);
                _allSubscriptions = allSubscriptions;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Iterating the copy-on-write list means a listener that removes itself during the
                // callback does not disturb this loop.
                for (SubscriptionListener listener : _subscriptionsListeners)
                {
                    listener.onSubscriptionsUpdated(_allSubscriptions);
                }
            }
        }.execute(null, null, null);

    }
    
    // KioskController overridded methods
    
    /**
     * Called when the context is started.
     */
    @Override
    public void onStart()
    {
        // Paired with the removal in onStop, so subscription-change callbacks are only requested
        // while started; each start also reloads the catalogue.
        _kkController.addKioskKitSubscriptionsListener(this);
        refreshProducts();
    }
    
    /**
     * Called when the context is resumed.
     */
    @Override
    public void onResume()
    {
            
    }
    
    /**
     * Called when view is paused.
     */
    @Override
    public void onPause()
    {
            
    }
    
    /**
     * Called when the context is stopped.
     */
    @Override
    public void onStop()
    {
        _kkController.removekioskKitSubscriptionsListener(this);
    }
    
    /**
     * Add subscriptions listener.
     *
     * @param subscriptionsListener the subscriptions listener
     */
    public void addSubscriptionsListeners(SubscriptionListener subscriptionsListener)
    {
        // The contains check keeps a listener from being registered twice and so notified twice
        // per event.
        if (!_subscriptionsListeners.contains(subscriptionsListener))
    	   _subscriptionsListeners.add(subscriptionsListener);
    }
    
    /**
     * Remove subscriptions listener.
     *
     * @param subscriptionsListeners the subscriptions listeners
     */
    public void removeSubscriptionsListeners(SubscriptionListener subscriptionsListeners)
    {
        // Removing a listener that was never added leaves the list unchanged.
        _subscriptionsListeners.remove(subscriptionsListeners);
    }
    
    /**
     * Request for all user subscriptions
     *
     * @return the list< product>
     */
    public List<Product> requestApplicationUserSubscriptions()
    {
        List<Product> products = new ArrayList<Product>();

        // When the flag is set, the user's subscriptions are requested again before the subscribed
        // products are read.
        if (NEED_REFRESH_USER_SUBSCRIPTION)
        {
            _kkController.requestApplicationUserSubscriptions();
            products = _kkController.getAllSubscribedProducts();
        }

        return products;
    }
    
    /**
     * Get user subscription
     *
     * @return the user subscriptions
     */
    public List<Product> getUserSubscriptions()
    {
        return _userSubscriptionList;
    }

    /**
     * Get all subscriptions
     * @return the list of all current subscriptions.
     */
    @NonNull
    public List<Product> getAllSubscriptions()
    {
       // Returns the field's current list; a refresh assigns a new list instead of changing this
       // one, so a caller holding the old reference keeps the old contents.
       return _allSubscriptions;
    }
    
    /**
     * Is the active user use subscriptions?
     * @return true if there is an active subscription
     */
    public boolean isSubscribed()
    {
        return _kkController.isSubscribed();
    }
    
    /**
     * Uses the same rule as the settings check: true only when a paid, time-limited subscription
     * exists.
     */
    public boolean isNavigationSubscriptionTabEnabled()
    {
        return isSettingsSubscriptionEnabled();
    }
    
    /**
     * @return true if at least one subscription has a limited interval and a non-zero price
     */
    public boolean isSettingsSubscriptionEnabled()
    {
        boolean enabled = false;
        
        for (Product product : _allSubscriptions)
        {
            // Recomputed for each product, so only the product that breaks the loop decides the
            // result; with an empty catalogue the method returns false.
            enabled = (
                        ConnectionGlobals.ProductKind.Subscription.equals(product.getKind())
                        && product.getSubscriptionInterval() != null
                        && !("unlimited".equals(product.getSubscriptionInterval()))
                        && !TextUtils.isEmpty(product.getPrice())
                       );
            
            if (enabled)
            {
                // Only numeric prices are parsed: "0" or "0.00" turns the product off and the loop
                // moves on, while "4.99" keeps it and breaks. A non-numeric price, such as a
                // formatted currency string, skips this check and counts as enabled, and so does a
                // price that NumberUtils accepts but Double.valueOf cannot parse.
                if (NumberUtils.isNumber(product.getPrice()))
                {
                    try
                    {
                        enabled = Double.valueOf(product.getPrice()) != 0;
                    }
                    catch (NumberFormatException e)
                    {
                        
                    }
                }
                
                if (enabled)
                {
                    break;
                }
            }
        }
        
        return enabled;
    }
    
    /**
     * 
     *  Subscribes to the subscription matching the given product id.
     *
     *  @return true if a matching subscription was found
     */
    public boolean subscribeForProduct(String productID)
    {
        boolean needShowPayAlert = false;

        for (Product product : _allSubscriptions)
        {
            // Linear search by product id; the first match is purchased and the loop stops, so
            // later products with the same id are never used. Returns false, and starts nothing,
            // when no product has the id.
            if (product.getId().equals(productID))
            {
                subscribeForProduct(product);
                needShowPayAlert = true;
                break;
            }
        }

        return needShowPayAlert;
    }
    
    /**
     * 
	 *   Helps to subscribe to the specified product.
	 *   
     */
    public void subscribeForProduct(Product product)
    {
        // Passing this as the purchase listener sends the result back to onPurchaseCompleted or
        // onPurchaseFailed below.
        _kkControl.subscribeForProduct(product, this);
    }

    public void subscribeForProduct(Product product, String titleID)
    {
        _kkControl.subscribeForProduct(product, titleID, this);
    }

    /**
     * Reloads the subscribed products before notifying, so a listener that calls
     * getUserSubscriptions from its callback sees the new purchase.
     */
    @Override
    public void onPurchaseCompleted(String requestID, String productID)
    {
        // Update user subscription list
        _userSubscriptionList = _kkController.getAllSubscribedProducts();

        // Update listener
        for (SubscriptionListener listner : _subscriptionsListeners)
        {
            listner.onSubscriptionSuccess(requestID, productID);
        }
    }

    @Override
    public void onPurchaseFailed(String requestID, ConnectionError error, boolean alreadyShowed)
    {
        // Branches are checked in order: an already-bought error that has not yet been shown gives
        // onSubscriptionAlreadyBought; a user-cancel error, or any error already shown, gives
        // onSubscriptionFailed; every other error gives onSubscriptionsCanceled. For example, an
        // already-bought error with alreadyShowed true falls to the second branch.
        if (error.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError && !alreadyShowed)
        {
            // Update listener
            for (SubscriptionListener listner : _subscriptionsListeners)
            {
                listner.onSubscriptionAlreadyBought(requestID);
            }
        }
        else if (error.getType() == ConnectionError.ConnectionErrorType.UserCancelNoError || alreadyShowed)
        {
            // Update listener
            for (SubscriptionListener listner : _subscriptionsListeners)
            {
                listner.onSubscriptionFailed(requestID, error);
            }
        }
        else
        {
            for (SubscriptionListener listner : _subscriptionsListeners)
            {
                listner.onSubscriptionsCanceled(requestID);
            }
        }
    }

    @Override
    public void onSubscriptionsUpdated()
    {
        // Called when kiosk-kit subscriptions change; reloads both lists off the UI thread before
        // notifying listeners.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params) {
                _userSubscriptionList = _kkController.getAllSubscribedProducts();
                // Takes the kiosk-kit subscription list as it is, without the kind, SKU and price
                // filter or the sort that refreshProducts applies, so listeners may receive
                // different contents from the two paths.
                _allSubscriptions = _kkController.getSubscriptions();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                for (SubscriptionListener listener : _subscriptionsListeners)
                {
                    listener.onSubscriptionsUpdated(_allSubscriptions);
                }
            }
        }.execute(null, null, null);
    }

    /* 
     * (non-Javadoc)
     * @see com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionActionEventListener#onSubscriptionSelected(com.ralvavan.dp.kioskkit.model.Product)
     */
    @Override
    public void onSubscriptionSelected(Product product)
    {
    }
}
