/*
 * Callback contract reporting the outcome of removing a test device.
 */
package com.ralvavan.dp.connection.listener.publisher;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnTestDeviceRemovedListener {
    void onTestDeviceRemoved(ConnectionError connectionError);
}
