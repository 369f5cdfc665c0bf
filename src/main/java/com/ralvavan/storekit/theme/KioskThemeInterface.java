/*
 * Read-only color palette of a kiosk theme, plus a status bar color derived on request from a
 * color the caller supplies.
 */
package com.ralvavan.storekit.theme;

import android.support.annotation.ColorInt;

public interface KioskThemeInterface {
    @ColorInt
    int getPrimaryColor();

    @ColorInt
    int getPrimaryTitleColor();

    @ColorInt
    int getPrimarySubtitleColor();

    @ColorInt
    int getPrimaryOppositeColor();

    @ColorInt
    int getPrimaryDarkColor();

    @ColorInt
    int getPrimaryDarkColorWithAlpha();

    @ColorInt
    int getStatusBarColor(@ColorInt int color);
}
