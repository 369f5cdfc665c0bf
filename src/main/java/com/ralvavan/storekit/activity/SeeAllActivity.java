package com.ralvavan.storekit.activity;

import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;

/**
 * "See all" of a store element: the detail of the element's reference (EXTRA_ITEM_ID and
 * EXTRA_ITEM_CLASS), which lists all its items.
 */
public class SeeAllActivity extends StoreKitDetailActivity {
}
