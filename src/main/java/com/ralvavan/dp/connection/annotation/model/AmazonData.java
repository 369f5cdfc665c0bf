/*
 * Holds four Cognito and AWS account settings read from annotation metadata, given either as a
 * JSON string or as an already parsed map. The string form is converted to a map through JSONUtils
 * and handed to the map parser. That parser pulls the four known keys into fields, then copies
 * every entry, known or not, into the inherited _metaData map.
 */
package com.ralvavan.dp.connection.annotation.model;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class AmazonData extends AnnotationData
{
    public static final String  AMAZON_COGNITO_ROLE_AUTH_PARAMS     = "cognitoRoleAuth";
    public static final String  AMAZON_COGNITO_ROLE_UNAUTH_PARAMS   = "cognitoRoleUnauth";
    public static final String  AMAZON_AWS_ACCOUNT_ID_PARAMS        = "AWSAccountID";
    public static final String  AMAZON_COGNITO_POOL_ID_PARAMS       = "cognitoPoolID";

    /**
     * These fields have no initializers, so the values assigned by the parse that runs inside the
     * superclass constructor are kept. An initializer here would overwrite them after parsing.
     */
    private String               _roleAuth;
    private String               _roleUnauth;
    private String               _accountId;
    private String               _poolId;


    public String get_roleAuth()
    {
        return _roleAuth;
    }

    public String get_roleUnauth()
    {
        return _roleUnauth;
    }

    public String get_accountId()
    {
        return _accountId;
    }

    public String get_poolId()
    {
        return _poolId;
    }

    /**
     * No parsing runs here, so all four fields stay null and _metaData stays empty.
     */
    public AmazonData()
    {
    }

    public AmazonData(String data)
    {
        super(data);
    }

    public AmazonData(HashMap metadatas)
    {
        super(metadatas);
    }

    @Override
    void parseAnnotationData(String data)
    {
        JsonElement jsonElement = new JsonParser().parse(data);
        // Gson's getAsJsonObject throws if the text parses to an array or primitive rather than an
        // object.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        HashMap<String, Object> metadatas = JSONUtils.createMapFromJsonObject(jsonObject);
        parseAnnotationData(metadatas);
    }

    @Override
    void parseAnnotationData(HashMap<String, Object> metadatas)
    {
        // A null or empty map leaves the fields null and _metaData empty.
        if(metadatas == null || metadatas.isEmpty())
            return;

        this._roleAuth = CollectionsUtils.optStringFromMap(metadatas, AMAZON_COGNITO_ROLE_AUTH_PARAMS, "");
        this._roleUnauth = CollectionsUtils.optStringFromMap(metadatas, AMAZON_COGNITO_ROLE_UNAUTH_PARAMS, "");
        this._accountId = CollectionsUtils.optStringFromMap(metadatas, AMAZON_AWS_ACCOUNT_ID_PARAMS, "");
        this._poolId = CollectionsUtils.optStringFromMap(metadatas, AMAZON_COGNITO_POOL_ID_PARAMS, "");


        // Every entry is copied, including the four already read into fields, so getMetaData
        // exposes the full map.
        for(Map.Entry<String, Object> entry : metadatas.entrySet())
        {
            this.addMapEntry(entry.getKey(), entry.getValue());
        }
    }

    private void addMapEntry(String key, Object value)
    {
        _metaData.put(key, value);
    }
}
