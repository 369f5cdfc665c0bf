package com.ralvavan.dp.kioskwidgets.manager.title;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

import java.util.Date;
import java.util.List;

/**
 * Title and issue queries for widgets. setTitleService must be called before any retrieve,
 * favorite or cache call.
 */
public interface TitleManagerInterface {

    /**
     * The shown implementation does nothing here, so calling it does not prepare the service.
     */
    void initialize(Context context);

    /**
     * Must be set before any other call; the shown implementation uses this service for every
     * request.
     */
    void setTitleService(TitleServiceInterface titleService);

    /**
     * Retrieve all titles
     *
     * @param inputFlags FETCH_ONLINE, FETCH_ONLINE_THEN_DATABASE, DATABASE_IF_PRESENT_OR_ONLINE,
     *                   DATABASE_THEN_ONLINE or DATABASE_ONLY
     * @param cb         The callback, called when all titles were fetched
     */
    void retrieveTitles(int inputFlags, @NonNull Callback<List<Title>> cb);

    /**
     * Retrieve titles
     *
     * @param inputFlags FETCH_ONLINE, FETCH_ONLINE_THEN_DATABASE, DATABASE_IF_PRESENT_OR_ONLINE,
     *                   DATABASE_THEN_ONLINE or DATABASE_ONLY
     * @param limit      Number of titles to retrieve. Set to -1 to retrieve all the titles
     * @param offset     Offset for retrieving titles. Set to -1 to retrieve titles starting from first title
     * @param cb         The callback, called when titles were fetched
     */
    void retrieveTitles(int inputFlags, int limit, int offset, @NonNull Callback<List<Title>> cb);

    /**
     * Retrieve all titles with Purchases.
     *
     * @param inputFlags FETCH_ONLINE, FETCH_ONLINE_THEN_DATABASE, DATABASE_IF_PRESENT_OR_ONLINE,
     *                   DATABASE_THEN_ONLINE or DATABASE_ONLY
     * @param limit      Number of titles to retrieve. Set to -1 to retrieve all the titles
     * @param offset     Offset for retrieving titles. Set to -1 to retrieve titles starting from first title
     * @param cb         The callback, called when all titles with Products attached were fetched
     */
    void retrieveTitlesWithPurchases(int inputFlags, int limit, int offset, @NonNull Callback<List<Title>> cb);

    /**
     * Search for Titles with search term
     *
     * @param searchTerm        Search term used to make the search
     * @param inputFlags        FETCH_ONLINE, FETCH_ONLINE_THEN_DATABASE, DATABASE_IF_PRESENT_OR_ONLINE,
     *                          DATABASE_THEN_ONLINE or DATABASE_ONLY
     * @param cb                The callback, called when titles were fetched.
     */
    void retrieveTitlesBySearchTerm(@NonNull String searchTerm, int inputFlags, @NonNull Callback<List<Title>> cb);

    /**
     * Retrieve latest issues for titleID given as parameter.
     * Latest issues are retrieved since lastIssueDate.
     *
     * @param titleID       Title ID we want to find latest Issues
     * @param lastIssueDate Date of last Issue.
     * @param inputFlags    FETCH_ONLINE, FETCH_ONLINE_THEN_DATABASE, DATABASE_IF_PRESENT_OR_ONLINE,
     *                      DATABASE_THEN_ONLINE or DATABASE_ONLY
     * @param cb            The callback, called when latest Issues were fetched.
     */
    void retrieveLatestIssuesForTitleID(@NonNull String titleID, @Nullable Date lastIssueDate, int inputFlags, @NonNull Callback<List<Issue>> cb);

    /**
     * Retrieve at least the last issues and sources of a title.
     *
     * @param titleID    title to retrive last issue and its sources
     * @param inputFlags FETCH_ONLINE, FETCH_ONLINE_THEN_DATABASE, DATABASE_IF_PRESENT_OR_ONLINE,
     *                   DATABASE_THEN_ONLINE or DATABASE_ONLY
     * @param cb         The callback, called when last issue with sources were fetched.
     */
    void retrieveIssueAndSourcesForTitleID(@NonNull String titleID, int inputFlags, @NonNull Callback<List<Issue>> cb);

    /**
     * Retrieve Titles from bundleID given as parameter.
     *
     * @param bundleID   Bundle ID we want to find Title
     * @param inputFlags FETCH_ONLINE, FETCH_ONLINE_THEN_DATABASE, DATABASE_IF_PRESENT_OR_ONLINE,
     *                   DATABASE_THEN_ONLINE or DATABASE_ONLY
     * @param cb         The callback, called when Title were fetched.
     */
    void retrieveTitleByBundleID(@NonNull String bundleID, int inputFlags, @NonNull Callback<Title> cb);

    /**
     * Retrieve Titles from bundleIDs given as parameter.
     *
     * @param bundleIDs        Bundle IDs we want to find titles
     * @param inputFlags       FETCH_ONLINE, FETCH_ONLINE_THEN_DATABASE, DATABASE_IF_PRESENT_OR_ONLINE,
     *                         DATABASE_THEN_ONLINE or DATABASE_ONLY
     * @param withProductsOnly If true, returns Titles with Products, all Titles otherwise.
     * @param limit            Number of titles to retrieve. Set to -1 to retrieve all the titles
     * @param offset           Offset for retrieving titles. Set to -1 to retrieve titles starting from first title
     * @param cb               The callback, called when Titles were fetched.
     */
    void retrieveTitlesByBundleIDs(@NonNull List<String> bundleIDs, int inputFlags, boolean withProductsOnly, int limit, int offset, @NonNull Callback<List<Title>> cb);

    /**
     * Retrieve Titles associated to category with categoryID given
     *
     * @param categoryID The category associated to titles we want to retrieve
     * @param inputFlags FETCH_ONLINE, FETCH_ONLINE_THEN_DATABASE, DATABASE_IF_PRESENT_OR_ONLINE,
     *                   DATABASE_THEN_ONLINE or DATABASE_ONLY
     * @param cb         The callback, called when Titles were fetched.
     */
    void retrieveTitlesInCategoryID(@NonNull String categoryID, int inputFlags, @NonNull Callback<List<Title>> cb);

    /**
     * Retrieve Titles associated to category with categoryID given
     *
     * @param categoryID The category associated to titles we want to retrieve
     * @param inputFlags FETCH_ONLINE, FETCH_ONLINE_THEN_DATABASE, DATABASE_IF_PRESENT_OR_ONLINE,
     *                   DATABASE_THEN_ONLINE or DATABASE_ONLY
     * @param limit      Number of Titles to retrieve. Set to -1 to retrieve all the Titles
     * @param offset     Offset for retrieving Titles. Set to -1 to retrieve Titles starting from first Title
     * @param cb         The callback, called when Titles were fetched.
     */
    void retrieveTitlesInCategoryID(@NonNull String categoryID, int inputFlags, int limit, int offset, @NonNull Callback<List<Title>> cb);

    /**
     * Tells whether the title is marked as a favorite
     *
     * @param titleID title to check
     * @return true if the title is a favorite, false otherwise
     */
    boolean isFavorite(@NonNull String titleID);

    /**
     * Empties the cache of executed requests
     */
    void invalidateRequestCache();

    /**
     * Empties the cache of executed queries
     */
    void invalidateQueriesCache();

    /**
     * Empty all the caches.
     */
    void invalidateCaches();

    /**
     * Set title as a favorite
     *
     * @param titleID    title we want to set a favorite
     * @param isFavorite true to set following title as a favorite. False otherwise
     */
    void setFavorite(@NonNull String titleID, boolean isFavorite);

}
