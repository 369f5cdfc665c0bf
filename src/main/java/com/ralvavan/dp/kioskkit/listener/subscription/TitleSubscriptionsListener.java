package com.ralvavan.dp.kioskkit.listener.subscription;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * The title id is passed back, so results for several titles can be told apart.
 */
public interface TitleSubscriptionsListener {

    /**
     * This method may be called after getTitleSubscriptions() call
     *
     * @param titleId                           identifier of the title
     * @param titleSubscriptionUserFreemium     list of title sub-products
     */
    void callback(String titleId, List<Product> titleSubscriptionUserFreemium, ConnectionError error);

}
