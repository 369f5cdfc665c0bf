package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.issues.IssuesController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.RightBottomShadowImageProcessor;
import com.ralvavan.utils.notifications.NotificationStackWrapper;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.google.gson.JsonArray;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Receives push notifications.
 * Creates a notification from each push and launches the download of the new issue when background download is allowed.
 *
 */
public class PushReceiver implements PushNotificationListener, KioskKitControllerListener
{
    private static final String LOG_TAG = "PushReceiver";

    @NonNull
    private Context _context;
    /**
     * Pushes waiting for a KioskKit login; entries are added only in startDownloadInBackground
     * when the controller is not connected, replayed in onLoginCompleted and removed by issue id
     * in removePendingDownload.
     */
    private List<PushData> _pendingDownloads;

    /**
     * Preference file and key for the background-download switch; a value that was never written
     * reads as true.
     */
    private static final String PUSH_PREF = "PushNotificationPreferences";
    private static final String KEY_ALLOW_DOWNLOAD_IN_BACKGROUND = "AllowDownloadInBackground";

    public static final String EXTRA_PUSH_TITLE = "extra_push_title";
    public static final String EXTRA_PUSH_ISSUE = "PUSH_INTENT_ISSUE_ID_KEY";
    public static final String EXTRA_PUSH_RECEIVED = "PUSH_INTENT_KEY";
    /**
     * Each intent built here gets a fresh random UUID under this key, so two notifications never
     * carry the same push id.
     */
    public static final String EXTRA_PUSH_ID = "extra_push_id";
    /**
     * Chooses in downloadZave between IssueController.getZaveId and IssuesController.getZaveId,
     * which yields the id a download is stored and checked under.
     */
    public static boolean USE_LEGACY_ZAVE_ID = true;
    /**
     * When true, downloadIssueData asks for the issue by title id alone and the push's issue id is
     * not sent.
     */
    public static boolean MULTITLESUBSCRIPTION = false;

    private KioskKitController _kioskKitController;

    /**
     * When both controllers are set, downloadZave registers only sIssueController as the download
     * listener.
     */
    public static IssueController sIssueController;
    public static IssuesController sIssuesController;

    /**
     * When null, downloadZave downloads the source returned with the issue instead of searching
     * for a best source by type and format.
     */
    public static PushReceiverDownloadParams sDownloadParams;

    /**
     * If you set a {@link com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory} here, the TaskInfo create at this occasion will
     * be the one use for the download
     */
    public static TaskInfoPushFactory sTaskInfoFactory;
    /**
     * NOTIFICATION_ICON is decoded as the large icon and also used as the progress icon in the
     * default TaskInfo; a null launcher class leaves push notifications with an intent that has no
     * target and no extras.
     */
    public static int NOTIFICATION_ICON;
    public static int NOTIFICATION_ICON_SMALL;
    public static String NOTIFICATION_APP_NAME;
    public static Class<?> NOTIFICATION_ACTIVITY_LAUNCHER_CLASS;


    public Context getContext() {
        return _context;
    }

    /**
     * Public constructor. Context is mandatory for display a new notification and launch download.
     * @param context Application context.
     */
    public PushReceiver(@NonNull Context context)
    {
        _context = context;
        _pendingDownloads = new ArrayList<>();
    }

    @Override
    public boolean onPushNotificationReceived(Map<String, String> dataMap)
    {
        // A payload PushData cannot parse is reported as not handled by returning false; every
        // parsed payload returns true.
        PushData pushData = PushData.from(dataMap);
        if (pushData == null)
        {
            return false;
        }

        // Three cases: content available and download allowed shows a notification unless silent
        // and then downloads; content available with download disabled only notifies; any other
        // push only notifies.
        if (pushData.isContentAvailable() && isDownloadInBackgroundAllowed(_context))
        {
            Log.i(LOG_TAG, "PushController is Content available (is subscribed : " + pushData.isSubscriber()+", isTester : "+ ConnectionHelper.getInstance(_context).isTester() + ")");

            // Display a notification only if it's not a silent push
            if (!isSilentPush(pushData))
            {
                startNotification(pushData);
            }

            // First check if the current user is a tester.
            // Then check if the current user is a subscriber.
            // Else download the issue data directly.
            if (ConnectionHelper.getInstance(_context).isTester())
            {
                downloadIssueData(pushData);
            }
            else if (pushData.isSubscriber()) 
            {
                startDownloadInBackground(pushData);
            }
            else
            {
                downloadIssueData(pushData);
            }
        }
        else if (pushData.isContentAvailable())
        {
            Log.i(LOG_TAG, "PushController is Adaptative");
            startNotification(pushData);
        }
        else
        {
            Log.i(LOG_TAG, "PushController is Notification");
            startNotification(pushData);
        }
        return true;
    }

    /**
     * Start a notification to be display by the system.
     * @param pushData The data received from the push manager.
     */
    public void startNotification(@NonNull PushData pushData) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context);
        // BitmapFactory returns null when the resource cannot be decoded, in which case the
        // notification keeps no large icon.
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(_context.getResources(), NOTIFICATION_ICON);
        if (largeIconBitmap != null)
        {
            mBuilder.setLargeIcon(largeIconBitmap);
        }
        mBuilder.setSmallIcon(NOTIFICATION_ICON_SMALL);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(NOTIFICATION_APP_NAME);
        mBuilder.setContentText(pushData.getMessage());
        mBuilder.setTicker(pushData.getMessage());

        // Vibration is set only when the permission is granted; the pattern waits 0 ms, vibrates
        // 500 ms, pauses 250 ms and vibrates 500 ms.
        if (_context.checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED)
        {
            long[] vibrate = {0, 500, 250, 500};
            mBuilder.setVibrate(vibrate);
        }

        // Define the intent that will send back on client when the user will click on the notification
        Intent newIntent = new Intent();
        if (NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null)
        {
            newIntent.setClass(_context, NOTIFICATION_ACTIVITY_LAUNCHER_CLASS);
            newIntent.putExtra(EXTRA_PUSH_RECEIVED, true);
            newIntent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            String titleId = pushData.getTitleId();
            String issueId = pushData.getIssueId();
            // Title and issue extras are added together or not at all, so the launched activity
            // never receives one without the other.
            if (!TextUtils.isEmpty(titleId) && !TextUtils.isEmpty(issueId))
            {
                newIntent.putExtra(EXTRA_PUSH_TITLE, titleId);
                newIntent.putExtra(EXTRA_PUSH_ISSUE, issueId);
            }
        }
        else
        {
            Log.w(LOG_TAG, "Launcher Class not set properly");
        }

        // date prefix for stacked notifications
        String datePrefix = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + " - ";
        // Line shown for this push inside the stack; with no issue name the message is used, so a
        // push with message "New issue" and no name shows "New issue".
        String issueName = StringUtils.firstNonNullOrEmpty(pushData.getIssueName(), pushData.getMessage());

        // If it is content pushes, display them
        if (pushData.isContentAvailable())
        {
            // Content pushes and alerts are stacked under two separate ids; the same id is used to
            // load the displayed list and to post, so the count below matches the stack it joins.
            JsonArray displayedNotifications = NotificationStackWrapper.loadDisplayedNotifications(_context, 11721612);
            // With two notifications already shown the count is 3 and the formatted plural title
            // replaces the app name; with none shown the count is 1 and the app name stays as
            // title.
            int numberOfNotifications = displayedNotifications.size() + 1; // we're adding this new notification to the stack
            String bigTitle = String.format(Locale.getDefault(), _context.getResources().getString(R.string.push_new_issues), numberOfNotifications);
            if (numberOfNotifications > 1)
            {
                mBuilder.setContentTitle(bigTitle);
            }

            Log.i(LOG_TAG, "send notifications on new content channel");
            NotificationStackWrapper.postStackedNotification(
                _context,
                11721612,
                    mBuilder,
                NOTIFICATION_ICON,
                NOTIFICATION_ICON_SMALL,
                -1,
                bigTitle,
                datePrefix,
                issueName,
                    NOTIFICATION_APP_NAME,
                newIntent,
                null);
        }
        else
        {
            // Alert stack, handled the same way as the content stack above but with its own id and
            // title string.
            JsonArray displayedNotifications = NotificationStackWrapper.loadDisplayedNotifications(_context, 11721611);
            int numberOfNotifications = displayedNotifications.size() + 1; // we're adding this new notification to the stack
            String bigTitle = String.format(Locale.getDefault(), _context.getResources().getString(R.string.push_new_alerts), numberOfNotifications);
            if (numberOfNotifications > 1)
            {
                mBuilder.setContentTitle(bigTitle);
            }

            Log.i(LOG_TAG, "send notifications on alert channel");
            NotificationStackWrapper.postStackedNotification(
                _context,
                11721611,
                    mBuilder,
                NOTIFICATION_ICON,
                NOTIFICATION_ICON_SMALL,
                -1,
                bigTitle,
                datePrefix,
                issueName,
                    NOTIFICATION_APP_NAME,
                newIntent,
                null);
        }
    }

    /**
     * Set and start to download a new issue
     * @param pushData Downloadable issue push data
     */
    public void startDownloadInBackground(final PushData pushData)
    {
        _kioskKitController = KioskKitController.getInstance(_context);

        // The decision waits for the asynchronous initialization check; when initialization fails
        // the push is only logged and never queued or downloaded.
        _kioskKitController.isInitialized(new OnKioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean isInitialized) {
                if (isInitialized)
                {
                    if (_kioskKitController.isConnected())
                    {
                        downloadIssueData(pushData);
                    }
                    else
                    {
                        // The push is queued before connecting so that onLoginCompleted finds it,
                        // and the listener is registered before connect so the login callback is
                        // not missed.
                        _pendingDownloads.add(pushData);
                        initControllers();
                        _kioskKitController.addKioskKitControllerListener(PushReceiver.this);
                        _kioskKitController.connect();
                    }
                }
                else
                {
                    Log.e(LOG_TAG, "KioskKit initialization error : ");
                }
            }
        });
    }

    /**
     * Set if it's allowed in the settings of the application to download item from push without user
     * manual download from the app. Default value in the app is true.
     * @param context {@link Context} (mandatory)
     * @param isAllowed Boolean value if it's allowed in the application to download.
     */
    public static void allowDownloadInBackground(@NonNull Context context, boolean isAllowed)
    {
        // apply stores the value asynchronously, so the change is visible in memory right away but
        // may reach disk later.
        SharedPreferences sharedPref = context.getSharedPreferences(PUSH_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(KEY_ALLOW_DOWNLOAD_IN_BACKGROUND, isAllowed);
        editor.apply();
    }

    /**
     * Get a boolean value if it's allowed in the settings of the application to download item from push without user
     * manual download from the app.
     * @param context {@link Context} (mandatory)
     * @return boolean Value  
     */
    public static boolean isDownloadInBackgroundAllowed(@NonNull Context context)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(PUSH_PREF, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(KEY_ALLOW_DOWNLOAD_IN_BACKGROUND, true);
    }

    @Override
    public void onLoginCompleted(KioskKitController sender)
    {
        // Each queued push is replayed through the normal download path; entries leave the queue
        // later in removePendingDownload, once downloadZave reaches them.
        for (PushData pushData : _pendingDownloads)
        {
            downloadIssueData(pushData);
        }
    }

    /**
     * The remaining controller callbacks are deliberately empty: only a completed login matters to
     * this receiver.
     */
    @Override
    public void onLoginFailed(KioskKitController sender, ConnectionError connError) {}
    @Override
    public void onIssueListUpdated(KioskKitController sender) {}
    @Override
    public void onIssueContentUpdated(KioskKitController sender, Issue retrievedIssue) {}
    @Override
    public void onError(KioskKitController sender, ConnectionError error) {}
    @Override
    public void canRemoveDataForIssue(List<Issue> listOfIssue) {}

    /**
     * Sets global KioskKit state before connecting: the handler, multi-part access, and the image
     * cache directory pointed at the cover file path.
     */
    private void initControllers ()
    {
        // Init kioskKit
        KioskKitController.initHandler();
        KioskKitController.MULTI_PART_ACCESS = true;
        ImageLoader.CACHE_SDCARD_DIR_PATH = KioskConstants.buildCoverFilePath(_context, "");
    }

    /**
     * Requests the issue and its source, then downloads only when the request succeeds and both
     * are non-null; on failure or a null result the push stays in _pendingDownloads because
     * downloadZave is not reached.
     */
    private void downloadIssueData(@NonNull final PushData pushData)
    {
        // Test if kiosk kit is initialized
        _kioskKitController = KioskKitController.getInstance(_context);
        _kioskKitController.isInitialized(new OnKioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean isInitialized) {

                if (MULTITLESUBSCRIPTION)
                {
                    _kioskKitController.requestIssueAndSourceForTitle(pushData.getTitleId(), new KioskKitIssueAndSourceListener() {
                        @Override
                        public void onIssueAndSourceRetrieved(Issue issue, SourceInfo source, ConnectionError error) {
                            if (ConnectionError.isSuccess(error))
                            {
                                Log.i(LOG_TAG, "issueAndSource done");
                                if (issue != null && source != null)
                                {
                                    downloadZave(pushData, issue, source);
                                }
                            }
                            else
                            {
                                Log.e(LOG_TAG, "requestIssueAndSource error : " + error.getMessage());
                            }
                        }
                    });
                }
                else
                {
                    _kioskKitController.requestIssueAndSource(pushData.getIssueId(), pushData.getTitleId(), new KioskKitIssueAndSourceListener() {
                        @Override
                        public void onIssueAndSourceRetrieved(Issue issue, SourceInfo source, ConnectionError error) {
                            if (ConnectionError.isSuccess(error))
                            {
                                Log.i(LOG_TAG, "issueAndSource done");
                                if (issue != null && source != null)
                                {
                                    downloadZave(pushData, issue, source);
                                }
                            }
                            else
                            {
                                Log.e(LOG_TAG, "requestIssueAndSource error : " + error.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the cover thumbnail through an off-screen AsyncImageView; reload starts the load of
     * the URL built by getCoverThumbnailUrl.
     */
    private void downloadIssueCoverThumbnail(Issue issue) {
        // Download issue thumbnail
        AsyncImageView imageView;
        imageView = new AsyncImageView(_context);
        imageView.setUrl(getCoverThumbnailUrl(_context, issue));
        imageView.reload();
    }

    private static String getCoverThumbnailUrl(Context context, @NonNull Issue issue)
    {
        // The cover is requested as a square 50 dp on each side, converted to pixels, for the
        // given cover ids and issue version.
        int iconSide = Pixels.convertDipsToPixels(50);
        return CoverManager.getInstance(context).getUrlProvider().setIds(issue.getCoverIdList()).setSize(new Point(iconSide, iconSide)).setVersion(issue.getVersion()).getImageURL();
    }

    /**
     * Starts the zave download for an issue unless it is already stored, then clears the matching
     * pending pushes in every case.
     */
    private void downloadZave(@NonNull PushData pushData, @NonNull Issue issue, @NonNull SourceInfo source)
    {
        // Download the new issue if it's not already downloaded
        ZaveDownloadManager zaveManager = ZaveDownloadManager.getInstance(_context);
        // Two checks guard the download: this one by plain issue id, and a later one by the zave
        // id built from issue and source.
        if (!zaveManager.isDownloaded(issue.getId()))
        {
            Source sourceToDownload = null;

            // A best source matching the configured type and format is tried first; when no params
            // are set or nothing matches, the source from the response is wrapped instead.
            if (sDownloadParams != null)
            {
                sourceToDownload = IssueController.getBestSource(_context, new IssueKiosk(issue), sDownloadParams._sourceType, sDownloadParams._sourceFormat);
            }

            if (sourceToDownload == null)
            {
                sourceToDownload = new Source(issue, source);
            }

            // The hash is stored per issue and source only when non-empty.
            if (!TextUtils.isEmpty(sourceToDownload.getHash()))
            {
                SettingsManager.addIssueHash(_context, issue.getId(), sourceToDownload.getId(), sourceToDownload.getHash());
            }

            if (sIssueController != null) {
                // Add the controller as listener
                zaveManager.addListener(sIssueController);
            } else if (sIssuesController != null) {
                // Add the controller as listener
                zaveManager.addListener(sIssuesController);
            }

            // Download the new zave
            String zaveId;
            if (USE_LEGACY_ZAVE_ID)
            {
                zaveId = IssueController.getZaveId(issue, sourceToDownload.getId());
            }
            else
            {
                zaveId = IssuesController.getZaveId(new IssueKiosk(issue), sourceToDownload.getId());
            }

            // The version is saved before the zave-id check, so it is recorded even when that zave
            // already exists.
            IssueController.saveLastVersionNumber(_context, issue, sourceToDownload);
            if (!zaveManager.isDownloaded(zaveId))
            {
                // A PREVIEW source switches the default success text to the preview variant.
                TaskInfo taskInfo = getTaskInfoDownloader(_context, issue, sourceToDownload.getType() == SourceInfo.SourceType.PREVIEW);

                // if a silent push, blank the success notification
                if (isSilentPush(pushData)) {
                    taskInfo.setSuccess("", "", null, "", "", "");
                }

                HashMap<String, Object> metadata = new HashMap<>();
                metadata.put("IssueId", issue.getId());
                metadata.put("SourceId", sourceToDownload.getId());

                // Only a MULTI_PART source is fetched as a multipart zave; any other kind is
                // single-part.
                ZaveDownloadManager.ZaveType type = sourceToDownload.getKind() == SourceInfo.SourceKind.MULTI_PART ? ZaveDownloadManager.ZaveType.MULTIPART : ZaveDownloadManager.ZaveType.SINGLEPART;



                // The tracking event is sent just before the download starts and only when it is
                // actually started.
                trackEvent(issue, sourceToDownload);
                // The DRM info is taken from the fetched source response even when a best source
                // was chosen from the params.
                zaveManager.getZave(_context, zaveId, sourceToDownload.getUrl(), source.getDRM(), taskInfo, type, null, null, sourceToDownload.getParts(), metadata);
            }
        }
        else
        {
            Log.w(LOG_TAG, "Issue already downloaded");
        }

        // Runs even when the issue was already downloaded, so those pushes also leave the queue.
        removePendingDownload(issue.getId());
    }

    public void trackEvent(Issue issue, Source source)
    {
        // Reports a kiosk element event flagged as coming from a push, tied to the issue and the
        // chosen source.
        ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();

        // Track the download triggered by the push
        ISKTracking.StoreEvent downloadStartedStoreEvent = storeTrackingInterface.createKioskElementEvent().setIssueRef(issue).setSourceRef(source).setIsPush(true).setType(13);
        storeTrackingInterface.onTrackEvent(downloadStartedStoreEvent);
    }

    /**
     * Generate ta default task info for zave downloader.
     * @param context {@link Context} (mandatory)
     * @param issue {@link com.ralvavan.dp.kioskkit.model.Issue} (mandatory)
     * @param isPreview Boolean isPreview
     * @return {@link TaskInfo}
     */
    @NonNull
    protected static TaskInfo getTaskInfoDownloader(Context context, @NonNull Issue issue, boolean isPreview)
    {
        TaskInfo taskInfo;
        // A configured factory fully replaces the default TaskInfo built below.
        if (sTaskInfoFactory != null)
        {
            taskInfo = sTaskInfoFactory.getTaskInfo(new IssueKiosk(issue), context);
        }
        else
        {
            int progressIconId = NOTIFICATION_ICON;
            final String notifTag = issue.getId();
            // Passed as the TaskInfo's maximum progress, with the issue id as the notification
            // tag.
            int maxProgress = -1;

            Uri iconBitmapUri = null;
            final String coverURL = getCoverThumbnailUrl(context, issue);

            RightBottomShadowImageProcessor imageProcessor = new RightBottomShadowImageProcessor();
            imageProcessor.setShadowSize(Pixels.convertDipsToPixels(6));
            imageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));

            AsyncImageView.getBitmapIdentifier(coverURL, null, imageProcessor);

            // define the resulting intent that when the the download will be complete
            Intent intentProgressing = new Intent();
            if (NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null)
            {
                intentProgressing.setClass(context, NOTIFICATION_ACTIVITY_LAUNCHER_CLASS);
            }
            // The push extras are set even when no launcher class is configured, in which case the
            // intent has no target class.
            intentProgressing.putExtra(EXTRA_PUSH_RECEIVED, true);
            intentProgressing.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
            intentProgressing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentProgressing.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intentProgressing.putExtra(EXTRA_PUSH_TITLE, issue.getTitle().getId());
            intentProgressing.putExtra(EXTRA_PUSH_ISSUE, issue.getId());

            // The completed state reuses the progressing intent object, and no cancel intent is
            // given.
            Intent intentCompleted = intentProgressing;
            Intent intentCancelled = null;

            String titleForTask = context.getString(R.string.afdpkw_notif_persistent_title);
            String txtForTask = issue.getName();
            String titleForSuccess = issue.getName();
            String txtForSuccess = context.getString(isPreview ? R.string.afdpkw_notif_preview_success_txt : R.string.afdpkw_notif_success_txt);
            String titleForCancel = issue.getName();
            String txtForCancel = context.getString(R.string.afdpkw_notif_failed_txt);
            String titleForException = issue.getName();
            String txtForException = context.getString(R.string.afdpkw_notif_failed_txt);

            taskInfo = new TaskInfo(notifTag, progressIconId, maxProgress, null, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled, titleForTask, txtForTask, titleForSuccess, txtForSuccess, titleForCancel, txtForCancel, titleForException, txtForException);
        }
        return taskInfo;
    }

    /**
     * Removes every queued push whose issue id equals the given one, skipping entries with no
     * issue id; once the queue is empty the receiver stops listening to the controller.
     */
    private void removePendingDownload(String forIssue)
    {
        for (Iterator<PushData> i = _pendingDownloads.iterator(); i.hasNext(); ) {
            PushData pushData = i.next();
            if (pushData != null && pushData.getIssueId() != null && forIssue.contentEquals(pushData.getIssueId()))
            {
                i.remove();
            }
        }

        if (_pendingDownloads.isEmpty())
        {
            Log.i(LOG_TAG, "Pending downloads done !");
            _kioskKitController.removeKioskKitControllerListener(PushReceiver.this);
        }
    }

    /**
     * A push is silent when both its message and its issue name are null or empty.
     */
    private boolean isSilentPush(@NonNull PushData pushData) {
        return (TextUtils.isEmpty(pushData.getMessage()) && TextUtils.isEmpty(pushData.getIssueName()));
    }

    /**
     * Source type and format that downloadZave passes to IssueController.getBestSource; the field
     * defaults are always replaced by the constructor arguments.
     */
    public static class PushReceiverDownloadParams {
        SourceInfo.SourceType _sourceType = SourceInfo.SourceType.CONTENT;
        SourceInfo.SourceFormatType _sourceFormat = SourceInfo.SourceFormatType.UNKNOW;

        public PushReceiverDownloadParams(SourceInfo.SourceType sourceType, SourceInfo.SourceFormatType sourceFormat) {
            this._sourceType = sourceType;
            this._sourceFormat = sourceFormat;
        }

        public SourceInfo.SourceType getSourceType() {
            return _sourceType;
        }

        public void setSourceType(SourceInfo.SourceType sourceType) {
            _sourceType = sourceType;
        }

        public SourceInfo.SourceFormatType getSourceFormat() {
            return _sourceFormat;
        }

        public void setSourceFormat(SourceInfo.SourceFormatType sourceFormat) {
            _sourceFormat = sourceFormat;
        }
    }
}
