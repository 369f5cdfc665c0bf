/*
 * Shows the details of one Monitored item. Its info map appears as a key-value list with rows of
 * type MonitoringDetailRowView, next to close, email and annotate buttons. update stores the item,
 * then rebuilds the list and the annotate label. No listeners are set on the buttons here; the
 * getters expose them.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Map;

public class MonitoredReportDetailView extends LinearLayout
{
    AFGenAdapter<Map.Entry<String, String>> _monitoredInfosAdapter = null;
    ListView _infoListView = null;

    Button _closeButton = null;
    Button _emailButton = null;
    Button _annotateButton = null;

    Monitored _monitored = null;

    public MonitoredReportDetailView(Context context)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.afdpkw_monitoring_report_monitored_detail, this, true);

        init();
    }

    private void init()
    {
        _infoListView = (ListView) findViewById(R.id.monitoring_report_detail_infos);

        _closeButton = (Button) findViewById(R.id.monitoring_report_detail_action_close);
        _emailButton = (Button) findViewById(R.id.monitoring_report_detail_action_email);
        _annotateButton = (Button) findViewById(R.id.monitoring_report_detail_action_annotate);
    }

    public void update(Monitored detail)
    {
        // A null detail is ignored, so the previous item and its list stay on screen.
        if (detail != null)
        {
            this._monitored = detail;
            refresh();
        }
    }

    private void refresh()
    {
        Map<String, String> infos = supplyInfos(_monitored);
        // Each refresh builds a fresh adapter over a copy of the entries, in the map's own
        // iteration order.
        _monitoredInfosAdapter = new AFGenAdapter<Map.Entry<String, String>>(getContext(), new ArrayList<Map.Entry<String, String>>(infos.entrySet()),
                MonitoringDetailRowView.class);
        _infoListView.setAdapter(_monitoredInfosAdapter);

        toggleAnnotationText(_monitored.isAnnotated());
    }

    /**
     * Public and non-final, so a subclass can change which infos are listed.
     */
    public Map<String, String> supplyInfos(Monitored detail)
    {
        return detail.getInfos();
    }

    public Button getCloseButton()
    {
        return _closeButton;
    }

    public Button getEmailButton()
    {
        return _emailButton;
    }

    public Button getAnnotateButton()
    {
        return _annotateButton;
    }

    /**
     * The button offers the opposite action, so an annotated item shows the unannotate label.
     */
    public void toggleAnnotationText(boolean annotated)
    {
        if (annotated)
        {
            _annotateButton.setText(R.string.af_monitoring_report_detail_action_unannotate);
        }
        else
        {
            _annotateButton.setText(R.string.af_monitoring_report_detail_action_annotate);
        }
    }

}
