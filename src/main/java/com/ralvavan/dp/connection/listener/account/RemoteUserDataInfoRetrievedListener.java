package com.ralvavan.dp.connection.listener.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;

import java.util.Collection;

/**
 * The types, offset and limit are passed back so a paged result can be matched to its request.
 */
public interface RemoteUserDataInfoRetrievedListener
{
    /**
     * @param types User Data Types retrieved
     * @param offset offset of the retrieve
     * @param limit limit of the retrieve
     * @param connectionError result of the request
     * @param remoteUserDataInfos List of RemoteUserDataInfos retrieved
     */
    void onUserDataRetrieved(@NonNull final RemoteUserDataInfo.Types types,
                             final int offset, final int limit,
                             @NonNull final ConnectionError connectionError,
                             @Nullable final Collection<RemoteUserDataInfo> remoteUserDataInfos);
}
