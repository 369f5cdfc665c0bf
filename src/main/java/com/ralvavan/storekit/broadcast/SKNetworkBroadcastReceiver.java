package com.ralvavan.storekit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.storekit.view.SKSnackbar;
import com.ralvavan.utils.Internet;

/**
 * Abstract Generic BroadcastReceiver to support Internet connectivity change
 * and {@link RequestManager#INTENT_NAME_ERROR}. Show {@link Snackbar} accordingly
 */
public abstract class SKNetworkBroadcastReceiver {

    private Context _context;

    private BroadcastReceiver _volleyErrorBroadcast;
    private BroadcastReceiver _connectivityBroadcast;

    private Snackbar _snackBarNoConnectivity;
    private Snackbar _snackBarVolleyError;

    public SKNetworkBroadcastReceiver(Context context) {
        // The application context is held so this object does not keep an Activity alive.
        _context = context.getApplicationContext();
    }

    /**
     * Create the unique receivers
     */
    private void createReceivers() {
        // Receivers are created once and reused so unregister removes the same instances that
        // register added.
        if (_volleyErrorBroadcast == null) {
            _volleyErrorBroadcast = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    onVolleyError(context, intent);
                }
            };
        }

        if (_connectivityBroadcast == null) {
            _connectivityBroadcast = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    onConnectivityChange(context, Internet.checkInternetConnection(context));
                }
            };
        }
    }

    /**
     * Register the receiver
     */
    public void register() {
        createReceivers();

        // Connectivity changes come as system broadcasts, while request errors come only through
        // the local broadcast manager, hence the two registrations.
        IntentFilter nextVolumeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        _context.registerReceiver(_connectivityBroadcast, nextVolumeFilter);
        LocalBroadcastManager.getInstance(_context).registerReceiver(_volleyErrorBroadcast, new IntentFilter(RequestManager.INTENT_NAME_ERROR));
    }

    /**
     * Method called to unregister the receiver
     */
    public void unregister() {

        // Calling this without a prior register makes the platform throw for an unregistered
        // receiver.
        _context.unregisterReceiver(_connectivityBroadcast);
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(_volleyErrorBroadcast);

        // The no-connection snackbar stays up while the device is still offline.
        if (_snackBarNoConnectivity != null && Internet.checkInternetConnection(_context)) {
            _snackBarNoConnectivity.dismiss();
        }

        if (_snackBarVolleyError != null) {
            _snackBarVolleyError.dismiss();
        }
    }

    public void dismissSnackBars() {
        if (_snackBarNoConnectivity != null && Internet.checkInternetConnection(_context)) {
            _snackBarNoConnectivity.dismiss();
        }

        if (_snackBarVolleyError != null) {
            _snackBarVolleyError.dismiss();
        }
    }

    abstract public View getContainer();

    /**
     * Method called when an update have to be done
     *
     * @param context - {@link Context} of the application
     * @param intent - {@link Intent} broadcast receive
     */
    public void onUpdate(Context context, @Nullable Intent intent){};

    /**
     * Method called when there is a connectivity change
     * 
     * @param context - {@link Context} of the application
     * @param isConnected - if the application is connected to internet or not
     */
    public void onConnectivityChange(Context context, boolean isConnected) {
        // Without a container no snackbar can be built, so the event is dropped.
        if (getContainer() == null) {
            return;
        }

        if (_snackBarNoConnectivity == null) {
            _snackBarNoConnectivity = SKSnackbar.makeNoInternetSnackBar(getContainer(), null);
        }

        if (isConnected) {
            // On reconnection the content is refreshed with a null intent.
            _snackBarNoConnectivity.dismiss();

            onUpdate(context, null);
        } else {
            showSnackbarOnce(_snackBarNoConnectivity);
        }
    }

    /**
     * Method called when a request error broadcast has been received
     * 
     * @param context - {@link Context} of the application
     * @param intent - {@link Intent} broadcast receive
     */
    public void onVolleyError(final Context context, final Intent intent) {
        if (getContainer() == null) {
            return;
        }

        if (_snackBarVolleyError == null) {
            // The retry action replays the intent of the first error only, because the snackbar is
            // built once and reused.
            _snackBarVolleyError = SKSnackbar.makeTimeoutSnackBar(getContainer(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUpdate(context, intent);
                }
            });
        }
        // Request errors are not shown while offline, where the no-connection snackbar already
        // covers the situation.
        if (Internet.checkInternetConnection(context)) {
            showSnackbarOnce(_snackBarVolleyError);
        }
    }

    /**
     * Avoids stacking the same snackbar again when it is already visible or waiting.
     */
    protected void showSnackbarOnce(Snackbar snackbar) {
        if (!snackbar.isShownOrQueued()) {
            snackbar.show();
        }
    }

}
