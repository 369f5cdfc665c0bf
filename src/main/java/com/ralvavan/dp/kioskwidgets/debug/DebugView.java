/*
 * Builds the debug panel. The constructor inflates the debug layout into this LinearLayout, looks
 * up its checkbox and buttons, then runs an adjustment hook that does nothing. The getters expose
 * the widgets so that DebugController can attach listeners and enable or disable them. The view
 * itself handles no input.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.kiosk.R;

public class DebugView extends LinearLayout
{

    private CheckBox _toggleMonitoring = null;
    private Button _wipeDatabase = null;
    private Button _showRepport = null;
    private Button _sendDeviceId = null;
    private Button _crashApplication = null;
    private FrameLayout _monitoringLayout = null;

    public DebugView(Context context)
    {
        super(context);
        init();
    }

    private void inflateView()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views are placed inside this view, and the
        // findViewById calls in bindWidgets rely on that.
        inflater.inflate(R.layout.afdpkw_debug_layout, this, true);
    }

    private void bindWidgets()
    {
        _toggleMonitoring = (CheckBox) findViewById(R.id.debug_popup_toggle_monitoring);
        _wipeDatabase = (Button) findViewById(R.id.debug_popup_wide_database);
        _showRepport = (Button) findViewById(R.id.debug_popup_show_report);
        _sendDeviceId = (Button) findViewById(R.id.debug_popup_send_device_id);
        _crashApplication = (Button) findViewById(R.id.debug_generate_crash);
        _monitoringLayout = (FrameLayout) findViewById(R.id.debug_monitoring_layout);
    }

    /**
     * Order matters: widgets exist only after inflation, so binding first would leave every field
     * null.
     */
    private void init()
    {
        inflateView();
        bindWidgets();
        adjust();
    }

    private void adjust()
    {

    }

    public Button getWipeDataBaseButton()
    {
        return _wipeDatabase;
    }

    public Button getShowRepportButton()
    {
        return _showRepport;
    }

    public Button getSendDeviceIdButton()
    {
        return _sendDeviceId;
    }

    public CheckBox getMonitoringCheckBox()
    {
        return _toggleMonitoring;
    }

    public Button getCrashApplicationButton()
    {
        return _crashApplication;
    }

}
