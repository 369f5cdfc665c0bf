/*
 * Turns a current-format link into the target name that ModuleDeeplinkParserImpl switches on. Some
 * hosts are renamed, others are refined by which query parameter is present, and any host not
 * handled here falls back to the base parser. The remaining methods forward to DeepLinkUrlParser,
 * except the voucher and product id keys, which reuse the host words voucher and product.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.storekit.util.deeplink.DeepLinkUrlParser;
import com.ralvavan.storekit.util.deeplink.DeeplinkUrlStrategy;

/**
 * This class is use to parse Deep Link url
 */
public class ModuleDeepLinkUrlParser extends DeepLinkUrlParser implements DeeplinkUrlStrategy {

    /**
     * Examples: account with login gives account, account with signup gives accountcreation, home
     * gives store, uuid with show gives showuuid, product with subscribe gives subscribe, and
     * title with product gives product. A host matched here but lacking its parameter keeps its
     * own lowercased name.
     */
    @Override
    public String getTarget(Uri uri) {
        String host = null;
        if (uri != null) {
            host = uri.getHost();
        }
        String target = null;
        // A null uri leaves host null, so the switch is skipped and the base parser receives that
        // null uri.
        if (host != null && !TextUtils.isEmpty(host)) {
            String hostLowerCase = host.toLowerCase();
            // Matching on the lowercased host makes the comparison case-insensitive.
            switch(hostLowerCase) {
                case ModuleDeepLinkHandler.SOCIAL_SHARING_ACCOUNT_HOST_KEY :
                    // login is checked before signup, so a link carrying both resolves to account.
                    if (hasParamFromUrl(ModuleDeepLinkHandler.SOCIAL_SHARING_LOGIN_ACTION_KEY, uri)) {
                        target = ModuleDeepLinkHandler.SOCIAL_SHARING_ACCOUNT_HOST_KEY;
                    } else if (hasParamFromUrl(ModuleDeepLinkHandler.SOCIAL_SHARING_SIGNIN_ACTION_KEY, uri)) {
                        target = ModuleDeepLinkHandler.SOCIAL_SHARING_ACCOUNT_CREATION_HOST_KEY;
                    } else {
                        target = hostLowerCase;
                    }
                    break;
                case ModuleDeepLinkHandler.SOCIAL_SHARING_STORE_HOST_KEY  :
                    target = ModuleDeepLinkHandler.SOCIAL_SHARING_STORE_OLD_HOST_KEY;
                    break;
                // A uuid link without show stays uuid, and ModuleDeeplinkParserImpl has no case
                // for that name.
                case ModuleDeepLinkHandler.SOCIAL_SHARING_SHOW_DEVICE_ID_HOST_KEY:
                    if (hasParamFromUrl(ModuleDeepLinkHandler.SOCIAL_SHARING_UUID_SHOW_ACTION_KEY, uri)) {
                        target = ModuleDeepLinkHandler.SOCIAL_SHARING_SHOW_DEVICE_ID_OLD_HOST_KEY;
                    } else {
                        target = hostLowerCase;
                    }
                    break;
                case ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_HOST_KEY :
                    if (hasParamFromUrl(ModuleDeepLinkHandler.SOCIAL_SHARING_SUBSCRIBE_ACTION_KEY, uri)) {
                        target = ModuleDeepLinkHandler.SOCIAL_SHARING_SUBSCRIBE_ACTION_KEY;
                    } else {
                        target = hostLowerCase;
                    }
                    break;
                // A title link with a product parameter becomes a product target, for which
                // getProductIntent reads a title id.
                case "title":
                    if (hasParamFromUrl(ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_ACTION_KEY, uri)) {
                        target = ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_ACTION_KEY;
                    } else {
                        target = hostLowerCase;
                    }
                    break;

                default :
                    // do nothing
                    break;
            }
        }
        // Null here means the host was missing or matched no case above, so the base rules decide.
        if (target == null) {
            target = super.getTarget(uri);
        }
        return target;
    }

    @Override
    public boolean setDetailIntentParamFromLink(Intent intent, Uri uri, String detailType) {
        // This and the next two overrides delegate unchanged to DeepLinkUrlParser.
        return super.setDetailIntentParamFromLink(intent, uri, detailType);
    }

    @Override
    public String getIntentParamFromUrl(String key, Uri uri) {
        return super.getIntentParamFromUrl(key, uri);
    }

    @Override
    public boolean hasParamFromUrl(String key, Uri uri) {
        return super.hasParamFromUrl(key, uri);
    }

    @Override
    public String getVoucherIdKey() {
        // Query key that getVoucherIntent reads the voucher code from.
        return ModuleDeepLinkHandler.SOCIAL_SHARING_VOUCHER_HOST_KEY;
    }

    @Override
    public String getProductIdKey() {
        // Query key that getSubscribeIntent reads the product id from; that value is then put on
        // the intent as product_id.
        return ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_HOST_KEY;
    }

}
