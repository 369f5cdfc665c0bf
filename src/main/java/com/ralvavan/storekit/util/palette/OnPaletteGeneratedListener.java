package com.ralvavan.storekit.util.palette;

import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;

/**
 * Listeners registered on a StoreKitPalette; the palette passed in may be null.
 */
public interface OnPaletteGeneratedListener {

    /**
     * Callback when a Palette has been generated.
     *
     * @param palette The generated Palette.
     */
    void onPaletteGenerated(@Nullable Palette palette);
}
