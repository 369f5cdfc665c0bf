/*
 * Supplies the three pieces that StoreKitListBuilder.build requests, in this order: the content
 * layout, the layout manager, then an adapter over the live dataset.
 */
package com.ralvavan.storekit.view.generic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public interface StoreKitListBuilderInterface<DataSet> {
    View inflateLayout();

    RecyclerView.LayoutManager buildLayoutManager();

    RecyclerView.Adapter buildAdapter(List<DataSet> datasource);
}
