/*
 * Maps two constants to camelCase key strings that getValue returns; unlike ProductType, these
 * strings differ from the constant names.
 */
package com.ralvavan.dp.connection.model.product;

/**
 * Product key for web service posts
 */
public enum WSProductKey {

    PRODUCT_SKUS("productSkus"),
    PRODUCT_TYPES("productTypes");

    private String _productKey;

    WSProductKey(String productKey) {
        _productKey = productKey;
    }

    public String getValue() {
        return _productKey;
    }
}
