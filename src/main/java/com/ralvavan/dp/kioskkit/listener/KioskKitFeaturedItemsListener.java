/*
 * Deprecated variant that delivers connection-layer FeaturedItem models, along with a category id
 * and search term.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItem;

import java.util.List;

@Deprecated
public interface KioskKitFeaturedItemsListener {
    @Deprecated
    void onFeaturedItemsRetrieved(List<FeaturedItem> featuredItems, String categoryId, String searchTerm, ConnectionError error);
}
