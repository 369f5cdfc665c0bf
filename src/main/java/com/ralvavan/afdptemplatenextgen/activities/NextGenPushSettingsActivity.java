/*
 * Shows the push notification settings list inside the collapsable store-kit layout, locked to
 * portrait on smartphones. The list is inflated into the container, filled once at creation, and
 * filled again by the network broadcast receiver on each update.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsListView;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.utils.view.StoreModelUtils;

public class NextGenPushSettingsActivity extends StoreKitCollapsableActivity {

    private NextGenPushSettingsListView _listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StoreModelUtils.isSmartphone(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Inflated with attachToRoot false so the parent's layout params apply, then added to the
        // container explicitly below.
        _listView = (NextGenPushSettingsListView) LayoutInflater.from(this).inflate(R.layout.push_settings_view, getContainer(), false);
        // Fills the list right away rather than waiting for a network broadcast.
        _listView.updateModel(null);
        getContainer().addView(_listView);
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return new SKNetworkBroadcastReceiver(this) {
            @Override
            public void onUpdate(Context context, Intent intent) {
                // Each network update reloads the list with the same null argument used at
                // creation.
                _listView.updateModel(null);
            }

            @Override
            public View getContainer() {
                // Gives the receiver the coordinator layout as the view it uses.
                return _coordinatorLayout;
            }
        };
    }
}
