package com.ralvavan.dp.kioskkit.service.account.interfaces;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.listener.account.LookUpUserListener;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountDataForSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountServiceConnectListener;

/**
 * Account operations; results come back through listeners, not return values.
 */
public interface AccountServiceInterface {


    /**
     * Shortcut for linkDeviceWithUser(String, String, ConnectionType.AvePublishingType, OnAccountLinkedListener)
     */
    void linkDeviceWithUser(String login, String password, OnAccountLinkedListener accountLinkedListener);

    /**
     * Link the device with a user account.
     *
     * @param login
     * @param password
     * @param connectionType
     * @param onAccountLinkedListener
     */
    void linkDeviceWithUser(String login, String password, Account.ConnectionType connectionType, OnAccountLinkedListener onAccountLinkedListener);

    /**
     * Link the device with a user account through a SAML connection.
     *
     * @param token the SAML response
     * @param onAccountLinkedListener onAccountLinkedListener
     */
    void linkDeviceWithUserForSamlConnection(String token, OnAccountLinkedListener onAccountLinkedListener);

    /**
     * Unlink the user account of the device.
     *
     * @param onAccountUnlinkedListener
     */
    void unlinkDeviceWithUser(OnAccountUnlinkedListener onAccountUnlinkedListener);

    /**
     * Create an account.
     *
     * @param email
     * @param password
     * @param onAccountCreationListener
     */
    void createAccount(String email, String password, OnAccountCreationListener onAccountCreationListener);

    /**
     * Shortcut for lookUpUserAccount(String, ConnectionType.AvePublishingType, LookUpUserListener)
     */
    void lookUpUserAccount(String email, LookUpUserListener lookUpAccountListener);

    /**
     * Look-Up if an account exists
     *
     * @param email
     * @param connectionType
     * @param lookUpAccountListener
     */
    void lookUpUserAccount(String email, Account.ConnectionType connectionType, LookUpUserListener lookUpAccountListener);

    /**
     * Update user delegated account rights
     */
    void updateUserRights(int inputFlags, Callback<Void> callback);


    /**
     * @return true or false in function of linking state
     */
    boolean isLinked();


    /**
     * @return the username of user linked to the device
     */
    String getUsername();

    /**
     * @return the user email
     */
    String getUserEmail();


    /**
     * @return the encrypted user id
     */
    String getCryptedUserId();

    /**
     *
     * @return true if user is connected via a Saml connection, otherwise false
     */
    boolean isSamlConnected();

    /**
     *
     * @return the entityId of IdentityProvider of SAML connection, or null
     */
    String getSamlEntityId();

    /**
     * Ask to get information to realise a SAML connection. if it's ok, the data passed in parameter of listener will be the xhtml code of login page
     * @param entityId entityId
     * @param listener the listener
     */
    void retrieveDataForSamlAuthentication(String entityId, AccountDataForSamlAuthenticationListener listener);


    /**
     * Connect to the Kiosk API.
     *
     * @param accountServiceConnectListener {@link AccountServiceConnectListener} to notify the result of connexion (success/Failure).
     */
    void connect(AccountServiceConnectListener accountServiceConnectListener);

    /**
     *
     * @return true if connection to Kiosk API is established
     */
    boolean isConnected();
}
