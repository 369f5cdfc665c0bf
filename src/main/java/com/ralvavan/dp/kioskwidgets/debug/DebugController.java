/*
 * Drives the debug screen. After onResume, it listens to the DebugView's widgets and copies the
 * DebugViewModel state into them. Clicks open the report activity, share the device id or throw a
 * crash, and the checkbox updates the model. The model calls back through DebugViewModelListener,
 * and a monitoring change is saved to default shared preferences. The activity is held weakly, so
 * actions that need it do nothing once it has been collected.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.lang.ref.WeakReference;

public class DebugController implements DebugViewModelListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

    private static final String DEBUG_GENERATED_CRASH_MESSAGE = "Crash generated from debug activity";
    DebugViewModel _debugPopupViewModel;
    DebugView _debugPopupView;

    WeakReference<Activity> _activity;
    DebugControllerHelper _debugControllerHelper;

    public DebugController(DebugViewModel model, DebugView view, Activity activity, DebugControllerHelper debugControllerHelper)
    {
        super();
        _debugPopupViewModel = model;
        _debugPopupView = view;
        _activity = new WeakReference<Activity>(activity);
        // Registering here, in the constructor, means model changes made before onResume still
        // reach this controller.
        _debugPopupViewModel.setModelListener(this);
        _debugControllerHelper = debugControllerHelper;

    }

    public DebugView getView()
    {
        return _debugPopupView;
    }

    @Override
    public void onClick(View v)
    {
        // Widgets are matched by id in this order, so if two widgets share an id the first
        // matching branch wins.
        if (v.getId() == _debugPopupView.getShowRepportButton().getId())
        {
            showReport();
        }
        else if (v.getId() == _debugPopupView.getSendDeviceIdButton().getId())
        {
            sendDeviceId();
        }
        else if (v.getId() == _debugPopupView.getCrashApplicationButton().getId())
        {
            crashApplication();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView.getId() == _debugPopupView.getMonitoringCheckBox().getId())
        {
            toggleMonitoring(isChecked);
        }
    }

    public void wipeDataBase()
    {

    }

    public void showReport()
    {
        Activity activity = _activity.get();
        if (activity != null)
        {
            Intent showRepport = new Intent(activity, _debugControllerHelper.getReportingActivityClass());
            // CLEAR_TOP reuses a report activity already in the task by closing the activities
            // above it, instead of stacking another copy.
            showRepport.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(showRepport);
        }
    }

    public void toggleMonitoring(boolean activate)
    {
        _debugPopupViewModel.setMonitor(activate);
    }

    public void sendDeviceId()
    {
        Activity activity = _activity.get();
        if (activity != null)
        {
            final DefaultShare defaultShare = new DefaultShare(activity);
            defaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);

            // The label stays at this fallback when the app has no label resource (labelRes 0) or
            // its package info is not found.
            String label = "unknow";
            try
            {
                PackageManager pm = activity.getPackageManager();
                Resources appR = activity.getResources();
                ApplicationInfo info = pm.getApplicationInfo(activity.getPackageName(), 0);
                if (info.labelRes != 0)
                    label = appR.getString(info.labelRes);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            String id = DeviceUtils.getOpenUDID(activity);

            String content = "<strong>Device id</strong> : " + id;
            String subject = "Reporting  from " + label;

            // The content is HTML turned into styled text, so the id follows a bold "Device id"
            // prefix.
            defaultShare.post(Html.fromHtml(content), subject, null, null, null);
        }
    }

    private void crashApplication()
    {
        // Nothing here catches this exception, so it leaves onClick and ends the app with this
        // message.
        throw new RuntimeException(DEBUG_GENERATED_CRASH_MESSAGE);
    }

    @Override
    public void onMonitoringChanged(DebugViewModel model)
    {
        Activity activity = _activity.get();
        if (activity != null)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("pref_request_monitor", model.isActivated());
            // commit() writes the value synchronously, before returning.
            editor.commit();
        }
    }

    @Override
    public void onHasDatabaseChanged(DebugViewModel model)
    {
        _debugPopupView.getWipeDataBaseButton().setEnabled(model.hasDatabase());
    }

    @Override
    public void onCanViewReportChanged(DebugViewModel model)
    {

    }

    @Override
    public void onCanSendDeviceId(DebugViewModel model)
    {

    }

    public void onResume()
    {
        // Listeners are bound before synchro, so setChecked can fire onCheckedChanged. That passes
        // setMonitor the value the model already holds, so no callback fires and no preference is
        // written.
        bindListener();
        synchro();
    }

    /**
     * Writes model state straight into the widgets; e.g. monitoring on and no database checks the
     * box and disables the wipe button.
     */
    public void synchro()
    {
        _debugPopupView.getMonitoringCheckBox().setChecked(_debugPopupViewModel.isActivated());
        _debugPopupView.getWipeDataBaseButton().setEnabled(_debugPopupViewModel.hasDatabase());
    }

    private void bindListener()
    {
        _debugPopupView.getShowRepportButton().setOnClickListener(this);
        _debugPopupView.getSendDeviceIdButton().setOnClickListener(this);
        _debugPopupView.getMonitoringCheckBox().setOnCheckedChangeListener(this);
        _debugPopupView.getCrashApplicationButton().setOnClickListener(this);
    }
}
