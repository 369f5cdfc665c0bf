/*
 * Builds and queues session-bound requests that list, fetch, add and remove typed remote user data
 * for the signed-in account. Each public method creates an anonymous controller. Its buildData
 * assembles a payload of device id, token, type and method-specific fields, encodes it with
 * encodeStringWithInfo and wraps it under "data" in the service map. Its onResponse and onError
 * pass the outcome to the caller's callback. The three read methods set a cache key scoped to the
 * account and pass the caller's flags and tag through, while writes set only a debug name and the
 * FLAG_WEBSERVICE flag. Response lists become RemoteUserDataInfo objects through
 * parseRemoteUserDataInfoList.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo.Types;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RemoteUserDataRequestManager extends RequestManager
{
    private static final String TAG = "UserDataRequestManager";

    public RemoteUserDataRequestManager(@NonNull ConnectionManager ConnectionManager)
    {
        super(ConnectionManager);
    }

    /**
     * Retrieves all the user data of a specified type
     *
     * @param type the type of user data
     * @param limit the maximum number of items to return
     * @param offset the starting offset for the results
     * @param callback the result callback
     */
    public void getAllRemoteUserData(int flags, @Nullable Object tag, @NonNull final Types type, final int limit,
                                     final int offset, @NonNull final Callback<List<RemoteUserDataInfo>> callback)
    {
        // The controller is the builder's only source for the request body and the place its
        // outcome is reported; it captures type, limit, offset and callback, which is why those
        // parameters are final.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller()
        {
            @Override
            public Map<String, Object> buildData()
            {
                // Starts from the device uid fields and the session token, or from an empty map
                // when the connection manager is not initialized.
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                dataToEncrypt.put("type", type.getCCKey());
                // With limit 20 and offset 0 this adds limit=20 and offset=0; with both 0 neither
                // key is sent.
                putLimitOffset(dataToEncrypt, limit, offset);

                // The whole inner map is serialized and encoded into one string; it is null when
                // the connection manager is not initialized, so "data" is then null.
                String data = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.REMOTE_USER_DATA_GET_ALL);
                dataDict.put("data", data);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response)
            {
                // May be null even on success, when the response has no non-empty "issues" list.
                List<RemoteUserDataInfo> result = parseRemoteUserDataInfoList(response);
                callback.callback(result, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error)
            {
                // Lets the shared handler invalidate the session or broadcast a server error
                // before the caller sees the failure with a null result.
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // Every argument that shapes the body is part of the key, so each type, limit and offset
        // combination is cached separately.
        String cacheKey = join("getAllRemoteUserData", type, limit, offset);
        // Appends the account's encrypted mail so cached results of one account are not served to
        // another.
        cacheKey = getUserCacheKey(cacheKey);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        // Only queues the request; the callback runs later through the controller.
        _connectionManager.add(request);
    }

    /**
     * Retrieves remote user data since a specified timestamp
     *
     * @param type the type of user data
     * @param timestamp the timestamp after which remote data should be retrieved
     * @param callback the result callback
     */
    public void getAllRemoteUserDataSince(int flags, @Nullable Object tag, @NonNull final Types type,
                                          final long timestamp, @NonNull final Callback<List<RemoteUserDataInfo>> callback)
    {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller()
        {
            @Override
            public Map<String, Object> buildData()
            {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                dataToEncrypt.put("type", type.getCCKey());
                // The timestamp goes in as a raw long rather than a Date, so Gson writes it as a
                // plain number.
                dataToEncrypt.put("since", timestamp);

                String data = encodeStringWithInfo(dataToEncrypt);
                // Uses the same list service as getAllRemoteUserData; the "since" field is the
                // only difference in the body.
                Map<String, Object> dataDict = getDefaultDataMap(CCService.REMOTE_USER_DATA_GET_ALL);
                dataDict.put("data", data);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response)
            {
                List<RemoteUserDataInfo> results = parseRemoteUserDataInfoList(response);
                callback.callback(results, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error)
            {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The timestamp is part of the key, so each since value gets its own cache entry.
        String cacheKey = join("getAllRemoteUserDataSince", type, timestamp);
        cacheKey = getUserCacheKey(cacheKey);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Retrieves user data of a specified type and for the specified keys
     *
     * @param type the type of user data
     * @param keys the keys for which to retrieve remote user data objects
     * @param callback the result callback
     */
    public void getRemoteUserDataByKeys(int flags, @Nullable Object tag, @NonNull final Types type,
                                        @NonNull final Collection<String> keys, @NonNull final Callback<List<RemoteUserDataInfo>> callback)
    {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller()
        {
            @Override
            public Map<String, Object> buildData()
            {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                dataToEncrypt.put("type", type.getCCKey());
                // The keys are copied into an array, which Gson writes as a JSON array of strings.
                dataToEncrypt.put("keys", keys.toArray());

                String data = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.REMOTE_USER_DATA_GET);
                dataDict.put("data", data);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response)
            {
                List<RemoteUserDataInfo> results = parseRemoteUserDataInfoList(response);
                callback.callback(results, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error)
            {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String cacheKey = join("getRemoteUserDataByKeys", type, keys);
        cacheKey = getUserCacheKey(cacheKey);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Adds a collection of RemoteUserDataInfo for a given type
     * @param type the type of user data
     * @param userDataItems the user data items to add/modify
     * @param callback the result callback
     */
    public void putRemoteUserData(@NonNull Types type, @NonNull Collection<RemoteUserDataInfo> userDataItems,
                                      @NonNull final Callback<Void> callback)
    {
        try
        {
            // Serializes the items into one JSON string first; if that throws, the exception is
            // printed and the method returns without queuing a request.
            putRemoteUserData(type, RemoteUserDataInfo.toJSONCollection(userDataItems), callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only reachable through the public overload, which supplies the items already serialized as
     * JSON text.
     */
    private void putRemoteUserData(@NonNull final Types type, @NonNull final String formattedJSON,
                                       @NonNull final Callback<Void> callback)
    {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller()
        {
            @Override
            public Map<String, Object> buildData()
            {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                dataToEncrypt.put("type", type.getCCKey());
                JsonParser jsonParser = new JsonParser();
                // Parsing the text back into a Gson JsonElement makes the items nest as structured
                // JSON in the encoded body instead of as one quoted string.
                dataToEncrypt.put("dataForKey", jsonParser.parse(formattedJSON));

                String data = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.REMOTE_USER_DATA_ADD);
                dataDict.put("data", data);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response)
            {
                // The response body is ignored; success is reported with a null value.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error)
            {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // No cache key is set for writes; the type and JSON only label the request as its debug
        // name.
        String debugName = join("putRemoteUserData", type, formattedJSON);

        // Flags are fixed to FLAG_WEBSERVICE and no tag is set, unlike the read methods, which
        // take both from the caller.
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(Callback.FLAG_WEBSERVICE)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Deletes a collection of remote user data items identified by a collection of keys
     * @param type the type of user data objects
     * @param keys the keys corresponding to the user data objects to delete
     * @param callback the result callback
     */
    public void deleteRemoteUserData(@NonNull final Types type, @NonNull final Collection<String> keys,
                                         @NonNull final Callback<RemoteUserDataInfo> callback)
    {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller()
        {
            @Override
            public Map<String, Object> buildData()
            {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                dataToEncrypt.put("type", type.getCCKey());
                // Same key array layout as getRemoteUserDataByKeys, but sent to the remove
                // service.
                dataToEncrypt.put("keys", keys.toArray());

                String data = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.REMOTE_USER_DATA_REMOVE);
                dataDict.put("data", data);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response)
            {
                // Nothing is parsed from the reply, so the callback's RemoteUserDataInfo value is
                // always null.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error)
            {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("deleteRemoteUserData", type, keys);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(Callback.FLAG_WEBSERVICE)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Turns the maps under the response's "issues" entry into RemoteUserDataInfo objects added to
     * a new list. Returns null when the response is null, when the list is empty, or when decoding
     * fails, including a missing entry whose isEmpty call throws inside the try.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    private static List<RemoteUserDataInfo> parseRemoteUserDataInfoList(Map<String, Object> response)
    {
        List<RemoteUserDataInfo> result = null;
        if (response != null) {
            try
            {
                // Unchecked cast; a value of another shape makes this line or a later access
                // throw, which the catch below logs.
                List<Map<String, Object>> collection = (List<Map<String, Object>>) response.get("issues");
                if (!collection.isEmpty())
                {
                    result = new ArrayList<RemoteUserDataInfo>();
                    RemoteUserDataInfo.fromJSONCollection(result, collection);
                }
            }
            catch (Exception e)
            {
                // After logging, the method returns result as it stands, which may already be a
                // list if the failure came from fromJSONCollection.
                Log.e(TAG, "Error while decoding data: ", e);
            }
        }

        return result;
    }
}
