/*
 * Maps ConnectivityManager network type codes to a fixed set of connection kinds. fromInt scans
 * every constant for a matching code and falls back to NONE when there is none, so callers never
 * get null.
 */
package com.ralvavan.utils.net;

import android.net.ConnectivityManager;

public enum ConnectionType
{
    NONE(-1),
    WIFI(ConnectivityManager.TYPE_WIFI),
    WIMAX(ConnectivityManager.TYPE_WIMAX),
    ETHERNET(ConnectivityManager.TYPE_ETHERNET),
    MOBILE(ConnectivityManager.TYPE_MOBILE);
    
    private int _connectType;
    
    private ConnectionType(int t)
    {
        _connectType = t;
    }
    
    public int getConnectionType()
    {
        return _connectType;
    }
    
    public static ConnectionType fromInt(int connectType)
    {
        ConnectionType res = NONE;
        for (ConnectionType t : ConnectionType.values())
        {
            // There is no break, so the last matching constant wins; with distinct codes at most
            // one matches.
            if (t._connectType == connectType)
            {
                res = t;
            }
        }
        return res;
    }
}
