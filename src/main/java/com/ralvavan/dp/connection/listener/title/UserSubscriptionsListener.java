package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ProductInfo;

import java.util.List;

/**
 * Listeners interface used to callback user subscriptions.
 */
public interface UserSubscriptionsListener {

    /**
     * Called when all user subscriptions are got.
     * @param userId the userId
     * @param subscriptions The list of {@link ProductInfo}
     * @param error The {@link  ConnectionError}
     */
    void onUserSubscriptionsFinished(String userId, List<ProductInfo> subscriptions, ConnectionError error);

}
