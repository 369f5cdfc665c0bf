/*
 * Models a login account: mail, password, connection type, an optional metadata string and a SAML
 * flag. The constructors and the nested Builder fill the same five fields, and the Builder's
 * defaults match the two-argument constructor. getCryptedMail puts the mail and the connection
 * type's key into a fixed format string and hashes the result with MD5. getMetadataAsMap first
 * unescapes the stored metadata as a JSON string literal, then parses the resulting text into a
 * map. isValid decides whether the credentials are complete enough to use.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.crypto.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    private static final String TAG = "Account";

    /**
     * Format string with two %s slots, filled with the mail first and the connection type key
     * second before MD5 hashing in getCryptedMail.
     */
    private static final String MAIL_FORMAT_STRING = "Gug0naT3aB7tauT3xEaJMsXatx4DgiTwLpxWvpoHT2%s-%sEciRj1oK3gHef7jOpUXX9PhChDxmVunJTjqGpXaRaq9";

    public enum ConnectionType {
        AvePublishingType("avepublishing", false),
        FacebookType("facebook", true),
        ExternalType("external:", true),
        ;

        private String _key;
        private boolean _isOAuth;

        ConnectionType(String key, boolean isOAuth) {
            _key = key;
            _isOAuth = isOAuth;
        }

        public String getKey() {
            return _key;
        }

        public boolean isOAuth() {
            return _isOAuth;
        }

        /**
         * The match ignores case, and any unmatched key falls back to AvePublishingType;
         * "external" without the trailing colon also falls back. A null argument throws
         * NullPointerException, because equalsIgnoreCase is called on it.
         */
        public static ConnectionType fromKey(String connectionTypeKey) {
            if (connectionTypeKey.equalsIgnoreCase(FacebookType.getKey())) {
                return FacebookType;
            } else if (connectionTypeKey.equalsIgnoreCase(ExternalType.getKey())) {
                return ExternalType;
            } else {
                return AvePublishingType;
            }
        }

        /**
         * Variant that accepts null and returns false for it instead of throwing.
         */
        @Deprecated
        public static boolean isOAuth(ConnectionType connectionType) {
            return connectionType != null && connectionType.isOAuth();
        }
    }

    private ConnectionType _connectionType;
    private String _mail;
    private String _password;
    private String _metadata;
    private boolean _isSamlConnected;

    public Account() {
        this("", "");
    }

    /**
     * Mail and password are empty here, but isValid still returns true because the SAML flag alone
     * makes an account valid.
     */
    public Account(boolean isSamlConnected) {
        this("", "", ConnectionType.AvePublishingType, isSamlConnected, null);
    }

    public Account(String mail, String password) {
        this(mail, password, ConnectionType.AvePublishingType);
    }

    public Account(String mail, ConnectionType connectionType) {
        this(mail, "", connectionType);
    }

    public Account(String mail, String password, ConnectionType connectionType) {
        this(mail, password, connectionType, null);
    }

    /**
     * This constructor leaves _isSamlConnected at false; only the five-argument constructor sets
     * it.
     */
    public Account(String mail, String crypedPassword, ConnectionType connectionType, String metadata) {
        _mail = mail;
        _password = crypedPassword;
        _connectionType = connectionType;
        _metadata = metadata;
    }

    public Account(String mail, String crypedPassword, ConnectionType connectionType, boolean isSamlConnected, String metadata) {
        _mail = mail;
        _password = crypedPassword;
        _connectionType = connectionType;
        _isSamlConnected = isSamlConnected;
        _metadata = metadata;
    }

    public String getMail() {
        return _mail;
    }

    public String getCryptedMail() {
        String cryptedMail = null;

        String connectionType = _connectionType.getKey();
        if (!TextUtils.isEmpty(_mail) && !TextUtils.isEmpty(connectionType)) {
            cryptedMail = MD5.getHashString(String.format(MAIL_FORMAT_STRING, _mail, connectionType));
        }
        return cryptedMail;
    }

    public boolean isSamlConnected() {
        return _isSamlConnected;
    }

    public String getPassword() {
        return _password;
    }

    public ConnectionType getConnectionType() {
        return _connectionType;
    }

    @Nullable
    public String getMetadata() {
        return _metadata;
    }

    /**
     * Starts from an empty map, which is returned unchanged when _metadata is null or when
     * unescaping or parsing throws JSONException; the error is only logged.
     */
    @NonNull
    Map<String, Object> getMetadataAsMap() {
        Map<String, Object> metadata = new HashMap<String, Object>();

        if (_metadata != null) {
            try {
                String unescapedMetadataJson = unescapeJsonString(_metadata);
                metadata = JSONUtils.dictionaryWithJSONString(unescapedMetadataJson);
            } catch (JSONException jsonException) {
                Log.e(TAG, "Error while parsing metadata", jsonException);
            }
        }

        return metadata;
    }

    private static String unescapeJsonString(String jsonString) throws JSONException {
        // Wraps the text as the value of a JSON key so the org.json parser undoes the string
        // escaping. For example, a stored quoted literal whose content is {"a":1} comes back as
        // the plain text {"a":1}, ready to be parsed again.
        JSONObject jsonObject = new JSONObject("{ \"unparsed\":" + jsonString + "}");
        String unescapedJson = jsonObject.getString("unparsed");
        return unescapedJson;
    }

    public boolean isValid() {
        // && binds tighter than ||, so the result is (mail non-empty and (password non-empty or
        // OAuth type)) or SAML. A FacebookType account with a mail and an empty password is valid;
        // an AvePublishingType account with an empty password is not.
        return !TextUtils.isEmpty(_mail) && (!TextUtils.isEmpty(_password) || _connectionType.isOAuth()) || _isSamlConnected;
    }

    @Override
    public String toString() {
        return "mail: " + _mail + ", " + getHiddenPassword() + ", " + "connectionType: " + _connectionType + ", metadata: " + _metadata;
    }

    public String toSimpleString() {
        StringBuilder builder = new StringBuilder();

        builder.append("[");
        builder.append(_mail);
        builder.append(" ");
        builder.append(getHiddenPassword());
        builder.append(" ");
        builder.append(_connectionType);
        builder.append("]");

        return builder.toString();
    }

    private String getHiddenPassword() {
        // Only these two markers are emitted, so toString and toSimpleString never include the
        // password text.
        return TextUtils.isEmpty(_password) || "".equals(_password) ? "noPassword" : "hasPassword";
    }

    public static class Builder {

        private String _mail;
        private String _password;
        private Account.ConnectionType _connectionType;
        private boolean _isSamlConnected;
        private String _metadata;

        public Builder() {
            _mail = "";
            _password = "";
            _connectionType = ConnectionType.AvePublishingType;
        }

        /**
         * Copies all five fields, so an existing account can be changed through the setters and
         * rebuilt without losing the SAML flag or metadata.
         */
        public Builder setAccount(@NonNull Account account) {
            _mail = account.getMail();
            _password = account.getPassword();
            _connectionType = account.getConnectionType();
            _isSamlConnected = account.isSamlConnected();
            _metadata = account.getMetadata();
            return this;
        }

        public Builder setMail(@NonNull String login) {
            this._mail = login;
            return this;
        }

        public Builder setPassword(@NonNull String password) {
            this._password = password;
            return this;
        }


        public Builder setConnectionType(@NonNull Account.ConnectionType connectionType) {
            this._connectionType = connectionType;
            return this;
        }

        public Builder setSamlConnected(boolean isSamlConnected) {
            _isSamlConnected = isSamlConnected;
            return this;
        }
        public Builder setMetadata(String metadata) {
            this._metadata = metadata;
            return this;
        }

        public Account build() {
            // Uses the five-argument constructor, so the SAML flag set on the Builder reaches the
            // Account.
            return new Account(_mail, _password, _connectionType, _isSamlConnected, _metadata);
        }
    }
}
