package com.ralvavan.storekit.entity.enums;

/**
 * Defines all target types to be used with the storeElement
 */
public enum  StoreElementTarget {
    /**
     * Constant names match the target strings used by the element, underscores included.
     */
    _self,
    _blank
}
