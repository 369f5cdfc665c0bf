/*
 * Web stat operation whose payload is the event's dictionary merged with device info and
 * serialized to JSON with Gson. The JSON is kept in rawData so restoredData can save it. A
 * restored operation reads it back from the same "rawData" key instead of rebuilding it.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class RalvavanStatOperation extends WebStatOperation {

    private String rawData;

    public RalvavanStatOperation(Context context, int statType, HashMap<String, Object> restoredEvent) {
        super(context, statType, restoredEvent);
    }

    public RalvavanStatOperation(Context context, StatEvent currentEvent, int statType, StatSettings currentSettings) {
        super(context, currentEvent, statType, currentSettings);
    }

    @Override
    protected String createUrlRequest() {

        String urlRequest = "";

        // A restored event wins over a live one and reuses the JSON saved earlier.
        if (restoredEvent != null) {
            rawData = (String) restoredEvent.get("rawData");

        } else if (currentEvent != null) {
            // Live events without an issue id produce no payload.
            if (!TextUtils.isEmpty(currentEvent.getIssueId())) {
                HashMap<String, Object> dataDict = currentEvent.toDictionnary();
                // putAll lets device keys such as "os" or "cn" overwrite event keys with the same
                // name.
                dataDict.putAll(DeviceInfo.getInstance(_context).toDictionary());

                Gson jsonParser = new Gson();
                rawData = jsonParser.toJson(dataDict);
            }
        }

        if (!TextUtils.isEmpty(rawData)) {
            byte[] rawDataUTF8;
            try {
                rawDataUTF8 = rawData.getBytes("UTF-8");
                HashMap<String, Object> requestDict = new HashMap<String, Object>();
                // NO_WRAP keeps the Base64 text on one line, without line breaks.
                requestDict.put("data", Base64.encodeToString(rawDataUTF8, Base64.NO_WRAP));

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }


        }

        return urlRequest;
    }

    @Override
    protected void processResponse(HTTPRequest connection) {
        //NOP
    }

    @Override
    public boolean restoreIfNoService() {
        // Returns true, the opposite of ATXitiStatOperation.
        return true;
    }

    public HashMap<String, Object> restoredData() {
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.putAll(super.restoredData());

        // The key is added only when a payload exists, matching the read in createUrlRequest.
        if (!TextUtils.isEmpty(rawData)) {
            dict.put("rawData", rawData);
        }

        return dict;
    }
}
