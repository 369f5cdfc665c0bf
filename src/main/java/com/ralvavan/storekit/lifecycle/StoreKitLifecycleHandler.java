/*
 * Works out whether the app is in the foreground by counting activity lifecycle callbacks, and
 * tells a LifecycleListener when the app goes to the background or comes back. Each pause posts a
 * delayed runnable on a shared Handler, and a resume within the delay cancels it, so moving from
 * one activity to the next (pause, then resume) raises no event. When the delay runs out, the
 * runnable sets _wasInBackground and notifies the listener; the next resume clears the flag and
 * reports the return. The four counters answer the visibility queries.
 */
package com.ralvavan.storekit.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

public class StoreKitLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Running totals that only ever grow; the queries compare pairs of them, never a single
     * absolute value.
     */
    private int _paused;
    private int _resumed;

    private int _stopped;
    private int _started;

    private static Runnable _runnable;
    private static final Handler _handler = new Handler();

    /**
     * Grace period in milliseconds between a pause and the background event.
     */
    private static int BACKGROUND_DELAY = 3000;
    private boolean _wasInBackground = false;

    private LifecycleListener _lifecycleListener;

    public LifecycleListener getLifecycleListener() {
        return _lifecycleListener;
    }

    public void setLifecycleListener(LifecycleListener lifecycleListener) {
        this._lifecycleListener = lifecycleListener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        _started++;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        _resumed++;

        // Cancels the runnable posted by the latest pause; with the 3000 ms delay, a resume 500 ms
        // after the pause means the background event never fires.
        _handler.removeCallbacks(_runnable);

        // The foreground callback fires only after a background event has actually been delivered,
        // and at most once per background period.
        if (_wasInBackground) {
            _wasInBackground = false;

            if (_lifecycleListener != null) {
                _lifecycleListener.onApplicationBackInForeground(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        _paused++;
        // Every pause starts a new countdown; a resume has to follow within BACKGROUND_DELAY to
        // prevent the background event.
        startTimer(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        _stopped++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Captures the paused activity so the listener receives the activity that was last paused.
     */
    private void startTimer(final Activity activity) {
        _runnable = new Runnable() {
            @Override
            public void run() {
                _wasInBackground = true;

                if (_lifecycleListener != null) {
                    _lifecycleListener.onApplicationInBackground(activity);
                }
            }
        };

        _handler.postDelayed(_runnable, BACKGROUND_DELAY);
    }

    public boolean isApplicationVisible() {
        // Visible while more activities have started than stopped; for example, 3 starts and 2
        // stops gives true.
        return _started > _stopped;
    }

    public boolean isApplicationInForeground() {
        return _resumed > _paused;
    }

    public boolean isApplicationInBackground(){
        // The exact opposite of isApplicationInForeground; equal counts, such as at startup with 0
        // and 0, count as background.
        return _paused >= _resumed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {

    }
}
