/*
 * Builds and queues session-bound requests for issue records, per-title issue lists, latest issues
 * and issue source payloads, and turns the map-shaped responses into IssueInfo, SourceInfo and
 * wrapper objects. Each fetch defines a controller. Its buildData fills a map from
 * getDefaultDataToEncrypt, encodes it with encodeStringWithInfo and stores it under "data" in the
 * service map. A cache key is joined from the method name and arguments and passed through
 * getUserCacheKey, and the built request goes to the connection manager's add. Results arrive only
 * through the caller's callback: parsed values with NO_ERROR, or null plus the error after
 * handleError.
 */
package com.ralvavan.dp.connection.request.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleQuery;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.zave.ZavePart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class to get issues info
 */
public class IssueRequestManager extends RequestManager {

    /**
     * Pair returned by getIssueAndSource and getLatestIssueAndSource. parseIssueSource leaves both
     * fields null when the response has no "issue" map; otherwise it sets both, and source is also
     * added to the issue's own source list.
     */
    public static class IssueSource {
        public final IssueInfo issue;
        public final SourceInfo source;

        public IssueSource(@Nullable IssueInfo issue, @Nullable SourceInfo source) {
            this.issue = issue;
            this.source = source;
        }
    }

    /**
     * Result of getSourceForIssue, filled from the response keys "applicationId", "hash",
     * "source", "kind" and "resources". kind falls back to "DEFAULT" when absent, and parts is
     * null whenever ZavePart.createZaveParts returns null.
     */
    public static class SourceForIssueResponse {
        public final String applicationId;
        public final String issueHash;
        public final String source;
        public final String kind;
        public final List<ZavePart> parts;

        public SourceForIssueResponse(String applicationId, String issueHash, String source, String kind, List<ZavePart> parts) {
            this.applicationId = applicationId;
            this.issueHash = issueHash;
            this.source = source;
            this.kind = kind;
            this.parts = parts;
        }
    }

    /**
     * Device context, read only by getSourceForIssue to report the screen size type and density.
     */
    private Context _context;

    public IssueRequestManager(@NonNull ConnectionManager connectionManager, @NonNull Context context) {
        super(connectionManager);
        _context = context;
    }

    /**
     * Convenience form with issueFields null, so no "issueFields" entry is put in the payload and
     * the cache key is joined with null in that slot.
     */
    public void getIssueById(final int flags,
                             @Nullable final Object tag,
                             @NonNull final String issueId,
                             @NonNull final Callback<IssueInfo> callback) {
        getIssueById(flags, tag, issueId, null, callback);
    }

    /**
     * Single-id lookup built on getIssuesByIds: the id is wrapped in a one-element list here and
     * the list result is unwrapped in the callback below.
     */
    public void getIssueById(final int flags,
                             @Nullable final Object tag,
                             @NonNull final String issueId,
                             @Nullable final Map<String, Object> issueFields,
                             @NonNull final Callback<IssueInfo> callback) {
        final List<String> ids = Collections.singletonList(issueId);
        getIssuesByIds(flags, tag, ids, issueFields, new Callback<List<IssueInfo>>() {
            @Override
            public void callback(@Nullable List<IssueInfo> result, int flags, @NonNull ConnectionError error) {
                // Only the first parsed issue is passed on. A null result (error path) and an
                // empty list (no matching "issues" in the response) both yield null, and the flags
                // and error are forwarded unchanged.
                callback.callback(result != null && result.size() > 0 ? result.get(0) : null, flags, error);
            }
        });
    }

    /**
     * Same as the fuller overload with issueFields null.
     */
    public void getIssuesByIds(final int flags,
                               @Nullable final Object tag,
                               @NonNull final List<String> ids,
                               @NonNull final Callback<List<IssueInfo>> callback) {
        getIssuesByIds(flags, tag, ids, null, callback);
    }

    /**
     * Fetches several issues in one ISSUE_GET request; the ids are sent as one joined string
     * rather than as a list.
     */
    public void getIssuesByIds(final int flags,
                               @Nullable final Object tag,
                               @NonNull final List<String> ids,
                               @Nullable final Map<String, Object> issueFields,
                               @NonNull final Callback<List<IssueInfo>> callback) {
        // Ids are joined with ";", so ["a","b","c"] becomes "a;b;c". The same string is reused in
        // the cache key, so a different order of the same ids gives a different key.
        final String issueList = StringUtils.join(ids.toArray(), ";");
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("issueIds", issueList);
                // issueFields is attached only when non-null, so an absent map sends no key at all
                // rather than a null value.
                if (issueFields != null)
                    dataToEncrypt.put("issueFields", issueFields);

                // Encoding must come after every payload put: it produces a String, so anything
                // added to dataToEncrypt afterwards would not be part of what is stored under
                // "data".
                String encryptedData = encodeStringWithInfo(dataToEncrypt);

                // The service constant selects the server operation; the encoded payload rides
                // inside this outer map under "data" next to whatever getDefaultDataMap supplies.
                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_GET);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // parseIssueInfoList returns an empty list, never null, when "issues" is missing,
                // so a successful call always hands the caller a non-null list.
                List<IssueInfo> issues = parseIssueInfoList(response);
                callback.callback(issues, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                // handleError runs before the caller's callback, so the shared error handling in
                // RequestManager happens regardless of what the caller does with the error. The
                // caller always receives null data on this path.
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        // The core URL is read from the certificate on each call, so a changed certificate applies
        // to the next request without rebuilding this manager.
        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        // Every input that shapes the request body is in the key, so two calls differing only in
        // issueFields do not share a cached response.
        String cacheKey = join("getIssuesByIds",
                               issueList,
                               issueFields);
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
     * Shortest form. It sends no since date (timestamp 0), uses availability All and no
     * issueFields, and passes -1 for both limit and offset.
     */
    public void getIssuesForTitle(final int flags,
                                  @Nullable final Object tag,
                                  @NonNull final String titleId,
                                  @NonNull final Callback<List<IssueInfo>> callback) {
        getIssuesForTitle(flags, tag, titleId, null, callback);
    }

    public void getIssuesForTitle(final int flags,
                                  @Nullable final Object tag,
                                  @NonNull final String titleId,
                                  @Nullable final Date sinceDate,
                                  @NonNull final Callback<List<IssueInfo>> callback) {
        // Defaults availability to IssueAvailability.All.
        getIssuesForTitle(flags, tag, titleId, sinceDate, ConnectionGlobals.IssueAvailability.All, callback);
    }

    public void getIssuesForTitle(final int flags,
                                  @Nullable final Object tag,
                                  @NonNull final String titleId,
                                  @Nullable final Date sinceDate,
                                  ConnectionGlobals.IssueAvailability availability,
                                  @NonNull final Callback<List<IssueInfo>> callback) {
        // Defaults issueFields to null, so no "issueFields" entry is sent.
        getIssuesForTitle(flags, tag, titleId, sinceDate, availability, null, callback);
    }

    public void getIssuesForTitle(final int flags,
                                  @Nullable final Object tag,
                                  @NonNull final String titleId,
                                  @Nullable final Date sinceDate,
                                  ConnectionGlobals.IssueAvailability availability,
                                  @Nullable final Map<String, Object> issueFields,
                                  @NonNull final Callback<List<IssueInfo>> callback) {
        // A limit and offset of -1 are passed through unchanged; putLimitOffset decides how they
        // are written.
        getIssuesForTitle(flags, tag, titleId, sinceDate, availability, issueFields, -1, -1, callback);
    }

    /**
     * Lists one title's issues via ISSUE_GET_ALL. The list can be limited to issues after
     * sinceDate, filtered by availability's filter code and paged by limit and offset.
     */
    public void getIssuesForTitle(final int flags,
                                  @Nullable final Object tag,
                                  @NonNull final String titleId,
                                  @Nullable final Date sinceDate,
                                  final ConnectionGlobals.IssueAvailability availability,
                                  @Nullable final Map<String, Object> issueFields,
                                  final int limit,
                                  final int offset,
                                  @NonNull final Callback<List<IssueInfo>> callback) {
        final List<String> titleIds = Collections.singletonList(titleId);
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("titleId", titleId);
                // The date is sent in whole seconds: a getTime() of 1,500,000,500 ms becomes
                // 1,500,000, because integer division drops the 500 ms. A null date sends 0. The
                // key here is "timestamp", while the latest-issue methods use "fromDate".
                dataToEncrypt.put("timestamp", sinceDate != null ? sinceDate.getTime() / 1000l : 0);
                // getFilterCode is called with no null check, so a null availability throws inside
                // buildData when the request is built.
                dataToEncrypt.put("filter", availability.getFilterCode());
                if (issueFields != null) {
                    dataToEncrypt.put("issueFields", issueFields);
                }

                // putLimitOffset writes the paging values into the same payload before it is
                // encoded, including the -1 defaults from the shorter overloads.
                putLimitOffset(dataToEncrypt, limit, offset);

                String encryptedData = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_GET_ALL);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                List<IssueInfo> issueInfoList = parseIssueInfoList(response);
                callback.callback(issueInfoList, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        // sinceDate, availability, limit and offset are all in the key, so each page and each
        // filter is cached separately.
        String cacheKey = join("getIssuesForTitle", titleId, sinceDate, availability, issueFields, limit, offset);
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
     * Asks ISSUE_GET_LATEST about a single title and hands back only the first issue of the
     * response.
     */
    public void getLatestIssueForTitle(final int flags,
                                       @Nullable final Object tag,
                                       @NonNull final String titleId,
                                       @Nullable final Date sinceDate,
                                       @NonNull final ConnectionGlobals.IssueAvailability availability,
                                       @NonNull final Callback<IssueInfo> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("titleId", titleId);
                // Same seconds conversion as getIssuesForTitle, but under "fromDate".
                // getLatestIssuesForTitles uses the same key for the same service.
                dataToEncrypt.put("fromDate", sinceDate != null ? sinceDate.getTime() / 1000l : 0);
                dataToEncrypt.put("filter", availability.getFilterCode());

                String encryptedData = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_GET_LATEST);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                List<IssueInfo> issuesList = parseIssueInfoList(response);
                // No null check is needed because parseIssueInfoList never returns null. An empty
                // list maps to a null issue reported with NO_ERROR, so callers must read null as
                // "no issue" even on success.
                callback.callback(issuesList.size() > 0 ? issuesList.get(0) : null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        String cacheKey = join("getLatestIssueForTitle", titleId, sinceDate, availability);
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
     * Multi-title form of the latest-issue query on the same ISSUE_GET_LATEST service. It adds
     * paging, a per-title issue count and a grouping switch.
     */
    public void getLatestIssuesForTitles(final int flags,
                                         @Nullable final Object tag,
                                         @NonNull final List<String> titleIds,
                                         @Nullable final Date sinceDate,
                                         final int limit,
                                         final int offset,
                                         final int numberOfIssuesByTitle,
                                         final boolean groupByTitle,
                                         @NonNull final Callback<List<IssueInfo>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                // from stays 0 when sinceDate is null; otherwise it holds seconds, so a date at
                // 86,400,000 ms sends 86400.
                long from = 0;
                if (sinceDate != null) {
                    from = sinceDate.getTime() / 1000l;
                }

                dataToEncrypt.put("fromDate", from);
                putLimitOffset(dataToEncrypt, limit, offset);
                dataToEncrypt.put("groupByTitle", groupByTitle);
                // Negative counts are clamped: -1 is sent as 0, while 3 is sent as 3.
                dataToEncrypt.put("numberOfIssuesByTitle", numberOfIssuesByTitle < 0 ? 0 : numberOfIssuesByTitle);
                // titleIds goes into the payload as a list, unlike getIssuesByIds, which joins its
                // ids into one string.
                dataToEncrypt.put("titleIdentifiers", titleIds);

                String encryptedData = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_GET_LATEST);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // The reply is read with the same flat parser as the other list calls, so whatever
                // groupByTitle changes on the server side, the caller receives one flat list of
                // issues.
                List<IssueInfo> issueInfoList = parseIssueInfoList(response);
                callback.callback(issueInfoList, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        // groupByTitle is part of the cache key, so grouped and ungrouped results are cached
        // separately.
        String cacheKey = join("getLatestIssuesForTitles", titleIds, sinceDate, limit, offset, numberOfIssuesByTitle, groupByTitle);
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
     * Runs several TitleQuery objects in one ISSUE_SIMPLE_QUERY request and returns the issues
     * keyed by title identifier.
     */
    public void getIssuesForTitleQuery(final int flags,
                                       @Nullable final Object tag,
                                       @NonNull final List<TitleQuery> queries,
                                       @Nullable final Map<String, Object> issueFields,
                                       @NonNull final Callback<Map<String, List<IssueInfo>>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                String query;
                JSONArray queryArray = new JSONArray();
                // Each query becomes one JSON object in an array, and the whole array is sent as a
                // single JSON string under "query". A query whose toHashMap returns null is
                // skipped, so the array can be shorter than queries.
                for (TitleQuery titleQuery : queries) {
                    HashMap<String, Object> queryDict = titleQuery.toHashMap();
                    if (queryDict != null) {
                        JSONObject json = new JSONObject(queryDict);
                        queryArray.put(json);
                    }
                }
                query = queryArray.toString();

                dataToEncrypt.put("query", query);
                if (issueFields != null) {
                    dataToEncrypt.put("issueFields", issueFields);
                }

                String encryptedData = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_SIMPLE_QUERY);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // Expected reply shape: "issues" is a list of per-title maps. Each has a
                // "titleIdentifier" and its own nested "issues" list, whose entries wrap the issue
                // data under "issue".
                Map<String, List<IssueInfo>> result = new HashMap<>();

                List<HashMap<String, Object>> contentMapList = CollectionsUtils.optHashMapListFromMap(response, "issues", new ArrayList<HashMap<String, Object>>());
                for (HashMap<String, Object> contentMap : contentMapList) {
                    // A missing identifier maps to "", so all such entries gather under that one
                    // key.
                    String titleId = CollectionsUtils.optStringFromMap(contentMap, "titleIdentifier", "");
                    // put replaces any earlier list for the same title: if two entries share the
                    // identifier T1, only the issues of the later entry remain in the result.
                    result.put(titleId, new ArrayList<IssueInfo>());

                    List<HashMap<String, Object>> issuesMap = CollectionsUtils.optHashMapListFromMap(contentMap, "issues", new ArrayList<HashMap<String, Object>>());
                    for (HashMap<String, Object> issueMap : issuesMap) {
                        // A missing "issue" sub-map yields an IssueInfo built from an empty map.
                        // parseIssueInfoList, by contrast, passes null in that case.
                        IssueInfo issueInfo = new IssueInfo(CollectionsUtils.optHashMapFromMap(issueMap, "issue", new HashMap<String, Object>()));
                        result.get(titleId).add(issueInfo);
                    }
                }
                callback.callback(result, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        // An empty query list is rejected before any request is made. onError is called directly
        // here, so handleError and the callback with a MalformedDataError both run before this
        // method returns.
        if (queries.isEmpty()) {
            controller.onError(1,
                               _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.MalformedDataError));
            return;
        }

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        String cacheKey = join("getIssuesForTitleQuery", queries, issueFields);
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
     * Fetches one issue together with its main source via ISSUE_GET_WITH_SOURCE, putting the
     * account's mail, password and connection type into the payload.
     */
    public void getIssueAndSource(final int flags,
                                  @Nullable final Object tag,
                                  @NonNull final String issueId,
                                  @Nullable final Account account,
                                  @Nullable final Map<String, Object> issueFields,
                                  @NonNull final Callback<IssueSource> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("issueId", issueId);
                Account requestAccount = account;
                // With no account argument, the current account from the connection manager's user
                // data is used. This is resolved in buildData when the request is built, not when
                // this method is called.
                if (requestAccount == null) {
                    requestAccount = _connectionManager.getUserData().getAccount();
                }
                dataToEncrypt.put("email", requestAccount.getMail());
                dataToEncrypt.put("password", requestAccount.getPassword());
                // The connection type is sent as its key rather than as the object itself.
                dataToEncrypt.put("connectionType", requestAccount.getConnectionType().getKey());

                if (issueFields != null) {
                    dataToEncrypt.put("issueFields", issueFields);
                }

                String encryptedData = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_GET_WITH_SOURCE);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // parseIssueSource never returns null, but both fields of the IssueSource can be
                // null when the reply lacks an "issue" map.
                IssueSource result = parseIssueSource(response);
                callback.callback(result, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        String cacheKey = join("getIssueAndSource", issueId, account, issueFields);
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
     * Title-based counterpart of getIssueAndSource, with the same account handling and reply
     * parsing, but it asks ISSUE_GET_LATEST_WITH_SOURCE for the latest issue of titleId.
     */
    public void getLatestIssueAndSource(final int flags,
                                        @Nullable final Object tag,
                                        @NonNull final String titleId,
                                        @Nullable final Account account,
                                        @Nullable final Map<String, Object> issueFields,
                                        @NonNull final Callback<IssueSource> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("titleId", titleId);
                Account requestAccount = account;
                if (requestAccount == null) {
                    requestAccount = _connectionManager.getUserData().getAccount();
                }
                dataToEncrypt.put("email", requestAccount.getMail());
                dataToEncrypt.put("password", requestAccount.getPassword());
                dataToEncrypt.put("connectionType", requestAccount.getConnectionType().getKey());

                if (issueFields != null) {
                    dataToEncrypt.put("issueFields", issueFields);
                }

                String encryptedData = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_GET_LATEST_WITH_SOURCE);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                IssueSource result = parseIssueSource(response);
                callback.callback(result, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        String cacheKey = join("getLatestIssueAndSource", titleId, account, issueFields);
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
     * Fetches one source of an issue via ISSUE_GET_SOURCE and wraps the reply in a SourceInfo.
     */
    public void getSource(final int flags,
                          @Nullable final Object tag,
                          @NonNull final String issueId,
                          @NonNull final String sourceId,
                          @NonNull final Callback<SourceInfo> callback) {
        final List<String> sourceIds = Collections.singletonList(sourceId);
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("issueId", issueId);
                // The source id travels under the key "zaveId".
                dataToEncrypt.put("zaveId", sourceId);

                String encryptedData = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_GET_SOURCE);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // SourceInfo is built from the raw reply plus this app's package name and the
                // issueId the caller passed in.
                String packageName = _connectionManager.getDeviceInfo().getPackageName();
                SourceInfo sourceInfo = new SourceInfo(response, packageName, issueId);
                callback.callback(sourceInfo, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();

        String cacheKey = join("getSource", issueId, sourceId);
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
     * Fetches an issue's source payload through ISSUE_LEGACY_GET_SOURCE and returns it split into
     * parts. The payload carries the requested kind, the device's screen size type and density,
     * and optional alternative media.
     */
    public void getSourceForIssue(final int flags,
                                  @Nullable final Object tag,
                                  @NonNull final String issueId,
                                  @Nullable final String kind,
                                  @Nullable final HashMap<String, Object> alternativeMedia,
                                  @NonNull final Callback<SourceForIssueResponse> callback) {
        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();

                dataToEncrypt.put("issueId", issueId);

                // A null kind is sent as "DEFAULT".
                String kindField = "DEFAULT";
                if (kind != null)
                    kindField = kind;

                // Both values come from ConnectionHelper using the context stored at construction.
                String screenSizeField = ConnectionHelper.getDeviceSizeType(_context);
                String screenDensityField = ConnectionHelper.getDeviceDensity(_context);

                dataToEncrypt.put("kind", kindField);
                dataToEncrypt.put("screenSize", screenSizeField);
                dataToEncrypt.put("screenDensity", screenDensityField);

                if (alternativeMedia != null)
                    dataToEncrypt.put("alternativeMedia", alternativeMedia);

                String encryptedData = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dataDict = getDefaultDataMap(CCService.ISSUE_LEGACY_GET_SOURCE);
                dataDict.put("data", encryptedData);

                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // result stays null only when response is null; that case is reported as a
                // DecodedResponseError instead of a success.
                SourceForIssueResponse result = null;
                if (response != null) {
                    // These are direct casts, so a value of another type under "hash",
                    // "applicationId" or "source" throws ClassCastException, while an absent key
                    // gives null.
                    String issueHash = (String) response.get("hash");
                    String applicationID = (String) response.get("applicationId");
                    String source = (String) response.get("source");
                    String kind = CollectionsUtils.optStringFromMap(response, "kind", "DEFAULT");

                    // The "resources" list defaults to null when missing. When createZaveParts
                    // returns a list, a first part built from the top-level reply is inserted at
                    // index 0, so resources R1 and R2 become [first, R1, R2].
                    List<ZavePart> parts = ZavePart.createZaveParts(CollectionsUtils.optHashMapListFromMap(response, "resources", null));
                    if (parts != null)
                        parts.add(0, ZavePart.createFirstZavePart(response));

                    result = new SourceForIssueResponse(applicationID, issueHash, source, kind, parts);
                }
                if (result != null) {
                    callback.callback(result, flags, ConnectionError.NO_ERROR);
                } else {
                    ConnectionError error = _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.DecodedResponseError);
                    callback.callback(null, flags, error);
                }
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String cacheKey = join("getSourceForIssue", issueId, kind, alternativeMedia);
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

    //<editor-fold desc="Response parsing">

    @NonNull
    static List<IssueInfo> parseIssueInfoList(Map<String, Object> response) {
        // Static and free of instance state, this returns an empty list rather than null when
        // "issues" is missing.
        List<HashMap<String, Object>> list = CollectionsUtils.optHashMapListFromMap(response, "issues", new ArrayList<HashMap<String, Object>>());

        List<IssueInfo> issues = new ArrayList<>();
        for (HashMap<String, Object> issueData : list) {
            // Each entry's data sits under "issue"; when it is absent, null is handed to the
            // IssueInfo constructor. Every entry still produces one IssueInfo, so the output has
            // as many items as the input list.
            IssueInfo issue = new IssueInfo(CollectionsUtils.optHashMapFromMap(issueData, "issue", null));
            issues.add(issue);
        }

        return issues;
    }

    @NonNull
    private IssueSource parseIssueSource(Map<String, Object> response) {
        // Both stay null, and are returned that way, when the reply has no "issue" map.
        IssueInfo issueInfo = null;
        SourceInfo mainSource = null;

        HashMap<String, Object> issueDataMap = CollectionsUtils.optHashMapFromMap(response, "issue", null);
        if (issueDataMap != null) {
            issueInfo = new IssueInfo(issueDataMap);

            // A missing "source" map becomes an empty map, so a SourceInfo is still built.
            HashMap<String, Object> mainSourceDataMap = CollectionsUtils.optHashMapFromMap(issueDataMap, "source", new HashMap<String, Object>());
            String packageName = _connectionManager.getDeviceInfo().getPackageName();
            // The source's applicationId falls back to this app's package name when the "source"
            // map has none.
            String applicationId = CollectionsUtils.optStringFromMap(mainSourceDataMap, "applicationId", packageName);
            mainSource = new SourceInfo(mainSourceDataMap, applicationId, issueInfo.getId());

            // Replace any existing entry for the main source with the freshly parsed one
            for (Iterator<SourceInfo> iterator = issueInfo.getSourceInfos().iterator(); iterator.hasNext(); ) {
                SourceInfo info = iterator.next();
                // Ids are compared with contentEquals and the loop runs to the end, so every entry
                // with the same id text is removed, not just the first. The main source is then
                // appended as the last entry.
                if (info.getId().contentEquals(mainSource.getId()))
                    iterator.remove();
            }
            issueInfo.getSourceInfos().add(mainSource);
        }

        return new IssueSource(issueInfo, mainSource);
    }

    //</editor-fold>
}
