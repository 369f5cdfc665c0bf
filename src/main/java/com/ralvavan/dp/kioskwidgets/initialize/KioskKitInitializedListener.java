/*
 * Callbacks for the initialization result, for errors, and for successful content updates.
 */
package com.ralvavan.dp.kioskwidgets.initialize;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitInitializedListener {
    public void onKioskKitInitialized(boolean isIntialized);

    public void onErrorKioskKitInitializedHappened(ConnectionError error);

    public void onUpdateSucceed();
}
