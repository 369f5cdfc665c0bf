package com.ralvavan.storekit.entity.interfaces;

import java.util.List;

/**
 * Interface to deal with banner presentation
 *
 */
public interface StoreElementBannerInterface extends StoreElementInterface {
    /**
     * Return a boolean for the parallax of the Image
     * @return the boolean for Parallax value
     */
    boolean hasParallax();

    /**
     * Return a string containing the new html code
     *
     * @return the new html code
     */
    String getParallaxElementHtml();

    /**
     * Return a list of id for the new html element
     *
     * @return the list of id
     */
    List<String> getParallaxElementIdList();
}
