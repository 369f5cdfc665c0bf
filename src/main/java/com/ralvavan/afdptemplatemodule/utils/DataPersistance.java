/*
 * Keeps app-wide user choices in one instance created on first use. The favorite title id and two
 * subscription flags live in the default SharedPreferences: each getter reloads them, and each
 * setter loads, changes one field, then saves all three, so the other two values are written back
 * as they were read. The selected issue, the settings fragment and the per-title request delays
 * live only in memory and are gone when the process ends. Changing the favorite title can also
 * send a push subscribe request through KioskKitController.
 */
package com.ralvavan.afdptemplatemodule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvavan.dp.kioskkit.KioskKitController;

import java.util.ArrayList;
import java.util.HashMap;

public class DataPersistance {

    /**
     * Preference keys; renaming one leaves values already stored under the old key unread.
     */
    private static final String SELECTED_TITLE_ID_KEY = "TitleIdKey";
    private static final String IS_SUBSCRIBED_TO_NOTIFICATIONS_KEY = "IsSubscribedToNotifications";
    private static final String IS_SUBSCRIBED_TO_DOWNLOAD_IN_BACKGROUND = "IsSubscribedToDownloadInBackground";

    private String _selectedSettingFragment;

    private String _favoriteTitleId;

    private String _selectedIssueId;

    /**
     * Title id mapped to the uptime value given to addRequestDelay; never saved to preferences.
     */
    private HashMap<String, Long> _requestsDelay;

    private boolean _isSubscribedToNotifications;
    private boolean _isSubscribedToDownloadInBackground;

    /**
     * Created on first load or save from that caller's context and then kept for the instance's
     * lifetime.
     */
    private SharedPreferences _sharedPrefs;

    private DataPersistance() {
        super();

        _requestsDelay = new HashMap<String, Long>();
        _selectedIssueId = null;
    }

    /**
     * The nested holder is initialised only when getInstance first reads it, and class
     * initialisation runs once, so one instance exists.
     */
    private static class DataPersistanceHolder {
        private static DataPersistance sInstance = new DataPersistance();
    }

    public static DataPersistance getInstance() {
        return DataPersistanceHolder.sInstance;
    }

    public void setFavoriteTitle(Context context, String favoriteTitle) {
        // Reload first so the comparison uses the stored id rather than a stale field.
        load(context);
        // Runs only when both ids are non-null, they differ and the stored background flag is
        // true; e.g. stored "A", new "B", flag true sends a list holding "B".
        if (favoriteTitle != null && _favoriteTitleId != null && !favoriteTitle.contentEquals(_favoriteTitleId) && _isSubscribedToDownloadInBackground) {
            ArrayList<String> idToDeregister = new ArrayList<>();
            idToDeregister.add(favoriteTitle);
            KioskKitController.getInstance(context).requestPushSubscribe(idToDeregister, null);
        }

        _favoriteTitleId = favoriteTitle;
        save(context);
    }

    public String getFavoriteTitle(Context context) {
        load(context);
        return _favoriteTitleId;
    }

    public void setSelectedIssue(String issueId) {
        _selectedIssueId = issueId;
    }

    public String getSelectedIssue() {
        return _selectedIssueId;
    }

    public void addRequestDelay(String titleId, long uptimeMillis) {
        _requestsDelay.put(titleId, uptimeMillis);
    }

    public long getRequestDelay(String titleId) {
        // A title with no entry yields 0.
        long res = 0;
        if (_requestsDelay.containsKey(titleId)) {
            res = _requestsDelay.get(titleId);
        }
        return res;
    }

    /**
     * Hands out the live map, so callers' changes alter this instance's data.
     */
    public HashMap<String, Long> getRequestDelay() {
        return _requestsDelay;
    }

    public boolean isSubscribedToNotifications(Context context) {
        load(context);
        return _isSubscribedToNotifications;
    }

    public void setSubscribedToNotifications(Context context, boolean isSubscribedToNotifications) {
        load(context);
        _isSubscribedToNotifications = isSubscribedToNotifications;
        save(context);
    }

    @Deprecated
    public boolean isSubscribedToDownloadInBackground(Context context) {
        load(context);
        return _isSubscribedToDownloadInBackground;
    }

    @Deprecated
    public void setSubscribedToDownloadInBackground(Context context, boolean isSubscribedToDownloadInBackground) {
        load(context);
        _isSubscribedToDownloadInBackground = isSubscribedToDownloadInBackground;
        save(context);
    }

    public void setSelectedSettingsFragment(String selectedSetting) {
            _selectedSettingFragment = selectedSetting;
    }

    public String getSelectedSettingsFragment() {
        return _selectedSettingFragment;
    }

    private void buildSharedPreferences(Context context) {

        if (_sharedPrefs == null) {
            _sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Overwrites the three persisted fields; missing keys give null, false and false.
     */
    public void load(Context context) {
        buildSharedPreferences(context);
        _favoriteTitleId = _sharedPrefs.getString(SELECTED_TITLE_ID_KEY, null);
        _isSubscribedToNotifications = _sharedPrefs.getBoolean(IS_SUBSCRIBED_TO_NOTIFICATIONS_KEY, false);
        _isSubscribedToDownloadInBackground = _sharedPrefs.getBoolean(IS_SUBSCRIBED_TO_DOWNLOAD_IN_BACKGROUND, false);

    }

    public void save(Context context) {

        buildSharedPreferences(context);
        SharedPreferences.Editor sharedPrefsEditor = _sharedPrefs.edit();
        sharedPrefsEditor.putString(SELECTED_TITLE_ID_KEY, _favoriteTitleId);
        sharedPrefsEditor.putBoolean(IS_SUBSCRIBED_TO_NOTIFICATIONS_KEY, _isSubscribedToNotifications);
        sharedPrefsEditor.putBoolean(IS_SUBSCRIBED_TO_DOWNLOAD_IN_BACKGROUND, _isSubscribedToDownloadInBackground);

        // commit writes synchronously, so a following load reads these values.
        sharedPrefsEditor.commit();

    }


}
