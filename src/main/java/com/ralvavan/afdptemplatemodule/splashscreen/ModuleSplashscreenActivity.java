/*
 * Routes the app from launch to its first real screen. onCreate records the start time, creates a
 * UI handler and calls initialize. initialize installs a deep link handler if the kiosk is not
 * initialized, flags deep-link launches as social sharing, and inflates the splash layout only for
 * plain launches. storeKitControllerInitialized is reached from the controller callback or from
 * onResume, and it chooses between the force-login UI, the home activity after a minimum delay,
 * the push activity and the deep link handler. A network receiver, registered only between
 * onResume and onPause, reconnects the controller. Class-based navigation goes through
 * startActivityFromIntentWithParams, which forwards the launch extras and finishes this activity.
 */
package com.ralvavan.afdptemplatemodule.splashscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.afdptemplatemodule.tracking.ModuleTrackingImpl;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleDeepLinkHandler;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.activity.AbstractSplaschscreenActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.util.StoreKitParams;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;

/**
 * Splashscreen which is launched at app launching
 */
public class ModuleSplashscreenActivity extends AbstractSplaschscreenActivity implements AccountDialogFragment.OnAccountDialogListener,OnDeepLinkHandledListener, KioskDialogListener {

    /**
     * Boolean extra that marks a push launch; read by isAnIntentFromPushNotification and
     * startIntentFromPushNotification.
     */
    public static final String PUSH_INTENT_KEY = "PUSH_INTENT_KEY";
    /**
     * String extra holding a pushed issue id; when it is non-empty,
     * startActivityFromIntentWithParams copies it into "EXTRA_ITEM_ID" with Issue as the item
     * class.
     */
    public static final String PUSH_INTENT_ISSUE_ID_KEY = "PUSH_INTENT_ISSUE_ID_KEY";
    /**
     * Set to true by initializeDeepLink when the launch intent carries deep-link params, which
     * sends storeKitControllerInitialized to the deep link handler branch.
     */
    public static final String SOCIAL_SHARING_INTENT_KEY = "SOCIAL_SHARING_INTENT_KEY";

    /**
     * Created lazily by getSplashscreenModuleController; the receiver, click listeners and account
     * callbacks read the field directly, so they rely on initialize having created it during
     * onCreate.
     */
    protected SplashScreenModuleController _splashscreenModuleController;

    /**
     * Uptime at the very start of onCreate; getTimeElapsed measures against it to enforce the
     * minimum splash duration.
     */
    protected long _timeStarted;

    /**
     * startHomeActivity posts its delayed navigation on this handler.
     */
    protected Handler _handler;

    protected PercentRelativeLayout _logoLayout;

    /**
     * Account fragment created on the first layout pass that yields a positive height, then reused
     * by later passes.
     */
    protected Fragment _selectedFragment;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so network updates
     * only arrive while the activity is resumed.
     */
    protected SKNetworkBroadcastReceiver _broadcastReceiver;

    /**
     * Assigned only when onCreateView inflates the splash layout; the force-login and skip-layout
     * code uses it.
     */
    protected View _forceLoginBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so the minimum delay counts from the earliest point of
        // the activity's life.
        _timeStarted = SystemClock.uptimeMillis();

        _handler = SafeHandler.getInstance().createUIHandler();

        super.onCreate(savedInstanceState);

        // initialize creates the controller, which the receiver below and later callbacks read
        // through the field without the lazy getter.
        initialize();

        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        // On a network update it reconnects only once the kiosk kit is initialized, and it hands
        // the coordinator layout found above to the receiver as its container.
        _broadcastReceiver = new SKNetworkBroadcastReceiver(this) {
            @Override
            public void onUpdate(Context context, Intent intent) {
                if(_splashscreenModuleController.isKioskKitInitialized())
                    _splashscreenModuleController.connect();
            }

            @Override
            public View getContainer() {
                return coordinatorLayout;
            }
        };
    }

    /**
     * Looks the logo container up once and caches it in _logoLayout.
     */
    private PercentRelativeLayout getLogoLayout() {
        if (_logoLayout == null) {
            _logoLayout = (PercentRelativeLayout)findViewById(R.id.splash_logo_container);
        }

        return _logoLayout;
    }

    protected View onCreateView() {
        // Inflated with no parent; setContentView attaches it in initialize, and the bottom bar is
        // captured here for the force-login code.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rootLayout = inflater.inflate(R.layout.splashscreen_layout, null, false);
        _forceLoginBottomBar = rootLayout.findViewById(R.id.forceLoginBottomBar);
        return rootLayout;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the kiosk is already initialized, routing is replayed with NO_ERROR rather than
        // waiting for a new controller callback.
        if (getSplashscreenModuleController().isKioskInitialized()) {
            storeKitControllerInitialized(ConnectionError.NO_ERROR);
        }
        _broadcastReceiver.register();
    }

    @Override
    protected void onPause() {
        _broadcastReceiver.unregister();
        super.onPause();
    }

    /**
     * Init kiosk controller parameters and displayed layout
     */
    protected void initialize() {

        // Must run before the layout choice, because it may set SOCIAL_SHARING_INTENT_KEY, which
        // isAnIntentFromSocialSharing reads below.
        initializeDeepLink();

        // Forces the controller to be created now.
        getSplashscreenModuleController();

        //set display UI layout
        if (!isAnIntentFromPushNotification() && !isAnIntentFromSocialSharing()) {
            // Push and social-sharing launches with an initialized kiosk get no content view,
            // because they route away immediately.
            setContentView(onCreateView());
        }
    }

    /**
     * Init deepLink Handler for open issue, page or post at splashscreen time
     */
    private void initializeDeepLink() {
        if (!getSplashscreenModuleController().isKioskInitialized()) { //if Kiosk Kit is not initialized, we have to recreate the deepLinkHandler where we stored it
            ModuleKioskApplication.getInstance().setDeepLinkHandler(new ModuleDeepLinkHandler());
        }

        if(StoreKitDeepLinkUtils.hasDeepLinkParams(getIntent())){ //if this activity was launched by a deepLink, mark it as a social sharing intent
            getIntent().putExtra(SOCIAL_SHARING_INTENT_KEY,true);
        }
    }

    /**
     * Get the Activity to start if it's a Push Intent
     *
     * @return the class of the Activity to start
     */
    public Class getPushActivityClass() {
        return HomeKioskActivity.class;
    }

    /**
     * Get the Activity at the end of the splashscreen
     *
     * @return the class of the Activity to start
     */
    public Class getHomeActivityClass() {
        return HomeKioskActivity.class;
    }

    /**
     * Get the current activity
     *
     * @return the current activity
     */
    public Activity getCurrentActivity() {
        return this;
    }

    /**
     * Know if the splashscreen comes from a Push Notification
     *
     * @return true if it comes from a Push Notification
     */
    public boolean isAnIntentFromPushNotification() {
        Bundle extras = getIntent().getExtras();

        // All four checks must hold. A push intent that arrives while the kiosk is not initialized
        // returns false, so it is treated as a plain launch and gets the splash layout.
        return (extras != null && !extras.isEmpty() && extras.getBoolean(PUSH_INTENT_KEY) && getSplashscreenModuleController().isKioskInitialized());
    }

    /**
     * Know if the splashscreen comes from a Social Sharing
     *
     * @return true if it comes from a Social Sharing
     */
    public boolean isAnIntentFromSocialSharing() {
        Bundle extras = getIntent().getExtras();

        return (extras != null && !extras.isEmpty() && extras.getBoolean(SOCIAL_SHARING_INTENT_KEY) && getSplashscreenModuleController().isKioskInitialized());
    }

    /**
     * Know if the splashscreen comes from an expired connection
     *
     * @return true if it comes from an Expired Connection
     */
    public boolean isAnIntentFromExpiredConnection() {
        Bundle extras = getIntent().getExtras();

        // Uses the literal key "ExpiredSessionActivityExtra" with the same four checks; a true
        // result sends a plain launch to the force-login UI.
        return (extras != null && !extras.isEmpty() && extras.getBoolean("ExpiredSessionActivityExtra") && getSplashscreenModuleController().isKioskInitialized());
    }

    /**
     * Retrieve the SplashScreenModuleController instance or create it
     *
     * @return the SplashScreenModuleController instance to init Store Kit
     */
    protected SplashScreenModuleController getSplashscreenModuleController() {
        if (_splashscreenModuleController == null)
            _splashscreenModuleController = createSplashscreenModuleController();

        return _splashscreenModuleController;
    }

    /**
     * Create SplashScreenModuleController instance for Store Kit
     *
     * @return the SplashScreenModuleController instance
     */
    protected SplashScreenModuleController createSplashscreenModuleController() {
        // Passes this activity as both the activity and the second constructor argument.
        SplashScreenModuleController splashscreenModuleController = new SplashScreenModuleController(getCurrentActivity(), this);
        return splashscreenModuleController;
    }

    @Override
    public void storeKitControllerInitialized(ConnectionError error) {
        // A plain launch takes the first branch. If both the push and social flags are true, the
        // push branch wins because it is tested first.
        if (!isAnIntentFromPushNotification() && !isAnIntentFromSocialSharing()) {
            // The force-login UI is shown when a user connection is needed or when the session
            // expired; otherwise the app goes home after the minimum delay.
            if (SplashScreenModuleController.needUserConnection(getCurrentActivity()) || isAnIntentFromExpiredConnection()) {
                addForceLoginFragment();
            } else {
                startHomeActivity();
            }
        } else if (isAnIntentFromPushNotification()) { //open pushed issue
            startIntentFromPushNotification();
        } else {
            // This activity becomes the dialog listener, so confirmation dialogs use
            // showInfoDialog. The result comes back through onDeepLinkHandled.
            StoreKitDeepLinkHandlerInterface deepLinkHandler = ModuleKioskApplication.getInstance().getDeepLinkHandler();
            deepLinkHandler.setDialogListener(this);
            deepLinkHandler.handleDeepLink(this, getIntent().getData(), this, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromExternal);
        }
    }

    @Override
    public void storeKitControllerNotInitialized(@NonNull ConnectionError error) {
        // Only server errors continue as if initialization succeeded; for any other error the
        // splash stays in place.
        if (error.isServerError()) {
            storeKitControllerInitialized(error);
        }
    }

    @Override
    public void storeKitControllerNetworkErrorOnInitialization() {
        // Skips the dialog when the activity is already finishing.
        if (!isFinishing()) {
            DialogUtils.showSimpleDialog(this, -1, getResources().getString(R.string.network_error_initialization_dialog_title),
                    getResources().getString(R.string.network_error_initialization_dialog_message), null);
        }
    }

    /**
     * Get time between creating activity and now
     *
     * @return time between creating activity and now
     */
    protected long getTimeElapsed() {
        long timeEnded = SystemClock.uptimeMillis();
        // Example: started at uptime 1000 ms and now 1800 ms gives 800.
        return timeEnded - _timeStarted;
    }

    protected void addForceLoginFragment() {

        final View forceLoginLayout = findViewById(R.id.forceLoginLayout);

        // Runs first because its result decides both the height subtracted for the fragment and
        // the scroll padding in updateSAMLForceLogin.
        final boolean hasBottomBar = updateForceLoginBottomBar();

        createForceLoginView(hasBottomBar);
        updateSAMLForceLogin(hasBottomBar);

        // The container is made visible only after its content is configured.
        forceLoginLayout.setVisibility(View.VISIBLE);
    }

    private void createForceLoginView(final boolean hasBottomBar) {

        TextView moreInfoText = (TextView)findViewById(R.id.moreInformationTextView);
        TextView supportText = (TextView)findViewById(R.id.needHelpTextView);
        TextView skipText = (TextView)findViewById(R.id.skipTextView);

        final View layout = findViewById(R.id.coordinator_layout);

        // Waits for a layout pass so the coordinator layout has a measured height.
        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                // The listener removes itself first so the body runs once;
                // removeGlobalOnLayoutListener is the pre-Jelly Bean name of the same call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Example: a measured height of 1920 px and a bar height of 120 px give 1800 px
                // for the account fragment; with no bar, the full 1920 px is used.
                int rootViewHeight = layout.getMeasuredHeight() - (hasBottomBar ? getResources().getDimensionPixelSize(R.dimen.splashscreen_bottom_bar_height) : 0);

                if (_selectedFragment == null && rootViewHeight > 0) {
                    _selectedFragment = AccountDialogFragment.newInstance(true, rootViewHeight);
                }
                // Replaces the content frame only if the fragment is not already showing; any
                // exception from the commit is printed and swallowed.
                if (_selectedFragment != null && !_selectedFragment.isVisible()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    try {
                        fragmentManager.beginTransaction().replace(R.id.content_frame, _selectedFragment).setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The three bottom-bar links share the theme's primary dark color.
        int primaryDarkColor = ModuleKioskApplication.getInstance().getKioskTheme().getPrimaryDarkColor();
        moreInfoText.setTextColor(primaryDarkColor);
        supportText.setTextColor(primaryDarkColor);
        skipText.setTextColor(primaryDarkColor);

    }

    private void updateSAMLForceLogin(boolean hasBottomBar) {

        // Without SAML login, the logo stays and the scroll view is padded by the bar height so
        // the bar does not cover it.
        if (!getSplashscreenModuleController().isSamlLoginEnable()) {
            getLogoLayout().setVisibility(View.VISIBLE);
            if ( hasBottomBar )
                findViewById(R.id.scrollView).setPadding(0, 0, 0,getResources().getDimensionPixelSize(R.dimen.splashscreen_bottom_bar_height));

        } else {
            // With SAML login, the logo is hidden, the main content fills the frame, and the
            // bottom bar gets the info background drawable.
            getLogoLayout().setVisibility(View.GONE);

            // steal the logo layout space
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            fl.gravity = 0;

            View scrollView = findViewById(R.id.mainContent);

            scrollView.setLayoutParams(fl);

            Drawable SAMLBottomBarDrawable = ContextCompat.getDrawable(this, R.drawable.force_login_info_background);

            // setBackground exists only from Jelly Bean; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                _forceLoginBottomBar.setBackground(SAMLBottomBarDrawable);
            } else {
                _forceLoginBottomBar.setBackgroundDrawable(SAMLBottomBarDrawable);
            }

        }
    }

    /**
     *
     * @return true if at least one item is set to display
     */
    private boolean updateForceLoginBottomBar() {

        final boolean hasLegal = KioskParams.hasLegalUrl(this);
        final boolean canSkip = StoreKitParams.canSkipLogin(this);
        // The support link is offered only when SAML login is enabled.
        final boolean canSupport = getSplashscreenModuleController().isSamlLoginEnable() && KioskParams.canContactSupport(this);

        if ( hasLegal || canSkip || canSupport ) {

            final View skipText = findViewById(R.id.skipTextView);
            final View legalText = findViewById(R.id.moreInformationTextView);
            final View supportText = findViewById(R.id.needHelpTextView);

            _forceLoginBottomBar.setVisibility(View.VISIBLE);

            // When support is shown with at most one other link, it is anchored right if the legal
            // link is present and left otherwise. Example: hasLegal true and canSkip false gives
            // ALIGN_PARENT_RIGHT. When all three links are shown, its rules are unchanged.
            if ( canSupport && (!hasLegal || !canSkip) ) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams )supportText.getLayoutParams();
                params.addRule((hasLegal?RelativeLayout.ALIGN_PARENT_RIGHT:RelativeLayout.ALIGN_PARENT_LEFT));
            }

            if ( canSkip ) {
                skipText.setVisibility(View.VISIBLE);
                skipText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Skipping acts only once the kiosk is initialized; the skip is
                            // tracked before navigating home.
                            if (_splashscreenModuleController.isKioskInitialized()){
                                trackAndSendSkipEvent();
                                startHomeActivity();
                            }

                        }
                    });
            }

            if ( hasLegal ) {
                legalText.setVisibility(View.VISIBLE);
                legalText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL comes from resources, and openLegalsUrl ignores an empty
                            // value.
                            String urlString = getResources().getString(R.string.afsmt_legals_url);
                            openLegalsUrl(urlString);
                        }
                    });
            }

            if ( canSupport ) {

                supportText.setVisibility(View.VISIBLE);
                supportText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String [] mail = new String[1];
                            mail[0] = getResources().getString(R.string.afsmt_need_help_email);
                            String subject = getResources().getString(R.string.afsmt_email_subject_text);

                            // Does nothing if the support address or the subject resource is
                            // empty.
                            if (TextUtils.isEmpty(mail[0]) || TextUtils.isEmpty(subject))
                                return;

                            // Sends a single-recipient email through a chooser titled from
                            // resources.
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("plain/text");

                            i.putExtra(Intent.EXTRA_EMAIL, mail);
                            i.putExtra(Intent.EXTRA_SUBJECT, subject);

                            startActivity(Intent.createChooser(i, getResources().getString(R.string.login_need_help_intent_title)));
                        }
                    });


            }

            // True means the bar is visible, and callers then reserve its height.
            return true;
        }
        return false;
    }

    /**
     * Always shows the bottom bar and the legal link when a legal URL exists. The skip text is
     * shown only when skipping is allowed, but its click listener is attached either way. No
     * support link is set up here.
     */
    public void intiSkipLayout() {

        _forceLoginBottomBar.setVisibility(View.VISIBLE);

        if (StoreKitParams.canSkipLogin(this))
            findViewById(R.id.skipTextView).setVisibility(View.VISIBLE);

        if ( KioskParams.hasLegalUrl(this) ) {
            View moreInfoTextView = findViewById(R.id.moreInformationTextView);
            moreInfoTextView.setVisibility(View.VISIBLE);
            moreInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlString = getResources().getString(R.string.afsmt_legals_url);
                    openLegalsUrl(urlString);
                }
            });
        }


        findViewById(R.id.skipTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_splashscreenModuleController.isKioskInitialized()){
                    trackAndSendSkipEvent();
                    startHomeActivity();
                }
            }
        });
    }


    /**
     * Builds an explicit intent for the class and delegates; the activity finishes afterwards.
     */
    public void startActivity(Class<?> activityToStart) {
        Intent intent;
        intent = new Intent(getCurrentActivity(), activityToStart);
        startActivityFromIntentWithParams(intent);
    }

    private void startActivityFromIntentWithParams(Intent intent) {

        // Only when the launch intent has extras are they copied over, the push issue id mapped,
        // and the task cleared so the new activity starts a fresh task.
        if (getCurrentActivity().getIntent().getExtras() != null) {
            intent.putExtras(getCurrentActivity().getIntent().getExtras());

            if (!TextUtils.isEmpty(intent.getStringExtra(PUSH_INTENT_ISSUE_ID_KEY))) {
                intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                intent.putExtra("EXTRA_ITEM_ID", intent.getStringExtra(PUSH_INTENT_ISSUE_ID_KEY));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        // Fades into the new screen, and finish removes the splash so Back does not return to it.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Start the push Activity if it's a push Intent
     *
     * @return true if it's a push Intent
     */
    protected boolean startIntentFromPushNotification() {
        boolean isANewIntentFromPush = false;

        Bundle extras = getIntent().getExtras();

        // Unlike isAnIntentFromPushNotification, this does not require the kiosk to be
        // initialized; it returns whether the push activity was launched.
        if (extras != null && !extras.isEmpty() && extras.getBoolean(PUSH_INTENT_KEY)) {
            isANewIntentFromPush = true;
            startActivity(getPushActivityClass());

        }

        return isANewIntentFromPush;
    }

    /**
     * Start Home Activity with a minimum delay between creating currentActivity and now
     */
    protected void startHomeActivity() {
        int delay = 0;

        int minDelay = getResources().getInteger(R.integer.splashscreen_minimum_delay);

        // Example: a minimum of 2000 ms with 800 ms elapsed gives a 1200 ms delay; with 2500 ms
        // elapsed the delay stays 0. Elapsed time is read twice, so the delay uses the later
        // reading.
        if (getTimeElapsed() < minDelay)
            delay = (int) (minDelay - getTimeElapsed());

        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(getHomeActivityClass());
            }
        }, delay);
    }

    /**
     * Start activity displaying Legals URL
     *
     * @param urlString the Legal URL String
     */
    protected void openLegalsUrl(String urlString) {
        if (!TextUtils.isEmpty(urlString)) {
            // Opens the legal page in WebViewSplashScreenActivity under "ARG_URL", with its
            // declared parent stack built by TaskStackBuilder.
            Intent legalsIntent = new Intent(this, WebViewSplashScreenActivity.class);
            legalsIntent.putExtra("ARG_URL", urlString);
            TaskStackBuilder.create(this).addNextIntentWithParentStack(legalsIntent).startActivities();
        }
    }

    @Override
    public void onDismiss(Bundle bundle) {}

    @Override
    public void onAccountLinked() {
        // Each account callback goes home only if the kiosk is initialized and a user connection
        // is no longer required.
        if (this._splashscreenModuleController.isKioskInitialized() && !SplashScreenModuleController.needUserConnection(getCurrentActivity()))
            startHomeActivity();
    }

    @Override
    public void onAccountUnlinked() {
        if (this._splashscreenModuleController.isKioskInitialized() && !SplashScreenModuleController.needUserConnection(getCurrentActivity()))
            startHomeActivity();
    }

    @Override
    public void onAccountCreated() {
        if (this._splashscreenModuleController.isKioskInitialized() && !SplashScreenModuleController.needUserConnection(getCurrentActivity()))
            startHomeActivity();
    }

    @Override
    public void onDeepLinkHandled(Intent intentToStart) {
        //the deep link intent is launched
        if (intentToStart != null) {
            // Unlike the class-based overload, this call does not finish the splash activity.
            startActivity(intentToStart);
        } else {
            //deep link handling returned no intent, so starting home activity
            startHomeActivity();
        }
    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // Shows a yes/no question dialog in the light alert theme with icon 0 and the kiosk widget
        // labels.
        DialogUtils.showSimpleQuestionDial(this, R.style.ThemeLightAlertDialog, 0, title, content, getString(R.string.afdpkw_dialog_yes), getString(R.string.afdpkw_dialog_no), dialogListener, null);
    }

    public void trackAndSendSkipEvent() {
        // The skip-login action name and "va_account_event" category are recorded as a login, then
        // sent as an event.
        DefaultAnalyticsEvent event = new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, ModuleTrackingImpl.ModuleTrackingType.va_skipLogin.name())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "va_account_event");
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().trackLogin(event);
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(event);
    }

}
