/*
 * Persists module settings in one private SharedPreferences file: the chosen source format, the
 * analytics choice, the set of titles subscribed to push notifications, and a per-issue record of
 * when each issue was last read. Last readings are stored under the issue id itself, with a date
 * string as the value, so they share the file with the fixed keys. They are found by scanning
 * every entry for values that KioskDateUtils.isDate accepts. saveLastReading writes one record and
 * then trims the result, ordered by CollectionsUtils.sortMap, to LAST_READING_LIMIT entries. All
 * writes go through the one editor created in the constructor.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralvavan.afdptemplatemodule.utils.KioskDateUtils;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleSharedPrefManager {

    protected static final String SOURCE_FORMAT_USED_KEY = "SOURCE_FORMAT_USED_KEY";
    protected static final String SHARED_PREF_TEMPLATE_MODULE_NAME = "SHARED_PREF_TEMPLATE_MODULE_NAME";
    /**
     * Maximum number of last-reading entries kept after each save; entries beyond this position in
     * the sorted order are removed.
     */
    protected static final int LAST_READING_LIMIT = 10;
    protected static final String ANALYTICS_ENABLED_KEY = "ANALYTICS_ENABLED_KEY";
    protected static final String PUSH_SUBSCRIBED_TITLES_SET_KEY = "PUSH_SUBSCRIBED_TITLES_SET_KEY";

    protected Context _context;
    protected SharedPreferences _sharedPrefs;
    /**
     * Created once per instance and reused for every write; each setter commits or applies at
     * once, so no edits stay pending between calls.
     */
    protected SharedPreferences.Editor _editor;

    public SharedPreferences getSharedPrefs() {
        return _sharedPrefs;
    }

    public ModuleSharedPrefManager(Context context, String sharedPrefsKey) {
        _context = context;
        _sharedPrefs = _context.getSharedPreferences(sharedPrefsKey, Context.MODE_PRIVATE);
        _editor = _sharedPrefs.edit();
    }

    public ModuleSharedPrefManager(Context context) {
        _context = context;
        _sharedPrefs = _context.getSharedPreferences(SHARED_PREF_TEMPLATE_MODULE_NAME, Context.MODE_PRIVATE);
        _editor = _sharedPrefs.edit();
    }

    public String getDefaultSharePrefsKey() {
        return SHARED_PREF_TEMPLATE_MODULE_NAME;
    }

    public interface SharedPrefPushListener {
        void onSubscribedTitlesGot(Set<String> subscribedTitles);
    }

    /**
     * Reads the subscribed set on a background thread and passes it to the listener on the main
     * thread in onPostExecute; the listener gets null if the set was never stored.
     */
    public void getSubscribedTitlesToNotifications(final SharedPrefPushListener listener) {
        new AsyncTask<Void, Integer, Set<String>>() {
            @Override
            protected Set<String> doInBackground(Void... params) {
                return _sharedPrefs.getStringSet(PUSH_SUBSCRIBED_TITLES_SET_KEY, null);
            }

            @Override
            protected void onPostExecute(Set<String> subscribedTitles) {
                super.onPostExecute(subscribedTitles);
                listener.onSubscribedTitlesGot(subscribedTitles);
            }
        }.execute();
    }

    /**
     * apply writes asynchronously, unlike the other setters here, which call commit and block
     * until the write finishes.
     */
    public void setSubscribedTitlesToNotifications(Set<String> titleIds) {
        _editor.putStringSet(PUSH_SUBSCRIBED_TITLES_SET_KEY, titleIds);
        _editor.apply();
    }

    public void setFormatUsed(String format) {
        _editor.putString(SOURCE_FORMAT_USED_KEY, format).commit();
    }

    public String getFormatUsed() {
        return _sharedPrefs.getString(SOURCE_FORMAT_USED_KEY, "");
    }

    public void saveLastReading(String issueId) {
        // The issue id is used directly as the preference key, so saving the same issue again
        // overwrites its date instead of adding a second entry.
        _editor.putString(issueId, KioskDateUtils.getStringFromDate(new Date())).commit();
        deleteExtrasLastReadings();
    }

    public void deleteLastReadings() {
        Map<String, ?> allData = _sharedPrefs.getAll();
        // The push subscription set is cleared together with the readings.
        if (allData.containsKey(PUSH_SUBSCRIBED_TITLES_SET_KEY)) {
            _editor.remove(PUSH_SUBSCRIBED_TITLES_SET_KEY).commit();
        }
        for (Map.Entry<String, ?> entry : allData.entrySet()) {
            if (KioskDateUtils.isDate(entry.getValue())) {
                _editor.remove(entry.getKey()).commit();
            }
        }
    }

    /**
     * Keeps the first LAST_READING_LIMIT entries in sortMap's order and removes the rest: with 12
     * readings, the entries at positions 10 and 11 are removed, which leaves 10.
     */
    private void deleteExtrasLastReadings() {
        Map<String, String> allSortedLastReading = getSortedLastReadings();
        if (allSortedLastReading.size() > LAST_READING_LIMIT) {
            int i = 0;
            for (Map.Entry<String, ?> entry : allSortedLastReading.entrySet()) {
                if (i >= LAST_READING_LIMIT) {
                    _editor.remove(entry.getKey()).commit();
                }
                i++;
            }
        }
    }

    /**
     * Returns null when the issue has no entry or its stored value is not accepted by isDate.
     */
    public String getDateByIssueId(String issueId) {
        Map<String, String> allLast = getAllLastReading();
        for (Map.Entry<String, String> e : allLast.entrySet()) {
            if (issueId.equals(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private Map<String, String> getSortedLastReadings() {
        return CollectionsUtils.sortMap(getAllLastReading());
    }

    /**
     * Returns the key of every stored reading, in the order that sortMap produces.
     */
    public List<String> getSortedLastReadingIdsWithLimit() {
        List<String> ids = new ArrayList<>();
        Map<String, ?> allData = getSortedLastReadings();
        for (Map.Entry<String, ?> entry : allData.entrySet()) {
            ids.add(entry.getKey());
        }
        return ids;
    }

    private Map<String, String> getAllLastReading() {
        Map<String, ?> allData = _sharedPrefs.getAll();
        // The string set is dropped first so the subscription set is never treated as a reading.
        if (allData.containsKey(PUSH_SUBSCRIBED_TITLES_SET_KEY)) {
            allData.remove(PUSH_SUBSCRIBED_TITLES_SET_KEY);
        }
        final Map<String, String> allLastReading = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : allData.entrySet()) {
            if (KioskDateUtils.isDate(entry.getValue())) {
                allLastReading.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return allLastReading;
    }

    public void enableAnalytics(boolean enable) {
        _editor.putBoolean(ANALYTICS_ENABLED_KEY, enable).commit();
    }

    public boolean isAnalyticsEnable() {
        // A stored choice wins; until enableAnalytics has been called, the default from
        // KioskParams for this context is returned.
        return _sharedPrefs.getBoolean(ANALYTICS_ENABLED_KEY, KioskParams.isAnalyticsEnable(_context));
    }

    /**
     * True only once a choice has been stored, so callers can tell an explicit choice from the
     * KioskParams default.
     */
    public boolean isAnalyticsOptionInitialized() {
        return _sharedPrefs.contains(ANALYTICS_ENABLED_KEY);
    }
}
