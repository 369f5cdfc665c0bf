/*
 * Builds and queues the two web-service requests that open a session and refresh application
 * metadata, and stores what the server returns. Every connect entry point funnels into connect,
 * which wraps an Account in a CCDictRequestBuilder.Controller. Its buildData assembles the
 * payload. Its onResponse writes the token, tester flag, server time, account metadata and
 * application settings into the ConnectionManager's UserData and application data. Its onError
 * reports the failure. Both callbacks end by invoking the caller's Callback, so the caller learns
 * the outcome only after that state has been updated. parseApplicationData is shared by both
 * response paths.
 */
package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.request.builder.CCRequestBuilder;
import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.framework.utils.datetime.DateTimeUtils;
import com.ralvavan.utils.CollectionsUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Relies on the inherited _connectionManager for device info, user data, the certificate URL and
 * the request queue; its public methods only enqueue a request and return.
 */
public class SessionRequestManager extends RequestManager {

    public SessionRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Perform connection with saved Account.
     *
     * @param callback callback listener
     */
    public void connectSavedUser(Callback<Void> callback) {
        // Reuses the account currently held by UserData, which after construction is whatever load
        // read from preferences, or a blank account when persistence is off.
        connectWithUser(_connectionManager.getUserData().getAccount(), callback);
    }

    /**
     * Perform connection with only Device Id
     *
     * @param callback callback listener
     */
    public void connectWithDeviceId(Callback<Void> callback) {
        // Null mail and password give an Account whose credential keys are left out of the payload
        // by buildData, so only the device fields are sent.
        connectWithUser(null, null, callback);
    }

    /**
     * Perform connection with user data.
     *
     * @param email    user mail
     * @param password user password
     * @param callback callback instance
     */
    public void connectWithUser(String email, String password, Callback<Void> callback) {
        Account account = new Account(email, password);
        connectWithUser(account, callback);
    }

    /**
     * Perform connection with user data.
     *
     * @param email          user mail
     * @param password       user password
     * @param connectionType connection type
     * @param callback       callback instance
     */
    public void connectWithUser(String email, String password, Account.ConnectionType connectionType, Callback<Void> callback) {
        Account account = new Account(email, password, connectionType);
        connectWithUser(account, callback);
    }

    /**
     * Perform connection with a user
     *
     * @param account  user account
     * @param callback callback instance
     */
    public void connectWithUser(Account account, Callback<Void> callback) {
        // All public connect variants pass forceReconnection as true, which is what selects the
        // retry policy from CCRequestBuilder.getConnectRetryPolicy.
        connect(account, true, callback);
    }

    public void connect(final Account account, final boolean forceReconnection, Callback<Void> callback) {


        // The controller captures account and callback, so both buildData and onResponse work from
        // this same Account instance.
        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                // Create parameters to encrypt
                HashMap<String, Object> dataToEncrypt = new HashMap<>();
                // UDID fields, a fixed pattern value, device information and the connection type
                // key always go in; email and password are added only when non-null.
                fillUDID(dataToEncrypt);
                dataToEncrypt.put("pattern", "hello");
                dataToEncrypt.put("deviceInformation", _connectionManager.getDeviceInfo().asMap());
                dataToEncrypt.put("connectionType", account.getConnectionType().getKey());

                // Store user mail and password
                if (account.getMail() != null)
                    dataToEncrypt.put("email", account.getMail());

                if (account.getPassword() != null)
                    dataToEncrypt.put("password", account.getPassword());

                // encrypt
                String value = encodeStringWithInfo(dataToEncrypt);

                // Create JSON object

                Map<String, Object> dataDict = getDefaultDataMap();
                // The outer map starts from getDefaultDataMap, and only the encoded string
                // produced above is carried under data.
                dataDict.put("data", value);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> postBodyDict) {
                // The deprecated UDID is cleared only on a successful response, so a failed
                // connect leaves it in place for the next attempt.
                _connectionManager.getDeviceInfo().clearDeprecatedUDID();

                // A response without a token sets the session token to null.
                String userSessionToken = (String) postBodyDict.get("token");
                _connectionManager.getUserData().setSessionToken(userSessionToken);

                // The cast lets a missing tester key through as null, which is then passed to
                // setTester.
                _connectionManager.getDeviceInfo().setTester((Boolean) postBodyDict.get("tester"));

                // Null when applicationSettings is absent, in which case parseApplicationData
                // changes nothing.
                HashMap<String, Object> applicationSettings = CollectionsUtils.optHashMapFromMap(postBodyDict, "applicationSettings", null);

                parseApplicationData(applicationSettings);

                // Both the offset computed by DateTimeUtils and the raw server value are handed to
                // the ConnectionManager; without a time key neither is updated.
                if (postBodyDict.containsKey("time")) {
                    BigInteger timeinMilli = (BigInteger) postBodyDict.get("time");
                    long offset = DateTimeUtils.computeTimeOffset(timeinMilli.longValue());
                    _connectionManager.setServerTimeOffset(offset);
                    _connectionManager.setServerTimestamp(timeinMilli.longValue());
                }

                // Returned metadata is attached to a copy built from the account used to connect,
                // so the credentials that succeeded are kept with it; without metadata the
                // original account is stored unchanged.
                Account newAccount = account;
                if (postBodyDict.containsKey("metadata")) {
                    String metadatas = postBodyDict.get("metadata").toString();
                    newAccount = new Account.Builder()
                            .setAccount(account)
                            .setMetadata(metadatas)
                            .build();
                }

                // Saving here persists the token set above together with the account, before the
                // caller's callback runs.
                _connectionManager.getUserData().setAccount(newAccount);
                _connectionManager.getUserData().save();

                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                // A failed connect invalidates the current session before the error is forwarded,
                // unlike requestApplicationMetadata, which routes errors through handleError.
                _connectionManager.getSessionManager().invalidateSession();
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("connect", account.toSimpleString());
        // The session is not required because this request is the one that obtains the token; the
        // retry policy depends on forceReconnection.
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(false)
                .setFlags(Callback.FLAG_WEBSERVICE)
                .setRetryPolicy(CCRequestBuilder.getConnectRetryPolicy(forceReconnection))
                .build();

        _connectionManager.add(request);
    }

    /**
     * Marked session-required below, so it is meant to run after connect has stored a token.
     */
    public void requestApplicationMetadata(Callback<Void> callback) {
        final CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // Create parameters to encrypt
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                // Starts from getDefaultDataToEncrypt, adds device information and encodes it like
                // connect does; the outer map is keyed to CCService.APP_METADATA_GET.
                dataToEncrypt.put("deviceInformation", _connectionManager.getDeviceInfo().asMap());

                String value = encodeStringWithInfo(dataToEncrypt);

                // Create JSON object
                Map<String, Object> dataDict = getDefaultDataMap(CCService.APP_METADATA_GET);
                dataDict.put("data", value);
                return dataDict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> postBodyDict) {
                // The user block sets the tester flag, false when isTester is missing, and, when
                // metadata is present, stores and saves a copy of the account carrying it; the
                // application block is parsed inside this same branch.
                Map<String, Object> user = CollectionsUtils.optHashMapFromMap(postBodyDict, "user", null);
                if (user != null) {
                    _connectionManager.getDeviceInfo().setTester(CollectionsUtils.optBooleanFromMap(user, "isTester", false));

                    String metadata = CollectionsUtils.optStringFromMap(user, "metadata", null);
                    if (metadata != null) {
                        Account account = new Account.Builder()
                                .setAccount(_connectionManager.getUserData().getAccount())
                                .setMetadata(metadata)
                                .build();
                        _connectionManager.getUserData().setAccount(account);
                        _connectionManager.getUserData().save();
                    }

                    HashMap<String, Object> application = CollectionsUtils.optHashMapFromMap(postBodyDict, "application", null);
                    parseApplicationData(application);
                }

                // Success is reported even when the response carries no user block.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);
                callback.callback(null, flags, error);
            }
        };

        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        String debugName = join("requestAppMetadata");
        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(Callback.FLAG_WEBSERVICE)
                .build();

        _connectionManager.add(request);
    }

    /**
     * Applies server application settings in order: metadata, then at most one identity provider,
     * then a save. Null input is ignored and nothing is saved.
     */
    private void parseApplicationData(HashMap<String, Object> applicationSettings) {
        if (applicationSettings != null) {
            String appMetadata = (String) applicationSettings.get("metadata");
            _connectionManager.getApplicationData().setMetadata(appMetadata);

            HashMap<String, Object> identityProviderMap = CollectionsUtils.optHashMapFromMap(applicationSettings, "identityProviders", null);
            if (identityProviderMap != null && !identityProviderMap.isEmpty()) {
                // Only the first value in the HashMap's iteration order is used, which does not
                // follow insertion order; any further providers are ignored.
                HashMap<String, Object> mapProv = (HashMap<String, Object>) identityProviderMap.values().iterator().next();
                if (mapProv != null) {
                    // A provider entry without entityId still produces an IdentityProviderData,
                    // with a null entity id.
                    String entityId = CollectionsUtils.optStringFromMap(mapProv, "entityId", null);
                    IdentityProviderData identityProviderData = new IdentityProviderData();
                    identityProviderData.setEntityId(entityId);
                    _connectionManager.getApplicationData().setIdentityProviderData(identityProviderData);
                }
            }
            // Saved whenever settings are present, even if no identity provider was found.
            _connectionManager.getApplicationData().save();
        }
    }
}
