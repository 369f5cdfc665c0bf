/*
 * Receives notice when the app as a whole moves to the background or comes back, each time with
 * the activity involved.
 */
package com.ralvavan.storekit.lifecycle;

import android.app.Activity;

public interface LifecycleListener {

    public void onApplicationInBackground(Activity activity);

    public void onApplicationBackInForeground(Activity activity);

}
