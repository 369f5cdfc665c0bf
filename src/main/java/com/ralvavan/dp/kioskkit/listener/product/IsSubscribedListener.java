package com.ralvavan.dp.kioskkit.listener.product;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Define listener for subscription status.
 */
public interface IsSubscribedListener {

    /**
     * The subscription in parameters has expired or not?
     */
    public void callback(boolean isValid, ConnectionError error);

}
