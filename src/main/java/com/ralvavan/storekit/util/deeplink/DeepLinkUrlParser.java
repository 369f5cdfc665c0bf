package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class DeepLinkUrlParser implements DeeplinkUrlStrategy {

    @Override
    public String getTarget(Uri dataUri){
        String target = null;
        String host = (dataUri != null ? dataUri.getHost() : null);

        if (host != null && !TextUtils.isEmpty(host)) {
            host = host.toLowerCase();
            switch (host) {
                case "issue":
                    if (hasParamFromUrl("read", dataUri)) { // Open Reader
                        target = "reader";
                    } else if (hasParamFromUrl("buy", dataUri)) { // Purchase issue
                        target = "buy";
                    } else {
                        target = host;
                    }
                    break;
                default:
                    target = host;
            }
        }
        return target;
    }

    @Override
    public boolean setDetailIntentParamFromLink(Intent detailIntent, Uri dataUri, String keyParam) {
        String id = getIntentParamFromUrl(keyParam, dataUri);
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
        if(key != null && dataUri != null) {
            String[] keys = dataUri.toString().split("/");
            int index = -1;
            for(int i = 0; i < keys.length ; i++){
                String key_ = keys[i];
                if(key.equals(key_)) {
                    index = i;
                    break;
                }
            }
            // Only the first matching segment counts; a missing next segment or one starting with
            // "?" yields null, and a query suffix is cut off, so key "read" above returns "42".
            if(index != -1 && index+1 < keys.length && !keys[index+1].startsWith("?")){
                String value = keys[index+1];
                if(value.contains("?")) {
                    value = value.split("\\?")[0];
                }
                return value;
            }
        }
        return null;
    }

    @Override
    public boolean hasParamFromUrl(String key, Uri dataUri) {
        if(key != null && dataUri != null) {
            String[] steps = dataUri.toString().split("/");
            for(String step : steps){
                if(key.equals(step))
                    return true;
            }
        }
        return false;
    }

    @Override
    public String getStoreModelIdKey() {
        return "storemodel";
    }

    @Override
    public String getStoreModelLanguageKey() {
        return "storemodelLanguage";
    }

    @Override
    public String getCategoryIdKey() {
        return "category";
    }

    @Override
    public String getTitleIdKey() {
        return "title";
    }

    @Override
    public String getIssueIdKey() {
        return "issue";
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
        return "locationType";
    }

    @Override
    public String getReaderIdKey() {
        return "reader";
    }

    @Override
    public String getLocationFromUrl(int locationType, Uri dataUri) {
        switch (locationType) {
            case 0: // page
                // Joins section, spread and page with slashes, e.g. "2/5/11"; an absent value
                // appears as the text "null".
                return getIntentParamFromUrl("section", dataUri) + "/" + getIntentParamFromUrl("spread", dataUri) + "/" + getIntentParamFromUrl("page", dataUri);
            case 1:
                return getIntentParamFromUrl("anchor", dataUri);
            case 2:
                return getIntentParamFromUrl("scene", dataUri);
            case 3:
                return getIntentParamFromUrl("element", dataUri);
            case 4:
                return getIntentParamFromUrl("article", dataUri);
            default:
                return null;
        }
    }
}
