/*
 * Callback for a featured items request that hands back the group id and language the request
 * used, together with the result.
 */
package com.ralvavan.dp.connection.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

public interface FeaturedItemInfoListener
{
    /**
     * featuredItemInfos may be null while connectionError is marked non-null, so check the error
     * before reading the list.
     */
    void onFeaturedItemsRetrieved(@NonNull final String featuredGroupId, @NonNull final String featuredGroupLanguage,
                                                        @Nullable List<FeaturedItemInfo> featuredItemInfos,
                                                        @NonNull ConnectionError connectionError);
}
