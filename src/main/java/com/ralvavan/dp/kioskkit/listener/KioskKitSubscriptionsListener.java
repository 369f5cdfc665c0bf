/*
 * Parameterless callback signalling that subscriptions were updated, carrying no data.
 */
package com.ralvavan.dp.kioskkit.listener;

public interface KioskKitSubscriptionsListener
{
    void onSubscriptionsUpdated();
}
