/*
 * Declares the title operations: a per-title favorite flag read and written synchronously, and
 * asynchronous lookups of titles and issues that deliver results through a Callback. The lookups
 * go by search term, category, bundle ID, purchases or title ID, and several of them take limit
 * and offset paging arguments. Three separate calls clear caches: one for everything, one for
 * queries and one for requests.
 */
package com.ralvavan.dp.kioskkit.service.title.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Date;
import java.util.List;

public interface TitleServiceInterface {

    boolean isFavorite(@NonNull String titleId);

    void setFavorite(@NonNull String titleId, boolean isFavorite);

    void retrieveTitlesBySearchTerm(@NonNull String term, int requestedInfo, @NonNull Callback<List<Title>> callback);

    /**
     * Pages through all titles, using the same limit and offset paging as the category and
     * purchase variants.
     */
    void retrieveTitles(int requestedInfo, int limit, int offset, @NonNull Callback<List<Title>> callback);

    void retrieveTitlesInCategory(@NonNull String categoryId, int requestedInfo, @NonNull Callback<List<Title>> callback);

    /**
     * Same as the overload above, but with limit and offset added to page through the category.
     */
    void retrieveTitlesInCategory(@NonNull String categoryId, int requestedInfo, int limit, int offset, @NonNull Callback<List<Title>> callback);

    void retrieveTitleByBundleID(@NonNull String bundleID, int requestedInfo, @NonNull Callback<Title> callback);

    /**
     * When withProductsOnly is true only titles with purchases are given, and offset and limit
     * page through the matches.
     */
    void retrieveTitlesByBundleIDs(@NonNull List<String> bundleIDs, boolean withProductsOnly, int limit, int offset, int requestedInfo, @NonNull Callback<List<Title>> callback);

    void retrieveTitlesWithPurchases(int requestedInfo, int limit, int offset, @NonNull Callback<List<Title>> callback);

    void retrieveIssueAndSourcesForTitleID(@NonNull String titleID, int requestedInfo, @NonNull Callback<List<Issue>> callback);

    /**
     * from may be null, as the annotation allows; the result is delivered to the parameter named
     * listener, which is still a Callback.
     */
    void retrieveLatestIssuesForTitleID(@NonNull String titleID, @Nullable Date from, int requestedInfo, @NonNull Callback<List<Issue>> listener);

    /**
     * Distinct from the two narrower invalidation calls below, which separate the queries cache
     * from the request cache.
     */
    void invalidateCaches();

    void invalidateQueriesCache();

    void invalidateRequestCache();
}
