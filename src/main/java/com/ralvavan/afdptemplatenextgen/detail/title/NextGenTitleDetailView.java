/*
 * Title detail view that keeps all three StoreKitTitleDetailView constructors and its behaviour
 * unchanged, since buildUI only delegates to the parent implementation.
 */
package com.ralvavan.afdptemplatenextgen.detail.title;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvavan.storekit.view.detailview.StoreKitTitleDetailView;

public class NextGenTitleDetailView extends StoreKitTitleDetailView {

    public NextGenTitleDetailView(Context context) {
        super(context);
    }

    public NextGenTitleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenTitleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void buildUI() {
        super.buildUI();
    }
}
