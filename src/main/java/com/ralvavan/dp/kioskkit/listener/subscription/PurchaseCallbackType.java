package com.ralvavan.dp.kioskkit.listener.subscription;

/**
 * Define purchase callback type to detect how to proceed with result.
 */
public enum PurchaseCallbackType {

    /**
     * Status of a purchase flow. IN_PROGRESS is intermediate; the other values are outcomes.
     */
    IN_PROGRESS,
    SUCCESS,
    ALREADY_BOUGHT,
    USER_CANCEL,
    ERROR,
    CONNECTIVITY_ERROR,
    NO_TITLE,
    NO_PRODUCT,
    /**
     * The outcome was already shown to the user, so no further message is needed.
     */
    MESSAGE_ALREADY_SHOWN;

}
