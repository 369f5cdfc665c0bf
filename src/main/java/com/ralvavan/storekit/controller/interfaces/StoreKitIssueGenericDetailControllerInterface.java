package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;

public interface StoreKitIssueGenericDetailControllerInterface {

    /**
     * Call this method to load the issue corresponding to the stable id given in parameters
     *
     * @param pStableAssetId                             the stable id to load the issue
     * @param pStoreKitIssueGenericDetailControllerListener listener called for callback
     */
    void loadIssue(String pStableAssetId, StoreKitIssueGenericDetailControllerListener pStoreKitIssueGenericDetailControllerListener);


    /**
     * Call this method to get the title corresponding to the idTitle
     * @param pIdTitle the idTitle for which you want the title
     * @param pListener listener called for callback
     */
    void getTitle(String pIdTitle, TitleListener pListener);

    /**
     * Unlike the issue detail TitleListener, this one passes no connection error.
     */
    interface TitleListener {

        /**
         * Gives the loaded title together with its number of issues.
         */
        void onTitleGot(Title pTitle, int pIssuesNumber);

    }

    /***
     * Load issues from the same title
     *
     * @param pIssue The issue to get issues from
     * @param pListener the callback listener
     */
    void loadSimilarIssues(Issue pIssue, StoreKitIssueGenericDetailControllerListener pListener);
}
