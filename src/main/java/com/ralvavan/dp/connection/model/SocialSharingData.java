/*
 * Extracts sharing URLs from the socialSharing object of a metadata JSON string. It builds a
 * per-store application URL map and a base URL for issues, reading each only when its block has
 * enabled set to true. The two enabled checks are worked out from what was parsed rather than from
 * stored flags. The getters return null for anything absent.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent social sharing data e.g. application or issue urls used for social sharing
 */
public class SocialSharingData {

    private static final String TAG = "SocialSharingData";

    private Map<ApplicationType, String> _applicationUrls;

    private String _issueBaseUrl;

    public SocialSharingData(String metadata) {
        _applicationUrls = new HashMap<>();
        parseMetadata(metadata);
    }

    /**
     * A JSONException, for example when application or issue is not an object, is logged and ends
     * parsing. URLs already stored are kept, and a failure in the application block means the
     * issue block is never read.
     */
    private void parseMetadata(String metadata) {
        if (!TextUtils.isEmpty(metadata)) {
            try {
                JSONObject metadataJSON = new JSONObject(metadata);
                JSONObject socialSharingJSON = metadataJSON.optJSONObject("socialSharing");
                if (socialSharingJSON != null) {
                    parseApplicationUrls(socialSharingJSON);
                    parseIssueUrl(socialSharingJSON);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error while parsing metadata:", e);
            }
        }
    }

    private void parseApplicationUrls(@NonNull JSONObject socialSharingJSON) throws JSONException {

        if (socialSharingJSON.has("application")) {
            JSONObject applicationJSON = socialSharingJSON.getJSONObject("application");

//            Social Sharing tag at the Application level has an attribute named "enabled", if disabled don't parse

            if (applicationJSON.optBoolean("enabled", false)) {
                ApplicationType[] values = ApplicationType.values();
                for (ApplicationType type : values) {
                    // Only the keys named by ApplicationType are read, and any other keys in the
                    // block are ignored.
                    if (applicationJSON.has(type.getKey())) {
                        _applicationUrls.put(type, applicationJSON.getString(type.getKey()));
                    }
                }
            }
        }
    }

    private void parseIssueUrl(@NonNull JSONObject socialSharingJSON) throws JSONException {
        if (socialSharingJSON.has("issue")) {
            JSONObject applicationJSON = socialSharingJSON.getJSONObject("issue");

//            Social Sharing tag at the Issue level has an attribute named "enabled", if disabled don't parse

            if (applicationJSON.optBoolean("enabled", false) && applicationJSON.has("baseURL")) {
                _issueBaseUrl = applicationJSON.getString("baseURL");
            }
        }
    }

    public boolean isApplicationSharingEnabled() {
        // True only when at least one URL was stored, so an enabled application block with none of
        // the known URL keys still counts as disabled.
        return _applicationUrls.size() != 0;
    }

    public boolean isIssueSharingEnabled() {
        // Non-null only when parseIssueUrl found an enabled issue block that also has a baseURL.
        return _issueBaseUrl != null;
    }

    @Nullable
    public String getApplicationUrl(ApplicationType type) {
        return _applicationUrls.get(type);
    }

    @Nullable
    public String getIssueBaseUrl() {
        return _issueBaseUrl;
    }

    /**
     * Each constant names the JSON key that holds that store's application URL inside the
     * application block.
     */
    public enum ApplicationType {
        GOOGLE("googleURL"),
        WEB("webURL"),
        AMAZON("amazonURL"),
        ITUNES("itunesURL");

        private final String _key;
        ApplicationType(String key) {
            _key = key;
        }

        public String getKey() {
            return _key;
        }
    }
}
