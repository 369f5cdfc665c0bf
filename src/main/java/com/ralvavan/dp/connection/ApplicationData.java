/*
 * Holds application settings derived from one metadata string and persists them in the
 * "AccountPref" shared preferences. load runs from the constructor; it reads the stored metadata,
 * session start time and identity-provider JSON, then rebuilds the derived objects. setMetadata
 * rebuilds those objects from a new string, and save writes metadata, identity-provider JSON and
 * session start time back. Library mode is never stored itself; it is parsed from the metadata
 * whenever the metadata is loaded or replaced.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.annotation.model.AnnotationDataFactory;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.education.model.EducationDataFactory;
import com.ralvavan.dp.connection.model.AccountExtraInfo;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application data for adding specific data for
 * the application
 */
public class ApplicationData {

    private static final String TAG = "ApplicationData";

    private static final String ACCOUNT_PREF = "AccountPref";
    private static final String APPLICATION_METADATA_KEY = "ApplicationSettingsMetaData";
    private static final String APPLICATION_IDENTITY_PROVIDER_KEY = "ApplicationIdentityProvider";
    private static final String APPLICATION_SESSION_START_TIME_KEY = "ApplicationSessionStartTimeKey";
    private static final String APPLICATION_LIBRARY_MODE_KEY = "libraryMode";

    ApplicationData(Context context) {
        _context = context;
        load();
    }

    /**
     * With no stored values, metadata becomes "" and _identityProviderData stays null.
     * _accountExtraInfo is not built here, so it remains null until setMetadata or
     * setAccountExtraInfo is called.
     */
    void load() {
        SharedPreferences prefs = _context.getSharedPreferences(ACCOUNT_PREF, 0);
        _metadata = prefs.getString(APPLICATION_METADATA_KEY, "");
        _socialSharingData = new SocialSharingData(_metadata);
        _sessionData = new SessionData(_metadata);
        // The start time is stored apart from the metadata, so it is applied to the freshly built
        // SessionData; it defaults to 0.
        long startTime = prefs.getLong(APPLICATION_SESSION_START_TIME_KEY, 0);
        _sessionData.setStartTime(startTime, _context);
        parseLibraryMode();
        Gson gson = new Gson();
        _identityProviderDataJson = prefs.getString(APPLICATION_IDENTITY_PROVIDER_KEY, "");

        if (!_identityProviderDataJson.isEmpty()) {
            _identityProviderData = gson.fromJson(_identityProviderDataJson, IdentityProviderData.class);
        }
    }

    /**
     * Only metadata, identity-provider JSON and session start time are written; library mode and
     * the other derived objects are not stored. commit writes synchronously.
     */
    void save() {
        SharedPreferences prefs = _context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(APPLICATION_METADATA_KEY, _metadata);
        prefEditor.putString(APPLICATION_IDENTITY_PROVIDER_KEY, _identityProviderDataJson);

        prefEditor.putLong(APPLICATION_SESSION_START_TIME_KEY, _sessionData.getStartTime());

        // Commit the edits!
        prefEditor.commit();

    }

    /**
     * Replacing the metadata rebuilds every derived object, including AccountExtraInfo, and
     * re-parses library mode. Nothing is persisted until save is called, and the rebuilt
     * SessionData is not given the stored start time as it is in load.
     */
    void setMetadata(String metadata) {
        _metadata = metadata;

        _socialSharingData = new SocialSharingData(_metadata);
        _sessionData = new SessionData(_metadata);
        _accountExtraInfo = new AccountExtraInfo(_metadata);
        parseLibraryMode();
    }

    /**
     * The JSON copy is kept in step with the object, so save can write it as a string.
     */
    void setIdentityProviderData(IdentityProviderData identityProviderData) {
        _identityProviderData = identityProviderData;
        Gson gson = new Gson();
        _identityProviderDataJson = gson.toJson(_identityProviderData);
    }

    String getMetadata() {
        return _metadata;
    }

    public SocialSharingData getSocialSharingData() {
        return _socialSharingData;
    }

    public IdentityProviderData getIdentityProviderData() {
        return _identityProviderData;
    }

    public SessionData getSessionData() {
        return _sessionData;
    }

    /**
     * A new AnnotationData is built from the current metadata on every call rather than cached.
     */
    public AnnotationData getAnnotationData() {
        return AnnotationDataFactory.createAnnotationData(_metadata);
    }

    /**
     * Like getAnnotationData, this builds a fresh object from the metadata on each call.
     */
    public EducationData getEducationData() {
        return EducationDataFactory.createEducationData(_metadata);
    }

    public LibraryMode getLibraryMode() {
        return _libraryMode;
    }

    public AccountExtraInfo getAccountExtraInfo() {
        return _accountExtraInfo;
    }

    public void setAccountExtraInfo(AccountExtraInfo accountExtraInfo) {
        _accountExtraInfo = accountExtraInfo;
    }

    /**
     * Mode starts at Default and changes only when the metadata is non-empty, is not the literal
     * "null", parses as JSON and has a non-empty "libraryMode". For example,
     * {"libraryMode":"FULLSYNC"} gives FullSync; malformed JSON is logged and leaves Default.
     */
    private void parseLibraryMode() {
        _libraryMode = LibraryMode.Default;
        if (!TextUtils.isEmpty(_metadata) && !_metadata.equals("null")) {

            try {
                final JSONObject json = new JSONObject(_metadata);

                if (json.has(APPLICATION_LIBRARY_MODE_KEY)) {
                    final String modeKey = json.getString(APPLICATION_LIBRARY_MODE_KEY);
                    if (!TextUtils.isEmpty(modeKey)) {
                        _libraryMode = LibraryMode.fromKey(modeKey);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error while parsing library mode", e);
            }
        }
    }

    private Context _context = null;
    private String _metadata = null;
    private SocialSharingData _socialSharingData;
    private IdentityProviderData _identityProviderData;
    private String _identityProviderDataJson;
    private SessionData _sessionData;
    private AccountExtraInfo _accountExtraInfo;

    private LibraryMode _libraryMode;

    public enum LibraryMode {
        Default("default"),
        FullSync("fullSync");

        private String _key;

        LibraryMode(String key) {
            _key = key;
        }

        public String getKey() {
            return _key;
        }

        /**
         * Matches keys case-insensitively, and an unknown or null key falls back to Default
         * instead of throwing.
         */
        public static LibraryMode fromKey(String typeKey) {
            for (LibraryMode libraryMode : values()) {
                if (libraryMode.getKey().equalsIgnoreCase(typeKey)) {
                    return libraryMode;
                }
            }

            return Default;
        }
    }
}
