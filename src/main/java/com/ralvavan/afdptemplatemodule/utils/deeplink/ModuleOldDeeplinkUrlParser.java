/*
 * Old-format counterpart of ModuleDeepLinkUrlParser. Each shown strategy method delegates to
 * OldDeeplinkUrlParser except the voucher id key, which is voucher_id. It applies none of the host
 * renaming done for current links, so every target name comes from the base parser.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.ralvavan.storekit.util.deeplink.DeeplinkUrlStrategy;
import com.ralvavan.storekit.util.deeplink.OldDeeplinkUrlParser;

/**
 * This class is use to parse old-format Deep Link url
 */
public class ModuleOldDeeplinkUrlParser extends OldDeeplinkUrlParser implements DeeplinkUrlStrategy {

    public ModuleOldDeeplinkUrlParser() {
    }

    @Override
    public String getTarget(Uri uri) {
        return super.getTarget(uri);
    }

    @Override
    public boolean setDetailIntentParamFromLink(Intent intent, Uri uri, String detailType) {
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
        // Old links carry the voucher code under voucher_id, while current links use voucher.
        return ModuleDeepLinkHandler.SOCIAL_SHARING_VOUCHER_ID_OLD_PARAM_KEY;
    }

}
