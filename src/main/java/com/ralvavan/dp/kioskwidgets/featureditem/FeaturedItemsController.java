package com.ralvavan.dp.kioskwidgets.featureditem;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FeaturedItemsController {

    /**
     * 15 minutes in milliseconds (900000). Public and mutable, shared by all keys.
     */
    public static long DELAY_BETWEEN_TWO_REQUESTS_IN_MS = 15 * 60 * 1000;
    private static FeaturedItemsController sInstance;
    private static String LOG_TAG = FeaturedItemsController.class.getSimpleName();

    private HashMap<String, Long> _requestsDelay;
    private HashMap<String, List<FeaturedItem>> _featuredItemsCache;

    /**
     * Lazy singleton with no synchronization.
     */
    public static FeaturedItemsController getInstance(){
        if(sInstance == null){
            sInstance = new FeaturedItemsController();
        }
        return sInstance;
    }
    
    private FeaturedItemsController() {
        _requestsDelay = new HashMap<>();
        _featuredItemsCache = new HashMap<>();
    }

    /**
     * Get the Featured Items.<br>
     * Fetched the items from the cache, filled by the update methods
     * @param context
     * @param key Featured Items key. NULL or empty to use default
     *            {@link KioskKitController#getDefaultFeaturedItemKey()}
     * @return an not null List of {@link FeaturedItem} or an empty one
     */
    @NonNull
    public List<FeaturedItem> getFeaturedItemsFromCache(@NonNull Context context, @Nullable String key) {
        // An empty key is replaced by the default key, so "" and null read the same cache entry.
        if (TextUtils.isEmpty(key)){
            key = KioskKitController.getInstance(context).getDefaultFeaturedItemKey();
        }
        
        // Always a fresh copy, or an empty list when the key has never been filled.
        List<FeaturedItem> result = new ArrayList<>();
        if (_featuredItemsCache.containsKey(key)){
            result.addAll(_featuredItemsCache.get(key));
        }
        return result;
    }

    /**
     * Update the Featured Items cache, from the KioskKit Database.<br>
     * It also returns in the callback the items founds.
     *
     * @param context
     * @param key the request key for the the Featured Items updates (NULL or empty to use default
     *            {@link KioskKitController#getDefaultFeaturedItemKey()})
     * @param listener
     */
    public void updateFeaturedItemsFromDb(@NonNull final Context context, @Nullable String key,
                                             @Nullable final FeaturedItemListener listener) {
        if (TextUtils.isEmpty(key)){
            key = KioskKitController.getInstance(context).getDefaultFeaturedItemKey();
        }
        
        final String cacheKey = key;
        // The cache read, and the database read on a miss, run off the main thread. The listener
        // is called back on the main thread in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            
            private List<FeaturedItem> featuredItems;

            @Override
            protected Void doInBackground(Void... params) {
                // An existing cache entry wins over the database, so this does not refresh an
                // entry that is already cached. Only a miss reads the database. The HashMap is
                // touched from a background thread here and from callbacks elsewhere without
                // locking.
                featuredItems = _featuredItemsCache.get(cacheKey);
                if (featuredItems == null){
                    featuredItems = KioskKitController.getInstance(context).getFeaturedItems(cacheKey);
                    _featuredItemsCache.put(cacheKey, featuredItems);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (listener != null){
                    listener.onFeaturedItemRetrieved(featuredItems);
                }
            }
        }.execute();
    }

    /**
     * Update the Featured Items cache, from the Server and the KioskKit Database.<br>
     * It also returns in the callback the server request result.
     *
     * @param context
     * @param key the request key for the the Featured Items updates (NULL or empty to use default
     *            {@link KioskKitController#getDefaultFeaturedItemKey()})
     * @param listener
     */
    public void updateFeaturedItemsFromServer(@NonNull final Context context, @Nullable String key,
                                              @Nullable final FeaturedItemListener listener) {
        if (TextUtils.isEmpty(key)){
            key = KioskKitController.getInstance(context).getDefaultFeaturedItemKey();
        }
        
        final String finalKey = key;
        // Inside the throttle window this falls back to the cache or the database, and the
        // listener still gets a result.
        if (!needUpdate(finalKey)) {
            updateFeaturedItemsFromDb(context, finalKey, listener);
            return;
        }
        // The request uses the device language. The cache key stays the same for any locale, so a
        // locale change is not seen until the delay expires.
        KioskKitController.getInstance(context).requestFeaturedItems(finalKey, Locale.getDefault().getLanguage(), new KioskKitFeaturedItemListener() {

            @Override
            public void onFeaturedItemsRetrieved(@NonNull String key, @NonNull String locale,
                                                 @NonNull List<FeaturedItem> featuredItems,
                                                 @NonNull ConnectionError error) {
                // The callback's own key is used for storing. The listener receives the server
                // list directly, not a copy.
                if (ConnectionError.isSuccess(error)) {
                    _requestsDelay.put(key, SystemClock.uptimeMillis());
                    _featuredItemsCache.put(key, featuredItems);
                    if (listener != null) {
                        listener.onFeaturedItemRetrieved(featuredItems);
                    }
                } else {
                    if (listener != null) {
                        listener.onFeaturedItemRequestFailed(error);
                    }
                }
            }
        });
    }

    private boolean needUpdate(@NonNull final String key) {
        boolean res = true;
        // The key is already resolved to the default, so the empty check matters only if the
        // default key is itself empty.
        if (!TextUtils.isEmpty(key) && _requestsDelay.containsKey(key)){
            if (SystemClock.uptimeMillis() - _requestsDelay.get(key) < DELAY_BETWEEN_TWO_REQUESTS_IN_MS) {
                res = false;
            }
        }
        return res;
    }

    /**
     * Exactly one of the two methods is called per server request. Database updates only call
     * onFeaturedItemRetrieved.
     */
    public static interface FeaturedItemListener {

        public void onFeaturedItemRetrieved(@NonNull List<FeaturedItem> featuredItems);
        public void onFeaturedItemRequestFailed(@NonNull ConnectionError error);
    }

}
