package com.ralvavan.dp.connection.request.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.storemodel.StoreElementBannerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementCardInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementContainerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementGridInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementListInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementMediaInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementNativeInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementPagerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementSubscriptionInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementVideoInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreModelInfo;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.utils.ConnectionUtils;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Request Manager to manage store model calls.
 */
public class StoreModelRequestManager extends RequestManager {
    /**
     * Context handed to every StoreElement*Info constructor in createStoreElementInfo; it is held
     * for the whole life of this manager.
     */
    private Context _context;

    /**
     * Instantiates a new Store model request manager.
     *
     * @param connectionManager the connection manager
     * @param context           the context
     */
    public StoreModelRequestManager(@NonNull ConnectionManager connectionManager, @NonNull Context context) {
        super(connectionManager);
        this._context = context;
    }

    /**
     * Gets default store model.
     *
     * @param flags    the flags
     * @param tag      the tag
     * @param key      the key of the home page
     * @param callback the callback
     */
    public void getStoreModel(int flags, @Nullable Object tag, @NonNull final String key,
                              @NonNull final Callback<StoreModelInfo> callback) {
        // Passing a null locale leaves "locale" out of the request and gives the cache key a null
        // locale part.
        getStoreModel(flags, tag, key, null, callback);
    }

    /**
     * Gets store model for locale.
     *
     * @param flags    the flags
     * @param tag      the tag
     * @param key      the key of the home page
     * @param locale   the specific locale
     * @param callback the calback
     */
    public void getStoreModel(int flags, @Nullable Object tag, @NonNull final String key, @Nullable final Locale locale,
                              @NonNull final Callback<StoreModelInfo> callback) {

        //On va créer le controller qui va contenir le comportement de notre requête
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {

                //On commence par récupérer le dictionnaire par défaut
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                //On joute le filter à notre dictionnaire
                dataToEncrypt.put("key", !TextUtils.isEmpty(key) ? key : null);

                // Add locale if set
                if (locale != null) {
                    // The country code is preferred; for Locale("fr") the country is empty, so
                    // "fr" is sent instead, and for Locale.FRANCE "FR" is sent.
                    String localeString = locale.getCountry();
                    if (TextUtils.isEmpty(localeString)) {
                        localeString = locale.getLanguage();
                    }
                    dataToEncrypt.put("locale", localeString);
                }

                //On encode ce dictionnaire
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                //On genere notre dictionnaire data par défaut
                Map<String, Object> dataDict = getDefaultDataMap(CCService.STORE_MODEL_GET);

                //on ajoute l'object encodé dans le dictionnaire dataDict
                dataDict.put("data", encryptedData);

                return dataDict;

            }

            @Override
            public void onResponse(int flags, Map<String, Object> responseDict) {
                //Build StoreModel

                StoreModelInfo storeModelInfo = new StoreModelInfo(responseDict);


                //Build store elements
                List<Map<String, Object>> elementsDictList = CollectionsUtils.optMapListFromMap(responseDict, "elements", null);


                // Null when the response has no "elements" entry; the helper then returns an empty
                // list, so the model never carries a null element list.
                List<StoreElementInfo> elementInfoList = getStoreElementInfoListFromMap(elementsDictList);

                storeModelInfo.setStoreElementInfoList(elementInfoList);

                // The callback is always invoked, on both success and error, so callers can rely
                // on exactly one answer per request.
                callback.callback(storeModelInfo, flags, ConnectionError.NO_ERROR);

            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {

                handleError(connectionError);

                callback.callback(null, flags, connectionError);

            }
        };

        // Resolved when the request is built, so it uses whichever certificate the connection
        // manager holds at call time.
        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The locale is part of the key, so each locale gets its own cache entry for the same home
        // page key.
        String cacheKey = join("getStoreModel", key, locale);

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).
                setCacheKey(cacheKey).setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * retrieve localized store model which key is [key] (locale is initialized)
     *
     * @param flags    the flags
     * @param tag      the tag
     * @param key      the key
     * @param callback the callback
     */
    public void getLocalizedStoreModels(int flags, @Nullable Object tag, @NonNull final String key, @NonNull final Callback<List<StoreModelInfo>> callback) {
        // Each locale string returned becomes a StoreModelInfo that only holds the key and locale;
        // its elements are not fetched here.
        getStoreModelLocalizations(flags, tag, key, new Callback<List<String>>() {
            @Override
            public void callback(@Nullable List<String> result, int outputFlags, @NonNull ConnectionError error) {
                List<StoreModelInfo> list = new ArrayList<>();
                // On error or a null result the callback still receives an empty list, never null,
                // together with the error.
                if (ConnectionError.isSuccess(error) && result != null) {

                    for (String locale : result) {
                        StoreModelInfo storeModelInfo = new StoreModelInfo(key, locale);
                        list.add(storeModelInfo);
                    }
                }
                callback.callback(list, outputFlags, error);
            }
        });
    }

    /**
     * Gets store model localizations.
     *
     * @param flags    the flags
     * @param tag      the tag
     * @param key      the key
     * @param callback the callback
     */
    public void getStoreModelLocalizations(int flags, @Nullable Object tag, @NonNull final String key, @NonNull final Callback<List<String>> callback) {
        //On va créer le controller qui va contenir le comportement de notre requête
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {

                //On commence par récupérer le dictionnaire par défaut
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                //On ajoute le filter à notre dictionnaire
                dataToEncrypt.put("key", !TextUtils.isEmpty(key) ? key : null);
                //On encode ce dictionnaire
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                //On genere notre dictionnaire data par défaut
                Map<String, Object> dataDict = getDefaultDataMap(CCService.STORE_MODEL_LOCALES);

                //on ajoute l'object encodé dans le dictionnaire dataDict
                dataDict.put("data", encryptedData);

                return dataDict;

            }

            @Override
            public void onResponse(int flags, Map<String, Object> responseDict) {
                // The locale list is read from the "issues" entry of the response; a missing entry
                // gives an empty list.
                List<String> strings = CollectionsUtils.optStringListFromMap(responseDict, "issues", new ArrayList<String>());
                callback.callback(strings, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, flags, connectionError);
            }
        };
        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // This key has no locale part, because the request asks for every locale of the key.
        String cacheKey = join("getStoreModelLocalizations", key);

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).
                setCacheKey(cacheKey).setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * Top-level elements carry a base64-encoded JSON "data" string; its decoded fields are merged
     * into the element map before the element type is chosen.
     */
    private List<StoreElementInfo> getStoreElementInfoListFromMap(List<Map<String, Object>> elementsDictList) {
        List<StoreElementInfo> storeElementInfoList = new ArrayList<>();
        int index = 0;

        if (elementsDictList != null) {
            for (Map<String, Object> storeElementInfoMap : elementsDictList) {
                // get the data ==> base64 encoded
                String data = CollectionsUtils.optStringFromMap(storeElementInfoMap, "data", "");
                // decode base64 ==> json
                Map<String, Object> dataJSONObject = decodeBase64ToMap(data);

                // merge the JSON map with the current map
                storeElementInfoMap.putAll(dataJSONObject);

                // Elements of an unknown type or render come back as null and are skipped.
                StoreElementInfo elementInfo = createStoreElementInfo(storeElementInfoMap);

                if (elementInfo != null) {
                    // The order counts only kept elements, so it stays dense: with types VIEW,
                    // unknown, Grid the orders are 0 and 1.
                    elementInfo.setOrder(index);
                    storeElementInfoList.add(elementInfo);
                    index++;
                }
            }
        }

        return storeElementInfoList;
    }

    /**
     * Any decoding or parsing failure is swallowed and gives an empty map, so a bad "data" value
     * only loses the merged fields and does not drop the element.
     */
    private Map<String, Object> decodeBase64ToMap(String data) {

        Map<String, Object> json = new HashMap<>();
        try {
            byte[] decode = Base64.decode(data, Base64.DEFAULT);
            // A missing "data" entry defaults to "", which decodes to an empty string before JSON
            // parsing.
            String base64String = new String(decode, "UTF-8");
            //Convert String to Mape
            json = ConnectionUtils.dictionaryWithJSONString(base64String);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sub-elements, unlike top-level ones, carry plain JSON in "data", not base64.
     */
    private List<StoreElementInfo> getSubStoreElementInfoListFromMap(StoreElementInfo storeElementInfo, List<Map<String, Object>> elementsDictList) {
        List<StoreElementInfo> subStoreElementInfoList = new ArrayList<>();
        int index = 0;

        if (elementsDictList != null) {
            for (Map<String, Object> subStoreElementInfoMap : elementsDictList) {
                // get the data ==> json string
                String data = CollectionsUtils.optStringFromMap(subStoreElementInfoMap, "data", "");
                // "data" is removed before the merge so the raw JSON string does not stay among
                // the element's fields.
                subStoreElementInfoMap.remove("data");
                // parse json
                Map<String, Object> json = ConnectionUtils.dictionaryWithJSONString(data);

                subStoreElementInfoMap.putAll(json);

                StoreElementInfo subElementInfo = createStoreElementInfo(subStoreElementInfoMap);

                if (subElementInfo != null) {
                    // Ids are derived from the parent id and the position, e.g. a parent "12"
                    // gives "12--0", "12--1"; the position counts only kept sub-elements.
                    subElementInfo.setId(storeElementInfo.getId() + "--" + index);
                    // A sub-element with no positive height inherits the parent's height.
                    if (subElementInfo.getHeight() <= 0) {
                        subElementInfo.setHeight(storeElementInfo.getHeight());
                    }
                    subElementInfo.setOrder(index);
                    subStoreElementInfoList.add(subElementInfo);
                    index++;
                }
            }
        }

        return subStoreElementInfoList;
    }

    /**
     * The type is checked first, case-insensitively; render only applies when the type is not
     * VIEW, FEATURED_ITEM or SUBSCRIPTION. Render and the VIDEO and HTML_WEB checks are
     * case-sensitive.
     */
    private StoreElementInfo createStoreElementInfo(Map<String, Object> storeElementInfoMap) {
        StoreElementInfo elementInfo = null;

        String type = CollectionsUtils.optStringFromMap(storeElementInfoMap, "type", "");
        String render = CollectionsUtils.optStringFromMap(storeElementInfoMap, "render", "");
        if ("VIEW".equalsIgnoreCase(type)) {
            elementInfo = new StoreElementNativeInfo(_context, storeElementInfoMap);
        } else if ("FEATURED_ITEM".equalsIgnoreCase(type)) {
            elementInfo = new StoreElementPagerInfo(_context, storeElementInfoMap);
        } else if ("SUBSCRIPTION" .equalsIgnoreCase(type)) {
            elementInfo = new StoreElementSubscriptionInfo(_context, storeElementInfoMap);

            List<Map<String, Object>> elementsDictList = CollectionsUtils.optMapListFromMap(storeElementInfoMap, "elements", null);
            // The subscription element must be built before its children, because the children
            // read its id and height.
            List<StoreElementInfo> subStoreElementInfoList = getSubStoreElementInfoListFromMap(elementInfo, elementsDictList);
            ((StoreElementContainerInfo) elementInfo).setElementInfos(subStoreElementInfoList);
        } else if ("Banner".equals(render)) {
            if ("VIDEO".equals(type)) {
                elementInfo = new StoreElementVideoInfo(_context, storeElementInfoMap);
            } else if ("HTML_WEB".equals(type)) {
                elementInfo = new StoreElementMediaInfo(_context, storeElementInfoMap);
            } else {
                // Any other type with the Banner render, including an empty type, falls back to a
                // plain banner.
                elementInfo = new StoreElementBannerInfo(_context, storeElementInfoMap);
            }
        } else if ("List".equals(render)) {
            elementInfo = new StoreElementListInfo(_context, storeElementInfoMap);
        } else if ("Grid".equals(render)) {
            elementInfo = new StoreElementGridInfo(_context, storeElementInfoMap);
        } else if ("Card".equals(render)) {
            elementInfo = new StoreElementCardInfo(_context, storeElementInfoMap);
        }

        return elementInfo;
    }
}
