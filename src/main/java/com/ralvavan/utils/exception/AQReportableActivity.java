package com.ralvavan.utils.exception;

import android.app.Activity;

import org.acra.ACRA;

/**
 * Activity that names itself in the crash reports: while it is in front, ACRA reports carry its
 * class under "activity".
 */
public abstract class AQReportableActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each resumed activity overwrites the value, so a report names the last one resumed.
            if (ACRA.getErrorReporter() != null) {
                ACRA.getErrorReporter().putCustomData("activity", getClass().getName());
            }
        } catch (IllegalStateException e) {
            // ACRA is not initialised in this process.
        }
    }
}
