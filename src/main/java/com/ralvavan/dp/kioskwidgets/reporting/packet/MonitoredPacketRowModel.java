/*
 * Pairs one monitored packet with the list of headers to show; MonitoredPacketRowView reads both
 * in updateModel to fill its cells and to hide the cells whose header is not listed.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;

import java.util.List;

public class MonitoredPacketRowModel {
    MonitoredPacket _monitoredPacket;
    List<PacketReportViewModel.PacketHeader> _headersShown;

    public MonitoredPacketRowModel(MonitoredPacket monitoredPacket,  List<PacketReportViewModel.PacketHeader> headers) {
        _monitoredPacket = monitoredPacket;
        _headersShown = headers;
    }

    public MonitoredPacket getMonitoredPacket() {
        return _monitoredPacket;
    }
    public List<PacketReportViewModel.PacketHeader>  getHeaders(){
        return _headersShown;
    }
}
