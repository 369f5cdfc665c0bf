/*
 * Requests the featured entries for a given key, which the docs call a boutique, from the core
 * service and turns each returned entry into a model object. getFeaturedItems sends the key and
 * locale as given and builds FeaturedItemInfo objects. legacyGetFeaturedItems fills in defaults
 * for an empty key or locale and builds FeaturedItem objects. Both encode their parameters into
 * the "data" entry of the FEATURED_ITEM_GET service map and queue the request on the shared
 * connection manager. On error they run handleError and then report a null result through the
 * callback.
 */
package com.ralvavan.dp.connection.request.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeaturedItemRequestManager extends RequestManager {

    /**
     * Kept for building the model objects, which take a context, and for checking the device type
     * in the legacy call.
     */
    private Context _context;

    public FeaturedItemRequestManager(@NonNull ConnectionManager connectionManager, @NonNull Context context) {
        super(connectionManager);
        this._context = context;
    }

    /**
     * @param flags    the flags of the request
     * @param tag      the tag that will be put inside every requests, can be null
     * @param key      boutique where to get featured items
     * @param locale   forced locale
     * @param callback the callback
     */
    public void getFeaturedItems(final int flags, @Nullable Object tag, @NonNull final String key
            , @NonNull final String locale, @NonNull final Callback<List<FeaturedItemInfo>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataMap = getDefaultDataToEncrypt();
                dataMap.put("key", key);
                // The locale is sent under "forcedLocale" exactly as given; unlike the legacy
                // call, no default is substituted here.
                dataMap.put("forcedLocale", locale);
                String data = encodeStringWithInfo(dataMap);
                Map<String, Object> map = getDefaultDataMap(CCService.FEATURED_ITEM_GET);
                map.put("data", data);
                return map;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                List<FeaturedItemInfo> results = new ArrayList<>();
                // A missing "entries" list becomes an empty list, so success always delivers a
                // non-null list; each entry map is passed whole, together with the requested key.
                List<Map<String, Object>> featuredItemMapList = CollectionsUtils.optMapListFromMap(dictionary, "entries", new ArrayList<Map<String, Object>>());

                for (Map<String, Object> featuredItemMap : featuredItemMapList) {
                    results.add(new FeaturedItemInfo(_context, key, featuredItemMap));
                }

                callback.callback(results, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // Both key and locale enter the cache key, so the same key in two locales is cached
        // separately.
        String cacheKey = join("getFeaturedItems", key, locale);
        CCRequest connectionRequest = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(connectionRequest);
    }

    public void legacyGetFeaturedItems(final int flags, @Nullable Object tag, final String key
            , final String locale, @NonNull final Callback<List<FeaturedItem>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {

                String keyToSend = key;
                String localeToSend = locale;

                // TextUtils.isEmpty treats null and "" alike, so either falls back to "phone" or
                // "tablet", depending on the device type reported for the context.
                if (TextUtils.isEmpty(key)) {
                    if (DeviceUtils.getDeviceType(_context) == DeviceUtils.DeviceType.PHONE) {
                        keyToSend = "phone";
                    } else {
                        keyToSend = "tablet";
                    }
                }

                if (TextUtils.isEmpty(locale)) {
                    // Only the language part of the default locale is sent, e.g. "fr" for a
                    // French-Canada default.
                    localeToSend = Locale.getDefault().getLanguage();
                }

                Map<String, Object> dataMap = getDefaultDataToEncrypt();
                dataMap.put("key", keyToSend);
                dataMap.put("forcedLocale", localeToSend);
                String data = encodeStringWithInfo(dataMap);
                Map<String, Object> map = getDefaultDataMap(CCService.FEATURED_ITEM_GET);
                map.put("data", data);
                return map;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                List<FeaturedItem> results = new ArrayList<>();

                // Entries are read by a direct cast instead of the CollectionsUtils helpers; a
                // null or empty list gives an empty result rather than null.
                List<HashMap<String, Object>> entries = (List<HashMap<String, Object>>) dictionary.get("entries");
                if (entries != null && entries.size() > 0) {
                    for (HashMap<String, Object> entry : entries) {
                        FeaturedItem featured = new FeaturedItem(_context, entry);
                        results.add(featured);
                    }
                }

                callback.callback(results, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // Built from the raw arguments, not the substituted values, so an empty key and an
        // explicit "phone" key produce different cache keys.
        String cacheKey = join("getFeaturedItems", key, locale);
        CCRequest connectionRequest = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(connectionRequest);
    }
}
