/*
 * Receives user actions on a single issue. Each callback gets the View that triggered it and the
 * IssueKiosk it concerns. Full issues and previews have separate download, cancel and read
 * callbacks, and reading has extra overloads.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import android.view.View;

import com.ralvavan.dp.kioskwidgets.kiosk.ReaderActionListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

public interface IssuesActionListener {

    public void onSelectActionHappened(View view, IssueKiosk issueKiosk);

    public void onDeleteActionHappened(View view, IssueKiosk issueKiosk);

    public void onBuyActionHappened(View view, IssueKiosk issueKiosk);

    public void onReadActionHappened(View view, IssueKiosk issueKiosk);

    public void onDownloadActionHappened(View view, IssueKiosk issueKiosk);

    public void onCancelDownloadActionHappened(View view, IssueKiosk issueKiosk);

    public void onDownloadPreviewActionHappened(View view, IssueKiosk issueKiosk);

    public void onCancelDownloadPreviewActionHappened(View view, IssueKiosk issueKiosk);

    public void onReadPreviewActionHappened(View view, IssueKiosk issueKiosk);

    /**
     * Overload that also hands over a ReaderActionListener and a map of extra values, alongside
     * the same View and IssueKiosk as the two-argument form.
     */
    public void onReadActionHappened(ReaderActionListener callback,
    		View view,
    		IssueKiosk issueKiosk,
    		Map<String, Object> extra);

    public void onReadPreviewActionHappened(ReaderActionListener callback,
    		View view,
    		IssueKiosk issueKiosk,
    		Map<String, Object> extra);
}
