package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Iterator;

/**
 * This class represents a remote generic user data object.
 *
 */
@DatabaseTable(tableName = RemoteUserData.DB_TABLE_NAME)
public class RemoteUserData implements Serializable {
    public static final String DB_TABLE_NAME = "UserData";
    public static final String DATA_KEY_FIELD_NAME = "key";
    public static final String DATA_TYPE_FIELD_NAME = "type";
    public static final String DATA_TIMESTAMP_FIELD_NAME = "timestamp";
    public static final String DATA_METADATA_FIELD_NAME = "metadata";

    private static final long serialVersionUID = 1L;

    /**
     * Unique identifier of the data object
     */
    @DatabaseField(columnName = DATA_KEY_FIELD_NAME, id = true)
    private String _key;

    /**
     * The data type, power by {@link com.ralvavan.dp.connection.model.RemoteUserDataInfo} contants
     */
    @DatabaseField(columnName = DATA_TYPE_FIELD_NAME)
    private RemoteUserDataInfo.Types _type;

    /**
     * The data timestamp
     */
    @DatabaseField(columnName = DATA_TIMESTAMP_FIELD_NAME)
    private long _timestamp;

    /**
     * The data metadata stored as JSON
     */
    @DatabaseField(columnName = DATA_METADATA_FIELD_NAME)
    private String _metadata;

    /**
     * Builds from previous metadata and a reading data object a new aggregated reading history metadata object.
     * @param previousMetadata The reading history metadata to be updated.
     * @param data The new reading data.
     * @param readEnd The date of the reading end.
     * @return A reading history metadata object.
     */
    public static String mergeReadingHistoryMetaData(@Nullable String previousMetadata, @NonNull ReadingHistoryData data, long readEnd) {
        // The source entry is built first so that, if an earlier entry for the same source exists,
        // it can absorb that entry's start date, time and progress before replacing it.
        JsonObject sourceMeta = createReadingHistoryMetaDataForSource(data.getSourceID(), data.getProgress(), data.getReadStart(), readEnd, data.getLocation());
        JsonObject metadata;
        if (previousMetadata != null) {
            metadata = new JsonParser().parse(previousMetadata).getAsJsonObject();
            JsonArray sources = metadata.getAsJsonArray("sources");
            Iterator<JsonElement> sourcesIter = sources.iterator();
            while(sourcesIter.hasNext()) {
                JsonObject prevSourceMeta = sourcesIter.next().getAsJsonObject();
                // Only the first entry with a matching source id is merged and removed; the fresh
                // entry is then appended, so the updated source always ends up last in the array.
                if (prevSourceMeta.get("source_id").getAsString().equals(data.getSourceID())) {
                    mergeReadingHistoryMetaDataForSource(sourceMeta, prevSourceMeta);
                    sourcesIter.remove();
                    break;
                }
            }
            sources.add(sourceMeta);
        }
        else {
            // First reading of this issue: the root is seeded from the current read, and the
            // recomputation below recomputes the same values from the single source.
            metadata = new JsonObject();
            final JsonArray sources = new JsonArray();
            sources.add(sourceMeta);
            metadata.addProperty("issue_id", data.getIssueID());
            metadata.addProperty("start_date", data.getReadStart());
            metadata.addProperty("end_date", readEnd);
            metadata.addProperty("time_spent", readEnd - data.getReadStart());
            metadata.addProperty("progress", data.getProgress());
            metadata.addProperty("cross_location", data.getCrossLocation());
            metadata.add("sources", sources);
        }
        // Root dates, progress and total time are recomputed from every source, so root values
        // never drift from the per-source data.
        updateReadingHistoryRootMetaDataFromSources(metadata);
        // Written again after recomputation so the newest cross location always wins, including
        // when previous metadata was supplied.
        metadata.addProperty("cross_location", data.getCrossLocation());
        return new Gson().toJson(metadata);
    }

    /**
     * Creates the metadata JSON object for a new source for Source data
     * @param sourceId The source ID
     * @param progress The progression in the given source
     * @param readStart The date of reading start on the given source
     * @param readEnd The date of reading last position shown on the given source
     * @param location The position in the given source
     * @return Return the source json object
     */
    public static JsonObject createReadingHistoryMetaDataForSource(@NonNull String sourceId, float progress, long readStart, long readEnd, @NonNull ReadingHistoryData.LocationInfos location) {
        final JsonObject metadata = new JsonObject();
        metadata.addProperty("source_id", sourceId);
        metadata.addProperty("start_date", readStart);
        metadata.addProperty("end_date", readEnd);
        metadata.addProperty("time_spent", readEnd - readStart);
        metadata.addProperty("progress", progress);
        metadata.addProperty("location", location._location);
        metadata.addProperty("location_type", location._type);
        metadata.addProperty("reader_id", location._reader);
        return metadata;
    }

    /**
     * Keeps the earliest start date, the highest progress and adds time spent, e.g. 120 + 30 gives
     * 150; the end date stays the latest one. The first argument is modified in place.
     */
    public static void mergeReadingHistoryMetaDataForSource(JsonObject lastest, JsonObject previous) {
        lastest.add("start_date", previous.get("start_date"));
        final float previousProgress = previous.get("progress").getAsFloat();
        final float newProgress = lastest.get("progress").getAsFloat();
        lastest.addProperty("progress", Math.max(previousProgress, newProgress));
        final long previousSpent = previous.get("time_spent").getAsLong();
        final long newSpent = lastest.get("time_spent").getAsLong();
        lastest.addProperty("time_spent", previousSpent + newSpent);

    }

    /**
     * Compute and fill issue metadata fields from source metadata values.
     * @param metadata The metadata to be filled using sources.
     */
    public static void updateReadingHistoryRootMetaDataFromSources(JsonObject metadata) {
        final JsonArray sources = metadata.getAsJsonArray("sources");
        // Time spent is summed rather than derived from the root dates, so gaps between reading
        // sessions are not counted.
        long totalTimeSpent = 0;
        // Aggregate root dates, progress and time spent over all sources
        for(JsonElement elem : sources) {
            JsonObject source = elem.getAsJsonObject();
            // Start and end dates only widen from their current root values, so a root already
            // spanning more than its sources keeps that wider range.
            metadata.addProperty("start_date", Math.min(metadata.get("start_date").getAsLong(), source.get("start_date").getAsLong()));
            metadata.addProperty("end_date", Math.max(metadata.get("end_date").getAsLong(), source.get("end_date").getAsLong()));
            metadata.addProperty("progress", Math.max(metadata.get("progress").getAsFloat(), source.get("progress").getAsFloat()));
            totalTimeSpent += source.get("time_spent").getAsLong();
        }
        metadata.addProperty("time_spent", totalTimeSpent);
    }

    @Nullable
    public static ReadingHistoryData.LocationInfos getLastSourceLocationFromMetadata(@NonNull String metadata, @NonNull String sourceID) {
        final JsonObject meta = new JsonParser().parse(metadata).getAsJsonObject();
        ReadingHistoryData.LocationInfos result = null;
        if (meta != null) {
            final JsonArray sources = meta.getAsJsonArray("sources");
            if (sources != null) {
                for(JsonElement elem : sources) {
                    final JsonObject source = elem.getAsJsonObject();
                    final JsonElement elemId = source.get("source_id");
                    if (elemId != null && sourceID.equals(elemId.getAsString())) {
                        result = new ReadingHistoryData.LocationInfos();
                        final JsonElement location = source.get("location");
                        if (location != null) {
                            result._location = location.getAsString();
                        }
                        final JsonElement locType = source.get("location_type");
                        if (locType != null) {
                            result._type = locType.getAsString();
                        }
                        final JsonElement reader = source.get("reader_id");
                        if (reader != null) {
                            result._reader = reader.getAsString();
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Nullable
    public static String getLastCrossLocationFromMetadata(@NonNull String metadata) {
        final JsonObject meta = new JsonParser().parse(metadata).getAsJsonObject();
        if (meta != null) {
            final JsonElement crossLocation = meta.get("cross_location");
            if (crossLocation != null) {
                return crossLocation.getAsString();
            }
        }
        return null;
    }

    /**
     * ormlite needs the default constructor to run
     */
    public RemoteUserData() {
    }

    public RemoteUserData(RemoteUserDataInfo.Types type, RemoteUserDataInfo infos) {
        this._type = type;
        this._key = infos.getKey();
        this._timestamp = infos.getTimestamp();
        this._metadata = infos.getMetaData();
    }

    /**
     * Gets the key field related value.
     *
     * @return The key field related value.
     */
    public String getKey() {
        return _key;
    }

    /**
     * Sets the key field related value.
     *
     * @param key The key field related value.
     */
    public void setKey(String key) {
        this._key = key;
    }

    /**
     * Gets the type field related value (power by {@link com.ralvavan.dp.connection.model.RemoteUserDataInfo} contants).
     *
     * @return The type field related value.
     */
    public RemoteUserDataInfo.Types getType() {
        return _type;
    }

    /**
     * Sets the type field related value (power by {@link com.ralvavan.dp.connection.model.RemoteUserDataInfo} contants).
     *
     * @param type The type field related value.
     */
    public void setType(RemoteUserDataInfo.Types type) {
        this._type = type;
    }

    /**
     * Gets the timestamp field related value.
     *
     * @return The timestamp field related value.
     */
    public long getTimestamp() {
        return _timestamp;
    }

    /**
     * Sets the timestamp field related value.
     *
     * @param timestamp The timestamp field related value.
     */
    public void setTimestamp(long timestamp) {
        this._timestamp = timestamp;
    }

    /**
     * Gets the metadata field related value.
     *
     * @return The metadata field related value.
     */
    public String getMetadata() {
        return _metadata;
    }

    /**
     * Sets the metadata field related value.
     *
     * @param metadata The metadata field related value.
     */
    public void setMetadata(String metadata) {
        this._metadata = metadata;
    }
}
