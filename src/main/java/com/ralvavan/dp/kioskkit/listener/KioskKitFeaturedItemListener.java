/*
 * Receives featured items for a search, with the search id, term, list and error all annotated
 * non-null.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;

import java.util.List;

public interface KioskKitFeaturedItemListener {
    void onFeaturedItemsRetrieved(@NonNull String searchId, @NonNull String searchTerm, @NonNull List<FeaturedItem> itemList, @NonNull ConnectionError error);
}
