package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;

import java.util.List;

/**
 * Controller for the issue detail view, loading an issue, its title and the other issues of that
 * title.
 */
public interface NextGenIssueDetailViewControllerInterface
{
    /**
     * Get the detail of an issue, aka IssueKiosk
     *
     * @param id       The id of the issue
     * @param listener The responding listener
     */
    void getIssueById(final @NonNull String id, final NextGenIssueDetailViewListener listener);

    /**
     * Get all the issues of a title.
     *
     * @param titleId The id of the title
     * @param listener The responding listener
     */
    void getIssuesByTitleId(final @NonNull String titleId, final @Nullable String currentIssueId, final NextGenIssueDetailViewListener listener, final @NonNull String limit);

    /**
     * Interface definition for a callback to be invoked, passing in an issue.
     */
    interface NextGenIssueDetailViewListener
    {
        /**
         * Callback passing the requested issue when the result arrives.
         *
         * @param issue The issue
         * @param error Error
         */
        void onIssueGot(final IssueKiosk issue, final ConnectionError error);

        /**
         * Receives the issues of a title, as requested by getIssuesByTitleId, with the error of
         * the request.
         */
        void onIssuesGot(final List<StoreKitItem<IssueCellViewDTO>> issues, final ConnectionError connectionError);
    }

    /**
     * Get a title by its id.
     *
     * @param id       The id of the title.
     * @param listener The responding listener
     */
    void getTitle(String id, TitleListener listener);

    /**
     * Interface definition for a callback to be invoked, passing in a title.
     */
    interface TitleListener
    {
        /**
         * Receives the title together with its total issue count and the error of the request.
         */
        void onTitleGot(Title title, int totalIssueCount, final ConnectionError connectionError);
    }

    /**
     * Call this method to stop any ongoing request.
     */
    void stopRequest();
}
