/*
 * Builds and launches the document reader for a kiosk issue. startReader runs the loose extras map
 * through the get* helpers to get typed reader settings, and copies those plus app configuration
 * into a ReaderFactory. It then sets up a process-wide annotations controller and starts the
 * reader asynchronously. Touch input is locked before that start and unlocked 2000 ms after the
 * activity is started, or at once if the document type cannot be determined. The other static
 * helpers show toasts, open mail and web intents, record the last reading in preferences chosen by
 * account, and send analytics events.
 */
package com.ralvavan.afdptemplatemodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.annotation.AnnotationsController;
import com.ralvavan.afdptemplatemodule.utils.share.ModuleReaderShareImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.education.model.TincanData;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.fanga.ComicsSettings;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.io.IOUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class KioskUtils {

    /**
     * Marker keys: onDocTypeDetermined checks only whether the key is present in extras, never its
     * value.
     */
    public static final String FROM_EXTERNAL_LINK_EXTRA = "FROM_EXTERNAL_LINK_EXTRA";
    public static final String FINISH_AND_RELAUNCH_EXISTING_EXTRA = "FINISH_AND_RELAUNCH_EXISTING_EXTRA";

    private static final String TAG = "KioskUtils";

    public static final int REQUEST_CODE_READER = 4816;

    /**
     * Created lazily by the first startReader call and kept in a static field, so its listeners
     * are registered on KioskKitController only once. It is built from the application context, so
     * it is not tied to the launching activity.
     */
    private static AnnotationsController _annotationsController = null;

    /**
     * extras may be null. Every helper below then returns null and no per-launch options are
     * added. The same map is read again later inside the asynchronous callback, so later changes
     * to it by the caller can affect the intent flags.
     */
    public static void startReader(@NonNull final Activity activity, @NonNull final IssueKiosk issue, @NonNull final String titleId, @NonNull final String issueId, @NonNull String readingUrl, @Nullable final Map<String, Object> extras) {


        // The stored hash and the issue id are passed together as integrity info, so the reader
        // can check the downloaded content against them.
        final String hashCode = SettingsManager.getIssueHash(activity, issue.getId());

        KioskKitController kioskKitController = KioskKitController.getInstance(activity);

        // Each getter returns null when extras is null, empty or lacks its key. This is why every
        // putExtra below is guarded by a null check.
        ReaderLocation readerLocation = getReaderLocation(extras);
        QuizzConnectionData quizzConnectionData = getEducationData(extras);
        AnnotationsSettings annotationsConnectionData = getAnnotationsData(extras);
        UserData userData = getUserData(extras);
        IssueData issueData = getIssueData(extras);
        ComicsSettings comicsData = getComicsData(extras);
        String[] glasspaneBars = getGlasspaneBars(extras);

        final IReaderFactory readerFactory = new ReaderFactory(activity, readingUrl);
        readerFactory.putExtraIntegrityInfo(hashCode, issue.getId());
        readerFactory.putExtra("ExtraUniqueZaveID", issueId);

        // Clipping is offered only for non-preview sources and only when the navigation clipping
        // tab is enabled. getSourceKiosk(titleId) must return a non-null source, or this line
        // throws.
        if (issue.getSourceKiosk(titleId).getType() != SourceInfo.SourceType.PREVIEW &&
                KioskParams.isNavigationClippingTabEnabled(activity)) {
            readerFactory.putExtra("ExtraOptionClippingActivity", "com.ralvavan.afdptemplatemodule.clipping.KioskClippingActivity");
            readerFactory.putExtra("ExtraOptionClippingGestureEnable", KioskParams.isNavigationClippingTabEnabled(activity));
        }
        readerFactory.putExtra("ExtraOptionUserScalable", KioskParams.isReaderZoomEnabled(activity));
        readerFactory.putExtra("ExtraOptionFitInBestLayout", KioskParams.isReaderFitInBestLayoutEnable(activity));
        // getGuiFile returns null when the configured asset is missing or empty, and that null is
        // passed to the reader as is.
        readerFactory.putExtra("ExtraOptionGui", KioskUtils.getGuiFile(activity));
        readerFactory.putExtra("ExtraShareListener", ModuleReaderShareImpl.class);
        readerFactory.putExtra("ExtraDeepLinkHandler", "com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleDeepLinkHandler");


        if (readerLocation != null) {
            readerFactory.putExtra("readerLocation", readerLocation);
        }


        if (quizzConnectionData != null) {
            readerFactory.putExtra("ExtraQuizzConnectionModel", quizzConnectionData);
            readerFactory.putExtra("ExtraQuizzRequestController", "com.ralvavan.library.tincan.WebServerRequestController");
        }

        if (userData != null) {
            readerFactory.putExtra("ExtraUserData", userData);
        }

        if (issueData != null) {
            readerFactory.putExtra("ExtraIssueData", issueData);
        }

        if (comicsData != null) {
            readerFactory.putExtra("ExtraComicsSettings", comicsData);
        }

        // The value is cast to String, so a different type stored under this key throws
        // ClassCastException.
        if (extras != null && extras.containsKey("ExtraEndOfReadingView")) {
            readerFactory.putExtra("ExtraEndOfReadingView", (String) extras.get("ExtraEndOfReadingView"));
        }

        // An explicit bar list takes precedence. The resource flag enables the default glasspane
        // only when no bars were supplied.
        if (glasspaneBars != null) {
            readerFactory.putExtra("ExtraGlasspaneBars", glasspaneBars);
        } else {
            if (activity.getResources().getBoolean(R.bool.afsmt_activate_glasspane)){
                readerFactory.enableGlasspane();
            }
        }

        // Only runs when the caller passed a map, and it writes into that map, so the map must be
        // mutable. annotationsConnectionData is read again from extras so this launch uses the
        // entry.
        if (extras != null && kioskKitController.getAnnotationData() != null) {
            extras.put("READER_EXTRA_ANNOTATION_DATA", kioskKitController.getAnnotationData());
            annotationsConnectionData = getAnnotationsData(extras);
        }

        // Only the first launch creates the controller, registers it as a listener and calls
        // onLoginCompleted. Later launches reuse the same instance.
        if (_annotationsController == null) {
            _annotationsController = new AnnotationsController(activity.getApplicationContext());
            kioskKitController.addKioskKitConnectionListener(_annotationsController);
            kioskKitController.addKioskKitControllerListener(_annotationsController);
            _annotationsController.onLoginCompleted(kioskKitController);
        }

        // Runs on every launch, including when the controller is reused, so annotations are
        // re-initialised and synchronised before each reader start.
        _annotationsController.init(kioskKitController);
        _annotationsController.synchronize();

        if (annotationsConnectionData != null) {
            readerFactory.putExtra("ExtraAnnotationConnectionModel", annotationsConnectionData);
        }

        // Both listener paths below release this lock: the success path after a 2000 ms delay, the
        // failure path immediately.
        TouchLocker.getInstance().lock();

        readerFactory.start(new IReaderFactory.EventsListener<Intent>() {
            @Override
            public void onDocTypeDetermined(final Intent intent) {
                ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("reader");

                // When the resolved component is the generic reader, the intent is redirected to
                // ReaderPrivateActivity. Any other reader component is launched unchanged.
                if(intent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity")) {
                    intent.setClass(activity, ReaderPrivateActivity.class);
                }

                if (extras != null) {

                    // setFlags replaces all flags rather than adding to them. If both marker keys
                    // are present, the CLEAR_TOP call runs second and leaves only
                    // FLAG_ACTIVITY_CLEAR_TOP. The two flags here are distinct bits, so adding
                    // them with + gives the same result as OR.
                    if (extras.containsKey(FROM_EXTERNAL_LINK_EXTRA)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    if (extras.containsKey(FINISH_AND_RELAUNCH_EXISTING_EXTRA)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }

                // The unlock is timed from this point, 2000 ms, not from when the reader activity
                // actually appears.
                SafeHandler.getInstance().createHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TouchLocker.getInstance().unlock();
                    }
                }, 2000);

                activity.startActivity(intent);
            }

            @Override
            public void onDocTypeDeterminationException(Exception e) {
                TouchLocker.getInstance().unlock();
                // The exception message is inserted into the localised error string. A null
                // message appears as the text "null".
                String errorMessage = String.format(activity.getString(R.string.afdpreader_fatal_error_cant_find_reader), e.getMessage());
                DialogUtils.showSimpleDialog(activity, R.style.ThemeLightAlertDialog, -1, activity.getString(R.string.afdpreaderengine_dialog_title_error), errorMessage, null);
                e.printStackTrace();
            }
        });
    }

    @Nullable
    public static ReaderLocation getReaderLocation(@Nullable Map<String, Object> extras) {

        ReaderLocation result = null;

        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("clippingArticleIndex") && extras.containsKey("clippingPageInex") && extras.containsKey("clippingSpreadIndex")) {
                result = new PagePositionLocation((int) extras.get("clippingArticleIndex"), (int) extras.get("clippingSpreadIndex"), (int) extras.get("clippingPageInex"));
            } else if (extras.containsKey("readerLocation")) {
                result = (ReaderLocation) extras.get("readerLocation");
            }
        }

        return result;
    }

    @Nullable
    public static QuizzConnectionData getEducationData(@Nullable Map<String, Object> extras) {

        QuizzConnectionData quizzConnectionData = null;

        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("READER_EXTRA_EDUCATION_DATA")) {
                EducationData educationData = (EducationData) extras.get("READER_EXTRA_EDUCATION_DATA");
                quizzConnectionData = new QuizzConnectionData();
                if (educationData instanceof TincanData) {
                    quizzConnectionData.setEndPoint(((TincanData) educationData).getEndpoint());
                    quizzConnectionData.setUserName(((TincanData) educationData).getUserName());
                    quizzConnectionData.setPassword(((TincanData) educationData).getPassword());

                    String email;

                    email = ((com.ralvavan.dp.connection.UserData) extras.get("READER_EXTRA_USER_DATA")).getAccount().getMail();

                    quizzConnectionData.setActorMail(email);
                    quizzConnectionData.setActorName(email);
                }
            } else if (extras.containsKey("ExtraQuizzConnectionModel")) {
                quizzConnectionData = (QuizzConnectionData) extras.get("ExtraQuizzConnectionModel");
            }
        }

        return quizzConnectionData;
    }

    @Nullable
    public static AnnotationsSettings getAnnotationsData(@Nullable Map<String, Object> extras) {

        AnnotationsSettings annotationSettings = null;

        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("READER_EXTRA_ANNOTATION_DATA")) {
                AnnotationData annotationData = (AnnotationData) extras.get("READER_EXTRA_ANNOTATION_DATA");
                annotationSettings = new AnnotationsSettings();
                annotationSettings.setSynchServiceClassName(AnnotationsController.getSynchronizationServiceFactory(annotationData.getClass()).getName());
                annotationSettings.setDistantSettings(annotationData.getMetaData());
            } else if (extras.containsKey("ExtraAnnotationConnectionModel")) {
                annotationSettings = (AnnotationsSettings) extras.get("ExtraAnnotationConnectionModel");
            }
        }

        return annotationSettings;
    }

    @Nullable
    public static UserData getUserData(@Nullable Map<String, Object> extras) {

        UserData userData = null;

        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("READER_EXTRA_USER_DATA")) {
                com.ralvavan.dp.connection.UserData userDataExtra = (com.ralvavan.dp.connection.UserData) extras.get("READER_EXTRA_USER_DATA");
                userData = new UserData();
                userData.setLogin(userDataExtra.getAccount().getMail());
                userData.setCryptedLogin(userDataExtra.getAccount().getCryptedMail());
            }
        }

        return userData;
    }

    @Nullable
    public static IssueData getIssueData(@Nullable Map<String, Object> extras) {

        IssueData issueData = null;

        if (extras != null && !extras.isEmpty()) {
            if (extras.containsKey("READER_EXTRA_ISSUE_DATA")) {
                IssueKiosk issueExtra = (IssueKiosk) extras.get("READER_EXTRA_ISSUE_DATA");
                issueData = new IssueData();
                issueData.setIssueId(issueExtra.getId());
                issueData.setTitleID(issueExtra.getTitleBundleId());
                issueData.setIssueName(issueExtra.getName());
                if (issueExtra.getTitle() != null) {
                    issueData.setTitleName(issueExtra.getTitle().getName());
                } else if(!TextUtils.isEmpty(issueExtra.getTitleName())) {
                    issueData.setTitleName(issueExtra.getTitleName());
                }
            }
        }

        return issueData;
    }

    @Nullable
    public static ComicsSettings getComicsData(@Nullable Map<String, Object> extras) {
        return extras != null && !extras.isEmpty() && extras.containsKey("ExtraComicsSettings") ? (ComicsSettings) extras.get("ExtraComicsSettings") : null;
    }

    @Nullable
    public static String getGuiFile(Context context) {
        InputStream inputStream = null;

        String customGuiFile = null;

        try {
            inputStream = context.getResources().getAssets().open(KioskParams.getReaderGuiPath(context));
            if (inputStream.read() != -1) {
                customGuiFile = KioskParams.getReaderGuiPath(context);
            }

        } catch (IOException e) {
            Log.e(TAG, "Asset GUI file:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                IOUtils.closeQuietly(inputStream);
            }
        }

        return customGuiFile;
    }

    @Nullable
    public static String[] getGlasspaneBars(@Nullable Map<String, Object> extras) {
        return extras != null && !extras.isEmpty() && extras.containsKey("ExtraGlasspaneBars") ? (String[]) extras.get("ExtraGlasspaneBars") : null;
    }

    public static void toastUnimplementedFeatured(Context context) {
        Toast.makeText(context, R.string.feature_not_implemented, Toast.LENGTH_SHORT).show();
    }

    public static void toastInternetUnavailable(Context context) {
        Toast.makeText(context, R.string.check_your_internet_connectivity, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null instead of throwing when the context or its resources are null, so callers must
     * handle a null drawable.
     */
    public static Drawable createDrawableIcon(Context ctx, int ressource) {
        if (ctx != null && ctx.getResources() != null) {
            return ctx.getResources().getDrawable(ressource);
        } else {
            return null;
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail. The subject and
     * body go in the standard extras.
     */
    public static void sendMail(Context context, String emailAddress, CharSequence subject, CharSequence text) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Only acquired issues are recorded. Preferences are scoped to the account's encrypted mail
     * when it is non-empty, and fall back to the default store otherwise. KioskKitController must
     * already hold user data with an account, or this throws.
     */
    public static void saveLastReading(Activity activity, IssueKiosk issueKiosk) {

        if (issueKiosk.isAcquired()) {
            com.ralvavan.dp.connection.UserData userData = KioskKitController.getInstance(activity).getUserData();
            ModuleSharedPrefManager sharedPrefManager;
            String cryptedMail = userData.getAccount().getCryptedMail();
            if (!TextUtils.isEmpty(cryptedMail)) {
                sharedPrefManager = new ModuleSharedPrefManager(activity, cryptedMail);
            } else {
                sharedPrefManager = new ModuleSharedPrefManager(activity);
            }
            sharedPrefManager.saveLastReading(issueKiosk.getId());
        }
    }

    /**
     * Opens the URI with whatever app handles ACTION_VIEW for it, with no extra intent flags
     * added.
     */
    public static void goToWeb(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * The issue name is used both as the category and as a property key whose value is the issue
     * id. For example, an issue named "Spring" with id "42" and action "open" sends
     * CATEGORY=Spring, ACTION=open, Spring=42.
     */
    public static void sendAnalyticsEvents(IssueKiosk issueKiosk, String action) {
        DefaultAnalyticsEvent event = new DefaultAnalyticsEvent();
        event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY.name(), issueKiosk.getName());
        event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION.name(), action);
        event.putProperty(issueKiosk.getName(), issueKiosk.getId());
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(event);
    }

}
