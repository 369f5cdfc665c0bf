package com.ralvavan.utils.dao;

/**
 * Converts an object of type F into its form T.
 */
public interface IMapper<F, T> {

    /**
     * No rule for a null input is set here; each implementation defines its own.
     */
    T convert(F from);
}
