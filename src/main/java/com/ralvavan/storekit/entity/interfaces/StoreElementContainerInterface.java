package com.ralvavan.storekit.entity.interfaces;

import com.ralvavan.storekit.entity.StoreElement;

import java.util.List;

/**
 * Interface which contains all method to represent a {@link StoreElement} in a Container for other stores elements.
 *
 */
public interface StoreElementContainerInterface extends StoreElementBannerInterface {

    /**
     * Get all stores elements contained by the container
     *
     * @return the list of StoreElement
     */
    List<StoreElement> getElements();
}
