package com.ralvavan.storekit.view.detailview;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Class to encapsulate detail views utility methods
 */
class DetailViewUtils {

    /**
     * Update list view with new dataset
     *
     * @param builder list builder
     * @param dataset new data
     * @param banner  banner dto
     */
    static void updateList(StoreKitListBuilder<StoreKitItem> builder, List<StoreKitItem> dataset, StoreKitItem banner) {
        if (null != banner) {
            // The banner always goes first, so it sits at position 0 above the items; this also
            // modifies the caller's list.
            dataset.add(0, banner);
        }
        builder.updateItems(dataset);
        // Any earlier no-content state is cleared once real items are shown.
        builder.resetNoContent();
    }

    /**
     * Update list view with new dataset or display noContent message if needed
     *
     * @param builder           list builder
     * @param dataset           new data
     * @param banner            banner dto
     * @param generalConnection connection results
     */
    static void updateList(StoreKitListBuilder<StoreKitItem> builder, List<StoreKitItem> dataset, StoreKitItem banner, ConnectionError generalConnection) {
        if (dataset.isEmpty()) {
            // Items already shown, not counting the banner; a non-empty result means older content
            // is still on screen.
            Collection<StoreKitItem> previousItemList = CollectionUtils.subtract(builder.getDataset(), Collections.singletonList(banner));
            // Empty data hides earlier content only when the load succeeded or nothing else was
            // shown, so a failed refresh keeps the old items.
            if (ConnectionError.isSuccess(generalConnection) || previousItemList.isEmpty()) {
                if (null == banner) {
                    // With no banner, the whole list becomes the no-content view.
                    builder.updateNoContentView(generalConnection);
                } else {
                    // view type 4: no content item
                    dataset.add(new StoreKitItem(null, new NoContentDTO(generalConnection), StoreKitItem.NO_CONTENT_TYPE));
                    // With a banner, the no-content row goes below it so the banner stays visible.
                    updateList(builder, dataset, banner);
                }
            }
        } else {
            updateList(builder, dataset, banner);
        }
    }

}
