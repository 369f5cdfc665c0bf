package com.ralvavan.dp.connection.listener.notification;

/** The listener used for subscribe and unsubscribe notification */
public interface NotificationListener extends OnNotificationSubscribedListener, OnNotificationUnsubscribedListener{
}
