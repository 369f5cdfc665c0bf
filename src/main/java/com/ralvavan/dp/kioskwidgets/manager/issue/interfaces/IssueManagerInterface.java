package com.ralvavan.dp.kioskwidgets.manager.issue.interfaces;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.connection.model.search.builder.SearchIssueQuery;
import com.ralvavan.dp.connection.model.search.builder.SearchPageQuery;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Also receives zave download events and memory updates, so an implementation must handle those
 * callbacks along with its own requests.
 */
public interface IssueManagerInterface extends ZaveDownloadManager.ZaveDownloadManagerListener, MemoryUpdateListener {

    /**
     * Initialize the manager
     *
     * @param applicationContext   the context
     * @param readerCalledListener the listener called when the reader is opened
     * @param dialogListener       the dialog listener
     */
    void initialize(Context applicationContext, IssueManagerImpl.OnReaderCalledListener readerCalledListener, KioskDialogListener dialogListener);


    /**
     * Set the issue service
     */
    void setIssueService(IssueServiceInterface issueService);

    /**
     * Set the task info factory
     *
     * @param factory the task info factory
     */
    void setTaskInfoFactory(TaskInfoPushFactory factory);

    /**
     * Replaces the dialog listener used when reading, which is first given through initialize.
     */
    void setReadDialogListener(KioskDialogListener readDialogListener);

    /**
     * Invalidate the caches
     */
    void invalidateCaches();

    /**
     * Clears only the cached query results; invalidateCaches is the call that clears everything.
     */
    void invalidateQueriesCache();

    /**
     * Clears only the cached requests, leaving cached query results in place.
     */
    void invalidateRequestCache();

    /**
     * Acquire an Issue through a subscription
     *
     * @param issue          Issue to be acquired
     */
    void acquiredFromSubscription(@NonNull IssueKiosk issue);

    /**
     * Short form of buy with no source type, format type or purchase listener given.
     */
    void buy(@NonNull Activity activity, @NonNull IssueKiosk issue);

    /**
     * Buy a Kiosk Issue
     *
     * @param issue          Issue to be purchased
     * @param sourceType     source type chosen to be bought
     * @param sourceFormatType source format type chosen to be bought
     * @param kioskKitPurchaseListener Handler called when purchase process is finished
     */
    void buy(@NonNull Activity activity, @NonNull IssueKiosk issue, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType sourceFormatType, @NonNull KioskKitPurchaseListener kioskKitPurchaseListener);

    /**
     * Start the Download Process of the {@link IssueKiosk}
     *
     * @param issueKiosk      Issue to be downloaded
     * @param sourceType      source type chosen to be downloaded
     * @param listener        Listener of the download events
     */
    void download(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @Nullable String sourceType, KioskKitSourceListener listener);

    /**
     * Cancel the Download Process of the {@link IssueKiosk}
     *
     * @param issueKiosk      Issue to be "canceled"
     * @param sourceType source type chosen to be downloaded
     */
    void cancelDownload(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @Nullable String sourceType);

    /**
     * Removes the downloaded zave files of this issue from the device.
     */
    void deleteZaves(@NonNull IssueKiosk issueKiosk);

    /**
     * Open the reader for a specific {@link IssueKiosk}
     *
     * @param issueKiosk     Issue triggered to be opened
     * @param sourceType     source type of the Issue
     * @param displayMode    display mode desired of the Issue
     */
    void read(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk, @NonNull String sourceType, @Nullable final Map<String, Object> displayMode);

    /**
     * Retrieve a list of {@link IssueKiosk} for a specific issueID
     *
     * @param issueId  the ID of the issue to search
     * @param cacheAge the age of the data in cache that must be fetch
     * @param callback the listener to retrieve the {@link List} of issue
     */
    void retrieveIssueKiosk(@NonNull String issueId, int cacheAge, @NonNull Callback<IssueKiosk> callback);

    /**
     * Retrieve the {@link List} of {@link IssueKiosk} that match the ids list parameters
     *
     * @param ids      the ids of the issues to retrieve from the kiosk
     * @param cacheAge the age of the data in cache that must be fetch
     * @param callback the listener to retrieve the {@link List} of issue
     */
    void retrieveIssueKioskList(@NonNull List<String> ids, int cacheAge, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * Retrieve the {@link List} of {@link IssueKiosk} that match the title support id, for a specific depth
     *
     * @param titleId     the titleID to search
     * @param limit      the number of Issue to retrieve
     * @param callback          the listener to retrieve the {@link List} of issue
     */
    void retrieveIssueKioskListForTitle(@NonNull String titleId, int limit, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * Retrieve the {@link List} of {@link IssueKiosk} that match the titleID, for a specific depth
     *
     * @param titleId     the title ID to search
     * @param skip          the number of Issue to skip
     * @param limit         the number of Issue to retrieve
     * @param cacheAge          the age of the data in cache that must be fetch
     * @param callback          the listener to retrieve the {@link List} of issue
     */
    void retrieveIssueKioskListForTitle(@NonNull String titleId, int skip, int limit, int cacheAge, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * Retrieve the {@link List} of {@link IssueKiosk} that match the searchTerm parameter and the kiosk params.
     *
     * @param searchTerm the search term that will match IssueSupport
     * @param limit      the number of Issue to retrieve
     * @param params     the kiosk params
     * @param callback   the listener to retrieve the {@link List} of issue
     */
    void retrieveIssueKioskListWithSearchTerm(String searchTerm, int limit, @Nullable Map<String, Object> params, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * Retrieve the {@link List} of purchased {@link IssueKiosk}
     *
     * @param limit    the number of Issue to retrieve
     * @param params   the kiosk params
     * @param callback the listener to retrieve the {@link List} of issue
     */
    void retrieveIssueKioskListPurchased(int limit, @Nullable Map<String, Object> params, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * Retrieve the {@link List} of {@link IssueKiosk} that are in the user library
     *
     * @param skip     the number of Issue to skip
     * @param limit    the number of Issue to retrieve
     * @param cacheAge the age of the data in cache that must be fetch
     * @param params   the kiosk params
     * @param callback the listener to retrieve the {@link List} of issue
     */
    void retrieveIssueKioskListFromUserLibrary(int skip, int limit, int cacheAge, @Nullable Map<String, Object> params, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * Retrieve the {@link List} of {@link IssueKiosk} that belongs to a {@link com.ralvavan.dp.kioskkit.model.Category}
     *
     * @param categoryId the category id
     * @param limit      the number of Issue to retrieve
     * @param callback   the listener to retrieve the {@link List} of {@link IssueKiosk}
     */
    void retrieveIssueKioskListForCategory(@NonNull String categoryId, int limit, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * Retrieve the {@link List} of {@link IssueKiosk} that belongs to a {@link com.ralvavan.dp.kioskkit.model.Category}
     *
     * @param categoryId the category ID
     * @param skip          the number of Issue to skip
     * @param limit         the number of Issue to retrieve
     * @param age the age of the data in cache that must be fetch
     * @param params        the kiosk params
     * @param callback          the listener to retrieve the {@link List} of {@link IssueKiosk}
     */
    void retrieveIssueKioskListForCategory(@NonNull String categoryId, int skip, int limit, int age, @Nullable Map<String, Object> params, @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * Retrieve the {@link List} of latest {@link IssueKiosk} for a list of titleIDs
     *
     * @param titleIds         the list of titleIDs
     * @param skip             the number of Issue to skip
     * @param limit            the number of Issue to retrieve
     * @param releaseDate      the release date newest
     * @param includeFuture    including or not the future issues
     * @param sortOrder        the sort order
     * @param depth            the depth
     * @param listener         the callback to get result
     */
    void retrieveLatestIssuesKioskForTitleIDs(@NonNull List<String> titleIds, int skip, int limit, @Nullable Date releaseDate,
                                              boolean includeFuture, int sortOrder, int depth, @NonNull Callback<List<IssueKiosk>> listener);

    /**
     * Method to search issues
     *
     * @param skip          the number of issues to skip
     * @param issueQueryBuilder the query using for filtering
     * @param callback          the listener to retrieve the search result
     */
    void searchIssues(int skip, SearchIssueQuery issueQueryBuilder, Callback<SearchIssuesResponse> callback);

    /**
     * Method to search pages
     *
     * @param skip          the number of pages to skip
     * @param pageQueryBuilder the query using for filtering
     * @param callback          the listener to retrieve the search result
     */
    void searchPages(int skip, SearchPageQuery pageQueryBuilder, Callback<SearchPagesResponse> callback);

    /**
     * Call zave searchable field service
     *
     * @param cacheAge the age of the data in cache that must be fetch
     * @param listener the callback to get result
     */
    void retrieveSearchableFields(int cacheAge, Callback<List<String>> listener);

    /**
     * Paged purchased-issue load with an optional filter and order. Note the order of the ints
     * here is skip, cacheAge, limit, unlike the other paged calls where limit comes before
     * cacheAge.
     */
    void retrieveIssueKioskListPurchased(int skip,
                                         int cacheAge,
                                         int limit,
                                         @Nullable Map<String, Object> params,
                                         @Nullable PurchasedIssueFilter filter,
                                         @Nullable PurchasedIssueOrder order,
                                         @NonNull Callback<List<IssueKiosk>> callback);

    /**
     * Delete the list of reading history entries
     */
    void deleteReadingHistoryEntries(@NonNull List<String> entryIDs);

    /**
     * Retrieve a list of {@link ReadingHistoryEntry}
     *
     * @param skip the number of {@link ReadingHistoryEntry} to skip
     * @param limit the number of {@link ReadingHistoryEntry} to retrieve
     * @param cacheAge the age of the data in cache that must be fetch
     * @param callback the callback handler to get result
     */
    void retrieveReadingHistory(int skip, int limit, int cacheAge, @NonNull Callback<List<ReadingHistoryEntry>> callback);
}
