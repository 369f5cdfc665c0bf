/*
 * A composite LinearLayout for the packet report that inflates the report layout into itself. It
 * places a filter view, a main list view and a detail view into three containers found in that
 * layout. It also owns the column labels, mapping each PacketHeader to a string resource, and the
 * controller hands that map to the column choice dialog. The controller reaches the subviews
 * through the getters and shows or hides the detail pane with showDetail.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.debug.MonitoredReportDetailView;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader;
import com.ralvavan.kiosk.R;

import java.util.LinkedHashMap;

public class PacketReportView extends LinearLayout {
	
	/**
	 * Iteration follows the order of the put calls in init (ID, DATE, URL, DATA, SOURCE, CODE,
	 * TARGET, RESPONSE), not the enum order.
	 */
	public final LinkedHashMap<PacketHeader, String> _headerToLabel = new  LinkedHashMap<PacketHeader, String>();
	
	LinearLayout _detailContainer = null;

	LinearLayout _filterContainer = null;

	LinearLayout _mainContainer = null;

	PacketMainView _mainView = null;

	PacketFilterView _filterView = null;

	MonitoredReportDetailView _detailView = null;
	
	public PacketReportView(Context context) {
		super(context);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		// Attaching the layout to this view makes its containers children of this view, so the
		// findViewById calls in init need init to run after this inflation.
		inflater.inflate(R.layout.afdpkw_monitoring_report_layout, this, true);
		init();
	}

	private void init() {

		Resources res = getResources();

		// Every PacketHeader constant gets a label here; a header missing from the map would have
		// no label in the column dialog's map.
		_headerToLabel.put(PacketHeader.ID, res.getString(R.string.af_monitoring_report_packet_model_header_label_id));
		_headerToLabel.put(PacketHeader.DATE, res.getString(R.string.af_monitoring_report_packet_model_header_label_date));
		_headerToLabel.put(PacketHeader.URL, res.getString(R.string.af_monitoring_report_packet_model_header_label_url));
		_headerToLabel.put(PacketHeader.DATA, res.getString(R.string.af_monitoring_report_packet_model_header_label_data));
		_headerToLabel.put(PacketHeader.SOURCE, res.getString(R.string.af_monitoring_report_packet_model_header_label_source));
		_headerToLabel.put(PacketHeader.CODE, res.getString(R.string.af_monitoring_report_packet_model_header_label_code));
		_headerToLabel.put(PacketHeader.TARGET, res.getString(R.string.af_monitoring_report_packet_model_header_label_target));
		_headerToLabel.put(PacketHeader.RESPONSE, res.getString(R.string.af_monitoring_report_packet_model_header_label_response));

		_filterContainer = (LinearLayout) findViewById(R.id.monitoring_report_filter_container);
		_filterView = new PacketFilterView(getContext());
		_filterContainer.addView(_filterView);

		_mainContainer = (LinearLayout) findViewById(R.id.monitoring_report_main_container);
		_mainView = new PacketMainView(getContext());
		_mainContainer.addView(_mainView);
		
		_detailView = new MonitoredReportDetailView(getContext());
		_detailContainer = (LinearLayout) findViewById(R.id.monitoring_report_detail_container_bibu);
		_detailContainer.addView(_detailView);
	}

	public PacketMainView getMainView() {
		return _mainView;
	}

	public PacketFilterView getFilterView() {
		return _filterView;
	}
	
	public MonitoredReportDetailView getDetailView() {
		return _detailView;
	}

	public LinkedHashMap<PacketHeader, String> getHeaderTolabel() {
		return _headerToLabel;
	}
	
	public void showDetail(Monitored detail) {
		// Only switches between VISIBLE and GONE; a container in any other state, such as
		// INVISIBLE, keeps that state, although update still runs for a non-null detail.
		if (detail == null) {
			if (_detailContainer.getVisibility() == View.VISIBLE) {
				_detailContainer.setVisibility(View.GONE);
			}
		} else {
			_detailView.update(detail);
			if (_detailContainer.getVisibility() == View.GONE) {
				_detailContainer.setVisibility(View.VISIBLE);
			}
		}
	}
}
