package com.ralvavan.storekit.controller.interfaces.parallax;

/**
 * Interface to animate StoreKit elements in recycler view
 */
public interface StoreKitItemParallaxed {

    /**
     * Movement of elements into the Image wall constrained by the recycler view windows
     *
     * @param recyclerViewPositionView - y position of the recycler view relative to the screen
     * @param recyclerViewHeight       - height of the recycler view
     * @param duration                 - 0 mean no animation
     */
    void animateItemInRecyclerView(int recyclerViewPositionView, int recyclerViewHeight, int duration);

    void animateItemInRecyclerView(int currentRecyclerViewHeight, int scrollY, int pageOffset, float pageOffsetSum);
}
