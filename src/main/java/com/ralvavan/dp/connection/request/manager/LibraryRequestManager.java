package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.request.builder.CCRequestBuilder;

import java.util.List;
import java.util.Map;

/**
 * Requests that read or change the user's issue library.
 */
public class LibraryRequestManager extends RequestManager {

    public LibraryRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Get the issues in the user library
     *
     * @param flags    the flags of the request
     * @param tag      the tag that will be put inside every requests, can be null
     * @param callback the callback
     */
    public void getIssuesInLibrary(final int flags, @Nullable Object tag, @NonNull final Callback<List<IssueInfo>> callback) {
        // -1 for limit and offset is handed on to putLimitOffset. What it sends for -1 is decided
        // there.
        getIssuesInLibrary(flags, tag, -1, -1, callback);
    }

    /**
     * Get the issues in the user library
     *
     * @param flags    the flags of the request
     * @param tag      the tag that will be put inside every requests, can be null
     * @param limit    the limit of results
     * @param callback the callback
     */
    public void getIssuesInLibrary(final int flags, @Nullable Object tag, final int limit, final int offset, @NonNull final Callback<List<IssueInfo>> callback) {
        // No issueFields means the server picks the fields it returns.
        getIssuesInLibrary(flags, tag, limit, offset, null, callback);
    }


    /**
     * Get the issues in the user library
     *
     * @param flags       the flags of the request
     * @param tag         the tag that will be put inside every requests, can be null
     * @param limit       the limit of results
     * @param issueFields the fields of the issues to get.
     * @param callback    the callback
     */
    public void getIssuesInLibrary(final int flags, @Nullable Object tag, final int limit, final int offset, @SuppressWarnings("SameParameterValue") @Nullable final Map<String, Object> issueFields, @NonNull final Callback<List<IssueInfo>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                putLimitOffset(dataToEncrypt, limit, offset);
                if(issueFields != null) {
                    dataToEncrypt.put("issueFields", issueFields);
                }

                String data = encodeStringWithInfo(dataToEncrypt);

                Map<String, Object> dictionary = getDefaultDataMap(CCService.ISSUE_GET_FROM_LIB);
                dictionary.put("data", data);

                return dictionary;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                List<IssueInfo> issues = IssueRequestManager.parseIssueInfoList(dictionary);

                callback.callback(issues, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // Every paging and field argument is part of the key, so different pages never share a
        // cache entry.
        String cacheKey = join("getIssuesInLibrary", limit, offset, issueFields);
        // Library contents belong to one user, so the key is scoped to the current user.
        cacheKey = getUserCacheKey(cacheKey);

        CCRequestBuilder connectionRequestBuilder = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag);

        CCRequest connectionRequest = connectionRequestBuilder.build();

        _connectionManager.add(connectionRequest);
    }

    /**
     * Add issues to the user library
     *
     * @param issueIds the ids of the issues to add
     * @param callback the callback
     */
    public void addIssuesToLibrary(@NonNull final List<String> issueIds, @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> map = getDefaultDataToEncrypt();
                map.put("issueIds", issueIds);
                String data = encodeStringWithInfo(map);

                Map<String, Object> dictionary = getDefaultDataMap(CCService.ISSUE_ADD_TO_LIB);
                dictionary.put("data", data);
                return dictionary;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                // Success carries no data. The callback only reports the outcome.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // Changes to the library are not cached. The id list only names the request in debug
        // output.
        String debugName = join("addIssuesToLibrary", issueIds);

        CCRequest connectionRequest = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();

        _connectionManager.add(connectionRequest);
    }

    /**
     * Remove issues from the user library
     *
     * @param issueIds the ids of the issues to remove
     * @param callback the callback
     */
    public void removeIssuesFromLibrary(@NonNull final List<String> issueIds, @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> map = getDefaultDataToEncrypt();
                map.put("issueIds", issueIds);
                String data = encodeStringWithInfo(map);

                Map<String, Object> dictionary = getDefaultDataMap(CCService.ISSUE_REMOVE_FROM_LIB);
                dictionary.put("data", data);
                return dictionary;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // The debug name is singular although a list of ids is removed. Only the label differs.
        String debugName = join("removeIssueFromLibrary", issueIds);

        CCRequest connectionRequest = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2)
                .build();

        _connectionManager.add(connectionRequest);
    }

}
