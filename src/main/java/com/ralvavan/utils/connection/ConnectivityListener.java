/*
 * Relays Android connectivity broadcasts to a static registry of callbacks. Each time onReceive
 * fires, it asks the ConnectivityManager for the active network and passes one boolean to every
 * registered callback. Because the list is static, callbacks added through the static add method
 * are reached by whichever receiver instance the platform creates, and they stay registered until
 * removed.
 */
package com.ralvavan.utils.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityListener extends BroadcastReceiver {

    /**
     * Shared by all receiver instances; null entries are rejected when adding, and removal takes
     * out one matching entry.
     */
    private static List<OnConnectivityChangedListener> _onConnectivityChangedListener = new ArrayList<OnConnectivityChangedListener>();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service no callback is made at all, so callbacks keep whatever state they
        // last received.
        if (connManager == null)
        {
            return;
        }

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself both available and connected;
        // no active network still notifies callbacks, with false.
        performOnConnectivityChanged(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    public static void addOnConnectivityChangedListener(OnConnectivityChangedListener id)
    {
        if (id != null)
        {
            _onConnectivityChangedListener.add(id);
        }
    }

    public static void removeOnConnectivityChangedListener(OnConnectivityChangedListener id)
    {
        if (id != null)
        {
            _onConnectivityChangedListener.remove(id);
        }
    }

    private void performOnConnectivityChanged(boolean connected)
    {
        if (_onConnectivityChangedListener != null)
        {
            for (OnConnectivityChangedListener id : _onConnectivityChangedListener)
            {
                if (id != null)
                {
                    id.onConnectivityChanged(connected);
                }
            }
        }
    }

    public interface OnConnectivityChangedListener {
        void onConnectivityChanged(boolean connected);
    }
}
