/*
 * Produces a SAML sign-in URL for a given identity provider entity id. It builds a session-bound
 * request to the SAML service, makes sure its data is built, and hands the resulting URL to the
 * callback without sending the request.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;

import java.util.Map;

public class SsoRequestManager extends RequestManager {

    public SsoRequestManager(ConnectionManager imanager) {
        super(imanager);
    }

    /**
     * Require saml authentication.
     *
     * @param entityId the identity provider entity id
     * @param callback the callback
     */
    public void requireSamlAuthentication(final String entityId, @NonNull final Callback<String> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
            @Override
            public Map<String, Object> buildData() {
                // The entity id is the only value added to the base data before it is encoded into
                // the envelope's "data" entry.
                Map<String, Object> dataToEncrypt = getDefaultDataToEncrypt();
                dataToEncrypt.put("idpEntityId", entityId);
                String data = encodeStringWithInfo(dataToEncrypt);
                Map<String, Object> dict = getDefaultDataMap(CCService.SSO_REQUIRE_SAML_AUTHENTICATION);
                dict.put("data", data);
                return dict;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> dictionary) {
                // The success path ignores the response dictionary and reports null with NO_ERROR.
                callback.callback(null, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                callback.callback(null, flags, error);
            }
        };
        String baseUrl = _connectionManager.getCertificate().getCoreUrl();
        // The key is made from the entity id and passed through getUserCacheKey.
        String cacheKey = join("requireSamlAuthentication", entityId);
        cacheKey = getUserCacheKey(cacheKey);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(baseUrl)
                .setController(controller)
                .setCacheKey(cacheKey)
                .setSessionRequired(true)
                .setFlags(Callback.FLAG_WEBSERVICE)
                .build();

        // The request is not sent; only its URL is built and handed back
        if(!request.hasDataBuilt()){
            // The guard keeps the data from being built twice before the URL is read.
            request.buildData();
        }

        // The callback runs directly, before this method returns, with flags value 2 and the built
        // URL.
        callback.callback(request.getUrl(), 2, ConnectionError.NO_ERROR);
    }
}
