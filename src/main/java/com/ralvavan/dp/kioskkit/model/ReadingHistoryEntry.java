/*
 * Turns a stored user-data record into a read-only reading history entry: its key becomes the
 * issue ID and its JSON metadata is parsed once, in the constructor, into issue-level totals plus
 * one Source per element of the "sources" array. Timestamps in the JSON are seconds and are
 * multiplied by 1000 into Date milliseconds. A missing required key makes get return null, so the
 * constructor throws instead of leaving a field unset.
 */
package com.ralvavan.dp.kioskkit.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Representation of a reading history entry.
 *
 */
public class ReadingHistoryEntry {
    /**
     * One per-source record from the "sources" array; every key it reads, including "location",
     * must be present.
     */
    public static class Source {
        private String _sourceID;
        private Date _startDate;
        private Date _endDate;
        private long _timeSpent;
        private float _progress;
        private String _location;

        public Source (JsonObject input) {
            _sourceID = input.get("source_id").getAsString();
            // Seconds become milliseconds, e.g. a start_date of 1500 gives new Date(1500000).
            _startDate = new Date(input.get("start_date").getAsLong() * 1000);
            _endDate = new Date(input.get("end_date").getAsLong() * 1000);
            _timeSpent = input.get("time_spent").getAsLong();
            _progress = input.get("progress").getAsFloat();
            _location = input.get("location").getAsString();
        }

        public String getSourceID() {
            return _sourceID;
        }

        public Date getStartDate() {
            return _startDate;
        }

        public Date getEndDate() {
            return _endDate;
        }

        public long getTimeSpent() {
            return _timeSpent;
        }

        public float getProgress() {
            return _progress;
        }

        public String getLocation() {
            return _location;
        }
    }

    private String _issueID;
    private Date _startDate;
    private Date _endDate;
    private long _timeSpent;
    private float _progress;
    private String _crossLocation;
    private List<Source> _sources;

    /**
     * The metadata string must parse to a JSON object, or getAsJsonObject throws.
     */
    public ReadingHistoryEntry(RemoteUserData input) {
        _issueID = input.getKey();
        JsonObject metadata = new JsonParser().parse(input.getMetadata()).getAsJsonObject();
        _startDate = new Date(metadata.get("start_date").getAsLong() * 1000);
        _endDate = new Date(metadata.get("end_date").getAsLong() * 1000);
        _timeSpent = metadata.get("time_spent").getAsLong();
        _progress = metadata.get("progress").getAsFloat();
        // Only cross_location is optional; without it the field stays null.
        if (metadata.has("cross_location")) {
            _crossLocation = metadata.get("cross_location").getAsString();
        }
        JsonArray sources = metadata.get("sources").getAsJsonArray();
        // Sized to the array so adding every source needs no regrowth.
        _sources = new ArrayList<Source>(sources.size());
        for(JsonElement elem : sources) {
            _sources.add(new Source(elem.getAsJsonObject()));
        }
    }

    public String getIssueID() {
        return _issueID;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public long getTimeSpent() {
        return _timeSpent;
    }

    public float getProgress() {
        return _progress;
    }

    public String getCrossLocation() {
        return _crossLocation;
    }

    /**
     * Returns the list built in the constructor, so changes to it are seen by later callers.
     */
    public List<Source> getSources() {
        return _sources;
    }
}
