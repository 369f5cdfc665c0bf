package com.ralvavan.dp.kioskkit.service.issue.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.connection.model.search.builder.SearchIssueQuery;
import com.ralvavan.dp.connection.model.search.builder.SearchPageQuery;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Contract for loading, saving, searching and buying issues. Every retrieval reports through a
 * callback instead of returning a value, and its flags argument chooses between stored data and a
 * web service query.
 */
public interface IssueServiceInterface
{

    /**
     * retrieve Issue by its id.\n
     *
     * @param issueID  String consisting in the Issue ID that we wish to request
     * @param flags    indicates wether to return stored data or query web services
     * @param callback to be called on completion
     */
    void retrieveIssue(@NonNull String issueID, int flags, @NonNull Callback<Issue> callback);

    /**
     * retrieve Issues by their id.\n
     *
     * @param issueIDs List of String consisting in the Issue IDs that we wish to request
     * @param flags    indicates wether to return stored data or query web services
     * @param callback to be called on completion
     */
    void retrieveIssues(@NonNull List<String> issueIDs, int flags, @NonNull Callback<List<Issue>> callback);

    /**
     * Retrieve issues for a given title ID.\n
     *
     * @param titleID  id of the title for which to retrieve Issues
     * @param offset   offset for pagination
     * @param count    limit for pagination
     * @param flags    indicates wether to return stored data or query web services
     * @param callback to be called on completion
     */
    void retrieveIssuesForTitle(@NonNull String titleID, int offset, int count, int flags, @NonNull Callback<List<Issue>> callback);

    /**
     * Retrieve all issues for a given title ID.\n
     *
     * @param titleID  id of the title for which to retrieve Issues
     * @param flags    indicates wether to return stored data or query web services
     * @param callback to be called on completion
     */
    void retrieveIssuesForTitle(@NonNull String titleID, int flags, @NonNull Callback<List<Issue>> callback);

    /**
     * Retrieve issues for a given Category ID.\n
     *
     * @param categoryID     id of the category for which to retrieve issues
     * @param offset         offset for pagination
     * @param count          limit for pagination
     * @param flags          indicates wether to return stored data or query web services
     * @param additionalKeys object containing (if wanted) parameters for caching: level of information and actions associated to this title
     * @param callback       to be called on completion
     */
    void retrieveIssuesForCategory(@NonNull String categoryID, int offset, int count, int flags,
            @Nullable Map<String, Object> additionalKeys, @NonNull Callback<List<Issue>> callback);

    /**
     * Save an Issue.
     *
     * @param issue    Issue to save
     * @param doJoinTx wether or not the save should be asynchronous
     */
    void saveIssue(@NonNull Issue issue, boolean doJoinTx);

    /**
     * Search all Issues with a search term.
     *
     * @param flags          indicates wether to return stored data or query web services
     * @param searchTerm     term to search
     * @param additionalKeys object containing (if wanted) parameters for caching: level of information and actions associated to this title
     * @param callback       to be called on completion
     */
    void retrieveIssuesWithSearchTerm(String searchTerm, int flags, @Nullable Map<String, Object> additionalKeys, @NonNull Callback<List<Issue>> callback);


    /**
     * Renvoie les issues presente dans la library d'un utilisateur
     */
    void retrieveIssuesFromUserLibrary(int skip, int size, int flags, @Nullable Map<String, Object> additionalKeys, @NonNull Callback<List<Issue>> callback);

    /**
     * Paged list of the user's purchased issues. A null filter or order is allowed, and skip and
     * size set the page window.
     */
    void retrieveIssuesPurchased(int skip, int size, int flags, @Nullable Map<String, Object> additionalKeys, @Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order, @NonNull Callback<List<Issue>> callback);

    /**
     * Overload of the purchased-issues request without paging, filter or order arguments.
     */
    void retrieveIssuesPurchased(int flags, @Nullable Map<String, Object> additionalKeys, @NonNull Callback<List<Issue>> callback);

    /**
     * Retrieve full  list of issues for a title.
     *
     * @param titleIDs       title ids array of issues to request
     * @param flags          indicates wether to return stored data or query web services
     * @param offset         offset for pagination
     * @param size           limit for pagination
     * @param afterDate      date wich will be filtered the issue
     * @param onlyParent     on true only return parent issue
     * @param callback       to be called on completion
     */
    void retrieveLatestIssuesForTitleIDs(@NonNull List<String> titleIDs, int offset, int size, @Nullable Date afterDate, boolean onlyParent, int flags, int additionalKeys, @NonNull Callback<List<Issue>> callback);


    /**
     * Starts the purchase flow for one issue. The context is required, and the listener may be
     * null if the caller does not need purchase events.
     */
    void buyIssue(@NonNull Context context, @NonNull Issue issue, @Nullable Map<String, Object> userData,
                  @Nullable final KioskKitPurchaseListener listener);

    /**
     * Check Source for an Issue's reference.
     *
     * @param issue    Issue whose reference we want to check
     * @param name     name of the source whose we want to check the referenced state
     * @param callback to be called on completion
     */
    void requestSourceForIssue(@NonNull Issue issue, @NonNull String name, @Nullable KioskKitSourceListener callback);

    /**
     * Retrieve reading history.
     *
     * @param skip     offset for pagination
     * @param count    limit for pagination
     * @param flags    indicates wether to return stored data or query web services
     * @param callback to be called on completion
     */
    void retrieveReadingHistory(int skip, int count, int flags, @NonNull Callback<List<ReadingHistoryEntry>> callback);

    /**
     * Delete reading history.
     *
     * @param issueIDs issue ids array given by the to be deleted entries in reading history
     */
    void deleteReadingHistoryEntries(@NonNull List<String> issueIDs);

    /**
     * Reports through the callback the field names that a search query may target.
     */
    void retrieveSearchableFields(int flags, Callback<List<String>> callback);

    /**
     * Issue-level and page-level full-text searches. Each takes a query built by its matching
     * builder and returns its own response type.
     */
    void searchIssues(int flags, SearchIssueQuery searchQuery, Callback<SearchIssuesResponse> callback);
    void searchPages(int flags, SearchPageQuery searchQuery, Callback<SearchPagesResponse> callback);

    // Utils
    void invalidateRequestCache();
    /**
     * These clear cached query results and reading history separately, so one cache can be reset
     * without dropping the others.
     */
    void invalidateQueriesCache();
    void invalidateReadingHistoryCache();
}
