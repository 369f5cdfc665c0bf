package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * Listeners interface used to callback source info.
 */
public interface SourceListener {

    /**
     * Called when source info is retrieved.
     * @param sourceId The sourceId
     * @param sourceInfo The {@link SourceInfo}
     * @param error The {@link ConnectionError}
     */
    void onSourceInfoRetrieved(String sourceId, SourceInfo sourceInfo, ConnectionError error);
}
