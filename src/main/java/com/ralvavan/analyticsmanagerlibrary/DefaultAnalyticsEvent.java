/*
 * Carries one analytics event as a map of string properties, keyed either by free strings or by
 * the names of the AnalyticsPropertyKeys constants, so both forms reach the same entry. Setters
 * return the event itself so calls can be chained.
 */
package com.ralvavan.analyticsmanagerlibrary;

import java.util.HashMap;
import java.util.Map;

public class DefaultAnalyticsEvent {

    Map<String, String> _analyticsProps = new HashMap<>();

    public enum AnalyticsPropertyKeys {
        GOOGLE_TRACKERNAME,
        ACTIVITY,
        CATEGORY,
        ACTION,
        LABEL,
        VIEW_NAME,
        VIEW_PATH,
        USER_ID,
        SKU,
        SKU_PRICE,
        VALUE,
        NAME,
        TITLE,
        ISSUE,
        URL,
        STAT_IDENTIFIER,
        STORE_MODEL,
        LOCALE,
        EXCEPTION
    }

    public DefaultAnalyticsEvent() {

    }

    public DefaultAnalyticsEvent putProperty(String key, String value) {
        _analyticsProps.put(key, value);
        return this;
    }

    public DefaultAnalyticsEvent putProperty(AnalyticsPropertyKeys key , String value) {
        _analyticsProps.put(key.name(), value);
        return this;
    }

    /**
     * Null maps are skipped; entries that share a key with an existing property overwrite it.
     */
    public DefaultAnalyticsEvent putProperties(Map<String, String> value) {
        if(value != null) {
            for (Map.Entry<String, String> entry : value.entrySet()) {
                _analyticsProps.put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public String getProperty(String key) {
        return _analyticsProps.get(key);
    }

    /**
     * Returns a copy, so changes made to the result don't alter the event.
     */
    public Map<String, String> getProperties() {
        return new HashMap<>(_analyticsProps);
    }

    public String getProperty(AnalyticsPropertyKeys key) {
        return getProperty(key.name());
    }

}
