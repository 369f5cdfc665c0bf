/*
 * Wires a packet monitoring report screen by binding the view's list, filter and detail widgets to
 * a PacketReportViewModel and reacting to the model's change callbacks. User actions update the
 * model: the annotation spinner, the column dialog, row clicks and the detail buttons. The model
 * then calls back through PacketReportViewModelListener, and the controller refreshes the adapter,
 * header, row highlight or detail pane. Packet retrieval runs on a worker thread that filters
 * RequestMonitor's monitored packets by the model's annotation state and posts the result into the
 * model through SafeHandler. The detail and whole-report actions send their content through
 * DefaultShare with the Gmail service.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;

import com.ralvavan.dp.kioskwidgets.debug.ColumnChoiceDialog;
import com.ralvavan.dp.kioskwidgets.debug.ColumnChoiceProvider;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.AnnotationState;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.FilterUtils.Filter;
import com.ralvavan.utils.FilterUtils.FilterStrategy;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory.ShareServiceEnum;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PacketReportController implements OnItemSelectedListener,
	ColumnChoiceProvider<PacketHeader>, OnItemClickListener,
	PacketReportViewModelListener, OnClickListener {

	PacketReportViewModel _packetReportViewModel;

	Context _context;

	/**
	 * Held weakly, so the controller does not keep the activity reachable; each use calls get()
	 * and skips the action when it returns null.
	 */
	WeakReference<Activity> _activity;

	PacketReportView _packetReportView;

	public PacketReportController(PacketReportViewModel model,
			PacketReportView view, Context context, Activity activity) {
		_packetReportViewModel = model;
		_context = context;
		_packetReportView = view;
		_activity = new WeakReference<Activity>(activity);
		// The model keeps a single listener slot, so this replaces any earlier listener;
		// registering before init means model changes from here on reach this controller.
		_packetReportViewModel.setPacketReportViewModelListener(this);
		init();
	}

	protected void init() {

		// The adapter wraps the model's row-model list object itself, and the model clears and
		// refills that same list on every setPackets, so notifyDataSetChanged is enough to show
		// new rows.
		AFGenHardTypedAdapter<MonitoredPacketRowModel> adapter = new AFGenHardTypedAdapter<MonitoredPacketRowModel>(
				_context, _packetReportViewModel.getPacketsRowModels(),
				MonitoredPacketRowView.class);

		_packetReportView.getMainView().setAdapter(adapter);
		_packetReportView.getMainView().refreshHeader(
				_packetReportViewModel.getHeaders());

		_packetReportView.getMainView().getMonitoredPacketsListView()
				.setOnItemClickListener(this);

		// One OnClickListener serves the column, close, annotate and email buttons; onClick tells
		// them apart by comparing view ids.
		_packetReportView.getFilterView().getColumnButton()
				.setOnClickListener(this);
		_packetReportView.getFilterView().getAnnotatedSpinner()
				.setOnItemSelectedListener(this);

		_packetReportView.getDetailView().getCloseButton()
				.setOnClickListener(this);
		_packetReportView.getDetailView().getAnnotateButton()
				.setOnClickListener(this);
		
		_packetReportView.getDetailView().getEmailButton()
				.setOnClickListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the annotation spinner is handled; for example, item id 1 becomes ANNOTATED, and
		// setAnnoted then triggers a new retrieval through onPacketReportViewModelFilterChanged.
		if (parent.getId() == R.id.monitoring_report_filter_annoted) {
			_packetReportViewModel.setAnnoted(convertToAnnotationState((int)id));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == _packetReportView.getFilterView().getColumnButton()
				.getId()) {
			Activity currentActivity = _activity.get();
			if (currentActivity != null) {
				// The dialog is built from the view's ordered header-to-label map, and this
				// controller is passed as its ColumnChoiceProvider; onMultipleChoiceResult stores
				// the chosen columns in the model.
				ColumnChoiceDialog<PacketHeader> columnFilter = new ColumnChoiceDialog<PacketHeader>(
						currentActivity, _packetReportView.getHeaderTolabel());
				columnFilter.showDialog(this, null);
			}
		} else if (v.getId() == _packetReportView.getDetailView()
				.getCloseButton().getId()) {
			// Clearing the detail hides the detail pane and removes the row highlight via
			// onPacketReportViewModelMonitoredDetailChanged.
			_packetReportViewModel.setDetail(null);
		} else if (v.getId() == _packetReportView.getDetailView()
				.getAnnotateButton().getId()) {
			if (_packetReportViewModel.getDetail() != null) {
				// Flips the flag on the packet object itself and updates the button text to match.
				// It then re-runs retrieval, so an ANNOTATED or UNANNOTATED filter keeps or drops
				// the packet under its new state.
				_packetReportViewModel.getDetail().setAnnotated(
						!_packetReportViewModel.getDetail().isAnnotated());
				_packetReportView.getDetailView().toggleAnnotationText(
						_packetReportViewModel.getDetail().isAnnotated());
				refresh();
			}
		} else if (v.getId() == _packetReportView.getDetailView()
				.getEmailButton().getId()) {
			if (_packetReportViewModel.getDetail() != null) {
				sendSingleMonitoredEmail(_packetReportViewModel.getDetail());
			}
		}
	}

	@Override
	public void onMultipleChoiceResult(LinkedList<PacketHeader> result) {
		_packetReportViewModel.setHeaders(result);
	}

	@Override
	public List<PacketHeader> provideShownColumn() {
		return _packetReportViewModel.getHeaders();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Any exception while reading the clicked row clears the detail instead, such as a
			// ClassCastException when the item is not a MonitoredPacketRowModel.
			MonitoredPacketRowModel rowModel = (MonitoredPacketRowModel) parent
					.getItemAtPosition(position);
			_packetReportViewModel.setDetail(rowModel.getMonitoredPacket());
		} catch (Exception e) {
			_packetReportViewModel.setDetail(null);
		}
	}

	@Override
	public void onPacketReportViewModelListChanged(
			PacketReportViewModel model) {
		// After the refresh the checked position may point at a different packet, so the highlight
		// is cleared and set again only if the detail packet still has a row.
		_packetReportView.getMainView().getAdapter().notifyDataSetChanged();
		removeHighLight();
		if (_packetReportViewModel.getDetail() != null) {
			int postition = detailRowPosition();
			if (postition != -1) {
				highLightRow(postition);
			}
		}
	}

	@Override
	public void onPacketReportViewModelMonitoredDetailChanged(
			PacketReportViewModel model) {
		_packetReportView.showDetail(model.getDetail());
		// Only the null case touches the highlight; a new non-null detail leaves the checked row
		// as it is.
		if (model.getDetail() == null) {
			removeHighLight();
		}
	}

	@Override
	public void onPacketReportViewModelHeaderChanged(
			PacketReportViewModel model) {
		_packetReportView.getMainView().refreshHeader(model.getHeaders());
	}

	@Override
	public void onPacketReportViewModelFilterChanged(
			PacketReportViewModel model) {
		retrievePackets();
	}

	public void refresh() {
		retrievePackets();
	}

	/**
	 * Each call starts a new thread, and calls can overlap; whichever posted setPackets runs last
	 * decides the shown list.
	 */
	public void retrievePackets() {
		Thread retrievePacketThread = new Thread(new Runnable() {
			@Override
			public void run() {

				Filter<MonitoredPacket> annotedFilter = new Filter<MonitoredPacket>()
						.addFilter(new Filter<MonitoredPacket>() {
							@Override
							public boolean apply(MonitoredPacket packet) {
								// The annotation state is read from the model each time apply runs
								// on the worker thread: ANY passes every packet, ANNOTATED only
								// annotated ones, UNANNOTATED only unannotated ones.
								return (_packetReportViewModel.getAnnoted() == AnnotationState.ANY
										|| (_packetReportViewModel.getAnnoted() == AnnotationState.ANNOTATED && packet
												.isAnnotated()) || (_packetReportViewModel
										.getAnnoted() == AnnotationState.UNANNOTATED && !packet
										.isAnnotated()));
							}
						});

				Filter<MonitoredPacket> filter = new Filter<MonitoredPacket>().addFilter(
						annotedFilter).strategy(FilterStrategy.ALL);

				// The result is copied into a new list captured by the posted Runnable, and
				// setPackets copies it again into the model's own list.
				final ArrayList<MonitoredPacket> filtered = new ArrayList<MonitoredPacket>(
						CollectionsUtils.filter(RequestMonitor.getInstance()
								.getMonitored(), filter));

				// setPackets, and the listener callbacks it fires, run from the posted Runnable
				// rather than on this worker thread.
				SafeHandler.getInstance().post(new Runnable() {					
					@Override
					public void run() {
						_packetReportViewModel.setPackets(filtered);
					}
				});
			}
		});

		// One step below normal priority.
		retrievePacketThread.setPriority(Thread.NORM_PRIORITY - 1);
		retrievePacketThread.start();

	}

	private void highLightRow(int position) {
		_packetReportView.getMainView().getMonitoredPacketsListView()
				.setItemChecked(position, true);
	}

	/**
	 * Finds the detail packet's row by request id; a position is returned only when exactly one
	 * row matches.
	 */
	private int detailRowPosition() {
		List<MonitoredPacketRowModel> detailRowModel = new ArrayList<MonitoredPacketRowModel>(
				CollectionsUtils.filter(_packetReportViewModel
						.getPacketsRowModels(),
						new Filter<MonitoredPacketRowModel>() {

							@Override
							public boolean apply(MonitoredPacketRowModel t) {
								return t.getMonitoredPacket().getRequestId() == _packetReportViewModel
										.getDetail().getRequestId();

							}
						}));

		if (detailRowModel.size() == 1
				&& _packetReportViewModel.getPacketsRowModels().contains(
						detailRowModel.get(0))) {
			// The index is shifted by one: a match at row-model index 2 yields 3, which
			// highLightRow passes to setItemChecked.
			return _packetReportViewModel.getPacketsRowModels().indexOf(
					detailRowModel.get(0)) + 1;
		}

		// A result of -1 means zero or several rows share the request id, and the caller then
		// highlights nothing.
		return -1;
	}

	private void removeHighLight() {
		int p = _packetReportView.getMainView().getMonitoredPacketsListView()
				.getCheckedItemPosition();
		// getCheckedItemPosition gives -1 when nothing is checked; position 0 is skipped too, and
		// detailRowPosition never returns 0 because it adds one.
		if (p > 0) {
			_packetReportView.getMainView().getMonitoredPacketsListView()
					.setItemChecked(p, false);
		}
	}

	private void sendSingleMonitoredEmail(final Monitored detail) {

		Activity currentActivity = _activity.get();
		if (currentActivity != null) {

			String subject = getSubject();

			DefaultShare _emailSharing = new DefaultShare(currentActivity);

			_emailSharing.addShareService(ShareServiceEnum.GMAIL);
			// The detail is cast to MonitoredPacket for RequestMonitor.toHTML, and that HTML is
			// turned into styled text for the message body.
			_emailSharing.post(
					Html.fromHtml(RequestMonitor.getInstance().toHTML(
							(MonitoredPacket) detail)), subject, null, null,
					null);
		}

	}

	public void sendWholeReport() {

		Activity currentActivity = _activity.get();
		if (currentActivity != null) {

			String subject = getSubject();

			DefaultShare _emailSharing = new DefaultShare(currentActivity);

			_emailSharing.addShareService(ShareServiceEnum.GMAIL);

			File file = RequestMonitor.getInstance().getReport();
			Uri fileUri = null;

			// The report file is attached only when RequestMonitor returns one; otherwise the mail
			// is posted with a null attachment Uri.
			if (file != null) {
				fileUri = Uri.fromFile(file);
			}

			_emailSharing.post("Report is in the attachments", subject, null,
					fileUri, null);
		}
	}

	private String getSubject() {

		String label = "";
		try {
			final PackageManager packageManager = _context
					.getPackageManager();
			final Resources appResources = _context.getResources();
			ApplicationInfo info = packageManager.getApplicationInfo(
					_context.getPackageName(), 0);
			// When labelRes is 0, or the package lookup throws NameNotFoundException, label stays
			// empty and the subject carries only the prefix.
			if (info.labelRes != 0) {
				label = appResources.getString(info.labelRes);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String subject = "";
		subject += "Reporting for : " + label;
		return subject;
	}
	
	public AnnotationState convertToAnnotationState(int val) {
		// 1 maps to ANNOTATED, 2 to UNANNOTATED, and every other value, including 0 and negatives,
		// to ANY.
		return (val == 1 ? AnnotationState.ANNOTATED : (val == 2 ? AnnotationState.UNANNOTATED : AnnotationState.ANY));
	}
}
