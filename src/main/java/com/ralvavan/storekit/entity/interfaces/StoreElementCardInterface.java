package com.ralvavan.storekit.entity.interfaces;

/**
 * Interface which contains all method to represent a {@link StoreElement} in a Card.
 *
 */
public interface StoreElementCardInterface extends StoreElementInterface {

    /**
     * Get the label of the StoreElement
     *
     * @return the card label
     */
    String getLabel();

}
