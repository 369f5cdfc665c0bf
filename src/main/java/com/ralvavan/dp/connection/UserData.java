/*
 * Keeps the account, session token and subscribed product ids in memory and mirrors them to a
 * private SharedPreferences file. The constructor loads at once: when the stored persistence flag
 * is on, credentials are read through CipherUtils after a one-time migration from older keys;
 * otherwise a blank account is used. Setter changes stay in memory until save writes every field
 * and commits. Code in the same package updates the account and token through package-private
 * setters and then calls save.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.framework.utils.security.CipherUtils;
import com.ralvavan.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Handles UserData information
 *
 */
public final class UserData {

    private static final String TAG = "UserData";

    private static final String ACCOUNT_PREF = "AccountPref";
    private static final String USER_KEY = "UserMailKey";
    private static final String USER_KEY_V2 = "UserMailKeyV2";
    private static final String PASSWORD_KEY = "PasswordKey";
    private static final String PASSWORD_KEY_V2 = "PasswordKeyV2";
    private static final String USER_CONNECTION_TYPE_KEY = "ConnectionType";
    private static final String USER_IS_SAML_CONNECTION_KEY = "IsSamlConnection";
    private static final String USER_METADATA_KEY = "Metadatas";
    private static final String USER_TOKEN_KEY = "UserSessionToken";
    private static final String USER_PERSISTENT_KEY = "RememberUserDatas";
    private static final String SUBSCRIBED_TITLES_KEY = "SubscribedTitlesKey";

    private final SharedPreferences _prefs;

    /**
     * Defaults to true when no flag is stored, and decides only whether load reads stored values;
     * save writes whatever its value.
     */
    private boolean _isPersistent;

    private Account _account;
    private String _sessionToken = "";
    private List<String> _subscribedProducts = new ArrayList<>();

    UserData(Context context) {
        _prefs = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        load();
    }

    private void load() {
        _isPersistent = _prefs.getBoolean(USER_PERSISTENT_KEY, true);

        if (_isPersistent) {
            loadAccount();
            _sessionToken = _prefs.getString(USER_TOKEN_KEY, "");
            loadUserSubscriptions();
        } else {
            // Stored values are ignored here, so an in-memory blank account is used even though
            // preferences may still hold earlier data.
            _account = new Account("", "", Account.ConnectionType.AvePublishingType, "");
            _sessionToken = "";
            _subscribedProducts.clear();
        }
    }


    /**
     * Runs only while USER_KEY_V2 is absent, so once the V2 entries exist it is skipped on every
     * later load.
     */
    private void migrateNonCryptedCredentials(SharedPreferences prefs) {
        if (!prefs.contains(USER_KEY_V2)) {
            SharedPreferences.Editor editor = prefs.edit();

            String mail = null;
            String password = null;
            try {
                mail = CipherUtils.loadEncyptedSharedPrefString(prefs, USER_KEY);
                password = CipherUtils.loadEncyptedSharedPrefString(prefs, PASSWORD_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If decryption yields an empty mail or password, or a mail that fails
            // Patterns.EMAIL_ADDRESS, the old entries are read as plain strings; e.g. an empty
            // decrypted password makes both raw values be used.
            if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(password) || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                mail = prefs.getString(USER_KEY, "");
                password = prefs.getString(PASSWORD_KEY, "");
            }

            try {
                // Whichever source was chosen is re-encrypted under the V2 keys, and the old keys
                // are removed in the same commit.
                CipherUtils.storeEncyptedSharedPrefString(editor, USER_KEY_V2, mail);
                CipherUtils.storeEncyptedSharedPrefString(editor, PASSWORD_KEY_V2, password);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (prefs.contains(USER_KEY)) {
                editor.remove(USER_KEY);
            }

            if (prefs.contains(PASSWORD_KEY)) {
                editor.remove(PASSWORD_KEY);
            }

            // Committed before loadAccount reads the V2 keys.
            editor.commit();
        }
    }

    private void loadAccount() {
        migrateNonCryptedCredentials(_prefs);

        String userAccount = "";
        String password = "";

        // A decryption failure leaves mail and password as empty strings instead of aborting the
        // load.
        try {
            userAccount = CipherUtils.loadEncyptedSharedPrefString(_prefs, USER_KEY_V2);
            password = CipherUtils.loadEncyptedSharedPrefString(_prefs, PASSWORD_KEY_V2);
        } catch (Exception e) {
            Log.e(TAG, "Error while loading account", e);
        }

        String connectionType = _prefs.getString(USER_CONNECTION_TYPE_KEY, "");
        // The connection type is stored by its key and mapped back with fromKey; an absent entry
        // passes an empty string.
        Account.ConnectionType connectType = Account.ConnectionType.fromKey(connectionType);
        boolean isSamlConnection = _prefs.getBoolean(USER_IS_SAML_CONNECTION_KEY, false);
        String metadata = _prefs.getString(USER_METADATA_KEY, "");
        _account = new Account(userAccount, password, connectType, isSamlConnection, metadata);
    }

    private void loadUserSubscriptions() {
        // Ids are stored as a JSON array string; with no entry the in-memory list stays as it is.
        String string = _prefs.getString(SUBSCRIBED_TITLES_KEY, null);

        if (string != null) {
            List<String> ids = JSONUtils.createListFromJsonArray(string);
            _subscribedProducts.clear();
            _subscribedProducts.addAll(ids);
        }
    }

    /**
     * Provide an easy way to save the UserData
     */
    public final void save() {
        // Writes every field including the persistence flag itself, so the next load knows whether
        // to read them; commit writes synchronously.
        SharedPreferences.Editor editor = _prefs.edit();

        saveAccount(editor);

        editor.putString(USER_TOKEN_KEY, _sessionToken);
        editor.putBoolean(USER_PERSISTENT_KEY, _isPersistent);
        JSONArray jsonArraySubscribedTitles = new JSONArray(_subscribedProducts);
        editor.putString(SUBSCRIBED_TITLES_KEY, jsonArraySubscribedTitles.toString());

        editor.commit();
    }

    private void saveAccount(SharedPreferences.Editor editor) {
        String mail = _account.getMail();
        String password = _account.getPassword();
        try {
            // A null mail or password is stored as an empty string.
            CipherUtils.storeEncyptedSharedPrefString(editor, USER_KEY_V2, mail == null ? "" : mail);
            CipherUtils.storeEncyptedSharedPrefString(editor, PASSWORD_KEY_V2, password == null ? "" : password);
        } catch (Exception e) {
            Log.e(TAG, "Error while saving account", e);
        }

        editor.putString(USER_CONNECTION_TYPE_KEY, _account.getConnectionType().getKey());
        editor.putBoolean(USER_IS_SAML_CONNECTION_KEY, _account.isSamlConnected());
        editor.putString(USER_METADATA_KEY, _account.getMetadata());
    }

    /*package*/final void reset() {
        // Blanks account, token and subscriptions and persists that state immediately.
        _account = new Account();
        _sessionToken = "";
        _subscribedProducts.clear();
        save();
    }

    /**
     * Set if user data should be persisted. When enabled, the data is saved immediately.
     *
     * @param isPersistent boolean stating if user data is persisted
     */
    public void setPersistent(boolean isPersistent) {
        // Only a change of value acts; turning persistence off does not save, so the stored flag
        // changes only at the next save.
        if (_isPersistent != isPersistent) {
            _isPersistent = isPersistent;

            if (isPersistent)
                save();
        }
    }

    /**
     * Returns if user data is persisted
     *
     * @return Returns if user data is persisted
     */
    public boolean isPersistent() {
        return _isPersistent;
    }

    /**
     * Check if user data is linked
     *
     * @return boolean stating if a user account is linked
     */
    public final boolean isLinked() {
        // Linked means the account's isValid check passes.
        return _account.isValid();
    }


    /////// ---  Account handling --- //////////////

    /*package*/ final void setAccount(@NonNull Account account) {
        // Replaces the account in memory only; SessionRequestManager follows each call with save.
        this._account = account;
    }

    public final Account getAccount() {
        return _account;
    }



    ///////// ---  SessionToken handling --- //////////////

    public String getSessionToken() {
        return _sessionToken;
    }

    /*package*/void setSessionToken(String sessionToken) {
        this._sessionToken = sessionToken;
    }



    ///////// --- Subscription --- /////////

    /**
     * Mark a subscription as valid; marking one as invalid clears all stored subscriptions
     * @param productId product id
     * @param valid boolean stating if a subscription is valid
     */
    public void setSubscriptionValid(String productId, boolean valid) {
        // Adding skips duplicates, while any invalid id clears the whole list; e.g. [a, b] with
        // setSubscriptionValid("c", false) becomes empty.
        if (valid && !_subscribedProducts.contains(productId)) {
            _subscribedProducts.add(productId);
        } else if (!valid) {
            _subscribedProducts.clear();
        }
    }

    /**
     * Check for subscription validity
     * @param productId product id
     * @return boolean stating if a subscription is valid
     */
    public boolean isSubscriptionValid(String productId) {
        return _subscribedProducts.contains(productId);
    }

    public List<String> getSubscribedProducts() {
        // Returns the live list, so changes made by the caller alter this object's state and reach
        // storage on the next save.
        return _subscribedProducts;
    }

    @Override
    public String toString() {
        return "UserData{" +
                "_account={" + _account + "}" +
                ", _sessionToken='" + _sessionToken + '\'' +
                ", _subscribedProducts=" + _subscribedProducts +
                ", _isPersistent=" + _isPersistent +
                '}';
    }
}
