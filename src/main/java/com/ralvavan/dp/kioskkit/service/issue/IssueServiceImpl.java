/*
 * Answers issue and reading-history lookups by building, per call, an anonymous Retrieval whose
 * fromDB reads the KioskKit controller's stored data and whose fromWS asks the controller for a
 * web request, then scheduling it with a task id on the Scheduler kept for that lookup kind; the
 * caller's flags choose which side runs. Web answers arrive through controller listeners and are
 * turned into Callback calls with flags 0, since Retrieval does not read those flags. Every
 * scheduled task id here is built from the method name, its arguments and the account's crypted
 * mail. Saving, buying, sources and full-text search skip the schedulers, and the invalidate
 * methods clear scheduler caches.
 */
package com.ralvavan.dp.kioskkit.service.issue;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.connection.model.search.builder.SearchIssueQuery;
import com.ralvavan.dp.connection.model.search.builder.SearchPageQuery;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReadingHistoryEntryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.Retrieval;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.utils.StringUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Serves issue lookups through one Scheduler per request kind; each lookup reads the local
 * database, asks the web service through the KioskKit controller, or both, as the flags say. The
 * controller stores what the web service answers.
 */
public class IssueServiceImpl implements IssueServiceInterface {

    /**
     * Kept only for ConnectionHelper.getInstance in the three search methods; everything else goes
     * through the controller fetched once in the constructor.
     */
    private final Context _context;
    private final KioskKitController _kkController;

    /**
     * One Scheduler per lookup method, typed by the callback and result it delivers; both
     * retrieveIssuesForTitle overloads share _retrieveIssuesForTitleScheduler because the shorter
     * one delegates to the longer.
     */
    private final Scheduler<Callback<Issue>, Issue> _retrieveIssueScheduler = new Scheduler<Callback<Issue>, Issue>();
    private final Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesScheduler = new Scheduler<Callback<List<Issue>>, List<Issue>>();
    private final Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesForTitleScheduler = new Scheduler<Callback<List<Issue>>, List<Issue>>();
    private final Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesForCategoryScheduler = new Scheduler<Callback<List<Issue>>, List<Issue>>();
    private final Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesWithSearchTermScheduler = new Scheduler<Callback<List<Issue>>, List<Issue>>();
    private final Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveUserLibraryScheduler = new Scheduler<Callback<List<Issue>>, List<Issue>>();
    private final Scheduler<Callback<List<Issue>>, List<Issue>> _retrievePurchasedScheduler = new Scheduler<Callback<List<Issue>>, List<Issue>>();
    private final Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveLatestIssuesScheduler = new Scheduler<Callback<List<Issue>>, List<Issue>>();
    /**
     * The reading-history scheduler is left out of invalidateRequestCache and
     * invalidateQueriesCache; only deleteReadingHistoryEntries and invalidateReadingHistoryCache
     * clear it, through clearCache.
     */
    private final Scheduler<Callback<List<ReadingHistoryEntry>>, List<ReadingHistoryEntry>> _readingHistoryScheduler = new Scheduler<Callback<List<ReadingHistoryEntry>>, List<ReadingHistoryEntry>>();

    /**
     * The scheduled lookups, saving, buying and sources all go through this one controller
     * instance obtained with the context.
     */
    public IssueServiceImpl(Context context) {
        _context = context;
        _kkController = KioskKitController.getInstance(_context);
    }

    @Override
    public void retrieveIssue(@NonNull final String issueID, int flags, @NonNull Callback<Issue> callback) {
        // The anonymous Retrieval captures issueID, and schedule builds the Scheduler job from its
        // fromDB and fromWS; for issue 42 the task id is built from "retrieveIssue", "42" and the
        // account's crypted mail.
        new Retrieval<Issue>() {
            @Override
            public Issue fromDB() {
                return _kkController.getIssue(issueID);
            }

            @Override
            public void fromWS(@NonNull final Callback<Issue> answer) {
                // The web service is asked through the same list request retrieveIssues uses,
                // given a one-element id list, and the first issue of the answer becomes the
                // result.
                _kkController.requestIssuesWithIds(Collections.singletonList(issueID), new OnKioskKitIssuesListRetrievedListener() {
                    @Override
                    public void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> params, ConnectionError error) {
                        // An empty answer becomes a null result, passed on with the controller's
                        // error unchanged; the flags are 0 because Retrieval ignores the answer's
                        // flags.
                        answer.callback(issues.isEmpty() ? null : issues.get(0), 0, error);
                    }
                });
            }
        }.schedule(_retrieveIssueScheduler, getTaskId("retrieveIssue", issueID, getCryptedUserId()), flags, callback);
    }

    @Override
    public void retrieveIssues(@NonNull final List<String> issueIDs, int flags, @NonNull Callback<List<Issue>> callback) {
        new Retrieval<List<Issue>>() {
            @Override
            public List<Issue> fromDB() {
                // The ids are copied into a HashSet for the database read, so a duplicate id
                // counts once there, while the web request gets the list as given.
                return _kkController.getIssuesWithIds(new HashSet<String>(issueIDs));
            }

            @Override
            public void fromWS(@NonNull Callback<List<Issue>> answer) {
                _kkController.requestIssuesWithIds(issueIDs, to(answer));
            }
        }.schedule(_retrieveIssuesScheduler, getTaskId("retrieveIssues", issueIDs, getCryptedUserId()), flags, callback);
    }

    @Override
    public void retrieveIssuesForTitle(@NonNull String titleID, int flags, @NonNull Callback<List<Issue>> callback) {
        // Passes -1 as both offset and count, and the task id then carries -1 -1 in place of a
        // page.
        retrieveIssuesForTitle(titleID, -1, -1, flags, callback);
    }

    @Override
    public void retrieveIssuesForTitle(@NonNull final String titleID, final int offset, final int count, int flags, @NonNull Callback<List<Issue>> callback) {
        new Retrieval<List<Issue>>() {
            @Override
            public List<Issue> fromDB() {
                // Both sides take count before offset, the reverse of this method's parameter
                // order; swapping them would ask for the wrong page.
                return _kkController.getIssuesForTitle(titleID, count, offset);
            }

            @Override
            public void fromWS(@NonNull final Callback<List<Issue>> answer) {
                // The null second argument is the date slot that the title service's
                // retrieveLatestIssuesForTitleID fills with its from date.
                _kkController.requestIssuesForTitle(titleID, null, count, offset, new KioskKitIssuesListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
                        // A title without issues is an empty list here, not an error.
                        boolean none = error.getType() == ConnectionError.ConnectionErrorType.NoIssuesError;
                        answer.callback(issues, 0, none ? ConnectionError.NO_ERROR : error);
                    }
                }, false);
            }
        }.schedule(_retrieveIssuesForTitleScheduler, getTaskId("retrieveIssuesForTitle", titleID, offset, count, getCryptedUserId()), flags, callback);
    }

    @Override
    public void retrieveIssuesForCategory(@NonNull final String categoryID, final int offset, final int count, int flags,
                                          @Nullable final Map<String, Object> additionalKeys, @NonNull Callback<List<Issue>> callback) {
        new Retrieval<List<Issue>>() {
            @Override
            public List<Issue> fromDB() {
                return _kkController.getIssuesForCategoryFromDatabase(categoryID, count);
            }

            @Override
            public void fromWS(@NonNull Callback<List<Issue>> answer) {
                // additionalKeys, which may be null, is passed to the web request; the database
                // read is given the category id and count.
                _kkController.requestIssuesForCategory(categoryID, additionalKeys, offset, count, to(answer));
            }
        }.schedule(_retrieveIssuesForCategoryScheduler, getTaskId("retrieveIssuesForCategory", categoryID, offset, count, additionalKeys, getCryptedUserId()),
                flags, callback);
    }

    /**
     * The save runs in the background when doJoinTx is true, on the calling thread otherwise.
     */
    @Override
    public void saveIssue(@NonNull final Issue issue, boolean doJoinTx) {
        if (doJoinTx) {
            // The AsyncTask returns at once, so in this branch saveIssue returns before the issue
            // is stored and no completion is reported to the caller.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    _kkController.saveIssue(issue);
                    return null;
                }
            }.execute();
        } else {
            // Runs on the caller's thread, so the save has finished by the time saveIssue returns.
            _kkController.saveIssue(issue);
        }
    }

    @Override
    public void retrieveIssuesWithSearchTerm(final String searchTerm, int flags, @Nullable final Map<String, Object> additionalKeys,
                                             @NonNull Callback<List<Issue>> callback) {
        new Retrieval<List<Issue>>() {
            @Override
            public List<Issue> fromDB() {
                // The local search takes only the term; additionalKeys goes to the web request and
                // into the task id.
                return _kkController.performLocalIssueSearchWithTerm(searchTerm);
            }

            @Override
            public void fromWS(@NonNull final Callback<List<Issue>> answer) {
                _kkController.requestIssuesWithSearchTerm(searchTerm, additionalKeys, new KioskKitIssuesSearchListener() {
                    @Override
                    public void onIssuesWithSearchTermRetrieved(List<Issue> issues, String term, ConnectionError error) {
                        answer.callback(issues, 0, error);
                    }
                });
            }
        }.schedule(_retrieveIssuesWithSearchTermScheduler, getTaskId("retrieveIssuesWithSearchTerm", searchTerm, additionalKeys, getCryptedUserId()),
                flags, callback);
    }

    @Override
    public void retrieveIssuesFromUserLibrary(final int skip, final int size, int flags, @Nullable Map<String, Object> additionalKeys,
                                              @NonNull Callback<List<Issue>> callback) {
        new Retrieval<List<Issue>>() {
            @Override
            public List<Issue> fromDB() {
                // The database read asks for stored issues whose in-library field equals true,
                // passing size before skip.
                HashMap<String, Object> equal = new HashMap<String, Object>();
                equal.put(Issue.IN_LIBRARY_FIELD_NAME, true);
                return _kkController.getIssues(size, skip, equal);
            }

            @Override
            public void fromWS(@NonNull Callback<List<Issue>> answer) {
                // The web request also takes size before skip, the reverse of this method's
                // parameter order.
                _kkController.requestUserLibrary(size, skip, to(answer));
            }
        }.schedule(_retrieveUserLibraryScheduler, getTaskId("retrieveIssuesFromUserLibrary", skip, size, additionalKeys, getCryptedUserId()), flags, callback);
    }

    @Override
    public void retrieveIssuesPurchased(int flags, @Nullable Map<String, Object> additionalKeys, @NonNull Callback<List<Issue>> callback) {
        // Passes -1 for skip and size and null for filter and order, so neither side gets a title
        // filter.
        retrieveIssuesPurchased(-1, -1, flags, additionalKeys, null, null, callback);
    }

    @Override
    public void retrieveIssuesPurchased(final int skip, final int size, int flags, @Nullable final Map<String, Object> additionalKeys,
                                        @Nullable final PurchasedIssueFilter filter, @Nullable final PurchasedIssueOrder order,
                                        @NonNull Callback<List<Issue>> callback) {
        new Retrieval<List<Issue>>() {
            @Override
            public List<Issue> fromDB() {
                // With a filter, its title ids narrow the database read; the filter object and the
                // order are passed whole to the web request.
                return _kkController.getPurchasedIssues(filter != null ? filter.getTitleIds() : null, size, skip);
            }

            @Override
            public void fromWS(@NonNull Callback<List<Issue>> answer) {
                _kkController.requestPurchasedIssues(size, skip, additionalKeys, filter, order, to(answer));
            }
        }.schedule(_retrievePurchasedScheduler, getTaskId("retrieveIssuesPurchased", skip, size, additionalKeys, filter, order, getCryptedUserId()),
                flags, callback);
    }

    /**
     * @param onlyParent     true to have the issues grouped by title
     * @param additionalKeys the number of issues wanted for each title (one when not positive)
     */
    @Override
    public void retrieveLatestIssuesForTitleIDs(@NonNull final List<String> titleIDs, final int offset, final int size, @Nullable final Date afterDate,
                                                final boolean onlyParent, int flags, final int additionalKeys, @NonNull Callback<List<Issue>> callback) {
        new Retrieval<List<Issue>>() {
            @Override
            public List<Issue> fromDB() {
                return _kkController.getLatestIssuesForTitles(titleIDs, afterDate, size, offset);
            }

            @Override
            public void fromWS(@NonNull Callback<List<Issue>> answer) {
                // Math.max(1, additionalKeys) turns 0 or a negative count into 1, so
                // additionalKeys 0 asks for one issue per title and 3 asks for three; the raw
                // value stays in the task id, so 0 and 1 are scheduled under different ids.
                _kkController.requestLatestIssuesForTitles(titleIDs, afterDate, size, offset, Math.max(1, additionalKeys), onlyParent, to(answer));
            }
        }.schedule(_retrieveLatestIssuesScheduler,
                getTaskId("retrieveLatestIssuesForTitleIDs", titleIDs, offset, size, afterDate, onlyParent, additionalKeys, getCryptedUserId()), flags, callback);
    }

    @Override
    public void buyIssue(@NonNull Context context, @NonNull Issue issue, @Nullable Map<String, Object> userData, @Nullable final KioskKitPurchaseListener listener) {
        // The controller starts the purchase and returns an error at once; a non-success error is
        // reported here with the issue's SKU and false, and with a null listener it is not
        // reported at all.
        ConnectionError error = _kkController.buyIssue(context, issue, userData, listener);
        if (!ConnectionError.isSuccess(error) && listener != null) {
            listener.onPurchaseFailed(issue.getSku(), error, false);
        }
    }

    @Override
    public void requestSourceForIssue(@NonNull Issue issue, @NonNull String name, @Nullable KioskKitSourceListener callback) {
        // Passed straight to the controller, with no scheduler or cache in between.
        _kkController.requestSourceForIssue(issue, name, callback);
    }

    @Override
    public void retrieveReadingHistory(final int skip, final int count, int flags, @NonNull Callback<List<ReadingHistoryEntry>> callback) {
        new Retrieval<List<ReadingHistoryEntry>>() {
            @Override
            public List<ReadingHistoryEntry> fromDB() {
                // skip comes before count on both sides, matching this method's own parameter
                // order.
                return _kkController.getReadingHistory(skip, count);
            }

            @Override
            public void fromWS(@NonNull final Callback<List<ReadingHistoryEntry>> answer) {
                _kkController.requestReadingHistory(skip, count, new KioskKitReadingHistoryEntryListener() {
                    @Override
                    public void onUserDataRetrieved(int offset, int count, @Nullable List<ReadingHistoryEntry> entries) {
                        // A null entry list becomes an ActionFailedError, while an empty list
                        // passes as a success; the offset and count the listener receives are not
                        // used.
                        answer.callback(entries, 0, entries != null ? ConnectionError.NO_ERROR
                                : new ConnectionError(ConnectionError.ConnectionErrorType.ActionFailedError, "retrieveReadingHistory : no reading history"));
                    }
                });
            }
        }.schedule(_readingHistoryScheduler, getTaskId("retrieveReadingHistory", skip, count, getCryptedUserId()), flags, callback);
    }

    @Override
    public void deleteReadingHistoryEntries(@NonNull List<String> issueIDs) {
        // The entries are deleted through the controller before the reading-history scheduler's
        // clearCache call, and no other scheduler is cleared.
        _kkController.deleteReadingHistoryEntries(issueIDs);
        _readingHistoryScheduler.clearCache();
    }

    @Override
    public void retrieveSearchableFields(int flags, Callback<List<String>> callback) {
        // The three search methods call the search request manager directly with null as its
        // second argument, so no scheduler handles them and the invalidate methods here do not
        // reach them.
        ConnectionHelper.getInstance(_context).getSearchRequestManager().getIssueSearchFields(flags, null, callback);
    }

    @Override
    public void searchIssues(int flags, SearchIssueQuery searchQuery, Callback<SearchIssuesResponse> callback) {
        ConnectionHelper.getInstance(_context).getSearchRequestManager().searchIssuesContent(flags, null, searchQuery, callback);
    }

    @Override
    public void searchPages(int flags, SearchPageQuery searchQuery, Callback<SearchPagesResponse> callback) {
        ConnectionHelper.getInstance(_context).getSearchRequestManager().searchPagesContent(flags, null, searchQuery, callback);
    }

    @Override
    public void invalidateRequestCache() {
        // clearRequestsCache runs on each issue lookup scheduler; invalidateQueriesCache below
        // does the same with clearQueriesCache, so a caller wanting both cleared must call both.
        _retrieveIssueScheduler.clearRequestsCache();
        _retrieveIssuesScheduler.clearRequestsCache();
        _retrieveIssuesForTitleScheduler.clearRequestsCache();
        _retrieveIssuesForCategoryScheduler.clearRequestsCache();
        _retrieveIssuesWithSearchTermScheduler.clearRequestsCache();
        _retrieveUserLibraryScheduler.clearRequestsCache();
        _retrievePurchasedScheduler.clearRequestsCache();
        _retrieveLatestIssuesScheduler.clearRequestsCache();
    }

    @Override
    public void invalidateQueriesCache() {
        _retrieveIssueScheduler.clearQueriesCache();
        _retrieveIssuesScheduler.clearQueriesCache();
        _retrieveIssuesForTitleScheduler.clearQueriesCache();
        _retrieveIssuesForCategoryScheduler.clearQueriesCache();
        _retrieveIssuesWithSearchTermScheduler.clearQueriesCache();
        _retrieveUserLibraryScheduler.clearQueriesCache();
        _retrievePurchasedScheduler.clearQueriesCache();
        _retrieveLatestIssuesScheduler.clearQueriesCache();
    }

    @Override
    public void invalidateReadingHistoryCache() {
        // Unlike the two methods above, this reaches the reading-history scheduler, through
        // clearCache.
        _readingHistoryScheduler.clearCache();
    }

    /**
     * Hands a list of issues from the controller on to a lookup's answer.
     */
    private static OnKioskKitIssuesListRetrievedListener to(final Callback<List<Issue>> answer) {
        // The listener's params map is dropped and the flags are 0; the issue list and error pass
        // through unchanged, null list included.
        return new OnKioskKitIssuesListRetrievedListener() {
            @Override
            public void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> params, ConnectionError error) {
                answer.callback(issues, 0, error);
            }
        };
    }

    /**
     * Task ids are kept per account, whose rights change the issues.
     */
    private String getCryptedUserId() {
        // Read each time a task id is built, so the id reflects the account the controller holds
        // when the lookup is scheduled.
        return _kkController.getUserData().getAccount().getCryptedMail();
    }

    private String getTaskId(Object... objItems) {
        // Every part, the method name first, goes to StringUtils.join with a single space as
        // separator; null parts such as a missing filter or date are passed along too.
        return StringUtils.join(objItems, " ");
    }
}
