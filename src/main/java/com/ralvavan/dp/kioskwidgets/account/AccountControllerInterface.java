package com.ralvavan.dp.kioskwidgets.account;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;

import java.util.Map;

public interface AccountControllerInterface {
    /**
     * Implemented as whether the device is linked to an account.
     */
    public boolean isUserConnected();

    public String getUsername();

    public String getUserEmail();

    public String getCryptedUserId();

    public UserData getUserData();

    /**
     * Add the listener of AccountLayout. Give an interface of the AccountController to implement actions with
     */
    public void addAccountControllerListener(AccountControllerListener accountControllerListener);

    /**
     * Remove the listener of AccountLayout.
     */
    public void removeAccountControllerListener(AccountControllerListener accountControllerListener);

    /**
     * Call KioskKit Controller to link device
     *
     * @param email    login account
     * @param password password account
     */
    public void linkDeviceWithUser(String email, String password);

    /**
     * Implementations lock touch and answer through the account-linked callback.
     */
    public void linkDeviceWithUser(String login, String password, boolean checkMailFormat);

    /**
     * Perform resetting of a account password
     *
     * @param mail     mail account
     * @param listener listener
     */
    public void resetPassword(final String mail,
                              final OnResetPasswordListener listener);

    /**
     * Ask before unlinking device
     */
    public void promptUnlink();

    /**
     * Call KioskKit Controller to unlink device
     */
    public void unlinkDeviceWithUser();

    /**
     * Look up the account, then link it or offer to create it
     *
     * @param email    account email
     * @param password account password
     */
    public void linkOrCreateAccount(String email, String password, boolean checkMailFormat);

    /**
     * Passed straight to the kiosk controller; the result comes through the given listener.
     */
    public void requestUpdateUserRights(KioskKitUpdateUserRightsListener updateUserRightsListener);

    /**
     * Creates the account without asking the user first, then links the device.
     */
    public void createAccountWithNoPreviousDialog(String login, String password, boolean checkMailFormat);

    /**
     * Asks the user for confirmation before creating the account.
     */
    public void createAccount(String login, String password);

    public void setUserDataPersistent(boolean isUserDataPersistence);

    /**
     * Set the custom dialog listener
     *
     * @param listener KioskDialogListener
     */
    public void setKioskDialogListener(KioskDialogListener listener);

    /**
     * Same as the shorter form, with extra account metadata that may be null.
     */
    void createAccountWithNoPreviousDialog(String login, String password,
                                           Map<String, Object> metadatas, boolean checkMailFormat);

    public boolean isSamlLoginEnable();


}
