/*
 * Holds one remotely stored user record — a key, a timestamp and a metadata JSON string — and
 * converts it to and from JSON. The fromJSON factories read either raw JSON text through Gson or
 * an already decoded map. toJSON and toJSONCollection write JSON by string concatenation, with the
 * collection form keyed by each record's key. The Types enum supplies the key names for the two
 * kinds of record.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RemoteUserDataInfo {

    /**
     * key, timestamp and metadata must all be present, and metadata must be an object. Gson
     * re-serializes that object into a compact string, which is stored as text. The result is an
     * anonymous subclass filled in by an initializer block, so its getClass is not
     * RemoteUserDataInfo itself.
     */
    public static RemoteUserDataInfo fromJSON(@NonNull String data) throws ParseException
    {
        final JsonObject parsed = new JsonParser().parse(data).getAsJsonObject();

        return new RemoteUserDataInfo()
        {
            {
                setKey(parsed.get("key").getAsString());
                setTimestamp(parsed.get("timestamp").getAsLong());
                setMetaData(parsed.get("metadata").getAsJsonObject().toString());
            }
        };
    }

    /**
     * Expects every value as a string, including timestamp. That value must be decimal text within
     * int range for Integer.parseInt, so "1500" gives 1500. metadata is stored as the given string
     * without being parsed.
     */
    public static RemoteUserDataInfo fromJSON(@NonNull final Map<String, Object> data) throws ParseException
    {
        return new RemoteUserDataInfo()
        {
            {
                setKey((String)data.get("key"));
                setTimestamp(Integer.parseInt((String)data.get("timestamp")));
                setMetaData((String)data.get("metadata"));
            }
        };
    }

    /**
     * Appends in list order to the caller's collection without clearing it first. If an element
     * fails, the loop stops and the elements before it stay added.
     */
    public static void fromJSONCollection(@NonNull Collection<RemoteUserDataInfo> target, @NonNull List<Map<String, Object>> data) throws ParseException
    {
        for(Map<String, Object> elem : data)
        {
            target.add(fromJSON(elem));
        }
    }

    /**
     * metadata is pasted in unquoted as raw JSON, and a null or empty value becomes {}. For
     * example, key a, timestamp 5 and no metadata give {"key":"a","timestamp":5,"metadata":{}}.
     */
    public static void toJSON(@NonNull StringBuilder output, @NonNull RemoteUserDataInfo data) throws UnsupportedEncodingException
    {
        output.append("{\"key\":\"");
        output.append(data._key);
        output.append("\",\"timestamp\":");
        output.append(data._timestamp);
        output.append(",\"metadata\":");

        if(TextUtils.isEmpty(data._metaData))
        {
            output.append("{}");
        }
        else
        {
            output.append(data._metaData);
        }


        output.append("}");
    }

    /**
     * Wraps each record as an object member named by its key, so a single record with key a gives
     * {"a":{"key":"a",...}}. Records that share a key produce repeated member names.
     */
    public static String toJSONCollection(Collection<RemoteUserDataInfo> collection) throws UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder();
        builder.append('{');

        for(RemoteUserDataInfo item : collection)
        {
            builder.append('"');
            builder.append(item._key);
            builder.append("\":");
            toJSON(builder, item);
            builder.append(',');
        }

        // Drop the trailing comma, but keep the opening brace of an empty object
        if (!collection.isEmpty())
        {
            builder.setLength(builder.length() - 1);
        }
        builder.append('}');

        return builder.toString();
    }

    public enum Types implements Serializable {

        READING_HISTORY("ReadingHistory"),
        FAVORITE_TITLE("FavoriteTitle");

        static final long serialVersionUID = 1L;

        private String _key;

        Types(String key){
            _key = key;
        }

        /**
         * Returns the stored key text, such as ReadingHistory for READING_HISTORY.
         */
        public String getCCKey()
        {
            return _key;
        }
    }

    protected String _key;
    protected String _metaData;
    protected long _timestamp;

    public RemoteUserDataInfo() {
    }

    public RemoteUserDataInfo(String key, String metaData, long timestamp) {
        _key = key;
        _metaData = metaData;
        _timestamp = timestamp;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(long timestamp) {
        _timestamp = timestamp;
    }

    public String getMetaData() {
        return _metaData;
    }

    public void setMetaData(String metaData) {
        _metaData = metaData;
    }

    @Override
    public String toString() {
        return "RemoteUserDataInfo[key=" + _key + ", timestamp=" + _timestamp + "]";
    }

}
