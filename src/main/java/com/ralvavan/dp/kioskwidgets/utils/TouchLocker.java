/*
 * Holds one shared touch-lock flag and tells a single registered listener only when the flag
 * actually flips. Callers share the one instance from getInstance, created on its first call.
 */
package com.ralvavan.dp.kioskwidgets.utils;

import android.util.Log;

public class TouchLocker {

    private static final String TAG = TouchLocker.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static TouchLocker _instance;

    public static TouchLocker getInstance() {
        if (_instance == null) {
            _instance = new TouchLocker();
        }
        return _instance;
    }

    private TouchLocker() {}

    private boolean isLocked = false;
    private TouchLockListener _listener;

    /**
     * Returns true only on an unlocked-to-locked change; repeat calls while locked notify nobody
     * and return false. The listener runs before the flag is set, so isLocked() inside the
     * callback still reports false.
     */
    public boolean lock() {
        if (DEBUG) Log.e(TAG, "Locking Touch");

        boolean changed = false;

        if (!isLocked) {
            changed = true;
            if (DEBUG) Log.e(TAG, "Locking Touch state change");
            if (_listener != null) {
                _listener.onTouchLockStateChanged(true);
            }
        }
        isLocked = true;
        return changed;
    }

    /**
     * Mirror of lock: true only when it clears a set flag, and the callback again sees the old
     * state.
     */
    public boolean unlock() {
        if (DEBUG) Log.e(TAG, "Unlocking Touch");

        boolean changed = false;

        if (isLocked) {
            changed = true;
            if (DEBUG) Log.e(TAG, "Unlocking Touch state change");
            if (_listener != null) {
                _listener.onTouchLockStateChanged(false);
            }
        }
        isLocked = false;
        return changed;
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Clears the flag like unlock, notifying only if it was set, but returns nothing.
     */
    public void resetLockCount() {
        if (DEBUG) Log.e(TAG, "Unlocking Touch");

        if (isLocked) {
            if (_listener != null) {
                _listener.onTouchLockStateChanged(false);
            }
        }
        isLocked = false;
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setListener(TouchLockListener listener) {
        _listener = listener;
    }

    public TouchLockListener getListener() {
        return _listener;
    }

    public interface TouchLockListener {

        void onTouchLockStateChanged(boolean isLocked);
    }
}
