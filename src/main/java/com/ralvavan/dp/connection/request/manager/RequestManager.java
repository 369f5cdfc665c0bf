/*
 * Holds the plumbing shared by request managers: the plain service map, the map that gets encoded,
 * device and session fields, limit and offset paging, cache keys and error handling. A subclass
 * calls getDefaultDataToEncrypt, adds its fields, passes the map to encodeStringWithInfo and
 * stores the result in a map from getDefaultDataMap. Those three builders return empty maps or
 * null while the connection manager is not initialized.
 */
package com.ralvavan.dp.connection.request.manager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.DeviceInfo;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.certificate.ApplicationDetailsInfo;
import com.ralvavan.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class RequestManager
{
    public static String INTENT_NAME_ERROR = "INTENT_NAME_ERROR";
    public static String INTENT_TYPE_ERROR = "INTENT_TYPE_ERROR";

    /**
     * Shared with subclasses, which use it for base URLs, request builders and queuing requests.
     */
    protected ConnectionManager _connectionManager;
    private Gson _jsonParser;

    public RequestManager(@NonNull ConnectionManager connectionManager)
    {
        _connectionManager = connectionManager;

        // Disable HTML escaping in the generated JSON.
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        _jsonParser = builder.create();
    }

    protected String encodeStringWithInfo(Map<String, Object> info)
    {
        if (!_connectionManager.isInitialized())
        {
            return null;
        }

        String decodedJSON = _jsonParser.toJson(info);
        return _connectionManager.getDPConnect().encodedDataWithString(decodedJSON);
    }

    /**
     * Returns a fresh mutable map on each call, so callers may add fields to it.
     */
    protected Map<String, Object> getDefaultDataToEncrypt()
    {
        HashMap<String, Object> dataToEncrypt = new HashMap<String, Object>();

        if (!_connectionManager.isInitialized())
        {
            return dataToEncrypt;
        }

        fillUDID(dataToEncrypt);
        if(_connectionManager.getSessionManager().hasSessionOpen())
        {
            dataToEncrypt.put("token", _connectionManager.getSessionManager().getToken());
        }
        else
        {
            // Without an open session the string "null_token" is sent in place of a real token, so
            // the token key is always present once initialized.
            dataToEncrypt.put("token", "null_token");
        }

        return dataToEncrypt;
    }

    /**
     * With both ids, uid gets the deprecated id and app_uuid the open one; otherwise only uid is
     * set, to the open id.
     */
    protected void fillUDID(HashMap<String, Object> params)
    {
        DeviceInfo deviceInfo = _connectionManager.getDeviceInfo();

        String openUDID = deviceInfo.getOpenUDID();
        String deprecatedUDID = deviceInfo.getDeprecatedUDID();

        if (deprecatedUDID != null) {

            params.put("uid", deprecatedUDID);
            params.put("app_uuid", openUDID);
        }
        else
        {
            params.put("uid", openUDID);
        }
    }

    /**
     * Passes nulls, so the map gets the base fields but neither pattern nor service.
     */
    protected Map<String, Object> getDefaultDataMap()
    {
        return getDefaultDataMap(null, null);
    }

    protected Map<String, Object> getDefaultDataMap(@NonNull CCService service)
    {
        return getDefaultDataMap(service.getPattern(), service.getService());
    }

    protected Map<String, Object> getDefaultDataMap(String pattern, String service)
    {
        HashMap<String, Object> defaultDataMap = new HashMap<String, Object>();

        if(_connectionManager.isInitialized())
        {
            defaultDataMap.put("appCertificate", getBundleId());
            defaultDataMap.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);
            defaultDataMap.put("locale", Locale.getDefault().getLanguage());
            defaultDataMap.put("country", Locale.getDefault().getCountry());
            defaultDataMap.put("version", "10");

            // An empty or null pattern or service is left out rather than sent as a blank value.
            if(!TextUtils.isEmpty(pattern))
            {
                defaultDataMap.put("pattern", pattern);
            }

            if(!TextUtils.isEmpty(service))
            {
                defaultDataMap.put("service", service);
            }
        }

        return defaultDataMap;
    }

    /**
     * Only positive values are sent, and offset 0 is added only when a limit is present: limit 10
     * with offset 0 gives both keys, limit 0 with offset 5 gives only offset 5, and zero or
     * negative for both adds nothing.
     */
    protected static void putLimitOffset(Map<String, Object> dataMap, int limit, int offset)
    {
        if(limit > 0) {
            dataMap.put("limit", limit);
        }

        if(offset > 0) {
            dataMap.put("offset", offset);
        } else if(limit > 0) {
            dataMap.put("offset", 0);
        }
    }

    private String getBundleId()
    {
        // Always takes the first application entry of the certificate.
        ApplicationDetailsInfo defaultApplicationDetailsInfo = _connectionManager.getCertificate().getApplicationDetailInfo().get(0);
        return defaultApplicationDetailsInfo.getBundleId();
    }

    /**
     * A NoServerConnectionError drops the session; separately, any server error is broadcast
     * locally with its type code under INTENT_TYPE_ERROR, so one error can trigger both.
     */
    protected void handleError(ConnectionError error)
    {
        switch(error.getType())
        {
            case NoServerConnectionError:
                _connectionManager.getSessionManager().invalidateSession();
                break;

            default:
                break;
        }

        if(error.isServerError()) {
            Intent errorIntent = new Intent(INTENT_NAME_ERROR);
            errorIntent.putExtra(INTENT_TYPE_ERROR, error.getType().getConnectionError());
            LocalBroadcastManager.getInstance(_connectionManager.getApplicationContext()).sendBroadcast(errorIntent);
        }
    }

    /**
     * Builds cache keys and debug names by joining the arguments with ':' as separator, after Date
     * values are reformatted.
     */
    protected static String join(Object... objects)
    {
        return StringUtils.join(preformatObjects(objects), ":");
    }

    private static Object[] preformatObjects(Object[] objects)
    {
        Object[] formattedObjects = new Object[objects.length];
        for (int i = 0; i < objects.length; i++)
        {
            Object object = objects[i];
            // A Date becomes its epoch milliseconds plus an L suffix, so a Date of 1500 ms gives
            // "1500L"; other values pass through unchanged.
            formattedObjects[i] = object instanceof Date ? ((Date) object).getTime() + "L" : object;
        }
        return formattedObjects;
    }

    /**
     * Ends the key with ':' and the account's encrypted mail, so "k" becomes "k:" followed by that
     * value.
     */
    protected String getUserCacheKey(String cacheKey)
    {
        return cacheKey + ":" + _connectionManager.getUserData().getAccount().getCryptedMail();
    }
}
