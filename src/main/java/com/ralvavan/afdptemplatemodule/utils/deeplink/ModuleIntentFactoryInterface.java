package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

/**
 * Adds screen intents to the store kit factory interface, most of which ModuleDeeplinkParserImpl
 * uses to launch a deep link's target. Callers add extras to the Intent they get back.
 */
public interface ModuleIntentFactoryInterface extends StoreKitIntentFactoryInterface {
    Intent getTitleDetailActivityIntent(Context context);

    Intent getCategoryDetailActivityIntent(Context context);

    Intent getSettingsActivityIntent(Context context);

    Intent getProfileActivityIntent(Context context);

    Intent getLibraryActivityIntent(Context context);

    Intent getStoreActivityIntent(Context context);

    Intent getVoucherActivityIntent(Context context);

    Intent getAccountActivityIntent(Context context);
}
