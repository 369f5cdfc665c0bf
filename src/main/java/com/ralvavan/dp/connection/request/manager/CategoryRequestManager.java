/*
 * Issues the category calls to the core service: listing all categories, fetching one or several
 * by id, paging through a category's issues, titles and categories, and reading the navigation
 * menu. Each public method builds an anonymous controller and sets it on a request builder
 * together with the certificate's core URL, a cache key, the flags and the tag, then queues the
 * built request on the shared connection manager. The controller's buildData encodes the request
 * parameters into a single "data" entry of the service map. onResponse turns the reply dictionary
 * into model objects, and onError runs handleError before reporting a null result together with
 * the error.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every callback here receives the result, the flags handed back to the controller and a
 * ConnectionError, which is NO_ERROR on success; on failure the result is null.
 */
public class CategoryRequestManager extends RequestManager {

    public CategoryRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Get the list of all categories
     * @param flags request flags
     * @param tag the tag of the request (can be null)
     * @param callback callback when the request is completed
     */
    public void getAllCategories(final int flags, @Nullable Object tag, @NonNull final Callback<List<CategoryInfo>> callback) {
        // Parameters reach the service only through the encoded "data" entry added to the map from
        // getDefaultDataMap; this call adds nothing beyond the default fields before encoding.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataMap = getDefaultDataToEncrypt();
                String data = encodeStringWithInfo(dataMap);
                Map<String, Object> map = getDefaultDataMap(CCService.CATEGORY_GET_ALL);
                map.put("data", data);
                return map;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                // A reply without "categories" yields an empty list rather than null, so success
                // always delivers a non-null list.
                List<CategoryInfo> categoriesList = parseCategoryInfoList(dictionary);

                callback.callback(categoriesList, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                // handleError runs before the caller is notified, and the caller always receives a
                // null result together with the error.
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // The key is a constant, so every getAllCategories call shares one cache entry whatever
        // its flags or tag.
        String cacheKey = "getAllCategories";

        CCRequest connectionRequest = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(coreUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(flags)
                .setTag(tag)
                .build();

        // Queuing hands the request to the connection manager; the result arrives only through the
        // callback.
        _connectionManager.add(connectionRequest);
    }

    /**
     * Fetches a category by id
     *
     * @param flags request flags
     * @param tag the tag of the request (can be null)
     * @param categoryId the id of the category
     * @param callback the callback when the request is completed
     */
    public void getCategoryById(final int flags, @Nullable Object tag,
                                @NonNull final String categoryId, @NonNull final Callback<CategoryInfo> callback) {
        final List<String> categoryIds = Collections.singletonList(categoryId);

        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataMap = getDefaultDataToEncrypt();
                // The single id goes under "categoryId", while getCategoriesByIds uses the same
                // CATEGORY_GET service with a "categoriesIds" list.
                dataMap.put("categoryId", categoryId);
                String data = encodeStringWithInfo(dataMap);
                Map<String, Object> map = getDefaultDataMap(CCService.CATEGORY_GET);
                map.put("data", data);
                return map;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                CategoryInfo result = null;
                // The reply wraps the object under "category"; a missing or empty map leaves the
                // result null, so success can deliver null together with NO_ERROR.
                HashMap<String, Object> categoryMap = CollectionsUtils.optHashMapFromMap(dictionary, "category", null);
                if (categoryMap != null && !categoryMap.isEmpty()) {
                    result = new CategoryInfo(categoryMap);
                }

                callback.callback(result, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // Including the id keeps ids such as "12" and "13" in separate cache entries.
        String cacheKey = join("getCategoryById", categoryId);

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

    /**
     * Fetches multiple categories by their ids
     *
     * @param flags request flags
     * @param tag the tag of the request (can be null)
     * @param categoryIds the ids of the categories
     * @param callback the callback when the request is completed
     */
    public void getCategoriesByIds(final int flags, @Nullable Object tag,
                                   @NonNull final List<String> categoryIds, @NonNull final Callback<List<CategoryInfo>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataMap = getDefaultDataToEncrypt();
                // The whole id list is placed as one value under "categoriesIds" in the payload
                // that gets encoded.
                dataMap.put("categoriesIds", categoryIds);
                String data = encodeStringWithInfo(dataMap);
                Map<String, Object> map = getDefaultDataMap(CCService.CATEGORY_GET);
                map.put("data", data);
                return map;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                // Reuses the list parser, so this reply is read in the same "categories" /
                // "category" shape as getAllCategories.
                List<CategoryInfo> result = parseCategoryInfoList(dictionary);

                callback.callback(result, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // The key is derived from the full id list, so the same ids in another order may map to a
        // different entry.
        String cacheKey = join("getCategoriesByIds", categoryIds);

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

    /**
     * Fetches all items (issues, titles and categories) of a category
     *
     * @param flags request flags
     * @param tag the tag of the request (can be null)
     * @param categoryId the id of the category
     * @param issueFields the fields of the issues to fetch (can be null)
     * @param limit the max number of items per request (for pagination)
     * @param offset the offset of item (for pagination)
     * @param getCategories whether categories are requested too
     * @param availability availability of the issue to return
     * @param callback the callback when the request is completed
     */
    public void getCategoryItems(final int flags, @Nullable Object tag,
                                 @NonNull final String categoryId, @SuppressWarnings("SameParameterValue")@Nullable final Map<String, Object> issueFields,
                                 final int limit, final int offset, final boolean getCategories,
                                 @NonNull final ConnectionGlobals.IssueAvailability availability, @NonNull final Callback<List<CategoryItemsResult>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                Map<String, Object> dataMap = getDefaultDataToEncrypt();
                dataMap.put("categoryId", categoryId);
                // getCategories tells the service whether categories should be returned along with
                // issues and titles; the filter code comes from the availability value.
                dataMap.put("getCategories", getCategories);
                dataMap.put("filter", availability.getFilterCode());

                // A null issueFields leaves the key out entirely rather than sending null.
                if (issueFields != null) {
                    dataMap.put("issueFields", issueFields);
                }

                // Per the parameter docs, limit 20 with offset 40 asks for up to 20 items starting
                // after the first 40.
                putLimitOffset(dataMap, limit, offset);

                String data = encodeStringWithInfo(dataMap);
                Map<String, Object> map = getDefaultDataMap(CCService.CATEGORY_GET_ITEMS);
                map.put("data", data);
                return map;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                List<IssueInfo> issues = new ArrayList<>();
                List<TitleInfo> titles = new ArrayList<>();
                List<CategoryInfo> categories = new ArrayList<>();

                // All three lists live under "content"; if it is missing, the callback still gets
                // one result whose three lists are empty.
                HashMap<String, Object> contentMap = CollectionsUtils.optHashMapFromMap(dictionary, "content", null);
                if (contentMap != null) {
                    // Each element wraps its object under a type key ("category", "issue",
                    // "title"), which is unwrapped before the model is built; a missing list just
                    // leaves that model list empty.
                    List<HashMap<String, Object>> categoriesList = CollectionsUtils.optHashMapListFromMap(contentMap, "categories", null);
                    if (categoriesList != null) {
                        for (HashMap<String, Object> categoryDict : categoriesList) {
                            Map<String, Object> categoryMap = CollectionsUtils.optHashMapFromMap(categoryDict, "category", null);
                            CategoryInfo category = new CategoryInfo(categoryMap);
                            categories.add(category);
                        }
                    }

                    List<HashMap<String, Object>> issuesList = CollectionsUtils.optHashMapListFromMap(contentMap, "issues", null);
                    if (issuesList != null) {
                        for (HashMap<String, Object> issueDict : issuesList) {
                            IssueInfo currentIssue = new IssueInfo(CollectionsUtils.optHashMapFromMap(issueDict, "issue", null));
                            issues.add(currentIssue);
                        }
                    }

                    List<HashMap<String, Object>> titlesList = CollectionsUtils.optHashMapListFromMap(contentMap, "titles", null);
                    if (titlesList != null) {
                        for (HashMap<String, Object> titleDict : titlesList) {
                            TitleInfo title = new TitleInfo(CollectionsUtils.optHashMapFromMap(titleDict, "title", null));
                            titles.add(title);
                        }
                    }
                }

                // The delivered list always has exactly one element, even when all three inner
                // lists are empty.
                List<CategoryItemsResult> categoryItems = Collections.singletonList(new CategoryItemsResult(issues, titles, categories));
                callback.callback(categoryItems, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // Every parameter that changes the payload is part of the key, so pages at offset 0 and
        // offset 20, or two availability filters, are kept apart. The key is then passed through
        // getUserCacheKey, which in this class happens only here.
        String cacheKey = join("getCategoryItems", categoryId, offset, limit, getCategories, availability, issueFields);
        cacheKey = getUserCacheKey(cacheKey);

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

    /**
     * Holds one page of category content. The constructor keeps the given lists without copying,
     * so the getters return those same list instances.
     */
    public static class CategoryItemsResult {

        private final List<IssueInfo> _issues;
        private final List<TitleInfo> _titles;
        private final List<CategoryInfo> _categories;

        /*package*/ CategoryItemsResult(@NonNull List<IssueInfo> issues, @NonNull List<TitleInfo> titles,
                                        @NonNull List<CategoryInfo> categories) {
            _issues = issues;
            _titles = titles;
            _categories = categories;
        }

        @NonNull
        public List<IssueInfo> getIssues() {
            return _issues;
        }

        @NonNull
        public List<TitleInfo> getTitles() {
            return _titles;
        }

        @NonNull
        public List<CategoryInfo> getCategories() {
            return _categories;
        }
    }

    /**
     * Returns the navigation menu as a list of categories.
     * @param callback the callback when the request is completed
     * @param flags request flags
     * @param tag the tag of the request (can be null)
     */
    public void getNavigationMenu(final int flags, @Nullable Object tag, @NonNull final Callback<List<CategoryInfo>> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // The navigation menu sends only the default fields, and its reply is read with
                // the same parser as the category list calls.
                String data = encodeStringWithInfo(getDefaultDataToEncrypt());
                Map<String, Object> map = getDefaultDataMap(CCService.NAVIGATION_MENU_GET);
                map.put("data", data);
                return map;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                List<CategoryInfo> results = parseCategoryInfoList(dictionary);
                callback.callback(results, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String coreUrl = _connectionManager.getCertificate().getCoreUrl();
        // join with a single argument gives a fixed key, so every menu request shares one cache
        // entry.
        String cacheKey = join("getNavigationMenu");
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

    /**
     * Used by the list-returning calls here; it is static, so it needs no instance. A missing
     * "categories" key defaults to an empty list, so the result is never null. Each element's
     * "category" map is unwrapped and passed to CategoryInfo as is, even when that entry is
     * absent.
     */
    static List<CategoryInfo> parseCategoryInfoList(Map<String, Object> dictionary) {
        List<CategoryInfo> results = new ArrayList<>();
        List<HashMap<String, Object>> categoriesData = CollectionsUtils.optHashMapListFromMap(dictionary, "categories", new ArrayList<HashMap<String, Object>>());

        for (HashMap<String, Object> categoryDict : categoriesData) {
            CategoryInfo currentCategory = new CategoryInfo(CollectionsUtils.optHashMapFromMap(categoryDict, "category", null));
            results.add(currentCategory);
        }

        return results;
    }
}
