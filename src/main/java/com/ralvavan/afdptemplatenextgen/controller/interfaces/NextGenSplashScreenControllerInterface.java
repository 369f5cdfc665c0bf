package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

public interface NextGenSplashScreenControllerInterface
{
    /**
     * Looks up an issue by id and reports it through the listener.
     */
    void retrieveIssueKioskById(final String id, final NextGenSplashScreenControllerListener listener);

    /**
     * Asks for the download of the issue.
     */
    void download();

    /**
     * Opens the reader for the issue with the given load parameters.
     */
    void startReader(final Activity activity, final Map<String, Object> loadParameters, final IssueKiosk issue);

    /**
     * Interface definition for a callback to be invoked, passing in an issue.
     */
    interface NextGenSplashScreenControllerListener
    {
        /**
         * Callback passing the requested issue when the result arrives.
         *
         * @param error Error
         * @param issueKiosk The issue
         */
        void onIssueKioskGot(@Nullable final ConnectionError error, final IssueKiosk issueKiosk);
    }
}
