/*
 * Parses a deep link Uri and reports the outcome to a listener: an intent, an error title and
 * message for a popup, or a malformed Uri.
 */
package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;

public interface DeeplinkParserInterface {

    void parseDeeplink(Uri dataUri, DeepLinkHandlerInterface.DeepLinkOrigin origin, DeeplinkParserListener listener);

    public interface DeeplinkParserListener {

        void deeplinkParsed(Intent intent);

        void parsingError(String title, String content);

        void malformedUri();
    }
}
