/*
 * Logs stat events to Flurry. The settings object is kept in a static field shared by all
 * instances. When an operation brings settings that differ, initialize ends any current session,
 * configures the agent and starts a new session with the API key. process names READ and SUBLAYOUT
 * events by page pattern and CONTENT_VIEW by page id, and logs other events that have stats info
 * as a labeled map. release ends the session and clears the static field, so the next process call
 * reinitializes.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.stats.FlurryStatSettings;
import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryAnalyticsStatOperation extends StatOperation {

    private static FlurryStatSettings _fleuryStatSettings = null;

    public FlurryAnalyticsStatOperation(Context context, StatEvent event, int statType, StatSettings settings) {
        super(context, event, statType, settings);
    }

    public FlurryAnalyticsStatOperation(Context context, int statType, HashMap<String, Object> restoredEvent) {
        super(context, statType, restoredEvent);

    }

    private void initialize(Context context, StatSettings settings) {
        if (_fleuryStatSettings == null || !_fleuryStatSettings.equals(settings)) {
            if (_fleuryStatSettings != null) {
                // The old session ends before the shared settings are replaced.
                FlurryAgent.onEndSession(context);
            }

            _fleuryStatSettings = (FlurryStatSettings) settings;

            FlurryAgent.setReportLocation(false);
            FlurryAgent.setUseHttps(true);
            FlurryAgent.setLogEnabled(true);
            // Log events
            FlurryAgent.setLogEvents(true);
            FlurryAgent.setLogLevel(Log.VERBOSE);

            // Uses the instance's context and settings, which process passes in as the same
            // values.
            FlurryAgent.onStartSession(_context, ((FlurryStatSettings) currentSettings).getApiKey());
        }
    }

    @Override
    protected Boolean process(String url) throws Exception {
        initialize(_context, currentSettings);

        if (currentSettings != null) {
            if (currentEvent.getType() == StatEventType.READ || currentEvent.getType() == StatEventType.SUBLAYOUT) {
                String pageName = currentEvent.getPageName(currentSettings.getPagePattern());

                // Page-based events are skipped when no page name is produced.
                if (pageName != null) {

                    FlurryAgent.logEvent(pageName);

                }
            } else if (currentEvent.getType() == StatEventType.CONTENT_VIEW) {
                //CONTENT_VIEW
                FlurryAgent.logEvent(currentEvent.getPageId());

            } else if (!TextUtils.isEmpty(currentEvent.getStatsInfo())) {
                // An anonymous HashMap subclass whose initializer fills the label, and the action
                // from the event type.
                HashMap<String, String> data = new HashMap<String, String>() {
                    {
                        put("label", currentEvent.getStatsInfo());
                        put("action", currentEvent.getType().toString());
                    }
                };

                if (currentEvent.getExtraInfos() != null && currentEvent.getExtraInfos().containsKey("dur")) {
                    // The "dur" extra must be a Long or the cast throws; 1500L is sent as "1500".
                    data.put("value", Integer.toString(((Long) currentEvent.getExtraInfos().get("dur")).intValue()));
                }
                String issueId = _fleuryStatSettings.getIssueId();

                if (TextUtils.isEmpty(issueId)) {
                    issueId = currentEvent.getIssueId();
                }
                // The issue id, taken from the settings first, is the event name, and the map
                // holds its parameters.
                FlurryAgent.logEvent(issueId, data);
            }
        }

        return true;
    }

    public void release() {
        super.release();
        FlurryAgent.onEndSession(_context);
        // Clearing this forces the next process call to start a fresh session.
        _fleuryStatSettings = null;
    }
}
