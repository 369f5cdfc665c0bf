package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * One page of the issue pager: up to four issues, in display order.
 */
public class FourIssuesItem {

    private final List<IssueKiosk> _issues;

    /**
     * The list is kept as given, not copied, so later changes to it show on the page.
     */
    public FourIssuesItem(List<IssueKiosk> issues) {
        _issues = issues;
    }

    public List<IssueKiosk> getIssues() {
        return _issues;
    }
}
