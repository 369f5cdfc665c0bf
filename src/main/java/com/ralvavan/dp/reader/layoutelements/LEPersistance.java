package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.persistance.Persistor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class deals with all persistence needs of LayoutElements
 */
public class LEPersistance {

    public static final String VSCREENSHOT_PATH_KEY = "vertical_screenshot_path";
    public static final String HSCREENSHOT_PATH_KEY = "horizontal_screenshot_path";
    public static final String CHANGECONTENTINDEX_KEY = "change_content_index";
    public static final String TRIGGERS_KEY = "triggers_value";
    public static final String SCALE_KEY = "scale";

    public static final String HIDDEN_KEY = "hidden";
    private static final String PREFIX_GROUPID = "AFGroupID_";
    private static final String PREFIX_LAYOUTELEMENT = "AFLayoutElementID_";

    private Persistor _persistor;

    private LEPersistance() {
        _persistor = Persistor.getInstance();
    }

    private static LEPersistance _instance;

    /**
     * A lazy singleton that is not synchronized, so it assumes callers on one thread.
     */
    public static LEPersistance getInstance() {
        if (_instance == null) {
            _instance = new LEPersistance();
        }
        return _instance;
    }

    /**
     * Add an entry for a properties of the LayoutElement
     *
     * @param layoutElementID
     * @param propertieKey
     * @param propertieValue
     */
    public void addLEEntry(String layoutElementID, String propertieKey, Object propertieValue) {
        String entryKey = PREFIX_LAYOUTELEMENT + layoutElementID;
        addEntry(entryKey, propertieKey, propertieValue);
    }

    /**
     * Add an entry for Group ID
     *
     * @param groupID
     * @param propertieKey
     * @param propertieValue
     */
    public void addGroupIDEntry(String groupID, String propertieKey, Object propertieValue) {
        String entryKey = PREFIX_GROUPID + groupID;
        addEntry(entryKey, propertieKey, propertieValue);
    }

    /**
     * Add an Entry
     *
     * @param entryKey
     * @param propertieKey
     * @param propertieValue
     */
    private void addEntry(String entryKey, String propertieKey, Object propertieValue) {

        // A new map is registered before it is filled, so later puts update it in place inside the
        // persistor.
        Map<String, String> properties = _persistor.getEntry(entryKey);
        if (properties == null) {
            properties = new HashMap<String, String>();
            _persistor.addEntry(entryKey, properties);

        }
        // Values are stored through String.valueOf, so a null is stored as the text "null".
        properties.put(propertieKey, String.valueOf(propertieValue));
    }

    /**
     * Get a boolean value for a properties of the given group IDs.
     *
     * @param groupIDs
     * @param propertyKey
     * @param defaultValue
     * @return
     */
    public boolean getGroupIDEntry(List<String> groupIDs, String propertyKey, boolean defaultValue) {
        return getEntry(PREFIX_GROUPID, groupIDs, propertyKey, defaultValue);
    }

    /**
     * Get a boolean value for a properties of the LayoutElement
     *
     * @param layoutElementID
     * @param propertyKey
     * @param defaultValue
     * @return
     */
    public boolean getLEEntry(String layoutElementID, String propertyKey, boolean defaultValue) {
        List<String> entriesKey = new ArrayList<String>();
        entriesKey.add(layoutElementID);
        return getEntry(PREFIX_LAYOUTELEMENT, entriesKey, propertyKey, defaultValue);
    }

    /**
     * Get an Integer value for a properties of the given group IDs.
     *
     * @param groupIDs
     * @param propertyKey
     * @param defaultValue
     * @return
     */
    public int getGroupIDEntry(List<String> groupIDs, String propertyKey, int defaultValue) {
        return getEntry(PREFIX_GROUPID, groupIDs, propertyKey, defaultValue);
    }

    /**
     * Get an Integer value for a properties of the LayoutElement
     *
     * @param layoutElementID
     * @param propertyKey
     * @param defaultValue
     * @return
     */
    public int getLEEntry(String layoutElementID, String propertyKey, int defaultValue) {
        List<String> entriesKey = new ArrayList<String>();
        entriesKey.add(layoutElementID);
        return getEntry(PREFIX_LAYOUTELEMENT, entriesKey, propertyKey, defaultValue);
    }

    /**
     * Get an Object value for a properties of the LayoutElement
     *
     * @param layoutElementID
     * @param propertyKey
     * @param defaultValue
     * @return
     */
    public <T> T getLEEntry(String layoutElementID, String propertyKey, T defaultValue) {
        List<String> entriesKey = new ArrayList<String>();
        entriesKey.add(layoutElementID);
        return getEntry(PREFIX_LAYOUTELEMENT, entriesKey, propertyKey, defaultValue);
    }

    /**
     * Get generic value for an Entry
     * 
     * @param prefixEntryKey
     * @param entriesKey
     * @param propertyKey
     * @param defaultValue
     * @return
     */
    @SuppressWarnings("unchecked")
    private <T> T getEntry(String prefixEntryKey, List<String> entriesKey, String propertyKey, T defaultValue) {

        // Each group ID overwrites the previous result, so only the last ID in the list counts. An
        // empty list returns the default.
        T result = defaultValue;
        for (String localEntryKey : entriesKey) {
            String entryKey = prefixEntryKey + localEntryKey;
            result = _persistor.getEntry(entryKey, propertyKey, defaultValue);
        }
        // A null lookup falls back to the default.
        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Release internal Persistance Instance, next call to getInstance will create new persistance
     */
    public static void releaseInstance() {
        _instance = null;
    }
}
