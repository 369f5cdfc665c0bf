package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

/**
 * Listeners interface used to callback issues (custom metadata).
 */
public interface MetadataIssueListener {

    /**
     * Called when get issue metadata is finished.
     * @param metadata custom metadata of the issue
     * @param error {@link ConnectionError}
     */
    void onIssuesMetadataFinished(HashMap<String,Object> metadata, ConnectionError error);
}
