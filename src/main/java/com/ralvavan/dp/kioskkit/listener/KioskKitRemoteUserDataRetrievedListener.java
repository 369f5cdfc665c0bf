/*
 * Delivers remote user data of one type for an offset and count. The type and error are annotated
 * non-null, while the data collection is annotated nullable, so implementers must handle a null
 * collection.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;

import java.util.Collection;

public interface KioskKitRemoteUserDataRetrievedListener
{
    void onUserDataRetrieved(@NonNull final RemoteUserDataInfo.Types type,final int offset,final int count,@NonNull final ConnectionError error,@Nullable final Collection<RemoteUserData> userDatas);
}
