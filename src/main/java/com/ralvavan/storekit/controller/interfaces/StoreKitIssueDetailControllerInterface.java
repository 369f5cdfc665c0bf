package com.ralvavan.storekit.controller.interfaces;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

public interface StoreKitIssueDetailControllerInterface {

    /**
     * This method is responsible to call presentation to buy the issue
     * and call the listener if success or failure.
     * @param activity the activity on wedgit has to be attached
     * @param sourceType the sourceType of the issue
     * @param sourceFormatType the sourceFormatType of the issue
     * @param pListener the {@link PurchaseListener} to fires if the issue is purchase with success or on failure.
     */
    void buy(@NonNull Activity activity, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType sourceFormatType,
             final PurchaseListener pListener);

    /**
     * Marks the issue as obtained through a subscription instead of a purchase.
     */
    void acquiredFromSubscription(@NonNull IssueKiosk issueKiosk);

    /**
     * Here, attached listener on kiok reader for download are cancelled.
     */
    void delete();

    /**
     * The bought id is never null on success. The failure error may be null.
     */
    interface PurchaseListener {

        void onIssueBoughtSucceed(@NonNull String issueBoughtId);

        void onIssueBoughtFailed(@Nullable ConnectionError pError);

    }

    /**
     * Each outcome reports the issue id, so one listener can follow several downloads.
     */
    interface DownloadListener {

        void onIssueDownloadSuccess(String issueId);

        void onIssueDownloadFailed(String issueId, Exception e);

        void onIssueDownloadCanceled(String issueId);

    }

    /**
     * Starts downloading the issue and reports success, failure or cancel through the listener.
     */
    void download(String pIssueId, DownloadListener pDownloadListener);

    /**
     * Cancels the download of this issue.
     */
    void cancelDownload(String pIssueId);

    interface TitleListener {

        /**
         * Gives the title with its issue count and the error if any.
         */
        void onTitleGot(Title pTitle, int pIssuesNumber, ConnectionError pConnectionError);

    }

    void getTitle(String pIdTitle, TitleListener pListener);

    ////////////////////////////////////////////////////////////////////////////////////////
    // INFORMATION ABOUT CURRENT USER
    ////////////////////////////////////////////////////////////////////////////////////////

    boolean isConnectedToAccount();

    ////////////////////////////////////////////////////////////////////////////////////////
    // READING
    ////////////////////////////////////////////////////////////////////////////////////////

    void read(Activity activity, String issueId, Map<String, Object> readerProperties, String readingSource);

    /**
     * Same as read with four arguments, plus a listener for the kiosk dialogs.
     */
    void read(Activity activity, String issueId, Map<String, Object> readerProperties, String readingSource, KioskDialogListener pKioskDialogListener);

    ////////////////////////////////////////////////////////////////////////////////////////
    // USED FOR GETTER AND ALL CONTROLLER FUNCTIONS REQUIRING THE COMPLETE ISSUEKIOSK ENITY
    ////////////////////////////////////////////////////////////////////////////////////////

    void setCurrentIssueKiosk(IssueKiosk pCurrentIssueKiosk);

    /**
     * Returns the issue set by setCurrentIssueKiosk. The controller functions that need the full
     * entity rely on it.
     */
    IssueKiosk getCurrentIssueKiosk();
}
