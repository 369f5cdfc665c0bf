/*
 * Builds the Intent a deep link should open. getIntent first asks the store kit parser, and only
 * when that yields null does it map the URL strategy's target name to one of this module's
 * screens. It uses the factory held by ModuleKioskApplication and adds extras that say which
 * screen or item was asked for. The strategy passed to the constructor supplies both the target
 * name and the query keys, which is how old and new link formats share this code. A null result
 * means no case matched or a required id was missing.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.deeplink.DeeplinkUrlStrategy;
import com.ralvavan.storekit.util.deeplink.StoreKitDeeplinkParserImpl;

/**
 * Implementation of DeeplinkParserInterface
 * Used to generate intent for redirections with deeplinks
 */
public class ModuleDeeplinkParserImpl extends StoreKitDeeplinkParserImpl {

    /**
     * The strategy passed here, ModuleDeepLinkUrlParser or ModuleOldDeeplinkUrlParser, fixes how
     * targets and parameters are read for this instance.
     */
    public ModuleDeeplinkParserImpl(Context context, KioskDialogListener dialogListener, DeeplinkUrlStrategy deeplinkUrlStrategy) {
        super(context, dialogListener, deeplinkUrlStrategy);
    }

    @Override
    protected Intent getIntent() {
        // Base mappings take precedence; the module cases are tried only when the base returns
        // null.
        Intent newIntent = super.getIntent();
        if (newIntent == null) {
            // With no uri the method returns null.
            if (_uri != null) {
                // The strategy's target, not the raw host, drives the switch, so home arrives as
                // store and uuid with show as showuuid.
                String host = _deeplinkUrlStrategy.getTarget(_uri);
                if (!TextUtils.isEmpty(host)) {
                    // Lowercased so the match is case-insensitive whatever case the strategy
                    // returns.
                    String hostLowerCase = host.toLowerCase();
                    // The factory is fetched before the switch; a target that matches no case
                    // leaves newIntent null.
                    ModuleIntentFactoryInterface moduleIntentFactory = getIntentFactoryInterface();
                    switch (hostLowerCase) {
                        case ModuleDeepLinkHandler.SOCIAL_SHARING_STORE_OLD_HOST_KEY:
                            newIntent = moduleIntentFactory.getStoreActivityIntent(_context);
                            break;
                        case ModuleDeepLinkHandler.SOCIAL_SHARING_LIBRARY_HOST_KEY:
                            newIntent = getLibraryIntent(moduleIntentFactory);
                            break;
                        case ModuleDeepLinkHandler.SOCIAL_SHARING_PROFILE_HOST_KEY:
                            newIntent = moduleIntentFactory.getProfileActivityIntent(_context);
                            break;
                        case ModuleDeepLinkHandler.SOCIAL_SHARING_ACCOUNT_HOST_KEY:
                            newIntent = getAccountIntent(moduleIntentFactory);
                            break;
                        case ModuleDeepLinkHandler.SOCIAL_SHARING_ACCOUNT_CREATION_HOST_KEY:
                            newIntent = getAccountCreationIntent(moduleIntentFactory);
                            break;
                        case ModuleDeepLinkHandler.SOCIAL_SHARING_VOUCHER_HOST_KEY:
                            newIntent = getVoucherIntent(moduleIntentFactory);
                            break;
                        case ModuleDeepLinkHandler.SOCIAL_SHARING_SETTINGS_HOST_KEY:
                            newIntent = moduleIntentFactory.getSettingsActivityIntent(_context);
                            break;
                        // showuuid opens the store screen with the show-device-id flag.
                        case ModuleDeepLinkHandler.SOCIAL_SHARING_SHOW_DEVICE_ID_OLD_HOST_KEY:
                            newIntent = getShowDeviceIdIntent(moduleIntentFactory);
                            break;
                        // product needs a title id and subscribe needs a product id; either case
                        // yields null when its id is empty.
                        case ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_HOST_KEY:
                            newIntent = getProductIntent(moduleIntentFactory);
                            break;
                        case ModuleDeepLinkHandler.SOCIAL_SHARING_SUBSCRIBE_ACTION_KEY:
                            newIntent = getSubscribeIntent(moduleIntentFactory);
                            break;
                        default:
                            // do nothing
                            break;
                    }
                }
            }
        }
        return newIntent;
    }

    /**
     * ModuleIntentFactory gives library and store the same activity, so the library flag is what
     * marks this request.
     */
    @NonNull
    private Intent getLibraryIntent(ModuleIntentFactoryInterface moduleIntentFactoryInterface) {
        final Intent newIntent = moduleIntentFactoryInterface.getLibraryActivityIntent(_context);
        newIntent.putExtra(ModuleDeepLinkHandler.INTENT_GO_TO_LIBRARY_KEY, true);
        return newIntent;
    }

    /**
     * Account and account creation share the activity intent and differ only in which true flag is
     * added.
     */
    @NonNull
    private Intent getAccountIntent(ModuleIntentFactoryInterface moduleIntentFactoryInterface) {
        final Intent newIntent = moduleIntentFactoryInterface.getAccountActivityIntent(_context);
        newIntent.putExtra(ModuleDeepLinkHandler.INTENT_OPEN_ACCOUNT_KEY, true);
        return newIntent;
    }

    @NonNull
    private Intent getAccountCreationIntent(ModuleIntentFactoryInterface moduleIntentFactoryInterface) {
        final Intent newIntent = moduleIntentFactoryInterface.getAccountActivityIntent(_context);
        newIntent.putExtra(ModuleDeepLinkHandler.INTENT_OPEN_ACCOUNT_CREATION_KEY, true);
        return newIntent;
    }
    @NonNull
    private Intent getShowDeviceIdIntent(ModuleIntentFactoryInterface moduleIntentFactoryInterface) {
        final Intent newIntent = moduleIntentFactoryInterface.getStoreActivityIntent(_context);
        newIntent.putExtra(ModuleDeepLinkHandler.INTENT_SHOW_DEVICE_ID_KEY, true);
        return newIntent;
    }

    /**
     * Reads the id under the strategy's title id key, not getProductIdKey. When app_is_tablet is
     * true, it opens the store screen with title_id and INTENT_SHOW_PRODUCTS_KEY. Otherwise it
     * opens the store kit new-subscription activity with the id in subscription_title_ID_key; for
     * example, id 42 on such a device gives that activity with subscription_title_ID_key 42. An
     * empty or null id returns null.
     */
    @Nullable
    private Intent getProductIntent(ModuleIntentFactoryInterface moduleIntentFactoryInterface) {
        Intent newIntent = null;
        String ID = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getTitleIdKey(), _uri);
        if (!TextUtils.isEmpty(ID)) {
            boolean isTablet = _context.getResources().getBoolean(R.bool.app_is_tablet);
            if (isTablet) {
                newIntent = moduleIntentFactoryInterface.getStoreActivityIntent(_context);
                newIntent.putExtra("title_id", ID);
                newIntent.putExtra(ModuleDeepLinkHandler.INTENT_SHOW_PRODUCTS_KEY, true);
            } else {
                Bundle extras = new Bundle();
                extras.putString("subscription_title_ID_key", ID);
                // This intent comes from the StoreKitApplication factory, not the module factory
                // passed in.
                newIntent = StoreKitApplication.getInstance().getIntentFactory().getNewSubscriptionActivityIntent(_context);
                newIntent.putExtras(extras);
            }
        }
        return newIntent;
    }

    /**
     * Reads the id under getProductIdKey and forwards it as product_id together with the subscribe
     * flag; an empty or null id returns null.
     */
    @Nullable
    private Intent getSubscribeIntent(ModuleIntentFactoryInterface moduleIntentFactoryInterface) {
        Intent newIntent = null;
        String ID = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getProductIdKey(), _uri);
        if (!TextUtils.isEmpty(ID)) {
            newIntent = moduleIntentFactoryInterface.getStoreActivityIntent(_context);
            newIntent.putExtra(ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_ID_PARAM_KEY, ID);
            newIntent.putExtra(ModuleDeepLinkHandler.INTENT_SUBSCRIBE_KEY, true);
        }
        return newIntent;
    }

    /**
     * Unlike the product and subscribe cases, this returns the voucher intent even when the link
     * has no voucher code. Old-format links read the code from voucher_id, current ones from
     * voucher.
     */
    private Intent getVoucherIntent(ModuleIntentFactoryInterface moduleIntentFactoryInterface) {
        Intent newIntent;
        String param = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getVoucherIdKey(), _uri);
        newIntent = moduleIntentFactoryInterface.getVoucherActivityIntent(_context);
        // Null becomes the empty string, so the voucher_id extra is always present as a String.
        if (TextUtils.isEmpty(param)) {
            param = "";
        }
        newIntent.putExtra("voucher_id", param);
        return newIntent;
    }

    /**
     * Looked up from the application singleton on every call, so getIntent uses whatever factory
     * the application holds at that moment.
     */
    @Override
    public ModuleIntentFactoryInterface getIntentFactoryInterface() {
        return ModuleKioskApplication.getInstance().getIntentFactory();
    }

}
