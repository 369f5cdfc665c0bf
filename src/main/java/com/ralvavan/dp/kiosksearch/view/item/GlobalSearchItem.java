/*
 * Declares a StoreKitItem subtype whose three constructors only forward their arguments to the
 * matching superclass constructor. It adds two int constants, with values 10 and 11.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import com.ralvavan.storekit.data.StoreKitItem;

public class GlobalSearchItem extends StoreKitItem {

    /**
     * Neither constant is used by the search list view, which builds its items with view type 2.
     */
    public static final int ITEM_TYPE_LEFT = 10;
    public static final int ITEM_TYPE_RIGHT = 11;

    public GlobalSearchItem(String id, Object dataObject, int viewType) {
        super(id, dataObject, viewType);
    }

    public GlobalSearchItem(String id, Object dataObject, int viewType, String contentDesc) {
        super(id, dataObject, viewType, contentDesc);
    }

    public GlobalSearchItem(String id, Object dataObject, int viewType, String contentDesc, ItemListener itemListener) {
        super(id, dataObject, viewType, contentDesc, itemListener);
    }
}
