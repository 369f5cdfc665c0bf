/*
 * Callbacks from DebugViewModel; the model's setters call only the first two.
 */
package com.ralvavan.dp.kioskwidgets.debug;

public interface DebugViewModelListener
{

    public abstract void onMonitoringChanged(DebugViewModel model);

    public abstract void onHasDatabaseChanged(DebugViewModel model);

    public abstract void onCanViewReportChanged(DebugViewModel model);

    public abstract void onCanSendDeviceId(DebugViewModel model);
}
