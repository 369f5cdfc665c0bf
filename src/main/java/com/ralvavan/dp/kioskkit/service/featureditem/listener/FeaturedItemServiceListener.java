package com.ralvavan.dp.kioskkit.service.featureditem.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;

import java.util.List;

/**
 * This interface is a listener for the FeaturedItemService
 */
public interface FeaturedItemServiceListener
{
    /**
     * This event is launched when {@link com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface#getFeaturedItemsWithKey(String, FeaturedItemServiceListener)}
     * or {@link com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface#requestFeaturedItemsWithKey(String, FeaturedItemServiceListener)} completes
     * @param featuredItemList the list of items retrieved for the key designated
     * @param connectionError the connection error needed if not success, null for a DB lookup
     */
    void onRequestFeaturedItemsWithKeyGot(@NonNull List<FeaturedItem> featuredItemList, @Nullable ConnectionError connectionError);

}
