/*
 * Declares how recently read issues are handled. One call opens an issue from an activity with a
 * kiosk dialog listener. Another fetches issues for a list of IDs and reports them through
 * LastReadListener.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadItemDto;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;

import java.util.List;

/**
 * Controller for the last read issues.
 */
public interface LastReadControllerInterface
{
    void read(final Activity activity, final String issueId, final KioskDialogListener kioskDialogListener);


    interface LastReadListener
    {
        /**
         * connectionError may be null, as its annotation allows.
         */
        void onLastReadListGot(List<LastReadItemDto> lastReadItemDto, @Nullable ConnectionError connectionError);
    }

    void getIssuesByIds(List<String> issuesId, LastReadListener lastReadListener);
}
