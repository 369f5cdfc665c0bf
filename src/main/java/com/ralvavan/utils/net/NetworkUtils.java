/*
 * Builds the set of connection kinds that are connected right now. It asks the ConnectivityManager
 * for all networks, keeps those reporting isConnected(), maps each type through
 * ConnectionType.fromInt, and adds every mapped kind. The result is empty when nothing is
 * connected.
 */
package com.ralvavan.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.EnumSet;

public class NetworkUtils
{
    /**
     * 
     * @param context
     * @return the set of known connection types that are currently connected
     */
    public static EnumSet<ConnectionType> getAvailableConnection(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // EnumSet drops duplicates, so two connected mobile networks give one MOBILE entry.
        EnumSet<ConnectionType> connectionAvailable = EnumSet.noneOf(ConnectionType.class);
        
        NetworkInfo[] networkInfos = connManager.getAllNetworkInfo();
        
        for (NetworkInfo info : networkInfos)
        {
            if (info.isConnected())
            {
                ConnectionType t = ConnectionType.fromInt(info.getType());
                // Network types with no matching constant map to NONE and are left out, so NONE
                // never appears in the result.
                if (t != ConnectionType.NONE)
                {
                    connectionAvailable.add(t);
                }
            }
        }
        
        return connectionAvailable;
    }
}
