/*
 * Builds one row of the packet report list. The constructor inflates the row layout into this
 * view, finds one text cell per packet column, and then maps each PacketHeader to its cell.
 * buildUI must run before bind, since bind stores the cell references that buildUI assigns.
 * updateModel writes every packet field into its cell. It then shows the cells whose header is in
 * the model's list and hides the rest.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.adapter.AFIGenItem;

import java.util.HashMap;

public class MonitoredPacketRowView extends LinearLayout implements AFIGenItem<MonitoredPacketRowModel> {
    /**
     * One cell per packet column, each assigned in buildUI.
     */
    private TextView _id, _date, _url, _data, _source, _code, _target, _response;

    /**
     * updateModel walks only this map's keys, so a header missing from bind would never be shown
     * or hidden.
     */
    HashMap<PacketReportViewModel.PacketHeader, View> _headersToView = new HashMap<PacketReportViewModel.PacketHeader, View>();

    public MonitoredPacketRowView(Context context) {
        super(context);
        buildUI();
        bind();
    }

    private void bind() {
        _headersToView.put(PacketReportViewModel.PacketHeader.ID, _id);
        _headersToView.put(PacketReportViewModel.PacketHeader.DATE, _date);
        _headersToView.put(PacketReportViewModel.PacketHeader.URL, _url);
        _headersToView.put(PacketReportViewModel.PacketHeader.DATA, _data);
        _headersToView.put(PacketReportViewModel.PacketHeader.SOURCE, _source);
        _headersToView.put(PacketReportViewModel.PacketHeader.CODE, _code);
        _headersToView.put(PacketReportViewModel.PacketHeader.TARGET, _target);
        _headersToView.put(PacketReportViewModel.PacketHeader.RESPONSE, _response);
    }

    private void buildUI() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's children become children of this view, so
        // the findViewById calls below find them.
        inflater.inflate(R.layout.afdpkw_monitoring_report_list_item, this, true);
        _id = (TextView) findViewById(R.id.montoring_report_row_id);
        _date = (TextView) findViewById(R.id.montoring_report_row_date);
        _url = (TextView) findViewById(R.id.montoring_report_row_url);
        _data = (TextView) findViewById(R.id.montoring_report_row_data);
        _source = (TextView) findViewById(R.id.montoring_report_row_source);
        _code = (TextView) findViewById(R.id.montoring_report_row_code);
        _target = (TextView) findViewById(R.id.montoring_report_row_target);
        _response = (TextView) findViewById(R.id.montoring_report_row_response);
        setBackgroundResource(R.drawable.list_selector);
    }

    @Override
    public void updateModel(MonitoredPacketRowModel model) {
        MonitoredPacket packet = model.getMonitoredPacket();
        // Concatenation with an empty string turns the id into a String before it reaches setText.
        _id.setText("" + packet.getRequestId());
        _date.setText(packet.getTimeAsString());
        _url.setText(packet.getUrl());
        _data.setText(packet.getData());
        _source.setText(packet.getSource());
        _code.setText(packet.getCode());
        _target.setText(packet.getTarget());
        _response.setText(packet.getResponse());
        // Visibility is set on every mapped cell on each update, because a reused row may still
        // carry the previous model's settings. GONE also frees the cell's space. For example, with
        // headers [ID, URL], six cells are hidden and two are shown.
        for(PacketReportViewModel.PacketHeader header : _headersToView.keySet()){
            if(model.getHeaders().contains(header)){
                _headersToView.get(header).setVisibility(VISIBLE);
            }else{
                _headersToView.get(header).setVisibility(GONE);
            }
        }
    }
}
