/*
 * Combines account creation, linking, unlinking, lookup and transaction restore callbacks into one
 * type.
 */
package com.ralvavan.dp.connection.listener.account;

public interface AccountListener extends OnAccountCreationListener, OnAccountLinkedListener,
        OnAccountUnlinkedListener, LookUpAccountListener, OnTransactionRestoredListener
{
}
