/*
 * Maps each screen request to an explicit Intent for one of this module's activities, building a
 * new Intent with no extras on every call. Several requests share an activity. Library, store,
 * voucher and account all open HomeKioskActivity, settings and profile both open SettingsActivity,
 * and title and category detail both open StoreKitDetailActivity. Callers such as
 * ModuleDeeplinkParserImpl tell them apart by the extras they add.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.settings.SettingsActivity;
import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSplashscreenActivity;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.util.factory.StoreKitIntentFactory;

/**
 * Implementation of ModuleIntentFactoryInterface
 */
public class ModuleIntentFactory extends StoreKitIntentFactory implements ModuleIntentFactoryInterface{
    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getTitleDetailActivityIntent(Context context) {
        return new Intent(context, StoreKitDetailActivity.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Intent getCategoryDetailActivityIntent(Context context) {
        return  new Intent(context, StoreKitDetailActivity.class);
    }

    @Override
    public Intent getSettingsActivityIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public Intent getProfileActivityIntent(Context context) {
        // Profile has no activity of its own and opens the settings screen.
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public Intent getLibraryActivityIntent(Context context) {
        // Returned bare; the deep link parser adds INTENT_GO_TO_LIBRARY_KEY to set it apart from
        // the store intent.
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent getStoreActivityIntent(Context context) {
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent getVoucherActivityIntent(Context context) {
        // The voucher code is added afterwards as the voucher_id extra by getVoucherIntent.
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent getAccountActivityIntent(Context context) {
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent getSplashscreenActivityIntent(Context context) {
        // Not declared in ModuleIntentFactoryInterface; it overrides a store kit factory method.
        return new Intent(context, ModuleSplashscreenActivity.class);
    }
}
