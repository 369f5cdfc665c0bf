package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.data.StoreKitItem;

import java.util.List;

/**
 * Interface for the library controller.
 */
public interface LibraryControllerInterface extends TitlesControllerInterface
{
    /**
     * Get the following paginated list of issues of a title.
     *
     * @param titleId     The ID of the title
     * @param limitPerQuery The number of issues per query
     * @param listener    The responding listener
     */
    void getNextPage(String titleId, int limitPerQuery, PaginatedListener listener);

    /**
     * Get all previous paginated lists of issues of a title.
     *
     * @param titleId     The ID of the title
     * @param limitPerQuery The number of issues per query
     * @param listener    The responding listener
     */
    void getAllPreviousPages(String titleId, int limitPerQuery, PaginatedListener listener);

    /**
     * Get a title by its id.
     *
     * @param id       The id of the title.
     * @param listener The responding listener
     */
    void getTitle(String id, LibraryTitleListener listener);

    /**
     * Interface definition for a callback to be invoked, passing in issues of a paginated list.
     */
    interface PaginatedListener
    {
        /**
         * Callback passing the list of issues when results arrive.
         *
         * @param issues          List of issues
         * @param totalIssueCount Count of item of the list
         * @param connectionError Error
         */
        void onIssueListGot(List<StoreKitItem> issues, int totalIssueCount, final ConnectionError connectionError);

        /**
         * Callback telling whether more issues can be loaded.
         *
         * @param hasMoreToLoadData whether more issues can be loaded
         */
        void onMoreToLoadChanged(boolean hasMoreToLoadData);
    }

    /**
     * Callback for getTitle, receiving the title or an error.
     */
    interface LibraryTitleListener
    {
        /**
         * Receives the requested title and the error of the request.
         */
        void onTitleGot(Title title, final ConnectionError connectionError);

    }
}
