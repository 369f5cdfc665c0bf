package com.ralvavan.dp.reader.layoutelements.slice;

/**
 * Listener ensuring correct finish of a strip animation
 */
public interface StripAnimationListener {

    /**
     * Triggered when a strip of an image slice view has flipped to a new state
     * @param partialImageView The view that has flipped
     */
    void onStripFlipped(PartialImageView partialImageView);
}
