/*
 * Called with an Activity, identifiers, a label, a JSON action string and a data map.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.app.Activity;

import java.util.Map;

public interface KioskKitReaderListener {
    void onReaderCalled(Activity activity, String typeId, String componentId, String label, String jsonAction, Map<String, Object> data);
}
