/*
 * Gathers connection, account, issue, notification and user subscription callbacks into one type,
 * so one implementer receives all of them.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.listener.account.AccountListener;
import com.ralvavan.dp.connection.listener.notification.NotificationListener;
import com.ralvavan.dp.connection.listener.title.UserSubscriptionsListener;

/**
 * The issue callbacks come from the issue subpackage, not from this package's IssueListener.
 */
public interface ConnectionListener extends OnConnectionEstablishedListener, AccountListener,
		com.ralvavan.dp.connection.listener.issue.IssueListener, NotificationListener, UserSubscriptionsListener
{

}
