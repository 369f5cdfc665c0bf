package com.ralvavan.afdptemplatemodule.account.view.listener;

import android.content.Context;

/**
 * An interface for listening account creation Events.
 */
public interface AccountListener {

    /**
     * Indicate the last display message fired from AccountView
     *
     * @param message       Message
     * @param postMessage   true to post message to the handler, false to call
     *                      directly _accountView.setMessage(_message);
     */
    public void onDisplayMessageToLoginView(final String message, final boolean postMessage);

    /**
     * Callback when account is created.
     */
    public void onAccountCreated();

    /**
     * Callback when an account is linked.
     */
    public void onAccountLinked();

    /**
     * Callback when an account is unlinked.
     */
    public void onAccountUnlinked();

    /**
     * Overload of onAccountUnlinked that also passes the context and the email of the account that
     * was unlinked.
     */
    public void onAccountUnlinked(final Context context, final String email);

}
