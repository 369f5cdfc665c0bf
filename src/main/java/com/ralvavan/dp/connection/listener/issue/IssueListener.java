package com.ralvavan.dp.connection.listener.issue;

/**
 * Listeners interface used to callback issues.
 */
public interface IssueListener extends AllIssuesListener, MetadataIssueListener, SourceIssueListener {

}
