/*
 * Holds the Cognito settings needed to reach DynamoDB and builds one AmazonDynamoDBClient from
 * them on demand. Settings come either straight from the first constructor or from a map read by
 * parseAnnotationData. In both cases the region name is the part of the pool id before the first
 * ":". ddb() and validateCredentials create the client on first use and cache it in a field, so
 * later calls reuse the same instance.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class DynamoDBManager {

    private static final String LOG_TAG              = "AmazonClientManager";

    private static final String AMAZON_COGNITO_ROLE_AUTH_PARAMS = "cognitoRoleAuth";
    private static final String AMAZON_COGNITO_ROLE_UNAUTH_PARAMS = "cognitoRoleUnauth";
    private static final String AMAZON_AWS_ACCOUNT_ID_PARAMS = "AWSAccountID";
    private static final String AMAZON_COGNITO_POOL_ID_PARAMS = "cognitoPoolID";

    private AmazonDynamoDBClient ddb = null;

    private Context context;

    private String _accountId;
    private String _poolId;
    private String _roleAuth;
    private String _roleUnauth;
    private String _regionName;

    private Map<String, Object> _connectionSettings;

    public DynamoDBManager(Context context, String accountId, String poolId, String roleAuth, String roleUnauth) {
        this.context = context;
        _accountId = accountId;
        _poolId = poolId;
        _roleAuth = roleAuth;
        _roleUnauth = roleUnauth;
        // poolId must be non-null; e.g. "us-east-1:abc" gives region "us-east-1". The default
        // region applies only when the split is empty, as for ":".
        String[] split = poolId.split(":");
        _regionName = split.length > 0 ? split[0] : Regions.DEFAULT_REGION.getName();
    }

    public DynamoDBManager(Context context, Map<String, Object> connectionSettings) {
        this.context = context;
        _connectionSettings = connectionSettings;
        parseAnnotationData(_connectionSettings);
    }

    /**
     * A null or empty map leaves every field null, so initClients later returns without building a
     * client. Missing keys read as "", and an empty pool id yields region name "".
     */
    private void parseAnnotationData(Map<String, Object> map) {
        if ((map != null) && !map.isEmpty()) {

            _roleAuth = CollectionsUtils.optStringFromMap(map, AMAZON_COGNITO_ROLE_AUTH_PARAMS, "");
            _roleUnauth = CollectionsUtils.optStringFromMap(map, AMAZON_COGNITO_ROLE_UNAUTH_PARAMS, "");

            _accountId = CollectionsUtils.optStringFromMap(map, AMAZON_AWS_ACCOUNT_ID_PARAMS,"");

            _poolId = CollectionsUtils.optStringFromMap(map, AMAZON_COGNITO_POOL_ID_PARAMS,"");
            String[] split = _poolId.split(":");
            _regionName = split.length > 0 ? split[0] : Regions.DEFAULT_REGION.getName();
        }

    }

    /**
     * May return null when no account id is set or client creation failed.
     */
    public AmazonDynamoDBClient ddb() {
        validateCredentials();
        return this.ddb;
    }

    public void validateCredentials() {
        // The client is built at most once; while it is still null, each call tries again.
        if (ddb == null) {
            initClients();
        }
    }


    private void initClients() {

        // Without an account id no client is built and ddb stays null.
        if (_accountId == null || _accountId.isEmpty() ) {
            return;
        }
        try {

            CognitoCachingCredentialsProvider credentials;
            credentials = new CognitoCachingCredentialsProvider(
                    context,
                    _accountId,
                    _poolId,
                    _roleUnauth,
                    _roleAuth,
                    Regions.fromName(_regionName));

            this.ddb = new AmazonDynamoDBClient(credentials);
            this.ddb.setRegion(Region.getRegion(Regions.fromName(_regionName)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
