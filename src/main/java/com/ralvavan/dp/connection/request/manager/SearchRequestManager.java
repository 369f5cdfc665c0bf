/*
 * Builds and queues search requests in three styles. Token searches for categories, titles and
 * issues send an encoded dictionary to the core URL. A field-list lookup sends a GET to the search
 * URL. Paginated full-text searches for issues and pages POST a JSON body to the search URL. Each
 * public method creates an anonymous controller: buildData supplies the payload, and onResponse or
 * onError turns the reply into exactly one callback call. The request is then built with a cache
 * key made from the method name and its arguments, and handed to the shared connection manager.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.search.GeoBox;
import com.ralvavan.dp.connection.model.search.LatLng;
import com.ralvavan.dp.connection.model.search.SearchField;
import com.ralvavan.dp.connection.model.search.SearchFieldTypeEnum;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.connection.model.search.SearchTypeEnum;
import com.ralvavan.dp.connection.model.search.builder.SearchIssueQuery;
import com.ralvavan.dp.connection.model.search.builder.SearchPageQuery;
import com.ralvavan.dp.connection.request.CCJsonRequest;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.request.builder.CCJsonArrayRequestBuilder;
import com.ralvavan.dp.connection.request.builder.CCJsonObjectRequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manager that lists all requests possible on the Content Cloud API for
 * searching.
 */
public class SearchRequestManager extends RequestManager {

    public SearchRequestManager(@NonNull ConnectionManager imanager) {
        super(imanager);
    }

    /**
     * Pairs each distance unit with its short suffix text; from() and toString() convert between
     * the two.
     */
    public enum RadiusUnit {
        METRE("m"),
        KILOMETRE("km");

        private final String _text;

        RadiusUnit(String text) {
            _text = text;
        }

        /**
         * Convert string to the matching RadiusUnit enum
         * @param str The string to convert
         * @return The matching RadiusUnit, or null if no match
         */
        public static RadiusUnit from(String str) {
            // Exact, case-sensitive match against each unit's text, so "KM" or "metre" give null;
            // a null argument also gives null because equals(null) is false.
            return METRE._text.equals(str) ? METRE
                    : KILOMETRE._text.equals(str) ? KILOMETRE : null;
        }

        @Override
        public String toString() {
            return _text;
        }

        /**
         * Formats a radius value followed by the unit text
         * @param radius The radius value to format
         * @return The computed string
         */
        public String toString(double radius) {
            // No separator is inserted, and String.valueOf(double) always keeps a decimal part:
            // KILOMETRE.toString(1.5) gives "1.5km" and METRE.toString(5) gives "5.0m".
            return String.valueOf(radius) + this.toString();
        }
    }

    /**
     * Log tag used when filling the JSON body of a content search fails.
     */
    private static final String TAG = "SearchRequestManager";

    /**
     * Search a category. It is based on a search term (token).
     *
     * @param flags      the flags
     * @param tag        the tag
     * @param searchTerm the search term
     * @param fields   the category fields
     * @param callback   the callback
     */
    public void searchCategories(int flags, @Nullable Object tag, @NonNull final String searchTerm, @Nullable final Map<String, Object> fields, @NonNull final Callback<List<CategoryInfo>> callback) {
        // buildData wraps the search arguments into the SEARCH service envelope; the response and
        // error paths each end in one callback call.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Starts from the base values to encrypt, adds tokens, fields and the entity type,
                // then encodes the whole map into the single "data" entry of the envelope.
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                putSearchArguments(dataToEncrypt, searchTerm, fields, SearchTypeEnum.CATEGORY);
                String data = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dict = getDefaultDataMap(CCService.SEARCH);
                dict.put("data", data);
                return dict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                // Parsing is delegated to CategoryRequestManager, and NO_ERROR is reported with
                // whatever list the parser returns.
                List<CategoryInfo> categoryInfos = CategoryRequestManager.parseCategoryInfoList(dictionary);
                callback.callback(categoryInfos, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                // Shared error handling runs before the caller's callback, which then gets null
                // data and the original error.
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The method name is part of the key, so category, title and issue searches with the same
        // term and fields do not share a cached result; the key is then passed through
        // getUserCacheKey.
        String cacheKey = join("searchCategories", searchTerm, fields);
        cacheKey = getUserCacheKey(cacheKey);
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();
        // The method returns once the request is queued; the result reaches the caller only
        // through the controller's callbacks.
        _connectionManager.add(request);
    }

    /**
     * Search a Title. It is based on a search term (token).
     *
     * @param flags      the flags
     * @param tag        the tag
     * @param searchTerm the search term
     * @param fields   the Title fields
     * @param callback   the callback
     */
    public void searchTitles(int flags, @Nullable Object tag, @NonNull final String searchTerm, @Nullable final Map<String, Object> fields, @NonNull final Callback<List<TitleInfo>> callback) {
        // Same flow as searchCategories, but with the TITLE search type and the title parser;
        // payload changes usually need to be made in all three token searches.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                putSearchArguments(dataToEncrypt, searchTerm, fields, SearchTypeEnum.TITLE);
                String data = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dict = getDefaultDataMap(CCService.SEARCH);
                dict.put("data", data);
                return dict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                // Title parsing is delegated to TitleRequestManager; success always reports
                // NO_ERROR.
                List<TitleInfo> titleInfos = TitleRequestManager.parseTitleInfoList(dictionary);
                callback.callback(titleInfos, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The "searchTitles" prefix keeps these entries apart from the other token searches in the
        // cache.
        String cacheKey = join("searchTitles", searchTerm, fields);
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
     * Search an Issue. It is based on a search term (token).
     *
     * @param flags      the flags
     * @param tag        the tag
     * @param searchTerm the search term
     * @param fields   the Issue fields
     * @param callback   the callback
     */
    public void searchIssues(int flags, @Nullable Object tag, @NonNull final String searchTerm, @Nullable final Map<String, Object> fields, @NonNull final Callback<List<IssueInfo>> callback) {
        // Same flow as the other token searches, with the ISSUE search type and the issue parser.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                putSearchArguments(dataToEncrypt, searchTerm, fields, SearchTypeEnum.ISSUE);
                String data = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dict = getDefaultDataMap(CCService.SEARCH);
                dict.put("data", data);
                return dict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                // Issue parsing is delegated to IssueRequestManager; success always reports
                // NO_ERROR.
                List<IssueInfo> issueInfos = IssueRequestManager.parseIssueInfoList(dictionary);
                callback.callback(issueInfos, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The "searchIssues" prefix keeps these entries apart from the other token searches in the
        // cache.
        String cacheKey = join("searchIssues", searchTerm, fields);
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
     * Gets supported search fields for issues.
     *
     * @param callback the callback
     */
    public void getIssueSearchFields(int flags, @Nullable Object tag, Callback<List<String>> callback) {
        // The cache key is a fixed string because this URL takes no per-call arguments; the
        // session token is added later, in buildData.
        String baseUrl = _connectionManager.getCertificate().getSearchUrl() + "/issues/fields";
        String cacheKey = "getIssueSearchFields";
        getSearchFields(baseUrl, cacheKey, flags, tag, callback);
    }

    /**
     * Shared GET helper that expects the body to be a JSON array of strings and returns them in
     * array order.
     */
    private void getSearchFields(String baseUrl, String cacheKey, int flags, @Nullable Object tag, final Callback<List<String>> callback) {
        CCJsonArrayRequestBuilder.Controller controller = new CCJsonArrayRequestBuilder.Controller() {
            @Override
            public CCJsonRequest.Params buildData() {
                // The token travels in the URL query, and the null body matches a GET.
                String queryString = getTokenQueryString();
                return new CCJsonRequest.Params(queryString, null);
            }

            @Override
            public void onResponse(int flags, JSONArray jsonArray) {
                List<String> stringList = new ArrayList<>();
                try {
                    // If any element throws a JSONException, the partly filled list is dropped and
                    // a DecodedResponseError carrying the exception message is reported instead.
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        stringList.add(jsonArray.getString(i));
                    }
                    callback.callback(stringList, flags, ConnectionError.NO_ERROR);
                } catch (JSONException ex) {
                    ConnectionError connectionError = _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.DecodedResponseError);
                    connectionError.setAditionalMessage(ex.getMessage());
                    callback.callback(null, flags, connectionError);
                }
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };
        // Numeric method codes: 0 is used for GET here and 1 for POST in the content searches.
        CCRequest request = new CCJsonArrayRequestBuilder(_connectionManager)
                .setMethod(0) // GET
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
     * Search the issues content. Results are paginated.
     *
     * @param flags    the flags
     * @param tag      the tag
     * @param query    the search query with the search term (token), limit and offset.
     * @param callback the callback
     */
    public void searchIssuesContent(int flags, @Nullable Object tag, final SearchIssueQuery query, final Callback<SearchIssuesResponse> callback) {
        CCJsonObjectRequestBuilder.Controller controller = new CCJsonObjectRequestBuilder.Controller() {
            @Override
            public CCJsonRequest.Params buildData() {

                // The token goes in the URL query and the search itself goes in the JSON body.
                String queryString = getTokenQueryString();
                JSONObject jsonParams = new JSONObject();
                // A failure while filling the body is only logged, and whatever was put before the
                // failure is still sent.
                try {
                    // For example, limit 20 and offset 40 produce {"from":40,"size":20} before
                    // "query" is added.
                    setLimitOffset(jsonParams, query.getLimit(), query.getOffset());
                    jsonParams.put("query", query.getSearchRequest());
                } catch (JSONException e) {
                    Log.e(TAG, "Error while building params: ", e);
                }
                return new CCJsonRequest.Params(queryString, jsonParams);
            }

            @Override
            public void onResponse(int flags, JSONObject jsonParams) {

                try {
                    // The response object parses the JSON; a ParseException becomes a
                    // DecodedResponseError carrying its message.
                    SearchIssuesResponse searchIssuesResponse = new SearchIssuesResponse(jsonParams);
                    callback.callback(searchIssuesResponse, flags, ConnectionError.NO_ERROR);
                } catch (ParseException ex) {
                    ConnectionError connectionError = _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.DecodedResponseError);
                    connectionError.setAditionalMessage(ex.getMessage());
                    callback.callback(null, flags, connectionError);
                }
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };
        // Limit and offset are part of the key, so each page is cached separately; this key is
        // used as is, without getUserCacheKey.
        String cacheKey = join("searchIssuesContent", query.getLimit(), query.getOffset(), query.getSearchRequest());
        String baseUrl = _connectionManager.getCertificate().getSearchUrl() + "/issues/content/_search";
        // Only the two POST content searches turn on header-driven cache control.
        CCRequest request = new CCJsonObjectRequestBuilder(_connectionManager)
                .setMethod(1) // POST
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setUseHeadersCacheControl(true)
                .setFlags(flags)
                .setTag(tag)
                .build();
        _connectionManager.add(request);
    }

    /**
     * Search the pages content. Results are paginated.
     *
     * @param flags    the flags
     * @param tag      the tag
     * @param query    the search query with the search term (token), the issue id, the zaveId and the readerId.
     * @param callback the callback
     */
    public void searchPagesContent(int flags, @Nullable Object tag, final SearchPageQuery query, final Callback<SearchPagesResponse> callback) {
        CCJsonObjectRequestBuilder.Controller controller = new CCJsonObjectRequestBuilder.Controller() {
            @Override
            public CCJsonRequest.Params buildData() {
                // The token goes in the query string; the paging values, search text and the three
                // ids go in the body.
                String queryString = getTokenQueryString();
                JSONObject jsonParams = new JSONObject();
                try {
                    setLimitOffset(jsonParams, query.getLimit(), query.getOffset());
                    jsonParams.put("query", query.getSearchRequest());
                    jsonParams.put("issue_id", query.getIssueId());
                    jsonParams.put("zave_id", query.getZaveId());
                    jsonParams.put("reader_id", query.getReaderId());
                    // The line length is sent only when positive, so zero or a negative value
                    // leaves "line_num_chars" out of the body.
                    if (query.getNumCharsLine() > 0) {
                        jsonParams.put("line_num_chars", query.getNumCharsLine());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error while building params: ", e);
                }
                return new CCJsonRequest.Params(queryString, jsonParams);
            }

            @Override
            public void onResponse(int flags, JSONObject jsonParams) {
                try {
                    // Unlike the issue content search, this path catches JSONException and maps it
                    // to a DecodedResponseError.
                    SearchPagesResponse searchPagesResponse = new SearchPagesResponse(jsonParams);
                    callback.callback(searchPagesResponse, flags, ConnectionError.NO_ERROR);
                } catch (JSONException ex) {
                    ConnectionError connectionError = _connectionManager.getErrorFactory().getError(ConnectionError.ConnectionErrorType.DecodedResponseError);
                    connectionError.setAditionalMessage(ex.getMessage());
                    callback.callback(null, flags, connectionError);
                }
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };
        // Every value placed in the body, including the line length, is part of the key, so
        // queries that differ only in line length are cached separately.
        String cacheKey = join("searchPagesContent", query.getLimit(), query.getOffset(), query.getSearchRequest(), query.getIssueId(), query.getZaveId(), query.getReaderId(), query.getNumCharsLine());
        String baseUrl = _connectionManager.getCertificate().getSearchUrl() + "/pages/content/_search";
        CCRequest request = new CCJsonObjectRequestBuilder(_connectionManager)
                .setMethod(1) // POST
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setUseHeadersCacheControl(true)
                .setFlags(flags)
                .setTag(tag)
                .build();
        _connectionManager.add(request);
    }

    private String getTokenQueryString() {
        // The session token is read each time this is called, not stored.
        String sessionToken = _connectionManager.getSessionManager().getToken();
        // Gives "?token=" followed by the raw token value, ready to append to a base URL.
        return "?token" + "=" + sessionToken;
    }

    /**
     * Offset maps to "from" and limit to "size", the names the search body uses for paging.
     */
    private static void setLimitOffset(JSONObject jsonQuery, int limit, int offset) throws JSONException {
        jsonQuery.put("from", offset);
        jsonQuery.put("size", limit);
    }

    /**
     * Each field is serialised with its own toJson and list order is kept; an empty list gives an
     * empty array.
     */
    private static JSONArray fieldsToJSON(List<SearchField> fields) {
        JSONArray result = new JSONArray();
        for (SearchField field : fields) {
            result.put(field.toJson());
        }

        return result;
    }

    /**
     * Writes the point as an object with "latitude" and "longitude" members.
     */
    private static JSONObject positionToJSON(@NonNull LatLng position) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("latitude", position.latitude);
        result.put("longitude", position.longitude);

        return result;
    }

    /**
     * Writes the box as two corner objects, "topLeft" and "bottomRight", each built by
     * positionToJSON.
     */
    private static JSONObject boxToJSON(@NonNull GeoBox box) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("topLeft", positionToJSON(box.topLeft));
        result.put("bottomRight", positionToJSON(box.bottomRight));

        return result;
    }

    /**
     * Fills dataMap with the joined search tokens, the optional fields map under a type-specific
     * key, and a one-element "entities" list.
     */
    private static void putSearchArguments(@NonNull Map<String, Object> dataMap,
                                           @NonNull String searchTerm,
                                           @Nullable Map<String, Object> entityFields,
                                           @NonNull SearchTypeEnum entitiesToFind) {
        final String delimTokens = " ";
        // Only the space character splits terms, so tabs and newlines stay inside a token, and
        // runs of spaces produce no extra tokens.
        final StringTokenizer rawTokens = new StringTokenizer(searchTerm, delimTokens);

        String tokens = "";
        while (rawTokens.hasMoreElements()) {
            Object nextObject = rawTokens.nextElement();
            String resultString = nextObject.toString();
            // Empty pieces are skipped so that no separator is doubled.
            if (!TextUtils.isEmpty(resultString)) {
                if (TextUtils.isEmpty(tokens)) {
                    tokens = resultString;
                } else {
                    // Tokens are joined with semicolons; for example "red  car" becomes "red;car".
                    tokens += (";" + resultString);
                }
            }
        }
        // A term made only of spaces adds no "tokens" entry at all.
        if (!TextUtils.isEmpty(tokens)) {
            dataMap.put("tokens", tokens);
        }

        if (entityFields != null) {
            // The key under which the fields map is stored depends on the search type; types other
            // than the three checked keep the initial key.
            String key = "";
            if (entitiesToFind.equals(SearchTypeEnum.ISSUE)) {
                key = SearchFieldTypeEnum.ISSUE_FIELD.getValue();
            } else if (entitiesToFind.equals(SearchTypeEnum.TITLE)) {
                key = SearchFieldTypeEnum.TITLE_FIELD.getValue();
            } else if (entitiesToFind.equals(SearchTypeEnum.CATEGORY)) {
                key = SearchFieldTypeEnum.CATEGORY_FIELD.getValue();
            }
            dataMap.put(key, entityFields);
        }

        // The server receives the entity type as a list, even though only one type is sent.
        List<String> entities = new ArrayList<>();
        entities.add(entitiesToFind.getValue());
        dataMap.put("entities", entities);
    }

}
