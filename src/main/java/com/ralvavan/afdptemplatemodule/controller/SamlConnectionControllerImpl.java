/*
 * Runs the SAML sign-in in two steps and also unlinks an account. First
 * getDataToInitiateConnection makes sure the account service is connected, then requests
 * authentication data for the configured entity id. Then connect parses the response JSON for
 * data.SAMLResponse and links the device with it; on an action-failed, session-exists or
 * already-linked error it unlinks the device and tries the link once more. Every account service
 * call reports through a listener, and each branch of those callbacks ends by notifying the
 * caller's listener once.
 */
package com.ralvavan.afdptemplatemodule.controller;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountDataForSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountServiceConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link SamlConnectionControllerInterface} implementation.
 */
public class SamlConnectionControllerImpl implements SamlConnectionControllerInterface {

    private AccountServiceInterface _accountService;

    public SamlConnectionControllerImpl(Context context) {
        _accountService = ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getAccountService();
    }

    @Override
    public void getDataToInitiateConnection(final SamlConnectionControllerListener samlConnectionControllerListener) {
        // The entity id is read before any connection attempt, so the value at call time is used
        // even after an asynchronous connect; a null id is passed on as is.
        final String entityId = _accountService.getSamlEntityId();
        // An already connected service skips straight to the data request.
        if (_accountService.isConnected()) {
            retrieveDataForSamlAuthentification(samlConnectionControllerListener, entityId);
        } else {
            _accountService.connect(new AccountServiceConnectListener() {
                @Override
                public void onConnect(ConnectionError connectionError) {
                    // A null error counts as a failure just like any type other than NoError, and
                    // is reported with null data.
                    if (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                        retrieveDataForSamlAuthentification(samlConnectionControllerListener, entityId);
                    } else {
                        samlConnectionControllerListener.onDataReceived(null, connectionError);
                    }
                }
            });
        }
    }

    /**
     * Shared by both branches of getDataToInitiateConnection; forwards the data and error
     * unchanged, and drops them when the listener is null.
     */
    private void retrieveDataForSamlAuthentification(final SamlConnectionControllerListener samlConnectionControllerListener, final String entityId) {
        _accountService.retrieveDataForSamlAuthentication(entityId, new AccountDataForSamlAuthenticationListener() {
            @Override
            public void onDataForSamlAuthenticationReceived(String data, ConnectionError connectionError) {
                if (samlConnectionControllerListener != null) {
                    samlConnectionControllerListener.onDataReceived(data, connectionError);
                }
            }
        });
    }

    @Override
    public void connect(final String samlResponse, final AccountConnectionControllerListener accountConnectionControllerListener) {
        try {
            // Expects an object with a data object holding a SAMLResponse string, e.g.
            // {"data":{"SAMLResponse":"abc"}} yields abc; a missing key throws and lands in the
            // catch below.
            JSONObject responseJSon = new JSONObject(samlResponse);
            JSONObject samlResponseJson = responseJSon.getJSONObject("data");
            final String samlResponse1 = samlResponseJson.getString("SAMLResponse");
            // Only the extracted value links the device; it is final so the retry inside the
            // nested listeners can reuse it.
            _accountService.linkDeviceWithUserForSamlConnection(samlResponse1, new OnAccountLinkedListener() {
                @Override
                public void onAccountLinked(ConnectionError error) {
                    // NoError succeeds at once; ActionFailedError, UserSessionExistError and
                    // DeviceAlreadyLinkedError trigger an unlink followed by one retry with the
                    // same SAMLResponse.
                    if (error != null && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                        accountConnectionControllerListener.onConnectionSucceeded(error);
                    } else if (error != null && (error.getType() == ConnectionError.ConnectionErrorType.ActionFailedError || error.getType() == ConnectionError.ConnectionErrorType.UserSessionExistError || error.getType() == ConnectionError.ConnectionErrorType.DeviceAlreadyLinkedError)){
                        // unlink device
                        _accountService.unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
                            @Override
                            public void onAccountUnlinked(ConnectionError error) {
                                // if no error
                                if (error != null && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                    // link device to account again
                                    _accountService.linkDeviceWithUserForSamlConnection(samlResponse1, new OnAccountLinkedListener() {
                                        @Override
                                        public void onAccountLinked(ConnectionError error) {
                                            // The retry is not repeated: any error it returns,
                                            // including the three recoverable types, ends the
                                            // workflow as a failure.
                                            if (error != null && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                                accountConnectionControllerListener.onConnectionSucceeded(error);
                                            } else {
                                                accountConnectionControllerListener.onConnectionFailed(error);
                                            }
                                        }
                                    });
                                } else {
                                    // account failed
                                    accountConnectionControllerListener.onConnectionFailed(error);
                                }
                            }
                        });
                    } else {
                        // A null error and every other error type fail without a retry.
                        accountConnectionControllerListener.onConnectionFailed(error);
                    }
                }
            });
        } catch (JSONException e) {
            // Malformed JSON or missing keys end the call here, and the listener is notified of
            // the failure.
            e.printStackTrace();
            accountConnectionControllerListener.onConnectionFailed(null);
        }
    }

    @Override
    public void disconnect(final AccountDisconnectionControllerListener accountDisconnectionControllerListener) {
        // Success needs a non-null NoError error; the error itself is not passed to the listener.
        _accountService.unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
            @Override
            public void onAccountUnlinked(ConnectionError error) {
                if (error != null && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    accountDisconnectionControllerListener.onDisconnectionSucceeded();
                } else {
                    accountDisconnectionControllerListener.onDisconnectionFailed();
                }
            }
        });
    }

    @Override
    public boolean isSamlLoginEnable() {
        // Any non-null entity id counts as enabled; it is the same id getDataToInitiateConnection
        // sends with its request.
        return _accountService.getSamlEntityId() != null;
    }
}
