/*
 * Lifecycle hooks mirroring an activity's start, resume, pause and stop.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

public interface ActivityLifecycleListener {

    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
