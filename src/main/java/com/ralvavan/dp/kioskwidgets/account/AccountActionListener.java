package com.ralvavan.dp.kioskwidgets.account;

/**
 * Interface passed to the AccountLayout. Implemented by the AccountController class.
 */
public interface AccountActionListener {
    /**
     * Linked a device on a advantage account
     *
     * @param password        login password
     * @param login           login account
     * @param checkMailFormat whether the mail format is checked
     */
    public void onLinkAccount(String password, String login, boolean checkMailFormat);

    /**
     * Unlinked a device from a advantage account
     */
    public void onUnlinkAccount();
}
