package com.ralvavan.dp.kioskwidgets.memory;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

/**
 * Listeners to notify about memory status
 *
 */
public interface MemoryControllerListener {

	/**
	 * Sent when a issue has been deleted
	 * @param issuesDeleted
	 */
	public void onIssuesDeleted(List<Issue> issuesDeleted);

	/**
	 * Check if the issue can be delete.
	 * @param issue
	 * @return YES if the issue can be remove
	 */
	public boolean canSuppressIssue(Issue issue);

	/**
	 * Ask the permission to auto removed issues. If YES and the memoryMaximumReach, you turn the listener {@link MemoryControllerListener#askRemoveWithOwnDialog()}. If NO, override nothing and you remove automatically the issue.
	 * @return YES if you want to remove issue. If you return YES you get a ask
	 */
	public boolean askPermissionToRemoveOldIssues();

	/**
	 * Send when the memory dialog should pop up to ask for the permission to remove old issues . If the delegate method askPermissionToRemoveOldIssues.
	 * If return NO it removes automatically the saved issue for the maximum memory defined.
	 * They remove downloaded issue until limite saved reach.
	 */
	public void askRemoveWithOwnDialog();

	/**
	 * return the eligible issues for cleanup
	 * @return
	 */
	public List<Issue> eligibleIssuesForCleanup();


}
