/*
 * Callback for reporting how many issues the controller updated from a given date, along with the
 * updated issues.
 */
package com.ralvavan.dp.kioskkit.test;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.Date;
import java.util.List;

public interface KioskKitArchiveListener {

    void onControllerUpdatedIssuesForDate(Date fromDate,
                                          int numberOfIssues,
                                          final List<Issue> updatedIssues);

}
