/*
 * Reads a session duration from a metadata JSON string. Once a start time is set, it sends a local
 * broadcast with the action ExpiredSessionAction when start plus duration has passed. setStartTime
 * is the trigger: it broadcasts at once if the session is already over, or else schedules a Timer
 * for the expiry moment, replacing any earlier one. cancelTimer stops a pending expiry, and the
 * expiry itself resets the start time to 0.
 */
package com.ralvavan.dp.connection.model;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionData {

    private static final String TAG = "SessionData";
    public static final String EXPIRED_SESSION_ACTION = "ExpiredSessionAction";
    public static final String EXPIRED_SESSION_ACTIVITY_EXTRA = "ExpiredSessionActivityExtra";

    private long _duration;
    private long _startTime;
    private Timer _timer;
    public SessionData(String metadata) {
        parseMetadata(metadata);
    }

    /**
     * Only the duration key inside a session object is read. Invalid JSON is logged and leaves the
     * duration at 0.
     */
    private void parseMetadata(String metadata) {
        if (!TextUtils.isEmpty(metadata)) {
            try {
                JSONObject metadataJSON = new JSONObject(metadata);
                JSONObject sessionDataJSON = metadataJSON.optJSONObject("session");

                if (sessionDataJSON != null) {
                    if (sessionDataJSON.has("duration"))
                        setDuration(sessionDataJSON.getString("duration"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error while parsing metadata:", e);
            }
        }
    }

    /**
     * Get Session Duration time.
     *
     * @return Duration in milliseconds, 0 means no duration.
     */
    @Nullable
    public long getDuration() {
        return _duration;
    }

    /**
     * Takes the value as whole seconds and stores it in milliseconds, so "90" becomes 90000. It
     * must be numeric text, because otherwise Long.valueOf throws NumberFormatException, which the
     * JSONException handler in parseMetadata does not catch.
     */
    private void setDuration(String duration) {
        if (!TextUtils.isEmpty(duration))
            _duration = Long.valueOf(duration) * 1000;
        else
            _duration = 0;
    }

    /**
     * The start time is expected in milliseconds on the System.currentTimeMillis clock, because
     * launchAlarm adds the duration to it and compares the sum with that clock.
     */
    public void setStartTime(long startTime, Context context) {
        this._startTime = startTime;
        launchAlarm(context);
    }

    /**
     * Get Session Start time.
     *
     * @return Time in milliseconds.
     */
    public long getStartTime() {
        return _startTime;
    }

    private void launchAlarm(final Context context) {
        // Nothing is scheduled when either value is 0, for example when the metadata has no
        // duration or an expiry has already reset the start time.
        if (_startTime > 0 && _duration > 0) {
            // Example: a start of 1000000 with a duration of 90000 expires at 1090000. If the
            // clock is already past that, the broadcast is sent right away on the calling thread.
            if (System.currentTimeMillis() > _startTime + _duration) {
                notifyExpiredSession(context);
            } else {
                Date date = new Date((_startTime + _duration));
                if (_timer != null)
                    _timer.cancel();
                _timer = new Timer();
                // The task runs on the Timer's background thread, so the delayed broadcast is sent
                // from that thread.
                _timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        notifyExpiredSession(context);
                    }
                }, date);
            }
        }
    }

    public void cancelTimer() {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    private void notifyExpiredSession(Context context) {
        // Resetting the start time means any later launchAlarm does nothing until setStartTime is
        // called again.
        _startTime = 0;

        Intent intent = new Intent(EXPIRED_SESSION_ACTION);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
