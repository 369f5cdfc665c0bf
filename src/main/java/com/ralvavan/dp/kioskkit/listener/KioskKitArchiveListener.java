/*
 * Receives the issues found for a date, with a count passed separately from the list.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.Date;
import java.util.List;

public interface KioskKitArchiveListener {
    void onControllerUpdatedIssuesForDate(Date date, int count, List<Issue> issues);
}
