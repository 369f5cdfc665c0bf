package com.ralvavan.storekit.entity.interfaces;

/**
 * Interface which contains all method to represent a {@link StoreElement} in a List.
 *
 */
public interface StoreElementListInterface extends StoreElementInterface {

    /**
     * Get the label of the StoreElement
     *
     * @return the label
     */
    String getLabel();

    /**
     * Indicate if the list can be limited
     *
     * @return <code>true</code> if limit exists, <code>false</code> otherwise
     */
    boolean hasLimit();

    /**
     * Get the max number of elements can be displayed on list
     *
     * @return the max number of elements
     */
    int getLimit();

    /**
     * Indicate if the see all button is present in the list view
     *
     * @return <code>true</code> if the see all button exists in list view, <code>false</code> otherwise.
     */
    boolean hasSeeAllButton();

}
