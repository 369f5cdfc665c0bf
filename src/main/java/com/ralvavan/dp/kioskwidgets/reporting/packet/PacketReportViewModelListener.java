/*
 * Callbacks from PacketReportViewModel, one for each kind of change (packet list, detail packet,
 * shown columns, annotation filter), each passing the model that changed.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

public interface PacketReportViewModelListener {
	public void onPacketReportViewModelListChanged(PacketReportViewModel model);
	public void onPacketReportViewModelMonitoredDetailChanged(PacketReportViewModel model);
	public void onPacketReportViewModelHeaderChanged(PacketReportViewModel model);
	public void onPacketReportViewModelFilterChanged(PacketReportViewModel model);
}
