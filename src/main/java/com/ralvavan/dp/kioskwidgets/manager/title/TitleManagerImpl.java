/*
 * Forwards each title, issue, favorite and cache call to the title service given through
 * setTitleService, adding only fixed paging defaults and argument reordering. The constructor and
 * initialize ignore their context and keep no state, so setTitleService must be called before any
 * other method or the service field is still null.
 */
package com.ralvavan.dp.kioskwidgets.manager.title;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

import java.util.Date;
import java.util.List;

public class TitleManagerImpl implements TitleManagerInterface {


    /**
     * Package-private and unset until setTitleService runs; no method checks it before use.
     */
    TitleServiceInterface _titleService;

    public TitleManagerImpl(Context ctx) {

    }

    public void initialize(Context context) {

    }

    @Override
    public void setTitleService(TitleServiceInterface titleService) {
        _titleService = titleService;
    }

    @Override
    public void retrieveTitles(int inputFlags, int limit, int offset, @NonNull final Callback<List<Title>> cb) {
        _titleService.retrieveTitles(inputFlags, limit, offset, cb);
    }

    @Override
    public void retrieveTitles(int inputFlags, @NonNull final Callback<List<Title>> cb) {
        // Passes -1 for both limit and offset, which the interface defines as all titles starting
        // from the first. The wrapping callback relays the result, flags and error unchanged.
        retrieveTitles(inputFlags, -1, -1, new Callback<List<Title>>() {
            @Override
            public void callback(@Nullable List<Title> object, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(object, outputFlags ,error);
            }
        });
    }

    @Override
    public void retrieveTitlesWithPurchases(int inputFlags, int limit, int offset, @NonNull final Callback<List<Title>> cb) {
        // The wrapper only relays the three callback arguments, so the caller receives the
        // service's results as they are.
        _titleService.retrieveTitlesWithPurchases(inputFlags, limit, offset, new Callback<List<Title>>() {
                    @Override
                    public void callback(@Nullable List<Title> object, int outputFlags, @NonNull ConnectionError error) {
                        cb.callback(object, outputFlags ,error);

                    }
        });
    }

    @Override
    public void retrieveTitlesBySearchTerm(@NonNull String searchTerm, int inputFlags, @NonNull Callback<List<Title>> cb) {
        _titleService.retrieveTitlesBySearchTerm(searchTerm, inputFlags, cb);
    }

    @Override
    public void retrieveLatestIssuesForTitleID(@NonNull String titleID, @Nullable Date since, int inputFlags, @NonNull Callback<List<Issue>> cb) {
        _titleService.retrieveLatestIssuesForTitleID(titleID, since, inputFlags, cb);
    }

    @Override
    public void retrieveIssueAndSourcesForTitleID(@NonNull String titleID, int inputFlags, @NonNull Callback<List<Issue>> cb) {
        _titleService.retrieveIssueAndSourcesForTitleID(titleID, inputFlags, cb);
    }

    @Override
    public void retrieveTitleByBundleID(@NonNull String bundleID, int inputFlags, @NonNull Callback<Title> cb) {
        _titleService.retrieveTitleByBundleID(bundleID, inputFlags, cb);
    }

    @Override
    public void retrieveTitlesByBundleIDs(@NonNull List<String> bundleIDs, int inputFlags, boolean purchasableOnly, int limit, int offset, @NonNull Callback<List<Title>> cb) {
        // The service takes the purchasable flag, limit and offset before the input flags, which
        // is not this method's order, so swapping them would feed the limit in as flags. The
        // interface's withProductsOnly argument arrives here as purchasableOnly.
        _titleService.retrieveTitlesByBundleIDs(bundleIDs, purchasableOnly, limit, offset, inputFlags, cb);
    }

    @Override
    public void retrieveTitlesInCategoryID(@NonNull String categoryID, int inputFlags, @NonNull Callback<List<Title>> cb) {
        // The overload without paging calls the service's own unpaged variant rather than the
        // paged one with -1 values.
        _titleService.retrieveTitlesInCategory(categoryID, inputFlags, cb);
    }

    @Override
    public void retrieveTitlesInCategoryID(@NonNull String categoryID, int inputFlags, int limit, int offset, @NonNull Callback<List<Title>> cb) {
        _titleService.retrieveTitlesInCategory(categoryID, inputFlags, limit, offset, cb);
    }

    @Override
    public boolean isFavorite(@NonNull String titleID) {
        return _titleService.isFavorite(titleID);
    }

    @Override
    public void setFavorite(@NonNull String titleID, boolean favorite) {
        _titleService.setFavorite(titleID, favorite);
    }

    @Override
    public void invalidateRequestCache() {
        _titleService.invalidateRequestCache();
    }

    @Override
    public void invalidateQueriesCache() {
        _titleService.invalidateQueriesCache();
    }

    @Override
    public void invalidateCaches() {
        // Uses the service's own full invalidation rather than chaining the request and query
        // invalidations above.
        _titleService.invalidateCaches();
    }
}
