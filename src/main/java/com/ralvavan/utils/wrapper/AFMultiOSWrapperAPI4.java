/*
 * Baseline answers for the oldest level: density read straight from DisplayMetrics, fixed portrait
 * and landscape, a no-op bitmap setter, and memory class 16 matching AFMultiOSWrapper's default.
 * Each later API class extends this one and hides only the static methods it redefines.
 */
package com.ralvavan.utils.wrapper;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class AFMultiOSWrapperAPI4{

	public static int getDensityDPI(DisplayMetrics metrics) {
		return metrics.densityDpi;
	}
	
	public static int getLargerMemoryClass(ActivityManager manager){
		return 16; //Hardcoded to make a fallback in the tool class
	}
	
	public static int getScreenOrientationPortraitSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
	
	public static int getScreenOrientationLandscapeSensor() {
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options option, boolean flag) {
		// do nothing;
	}
	
}
