package com.ralvavan.storekit.entity.interfaces;

/**
 * Interface to deal with banner presentation
 *
 */
public interface StoreElementVideoBannerInterface extends StoreElementMediaBannerInterface {


    /**
     * A boolean to know the loop value
     *
     * @return the boolean for loop value
     */
    boolean isLoop();

    /**
     * A boolean to know the autoPlay value
     *
     * @return the boolean for autoPlay value
     */
    boolean isAutoPlay();

    /**
     * A boolean to know if the multimedia provider is public or not
     *
     * @return the boolean for multimedia provider
     */
    boolean isProviderPublic();

    /**
     * A boolean to know the resizable value
     *
     * @return the boolean for resizable value
     */
    boolean isResizable();

}
