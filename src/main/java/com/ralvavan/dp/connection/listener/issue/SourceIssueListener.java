package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.utils.zave.ZavePart;

import java.util.List;

/**
 * Listeners interface used to callback issues.
 */
public interface SourceIssueListener {

    /**
     * Called when source is retrieved.
     * @param titleId The titleId
     * @param issueId The issueId
     * @param sourceId The sourceId
     * @param urlStr The source url.
     * @param error The {@link ConnectionError}.
     * @param parts The list of {@link ZavePart}
     */
    void onIssueSourceFinished(String titleId, String issueId, String sourceId, String urlStr, ConnectionError error, List<ZavePart> parts);
}
