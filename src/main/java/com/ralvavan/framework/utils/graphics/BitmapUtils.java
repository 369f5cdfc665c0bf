package com.ralvavan.framework.utils.graphics;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public class BitmapUtils {

    /**
     * Utility function which return the number of byte used per pixel
     * for a given Config
     *
     * @param config
     * @return the number of bytes per pixel
     * @throws IllegalArgumentException if the config is unknown
     */
    public static int getConfigByteSize(@NonNull Bitmap.Config config) {

        int size;

        // Any other config, such as HARDWARE or RGBA_F16, falls to the default case and throws
        // IllegalArgumentException.
        switch (config) {
            case ALPHA_8:
                size = 1; // 8 bits
                break;
            case ARGB_4444: // 4 bits alpha, 4 bits red, 4 bits green, 4 bits blue
            case RGB_565:   // 5 bits red, 6 bits green, 5 bits blue
                size = 2; // 16 bits
                break;
            case ARGB_8888:
                size = 4; // 32 bits
                break;
            default:
                throw new IllegalArgumentException("Illegal configuration");
        }

        return size;
    }
}
