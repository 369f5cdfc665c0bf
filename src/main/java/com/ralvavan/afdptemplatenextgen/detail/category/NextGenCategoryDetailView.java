/*
 * Subclasses the store kit category detail view without adding behaviour, keeping the three
 * standard view constructors so it can be created in code or inflated from layout XML.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;

public class NextGenCategoryDetailView extends StoreKitCategoryDetailView {

    public NextGenCategoryDetailView(Context context) {
        super(context);
    }

    public NextGenCategoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
