/*
 * Declares the contract for processing deep link URIs, plus shared string constants for URI hosts,
 * query parameter keys and intent extra keys. A caller passes a Context, the Uri, a listener and a
 * DeepLinkOrigin to handleDeepLink. The outcome goes to OnDeepLinkHandledListener rather than
 * being returned. Two boolean checks let callers test a Uri separately from handling it.
 */
package com.ralvavan.framework.utils.deeplink;

import android.content.Context;
import android.net.Uri;

/**
 * Utils to handle any deeplink which can appears in app (external, reader, webview, banner).
 */
public interface DeepLinkHandlerInterface {


    String SOCIAL_SHARING_ARTICLE_PARAM_KEY = "article";
    String SOCIAL_SHARING_ELEMENT_PARAM_KEY = "element";
    String SOCIAL_SHARING_TITLE_HOST_KEY = "title";
    String SOCIAL_SHARING_TITLE_ID_PARAM_KEY = "title_id";
    String SOCIAL_SHARING_ISSUE_HOST_KEY = "issue";
    String SOCIAL_SHARING_ISSUE_ID_PARAM_KEY = "issue_id";
    String SOCIAL_SHARING_SECTION_PARAM_KEY = "section";
    String SOCIAL_SHARING_PAGE_PARAM_KEY = "page";
    String SOCIAL_SHARING_ANCHOR_PARAM_KEY = "anchor";
    /**
     * Location type has two separate constants with different spellings, as does store model
     * language below; they are distinct keys and not interchangeable.
     */
    String SOCIAL_SHARING_LOCATION_TYPE_OLD_PARAM_KEY = "location_type";
    String SOCIAL_SHARING_LOCATION_TYPE_PARAM_KEY = "locationType";
    String SOCIAL_SHARING_LOCATION_PARAM_KEY = "location";
    String SOCIAL_SHARING_BUY_HOST_KEY = "buy";
    String SOCIAL_SHARING_READER_HOST_KEY = "reader";
    /**
     * Holds the same string as the reader host key above, so one value serves as both a host and a
     * parameter name.
     */
    String SOCIAL_SHARING_READER_ID_PARAM_KEY = "reader";
    String SOCIAL_SHARING_READER_ACTION_KEY = "read";
    String SOCIAL_SHARING_CATEGORY_HOST_KEY = "category";
    String SOCIAL_SHARING_CATEGORY_ID_PARAM_KEY = "category_id";
    String SOCIAL_SHARING_STORE_MODEL_ID_PARAM_KEY = "id";
    String SOCIAL_SHARING_STORE_MODEL_LANG_OLD_PARAM_KEY = "lang";
    String SOCIAL_SHARING_STORE_MODEL_LANG_PARAM_KEY = "storemodelLanguage";
    String SOCIAL_SHARING_STORE_MODEL_HOST_KEY = "storemodel";
    String SOCIAL_SHARING_SPREAD_PARAM_KEY = "spread";
    String SOCIAL_SHARING_SCENE_PARAM_KEY = "scene";

    /**
     * These intent extra keys use their own constant name as value, unlike the URI keys above.
     */
    String INTENT_BUY_ISSUE_KEY = "INTENT_BUY_ISSUE_KEY";

    String INTENT_READ_ISSUE_KEY = "INTENT_READ_ISSUE_KEY";

    /**
     * Returns nothing; any result Intent, which may be null, reaches the listener.
     */
    void handleDeepLink(final Context context, final Uri deepLink, final OnDeepLinkHandledListener onDeepLinkHandledListener, final DeepLinkOrigin origin);

    boolean isDeepLinkMalformed(Context context, final Uri deepLink);

    boolean isUrlDeepLink(Context context, final Uri deepLink);

    /**
     * Origin of a handled deeplink
     */
    enum DeepLinkOrigin {
        /**
         * Lets handleDeepLink tell where the link came from.
         */
        deepLinkFromBanner,
        deepLinkFromExternal,
        deepLinkFromWebView,
        deepLinkFromReader
    }


}
