/*
 * Maps each remote service call to a pair of strings: a pattern key naming the group it belongs
 * to, and a service key naming the call within that group. Each constant stores its private
 * CCPattern and its own key when it is constructed. getPattern reads the group's key and
 * getService returns the call key, so callers only ever see plain strings. The heading comments
 * above the constants do not decide the group; the first constructor argument does.
 */
package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;

public enum  CCService {

    // ACCOUNT
    ACCOUNT_CREATE(CCPattern.ACCOUNT, "create"),
    ACCOUNT_LOOKUP(CCPattern.ACCOUNT, "lookup"),
    ACCOUNT_LINK(CCPattern.ACCOUNT, "link"),
    ACCOUNT_UNLINK(CCPattern.ACCOUNT, "unlink"),
    ACCOUNT_METADATA(CCPattern.ACCOUNT, "getMetadata"),
    /**
     * Sits under the account heading but is built with the RIGHTS pattern, so getPattern returns
     * "rights" rather than "account".
     */
    RIGHTS_UPDATE(CCPattern.RIGHTS, "update"),
    ACCOUNT_RESET_PASSWORD(CCPattern.ACCOUNT, "resetPassword"),

    // CATEGORY
    CATEGORY_GET(CCPattern.CATEGORY, "get"),
    CATEGORY_GET_ALL(CCPattern.CATEGORY, "getAll"),
    CATEGORY_GET_ITEMS(CCPattern.CATEGORY, "getContent"),

    // NAVIGATION MENU
    NAVIGATION_MENU_GET(CCPattern.NAVIGATION_MENU, "get"),

    // ISSUE
    ISSUE_GET(CCPattern.ISSUE, "getByIds"),
    ISSUE_GET_ALL(CCPattern.ISSUE, "getAll"),
    ISSUE_GET_LATEST(CCPattern.ISSUE, "getLatest"),
    ISSUE_SIMPLE_QUERY(CCPattern.ISSUE, "getWithSimpleQuery"),
    ISSUE_GET_WITH_SOURCE(CCPattern.ISSUE, "getIssueAndSource"),
    ISSUE_GET_LATEST_WITH_SOURCE(CCPattern.ISSUE, "getIssueAndSourceForTitle"),
    ISSUE_GET_SOURCE(CCPattern.ISSUE, "getSourceByZaveId"),
    @Deprecated
    ISSUE_LEGACY_GET_SOURCE(CCPattern.ISSUE, "getSource"),

    // FEATURED ITEM
    FEATURED_ITEM_GET(CCPattern.FEATURED_ITEM, "get"),

    ISSUE_GET_FROM_LIB(CCPattern.ISSUE, "getUserLibrary"),
    ISSUE_ADD_TO_LIB(CCPattern.ISSUE, "addInUserLibrary"),
    ISSUE_REMOVE_FROM_LIB(CCPattern.ISSUE, "removeFromUserLibrary"),

    // NOTIFICATION
    NOTIFICATION_SUBSCRIBE(CCPattern.NOTIFICATION, "subscribe"),
    NOTIFICATION_LOCATION_UPDATE(CCPattern.NOTIFICATION, "update_location"),
    NOTIFICATION_CHANNELS_UPDATE(CCPattern.NOTIFICATION, "update_channel"),
    NOTIFICATION_UNSUBSCRIBE(CCPattern.NOTIFICATION, "unsubscribe"),

    // PURCHASE
    TITLE_GET_SUBS(CCPattern.TITLE, "getAllCurrentSubscriptions"),
    PURCHASE_GET_ALL_SUBS(CCPattern.PURCHASE, "getUserSubscriptions"),
    TITLE_SUBSCRIBE(CCPattern.TITLE, "subscribe"),
    ISSUE_ACQUIRE(CCPattern.ISSUE, "add"),
    ISSUE_ACQUIRE_WITH_SUB(CCPattern.ISSUE, "selectIssue"),
    ISSUE_GET_ACQUIRED(CCPattern.ISSUE, "getPurchased"),
    /**
     * Sits under the purchase heading but is grouped under ACCOUNT, so its pair is "account" with
     * "clean".
     */
    ACCOUNT_RESET_PURCHASES(CCPattern.ACCOUNT, "clean"),
    PURCHASE_RESTORE(CCPattern.PURCHASE, "restore"),

    // APP PRODUCT
    APP_PRODUCT_GET_FROM_SKU(CCPattern.APP_PRODUCT, "get"),

    // VOUCHER
    VOUCHER_USE(CCPattern.VOUCHER, "redeem"),

    // REMOTE USER DATA
    REMOTE_USER_DATA_GET(CCPattern.REMOTE_USER_DATA, "get"),
    REMOTE_USER_DATA_GET_ALL(CCPattern.REMOTE_USER_DATA, "getAll"),
    REMOTE_USER_DATA_ADD(CCPattern.REMOTE_USER_DATA, "add"),
    REMOTE_USER_DATA_REMOVE(CCPattern.REMOTE_USER_DATA, "remove"),

    // SEARCH
    SEARCH(CCPattern.SEARCH, ""),

    // APP METADATA
    APP_METADATA_GET(CCPattern.APP_METADATA, ""),

    // STORE MODEL
    STORE_MODEL_GET(CCPattern.STORE_MODEL, "get"),
    STORE_MODEL_LOCALES(CCPattern.STORE_MODEL, "getLocalizations"),

    // TITLE
    TITLE_GET(CCPattern.TITLE, "get"),
    TITLE_GET_ALL(CCPattern.TITLE, "getAll"),

    // SSO
    SSO_REQUIRE_SAML_AUTHENTICATION(CCPattern.SSO, "requireSamlAuthentication");

    /**
     * Holds the call name. SEARCH and APP_METADATA_GET pass an empty string, so getService returns
     * "" for them but never null.
     */
    @NonNull
    private String _key;

    @NonNull
    private CCPattern _pattern;

    /**
     * Runs once for each constant when the enum is loaded. Every constant passes an enum value and
     * a string literal, so neither field ends up null.
     */
    CCService(CCPattern pattern, String key) {
        this._pattern = pattern;
        this._key = key;
    }

    @NonNull
    public String getService() {
        return _key;
    }

    /**
     * Returns the group's string rather than the CCPattern itself, because that enum is private to
     * this type. For example, ISSUE_GET_ALL gives "issue" here and "getAll" from getService.
     */
    @NonNull
    public String getPattern() {
        return _pattern.getKey();
    }

    /**
     * Several CCService constants share one group value here. APP_METADATA's key, "getSetupData",
     * does not follow the pattern of its constant name.
     */
    private enum CCPattern {

        ACCOUNT("account"),
        APP_METADATA("getSetupData"),
        APP_PRODUCT("applicationProduct"),
        CATEGORY("category"),
        ISSUE("issue"),
        FEATURED_ITEM("featuredItems"),
        NAVIGATION_MENU("navigationMenu"),
        NOTIFICATION("notification"),
        PURCHASE("purchase"),
        REMOTE_USER_DATA("dataUserCollection"),
        RIGHTS("rights"),
        SEARCH("search"),
        SSO("sso"),
        STORE_MODEL("storeModel"),
        TITLE("title"),
        VOUCHER("voucher");

        @NonNull
        private String _key;

        CCPattern(String key) {
            this._key = key;
        }

        @NonNull
        public String getKey() {
            return _key;
        }
    }
}
