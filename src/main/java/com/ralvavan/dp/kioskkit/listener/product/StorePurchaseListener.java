package com.ralvavan.dp.kioskkit.listener.product;

/**
 * isRestoring separates a restored purchase from a new one.
 */
public interface StorePurchaseListener {


    /**
     * Channel result when purchase is completed
     *
     * @param isPurchased   is purchased with success ?
     */
    public void callback(boolean isPurchased, boolean isRestoring);

}
