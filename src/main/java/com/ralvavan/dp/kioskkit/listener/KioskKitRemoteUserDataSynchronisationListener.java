package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;

/**
 * Listener notified when a remote user data synchronisation has finished.
 */
public interface KioskKitRemoteUserDataSynchronisationListener
{
    /**
     * A null error means the synchronisation of the given data type succeeded.
     */
    void onRemoteUserDataSynchronized(RemoteUserDataInfo.Types type, @Nullable ConnectionError error);
}
