package com.ralvavan.framework.model;

import java.io.Serializable;

/**
 * One reading of an issue's source: where and how far it was read, from when, and the reader's position.
 */
public class ReadingHistoryData implements Serializable {

    /**
     * Kept fixed so stored instances can still be read after fields are added. Changing a field's
     * type makes reading them fail.
     */
    private static final long serialVersionUID = 1L;

    private final String _issueID;
    private final String _sourceID;
    private final float _progress;
    private final long _readStart;
    /**
     * LocationInfos must stay Serializable, or serializing an entry that has a location throws
     * NotSerializableException.
     */
    private final LocationInfos _location;
    private final String _crossLocation;

    public ReadingHistoryData(String issueID, String sourceID, float progress, long readStart, LocationInfos location, String crossLocation) {
        _issueID = issueID;
        _sourceID = sourceID;
        _progress = progress;
        _readStart = readStart;
        _location = location;
        _crossLocation = crossLocation;
    }

    public String getIssueID() {
        return _issueID;
    }

    public String getSourceID() {
        return _sourceID;
    }

    public float getProgress() {
        return _progress;
    }

    public long getReadStart() {
        return _readStart;
    }

    public LocationInfos getLocation() {
        return _location;
    }

    /**
     * @return the position in a form any reader of the issue can open
     */
    public String getCrossLocation() {
        return _crossLocation;
    }

    /**
     * A position in a source: the location, its type and the reader it belongs to.
     */
    public static class LocationInfos implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * These fields are public and mutable, so an entry's location can change after
         * construction even though _location is final.
         */
        public String _location;
        public String _type;
        public String _reader;
    }
}
