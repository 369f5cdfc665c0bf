/*
 * Declares one dispatch method plus one creation method per render kind. Each takes a Context and
 * returns the View subtype T, so an implementation picks the concrete view class for each render.
 */
package com.ralvavan.storekit.factory.interfaces;

import android.content.Context;
import android.view.View;

/**
 * Factory to build the Different Store Element View type.
 *
 */
public interface StoreKitStoreElementFactoryInterface<T extends View> {

    /**
     * viewType is an integer render code; the default implementation compares it with
     * StoreElementRender type codes.
     */
    T createStoreElementView(Context context, int viewType);

    T createStoreElementListView(Context context);

    T createStoreElementBannerView(Context context);

    T createStoreElementPagerView(Context context);

    T createStoreElementGridView(Context context);

    T createStoreElementCardView(Context context);

    T createStoreElementNativeView(Context context);

    T createStoreSubscriptionView(Context context);
}
