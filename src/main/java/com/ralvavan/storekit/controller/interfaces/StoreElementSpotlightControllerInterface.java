package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public interface StoreElementSpotlightControllerInterface {

    /**
     * Receives the single issue looked up by a spotlight request. The issue may be absent when the
     * error is set.
     */
    interface StoreElementSpotlightControllerListener {

        /**
         * Method called when the featured Item is retrieved.
         * @param pIssueKiosk the issueKiosk retrieved
         * @param pConnectionError the error if any
         */
        void onIssueKioskGot(IssueKiosk pIssueKiosk, ConnectionError pConnectionError);

    }

    /**
     * Asks for the first issue of the category and reports it through the listener.
     */
    void getFirstIssueKioskFromCategory(String pCategoryId, StoreElementSpotlightControllerListener pStoreElementSpotlightControllerListener);

    /**
     * Looks up a single issue by id and reports it through the same listener.
     */
    void getIssueKiosk(String pIssueId, StoreElementSpotlightControllerListener pStoreElementSpotlightControllerListener);

}
