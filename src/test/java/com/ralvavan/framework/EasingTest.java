package com.ralvavan.framework;

import static org.junit.Assert.assertEquals;

import com.ralvavan.easing.Easing;

import org.junit.Test;

/**
 * The easing curves as the animations call them: ease(time, start, change, duration).
 */
public class EasingTest {

    @Test
    public void everyCurveStartsAtStartAndEndsAtStartPlusChange() {
        // For every curve, time 0 gives the start (10) and time equal to the duration (400) gives
        // start plus change, 10 + 50 = 60.
        for (Easing easing : Easing.values()) {
            assertEquals(easing.name(), 10f, easing.ease(0f, 10f, 50f, 400f), 1e-3f);
            assertEquals(easing.name(), 60f, easing.ease(400f, 10f, 50f, 400f), 1e-3f);
        }
    }

    @Test
    public void midpoints() {
        for (Easing easing : Easing.values()) {
            // The InOut curves reach half the change at half the duration: 10 + 50 / 2 = 35 at 200
            // of 400.
            if (easing.name().endsWith("InOut")) {
                assertEquals(easing.name(), 35f, easing.ease(200f, 10f, 50f, 400f), 1e-3f);
            }
        }
        assertEquals(35f, Easing.LINEAR.ease(200f, 10f, 50f, 400f), 1e-3f);
        // 0.5 squared is 0.25.
        assertEquals(0.25f, Easing.QUADRATIC_IN.ease(0.5f, 0f, 1f, 1f), 1e-6f);
        // 1 - (1 - 0.5)^3 = 0.875.
        assertEquals(0.875f, Easing.CUBIC_OUT.ease(0.5f, 0f, 1f, 1f), 1e-6f);
        // Back goes below the start before rising; a fall from 1 to 0 (AnimationMultiple's reverse) mirrors it.
        assertEquals(-0.0877f, Easing.BACK_IN.ease(0.5f, 0f, 1f, 1f), 1e-4f);
        assertEquals(1.0877f, Easing.BACK_IN.ease(0.5f, 1f, -1f, 1f), 1e-4f);
        assertEquals(0.765625f, Easing.BOUNCE_OUT.ease(0.5f, 0f, 1f, 1f), 1e-6f);
    }
}
