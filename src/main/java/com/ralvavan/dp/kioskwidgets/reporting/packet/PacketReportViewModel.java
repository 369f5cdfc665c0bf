/*
 * Holds the report state: the packet list and its row models, the shown columns, the annotation
 * filter and the selected detail packet. Setters that change the list, columns, filter or detail
 * notify the single registered PacketReportViewModelListener, if there is one; addPackets and
 * addHeader change state without notifying. The row-model and header lists are created once and
 * refilled in place, so callers holding them see later changes.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PacketReportViewModel {
	
	public static enum PacketHeader {
		ID,URL,DATA,SOURCE,CODE,TARGET,RESPONSE, DATE
	}
	
	public static enum AnnotationState {
		ANNOTATED,UNANNOTATED,ANY	
	}
	
	 private MonitoredPacket _detail =  null;

	 private ArrayList<MonitoredPacket> _packets;
	 
	 private LinkedList<PacketHeader> _headers = new LinkedList<PacketHeader>();

	 private AnnotationState _annoted;
	 
	 private ArrayList<MonitoredPacketRowModel> _packetsRowModels;
	 
	 private PacketReportViewModelListener _packetReportViewModelListener;
	 
	 public PacketReportViewModel() {
		 _packets = new ArrayList<MonitoredPacket>();
		 // The default columns are ID, URL and DATA, and the default filter is ANY.
		 _headers.add(PacketHeader.ID);
		 _headers.add(PacketHeader.URL);
		 _headers.add(PacketHeader.DATA);
		 
		 _annoted = AnnotationState.ANY;
		 // _packets is still empty here, so this creates an empty row list, and
		 // getPacketsRowModels is non-null from construction on.
		 populatePacketsRowModels();
	 }
	 
	 private void populatePacketsRowModels() {
		 // Reuses the existing list instance, so an adapter bound to it stays attached; there is
		 // one row per packet, in _packets order.
		 if (_packetsRowModels == null) {
			 _packetsRowModels = new ArrayList<MonitoredPacketRowModel>();
		 } else {
			 _packetsRowModels.clear();
		 }

		 for (MonitoredPacket p : _packets) {
			 // Each row receives the model's own _headers list object.
			 _packetsRowModels.add(new MonitoredPacketRowModel(p, _headers));

		 }
	 }

	public MonitoredPacket getDetail() {
		return _detail;
	}

	public void setDetail(MonitoredPacket detail) {
		this._detail = detail;
		// Setters called before a listener is registered change state without notifying anyone.
		if (_packetReportViewModelListener != null) { 
			_packetReportViewModelListener.onPacketReportViewModelMonitoredDetailChanged(this);
		}
	}

	public AnnotationState getAnnoted() {
		return _annoted;
	}

	public void setAnnoted(AnnotationState annoted) {
		this._annoted = annoted;
		if (_packetReportViewModelListener != null) {
			_packetReportViewModelListener.onPacketReportViewModelFilterChanged(this);
		}
	}

	public ArrayList<MonitoredPacket> getPackets() {
		return _packets;
	}

	/**
	 * Replaces the contents in place rather than the reference, rebuilds every row, and fires
	 * onPacketReportViewModelListChanged while still holding the lock.
	 */
	public synchronized void setPackets(ArrayList<MonitoredPacket> packets) {
		_packets.clear();
		_packets.addAll(packets);
		populatePacketsRowModels();
		if (_packetReportViewModelListener != null) { 
			_packetReportViewModelListener.onPacketReportViewModelListChanged(this);
		}

	}

	/**
	 * Locks the model, as setPackets does, so the two exclude each other. The rows are not rebuilt
	 * and the listener is not notified.
	 */
	public void addPackets(MonitoredPacket packet) {
		synchronized (this) {
			_packets.add(packet);
		}
	}

	public void setHeaders(LinkedList<PacketHeader> headers) {
		// Clears and refills the same LinkedList, so the rows and the callers of getHeaders see
		// the new columns; the rows are not rebuilt, and only the header callback fires.
		this._headers.clear();
		this._headers.addAll(headers);
		if (_packetReportViewModelListener != null) { 
			_packetReportViewModelListener.onPacketReportViewModelHeaderChanged(this);
		}
	}

	public LinkedList<PacketHeader> getHeaders() {
		return _headers;
	}

	public void addHeader(PacketHeader header) {
		// Appends without notifying the listener.
		this._headers.add(header);
	}
	
	public List<MonitoredPacketRowModel> getPacketsRowModels() {
		return _packetsRowModels;
	}
	
	public void setPacketReportViewModelListener(PacketReportViewModelListener listener) {
		_packetReportViewModelListener = listener;
	}
}
