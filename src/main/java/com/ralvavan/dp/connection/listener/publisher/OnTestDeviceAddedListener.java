/*
 * Callback contract reporting the outcome of adding a test device.
 */
package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnTestDeviceAddedListener {
    void onTestDeviceAdded(ConnectionError connectionError);
}
