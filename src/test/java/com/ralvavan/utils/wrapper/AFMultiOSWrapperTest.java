/*
 * Checks under Robolectric, so Android framework classes run on the JVM, that the level-fourteen
 * wrapper returns the sensor portrait orientation and sets the bitmap quality flag.
 */
package com.ralvavan.utils.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each level's wrapper answers as the levels below it for what it does not redefine.
 */
@RunWith(RobolectricTestRunner.class)
public class AFMultiOSWrapperTest {

    @Test
    public void levelFourteenWrapperKeepsTheSensorOrientationsAndQualityOption() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, AFMultiOSWrapperAPI14.getScreenOrientationPortraitSensor());
        // A new Options starts with the quality flag false, so the assertion below passes only if
        // the wrapper sets it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        AFMultiOSWrapperAPI14.setBitmapOptionQualityOverSpeed(options, true);
        assertTrue(options.inPreferQualityOverSpeed);
    }
}
