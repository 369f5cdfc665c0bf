package com.ralvavan.storekit.entity.interfaces;

/**
 * Interface which contains all method to represent a {@link StoreElement} in a Grid.
 *
 */
public interface StoreElementGridInterface extends StoreElementInterface {

    /**
     * Get the label of the StoreElement
     *
     * @return the grid label
     */
    String getLabel();

    /**
     * Indicate if the grid has a Auto-fill
     *
     * @return <code>true</code> if auto-fill is activated, <code>false</code> otherwise
     */
    boolean isAutoFill();

    /**
     * Indicate if the see all button is present in the grid view
     *
     * @return <code>true</code> if the see all button exists in grid view, <code>false</code> otherwise.
     */
    boolean hasSeeAllButton();

    /**
     * Lowest count of elements the grid is expected to show; the meaning of zero is left to the
     * grid view.
     */
    int getMinNumberOfElements();

}
