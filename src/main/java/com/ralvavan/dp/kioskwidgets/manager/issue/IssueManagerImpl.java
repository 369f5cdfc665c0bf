/*
 * Turns the issue service's plain issues into kiosk issues bound to their zaves on the device, and
 * runs the acquire, buy, download and cancel steps on them through the IssueController base class.
 * Each retrieve call wraps its callback so that every issue returned becomes the object already
 * held in the controller's list, updated in place, when one exists. Buy, download, cancel and
 * acquire put the caller's own object into that list first, so the download events reach the
 * objects the screens show. A download of a source with no URL first deletes old files, then asks
 * the service for the source and downloads it once it is known.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.connection.model.search.builder.SearchIssueQuery;
import com.ralvavan.dp.connection.model.search.builder.SearchPageQuery;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Issue manager: issues come from the issue service as {@link IssueKiosk}, bound to the state of
 * their zaves on the device; download, cancel, delete and read go through {@link IssueController}
 * and the {@link ZaveDownloadManager}. The issues the kiosk controller stores are loaded at
 * initialize, and those handed to download, cancel or acquire are kept, so the download events
 * update the very objects the screens hold.
 */
public class IssueManagerImpl extends IssueController implements IssueManagerInterface {

    private IssueServiceInterface _issueService;
    private TaskInfoPushFactory _taskInfoFactory;
    private OnReaderCalledListener _readerCalledListener;

    /**
     * Listener of the download call in progress, for the source request it may make.
     */
    private KioskKitSourceListener _sourceListener;

    public IssueManagerImpl(Context context) {
        super(context);
    }

    @Override
    public void initialize(Context applicationContext, OnReaderCalledListener readerCalledListener, KioskDialogListener dialogListener) {
        // Kept here because the base class gets null for it; onReaderCalled forwards to this
        // listener instead.
        _readerCalledListener = readerCalledListener;
        // Loads the kiosk controller's stored issues, as IssueController does.
        super.initialize(applicationContext, null, dialogListener);

        bindResources();
        MemoryController.getInstance(_context).addMemoryUpdateListener(this);
        // Set last, once resources are bound and the memory listener is registered.
        _isInitialized = true;
    }

    @Override
    public void setIssueService(IssueServiceInterface issueService) {
        _issueService = issueService;
    }

    @Override
    public void setTaskInfoFactory(TaskInfoPushFactory factory) {
        _taskInfoFactory = factory;
    }

    @Override
    public void setReadDialogListener(KioskDialogListener readDialogListener) {
        setKioskDialogListener(readDialogListener);
    }

    @Override
    public void invalidateCaches() {
        // Drops the request, query and reading-history caches together; the two calls below each
        // drop only one of them.
        _issueService.invalidateRequestCache();
        _issueService.invalidateQueriesCache();
        _issueService.invalidateReadingHistoryCache();
    }

    @Override
    public void invalidateQueriesCache() {
        _issueService.invalidateQueriesCache();
    }

    @Override
    public void invalidateRequestCache() {
        _issueService.invalidateRequestCache();
    }

    //------------------------------------------------------
    // Acquire, buy, download, cancel
    //------------------------------------------------------

    /**
     * The issue is taken as bought: marked acquired, saved, and its content downloaded.
     */
    @Override
    public void acquiredFromSubscription(@NonNull IssueKiosk issue) {
        // Kept first, so the download that follows updates this same object.
        keep(issue);
        // No request, an empty product id and an unknown format: only the content source is asked
        // for. The override below drops the request cache before the base class handles the
        // purchase.
        onPurchaseSuccess(null, "", issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.UNKNOW);
    }

    @Override
    public void buy(@NonNull final Activity activity, @NonNull final IssueKiosk issue, @NonNull final SourceInfo.SourceType sourceType,
                    @NonNull final SourceInfo.SourceFormatType sourceFormatType, @NonNull final KioskKitPurchaseListener kioskKitPurchaseListener) {
        keep(issue);
        // The user interface is locked while the store purchase runs.
        performLockUserInterface(true);
        _issueService.buyIssue(activity, issue, null, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String productCode, String url) {
                // After the purchase the full content replaces any preview, so each preview
                // source's zave is deleted; deletion here has no completion listener.
                for (Source source : issue.getForeignSources()) {
                    if (source.getType() == SourceInfo.SourceType.PREVIEW) {
                        deleteZave(issue, source.getId(), null);
                    }
                }
                // The product code serves as both request id and product id.
                onPurchaseSuccess(productCode, productCode, issue, sourceType, sourceFormatType);
                kioskKitPurchaseListener.onPurchaseCompleted(productCode, url);
            }

            @Override
            public void onPurchaseFailed(String productCode, ConnectionError error, boolean canceled) {
                // The outer class's handler runs first, with the activity and issue, then the
                // caller is told.
                IssueManagerImpl.this.onPurchaseFailed(activity, productCode, error, canceled, issue);
                kioskKitPurchaseListener.onPurchaseFailed(productCode, error, canceled);
            }
        });
    }

    /**
     * The listener is told of the source request made when the source has no URL yet.
     */
    @Override
    public void download(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @Nullable String sourceType, KioskKitSourceListener listener) {
        keep(issueKiosk);
        // Read by checkSourceAndDownload during the call below.
        _sourceListener = listener;
        try {
            download(context, issueKiosk, sourceType);
        } finally {
            // Cleared even if the download throws, so a later download without a listener is never
            // given this one.
            _sourceListener = null;
        }
    }

    @Override
    public void cancelDownload(@NonNull Context context, @NonNull IssueKiosk issue, @Nullable String sourceId) {
        keep(issue);
        super.cancelDownload(context, issue, sourceId);
    }

    /**
     * Gets the source's URL from the issue service when it has none (after deleting what is left of
     * an older download), then downloads it.
     */
    @Override
    protected void checkSourceAndDownload(@NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId) {
        // Captured at entry because the field is cleared once download returns, while the source
        // request answers later.
        final KioskKitSourceListener listener = _sourceListener;
        SourceKiosk source = issueKiosk.getSourceKiosk(sourceId);
        // An unknown source id ends the call here: nothing is downloaded and the listener is not
        // told.
        if (source == null) {
            return;
        }
        if (source.getUrl() != null && !source.getUrl().isEmpty()) {
            performDownload(issueKiosk, sourceId);
            return;
        }

        // Locked until the source request answers, on success or failure.
        performLockUserInterface(true);
        deleteZave(issueKiosk, sourceId, new OnDeletedListener() {
            @Override
            public void onDeleted() {
                // The source is requested only after the old zave is gone.
                _issueService.requestSourceForIssue(issueKiosk, sourceId, new KioskKitSourceListener() {
                    @Override
                    public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
                        performLockUserInterface(false);
                        if (ConnectionError.isSuccess(error) && source != null) {
                            // The source now carries its URL.
                            issueKiosk.updateSourcesKiosk();
                            // Binds the issue again now that its sources have changed, before the
                            // download starts.
                            bindIssue(issueKiosk);
                            // Uses the id of the source returned, not the one passed in.
                            performDownload(issueKiosk, source.getId());
                        }
                        // Told on failure as well as success, after any download has started.
                        if (listener != null) {
                            listener.onSourceRetrieved(issue, source, error);
                        }
                    }
                });
            }
        });
    }

    //------------------------------------------------------
    // IssueController
    //------------------------------------------------------

    /**
     * The issue service's cached issues still tell a bought issue not acquired: they are dropped, so
     * that a later lookup does not copy that onto the issue kept here.
     */
    @Override
    protected void onPurchaseSuccess(String requestId, @NonNull String productId, @NonNull IssueKiosk issue,
                                     @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType) {
        // Dropped before the base class runs, so anything it looks up afterwards comes from the
        // service.
        invalidateRequestCache();
        super.onPurchaseSuccess(requestId, productId, issue, sourceType, formatType);
    }

    @Override
    protected void onReaderCalled(Activity activity, IssueKiosk issue, String sourceId, String zaveId, String zavePath, Map<String, Object> readerExtras) {
        if (_readerCalledListener != null) {
            _readerCalledListener.onReaderCalled(activity, issue, sourceId, zaveId, zavePath, readerExtras);
        }
    }

    /**
     * All the issues stored by the kiosk controller.
     */
    @Override
    protected List<Issue> getIssues() {
        // Used on the background thread of updateIssuesKioskFromDB.
        return _kkController.getAllIssues();
    }

    /**
     * Issues are requested by the screens through the retrieve calls, so there is nothing to update.
     */
    @Override
    protected void updateIssues() {
    }

    @Override
    protected TaskInfo getTaskInfoDownloader(IssueKiosk issue, boolean isPreview) {
        // Null until setTaskInfoFactory is called. Previews and full downloads get the same task
        // info.
        return _taskInfoFactory != null ? _taskInfoFactory.getTaskInfo(issue, _context) : null;
    }

    /**
     * The kept issues are the screens' own objects: they are bound again to their zaves rather than
     * rebuilt; the stored issues not kept yet join them.
     */
    @Override
    protected void updateIssuesKioskFromDB(@Nullable final OnIssuesUpdated onIssuesUpdated) {
        // A copy taken on the calling thread, so the background work never reads the live list.
        // For example, kept A and B with A, B and C stored: only C is built anew, and both A and B
        // are bound again.
        final List<IssueKiosk> issues = new ArrayList<>(_issuesList);
        final Set<String> keptIds = new HashSet<>();
        for (IssueKiosk issue : issues) {
            keptIds.add(issue.getId());
        }
        new AsyncTask<Void, Void, List<IssueKiosk>>() {
            @Override
            protected List<IssueKiosk> doInBackground(Void... params) {
                List<IssueKiosk> stored = new ArrayList<>();
                for (Issue issue : getIssues()) {
                    if (!keptIds.contains(issue.getId())) {
                        stored.add(new IssueKiosk(issue));
                    }
                }
                // Binding reads the device's zaves, so it runs here rather than on the main
                // thread.
                bindIssues(issues);
                bindIssues(stored);
                return stored;
            }

            @Override
            protected void onPostExecute(List<IssueKiosk> stored) {
                for (IssueKiosk issue : stored) {
                    // An issue with this id may have been kept while the task ran; that object
                    // wins and the one built here is dropped.
                    if (getIssueKiosk(issue.getId()) == null) {
                        _issuesList.add(issue);
                    }
                }
                for (IssueKiosk issue : issues) {
                    // Only the kept objects are notified, since only those can already be on
                    // screen.
                    issue.notifyObservers();
                }
                performIssuesUpdated();
                if (onIssuesUpdated != null) {
                    // Given the whole list: kept issues and the stored ones just added.
                    onIssuesUpdated.onIssuesUpdated(_issuesList);
                }
            }
        }.execute();
    }

    /**
     * Keeps the issue for the download events, in place of an older object of the same issue.
     */
    private void keep(@NonNull IssueKiosk issue) {
        // Null when no object of this id is held; removing null then leaves the list as it was,
        // and the issue is simply added. The same object already held changes nothing.
        IssueKiosk kept = getIssueKiosk(issue.getId());
        if (kept != issue) {
            _issuesList.remove(kept);
            _issuesList.add(issue);
        }
    }

    //------------------------------------------------------
    // Retrieval: issues of the issue service, as bound IssueKiosk
    //------------------------------------------------------

    /**
     * A kept issue is updated and returned rather than a new object, so it still gets the download
     * events.
     */
    private IssueKiosk toIssueKiosk(@NonNull Issue issue) {
        // A new object built here is bound but not added to the list; it is kept only once handed
        // to download, cancel, buy or acquire.
        IssueKiosk issueKiosk = getIssueKiosk(issue.getId());
        if (issueKiosk == null) {
            issueKiosk = new IssueKiosk(issue);
        } else {
            issueKiosk.updateFromIssue(issue);
        }
        // Binds again on every lookup, so the state of the zaves is current even for an object
        // that was already held.
        IssueKioskUtils.bindIssue(_context, issueKiosk);
        return issueKiosk;
    }

    private Callback<Issue> toIssueKioskCallback(@NonNull final Callback<IssueKiosk> callback) {
        return new Callback<Issue>() {
            @Override
            public void callback(@Nullable Issue issue, int outputFlags, @NonNull ConnectionError error) {
                // A null issue stays null, and the flags and error pass through unchanged.
                callback.callback(issue != null ? toIssueKiosk(issue) : null, outputFlags, error);
            }
        };
    }

    private Callback<List<Issue>> toIssueKioskListCallback(@NonNull final Callback<List<IssueKiosk>> callback) {
        return new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> issues, int outputFlags, @NonNull ConnectionError error) {
                // A null list stays null; an empty one gives an empty list; the order of the
                // service's issues is kept.
                List<IssueKiosk> issueKioskList = null;
                if (issues != null) {
                    issueKioskList = new ArrayList<>();
                    for (Issue issue : issues) {
                        issueKioskList.add(toIssueKiosk(issue));
                    }
                }
                callback.callback(issueKioskList, outputFlags, error);
            }
        };
    }

    @Override
    public void retrieveIssueKiosk(@NonNull String issueId, int inputFlags, @NonNull Callback<IssueKiosk> callback) {
        _issueService.retrieveIssue(issueId, inputFlags, toIssueKioskCallback(callback));
    }

    @Override
    public void retrieveIssueKioskList(@NonNull List<String> ids, int inputFlags, @NonNull Callback<List<IssueKiosk>> callback) {
        _issueService.retrieveIssues(ids, inputFlags, toIssueKioskListCallback(callback));
    }

    @Override
    public void retrieveIssueKioskListForTitle(@NonNull String titleId, int inputFlags, @NonNull Callback<List<IssueKiosk>> callback) {
        _issueService.retrieveIssuesForTitle(titleId, inputFlags, toIssueKioskListCallback(callback));
    }

    /**
     * Callers pass flags, limit then offset, as to the other paged calls.
     */
    @Override
    public void retrieveIssueKioskListForTitle(@NonNull String titleId, int inputFlags, int limit, int offset, @NonNull Callback<List<IssueKiosk>> callback) {
        _issueService.retrieveIssuesForTitle(titleId, offset, limit, inputFlags, toIssueKioskListCallback(callback));
    }

    @Override
    public void retrieveIssueKioskListWithSearchTerm(String searchTerm, int inputFlags, @Nullable Map<String, Object> params, @NonNull Callback<List<IssueKiosk>> callback) {
        _issueService.retrieveIssuesWithSearchTerm(searchTerm, inputFlags, params, toIssueKioskListCallback(callback));
    }

    @Override
    public void retrieveIssueKioskListPurchased(int inputFlags, @Nullable Map<String, Object> params, @NonNull Callback<List<IssueKiosk>> callback) {
        _issueService.retrieveIssuesPurchased(inputFlags, params, toIssueKioskListCallback(callback));
    }

    @Override
    public void retrieveIssueKioskListFromUserLibrary(int inputFlags, int limit, int offset, @Nullable Map<String, Object> params, @NonNull Callback<List<IssueKiosk>> callback) {
        // Flags, limit and offset are passed on as offset, limit, then flags.
        _issueService.retrieveIssuesFromUserLibrary(offset, limit, inputFlags, params, toIssueKioskListCallback(callback));
    }

    @Override
    public void retrieveIssueKioskListForCategory(@NonNull String categoryId, int inputFlags, @NonNull Callback<List<IssueKiosk>> callback) {
        // -1 for both offset and limit: from the first issue, with no limit.
        _issueService.retrieveIssuesForCategory(categoryId, -1, -1, inputFlags, null, toIssueKioskListCallback(callback));
    }

    @Override
    public void retrieveIssueKioskListForCategory(@NonNull String categoryId, int inputFlags, int limit, int offset, @Nullable Map<String, Object> params, @NonNull Callback<List<IssueKiosk>> callback) {
        _issueService.retrieveIssuesForCategory(categoryId, offset, limit, inputFlags, params, toIssueKioskListCallback(callback));
    }

    @Override
    public void retrieveLatestIssuesKioskForTitleIDs(@NonNull List<String> titleIds, int skip, int limit, @Nullable Date releaseDate,
                                                     boolean includeFuture, int sortOrder, int depth, @NonNull Callback<List<IssueKiosk>> listener) {
        // Skip and limit go through in the order received, with no reordering.
        _issueService.retrieveLatestIssuesForTitleIDs(titleIds, skip, limit, releaseDate, includeFuture, sortOrder, depth, toIssueKioskListCallback(listener));
    }

    @Override
    public void searchIssues(int inputFlags, SearchIssueQuery issueQueryBuilder, Callback<SearchIssuesResponse> callback) {
        // The search responses and fields below are passed on unconverted, so their issues are
        // neither kept nor bound.
        _issueService.searchIssues(inputFlags, issueQueryBuilder, callback);
    }

    @Override
    public void searchPages(int inputFlags, SearchPageQuery pageQueryBuilder, Callback<SearchPagesResponse> callback) {
        _issueService.searchPages(inputFlags, pageQueryBuilder, callback);
    }

    @Override
    public void retrieveSearchableFields(int inputFlags, Callback<List<String>> listener) {
        _issueService.retrieveSearchableFields(inputFlags, listener);
    }

    /**
     * Callers pass flags, limit then offset, as to the other paged calls.
     */
    @Override
    public void retrieveIssueKioskListPurchased(int inputFlags, int limit, int offset, @Nullable Map<String, Object> params,
                                                @Nullable PurchasedIssueFilter filter, @Nullable PurchasedIssueOrder order,
                                                @NonNull Callback<List<IssueKiosk>> callback) {
        _issueService.retrieveIssuesPurchased(offset, limit, inputFlags, params, filter, order, toIssueKioskListCallback(callback));
    }

    @Override
    public void deleteReadingHistoryEntries(@NonNull List<String> entryIDs) {
        _issueService.deleteReadingHistoryEntries(entryIDs);
    }

    @Override
    public void retrieveReadingHistory(int skip, int limit, int inputFlags, @NonNull Callback<List<ReadingHistoryEntry>> callback) {
        _issueService.retrieveReadingHistory(skip, limit, inputFlags, callback);
    }

    /**
     * Opens the reader for an issue; set through initialize.
     */
    public interface OnReaderCalledListener {
        /**
         * The unique id is the zave id of the source being opened.
         */
        void onReaderCalled(Activity activity, IssueKiosk issueKiosk, String sourceId, String uniqueId, String zavePath, Map<String, Object> readerExtras);
    }
}
