/*
 * Hosts the settings screen. It builds an ordered list of section keys from the KioskParams flags
 * and hands it to a SettingsFragment. When a network broadcast arrives, it asks that fragment to
 * rebuild its sections. Smartphones are locked to portrait, and an optional intent extra sets the
 * title. The up button goes to the parent activity when one exists, rebuilding the task if needed;
 * otherwise it acts as back.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.storekit.fragment.UpdateCallback;
import com.ralvavan.utils.view.StoreModelUtils;

import java.util.ArrayList;

public class SettingsActivity extends StoreKitCollapsableActivity {

    /**
     * Optional intent extra; when it is missing or empty, the activity keeps its default title.
     */
    public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";

    /**
     * Kept so that the broadcast receiver can ask the current fragment to refresh.
     */
    private Fragment _settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StoreModelUtils.isSmartphone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        if (intent != null) {
            String activityTitle = intent.getStringExtra(EXTRA_ACTIVITY_TITLE);
            if (!TextUtils.isEmpty(activityTitle)) {
                setTitle(activityTitle);
            }
        }

        // The settings layout is inflated into the superclass container before the fragment
        // transaction that targets R.id.container.
        LayoutInflater.from(this).inflate(R.layout.activity_settings, getContainer(), true);

        _settingsFragment = createSettingFragment();

        // replace runs on every onCreate, so after recreation a fresh fragment takes the place of
        // any fragment restored in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, _settingsFragment).commit();
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return new SKNetworkBroadcastReceiver(this) {
            @Override
            public void onUpdate(Context context, Intent intent) {
                // instanceof is false for null, so a broadcast that arrives before the fragment
                // exists does nothing.
                if (_settingsFragment instanceof UpdateCallback)
                {
                    ((UpdateCallback)_settingsFragment).update();
                }
            }

            @Override
            public View getContainer()
            {
                return _coordinatorLayout;
            }
        };
    }

    /**
     * A protected hook, so subclasses can supply a different fragment or section list.
     */
    protected SettingsFragment createSettingFragment() {
        return SettingsFragment.newInstance(getOrderedViewList());
    }

    /**
     * The optional sections come first, each only when its flag is on: analytics, then push, then
     * restore. About, licences and legal are always appended. Example: with only push enabled, the
     * list is [settingsPush, settingsAbout, settingsLicences, settingsLegal].
     */
    public ArrayList<String> getOrderedViewList()
    {
        ArrayList<String> orderList = new ArrayList<>();
        if (KioskParams.isAnalyticsSettingsViewEnable(this))
            orderList.add(SettingsFragment.SETTINGS_ANALYTICS);

        if (KioskParams.isPushEnabled(this))
            orderList.add(SettingsFragment.SETTINGS_PUSH);

        if (KioskParams.isRestoreEnable(this))
            orderList.add(SettingsFragment.SETTINGS_RESTORE);

        orderList.add(SettingsFragment.SETTINGS_ABOUT);
        orderList.add(SettingsFragment.SETTINGS_LICENCES);
        orderList.add(SettingsFragment.SETTINGS_LEGAL);

        return orderList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelected = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // ActionBar up/back button
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else if (upIntent != null) {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                } else {
                    // simply back
                    onBackPressed();
                }
                // The home item counts as handled whichever navigation path was taken.
                isItemSelected = true;
                break;

            default:
                // Every other menu item is left to the superclass to handle.
                isItemSelected = super.onOptionsItemSelected(item);
        }

        return isItemSelected;
    }
}
