package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class OldDeeplinkUrlParser implements DeeplinkUrlStrategy {

    @Override
    public String getTarget(Uri dataUri){
        // Unlike the path-style parser, the host is returned as is, without lowercasing or read
        // and buy checks.
        return dataUri != null ? dataUri.getHost() : null;
    }

    @Override
    public boolean setDetailIntentParamFromLink(Intent detailIntent, Uri dataUri, String keyParam) {
        String id = dataUri.getQueryParameter(keyParam);
        if(TextUtils.isEmpty(id)) {
            RuntimeException exception = new RuntimeException("Query parameter " + keyParam + " not found");
            exception.printStackTrace();
            return false;
        }
        else {
            detailIntent.putExtra("EXTRA_ITEM_ID", id);
            return true;
        }
    }

    @Override
    public String getIntentParamFromUrl(String key, Uri dataUri) {
        String value = null;
        if(key != null && dataUri != null) {
            value = dataUri.getQueryParameter(key);
            // A missing or empty parameter only prints a trace; the null or empty value is still
            // returned to the caller.
            if(TextUtils.isEmpty(value)) {
                RuntimeException exception = new RuntimeException("Query parameter " + key + " not found");
                exception.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public boolean hasParamFromUrl(String key, Uri dataUri) {
        // Goes through getIntentParamFromUrl, so each absent key also prints a stack trace.
        return !TextUtils.isEmpty(getIntentParamFromUrl(key, dataUri));
    }

    @Override
    public String getStoreModelIdKey() {
        return "id";
    }

    @Override
    public String getStoreModelLanguageKey() {
        return "lang";
    }

    @Override
    public String getCategoryIdKey() {
        return "category_id";
    }

    @Override
    public String getTitleIdKey() {
        return "title_id";
    }

    @Override
    public String getIssueIdKey() {
        return "issue_id";
    }

    @Override
    public String getVoucherIdKey() {
        return null;
    }

    @Override
    public String getProductIdKey() {
        return null;
    }

    @Override
    public String getLocationTypeKey() {
        return "location_type";
    }

    @Override
    public String getReaderIdKey() {
        return null;
    }

    @Override
    public String getLocationFromUrl(int locationType, Uri dataUri) {
        // Every location type reads the single location parameter; locationType is not used.
        return getIntentParamFromUrl("location", dataUri);
    }
}
