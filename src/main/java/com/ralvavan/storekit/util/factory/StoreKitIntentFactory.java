/*
 * Maps each StoreKit screen to an explicit Intent for its activity class in the given context.
 * Each call returns a new Intent without extras or flags, so callers add their own.
 */
package com.ralvavan.storekit.util.factory;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.activity.SeeAllActivity;
import com.ralvavan.storekit.activity.SplashscreenStoreKitActivity;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.view.detailview.subscription.NewSubscriptionActivity;

/**
 * Intent Factory for StoreKit
 */
public class StoreKitIntentFactory implements StoreKitIntentFactoryInterface {

    /**
     * Holds no state, so one instance can serve every caller.
     */
    public StoreKitIntentFactory() {
    }

    @Override
    public Intent getDetailActivityIntent(Context context) {
        // One detail activity serves issues, titles and categories; the deep-link parser tells
        // them apart with the EXTRA_ITEM_CLASS extra.
        return new Intent(context, StoreKitDetailActivity.class);
    }

    @Override
    public Intent getStoreModelActivityIntent(Context context) {
        return new Intent(context, StoreModelActivity.class);
    }

    @Override
    public Intent getSeeAllActivityIntent(Context context) {
        return new Intent(context, SeeAllActivity.class);
    }

    @Override
    public Intent getNewSubscriptionActivityIntent(Context context) {
        return new Intent(context, NewSubscriptionActivity.class);
    }

    @Override
    public Intent getSplashscreenActivityIntent(Context context) {
        return new Intent(context, SplashscreenStoreKitActivity.class);
    }
}
