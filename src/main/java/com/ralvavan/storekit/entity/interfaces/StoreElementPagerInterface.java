package com.ralvavan.storekit.entity.interfaces;

/**
 * Interface to deal with pager presentation
 *
 */
public interface StoreElementPagerInterface extends StoreElementInterface {
}
