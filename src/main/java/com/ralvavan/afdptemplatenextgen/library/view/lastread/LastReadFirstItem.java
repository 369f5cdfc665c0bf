/*
 * Empty header cell shown at the start of the last-read list; it holds no model data, and
 * LastReadListView inflates it for view type 1.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

/**
 * Low grade view  to display the main top item in the last reading view
 *
 */
public class LastReadFirstItem extends RelativeLayout implements StoreKitGenericItemInterface {

    public LastReadFirstItem(Context context) {
        super(context);
    }

    public LastReadFirstItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastReadFirstItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastReadFirstItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The header item is built with null data, so there is nothing to bind.
     */
    @Override
    public void updateModel(Object model) {
        // nothing to do
    }
}
