package com.ralvavan.dp.connection.model.search;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to format a field.
 * <p/>
 * fieldName(token1, token2, ...)
 */
public class SearchField {
    /**
     * Log tag used when JSON conversion fails.
     */
    private static final String TAG = "SearchField";

    private final String _name;
    private final List<String> _tokens;

    /**
     * Constructor.
     *
     * @param name  field name
     * @param token first token
     */
    public SearchField(String name, String token) {
        // This constructor builds a list of its own that can be grown through getTokens().
        this._name = name;
        this._tokens = new ArrayList<String>();
        this._tokens.add(token);
    }

    /**
     * Constructor.
     *
     * @param name   field name
     * @param tokens list of tokens
     */
    public SearchField(String name, List<String> tokens) {
        this._name = name;
        // Keeps the given list as is, so the caller and this field share it.
        this._tokens = tokens;
    }

    /**
     * Returns the field name.
     *
     * @return The field name.
     */
    public String getName() {
        return _name;
    }

    /**
     * Returns the list of tokens of the field.
     *
     * @return The list of tokens of the field.
     */
    public List<String> getTokens() {
        return _tokens;
    }

    /**
     * Returns the field as a JsonObject
     *
     * @return The field as a JsonObject
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", _name);

            JSONArray jsonArray = new JSONArray();
            for (String token : _tokens) {
                jsonArray.put(token);
            }

            // On a JSONException the partly filled object is still returned, with the error only
            // logged.
            object.put(SearchConstants.TOKENS, jsonArray);

        } catch (JSONException e) {
            Log.e(TAG, "Error while converting field: ", e);
        }

        return object;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(_name);

        sb.append("(");
        Iterator<String> it = _tokens.iterator();
        while (it.hasNext()) {
            String token = it.next();
            sb.append(token);
            // A comma goes only between tokens: name "t" with tokens a and b gives "t(a, b)".
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append(")");
        return sb.toString();
    }

}
