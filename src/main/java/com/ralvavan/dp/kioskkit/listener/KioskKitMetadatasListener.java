/*
 * Delivers metadata as a JSON string along with a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitMetadatasListener {
    void onMetadatasRetrieved(String metadataJson,ConnectionError err);
}
