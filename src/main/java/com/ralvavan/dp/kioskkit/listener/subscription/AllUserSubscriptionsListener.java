package com.ralvavan.dp.kioskkit.listener.subscription;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Receives every subscription product of the user in a single callback.
 */
public interface AllUserSubscriptionsListener {

    /**
     * all subscriptions of user.
     *
     * @param allUserSubscription   List of existing subscription for user.
     * @param connectionError       null if success ; connectionError if not
     */
    void callback(List<Product> allUserSubscription, ConnectionError connectionError);

}
