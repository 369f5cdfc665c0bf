/*
 * On each onStart, after the default start handling, performs the page-appearance actions from its
 * LEPageActionsDescription.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;

/**
 * LE to trigger the appearance action of a page
 */
public class LEPageActions extends LEDefault {
    public LEPageActions(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        performOnAveActions(((LEPageActionsDescription)_layoutElementDescription).getPageAppearsActions());
    }
}
