package com.ralvavan.dp.kioskkit.listener.product;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Callback which contains result of get products.
 */
public interface ProductsBySku {

    /**
     * fromCache tells whether the products came from the local cache rather than from a fresh
     * request.
     */
    public void callback(List<Product> products, boolean fromCache, ConnectionError connectionError);

}
