/*
 * Keeps an in-memory list of IssueKiosk wrappers in step with the issues returned by getIssues,
 * and drives the download, deletion, purchase and reading of each issue's sources through the
 * KioskKit controller and ZaveDownloadManager. The list is rebuilt off the main thread by
 * updateIssuesKioskFromDB, where bindIssue derives every source's flags and progress from what the
 * download manager reports. Download callbacks find the issue and source again through the IssueId
 * and SourceId metadata attached in performDownload, update that source, and notify the issue's
 * observers and every IssueControllerListener. Subclasses supply the issue list, the task info for
 * downloads and the actual reader launch. Callers run initialize first, then onStart, which
 * registers receivers and listeners, and onStop, which removes the memory listener and unregisters
 * the receivers.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReaderListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public abstract class IssueController extends KioskController implements KioskKitControllerListener, ZaveDownloadManager.ZaveDownloadManagerListener, MemoryUpdateListener {

    protected static final String LOG_TAG = "IssueController";

    protected boolean _isInitialized = false;
    /**
     * Receivers of list updates, errors and UI lock requests; a copy-on-write list lets the
     * perform* loops iterate a snapshot, so a listener added or removed during a callback does not
     * disturb the loop in progress.
     */
    protected CopyOnWriteArrayList<IssueControllerListener> _issuesControllerListener = new CopyOnWriteArrayList<>();
    /**
     * Notified by performOnReaderCalled just before the subclass's own onReaderCalled runs, with
     * the same ids, path and extras.
     */
    private CopyOnWriteArrayList<KioskKitReaderListener> _kioskKitReaderListeners = new CopyOnWriteArrayList<>();

    /**
     * Shared list of wrappers that every download callback and getIssueKiosk search by id; it is
     * only cleared and refilled on the main thread in updateIssuesKioskFromDB, so a callback for
     * an issue that is not in it changes no source state.
     */
    protected List<IssueKiosk> _issuesList = new ArrayList<>();

    /**
     * These two keys go into the download metadata map in performDownload and are read back by
     * each ZaveDownloadManager callback to find the issue and source; the unique-id key is only
     * put into the reader extras.
     */
    public static final String METADATAS_KEY_ISSUE_ID = "IssueId";
    public static final String METADATAS_KEY_SOURCE_ID = "SourceId";
    public static final String METADATAS_KEY_UNIQUE_ID = "ZaveId";

    // Keys of the extras passed to the reader
    public static final String READER_EXTRA_EDUCATION_DATA = "READER_EXTRA_EDUCATION_DATA";
    public static final String READER_EXTRA_ANNOTATION_DATA = "READER_EXTRA_ANNOTATION_DATA";
    public static final String READER_EXTRA_USER_DATA = "READER_EXTRA_USER_DATA";
    /**
     * The whole IssueKiosk object is stored under this key, not just its id.
     */
    public static final String READER_EXTRA_ISSUE_DATA = "READER_EXTRA_ISSUE_DATA";

    /**
     * Preferences file that maps each zave id to the source version recorded when its download was
     * requested; loadLastVersionNumber returns -1 for a zave with no entry.
     */
    private static final String SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER = "issue_controller_last_issue_version_number";

    // Preference that indicates if it is the first launch
    protected static String APP_ISSUES_FIRST_LAUNCH_PREFS = "appIssuesFirstLaunchPrefs";
    /**
     * Stored as an int: an absent value reads as 0, meaning the first list load has not happened
     * yet; updateIssuesKioskFromDB then writes 1 and skips listener notification on that one load.
     */
    protected static String APP_ISSUES_FIRST_LAUNCH_KEY = "appIssuesFirstLaunchKey";

    /**
     * The SD card receiver is created lazily when registered; both fields are set back to null
     * after a successful unregister.
     */
    protected BroadcastReceiver _connectivityReceiver, _sdCardReceiver;
    /**
     * Track whether each receiver is currently registered, so repeated onStart calls do not
     * register twice and unregistering is only attempted after a registration.
     */
    protected boolean _registerSDCard, _registerConnectivity;

    /**
     * When true, folders named after the bare issue id and the id plus "-preview" are checked when
     * binding and reading and deleted alongside the zave-id folders; being static, the switch
     * applies to every instance.
     */
    public static boolean CHECK_LEGACY_FOLDER = true;

    /**
     * Measured once on the first getBestSource call and reused by every later call; -1 marks it as
     * not yet measured.
     */
    static float _deviceDiagonalInches = -1.0f;

    public IssueController(Context context) {
        super(context);
    }

    /**
     * Initialize the {@link IssueController} with new context
     *
     * @param context
     */
    public void initialize(Context context, IssueControllerListener issueControllerListener,
                           KioskDialogListener dialogListener) {
        // The application context is kept rather than the caller's, so the controller holds no
        // reference to the activity that initialized it.
        _context = context.getApplicationContext();

        _isInitialized = false;

        // Listener registration skips duplicates, so calling initialize again with the same
        // listener does not double the notifications.
        setIssuesControllerListener(issueControllerListener);
        setKioskDialogListener(dialogListener);

        // The list is loaded first, and updateIssues is started on a background thread only from
        // the completion callback, once _issuesList has been filled on the main thread.
        updateIssuesKioskFromDB(new OnIssuesUpdated() {
            @Override
            public void onIssuesUpdated(List<IssueKiosk> issues) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        updateIssues();
                        return null;
                    }
                }.execute();
            }
        });

        // Resetting the registration state here lets the next onStart register both receivers
        // afresh.
        _registerSDCard = false;
        _registerConnectivity = false;
        _connectivityReceiver = null;
        _sdCardReceiver = null;
    }

    /**
     * Remove the IssuesControllerListener
     *
     * @param issuesControllerListener
     */
    public void removeListeners(IssueControllerListener issuesControllerListener) {
        // Removes only the given list listener; the no-argument overload below instead detaches
        // this controller from MemoryController.
        if (_issuesControllerListener.contains(issuesControllerListener)) {
            _issuesControllerListener.remove(issuesControllerListener);
        }
    }

    /**
     * Call this method from the activity onStart() method.
     */
    @Override
    public void onStart() {
        registerBroadcastReceivers();

        // onStart registers with the KioskKit controller, the memory controller and, through
        // bindResources, the download manager; onStop removes only the memory listener and the two
        // receivers.
        _kkController.addKioskKitControllerListener(this);
        MemoryController.getInstance(_context).addMemoryUpdateListener(this);

        bindResources();
    }

    /**
     * Call this method from the activity onResume() method.
     */
    @Override
    public void onResume() {
    }

    /**
     * Call this method from the activity onPause() method.
     */
    @Override
    public void onPause() {
    }

    /**
     * Call this method from the activity onStop() method.
     */
    @Override
    public void onStop() {
        removeListeners();
        unregisterBroadcastReceivers();
    }

    /**
     * Remove application listeners.
     */
    public void removeListeners() {
        // Stops onMemoryUpdateIssue from reloading the list while the activity is stopped.
        MemoryController.getInstance(_context).removeMemoryUpdateListener(this);
    }

    /**
     * Register SDCard and Connectivity broadcast.
     */
    private void registerBroadcastReceivers() {
        // Each flag is checked here and again inside the register method, so calling this
        // repeatedly registers each receiver at most once.
        if (!_registerSDCard) {
            registerSDReceiver();
        }

        if (!_registerConnectivity) {
            registerConnectivityReceiver();
        }
    }

    /**
     * Unregister SDCard and Connectivity broadcast.
     */
    protected void unregisterBroadcastReceivers() {
        // Each unregister call does nothing unless its receiver exists and was registered, so
        // calling this before onStart is harmless.
        unregisterSDCardReceiver();
        unregisterConnectivityReceiver();
    }

    /**
     * Update the list of issues (refresh it from database)
     */
    public void updateIssuesKioskFromDB() {
        // With a null callback the list is still reloaded, and listeners are notified on every
        // load but the first.
        updateIssuesKioskFromDB(null);
    }

    /**
     * Update the list of issues (refresh it from database)
     */
    protected void updateIssuesKioskFromDB(@Nullable final OnIssuesUpdated onIssuesUpdated) {

        // getIssues, wrapping and binding run on a background thread; _issuesList is only swapped
        // in onPostExecute on the main thread, so the shared list is never changed from the
        // worker.
        new AsyncTask<Void, Void, Boolean>() {

            // Filled by doInBackground and read by onPostExecute only after doInBackground has
            // returned.
            List<IssueKiosk> issuesList = new ArrayList<>();

            @Override
            protected Boolean doInBackground(Void... params) {
                List<IssueKiosk> issuesFromDB = new ArrayList<>();
                // Three timestamps split the total time into retrieval, wrapping and binding for
                // the log line; marks at 0, 15, 50 and an end at 100 ms log 100ms total, 15ms
                // retrieving, 35ms creation and 50ms binding.
                long startTime = SystemClock.uptimeMillis();
                List<Issue> issues = getIssues();
                long startIssueLoop = SystemClock.uptimeMillis();
                for (Issue issue : issues) {
                    issuesFromDB.add(new IssueKiosk(issue));
                }
                // An empty result leaves issuesList empty, and onPostExecute then clears
                // _issuesList, so removed issues disappear from the kiosk.
                if (issuesFromDB.size() != 0) {
                    issuesList.addAll(issuesFromDB);
                }
                long startBind = SystemClock.uptimeMillis();
                // Binding runs on the worker because it asks the download manager about every
                // source of every issue before the list is published.
                bindIssues(issuesList);
                long endTime = SystemClock.uptimeMillis();
                Log.e(LOG_TAG, "updateIssuesKioskFromDB " + (endTime - startTime) + "ms (retreiving took " + (startIssueLoop - startTime) + "ms, creation took " + (startBind - startIssueLoop) + "ms,  binding took " + (endTime - startBind) + "ms)");

                return null;
            }


            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The same list object is cleared and refilled rather than replaced, so anyone
                // holding the reference from getIssueKioskList sees the new content.
                _issuesList.clear();
                _issuesList.addAll(issuesList);

                SharedPreferences prefs = _context.getSharedPreferences(APP_ISSUES_FIRST_LAUNCH_PREFS, Context.MODE_PRIVATE);
                int launchNumber = prefs.getInt(APP_ISSUES_FIRST_LAUNCH_KEY, 0);
                // On the very first load (stored value 0) the marker is written and listeners are
                // not told; every later load notifies them; commit writes synchronously before the
                // callback below runs.
                if (launchNumber > 0) {
                    performIssuesUpdated();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(APP_ISSUES_FIRST_LAUNCH_KEY, 1);
                    editor.commit();
                }

                // The callback gets _issuesList itself, not a copy.
                if (onIssuesUpdated != null) {
                    onIssuesUpdated.onIssuesUpdated(_issuesList);
                }
            }
        }.execute();
    }

    public void bindResources() {
        // Registers this controller for download progress, completion, cancel and exception
        // callbacks; performDownload registers it again before each download.
        ZaveDownloadManager downloadManager = ZaveDownloadManager.getInstance(_context);
        downloadManager.addListener(this);
    }

    /**
     * Check for valid url before performing any download.
     *
     * @param issueKiosk
     * @param sourceId
     */
    protected void checkSourceAndDownload(@NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId) {
        // Sources are looked up by id in the issue's map; an unknown id ends the call without any
        // download or dialog.
        final SourceKiosk source = issueKiosk.getSourceKiosk(sourceId);
        if (source == null) {
            return;
        }

        final String sourceUrl = issueKiosk.getSourceKiosk(sourceId).getUrl();
        final boolean hasUrl = !TextUtils.isEmpty(sourceUrl);
        // An empty URL means the source cannot be fetched as is: the local zave is deleted, the
        // source is requested again, and the download goes on only if that request succeeds.
        if (!hasUrl) {

            // No URL: delete the zave, then request the source again to get a new one
            performLockUserInterface(true);
            deleteZave(issueKiosk, sourceId, new OnDeletedListener() {
                @Override
                public void onDeleted() {
                    _kkController.requestSourceForIssue(issueKiosk, sourceId, new KioskKitSourceListener() {
                        @Override
                        public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
                            performLockUserInterface(false);
                            if (ConnectionError.isSuccess(error)) {

                                // Ensure Source are up-to-date
                                issueKiosk.updateSourcesKiosk();

                                // bindIssue resets and re-derives the flags of every source of the
                                // issue, so the refreshed sources start from their on-disk state
                                // before the download.
                                bindIssue(issueKiosk);
                                // The id of the source returned by the request is used, which need
                                // not equal the sourceId that was asked for.
                                performDownload(issueKiosk, source.getId());
                            }
                        }
                    });
                }
            });

        } else {

            performDownload(issueKiosk, sourceId);
        }
    }

    /**
     * Perform the download of the Issue (managed by the {@link ZaveDownloadManager}).
     *
     * @param issueKiosk The Issue to download
     * @param sourceId   The Source to download
     */
    protected void performDownload(@NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId) {

        final SourceKiosk source = issueKiosk.getSourceKiosk(sourceId);
        if (source == null) {
            return;
        }

        // A non-empty hash is recorded per issue and source before the download starts; onCanceled
        // and onExceptionOccurred later overwrite it.
        if (!TextUtils.isEmpty(issueKiosk.getSourceKiosk(sourceId).getHash())) {
            SettingsManager.addIssueHash(_context, issueKiosk.getId(), sourceId, source
                    .getHash());
        }

        ZaveDownloadManager downloadManager = ZaveDownloadManager.getInstance(_context);

        final String zaveId = getZaveId(issueKiosk, sourceId);

        // The version is saved when the download is requested, not when it finishes; read compares
        // the source's version with this value to decide whether to offer an update.
        saveLastVersionNumber(_context, issueKiosk, source);

        // A zave already complete skips the task entirely and is shown as downloaded and readable
        // at 100%.
        if (!downloadManager.isDownloaded(zaveId)) {

            // Progress is seeded from the manager, so a partly fetched zave shows its current
            // percentage straight away instead of 0.
            source.setDownloadStarted(false);
            source.setDownloading(true);
            source.setGlobalDownloadProgress(downloadManager.getGlobalProgress(zaveId));
            source.setFirstPartDownloadProgress(downloadManager.getFirstPartProgress(zaveId));

            performIssueUpdated(issueKiosk);
            performIssuesUpdated();

            // The subclass builds the task info, told whether the requested source is a PREVIEW.
            TaskInfo taskInfoDownloader = getTaskInfoDownloader(issueKiosk,
                    issueKiosk.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW);

            // These metadata travel with the download and come back in every callback, which is
            // how the callbacks find the issue and source again.
            HashMap<String, Object> metadatas = new HashMap<>();
            metadatas.put(METADATAS_KEY_ISSUE_ID, issueKiosk.getId());
            metadatas.put(METADATAS_KEY_SOURCE_ID, sourceId);

            // MULTI_PART sources are fetched as multipart zaves with their parts list; every other
            // kind is fetched as a single part.
            ZaveDownloadManager.ZaveType type = source
                    .getKind() == SourceInfo.SourceKind.MULTI_PART ? ZaveDownloadManager.ZaveType.MULTIPART
                    : ZaveDownloadManager.ZaveType.SINGLEPART;
            // Registering again here makes the callbacks reach this controller even when
            // bindResources was never called.
            downloadManager.addListener(this);
            downloadManager.getZave(_context, zaveId, source.getUrl(), taskInfoDownloader, type, null, null,
                    source.getParts(), metadatas);

        } else {

            // Progress, readable and downloaded are set here directly, with no task involved.
            source.setGlobalDownloadProgress(100);
            source.setFirstPartDownloadProgress(100);
            source.setReadable(true);
            source.setDownloadStarted(false);
            source.setDownloaded(true);

            performIssueUpdated(issueKiosk);
            performIssuesUpdated();
        }

    }

    /**
     * Launch the issue reader.
     *
     * @param activity     the calling activity
     * @param issue        the issue to read
     * @param sourceId
     * @param readerExtras
     */
    private void launchReader(@NonNull Activity activity, @NonNull IssueKiosk issue, @NonNull String sourceId,
                              @Nullable Map<String, Object> readerExtras) {

        // An unknown sourceId opens nothing.
        SourceKiosk source = issue.getSourceKiosk(sourceId);
        if (source == null) {
            return;
        }

        // A null extras map is replaced so the reader always receives a map with the entries added
        // below.
        if (readerExtras == null) {
            readerExtras = new HashMap<>();
        }

        // Only opening the CONTENT source marks the issue as read with the current time and saves
        // it in the background; opening a PREVIEW does not.
        if (source.getType() == SourceInfo.SourceType.CONTENT) {
            Date date = new Date();
            issue.setReadDate(date);
            issue.setRead(true);
            saveIssue(issue, false);
        }

        String legacyZaveId = null;
        String legacyZavePath = null;
        boolean isLegacyZaveDownloaded = false;

        if (CHECK_LEGACY_FOLDER) {
            // Legacy ids are the bare issue id, with "-preview" appended for a PREVIEW source:
            // issue "42" gives "42" for content and "42-preview" for its preview.
            legacyZaveId = issue.getId() + (issue.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");

            legacyZavePath = KioskConstants.buildLegacyIssueFilePath(activity, legacyZaveId);

            isLegacyZaveDownloaded = ZaveDownloadManager.getInstance(activity).isDownloaded(legacyZaveId, legacyZavePath);
        }

        // The zave id joins issue and source ids with underscores: issue "42" and source "7" give
        // "_42_7".
        String zaveId = getZaveId(issue, sourceId);
        String zavePath = ZaveDownloadManager.getInstance(activity).getFinalDestPath(zaveId);
        boolean isAlreadyDownloaded = ZaveDownloadManager.getInstance(activity).isDownloaded(zaveId);
        boolean isAlreadyDownloading = ZaveDownloadManager.getInstance(activity).getTaskFromZaveId(zaveId) != null;
        boolean isMultipart = source.getKind() == SourceInfo.SourceKind.MULTI_PART;

        // A multipart zave with no legacy copy that is neither complete nor already being fetched
        // is downloaded in the background; the reader is still launched below without waiting for
        // it.
        if (!isLegacyZaveDownloaded && isMultipart && !isAlreadyDownloaded && !isAlreadyDownloading) {
            download(activity, issue, sourceId);
        }

        // Education, annotation and user data from the KioskKit controller are passed only when
        // present, so the reader finds either a value or no key.
        if (_kkController.getEducationData() != null) {
            readerExtras.put(READER_EXTRA_EDUCATION_DATA, _kkController.getEducationData());
        }
        if (_kkController.getAnnotationData() != null) {
            readerExtras.put(READER_EXTRA_ANNOTATION_DATA, _kkController.getAnnotationData());
        }
        if (_kkController.getUserData() != null) {
            readerExtras.put(READER_EXTRA_USER_DATA, _kkController.getUserData());
        }
        readerExtras.put(METADATAS_KEY_UNIQUE_ID, zaveId);

        readerExtras.put(READER_EXTRA_ISSUE_DATA, issue);

        // Nothing is launched once the activity is finishing; when a legacy copy exists, both the
        // reader listeners and onReaderCalled get the legacy path instead of the zave path.
        if (!activity.isFinishing()){
            performOnReaderCalled(activity, issue.getId(), sourceId, zaveId, isLegacyZaveDownloaded ? legacyZavePath : zavePath, readerExtras);
            onReaderCalled(activity, issue, sourceId, zaveId, isLegacyZaveDownloaded ? legacyZavePath : zavePath, readerExtras);
        }
    }

    /**
     * Perform the onReaderCalled method of the registered {@link KioskKitReaderListener}.
     */
    private void performOnReaderCalled(Activity activity, String issueId, String sourceId, String uniqueId, String zavePath, Map<String, Object> readerExtras) {
        for (KioskKitReaderListener kioskKitReaderListener : _kioskKitReaderListeners) {
            kioskKitReaderListener.onReaderCalled(activity, issueId, sourceId, uniqueId, zavePath, readerExtras);
        }
    }

    /**
     * Add a listener to the KioskKit reader.
     *
     * @param kioskKitReaderListener
     */
    public void addReaderListener(KioskKitReaderListener kioskKitReaderListener) {
        // Duplicates are skipped, so each reader listener is called once per reader launch.
        if (!_kioskKitReaderListeners.contains(kioskKitReaderListener)) {
            _kioskKitReaderListeners.add(kioskKitReaderListener);
        }
    }

    /**
     * Remove a listener from the KioskKit reader.
     *
     * @param kioskKitReaderListener
     */
    public void removeReaderListener(KioskKitReaderListener kioskKitReaderListener) {
        if (_kioskKitReaderListeners.contains(kioskKitReaderListener)) {
            _kioskKitReaderListeners.remove(kioskKitReaderListener);

        }
    }

    /**
     * Perform the issueUpdated notification on the registered {@link IssueKiosk}.
     *
     * @param issue
     */
    protected void performIssueUpdated(@NonNull final IssueKiosk issue) {
        // The null check guards callers that pass the result of getIssueKiosk, which can be null.
        if (issue != null) {
            issue.notifyObservers();
        }
    }

    /**
     * Perform the issueUpdated notification on the registered {@link IssueKiosk}.
     *
     * @param issueID
     */
    protected void performIssueUpdated(@NonNull String issueID) {
        // The id is resolved through getIssueKiosk, so observers of the list's own instance of
        // that issue are the ones notified.
        getIssueKiosk(issueID).notifyObservers();
    }

    /**
     * Open the given issue, updating it first if a newer version is available.
     *
     * @param activity     the activity that call this method
     * @param issueKiosk   the issue to read
     * @param sourceId     the source to read
     * @param readerExtras Extras to pass to the reader call
     */
    public void read(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk,
                     @NonNull String sourceId, @Nullable final Map<String, Object> readerExtras) {

        SourceKiosk source = issueKiosk.getSourceKiosk(sourceId);
        if (source == null) {
            return;
        }

        // -1 means no version was saved for this zave, which never counts as an update; a saved 3
        // with a source version of 4 gives needUpdate true, a saved -1 gives false whatever the
        // version.
        int lastVersion = loadLastVersionNumber(activity, issueKiosk, source);
        boolean needUpdate = lastVersion != -1 && source.getVersion() > lastVersion;

        // A newer multipart source that is not complete is deleted and downloaded again without
        // asking; otherwise a newer version is offered in a dialog when online, and the existing
        // copy opens when offline or when nothing is newer.
        if (needUpdate && source.getKind() == SourceInfo.SourceKind.MULTI_PART && !source.isDownloaded()) {

            deleteZave(issueKiosk, sourceId, new OnDeletedListener() {
                @Override
                public void onDeleted() {
                    download(activity, issueKiosk, sourceId);
                }
            });

        } else if (needUpdate && Internet.checkInternetConnection(activity)) {

            showUpdateVersionDialog(activity, issueKiosk, sourceId, readerExtras);

        } else {

            launchReader(activity, issueKiosk, sourceId, readerExtras);

        }

    }

    /**
     * Cancel the download if the zave corresponding to the issue is already downloading.
     *
     * @param issue    the issue to download
     * @param sourceId the source to download
     */
    public void cancelDownload(@NonNull final Context context, final @NonNull IssueKiosk issue, @Nullable final String sourceId) {
        // A null or unknown sourceId falls back to the best CONTENT source for this device, and
        // nothing happens when there is none.
        Source source = issue.getSourceKiosk(sourceId);
        if (source == null) {
            source = getBestSource(context, issue, SourceInfo.SourceType.CONTENT);
        }

        if (source != null) {
            final String resolvedSourceId = source.getId();
            String zaveId = getZaveId(issue, resolvedSourceId);
            // The task is found asynchronously from the task id the download manager holds for
            // this zave; if no task is found, nothing changes.
            final long taskId = ZaveDownloadManager.getInstance(context).getDownloadTaskIdForZaveId(zaveId);
            TasksManagerProxy taskManagerProxy = TasksManagerProxy.getInstance(context);
            taskManagerProxy.find(taskId, new TasksManagerProxy.SearchTaskRequestListener() {
                @Override
                public void onTaskRequestReturned(Task<?, ?, ?> res) {
                    if (res != null) {
                        // The head of the task chain is cancelled without interrupting it, and the
                        // source stays flagged as cancelling until resetDownloadState clears it
                        // from onCanceled or onExceptionOccurred.
                        res.head().cancel(false);
                        issue.getSourceKiosk(resolvedSourceId).setDownloadCancelling(true);
                        performIssueUpdated(issue);
                        performIssuesUpdated();
                    }
                }
            });
        }
    }

    /**
     * Download the given issue.
     *
     * @param issue    the issue to download
     * @param sourceId the source to download
     */
    public void download(@NonNull final Context context, final @NonNull IssueKiosk issue, @Nullable final String sourceId) {
        // Same fallback as cancelDownload: an unknown sourceId resolves to the best CONTENT
        // source.
        Source source = issue.getSourceKiosk(sourceId);
        if (source == null) {
            source = getBestSource(context, issue, SourceInfo.SourceType.CONTENT);
        }

        if (source != null) {
            boolean isInternetAvailable = Internet.checkInternetConnection(context);
            // Mounted external storage is checked before connectivity; each missing precondition
            // shows its own dialog and nothing is downloaded.
            boolean isSDCardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

            if (isSDCardAvailable) {
                if (isInternetAvailable) {
                    checkSourceAndDownload(issue, source.getId());
                } else {
                    onConnectivityAvailable(false);
                }
            } else {
                onSDCardAvailable(false);
            }
        }
    }

    /**
     * Buy a content type scheme.
     *
     * @param activity the activity that call this method
     * @param issue    the issue to buy
     */
    public void buy(@NonNull final Activity activity, @NonNull final IssueKiosk issue) {
        // The short form buys with CONTENT type and AVEMAG format, which also pick the source
        // downloaded after purchase.
        buy(activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEMAG);
    }

    /**
     * @param activity   the activity that call this method
     * @param issue      the issue to buy
     * @param sourceType the type of the scheme to buy
     * @param formatType the format type of the scheme to buy
     */
    public void buy(@NonNull final Activity activity, @NonNull final IssueKiosk issue,
                    @NonNull final SourceInfo.SourceType sourceType,
                    @NonNull final SourceInfo.SourceFormatType formatType) {
        // The lock is released in onPurchaseSuccess or onPurchaseFailed, whichever the purchase
        // listener reaches.
        performLockUserInterface(true);
        _kkController.buyIssue(activity, issue, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String requestId,
                                            String productId) {
                // Every PREVIEW zave among the issue's foreign sources is deleted before
                // onPurchaseSuccess starts the content download.
                for (Source source : issue.getForeignSources()) {
                    if (source.getType() == SourceInfo.SourceType.PREVIEW) {
                        deleteZave(issue, source.getId(), null);
                    }
                }
                onPurchaseSuccess(requestId, productId, issue, sourceType, formatType);
            }

            @Override
            public void onPurchaseFailed(String requestId,
                                         ConnectionError error, boolean errorMessageAlreadyShown) {
                // The outer-class qualifier reaches this controller's onPurchaseFailed; an
                // unqualified call would resolve to the listener method of the same name.
                IssueController.this.onPurchaseFailed(activity, requestId, error, errorMessageAlreadyShown, issue);
            }
        });

    }

    /**
     * Delete zave on sdcard for the given issue and the given sourceId and call onDeletedListener callback if it has been deleted.
     *
     * @param issue                {@link IssueKiosk} with the zave to delete
     * @param sourceId             {@link String} sourceId to specify the Source
     * @param onDeletedListener
     */
    public void deleteZave(@NonNull final IssueKiosk issue, @NonNull final String sourceId, @Nullable final OnDeletedListener onDeletedListener) {

        // An unknown source skips the zave deletion and the callback entirely, while the legacy
        // folders below are still removed.
        if (issue.getSourceKiosk(sourceId) != null) {
            // The deleting flag is set and broadcast before the background work, so the UI shows
            // the deletion at once.
            issue.getSourceKiosk(sourceId).setDeleting(true);

            performIssueUpdated(issue);
            performIssuesUpdated();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    // The whole destination directory for this zave id is removed on the worker
                    // thread.
                    FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(getZaveId(issue, sourceId)));

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Source state is reset only after the files are gone, so a download started
                    // from the callback begins from a clean source.
                    issue.getSourceKiosk(sourceId).setDownloaded(false);
                    issue.getSourceKiosk(sourceId).setReadable(false);
                    issue.getSourceKiosk(sourceId).setGlobalDownloadProgress(0);
                    issue.getSourceKiosk(sourceId).setFirstPartDownloadProgress(0);

                    issue.getSourceKiosk(sourceId).setDeleting(false);

                    performIssueUpdated(issue);
                    performIssuesUpdated();

                    // Called on the main thread after state and notifications, which is why read
                    // and showUpdateVersionDialog can chain a download here.
                    if (onDeletedListener != null) {
                        onDeletedListener.onDeleted();
                    }
                }
            }.execute(null, null, null);

        }

        // Legacy folders are deleted on the calling thread, content and preview alike, whichever
        // sourceId was passed.
        if (CHECK_LEGACY_FOLDER) {
            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, issue.getId()));

            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, issue.getId() + "-preview"));
        }
    }

    /**
     * Delete all zave on sdcard associated to the given list of {@link SourceKiosk}.
     *
     * @param sources             list of {@link SourceKiosk} with the zaves to delete
     * @param onDeletedListener
     */
    public void deleteZave(@NonNull final List<SourceKiosk> sources, @Nullable final OnDeletedListener onDeletedListener) {

        // A null or empty list skips the flagging, the background deletion and the callback.
        if (sources != null && !sources.isEmpty()) {
            for (SourceKiosk currentSource : sources) {
                currentSource.setDeleting(true);
                // Each affected issue is notified per source through its id, and the list once
                // after the loop.
                performIssueUpdated(currentSource.getIssue().getId());
            }

            performIssuesUpdated();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    for (SourceKiosk currentSource : sources) {
                        FileUtils.deleteDirectory(
                                ZaveDownloadManager.getInstance(_context).getFinalDestPath(getZaveId(currentSource.getIssue(), currentSource.getId()))
                        );
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // Every source is reset and its issue notified before the single list
                    // notification and the callback.
                    for (SourceKiosk currentSource : sources) {
                        currentSource.setDownloaded(false);
                        currentSource.setReadable(false);
                        currentSource.setGlobalDownloadProgress(0);
                        currentSource.setFirstPartDownloadProgress(0);
                        currentSource.setDeleting(false);
                        performIssueUpdated(currentSource.getIssue().getId());
                    }

                    performIssuesUpdated();

                    if (onDeletedListener != null) {
                        onDeletedListener.onDeleted();
                    }
                }
            }.execute(null, null, null);

        }

        if (CHECK_LEGACY_FOLDER) {
            // Runs on the calling thread for each listed source, removing both legacy folders of
            // that source's issue.
            for (SourceKiosk currentSource : sources) {
                FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, currentSource.getIssue().getId()));

                FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, currentSource.getIssue().getId() + "-preview"));
            }
        }

    }

    /**
     * Delete the preview and the full version zaves (if any).
     *
     * @param issue
     */
    public void deleteZaves(@NonNull final IssueKiosk issue) {


        // Each foreign source is deleted independently with no callback, so the deletions finish
        // in no fixed order.
        for (Source source : issue.getForeignSources()) {
            deleteZave(issue, source.getId(), null);
        }
    }

    /**
     * The preference key is the zave id, so each issue and source pair keeps its own last version;
     * apply writes in the background and does not block.
     */
    public static void saveLastVersionNumber(@NonNull final Context context, @NonNull final Issue issue, @NonNull final SourceInfo source) {

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getZaveId(issue, source.getId()), source.getVersion());
        editor.apply();

    }

    /**
     * Returns -1 when this zave id has no saved version, which read treats as nothing to update.
     */
    private static int loadLastVersionNumber(@NonNull final Context context, @NonNull final Issue issue, @NonNull final SourceInfo source) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        return prefs.getInt(getZaveId(issue, source.getId()), -1);
    }

    /**
     * Same storage as the SourceInfo overload, taking a Source instead; both write under the same
     * zave-id key.
     */
    public static void saveLastVersionNumber(@NonNull final Context context, @NonNull final Issue issue, @NonNull final Source source) {

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getZaveId(issue, source.getId()), source.getVersion());
        editor.apply();

    }

    /**
     * Reads the same key as the SourceInfo overload and also returns -1 when absent.
     */
    private static int loadLastVersionNumber(@NonNull final Context context, @NonNull final Issue issue, @NonNull final Source source) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_LAST_ISSUE_VERSION_NUMBER, Context.MODE_PRIVATE);
        return prefs.getInt(getZaveId(issue, source.getId()), -1);
    }

    /**
     * Yes deletes the zave and downloads it again; No opens the existing copy; cancelling the
     * dialog does neither.
     */
    protected void showUpdateVersionDialog(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk,
                                           @NonNull final String sourceId, @Nullable final Map<String, Object> readerExtras) {
        performShowInfoDialog(android.R.drawable.ic_dialog_alert,
                _context.getString(R.string.afdpkw_dialog_title_information),
                _context.getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__),
                new DialogUtils.SimpleQuestionListener() {
                    @Override
                    public void dialogResponse(boolean positiveAnswer, Object tag) {
                        if (positiveAnswer) {
                            deleteZave(issueKiosk, sourceId, new OnDeletedListener() {
                                @Override
                                public void onDeleted() {
                                    download(activity, issueKiosk, sourceId);
                                }
                            });
                        } else {
                            launchReader(activity, issueKiosk, sourceId, readerExtras);
                        }
                    }

                    @Override
                    public void dialogCancelled(Object tag) {

                    }
                });
    }

    /**
     * Used to check the status of every Source of each Issue.
     *
     * @param issues
     */
    public void bindIssues(@NonNull List<IssueKiosk> issues) {
        // Binding is done issue by issue in list order; an empty list does nothing.
        for (IssueKiosk issue : issues) {
            bindIssue(issue);
        }
    }

    /**
     * Used to check the status of every Source of an Issue.
     *
     * @param issue
     */
    public void bindIssue(@Nullable IssueKiosk issue) {
        // Each source is rebuilt from scratch in stages, each overriding the last: reset, first
        // part present, complete, then a running task; a zave whose first part exists and whose
        // task is at 40% ends readable, downloading, with global progress 40.
        if (issue != null) {
            // Init Source state of an Issue
            for (String sourceId : issue.getSourcesKiosk().keySet()) {

                String currentZaveId = getZaveId(issue, sourceId);
                SourceKiosk currentSource = issue.getSourceKiosk(sourceId);

                currentSource.setDownloadStarted(false);
                currentSource.setDownloading(false);
                currentSource.setDownloaded(false);
                currentSource.setDownloadCancelling(false);
                currentSource.setGlobalDownloadProgress(0);
                currentSource.setFirstPartDownloadProgress(0);
                currentSource.setReadable(false);

                // Check if the first part is downloaded
                boolean isReadable = ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(currentZaveId);

                if (isReadable) {
                    currentSource.setFirstPartDownloadProgress(100);
                    currentSource.setReadable(true);
                }

                // Check if current part completely downloaded
                boolean isDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(currentZaveId);

                if (isDownloaded) {
                    // Part is completely downloaded
                    currentSource.setDownloaded(true);
                    currentSource.setReadable(true);
                    currentSource.setFirstPartDownloadProgress(100);
                    currentSource.setGlobalDownloadProgress(100);
                }

                // Regarding zaveId, check if a corresponding Task exists
                Task<?, ?, ?> task = ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(currentZaveId);
                if (task != null) {
                    // There is a running Task
                    currentSource.setDownloadStarted(true);
                    currentSource.setDownloading(true);
                    currentSource.setDownloadCancelling(false);

                    int taskGlobalProgress = ZaveDownloadManager.getInstance(_context).getGlobalProgress(currentZaveId);
                    // The manager's -1 is turned into 0, so progress values set here are never
                    // negative.
                    taskGlobalProgress = taskGlobalProgress == -1 ? 0 : taskGlobalProgress;
                    currentSource.setGlobalDownloadProgress(taskGlobalProgress);

                    int taskFirstPartProgress = ZaveDownloadManager.getInstance(_context).getFirstPartProgress(currentZaveId);
                    taskFirstPartProgress = taskFirstPartProgress == -1 ? 0 : taskFirstPartProgress;
                    currentSource.setFirstPartDownloadProgress(taskFirstPartProgress);
                }

            }

            // A zero global progress means nothing complete was found for the zave id, or a task
            // is still at 0, so the legacy copy is tried; one that is found counts as fully
            // downloaded.
            if (CHECK_LEGACY_FOLDER) {
                // Check if Issues from Legacy format exists
                SourceKiosk contentSource = issue.getSourceKiosk(SourceInfo.SourceType.CONTENT);
                SourceKiosk previewSource = issue.getSourceKiosk(SourceInfo.SourceType.PREVIEW);


                if (contentSource != null && contentSource.getGlobalDownloadProgress() == 0) {
                    boolean isDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(issue.getId(), KioskConstants.buildLegacyIssueFilePath(_context, issue.getId()));
                    if (isDownloaded) {
                        contentSource.setDownloaded(true);
                        contentSource.setReadable(true);
                        contentSource.setFirstPartDownloadProgress(100);
                        contentSource.setGlobalDownloadProgress(100);
                    }
                }

                if (previewSource != null && previewSource.getGlobalDownloadProgress() == 0) {
                    boolean isDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(issue.getId() + "-preview", KioskConstants.buildLegacyIssueFilePath(_context, issue.getId() + "-preview"));
                    if (isDownloaded) {
                        previewSource.setDownloaded(true);
                        previewSource.setReadable(true);
                        previewSource.setFirstPartDownloadProgress(100);
                        previewSource.setGlobalDownloadProgress(100);
                    }
                }
            }

        }
    }

    /**
     * Reset download flags for a source.
     *
     * @param issue
     * @param sourceId
     */
    protected void resetDownloadState(@NonNull IssueKiosk issue, @NonNull String sourceId) {
        // Clears the download flags after a cancel or failure; multipart sources take their
        // progress, downloaded and readable state back from the download manager, single-part
        // sources are reset to zero and unreadable.
        SourceKiosk source = issue.getSourceKiosk(sourceId);
        String zaveId = getZaveId(issue, sourceId);

        if (source != null) {
            source.setDownloadStarted(false);
            source.setDownloading(false);
            source.setDownloadCancelling(false);

            if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
                source.setGlobalDownloadProgress(ZaveDownloadManager.getInstance(_context).getGlobalProgress(zaveId));
                source.setFirstPartDownloadProgress(ZaveDownloadManager.getInstance(_context).getFirstPartProgress(zaveId));

                source.setDownloaded(ZaveDownloadManager.getInstance(_context).isDownloaded(zaveId));
                source.setReadable(ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(zaveId));
            } else {
                source.setGlobalDownloadProgress(0);
                source.setFirstPartDownloadProgress(0);

                source.setDownloaded(false);
                source.setReadable(false);
            }
        }

        // Observers and listeners are notified even when the source id is unknown.
        performIssueUpdated(issue);
        performIssuesUpdated();
    }

    /**
     * The save runs on a background task; keepOldReadValues is passed through unchanged to the
     * KioskKit controller.
     */
    protected void saveIssue(@NonNull final Issue issue, final boolean keepOldReadValues) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                _kkController.saveIssue(issue, keepOldReadValues);
                return null;
            }
        }.execute(null, null, null);

    }

    @NonNull
    public List<IssueKiosk> getIssueKioskList() {
        // Returns the live list, which is cleared and refilled on each reload rather than copied.
        return _issuesList;
    }

    /**
     * Get the {@link IssueKiosk} with the issueId corresponding to the _issuesList of
     * IssueController.
     *
     * @param issueId the id of the issue to return
     * @return the {@link IssueKiosk} found, otherwise null
     */
    @Nullable
    public IssueKiosk getIssueKiosk(@NonNull String issueId) {
        // Linear search that returns the first issue with a matching id, or null when none is
        // loaded.
        IssueKiosk result = null;
        for (IssueKiosk issue : _issuesList) {
            if (issue.getId().contentEquals(issueId)) {
                result = issue;
                break;
            }
        }
        return result;
    }

    @NonNull
    public static String getZaveId(Issue issue, String sourceId) {
        // Builds "_" + issue id + "_" + source id, for example "_42_7"; the same id names the
        // download, the version preference and the destination folder.
        return "_" + issue.getId() + "_" + sourceId;
    }

    /**
     * Get full path.
     *
     * @param context
     * @param sourceId
     * @return
     */
    @NonNull
    public static String getZavePath(@NonNull Context context, @NonNull IssueKiosk issue, @NonNull String sourceId) {
        // Builds the new path through KioskConstants rather than the download manager's
        // destination path, and prefers the legacy path only when the legacy check is on and
        // reports a download.
        boolean isLegacyZaveDownloaded = false;

        String legacyZaveId = issue.getId() + (issue.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");

        String legacyZavePath = KioskConstants.buildLegacyIssueFilePath(context, legacyZaveId);

        String zavePath = KioskConstants.buildIssueFilePath(context, getZaveId(issue, sourceId));
        if (CHECK_LEGACY_FOLDER) {
            isLegacyZaveDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(legacyZaveId, "");
        }

        return isLegacyZaveDownloaded ? legacyZavePath : zavePath;
    }

    /**
     * Get the best Source for this Issue. If there are more than 1, it checks an algorithm result.
     *
     * @param context   Application context
     * @param issueKiosk
     * @param type  Wanted {@link com.ralvavan.dp.connection.model.SourceInfo.SourceType}
     * @return Best Source
     */
    @Nullable
    public static SourceKiosk getBestSource(@NonNull final Context context, @NonNull final IssueKiosk issueKiosk, @NonNull final SourceInfo.SourceType type) {
        // UNKNOW format makes the score prefer lower format ordinals instead of requiring a match.
        return getBestSource(context, issueKiosk, type, SourceInfo.SourceFormatType.UNKNOW);
    }


    /**
     * Get the best Source for this Issue. If there are more than 1, it checks an algorithm result.
     *
     * @param context        Application context
     * @param issueKiosk          The Issue to download
     * @param type           Wanted {@link com.ralvavan.dp.connection.model.SourceInfo.SourceType}
     * @param sourceFormat   Wanted {@link com.ralvavan.dp.connection.model.SourceInfo.SourceFormatType}
     * @return Best Source
     */
    @Nullable
    public static SourceKiosk getBestSource(@NonNull final Context context, @NonNull final IssueKiosk issueKiosk,
                                            @NonNull final SourceInfo.SourceType type, @NonNull final SourceInfo.SourceFormatType sourceFormat) {

        // Set targetDensity
        SourceInfo.SourceScreenDensity targetDensity;
        // Density strings other than "ldpi", "mdpi" and "hdpi" all map to XHDPI.
        String densityString = ConnectionHelper.getDeviceDensity(context);
        if (densityString.contentEquals("ldpi")) {
            targetDensity = SourceInfo.SourceScreenDensity.LDPI;
        } else if (densityString.contentEquals("mdpi")) {
            targetDensity = SourceInfo.SourceScreenDensity.MDPI;
        } else if (densityString.contentEquals("hdpi")) {
            targetDensity = SourceInfo.SourceScreenDensity.HDPI;
        } else {
            targetDensity = SourceInfo.SourceScreenDensity.XHDPI;
        }

        // Set targetSize from the device screen size
        SourceInfo.SourceScreenSize targetSize;
        // Size strings other than the four named ones all map to XXLARGE.
        String sizeString = ConnectionHelper.getDeviceSizeType(context);
        if (sizeString.contentEquals("small")) {
            targetSize = SourceInfo.SourceScreenSize.SMALL;
        } else if (sizeString.contentEquals("normal")) {
            targetSize = SourceInfo.SourceScreenSize.NORMAL;
        } else if (sizeString.contentEquals("large")) {
            targetSize = SourceInfo.SourceScreenSize.LARGE;
        } else if (sizeString.contentEquals("xlarge")) {
            targetSize = SourceInfo.SourceScreenSize.XLARGE;
        } else {
            targetSize = SourceInfo.SourceScreenSize.XXLARGE;
        }

        // Measured once and kept in the static cache.
        if (_deviceDiagonalInches == -1.0f) {
            _deviceDiagonalInches = DeviceUtils.getDeviceDiagonalInches(context);
        }

        // Keep the max score for all resources of the issue
        int maxScore = 0;
        SourceKiosk mpp = null; // return this Source
        Collection<SourceKiosk> sks = issueKiosk.getSourcesKiosk().values();
        // Only a score above the best so far replaces the pick, so sources scoring 0 or less are
        // never chosen and ties keep the one met first.
        for (SourceKiosk sk : sks) {
            int score = evaluateSourceMatchingScore(sk, type, sourceFormat, _deviceDiagonalInches, targetSize, targetDensity, null);
            if (score > maxScore) {
                maxScore = score;
                mpp = sk;
            }
        }

        // The winner is dropped when its type differs from the requested one, which can only
        // happen when no source of that type outscored it; callers then get null.
        if (mpp == null) {
            mpp = null;
        } else if (mpp.getType() != type) {
            mpp = null;
        }

        return mpp;
    }

    private static int evaluateSourceMatchingScore(@NonNull final Source source, @NonNull final SourceInfo.SourceType targetType,
                                                   @NonNull final SourceInfo.SourceFormatType targetFormatType, final float targetDiagonal, @NonNull final SourceInfo.SourceScreenSize targetScreenSize, @NonNull final SourceInfo
                                                           .SourceScreenDensity targetScreenDensity, @Nullable final SourceInfo.SourceKind targetKind) {
        // Weights are layered so each criterion outranks the ones after it: type 9,000,000, format
        // up to 900,000, diagonal and size up to 9,000 each, density up to 900, resolution 40 to
        // 60, kind 1 or 2. A CONTENT, format-ordinal-1, 10-inch, same-size, same-density,
        // "2048x1536", MULTI_PART source on a 9-inch device wanting CONTENT with UNKNOW format
        // scores 9,000,000 + 700,000 + 7,500 + 9,000 + 900 + 60 + 1 = 9,717,461.
        int res = 0;
        /**
         * SourceTypes' score evaluation
         */
        if (source.getType() == targetType) {
            // Strong priority to the wanted type
            res += 9000000;
        }

        // Check FormatType
        if (targetFormatType == SourceInfo.SourceFormatType.UNKNOW) {
            // Lower format ordinals score higher
            res += 800000 - source.getFormatType().ordinal() * 100000;
        } else {
            // A specific format scores only on an exact match, adding 900,000, more than the best
            // UNKNOW score of 800,000 for ordinal 0.
            if (source.getFormatType() == targetFormatType) {
                res += 900000;
            }
        }

        /**
         * SourceScreenDiagonal' score evaluation
         */
        if (source.getScreenDiagonal() == targetDiagonal) {
            // Sources bigger than the device lose 500 per inch and smaller ones 1,000 per inch: on
            // a 10-inch device a 12-inch source adds 7,000 and an 8-inch one 6,000; the float
            // result is truncated to int by the compound assignment.
            res += 9000;
        } else if (targetDiagonal < source.getScreenDiagonal()) {
            res += 8000f - (500f * (source.getScreenDiagonal() - targetDiagonal));
        } else {
            res += 8000f - (1000f * (targetDiagonal - source.getScreenDiagonal()));
        }

        /**
         * SourceScreenSize's score evaluation
         */
        if (source.getScreenSize() == targetScreenSize) {
            // Exact size adds 9,000, and SMALL and NORMAL stand in for each other at 8,000.
            res += 9000;
        } else if ((targetScreenSize == SourceInfo.SourceScreenSize.NORMAL) && (source.getScreenSize() == SourceInfo.SourceScreenSize.SMALL)) {
            res += 8000;
        } else if ((targetScreenSize == SourceInfo.SourceScreenSize.SMALL) && (source.getScreenSize() == SourceInfo.SourceScreenSize.NORMAL)) {
            res += 8000;
        } else if (targetScreenSize.ordinal() < source.getScreenSize().ordinal()) {
            // A larger source loses 1,000 per step of size, so two steps larger adds 6,000.
            res += 8000 - (source.getScreenSize().ordinal() - targetScreenSize.ordinal()) * 1000;
        } else {
            // Simplifies to 8,000 - (5 - source ordinal) * 1,000, so a smaller source's score
            // depends only on its own size: ordinal 2 adds 5,000.
            res += 8000 - (5 - targetScreenSize.ordinal() + (targetScreenSize.ordinal() - source.getScreenSize().ordinal())) * 1000;
        }

        /**
         * SourceScreenDensity's score evaluation (up to 900)
         */
        if (targetScreenDensity.ordinal() <= source.getScreenDensity().ordinal()) {
            // An equal or denser source loses 100 per step, so one step denser adds 800.
            res += 900 - (source.getScreenDensity().ordinal() - targetScreenDensity.ordinal()) * 100; // we can't have neg density
        } else {
            // Simplifies to 900 - (4 - source ordinal) * 100, so a less dense source scores by its
            // own density alone: ordinal 1 adds 600.
            res += 900 - (4 - targetScreenDensity.ordinal() + (targetScreenDensity.ordinal() - source.getScreenDensity().ordinal())) * 100;
        }


        /**
         * SourceResolution's score evaluation (40, 50 or 60)
         */
        if (TextUtils.isEmpty(source.getResolution()) || source.getResolution().contentEquals("0x0")) {
            // An empty or "0x0" resolution adds 50, "1136x640" adds 40 and any other value 60, so
            // the resolution only breaks ties between otherwise equal sources.
            res += 50;
        } else {
            if (source.getResolution().contentEquals("1136x640")) {
                // Moving the highest res available to last position
                res += 40;
            } else {
                res += 60;
            }
        }

        /**
         * Prefer Source with same kind, otherwise MULTI_PART
         */
        if (targetKind != null && targetKind == source.getKind()) {
            // getBestSource passes a null kind, so there only the MULTI_PART bonus of 1 can apply.
            res += 2;
        } else if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
            res += 1;
        }

        return res;
    }

    /**
     * Only an unavailable connection shows a dialog; true does nothing.
     */
    protected void onConnectivityAvailable(boolean connectivityAvailable) {
        if (!connectivityAvailable) {
            performShowInfoDialog(android.R.drawable.ic_dialog_alert,
                    _context.getResources().getString(R.string.no_connection),
                    _context.getResources().getString(R.string.no_network__please_try_again), null);
        }
    }

    private void registerConnectivityReceiver() {
        if (!_registerConnectivity) {
            _registerConnectivity = true;

            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

            try {
                // An IllegalArgumentException from registration is logged and swallowed, and the
                // flag stays set.
                _context.registerReceiver(_connectivityReceiver, intentFilter);
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgumentException", e.toString());
            }
        }
    }

    private void unregisterConnectivityReceiver() {
        // Flag and field are cleared only after a successful unregister; on an exception both stay
        // as they were.
        if (_connectivityReceiver != null && _registerConnectivity) {
            try {
                _context.unregisterReceiver(_connectivityReceiver);
                _registerConnectivity = false;
                _connectivityReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgumentException", e.toString());
            }
        }
    }

    protected void onSDCardAvailable(boolean isSDCardAvailable) {
        // Only a missing card shows a dialog; true does nothing.
        if (!isSDCardAvailable)
            performShowInfoDialog(android.R.drawable.ic_dialog_alert,
                    _context.getString(R.string.error),
                    _context.getString(android.R.string.no), null);
    }

    private void registerSDReceiver() {
        if (_sdCardReceiver == null) {
            // This receiver's onReceive is empty, so media events reach it but change no state.
            _sdCardReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context arg0, Intent arg1) {
                }
            };
        }
        if (!_registerSDCard) {
            _registerSDCard = true;

            // SD Card event
            IntentFilter ejectFilter = new IntentFilter(
                    Intent.ACTION_MEDIA_MOUNTED);
            ejectFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            ejectFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Media broadcasts carry a file URI, so the filter matches them only with the file
            // scheme added.
            ejectFilter.addDataScheme("file");
            try {
                _context.registerReceiver(_sdCardReceiver,
                        ejectFilter);
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgumentException", e.toString());
            }

        }
    }

    private void unregisterSDCardReceiver() {
        if (_sdCardReceiver != null && _registerSDCard) {
            try {
                _context.unregisterReceiver(_sdCardReceiver);
                _registerSDCard = false;
                _sdCardReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("IllegalArgumentException", e.toString());
            }
        }
    }

    protected void onPurchaseSuccess(String requestId,
                                     @NonNull String productId, @NonNull final IssueKiosk issue, @NonNull final SourceInfo.SourceType sourceType,
                                     @NonNull final SourceInfo.SourceFormatType formatType) {

        // The instance from _issuesList is preferred, since that is the one the download callbacks
        // update and listeners display.
        IssueKiosk issueKiosk = getIssueKiosk(issue.getId());

        performLockUserInterface(false);

        // The issue is marked acquired and saved keeping its read values, then its best source is
        // downloaded when the issue has a CONTENT source.
        if (issueKiosk != null) {
            issueKiosk.setBuying(false);
            issueKiosk.setAcquired(true);
            saveIssue(issueKiosk, true);

            // getBestSource can return null even when a CONTENT source exists, for example with a
            // non-matching format, so its result is checked before use.
            SourceKiosk bestSource = getBestSource(_context, issueKiosk, sourceType, formatType);
            if (issueKiosk.getSourceKiosk(SourceInfo.SourceType.CONTENT) != null && bestSource != null) {
                checkSourceAndDownload(issueKiosk, bestSource.getId());
            }

        } else {
            // When the issue is not loaded yet, the list is reloaded first and the download then
            // runs on a new wrapper of the passed issue; callbacks still report progress on the
            // list's instance through the metadata ids.
            final IssueKiosk issueKioskWrapper = new IssueKiosk(issue);
            updateIssuesKioskFromDB(new OnIssuesUpdated() {
                @Override
                public void onIssuesUpdated(List<IssueKiosk> issues) {
                    SourceKiosk bestSource = getBestSource(_context, issueKioskWrapper, sourceType, formatType);
                    if (issueKioskWrapper.getSourceKiosk(SourceInfo.SourceType.CONTENT) != null && bestSource != null) {
                        checkSourceAndDownload(issueKioskWrapper, bestSource.getId());
                    }
                }
            });
        }

    }

    protected void onPurchaseFailed(@NonNull final Activity activity, final String requestId,
                                    final ConnectionError error, final boolean errorMessageAlreadyShown,
                                    final IssueKiosk issue) {
        // Releases the lock taken in buy before any dialog or restore.
        performLockUserInterface(false);

        IssueKiosk issueKiosk = null;
        if (issue != null) {
            issueKiosk = getIssueKiosk(issue.getId());
        }

        if (issueKiosk != null) {
            issueKiosk.setBuying(false);
            saveIssue(issueKiosk, true);
        }

        // Only a consumable-already-bought error whose message was not already shown offers a
        // retry, and the retry uses the default CONTENT and AVEMAG purchase, not the type and
        // format first asked for.
        if (error.getType() == ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError &&
                issue != null &&
                !errorMessageAlreadyShown &&
                !activity.isFinishing()) {

            String title = activity.getString(R.string.error);
            String question = activity.getString(R.string.an_error_occurred_during_google_play_startup__do_you_want_to_retry_);
            String yes = activity.getString(android.R.string.yes);
            String no = activity.getString(android.R.string.no);
            DialogUtils.showSimpleQuestionDial(activity, 0, title, question, yes, no, new DialogUtils.SimpleQuestionListener() {
                @Override
                public void dialogResponse(boolean positiveAnswer, Object tag) {
                    if (positiveAnswer) {
                        buy(activity, issue);
                    }
                }

                @Override
                public void dialogCancelled(Object tag) {
                }
            });

        } else if (error.getType() == ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError) {
            // An already-bought issue triggers a restore with the UI locked until it finishes; the
            // user library is then requested and the list reloaded.
            performLockUserInterface(true);
            RestoreManager.getInstance(activity).startRestore(activity, activity.getString(R.string.afdpkw_restore_issue_already_bought, RestoreManager.getInstance(activity).getMarketName()), new RestoreManager.RestoreListener() {
                @Override
                public void onRestoreFinished() {
                    performLockUserInterface(false);
                    _kkController.requestUserLibrary();
                    updateIssuesKioskFromDB();
                }
            });
        }
    }

    @Override
    public void onLoginCompleted(KioskKitController kioskKitController) {
    }

    @Override
    public void onLoginFailed(KioskKitController kioskKitController, ConnectionError error) {
        // Listeners get the current list so they can leave any loading state after a failed login.
        performIssuesUpdated();
    }

    @Override
    public void onIssueListUpdated(KioskKitController kioskKitController) {
        // The reload is requested from a background task, and updateIssuesKioskFromDB then starts
        // its own task for the work.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                updateIssuesKioskFromDB();
                return null;
            }
        }.execute();
    }

    @Override
    public void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue) {

    }

    @Override
    public void onError(KioskKitController kioskKitController, ConnectionError error) {
        // The UI is unlocked on any error; DemoEnable errors skip the list notification but still
        // reach the listeners as an error.
        performLockUserInterface(false);
        if (error != null) {
            if (!error.getType().equals(ConnectionError.ConnectionErrorType.DemoEnable)) {
                performIssuesUpdated();
            }
            performIssuesErrorOccurred(error);
        }
    }

    @Override
    public void canRemoveDataForIssue(List<Issue> canRemove) {
        // Each issue is wrapped anew, so the deleting and progress flags change on these wrappers,
        // not on the instances in _issuesList.
        for (Issue issue : canRemove) {
            if (issue != null) {
                deleteZaves(new IssueKiosk(issue));
            }
        }
    }

    @Override
    public void onFirstPartCompleted(String id,
                                     HashMap<String, Object> metadatas, boolean hasMultiplePart) {

        // The ids come from the metadata set in performDownload; an issue or source missing from
        // the loaded list leaves all state unchanged.
        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk issue = getIssueKiosk(issueId);
        if (issue != null) {
            SourceKiosk source = issue.getSourceKiosk(sourceId);
            if (source != null) {
                source.setReadable(true);
                source.setFirstPartDownloadProgress(100);
            }
        }

        // Called even when the issue is null, which performIssueUpdated skips.
        performIssueUpdated(issue);

        performIssuesUpdated();

    }

    @Override
    public void onProgressChanged(String id, HashMap<String, Object> metadatas,
                                  int globalProgress, int firstPartProgress) {

        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk issue = getIssueKiosk(issueId);
        if (issue != null) {
            SourceKiosk source = issue.getSourceKiosk(sourceId);
            if (source != null) {
                source.setDownloadStarted(true);
                source.setDownloading(true);
                source.setDownloadStarted(true);

                source.setDownloading(true);

                // Both progress values are taken as reported, with no check that they rise or stay
                // in range.
                source.setFirstPartDownloadProgress(firstPartProgress);
                source.setGlobalDownloadProgress(globalProgress);
            }
        }

        performIssueUpdated(issue);

        performIssuesUpdated();

    }

    @Override
    public void onCanceled(String id, HashMap<String, Object> metadatas) {

        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk issue = getIssueKiosk(issueId);

        // Multipart downloads clear their stored hash to an empty string on cancel;
        // onExceptionOccurred stores null instead.
        if (issue != null) {
            if (issue.getSourceKiosk(sourceId).getKind() == SourceInfo.SourceKind.MULTI_PART) {
                SettingsManager.addIssueHash(_context, issueId, sourceId, "");
            }
        }

        if (issue != null) {
            // Restores flags and progress after the cancel, which also ends the cancelling state
            // set by cancelDownload.
            resetDownloadState(issue, sourceId);
        }

    }

    @Override
    public void onCompleted(String id, HashMap<String, Object> metadatas) {
        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk issue = getIssueKiosk(issueId);
        if (issue != null) {
            SourceKiosk source = issue.getSourceKiosk(sourceId);
            if (source != null) {

                // Completion sets every flag to its final state, whatever progress was reported
                // before.
                source.setDownloadStarted(false);
                source.setDownloading(false);
                source.setDownloadCancelling(false);
                source.setFirstPartDownloadProgress(100);
                source.setGlobalDownloadProgress(100);

                source.setDownloaded(true);
                source.setReadable(true);
            }
        }

        performIssueUpdated(issue);

        performIssuesUpdated();
    }

    @Override
    public void onExceptionOccurred(String id, HashMap<String, Object> metadatas,
                                    Exception exception) {
        String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk issue = getIssueKiosk(issueId);

        if (issue != null) {
            // The hash is cleared and the state reset before the error is reported.
            SettingsManager.addIssueHash(_context, issueId, sourceId, null);
            resetDownloadState(issue, sourceId);
        }

        if (exception != null) {
            // Cancellations are not reported; any other exception reaches listeners as an
            // IssueNotFoundError, whatever its actual cause.
            if (!(exception instanceof CancellationException)) {
                ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.IssueNotFoundError);
                performIssuesErrorOccurred(error);
            }
        }
    }

    @Override
    public void onMemoryUpdateIssue() {
        // A memory update reloads the whole list from the database.
        updateIssuesKioskFromDB();
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public void setIssuesControllerListener(IssueControllerListener issuesControllerListener) {
        if (issuesControllerListener != null) {
            if (!_issuesControllerListener.contains(issuesControllerListener)) {
                _issuesControllerListener.add(issuesControllerListener);
            }

        }
    }

    /**
     * Every listener receives the live _issuesList, not a copy.
     */
    protected void performIssuesUpdated() {
        for (IssueControllerListener listener : _issuesControllerListener) {
            listener.onIssuesUpdated(_issuesList);
        }
    }

    protected void performIssuesErrorOccurred(ConnectionError connectionError) {
        for (IssueControllerListener listener : _issuesControllerListener) {
            listener.onIssuesErrorOccurred(connectionError);
        }
    }

    protected void performLockUserInterface(boolean lock) {
        for (IssueControllerListener listener : _issuesControllerListener) {
            listener.onLockUserInterface(lock);
        }
    }

    /**
     * Receives the path chosen in launchReader, legacy or zave, after the reader listeners have
     * been told.
     */
    protected abstract void onReaderCalled(Activity activity, IssueKiosk issue, String sourceId, String zaveId, String zavePath, Map<String, Object> readerExtras);

    /**
     * Called on a background thread by updateIssuesKioskFromDB.
     */
    protected abstract List<Issue> getIssues();

    /**
     * Called on a background thread once the first list load of initialize has finished.
     */
    protected abstract void updateIssues();

    /**
     * Called once per download that performDownload actually starts, with the preview flag of the
     * source.
     */
    protected abstract TaskInfo getTaskInfoDownloader(IssueKiosk issue, boolean isPreview);

    /**
     * Called on whichever thread triggered the notification; list updates pass the live list.
     */
    public interface IssueControllerListener {
        void onIssuesUpdated(List<IssueKiosk> issueKioskList);

        void onIssuesErrorOccurred(ConnectionError connectionError);

        void onLockUserInterface(boolean lock);
    }

    /**
     * Called on the main thread after the deleted source's state has been reset and broadcast.
     */
    public interface OnDeletedListener {
        void onDeleted();
    }

    /**
     * Called on the main thread after _issuesList has been refilled, with that list.
     */
    public interface OnIssuesUpdated {
        void onIssuesUpdated(List<IssueKiosk> issueKioskList);
    }


}
