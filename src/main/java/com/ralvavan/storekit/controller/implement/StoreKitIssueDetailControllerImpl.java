/*
 * Backs an issue detail screen by forwarding actions to the issue manager and the title service,
 * both taken from the application factories when the controller is built. The selected IssueKiosk
 * is held in a field, and read, download, cancelDownload, delete and buy all act on it, so
 * setCurrentIssueKiosk must come before them. A download reports its outcome through two paths: a
 * listener registered on the shared download manager, which reports success, failure and cancel,
 * and a source listener, which reports only failures to retrieve the source. A completed purchase
 * clears the title service caches before the caller hears of it.
 */
package com.ralvavan.storekit.controller.implement;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Controller for Issue Detail.
 *
 */
public class StoreKitIssueDetailControllerImpl implements StoreKitIssueDetailControllerInterface {

    /**
     * Issue manager that performs every issue action; it is shared through the application
     * factory, so state set on it, such as the read dialog listener, is seen by its other users.
     */
    protected IssueManagerInterface _issueManager;
    protected TitleServiceInterface _titleService;
    /**
     * Issue that the action methods act on; it stays null until setCurrentIssueKiosk is called.
     */
    protected IssueKiosk _currentIssueKiosk;
    protected Title _title;
    /**
     * Kept for the KioskKitController and download manager lookups, which need a context on every
     * call.
     */
    protected Context _context;

    public StoreKitIssueDetailControllerImpl(Context context) {
        this._context = context;
        this._issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        this._titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();

    }

    @Override
    public IssueKiosk getCurrentIssueKiosk() {
        return _currentIssueKiosk;
    }

    @Override
    public void setCurrentIssueKiosk(IssueKiosk issueKiosk) {
        this._currentIssueKiosk = issueKiosk;
    }

    @Override
    public void getTitle(String titleID, final TitleListener listener) {
        // The retrieval flags are Callback.REQUEST_DEFAULT; the callback may run more than
        // once, and the check below decides which results reach the listener.
        _titleService.retrieveTitleByBundleID(titleID, Callback.REQUEST_DEFAULT, new Callback<Title>() {
            @Override
            public void callback(@Nullable Title title, int outputFlags, @NonNull ConnectionError error) {
                // Only notify when a title is available or a fresh (non-cached) result came back without error
                if ((title != null ||
                        ((Callback.FLAG_MORE_CALLS & outputFlags) == 0 &&
                                ConnectionError.ConnectionErrorType.NoError == error.getType())) &&
                        listener != null) {
                    // A non-null title passes on any call, including early ones flagged
                    // FLAG_MORE_CALLS; a null title passes only on the last call and only with
                    // NoError. Example: a cached title flagged FLAG_MORE_CALLS is delivered, but a
                    // final null title with a network error is dropped, so the listener is never
                    // told of that failure.
                    listener.onTitleGot(title, outputFlags, error);
                }
            }
        });
    }

    @Override
    public boolean isConnectedToAccount() {
        // Link state is asked of KioskKitController on each call rather than stored here.
        return KioskKitController.getInstance(_context).isLinked();
    }

    @Override
    public void read(Activity activity, String sourceId, Map<String, Object> readerExtras, String issueId) {
    }

    @Override
    public void read(Activity activity, String sourceId, Map<String, Object> readerExtras, String issueId, KioskDialogListener dialogListener) {

        // The dialog listener is set before read starts so that it is already in place when the
        // read flow opens its dialogs.
        _issueManager.setReadDialogListener(dialogListener);
        _issueManager.read(activity, _currentIssueKiosk, sourceId, readerExtras);
    }

    @Override
    public void download(String sourceId, final DownloadListener listener) {
        // Final copy of the source ID that the anonymous listener below captures.
        final String sourceId2 = sourceId;

        // The listener is registered on the shared download manager, so it receives events for
        // every download; each handler acts only when the download ID contains this source ID.
        final ZaveDownloadManager.ZaveDownloadManagerListener zaveDownloadManagerListener = new ZaveDownloadManager.ZaveDownloadManagerListener() {

            // Progress and first-part events are ignored; the caller hears only the final outcome.
            @Override
            public void onProgressChanged(String downloadID, HashMap<String, Object> tags, int globalProgress, int firstPartProgress) {
            }

            @Override
            public void onFirstPartCompleted(String downloadID, HashMap<String, Object> tags, boolean hasMultiplePart) {
            }

            @Override
            public void onExceptionOccurred(String downloadID, HashMap<String, Object> tags, Exception exception) {
                if (downloadID.contains(sourceId2) && listener != null) {
                    // The exception from the download manager is passed on unchanged.
                    listener.onIssueDownloadFailed(sourceId2, exception);
                }

                // The listener removes itself after the first exception, completion or cancel
                // of its own download.
                if (downloadID.contains(sourceId2)) {
                    ZaveDownloadManager.getInstance(_context).removeListener(this);
                }
            }

            @Override
            public void onCompleted(String downloadID, HashMap<String, Object> tags) {
                if (downloadID.contains(sourceId2) && listener != null) {
                    listener.onIssueDownloadSuccess(sourceId2);
                }
                if (downloadID.contains(sourceId2)) {
                    ZaveDownloadManager.getInstance(_context).removeListener(this);
                }
            }

            @Override
            public void onCanceled(String downloadID, HashMap<String, Object> tags) {
                if (downloadID.contains(sourceId2) && listener != null) {
                    listener.onIssueDownloadCanceled(sourceId2);
                }
                if (downloadID.contains(sourceId2)) {
                    ZaveDownloadManager.getInstance(_context).removeListener(this);
                }
            }
        };

        // Registered before the download starts, so events raised early in the download are not
        // missed.
        ZaveDownloadManager.getInstance(_context).addListener(zaveDownloadManagerListener);

        // This listener reports only a failed source retrieval, with a null exception and the
        // source ID, or null when no source came back; success is reported through the download
        // manager listener above.
        _issueManager.download(_context, _currentIssueKiosk, sourceId, new KioskKitSourceListener() {
            @Override
            public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
                if (!ConnectionError.isSuccess(error) && listener != null) {
                    listener.onIssueDownloadFailed(source != null ? source.getId() : null, null);
                }
            }
        });
    }

    @Override
    public void buy(@NonNull Activity activity, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType, final PurchaseListener listener) {
        _issueManager.buy(activity, _currentIssueKiosk, sourceType, formatType, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseFailed(String id, ConnectionError error, boolean errorHasAlreadyBeenHandled) {
                // errorHasAlreadyBeenHandled is not checked, so every failure reaches the caller.
                if (listener != null) {
                    listener.onIssueBoughtFailed(error);
                }
            }

            @Override
            public void onPurchaseCompleted(String thisid, String productCode) {

                // Caches are cleared before the listener runs, so a title the listener fetches
                // again is not served from cache.
                _titleService.invalidateCaches();

                if (listener != null) {
                    listener.onIssueBoughtSucceed(productCode);
                }

            }
        });
    }

    @Override
    public void cancelDownload(String sourceId) {
        // Cancels the download for this source of the current issue.
        _issueManager.cancelDownload(_context, _currentIssueKiosk, sourceId);
    }

    @Override
    public void delete() {
        // Removes the downloaded files of the current issue through the issue manager.
        _issueManager.deleteZaves(_currentIssueKiosk);
    }

    @Override
    public void acquiredFromSubscription(@NonNull IssueKiosk issueKiosk) {
        // Acts on the issue passed in, not on the current issue held by this controller.
        _issueManager.acquiredFromSubscription(issueKiosk);
    }
}
