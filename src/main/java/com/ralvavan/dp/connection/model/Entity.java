package com.ralvavan.dp.connection.model;

/**
 * Entity keys of web service answers
 */
public enum Entity {

    PRODUCTS("products"),
    PRODUCT("product");

    /**
     * This is the key as written in the JSON answers, which is not the constant's name.
     */
    private final String _value;

    Entity(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }
}
