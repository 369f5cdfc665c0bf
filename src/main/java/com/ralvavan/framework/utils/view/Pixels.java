package com.ralvavan.framework.utils.view;

import android.util.DisplayMetrics;

public class Pixels  {

    private static final boolean DEBUG_CRASH_INIT = false;


    static int sDensityDpiCache = 0;
    static float sScaledDensityCache = -1;
    static float sDensityCache = - 1;
    static float sInverseDensityCache = -1;

    /**
     * Must run before any conversion. Until then density is -1 and dpi is 0, so convertPixelsToPt
     * would divide by zero.
     */
    public static void initCache(DisplayMetrics displayMetrics) {
        sDensityDpiCache = displayMetrics.densityDpi;
        sScaledDensityCache = displayMetrics.scaledDensity;
        sDensityCache = displayMetrics.density;
        sInverseDensityCache = 1.0f / sDensityCache;
    }

    /**
     * convert the given dips value in pixels
     *
     * @param value the value to convert
     * @return the result in pixels (int)
     */
    public static int convertDipsToPixels(int value) {
        int result = 0;
        // Adds 0.5 before truncation to round. For example, 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5 px.
        result = (int) (value * sDensityCache + 0.5f);
        return result;
    }

    /**
     * convert the given dips value in pixels
     *
     * @param value the value to convert
     * @return the result in pixels (float)
     */
    public static float convertDipsToPixelsF(float value) {
        return sDensityCache * value + 0.5f;
    }

    /**
     * convert the given pixels value in dips
     *
     * @param value the value to convert
     * @return the result in dips (int)
     */
    public static int convertPixelsToDips(int value) {
        int result = (int) (value * sInverseDensityCache + 0.5f);
        return result;
    }

    public static float convertPixelsToDipsF(float value) {
        return sInverseDensityCache * value + 0.5f;
    }

    public static int convertPixelsToDips(int value, float density) {

        int pixels = (int) (1.0f * value / density + 0.5f);
        return pixels;
    }

    public static int convertPixelsToPt(int value) {
        // Integer arithmetic truncates. For example, 100 px at 320 dpi gives 7200 / 320 = 22.
        return value * 72 / sDensityDpiCache;
    }


    public static int convertSpToPx(int value){
        return (int)(value * sScaledDensityCache + 0.5f);
    }
}
