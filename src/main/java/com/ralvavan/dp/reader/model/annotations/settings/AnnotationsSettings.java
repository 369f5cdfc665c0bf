/*
 * Holds annotation settings as two string-keyed maps, one distant and one local, plus a string
 * that the accessors call the synchronization service class name; every field is set and read
 * through plain accessors, with no defaults or checks, so each stays null until its setter runs.
 */
package com.ralvavan.dp.reader.model.annotations.settings;

import java.io.Serializable;
import java.util.HashMap;

public class AnnotationsSettings implements Serializable {

    protected HashMap<String, Object> _distantSettings;
    protected HashMap<String, Object> _localSettings;
    protected String _synchServiceFactory;


    /**
     * The caller's map itself is stored, not a copy, so later changes to it show through
     * getDistantSettings; setLocalSettings behaves the same way.
     */
    public void setDistantSettings(HashMap<String, Object> metaData) {
        _distantSettings = metaData;
    }

    public HashMap<String, Object> getDistantSettings() {
        return _distantSettings;
    }

    public void setLocalSettings(HashMap<String, Object> metaData) {
        _localSettings = metaData;
    }

    public HashMap<String, Object> getLocalSettings() {
        return _localSettings;
    }

    public void setSynchServiceClassName(String synchronizationServiceFactory) {
        this._synchServiceFactory = synchronizationServiceFactory;
    }

    public String getSynchServiceClassName() {
        return this._synchServiceFactory;

    }

}
