/*
 * Receives the outcome of a title lookup as a Title paired with a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.service.subscription.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

public interface TitleForSubscriptionListener {
    void callback(Title title, ConnectionError error);
}
