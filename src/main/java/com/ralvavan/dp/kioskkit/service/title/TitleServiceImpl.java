/*
 * Answers title lookups, plus two issue lookups keyed by a title, by building an anonymous
 * Retrieval per call whose fromDB reads the KioskKit controller's stored data and whose fromWS
 * asks the controller for a web request, then scheduling it on the Scheduler kept for that kind
 * with a task id. Web answers come back through controller listeners and are passed on with flags
 * 0. The bundle-id list, purchased-title and issue lookups also put the account's crypted mail in
 * their task id; the search, plain list, category and single-title ids do not. Favorites go
 * straight to the controller, and invalidateCaches clears both cache kinds on every scheduler.
 */
package com.ralvavan.dp.kioskkit.service.title;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesSearchListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.Retrieval;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves title lookups through one Scheduler per request kind, as the other services do: the
 * database is read, or the web service asked through the KioskKit controller (which stores the
 * answer), or both, as the flags say.
 */
public class TitleServiceImpl implements TitleServiceInterface {

    private final KioskKitController _kkController;

    /**
     * Eight schedulers, one per lookup kind; both retrieveTitlesInCategory overloads share
     * _retrieveTitlesInCategoryScheduler. The two issue schedulers are separate instances from
     * those in the issue service, so clearing one service leaves the other's caches as they are.
     */
    private final Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesScheduler = new Scheduler<Callback<List<Title>>, List<Title>>();
    private final Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesBySearchTermScheduler = new Scheduler<Callback<List<Title>>, List<Title>>();
    private final Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesInCategoryScheduler = new Scheduler<Callback<List<Title>>, List<Title>>();
    private final Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesByBundleIDsScheduler = new Scheduler<Callback<List<Title>>, List<Title>>();
    private final Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesWithPurchasesScheduler = new Scheduler<Callback<List<Title>>, List<Title>>();
    private final Scheduler<Callback<Title>, Title> _retrieveTitleByBundleIDScheduler = new Scheduler<Callback<Title>, Title>();
    private final Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssueAndSourcesScheduler = new Scheduler<Callback<List<Issue>>, List<Issue>>();
    private final Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveLatestIssuesScheduler = new Scheduler<Callback<List<Issue>>, List<Issue>>();

    /**
     * The context serves only to fetch the KioskKitController and is not kept.
     */
    public TitleServiceImpl(Context context) {
        _kkController = KioskKitController.getInstance(context);
    }

    @Override
    public boolean isFavorite(@NonNull String titleId) {
        // Reads and writes of the favorite flag go to the controller synchronously, without a
        // scheduler.
        return _kkController.isFavoriteTitle(titleId);
    }

    @Override
    public void setFavorite(@NonNull String titleId, boolean isFavorite) {
        _kkController.setFavoriteTitle(titleId, isFavorite);
    }

    @Override
    public void retrieveTitlesBySearchTerm(@NonNull final String term, int inputFlags, @NonNull Callback<List<Title>> callback) {
        // The task id holds only the term, not the account, so every account shares the same id
        // for a given term.
        new Retrieval<List<Title>>() {
            @Override
            public List<Title> fromDB() {
                return _kkController.performLocalTitleSearchWithTerm(term);
            }

            @Override
            public void fromWS(@NonNull final Callback<List<Title>> answer) {
                _kkController.requestTitlesWithSearchTerm(term, new KioskKitTitlesSearchListener() {
                    @Override
                    public void onTitlesWithSearchTermRetrieved(List<Title> titles, String filter, ConnectionError error) {
                        answer.callback(titles, 0, error);
                    }
                });
            }
        }.schedule(_retrieveTitlesBySearchTermScheduler, getTaskId("retrieveTitlesBySearchTerm", term), inputFlags, callback);
    }

    @Override
    public void retrieveTitles(int inputFlags, final int limit, final int offset, @NonNull Callback<List<Title>> callback) {
        new Retrieval<List<Title>>() {
            @Override
            public List<Title> fromDB() {
                return _kkController.getTitles(limit, offset);
            }

            @Override
            public void fromWS(@NonNull Callback<List<Title>> answer) {
                // The third argument is false here and true in retrieveTitlesWithPurchases, which
                // is what separates the two web requests; both sides take limit before offset, as
                // this method does.
                _kkController.requestTitles(limit, offset, false, to(answer));
            }
        }.schedule(_retrieveTitlesScheduler, getTaskId("retrieveTitles", limit, offset), inputFlags, callback);
    }

    @Override
    public void retrieveTitlesInCategory(@NonNull String categoryId, int inputFlags, @NonNull Callback<List<Title>> callback) {
        // Passes -1 for both limit and offset; this overload takes inputFlags before limit and
        // offset.
        retrieveTitlesInCategory(categoryId, inputFlags, -1, -1, callback);
    }

    @Override
    public void retrieveTitlesInCategory(@NonNull final String categoryId, int inputFlags, final int limit, final int offset, @NonNull Callback<List<Title>> callback) {
        new Retrieval<List<Title>>() {
            @Override
            public List<Title> fromDB() {
                return _kkController.getTitlesForCategoryFromDatabase(categoryId, limit);
            }

            @Override
            public void fromWS(@NonNull Callback<List<Title>> answer) {
                // The web request takes offset before limit, the reverse of this method's own
                // order; the database read is given only the category id and limit.
                _kkController.requestTitlesForCategory(categoryId, offset, limit, to(answer));
            }
        }.schedule(_retrieveTitlesInCategoryScheduler, getTaskId("retrieveTitlesInCategory", categoryId, limit, offset), inputFlags, callback);
    }

    @Override
    public void retrieveTitleByBundleID(@NonNull final String bundleID, int inputFlags, @NonNull Callback<Title> callback) {
        new Retrieval<Title>() {
            @Override
            public Title fromDB() {
                // getTitleWithId is given the bundle id directly as the title id.
                return _kkController.getTitleWithId(bundleID);
            }

            @Override
            public void fromWS(@NonNull final Callback<Title> answer) {
                // Only onTitleUpdated forwards and onTitlesUpdated is left empty, so this lookup
                // answers only through the single-title callback, the reverse of the shared to()
                // listener.
                _kkController.requestTitleByBundleId(bundleID, new KioskKitTitleListener() {
                    @Override
                    public void onTitlesUpdated(List<Title> titles, ConnectionError error) {
                    }

                    @Override
                    public void onTitleUpdated(Title title, ConnectionError error) {
                        answer.callback(title, 0, error);
                    }
                });
            }
        }.schedule(_retrieveTitleByBundleIDScheduler, getTaskId("retrieveTitleByBundleID", bundleID), inputFlags, callback);
    }

    /**
     * @param withProductsOnly true for the titles in which the user has purchases only
     */
    @Override
    public void retrieveTitlesByBundleIDs(@NonNull final List<String> bundleIDs, final boolean withProductsOnly, final int limit, final int offset,
                                          int inputFlags, @NonNull Callback<List<Title>> callback) {
        new Retrieval<List<Title>>() {
            @Override
            public List<Title> fromDB() {
                // Without withProductsOnly, the stored titles with those ids are returned as the
                // controller gives them.
                if (!withProductsOnly) {
                    return _kkController.getTitlesWithIds(bundleIDs);
                }
                // Otherwise every stored title with purchases is scanned and kept when its id is
                // among bundleIDs, so the result follows the purchased titles' order; for example
                // bundleIDs [a, b] with purchased titles c, a gives [a].
                List<Title> titles = new ArrayList<Title>();
                for (Title title : _kkController.getTitlesWithPurchases()) {
                    // List.contains scans bundleIDs for each purchased title, so the cost grows
                    // with the size of both lists.
                    if (bundleIDs.contains(title.getId())) {
                        titles.add(title);
                    }
                }
                return titles;
            }

            @Override
            public void fromWS(@NonNull Callback<List<Title>> answer) {
                // withProductsOnly, limit and offset all go to the web request in the one call.
                _kkController.requestTitlesWithIds(bundleIDs, withProductsOnly, limit, offset, to(answer));
            }
        }.schedule(_retrieveTitlesByBundleIDsScheduler, getTaskId("retrieveTitlesByBundleIDs", bundleIDs, withProductsOnly, limit, offset, getCryptedUserId()),
                inputFlags, callback);
    }

    @Override
    public void retrieveTitlesWithPurchases(int inputFlags, final int limit, final int offset, @NonNull Callback<List<Title>> callback) {
        new Retrieval<List<Title>>() {
            @Override
            public List<Title> fromDB() {
                // The database read takes no arguments; the web request uses requestTitles with
                // true in the flag that retrieveTitles leaves false, plus the limit and offset.
                return _kkController.getTitlesWithPurchases();
            }

            @Override
            public void fromWS(@NonNull Callback<List<Title>> answer) {
                _kkController.requestTitles(limit, offset, true, to(answer));
            }
        }.schedule(_retrieveTitlesWithPurchasesScheduler, getTaskId("retrieveTitlesWithPurchases", limit, offset, getCryptedUserId()), inputFlags, callback);
    }

    /**
     * The latest issue of the title with its source.
     */
    @Override
    public void retrieveIssueAndSourcesForTitleID(@NonNull final String titleID, int inputFlags, @NonNull Callback<List<Issue>> callback) {
        new Retrieval<List<Issue>>() {
            @Override
            public List<Issue> fromDB() {
                // Count 1 with offset -1 asks the database for a single issue of the title,
                // matching the one issue the web listener delivers.
                return _kkController.getIssuesForTitle(titleID, 1, -1);
            }

            @Override
            public void fromWS(@NonNull final Callback<List<Issue>> answer) {
                _kkController.requestIssueAndSourceForTitle(titleID, new KioskKitIssueAndSourceListener() {
                    @Override
                    public void onIssueAndSourceRetrieved(Issue issue, SourceInfo source, ConnectionError error) {
                        // The source info is dropped and a null issue becomes an empty ArrayList,
                        // so callers get an empty list rather than null; the error still comes
                        // through unchanged.
                        answer.callback(issue != null ? Collections.singletonList(issue) : new ArrayList<Issue>(), 0, error);
                    }
                });
            }
        }.schedule(_retrieveIssueAndSourcesScheduler, getTaskId("retrieveIssueAndSourcesForTitleID", titleID, getCryptedUserId()), inputFlags, callback);
    }

    @Override
    public void retrieveLatestIssuesForTitleID(@NonNull final String titleID, @Nullable final Date from, int inputFlags, @NonNull Callback<List<Issue>> listener) {
        new Retrieval<List<Issue>>() {
            @Override
            public List<Issue> fromDB() {
                // The single title is wrapped in a list for the multi-title read, with -1 for both
                // size and offset.
                return _kkController.getLatestIssuesForTitles(Collections.singletonList(titleID), from, -1, -1);
            }

            @Override
            public void fromWS(@NonNull final Callback<List<Issue>> answer) {
                // Unlike the issue service's title lookup, the from date fills the second argument
                // and both count and offset are -1.
                _kkController.requestIssuesForTitle(titleID, from, -1, -1, new KioskKitIssuesListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
                        // No issue since the date is an empty list here, not an error.
                        boolean none = error.getType() == ConnectionError.ConnectionErrorType.NoIssuesError;
                        answer.callback(issues, 0, none ? ConnectionError.NO_ERROR : error);
                    }
                }, false);
            }
        }.schedule(_retrieveLatestIssuesScheduler, getTaskId("retrieveLatestIssuesForTitleID", titleID, from, getCryptedUserId()), inputFlags, listener);
    }

    @Override
    public void invalidateCaches() {
        // Clears the query caches first, then the request caches, on all eight schedulers.
        invalidateQueriesCache();
        invalidateRequestCache();
    }

    @Override
    public void invalidateQueriesCache() {
        // Each of the eight schedulers is cleared here; a scheduler added above must also be added
        // here and in invalidateRequestCache to be cleared.
        _retrieveTitlesScheduler.clearQueriesCache();
        _retrieveTitlesBySearchTermScheduler.clearQueriesCache();
        _retrieveTitlesInCategoryScheduler.clearQueriesCache();
        _retrieveTitlesByBundleIDsScheduler.clearQueriesCache();
        _retrieveTitlesWithPurchasesScheduler.clearQueriesCache();
        _retrieveTitleByBundleIDScheduler.clearQueriesCache();
        _retrieveIssueAndSourcesScheduler.clearQueriesCache();
        _retrieveLatestIssuesScheduler.clearQueriesCache();
    }

    @Override
    public void invalidateRequestCache() {
        _retrieveTitlesScheduler.clearRequestsCache();
        _retrieveTitlesBySearchTermScheduler.clearRequestsCache();
        _retrieveTitlesInCategoryScheduler.clearRequestsCache();
        _retrieveTitlesByBundleIDsScheduler.clearRequestsCache();
        _retrieveTitlesWithPurchasesScheduler.clearRequestsCache();
        _retrieveTitleByBundleIDScheduler.clearRequestsCache();
        _retrieveIssueAndSourcesScheduler.clearRequestsCache();
        _retrieveLatestIssuesScheduler.clearRequestsCache();
    }

    /**
     * Hands the titles from the controller on to a lookup's answer.
     */
    private static KioskKitTitleListener to(final Callback<List<Title>> answer) {
        // Only the list callback forwards, with flags 0; a single-title answer through
        // onTitleUpdated is dropped, which is why retrieveTitleByBundleID builds its own listener.
        return new KioskKitTitleListener() {
            @Override
            public void onTitlesUpdated(List<Title> titles, ConnectionError error) {
                answer.callback(titles, 0, error);
            }

            @Override
            public void onTitleUpdated(Title title, ConnectionError error) {
            }
        };
    }

    private String getCryptedUserId() {
        // Read each time a task id is built, so the id reflects the account the controller holds
        // when the lookup is scheduled.
        return _kkController.getUserData().getAccount().getCryptedMail();
    }

    private String getTaskId(Object... objItems) {
        // The method name leads the parts given to StringUtils.join with a space separator; ids
        // here include limit and offset, so each page gets its own id.
        return StringUtils.join(objItems, " ");
    }
}
