/*
 * Supplies the user-rotatable portrait and landscape constants, which AFMultiOSWrapper prefers
 * from API 18 over the sensor variants of AFMultiOSWrapperAPI9.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;

@TargetApi(18)
public class AFMultiOSWrapperAPI18 extends AFMultiOSWrapperAPI14{
	
	public static int getScreenOrientationPortraitSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
	}
	
	public static int getScreenOrientationLandscapeSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
	}

}
