/*
 * Sends dispatcher events to Google Analytics through Tracker objects kept in a map keyed by
 * tracker id. The default tracker id comes from a string resource, and its tracker is created in
 * the constructor. An event can name another tracker through GOOGLE_TRACKERNAME; that tracker is
 * created the first time it is used. Login and logout write the "&uid" field on every tracker
 * created so far and then send the event. The transformer builds the hit maps: a bare screen view,
 * or an event with category, action, an optional label, the remaining properties and seven custom
 * dimensions.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GoogleAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<GoogleAnalyticsController.GoogleAnalyticsTransformer> {

    protected Context _context;

    protected String _defaultTrackerId;
    /**
     * Tracker cache keyed by tracker id, filled only by getTracker.
     */
    protected HashMap<String, Tracker> _trackers = new HashMap<>();

    protected GoogleAnalyticsTransformer _eventTransformer;

    //Custom analytics dimensions
    public static final String VALUE = DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE.name();
    public static final String NAME = DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME.name();
    public static final String URL = DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL.name();
    public static final String STAT_IDENTIFIER = DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER.name();
    public static final String STORE_MODEL = DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL.name();
    public static final String LOCALE = DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE.name();
    /**
     * Unlike the other keys, this one is a literal string and not an enum name.
     */
    public static final String PLAYED = "%played";

    public GoogleAnalyticsController(Context context) {
        _context = context;

        _defaultTrackerId = _context.getResources().getString(com.ralvavan.googleanalyticslibrary.R.string.google_analytics_default_tracker_id);

        // Creates the default tracker early, so a login or logout reaches it even before any event
        // has been sent.
        getDefaultTracker();
    }

    /**
     * Lookup-or-create: the first call for an id builds a tracker, and later calls with the same
     * id return that same instance.
     */
    synchronized Tracker getTracker(String trackerId) {
        if (!_trackers.containsKey(trackerId)) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(_context);
            Tracker tracker = googleAnalytics.newTracker(trackerId);
            _trackers.put(trackerId, tracker);
        }

        return _trackers.get(trackerId);
    }

    synchronized Tracker getBestTracker(String trackerName) {
        // A null or empty name falls back to the default tracker. For example, an event without
        // GOOGLE_TRACKERNAME goes to the resource-defined tracker.
        return !TextUtils.isEmpty(trackerName) ? getTracker(trackerName) : getDefaultTracker();
    }

    synchronized Tracker getDefaultTracker() {
        return getTracker(_defaultTrackerId);
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent loginEvent) {
        // Only trackers already in the map get the user id; a tracker created later by a named
        // event starts without it.
        Iterator<String> iterator = _trackers.keySet().iterator();
        while (iterator.hasNext()) {
            _trackers.get(iterator.next()).set("&uid", buildEventTransformer().transformLogin(loginEvent));
        }

        sendEvent(loginEvent);
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent logoutEvent) {
        Iterator<String> iterator = _trackers.keySet().iterator();
        while (iterator.hasNext()) {
            // transformLogout returns "", so each existing tracker's uid is overwritten with an
            // empty string.
            _trackers.get(iterator.next()).set("&uid", buildEventTransformer().transformLogout(logoutEvent));
        }

        sendEvent(logoutEvent);
    }

    @Override
    public void sendView(DefaultAnalyticsEvent viewEvent) {
        String googleTrackerName = viewEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.GOOGLE_TRACKERNAME);
        // The screen name is set on the tracker itself, so later hits from that tracker keep it.
        // Both getBestTracker calls return the same tracker for the same name.
        getBestTracker(googleTrackerName).setScreenName(viewEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
        getBestTracker(googleTrackerName).send(buildEventTransformer().transformViewEvent(viewEvent));
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent trackEvent) {
        String googleTrackerName = trackEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.GOOGLE_TRACKERNAME);

        // An event that carries a VIEW_NAME produces two hits: first a screen view, then the event
        // hit.
        if (trackEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME) != null) {
            sendView(trackEvent);
        }

        getBestTracker(googleTrackerName).send(buildEventTransformer().transformEvent(trackEvent));
    }

    @Override
    public GoogleAnalyticsTransformer buildEventTransformer() {
        if (_eventTransformer == null) {
            _eventTransformer = new GoogleAnalyticsTransformer();
        }
        return _eventTransformer;

    }

    public class GoogleAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {
        public String transformLogin(DefaultAnalyticsEvent loginEvent) {
            return loginEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID);
        }

        public String transformLogout(DefaultAnalyticsEvent loginEvent) {
            return "";
        }

        @Override
        public Map<String, String> transformViewEvent(DefaultAnalyticsEvent viewEvent) {
            // The screen view hit carries no event properties; the screen name comes from the
            // value set on the tracker in sendView.
            return new HitBuilders.ScreenViewBuilder().build();
        }

        @Override
        public Map<String, String> transformEvent(DefaultAnalyticsEvent trackEvent) {

            // The three keys are removed from the map handed to setAll, so they are not sent again
            // as plain parameters. Category, action and label go into the builder's dedicated
            // fields instead.
            Map<String, String> properties = trackEvent.getProperties();
            properties.remove(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY.name());
            properties.remove(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION.name());
            properties.remove(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL.name());

            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(trackEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY))
                    .setAction(trackEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION));
            // The label is dropped only when the action is "ks_share". A null action fails the
            // equals test, so the label is still set.
            if (!"ks_share".equals(trackEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION))) {
                eventBuilder.setLabel(trackEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL));
            }

            // The remaining properties are applied first, and the custom dimensions are added on
            // top of them.
            return addValue(eventBuilder.setAll(properties), trackEvent).build();
        }

        public HitBuilders.EventBuilder addValue(HitBuilders.EventBuilder eb, DefaultAnalyticsEvent trackEvent) {
            // Dimension indexes are fixed: STAT_IDENTIFIER is 1, URL 2, VALUE 3, "%played" 4, NAME
            // 5, STORE_MODEL 6 and LOCALE 7.
            return eb.setCustomDimension(1, trackEvent.getProperty(STAT_IDENTIFIER))
                    .setCustomDimension(2, trackEvent.getProperty(URL))
                    .setCustomDimension(3, trackEvent.getProperty(VALUE))
                    .setCustomDimension(4, trackEvent.getProperty(PLAYED))
                    .setCustomDimension(5, trackEvent.getProperty(NAME))
                    .setCustomDimension(6, trackEvent.getProperty(STORE_MODEL))
                    .setCustomDimension(7, trackEvent.getProperty(LOCALE));
        }
    }
}
