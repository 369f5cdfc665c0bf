/*
 * Sets the collapsing-toolbar layout, makes its toolbar the action bar with an up arrow, and keeps
 * the coordinator layout and content container for subclasses to fill. A network receiver is made
 * once in onCreate through the overridable createBroadcastReceiver. It is registered in onResume
 * and unregistered in onPause, so its messages only appear while the activity is in the
 * foreground. A subclass whose factory returns null turns the messages off, since both lifecycle
 * methods check for null.
 */
package com.ralvavan.storekit.activity;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;

/**
 * Activity with a collapsing toolbar over a container that subclasses fill. Network messages are
 * shown against its coordinator layout while it is in the foreground.
 */
public class StoreKitCollapsableActivity extends AppCompatActivity {

    protected CoordinatorLayout _coordinatorLayout;
    protected Toolbar _toolbar;
    protected ViewGroup _container;
    protected SKNetworkBroadcastReceiver _broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storekit_collapsable_activity);

        _coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        _toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        _container = (ViewGroup) findViewById(R.id.storekit_collapsable_container);

        setSupportActionBar(_toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must come after the findViewById calls, because the default receiver's getContainer
        // returns _coordinatorLayout.
        _broadcastReceiver = createBroadcastReceiver();
    }

    /**
     * The view subclasses add their content to
     */
    public ViewGroup getContainer() {
        return _container;
    }

    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        // The anonymous subclass directs the receiver's messages to the coordinator layout.
        return new SKNetworkBroadcastReceiver(this) {
            @Override
            public View getContainer() {
                return _coordinatorLayout;
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes back unless a subclass handles it
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back key, so it returns to the previous screen rather
            // than to a declared parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_broadcastReceiver != null) {
            _broadcastReceiver.register();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, matching the registration in onResume, so the receiver
        // is never registered twice.
        if (_broadcastReceiver != null) {
            _broadcastReceiver.unregister();
        }
        super.onPause();
    }
}
