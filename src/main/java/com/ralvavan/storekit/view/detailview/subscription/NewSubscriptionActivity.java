/*
 * Hosts the subscription list inside the collapsible store screen. onCreate inflates the list
 * layout into the container, looks up the list view and fills it from the intent extras. A title
 * id takes priority over a SKU list, and an optional source-view tag is passed on. The network
 * receiver calls updateUI again on each update, so the list is reloaded with the same extras. Up
 * navigation either rebuilds a back stack or returns to the parent in the current task.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.utils.view.StoreModelUtils;

import java.util.List;

public class NewSubscriptionActivity extends StoreKitCollapsableActivity {

    private SubscriptionNewListView _listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only smartphones are locked to portrait; tablets keep free rotation.
        if(StoreModelUtils.isSmartphone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout must be inflated into the container before findViewById can find the list.
        LayoutInflater.from(this).inflate(R.layout.subscription_new_view, getContainer(), true);

        _listView = (SubscriptionNewListView) findViewById(R.id.list_view);

        updateUI();
    }

    private void updateUI() {
        // Without extras, the list gets no model at all.
        if(getIntent().getExtras() != null) {
            String titleId = getIntent().getExtras().getString("subscription_title_ID_key");
            String fromView = getIntent().getExtras().getString("subscription_from_view_key");
            List<String> _skuList = getIntent().getExtras().getStringArrayList("subscription_sku_list_key");

            // An empty or missing title id falls through to the SKU list, which is null when that
            // extra is absent.
            if(!TextUtils.isEmpty(titleId)) {
                _listView.updateModel(titleId);
            } else {
                _listView.updateModel(_skuList);
            }

            // The source view is set only when present, so a missing value keeps the list's own
            // default.
            if(!TextUtils.isEmpty(fromView)) {
                _listView.setFromView(fromView);
            }
        }

    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return new SKNetworkBroadcastReceiver(this) {

            @Override
            public void onUpdate(Context context, Intent intent) {
                // A network update reloads the list from the same intent extras.
                updateUI();
            }

            @Override
            public View getContainer() {
                // The collapsible activity's coordinator layout is the view the receiver uses as
                // its container.
                return _coordinatorLayout;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;

        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                toReturn = true;
                break;
            }
            default:
                // Any item other than home goes to the parent activity, which decides whether it
                // was handled.
                toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }
}
