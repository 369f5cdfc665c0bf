/*
 * Supplies the activity class that the debug report button opens.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.app.Activity;

public interface DebugControllerHelper
{
    public Class<? extends Activity> getReportingActivityClass();
}
