/*
 * Extends the store kit deep link handler so that links whose host names one of this module's
 * screens are accepted, and supplies two parsers built on the module's intent logic: one reads
 * current-format links and one reads old-format links. The string constants are shared across this
 * package. Host names and query keys are read from the link, and the INTENT_*_KEY names become
 * boolean extras on the intent that gets opened. The two parser getters override hooks of the base
 * handler.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.storekit.util.deeplink.DeeplinkParserInterface;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;

/**
 * This class is used to handle deeplinks
 */
public class ModuleDeepLinkHandler extends StoreKitDeepLinkHandler {

    /**
     * Boolean extra names that ModuleDeeplinkParserImpl sets to true on the intent it builds.
     * Library, store, account and account creation all use HomeKioskActivity in
     * ModuleIntentFactory, so this flag is what tells those requests apart.
     */
    public static final String INTENT_SHOW_DEVICE_ID_KEY = "INTENT_SHOW_DEVICE_ID_KEY";
    public static final String INTENT_GO_TO_LIBRARY_KEY = "INTENT_GO_TO_LIBRARY_KEY";
    public static final String INTENT_SUBSCRIBE_KEY = "INTENT_SUBSCRIBE_KEY";
    public static final String INTENT_SHOW_PRODUCTS_KEY = "INTENT_SHOW_PRODUCTS_KEY";
    public static final String INTENT_OPEN_ACCOUNT_KEY = "INTENT_OPEN_ACCOUNT_KEY";
    public static final String INTENT_OPEN_ACCOUNT_CREATION_KEY = "INTENT_OPEN_ACCOUNT_CREATION_KEY";


    /**
     * Host names recognised in a link, compared after lowercasing. home and uuid are the current
     * forms. ModuleDeepLinkUrlParser.getTarget maps home to store, and uuid with a show parameter
     * to showuuid, which are the names the intent builder switches on.
     */
    public static final String SOCIAL_SHARING_ACCOUNT_HOST_KEY = "account";
    public static final String SOCIAL_SHARING_ACCOUNT_CREATION_HOST_KEY = "accountcreation";
    public static final String SOCIAL_SHARING_PROFILE_HOST_KEY = "profile";
    public static final String SOCIAL_SHARING_SETTINGS_HOST_KEY = "settings";
    public static final String SOCIAL_SHARING_LIBRARY_HOST_KEY = "library";
    public static final String SOCIAL_SHARING_STORE_HOST_KEY = "home";
    public static final String SOCIAL_SHARING_STORE_OLD_HOST_KEY = "store";
    public static final String SOCIAL_SHARING_VOUCHER_HOST_KEY = "voucher";
    /**
     * Query key for the voucher code in old-format links; current links read it under voucher
     * instead.
     */
    public static final String SOCIAL_SHARING_VOUCHER_ID_OLD_PARAM_KEY = "voucher_id";
    public static final String SOCIAL_SHARING_SHOW_DEVICE_ID_HOST_KEY = "uuid";
    public static final String SOCIAL_SHARING_SHOW_DEVICE_ID_OLD_HOST_KEY = "showuuid";
    public static final String SOCIAL_SHARING_PRODUCT_HOST_KEY = "product";
    /**
     * Extra name under which the subscribe intent carries the product id read from the link.
     */
    public static final String SOCIAL_SHARING_PRODUCT_ID_PARAM_KEY = "product_id";

    /**
     * Query parameter names whose presence, checked with hasParamFromUrl, turns a host into a more
     * specific target, for example account with login or product with subscribe.
     */
    public static final String SOCIAL_SHARING_UUID_SHOW_ACTION_KEY = "show";
    public static final String SOCIAL_SHARING_SIGNIN_ACTION_KEY = "signup";
    public static final String SOCIAL_SHARING_LOGIN_ACTION_KEY = "login";
    public static final String SOCIAL_SHARING_PRODUCT_ACTION_KEY = "product";
    public static final String SOCIAL_SHARING_SUBSCRIBE_ACTION_KEY = "subscribe";

    /**
     * Accepts the link when the base check does, or when the lowercased host is one of the
     * module's host names, so Account and account both pass. Because && binds tighter than ||, the
     * emptiness test guards only the first group. An empty host cannot equal any of the last three
     * names either, so it is still rejected unless the base accepts it.
     */
    @Override
    protected boolean hasCorrectHost(Uri uri) {
        // getHost() is null for a URI without a host; that case is treated as an empty host.
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        return super.hasCorrectHost(uri) || !TextUtils.isEmpty(host) && (host.equals(SOCIAL_SHARING_ACCOUNT_HOST_KEY) ||
                host.equals(SOCIAL_SHARING_ACCOUNT_CREATION_HOST_KEY) ||
                host.equals(SOCIAL_SHARING_LIBRARY_HOST_KEY) ||
                host.equals(SOCIAL_SHARING_PROFILE_HOST_KEY) ||
                host.equals(SOCIAL_SHARING_SETTINGS_HOST_KEY) ||
                host.equals(SOCIAL_SHARING_STORE_OLD_HOST_KEY) ||
                host.equals(SOCIAL_SHARING_STORE_HOST_KEY) ||
                host.equals(SOCIAL_SHARING_VOUCHER_HOST_KEY)) ||
                host.equals(SOCIAL_SHARING_SHOW_DEVICE_ID_OLD_HOST_KEY) ||
                host.equals(SOCIAL_SHARING_SHOW_DEVICE_ID_HOST_KEY) ||
                host.equals(SOCIAL_SHARING_PRODUCT_HOST_KEY);
    }

    @NonNull
    @Override
    protected DeeplinkParserInterface getDeeplinkParser() {
        // A new parser is built on each call from the handler's context and dialog listener; only
        // the URL strategy differs between the two getters.
        return new ModuleDeeplinkParserImpl(_context, _dialogListener, new ModuleDeepLinkUrlParser());
    }

    @NonNull
    @Override
    protected DeeplinkParserInterface getOldDeeplinkParser() {
        // Old-format links go through the same intent-building code but read their parameters with
        // ModuleOldDeeplinkUrlParser, whose voucher key is voucher_id.
        return new ModuleDeeplinkParserImpl(_context, _dialogListener, new ModuleOldDeeplinkUrlParser());
    }

}
