package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request Manager to manage title calls.
 */
public class TitleRequestManager extends RequestManager {

    /**
     * Instantiates a new Title request manager.
     *
     * @param connectionManager the connection manager
     */
    public TitleRequestManager(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Gets all titles.
     *
     * @param flags    the flags
     * @param tag      the tag
     * @param callback the callback
     */
    public void getAllTitles(int flags, @Nullable Object tag, @NonNull final Callback<List<TitleInfo>> callback) {
        // Default call: no purchase filter, and -1 is passed for both limit and offset.
        getAllTitles(flags, tag, false, -1, -1, new Callback<List<TitleInfo>>() {
            @Override
            public void callback(@Nullable List<TitleInfo> result, int outputFlags, @NonNull ConnectionError error) {
                callback.callback(result, outputFlags, error);
            }
        });
    }

    /**
     * Gets all titles.
     *
     * @param flags             the flags
     * @param tag               the tag
     * @param withPurchasesOnly return only title with successfull purchase
     * @param limit             the limit
     * @param offset            the offset
     * @param callback          the callback
     */
    public void getAllTitles(int flags, @Nullable Object tag,
                             boolean withPurchasesOnly, int limit, int offset,
                             @NonNull final Callback<List<TitleInfo>> callback) {

        // A null id list means no id filter, so this asks for every title.
        getTitlesByIds(flags, tag, null, withPurchasesOnly, limit, offset, callback);
    }

    /**
     * Gets titles by ids.
     *
     * @param flags             the flags
     * @param tag               the tag
     * @param ids               the ids
     * @param withPurchasesOnly return only title with successfull purchase
     * @param limit             the limit
     * @param offset            the offset
     * @param callback          the callback
     */
    public void getTitlesByIds(int flags, @Nullable Object tag, @Nullable final List<String> ids,
                               final boolean withPurchasesOnly, final int limit, final int offset,
                               @NonNull final Callback<List<TitleInfo>> callback) {

        //On va créer le controller qui va contenir le comportement de notre requête
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {

                //On commence par récupérer le dictionnaire par défaut
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                //On ajoute le filter à notre dictionnaire

                HashMap<String, Object> postFilter = new HashMap<>();
                // The "filters" entry is only sent when at least one filter applies; an empty id
                // list counts as no id filter.
                if (withPurchasesOnly) {
                    postFilter.put("titlesWithPurchases", true);
                }
                if (ids != null && !ids.isEmpty()) {
                    postFilter.put("titleIdentifiers", ids);
                }
                if (!postFilter.isEmpty()) {
                    dataToEncrypt.put("filters", postFilter);
                }

                // add limit and offset
                putLimitOffset(dataToEncrypt, limit, offset);


                //On encode ce dictionnaire
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                //On genere notre dictionnaire data par défaut
                Map<String, Object> dataDict = getDefaultDataMap(CCService.TITLE_GET_ALL);

                //on ajoute l'object encodé dans le dictionnaire dataDict
                dataDict.put("data", encryptedData);

                return dataDict;

            }

            @Override
            public void onResponse(int flags, Map<String, Object> responseDict) {
                /**
                 * TITLES
                 */
                List<TitleInfo> titleInfos = parseTitleInfoList(responseDict);

                if (responseDict.containsKey("moreToLoad")) {
                    // The value is cast straight to boolean, so the response must hold a Boolean
                    // here.
                    boolean moreToLoad = (boolean) responseDict.get("moreToLoad");
                    if (moreToLoad) {
                        // flag telling that more titles can be loaded
                        flags |= Callback.FLAG_MORE_TO_LOAD;
                    }
                }

                callback.callback(titleInfos, flags, ConnectionError.NO_ERROR);

            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {

                handleError(connectionError);

                callback.callback(null, flags, connectionError);

            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        // Every request parameter is part of the key, so each page and filter combination gets its
        // own cache entry.
        String cacheKey = join("getTitlesByIds", ids, limit, offset, withPurchasesOnly);
        // The key is then made user-specific, because purchase-based results depend on the
        // signed-in user.
        cacheKey = getUserCacheKey(cacheKey);

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).
                setCacheKey(cacheKey).setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }

    /**
     * Gets title by id.
     *
     * @param flags    the flags
     * @param tag      the tag
     * @param titleId  the title id
     * @param callback the callback
     */
    public void getTitleByID(int flags, @Nullable Object tag, @NonNull final String titleId,
                             @NonNull final Callback<TitleInfo> callback) {

        //On va créer le controller qui va contenir le comportement de notre requête
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {

                //On commence par récupérer le dictionnaire par défaut
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                //On ajoute le filter à notre dictionnaire
                dataToEncrypt.put("titleId", titleId);

                //On encode ce dictionnaire
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                //On genere notre dictionnaire data par défaut
                Map<String, Object> dataDict = getDefaultDataMap(CCService.TITLE_GET);

                //on ajoute l'object encodé dans le dictionnaire dataDict
                dataDict.put("data", encryptedData);

                return dataDict;

            }

            @Override
            public void onResponse(int flags, Map<String, Object> responseDict) {
                /**
                 * TITLE
                 */
                HashMap<String, Object> objHashMap = CollectionsUtils.optHashMapFromMap(responseDict, "title", new HashMap<String, Object>());
                // A missing "title" entry gives a TitleInfo built from an empty map rather than a
                // null result.
                TitleInfo titleInfo = new TitleInfo(objHashMap);

                callback.callback(titleInfo, flags, ConnectionError.NO_ERROR);

            }

            @Override
            public void onError(int flags, ConnectionError connectionError) {

                handleError(connectionError);

                callback.callback(null, flags, connectionError);

            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        String cacheKey = join("getTitle", titleId);
        // The key is user-specific, as for the title list.
        cacheKey = getUserCacheKey(cacheKey);

        CCRequest request = new CCDictRequestBuilder(_connectionManager).setBaseUrl(baseUrl).setController(controller).
                setCacheKey(cacheKey).setSessionRequired(true).setFlags(flags).setTag(tag).build();

        _connectionManager.add(request);
    }


    /**
     * Parse title info list list.
     *
     * @param titleInfosDict the title infos dict
     * @return the list
     */
    static List<TitleInfo> parseTitleInfoList(Map<String, Object> titleInfosDict) {
        List<TitleInfo> list = new ArrayList<>();

        // On va chercher le tableau de "titles" dans le dictionnaire reçu
        List<HashMap<String, Object>> titles = CollectionsUtils.optHashMapListFromMap(titleInfosDict, "titles", new ArrayList<HashMap<String, Object>>());

        // On parcourt chaque titre

        for (HashMap<String, Object> titleInfoDict : titles) {
            // On va chercher le dictionnaire associé à "title"
            HashMap<String, Object> objHashMap = CollectionsUtils.optHashMapFromMap(
                titleInfoDict, "title", new HashMap<String, Object>());

            // On crée un objet TitleInfo à partir du dictionnaire "title"
            TitleInfo titleInfo = new TitleInfo(objHashMap);

            list.add(titleInfo);
        }

        return list;
    }

}
