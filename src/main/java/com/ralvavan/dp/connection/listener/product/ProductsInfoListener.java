/*
 * Callback contract delivering a list of products together with a needFilter flag.
 */
package com.ralvavan.dp.connection.listener.product;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ProductInfo;

import java.util.List;

public interface ProductsInfoListener {
    /**
     * This method is named callback, unlike the onX names used by the other listeners.
     */
    void callback(List<ProductInfo> productList, boolean needFilter, ConnectionError err);
}
