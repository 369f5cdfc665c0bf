/*
 * Builds the main packet report: a list of monitored packets under a header row whose columns can
 * be toggled. The constructor inflates the layout and builds the header from its own layout. It
 * wraps the header in a ToggleView subclass that maps each PacketHeader to a header cell id, then
 * adds it as the list's header view. refreshHeader hands the visible headers to that toggle and
 * can notify the adapter so the rows redraw their columns. The adapter must be attached through
 * setAdapter, because that is the only way refreshHeader can reach it.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.debug.ToggleView;
import com.ralvavan.kiosk.R;

import java.util.List;

public class PacketMainView extends LinearLayout {

    private LinearLayout _listHeader;

    private ListView _monitoredPacketsListView;

    private BaseAdapter _monitoredPacketListViewAdapter;

    /**
     * Controls which header cells are visible; refreshHeader uses whichever instance is stored
     * here.
     */
    private MonitoredPacketListViewReportHeader _listHeaderTogglableView;

    /**
     * Small internal class used to control the headers displayed in the report
     * list
     */
    private static class MonitoredPacketListViewReportHeader extends ToggleView<PacketReportViewModel.PacketHeader> {
        public MonitoredPacketListViewReportHeader(View view) {
            super(view);
        }

        /**
         * Fills the inherited _headerToViewId map with one entry per PacketHeader column, pointing
         * at that column's header cell id.
         */
        @Override
        protected void bindHeaderToView() {
            _headerToViewId.put(PacketReportViewModel.PacketHeader.ID, R.id.montoring_report_header_id);
            _headerToViewId.put(PacketReportViewModel.PacketHeader.DATE, R.id.montoring_report_header_date);
            _headerToViewId.put(PacketReportViewModel.PacketHeader.URL, R.id.montoring_report_header_url);
            _headerToViewId.put(PacketReportViewModel.PacketHeader.CODE, R.id.montoring_report_header_code);
            _headerToViewId.put(PacketReportViewModel.PacketHeader.DATA, R.id.montoring_report_header_data);
            _headerToViewId.put(PacketReportViewModel.PacketHeader.SOURCE, R.id.montoring_report_header_source);
            _headerToViewId.put(PacketReportViewModel.PacketHeader.TARGET, R.id.montoring_report_header_target);
            _headerToViewId.put(PacketReportViewModel.PacketHeader.RESPONSE, R.id.montoring_report_header_response);
        }
    }


    public PacketMainView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.afdpkw_monitoring_report_packet_main, this, true);

        _monitoredPacketsListView = (ListView) findViewById(R.id.monitoring_report_list);
        // Inflated without a parent because addHeaderView attaches it to the list.
        _listHeader = (LinearLayout)inflater.inflate(R.layout.afdpkw_monitoring_report_list_header, null, false);
        _listHeaderTogglableView = new MonitoredPacketListViewReportHeader(_listHeader);
        // The header is added in the constructor, before any adapter can be set; older platform
        // versions of ListView reject addHeaderView after setAdapter.
        _monitoredPacketsListView.addHeaderView(_listHeader);

    }

    public void refreshHeader(List<PacketReportViewModel.PacketHeader> listHeaderPackets) {
        refreshHeader(listHeaderPackets, true);
    }

    /**
     * With notifyAdapter false only the header changes; the rows keep their column visibility
     * until they are next redrawn. If no adapter is set, only the header changes.
     */
    public void refreshHeader(List<PacketReportViewModel.PacketHeader> listHeaderPackets, boolean notifyAdapter) {
        _listHeaderTogglableView.toggleView(listHeaderPackets);

        if (notifyAdapter && _monitoredPacketListViewAdapter != null) {
            _monitoredPacketListViewAdapter.notifyDataSetChanged();
        }
    }

    public ListView getMonitoredPacketsListView() {

        return _monitoredPacketsListView;
    }

    public LinearLayout getListHeader() {
        return _listHeader;
    }

    /**
     * Replaces only the field; the header already added to the list and wrapped by the toggle
     * stays in place.
     */
    public void setListHeader(LinearLayout listHeader) {
        this._listHeader = listHeader;
    }

    public MonitoredPacketListViewReportHeader getListHeaderTogglableView() {
        return _listHeaderTogglableView;
    }

    /**
     * Later refreshHeader calls toggle through this instance instead of the one built in the
     * constructor.
     */
    public void setListHeaderTogglableView(MonitoredPacketListViewReportHeader listHeaderToggle) {
        this._listHeaderTogglableView = listHeaderToggle;
    }

    public BaseAdapter getAdapter() {
        return _monitoredPacketListViewAdapter;
    }

    /**
     * The adapter is kept for refreshHeader and set on the list. Because of the header view, list
     * positions are shifted by one, so the first packet is at position 1.
     */
    public void setAdapter(BaseAdapter monitoredPacketListViewAdapter) {
        this._monitoredPacketListViewAdapter = monitoredPacketListViewAdapter;
        _monitoredPacketsListView.setAdapter(monitoredPacketListViewAdapter);
    }

}
