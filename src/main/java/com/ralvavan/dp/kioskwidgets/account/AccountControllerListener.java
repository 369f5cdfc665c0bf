package com.ralvavan.dp.kioskwidgets.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Interface passed to the AccountController. Implements this recipient on AccountLayout class. Handle the action to perform when user make an action
 */
public interface AccountControllerListener {
    /**
     * Add the listener of AccountController
     *
     * @param listener linked on AccountController
     */
    public void addAccountActionListener(AccountActionListener listener);

    /**
     * Change the view when KioskKitController call the function
     *
     * @param accountMail accountMail
     * @param error       ConnectionError
     */
    public void onAccountLinked(String accountMail, ConnectionError error);

    /**
     * Change the view when KioskKitController call the function
     *
     * @param error ConnectionError
     */
    public void onAccountUnlinked(ConnectionError error);
}
