/*
 * Robolectric tests of the colour helpers and the hashcode helper. They cover lightness scaling
 * and shifting with alpha kept, the kiosk theme's contrast colours, a readable action colour on a
 * dark background, alpha setting and ARGB/RGBA channel order, and hashes that depend on both the
 * values and the order of their arguments.
 */
package com.ralvavan.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

import com.ralvavan.framework.utils.HashcodeUtils;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.theme.KioskThemeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorAndHashTest {

    @Test
    public void luminosityScalesAndShiftsKeepingAlpha() {
        float[] hsl = new float[3];
        // 0xC0 and 0x40 average to a lightness of about 0.5, so scaling by 0.8 should give about
        // 0.4, with hue 0 (red) and alpha 0x80 unchanged.
        int dimmed = AQColorUtils.scaleLuminosity(0x80C04040, 0.8f);
        ColorUtils.colorToHSL(dimmed, hsl);
        assertEquals(0.8f * 0.5f, hsl[2], 0.01f);
        assertEquals(0, hsl[0], 1f);
        assertEquals(0x80, Color.alpha(dimmed));
        // White's lightness is already 1, so a factor above 1 is expected to leave it white rather
        // than overflow.
        assertEquals(Color.WHITE, AQColorUtils.scaleLuminosity(Color.WHITE, 1.5f));
        // Black scaled in lightness stays black, and alpha 0xFF times 0.5 is expected as 0x80.
        assertEquals(0x80000000, AQColorUtils.scaleLuminosityAndAlpha(hsl, Color.BLACK, 0.8f, 0.5f));
        // 0x19 is a lightness of about 0.1, so a shift of -0.2 would go below zero and is expected
        // to end at black.
        assertEquals(Color.BLACK, AQColorUtils.shiftLuminosity(0xFF191919, -0.2f));
    }

    @Test
    public void contrastColours() {
        // The kiosk theme's opposite colour is the text on its primary colour, the dark one the darker of both.
        KioskThemeImpl light = new KioskThemeImpl(Color.YELLOW, Color.BLACK, Color.BLACK);
        KioskThemeImpl dark = new KioskThemeImpl(0xFF000080, Color.WHITE, Color.WHITE);
        assertTrue(ColorUtils.calculateContrast(light.getPrimaryOppositeColor(), Color.YELLOW) > 4.5);
        assertTrue(ColorUtils.calculateContrast(dark.getPrimaryOppositeColor(), 0xFF000080) > 4.5);
        // Black text is darker than yellow, so the light theme's dark colour is its opposite
        // colour; for navy with white text, navy itself is the darker.
        assertEquals(light.getPrimaryOppositeColor(), light.getPrimaryDarkColor());
        assertEquals(0xFF000080, dark.getPrimaryDarkColor());

        // The snackbar's action: the theme colour if readable on #323232, white otherwise.
        Pixels.initCache(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        // initCache must run before convertSpToPx, which reads the cached display metrics.
        int textSize = Pixels.convertSpToPx(14);
        assertEquals(Color.YELLOW, AQColorUtils.getForegroundTextColor(Color.YELLOW, Color.WHITE, 0xFF323232, textSize));
        // Navy is too dark to read on #323232, so the white fallback is chosen.
        assertEquals(Color.WHITE, AQColorUtils.getForegroundTextColor(0xFF000080, Color.WHITE, 0xFF323232, textSize));
    }

    @Test
    public void alphaAndChannelOrder() {
        // The byte -26 is 0xE6 when read unsigned, and it replaces the alpha outright.
        assertEquals(0xE6102030, AQColorUtils.setColorAlpha(0xFF102030, (byte) -26));
        assertEquals(0x80102030, AQColorUtils.scaleAlpha(0xFF102030, .5f));
        // Annotation colours are stored as #RRGGBBAA: opaque red is #FF0000FF.
        assertEquals(0xFF0000FF, AQColorUtils.ARGToRGBA(0xFFFF0000));
        assertEquals(0xFFFF0000, AQColorUtils.RGBAToARGB(Color.parseColor("#FF0000FF")));
    }

    @Test
    public void hashcodeFollowsValuesAndOrder() {
        // Equal arguments give equal hashes, swapped arguments differ, and a null argument is
        // accepted.
        assertEquals(HashcodeUtils.hashcode("user", "fr"), HashcodeUtils.hashcode("user", "fr"));
        assertNotEquals(HashcodeUtils.hashcode("user", "fr"), HashcodeUtils.hashcode("fr", "user"));
        assertEquals(HashcodeUtils.hashcode(null, 1), HashcodeUtils.hashcode(null, 1));
    }
}
