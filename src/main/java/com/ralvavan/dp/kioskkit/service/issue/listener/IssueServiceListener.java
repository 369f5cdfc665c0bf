package com.ralvavan.dp.kioskkit.service.issue.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;
import java.util.Map;

/**
 * Receives issue lists or single issues from a source. The additional key map given with the
 * request is passed back, so the result can be matched to the query that produced it.
 */
public interface IssueServiceListener
{
    /**
     * Listener called when a list of issues are retrieve from a source
     *
     * @param issues         List of issues
     * @param additionnalKey object references to query
     * @param error          error during process or null if no error was found
     */
    void onRequestIssuesGot(@NonNull List<Issue> issues, @Nullable Map<String, Object> additionnalKey,
                            @Nullable ConnectionError error);


    /**
     * Listener called when an issue is retrieve from a source
     *
     * @param issue          retrieve issue
     * @param additionnalKey object references to query
     * @param error          error during process or null if no error was found
     */
    void onRequestIssueGot(@Nullable Issue issue, @Nullable Map<String, Object> additionnalKey,
                           @Nullable ConnectionError error);
}
