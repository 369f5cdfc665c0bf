package com.ralvavan.framework.utils.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * Colour helpers. Luminosity is the L of HSL (0 to 1); the alpha of the colour is kept unless said
 * otherwise. Methods taking a float[3] use it as scratch space for the HSL values.
 */
public class AQColorUtils {

    /**
     * Luminance under which white contrasts more than black (WCAG relative luminance).
     */
    private static final double DARK_LUMINANCE = 0.179;

    public static boolean isOpaque(@ColorInt int color) {
        return Color.alpha(color) == 255;
    }

    /**
     * Sets the alpha of the colour; the byte is read unsigned, so (byte) 0x90 gives 144.
     */
    @ColorInt
    public static int setColorAlpha(@ColorInt int color, byte alpha) {
        // color & 0xFFFFFF drops the old alpha before the new one fills the top byte.
        return ((alpha & 0xFF) << 24) | (color & 0xFFFFFF);
    }

    @ColorInt
    public static int scaleAlpha(@ColorInt int color, float factor) {
        // Alpha 200 with factor 1.5 gives 300, which is capped at 255. setAlphaComponent rejects
        // values below 0, so factor must not be negative.
        return ColorUtils.setAlphaComponent(color, Math.min(255, Math.round(Color.alpha(color) * factor)));
    }

    @ColorInt
    public static int scaleLuminosity(@ColorInt int color, float factor) {
        return scaleLuminosity(new float[3], color, factor);
    }

    /**
     * Multiplies the luminosity by factor, at most up to white.
     */
    @ColorInt
    public static int scaleLuminosity(@NonNull float[] buffer, @ColorInt int color, float factor) {
        ColorUtils.colorToHSL(color, buffer);
        // Luminosity stays within 0 to 1: 0.6 times 2 gives 1, which is white.
        buffer[2] = clamp(buffer[2] * factor);
        // HSLToColor gives an opaque colour, so the original alpha is put back.
        return withAlpha(ColorUtils.HSLToColor(buffer), color);
    }

    @ColorInt
    public static int scaleLuminosityAndAlpha(@NonNull float[] buffer, @ColorInt int color, float luminosityFactor, float alphaFactor) {
        // Luminosity goes first because it keeps the alpha, which scaleAlpha then scales.
        return scaleAlpha(scaleLuminosity(buffer, color, luminosityFactor), alphaFactor);
    }

    /**
     * Adds delta (-1 to 1) to the luminosity.
     */
    @ColorInt
    public static int shiftLuminosity(@ColorInt int color, float delta) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = clamp(hsl[2] + delta);
        return withAlpha(ColorUtils.HSLToColor(hsl), color);
    }

    @ColorInt
    public static int getVibrantColorFromBackground(@ColorInt int background) {
        return getVibrantColorFromBackground(new float[3], background);
    }

    /**
     * An opaque colour of the background's hue that reads on it: a very dark one on light backgrounds,
     * a very light one on dark backgrounds. Grey backgrounds give near black or near white.
     */
    @ColorInt
    public static int getVibrantColorFromBackground(@NonNull float[] buffer, @ColorInt int background) {
        ColorUtils.colorToHSL(background, buffer);
        // Luminance is taken of the background made opaque. Above 0.179 the result gets luminosity
        // 0.1, otherwise 0.95; hue and saturation stay.
        buffer[2] = ColorUtils.calculateLuminance(background | 0xFF000000) > DARK_LUMINANCE ? 0.1f : 0.95f;
        // The result is opaque whatever the background's alpha.
        return ColorUtils.HSLToColor(buffer);
    }

    /**
     * @return the colour of lower luminance
     */
    @ColorInt
    public static int getDarkestColor(@ColorInt int color1, @ColorInt int color2) {
        // Equal luminance gives color1.
        return ColorUtils.calculateLuminance(color2) < ColorUtils.calculateLuminance(color1) ? color2 : color1;
    }

    /**
     * The preferred colour if it contrasts enough with the opaque background for text of this size in
     * pixels (WCAG AA: 3:1 from 18sp, 4.5:1 below), the fallback otherwise.
     */
    @ColorInt
    public static int getForegroundTextColor(@ColorInt int preferred, @ColorInt int fallback, @ColorInt int background, int textSize) {
        // textSize is in pixels, so it is compared with 18sp converted to pixels for this screen.
        double minContrast = textSize >= Pixels.convertSpToPx(18) ? 3 : 4.5;
        // calculateContrast rejects a translucent background, hence the forced alpha. A
        // translucent preferred colour is blended over the background first.
        return ColorUtils.calculateContrast(preferred, background | 0xFF000000) >= minContrast ? preferred : fallback;
    }

    /**
     * A copy of the drawable resource painted with the colour wherever it is not transparent.
     */
    public static Drawable forceColorFilter(@NonNull Context context, @ColorInt int color, @DrawableRes int resourceId) {
        // mutate() gives this drawable its own state, so the filter doesn't tint other drawables
        // loaded from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, resourceId).mutate();
        // SRC_IN keeps the drawable's alpha and replaces every colour with this one.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * 0xAARRGGBB to 0xRRGGBBAA: opaque red 0xFFFF0000 gives 0xFF0000FF.
     */
    public static int ARGToRGBA(@ColorInt int argb) {
        // >>> rather than >> stops an alpha of 0x80 or more from filling the top bits with ones.
        // << 8 drops the alpha off the top.
        return (argb << 8) | (argb >>> 24);
    }

    /**
     * 0xRRGGBBAA to 0xAARRGGBB, the inverse of {@link #ARGToRGBA(int)}.
     */
    @ColorInt
    public static int RGBAToARGB(int rgba) {
        // 0xFF0000FF >>> 8 is 0x00FF0000, and << 24 puts the alpha 0xFF back on top, giving
        // 0xFFFF0000.
        return (rgba >>> 8) | (rgba << 24);
    }

    private static int withAlpha(int rgb, int alphaSource) {
        // Alpha comes from alphaSource; red, green and blue come from rgb.
        return (alphaSource & 0xFF000000) | (rgb & 0xFFFFFF);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
