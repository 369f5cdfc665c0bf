/*
 * Sends analytics events from the dispatcher to Facebook's AppEventsLogger. The constructor
 * registers activity lifecycle callbacks only when the default app id string resource is
 * non-empty. Those callbacks activate app events and create the logger when the activity named in
 * a string resource is created, and deactivate app events when that activity stops. Until that
 * creation, _facebookLogger stays null and sendView and sendEvent drop every event. Event names
 * and the action parameter pass through trunkStringMiddle, and one shared transformer instance
 * builds the parameter Bundles.
 */
package com.ralvavan.facebookanalyticslibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent.AnalyticsPropertyKeys;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

/**
 * AnalyticsControllerInterface for Facebook Analytics
 */
public class FacebookAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<FacebookAnalyticsController.FacebookAnalyticsTransformer> {

    protected Context _context;

    /**
     * Null until createLogger runs, which the callbacks do when the tracked activity is created;
     * both send methods check it before logging.
     */
    protected AppEventsLogger _facebookLogger;

    /**
     * Read from resources in the constructor; whether it is empty alone decides if lifecycle
     * callbacks are registered.
     */
    protected String _defaultTrackerId;

    /**
     * Created lazily by buildEventTransformer and reused for every later event.
     */
    protected FacebookAnalyticsTransformer _facebookAnalyticsTransformer;


    private final class FacebookLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Compares the activity's fully qualified class name with the resource value, so the
            // resource must hold the full name to match.
            String activityName = activity.getComponentName().getClassName();
            String activityToTrack = activity.getResources().getString(R.string.facebook_analytics_activity_to_track);

            if(activityName.equals(activityToTrack)) {
                AppEventsLogger.activateApp(activity);

                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

                // Each creation of the tracked activity replaces the logger with a new one bound
                // to _context.
                createLogger();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            String activityName = activity.getComponentName().getClassName();
            String activityToTrack = activity.getResources().getString(R.string.facebook_analytics_activity_to_track);

            if(activityName.equals(activityToTrack)) {
                AppEventsLogger.deactivateApp(activity);
            }
        }
    }

    public class FacebookAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<Bundle, Bundle> {

        @Override
        public Bundle transformViewEvent(DefaultAnalyticsEvent event) {
            Bundle params = new Bundle();
            // The key is the enum constant's name, VIEW_PATH, and the path value goes in
            // unsanitized, unlike event names.
            params.putString(AnalyticsPropertyKeys.VIEW_PATH.name(), event.getProperty(AnalyticsPropertyKeys.VIEW_PATH));
            return params;
        }

        @Override
        public Bundle transformEvent(DefaultAnalyticsEvent event) {
            Bundle params = new Bundle();
            // Uses the same sanitizing as event names, so a null or empty action becomes a single
            // space.
            params.putString("analytics-action", trunkStringMiddle(event.getProperty(AnalyticsPropertyKeys.ACTION)));
            return params;
        }

        /**
         * String transformer for facebook analytics.
         */
        public String transformLogin(DefaultAnalyticsEvent event) {
            return null;
        }

        /**
         * String transformer for facebook analytics.
         */
        public String transformLogout(DefaultAnalyticsEvent event) {
            return null;
        }
    }

    public FacebookAnalyticsController(Context context) {

        _context = context;

        _defaultTrackerId = _context.getResources()
                .getString(R.string.facebook_analytics_default_app_id);

        // With an empty id no callbacks are registered, so unless createLogger is called directly
        // the logger stays null and every send call does nothing.
        if(!TextUtils.isEmpty(_defaultTrackerId)) {
            // Registering on the Application lets the callbacks see every activity, not only the
            // one owning the given context.
            Application application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(new FacebookLifecycleCallbacks());
        }
    }

    /**
     * Create the Facebook app events logger for the current context.
     */
    public void createLogger() {
        _facebookLogger = AppEventsLogger.newLogger(_context);
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent event) {
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent event) {
    }

    @Override
    public void sendView(DefaultAnalyticsEvent event) {
        if(_facebookLogger != null) {
            FacebookAnalyticsTransformer eventTransformer = buildEventTransformer();
            _facebookLogger.logEvent(trunkStringMiddle(event.getProperty(AnalyticsPropertyKeys.VIEW_NAME)),
                    eventTransformer.transformViewEvent(event));
        }
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent event) {

        // An event carrying a view name is logged twice: once as a view under that name, then
        // below as an action event.
        if (event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME) != null) {
            sendView(event);
        }

        if(_facebookLogger != null) {
            FacebookAnalyticsTransformer eventTransformer = buildEventTransformer();
            _facebookLogger.logEvent(trunkStringMiddle(event.getProperty(AnalyticsPropertyKeys.ACTION)),
                    eventTransformer.transformEvent(event));
        }
    }

    /**
     * Trunk the given string to at most 40 characters by keeping
     * its first and last 20, and replace every character other than
     * letters, digits and spaces with '-'.
     * An empty or null string gives " ".
     */
    public String trunkStringMiddle(String toTrunk) {
        // A 45-character name keeps characters 0 to 19 and 25 to 44, dropping the middle 5; a
        // 40-character name is kept whole because the check is strictly greater. "Home/Screen v2"
        // becomes "Home-Screen v2".
        if(!TextUtils.isEmpty(toTrunk)) {
            String result = toTrunk;

            int maxCharacters = 40;
            int stringLength = toTrunk.length();
            if (maxCharacters < stringLength) {
                String firstPart = toTrunk.substring(0, 20);
                String secondPart = toTrunk.substring(stringLength - 20, stringLength);

                result = firstPart + secondPart;
            }
            return result.replaceAll("[^A-Za-z0-9 ]", "-");
        }
        return " ";
    }

    @Override
    public FacebookAnalyticsTransformer buildEventTransformer() {
        if(_facebookAnalyticsTransformer == null) {
            _facebookAnalyticsTransformer = new FacebookAnalyticsTransformer();
        }
        return _facebookAnalyticsTransformer;
    }
}
