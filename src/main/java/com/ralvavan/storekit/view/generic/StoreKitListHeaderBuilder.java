/*
 * Extends the list builder with a see-all button. After the base build it finds base_list_seeAll
 * in the content view, colors it with the kiosk theme's primary color and hides it until
 * setSeeAllVisibility(true) is called. The layout returned by inflateLayout must contain that
 * view.
 */
package com.ralvavan.storekit.view.generic;

import android.view.View;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;

public class StoreKitListHeaderBuilder<DataSet> extends StoreKitListBuilder<DataSet> {
    private TextView _seeAllButton;

    public static <DS> StoreKitListHeaderBuilder<DS> buildUI(StoreKitListBuilderInterface<DS> listBuilder) {
        StoreKitListHeaderBuilder<DS> uiBuilder = new StoreKitListHeaderBuilder<>();
        uiBuilder.build(listBuilder);
        return uiBuilder;
    }

    @Override
    protected void build(StoreKitListBuilderInterface<DataSet> listBuilderInterface) {
        super.build(listBuilderInterface);

        _seeAllButton = (TextView) _contentView.findViewById(R.id.base_list_seeAll);

        _seeAllButton.setTextColor(StoreKitApplication.getInstance().getKioskTheme().getPrimaryColor());

        setSeeAllVisibility(false);
    }

    public void setSeeAllVisibility(boolean visible) {
        // Requires build to have run, since the button is looked up there.
        _seeAllButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
