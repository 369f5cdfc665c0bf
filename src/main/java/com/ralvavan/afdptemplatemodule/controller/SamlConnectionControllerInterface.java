package com.ralvavan.afdptemplatemodule.controller;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Interface to control and manage the SAML connection workflow.
 */
public interface SamlConnectionControllerInterface {
    /**
     * Launchs the first part saml connection workflow in order to obtain data from server.
     * @param samlConnectionControllerListener listener to receive result of previous workflow.
     */
    void getDataToInitiateConnection(final SamlConnectionControllerListener samlConnectionControllerListener);

    /**
     *  Launchs the second part saml connection workflow in order to connect user account to device.
     *  @param samlResponse String which is the saml response to parse to extract data.
     * @param accountConnectionControllerListener listener to receive result of previous workflow.
     */
    void connect(final String samlResponse, final AccountConnectionControllerListener accountConnectionControllerListener);

    /**
     * Disconnect user account from the device.
     * @param accountDisconnectionControllerListener listener to receive result of disconnection workflow.
     */
    void disconnect(final AccountDisconnectionControllerListener accountDisconnectionControllerListener);

    /**
     * Check if saml login is enabled or not.
     * @return true or false.
     */
    boolean isSamlLoginEnable();

    /**
     * Interface to get data after the workflow in order to show login page in webview.
     */
    interface SamlConnectionControllerListener {
        /**
         *  Launch when the workflow is terminated.
         * @param data String which represent SAML data.
         * @param connectionError ConnectionError which represent request result.
         */
        void onDataReceived(String data, ConnectionError connectionError);
    }

    /**
     * Interface to provide result of workflow to link user account to device.
     */
    interface AccountConnectionControllerListener {
        /**
         * Launchs when user connection succeeded.
         * @param error result of the link request.
         */
        void onConnectionSucceeded(ConnectionError error);

        /**
         * Launchs when user connection isn't succeeded.
         * @param error result of the failed request.
         */
        void onConnectionFailed(ConnectionError error);
    }

    /**
     * Interface to provide result of workflow to unlink user account from device.
     */
    interface AccountDisconnectionControllerListener {
        /**
         * Launchs when user disconnection succeeded.
         */
        void onDisconnectionSucceeded();

        /**
         * Launchs when user disconnection failed.
         */
        void onDisconnectionFailed();
    }
}
