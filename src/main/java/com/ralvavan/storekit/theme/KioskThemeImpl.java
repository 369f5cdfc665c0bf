package com.ralvavan.storekit.theme;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;

import com.ralvavan.framework.utils.graphics.AQColorUtils;

/**
 * Theme colors derived once from a primary color; the opposite, dark and translucent dark colors
 * are computed in the constructor and never change afterwards.
 */
public class KioskThemeImpl implements KioskThemeInterface {

    @ColorInt
    protected int _primaryColor = Color.WHITE;

    @ColorInt
    protected int _primaryTitleColor = Color.WHITE;

    @ColorInt
    protected int _primarySubtitleColor = Color.WHITE;

    @ColorInt
    protected int _primaryOppositeColor = Color.WHITE;

    @ColorInt
    protected int _primaryDarkColor = Color.WHITE;

    @ColorInt
    protected int _primaryDarkColorWithAlpha = Color.WHITE;

    /**
     * Create a theme with : 1- a primary color, 2- a primary title color, 3- a primary subtitle color
     *
     * @param primaryColor         the primaryColor
     * @param primaryTitleColor    the primaryTitleColor
     * @param primarySubtitleColor the primarySubtitleColor
     */
    public KioskThemeImpl(@ColorInt int primaryColor, @ColorInt int primaryTitleColor, @ColorInt int primarySubtitleColor) {
        _primaryColor = primaryColor;
        _primaryTitleColor = primaryTitleColor;
        _primarySubtitleColor = primarySubtitleColor;
        // Must run before the dark color below, which reads the opposite color computed here.
        _primaryOppositeColor = AQColorUtils.getVibrantColorFromBackground(_primaryColor);
        _primaryDarkColor = AQColorUtils.getDarkestColor(_primaryColor, _primaryOppositeColor);
        // Alpha 96 of 255 leaves the dark color about 38% opaque; RGB channels are kept as they
        // are.
        _primaryDarkColorWithAlpha = ColorUtils.setAlphaComponent(_primaryDarkColor, 96);
    }

    @Override
    @ColorInt
    public int getPrimaryColor() {
        return _primaryColor;
    }

    @Override
    @ColorInt
    public int getPrimaryTitleColor() {
        return _primaryTitleColor;
    }

    @Override
    @ColorInt
    public int getPrimarySubtitleColor() {
        return _primarySubtitleColor;
    }

    @Override
    @ColorInt
    public int getPrimaryOppositeColor() {
        return _primaryOppositeColor;
    }

    @Override
    public int getPrimaryDarkColor() {
        return _primaryDarkColor;
    }

    @Override
    public int getPrimaryDarkColorWithAlpha() {
        return _primaryDarkColorWithAlpha;
    }

    @Override
    public int getStatusBarColor(@ColorInt int color) {
        // A color value of zero falls back to the primary color. ColorInt values with alpha at
        // 0x80 or above are negative ints; those colors, including 0xFF000000, are shifted
        // themselves like any other non-zero color.
        return AQColorUtils.shiftLuminosity(color == 0 ? getPrimaryColor() : color, -0.1f);
    }
}
