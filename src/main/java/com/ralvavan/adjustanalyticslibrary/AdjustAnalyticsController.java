/*
 * Reads an app token from a string resource and, only when it is non-empty, starts the Adjust SDK
 * and registers activity callbacks that forward resume and pause to it. A boolean resource picks
 * the production or sandbox environment. The nested transformer turns dispatcher events into
 * AdjustEvent objects: a view event uses its view name as the event token, and a tracked event
 * uses its category as the token, with action and label added as callback parameters. The
 * controller creates one transformer on first request and returns it on every later call.
 */
package com.ralvavan.adjustanalyticslibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;

public class AdjustAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<AdjustAnalyticsController.AdjustAnalyticsTransformer> {

    protected Context _context;
    protected String _appToken;

    private AdjustAnalyticsTransformer _adjustAnalyticsTransformer;

    public AdjustAnalyticsController(Context context) {
        _context = context;

        // With an empty token the whole block below is skipped, so Adjust is never started and no
        // lifecycle callbacks are registered.
        _appToken = _context.getResources().getString(R.string.adjust_analytics_default_app_token);

        if (!TextUtils.isEmpty(_appToken)) {
            // A true resource value selects production; false selects sandbox.
            final String environment = context.getResources().getBoolean(R.bool.adjust_analytics_prod_environment)
                    ? AdjustConfig.ENVIRONMENT_PRODUCTION
                    : AdjustConfig.ENVIRONMENT_SANDBOX;
            AdjustConfig config =
                    new AdjustConfig(context, _appToken, environment);

            // Debug logging is set for both environments, not only sandbox.
            config.setLogLevel(LogLevel.DEBUG);
            // The config is fully set before this call. The callbacks registered next go on the
            // application context, which is cast to Application, so they fire for every activity
            // of the process.
            Adjust.onCreate(config);

            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
    }

    public void getTracker() {
        return;
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent loginEvent) {

    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent logoutEvent) {

    }

    @Override
    public void sendView(DefaultAnalyticsEvent viewEvent) {

    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent trackEvent) {
    }

    @Override
    public AdjustAnalyticsTransformer buildEventTransformer() {
        // Created on first request and reused afterwards, so all callers share one transformer.
        if (_adjustAnalyticsTransformer == null) {
            _adjustAnalyticsTransformer = new AdjustAnalyticsTransformer();
        }
        return _adjustAnalyticsTransformer;
    }

    /**
     * Static, so it holds no reference to the controller; only resume and pause do any work.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume and pause together let the SDK track when a session starts and ends.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public class AdjustAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {

        @Override
        public AdjustEvent transformViewEvent(DefaultAnalyticsEvent viewEvent) {
            // The view name is used directly as the Adjust event token, so the VIEW_NAME property
            // must hold a valid token.
            AdjustEvent adjustEvent = new AdjustEvent(viewEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
            return adjustEvent;
        }

        @Override
        public AdjustEvent transformEvent(DefaultAnalyticsEvent trackEvent) {
            // Category becomes the event token. Action and label are attached under the enum names
            // "ACTION" and "LABEL".
            AdjustEvent adjustEvent = new AdjustEvent(trackEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY));
            adjustEvent.addCallbackParameter(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION.name(), trackEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION));
            adjustEvent.addCallbackParameter(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL.name(), trackEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL));
            return adjustEvent;
        }
    }
}
