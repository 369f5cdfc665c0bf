/*
 * Describes one deep link URL format: how to find the target screen and read values from a Uri,
 * and which key names hold each id. The handler passes an implementation to each parser it builds.
 */
package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;

public interface DeeplinkUrlStrategy {

    String getTarget(Uri dataUri);

    boolean setDetailIntentParamFromLink(Intent detailIntent, Uri dataUri, String keyParam);

    String getIntentParamFromUrl(String key, Uri dataUri);

    boolean hasParamFromUrl(String key, Uri dataUri);

    String getStoreModelIdKey();

    String getStoreModelLanguageKey();

    String getCategoryIdKey();

    String getTitleIdKey();

    String getIssueIdKey();

    String getVoucherIdKey();

    String getProductIdKey();

    String getLocationTypeKey();

    String getReaderIdKey();

    String getLocationFromUrl(int locationType,  Uri dataUri);
}
