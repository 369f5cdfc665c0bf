/*
 * Callback passing the controller itself once titles have been updated.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;

public interface KioskKitTitlesListener
{
    void onTitlesUpdated(KioskKitController kioskKitController);
}
