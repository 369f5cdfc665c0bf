package com.ralvavan.dp.kioskwidgets.presentation.consumer;

/**
 * Interface EntityConsumer.
 * A consumer identified by a unique ID.
 */
public interface EntityConsumer {

    /**
     * Gets the unique consumer's ID.
     *
     * @return the unique consumer's ID
     */
    String getUniqueConsumerID();

}
