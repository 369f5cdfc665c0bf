/*
 * Callback that delivers the application user's subscriptions as ProductInfo entries, together
 * with the ConnectionError of the request.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ProductInfo;

import java.util.List;

public interface OnApplicationUserSubscriptionsFinishedListener
{
    void onApplicationUserSubscriptionsFinished(List<ProductInfo> subscriptions, ConnectionError error);
}
