/*
 * Keeps one shared cache of featured-item lists, keyed by request key, and hands those lists to
 * every registered listener. requestFeaturedItems either replays the cached list, when the same
 * key was fetched successfully less than DELAY_BETWEEN_TWO_REQUESTS_IN_MS ago, or asks
 * KioskKitController for fresh items. A successful answer updates the cache and the timestamp and
 * then notifies listeners. A failed answer changes nothing, so the next call tries again.
 * getFeaturedItems reads the cache only and never starts a request.
 */
package com.ralvavan.dp.kioskwidgets.featureditem;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.KioskKitController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@Deprecated
public class FeaturedItemController{

    
    /**
     * 15 * 60 * 1000 = 900000 ms, which is 15 minutes. The field is public and not final, so
     * changing it changes how needUpdate judges every key.
     */
    public static long DELAY_BETWEEN_TWO_REQUESTS_IN_MS = 15 * 60 * 1000;
    private static FeaturedItemController sInstance;
    private static String LOG_TAG = FeaturedItemController.class.getSimpleName();
    /**
     * Listeners are called in the order they were added; the contains check in the add method
     * keeps out duplicates.
     */
    private List<FeaturedItemControllerListener> _featuredItemsControllerListeners;
    /**
     * Holds the last successful server result for each key; it is written only on success.
     */
    private HashMap<String, List<FeaturedItem>> _featuredItems;
    /**
     * Holds, for each key, the SystemClock.uptimeMillis() value at which its last successful
     * response arrived.
     */
    private HashMap<String, Long> _requestsDelay;
    
    public static final FeaturedItemController getInstance(){
        if(sInstance == null){
            sInstance = new FeaturedItemController();
        }
        return sInstance;
    }
    
    private FeaturedItemController () {
        _featuredItemsControllerListeners = new ArrayList<FeaturedItemControllerListener>();
        _featuredItems = new HashMap<String, List<FeaturedItem>>();

        _requestsDelay = new HashMap<String, Long>();
    }
    
    public void addFeaturedItemControllerListener(FeaturedItemControllerListener featuredItemControllerListener) {
        if (!_featuredItemsControllerListeners.contains(featuredItemControllerListener)) {
            _featuredItemsControllerListeners.add(featuredItemControllerListener);
        }
    }

    public void removeFeaturedItemControllerListener(FeaturedItemControllerListener featuredItemControllerListener) {
        _featuredItemsControllerListeners.remove(featuredItemControllerListener);
    }
    
    /**
     * Returns a new list, so callers may change it without touching the cache; a key that was
     * never fetched gives an empty list. The context is not used.
     */
    public List<FeaturedItem> getFeaturedItems(Context context, final String key){
        List<FeaturedItem> res = new ArrayList<FeaturedItem>();
        if (_featuredItems.containsKey(key)){
            res.addAll(_featuredItems.get(key));
        }
        return res;
    }
    
    public void requestFeaturedItems(Context context, final String key) {
        // When the key was refreshed recently, the cached list is sent to all listeners, not only
        // to this caller. Its timestamp and list are stored together, so the list is present.
        if (!needUpdate(key)) {
            final List<FeaturedItem> featuredItemsList = _featuredItems.get(key);
            performFeaturedItemsRetrieved(featuredItemsList);
            return;
        }
        KioskKitController.getInstance(context).requestFeaturedItems(key, Locale.getDefault().getLanguage(), new OnConnectionHelperFeaturedItemsListener(){

            @Override
            public void onGetFeaturedItems(List<FeaturedItem> result, ConnectionError error) {
                // On error nothing is stored and no listener hears about it.
                if (ConnectionError.isSuccess(error)) {
                    // For example, 1 result logs "(key : 1 item)" and 3 results log "(key : 3
                    // items)".
                    Log.i(LOG_TAG, "Featured items retrieved"+" ("+key+" : "+result.size()+" item"+(result.size() > 1 ? "s)" : ")"));
                    _featuredItems.put(key, result);
                    _requestsDelay.put(key, SystemClock.uptimeMillis());
                    performFeaturedItemsRetrieved(result);
                }



            }
        });
        
    }
     /**
      * A null or empty key always needs an update. Example: a timestamp of 1000000 and a call at
      * 1500000 give 500000, which is below 900000, so false; a call at 2000000 gives 1000000, so
      * true.
      */
     private boolean needUpdate(final String key) {
        boolean res = true;
        if (!TextUtils.isEmpty(key) && _requestsDelay.containsKey(key)){
            if (SystemClock.uptimeMillis() - _requestsDelay.get(key) < DELAY_BETWEEN_TWO_REQUESTS_IN_MS) {
                Log.w(LOG_TAG, "Doesn't need update, request already made " + (SystemClock.uptimeMillis() - _requestsDelay.get(key)) + "ms ago.");
                res = false;
            }
        }
        return res;

    }
    
    /**
     * Every listener gets the same list object that is held in the cache.
     */
    private void performFeaturedItemsRetrieved(List<FeaturedItem> featuredItems){
        for (FeaturedItemControllerListener listener : _featuredItemsControllerListeners){
            listener.onFeaturedItemRetrieved(featuredItems);
        }
    }
    
    public static interface FeaturedItemControllerListener{
        public void onFeaturedItemRetrieved(List<FeaturedItem> featuredItems);
    }
}
