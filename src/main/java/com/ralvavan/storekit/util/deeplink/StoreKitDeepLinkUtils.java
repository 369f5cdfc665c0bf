package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class StoreKitDeepLinkUtils {

    /**
     *Checks if the intent has deep link params
     * @param intent
     * @return
     */
    public static boolean hasDeepLinkParams(Intent intent){
        Uri dataUri = intent.getData();
        // A URI with no host, such as a plain path, is not treated as a deep link; intent must not
        // be null.
        return  dataUri != null && !TextUtils.isEmpty(dataUri.getHost());
    }

}
