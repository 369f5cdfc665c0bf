package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Told when an issue of the issue pager is tapped.
 */
public interface IssuePagerListener {

    /**
     * Receives the issue of the tapped cell.
     */
    void onIssueClicked(IssueKiosk issue);
}
