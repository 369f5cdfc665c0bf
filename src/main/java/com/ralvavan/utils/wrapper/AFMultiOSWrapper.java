package com.ralvavan.utils.wrapper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Tool class which is used like a wrapper to assume compatibility access to functions otherwise not available
 * 
 * 
 */
public class AFMultiOSWrapper {

	/**
	 * Get the density of the device
	 * @param metrics (DisplayMetrics)
	 * @return densityDPI - as an int for compatibility
	 */
	public static int getDensityDPI(DisplayMetrics metrics){
		// 160 is the fallback used on levels below 4, where densityDpi is not read.
		int value = 160; // default value
		
		if(apiLevel() >= 4){
			value = AFMultiOSWrapperAPI4.getDensityDPI (metrics);
		}
		
		return value; 
	}	
	
	/**
	 * Get the larger heap size allowed by the different API level defined
	 * @param manager (ActivityManager)
	 * @return memoryClass targeted
	 */
	public static int getLargerMemoryClass (ActivityManager manager){
		int memoryClass = 16; // default value
		
		// Level 4 gets the fixed 16, levels 5 to 10 the normal memory class, and 11 and up the
		// large-heap class.
		if (apiLevel() == 4){
			memoryClass = AFMultiOSWrapperAPI4.getLargerMemoryClass(manager);
		}
		else if (apiLevel() >= 5 && apiLevel() < 11){
			memoryClass = AFMultiOSWrapperAPI5.getLargerMemoryClass(manager);
		}
		else if (apiLevel() >= 11){
			memoryClass = AFMultiOSWrapperAPI11.getLargerMemoryClass(manager);
		}
		
		return memoryClass;
	}
	
	/**
	 * Get the landscape sensor screen orientation info
	 * @return screen orientation value as int
	 */
	public static int getScreenOrientationLandscapeSensor(){
		// Checks run from the highest level down so the newest constant available wins.
		int screenOrientation = 0;
		if(apiLevel() >= 18){
			screenOrientation = AFMultiOSWrapperAPI18.getScreenOrientationLandscapeSensor();
		} else if(apiLevel() >= 9){
			screenOrientation = AFMultiOSWrapperAPI9.getScreenOrientationLandscapeSensor();
		} else {
			screenOrientation = AFMultiOSWrapperAPI4.getScreenOrientationLandscapeSensor();
		}
		
		return screenOrientation;
	}
	
	/**
	 * Get the portrait sensor screen orientation info
	 * @return screen orientation value as int
	 */
	public static int getScreenOrientationPortraitSensor(){
		int screenOrientation = 0;
		if(apiLevel() >= 18){
			screenOrientation = AFMultiOSWrapperAPI18.getScreenOrientationPortraitSensor();
		} else if(apiLevel() >= 9){
			screenOrientation = AFMultiOSWrapperAPI9.getScreenOrientationPortraitSensor();
		} else {
			screenOrientation = AFMultiOSWrapperAPI4.getScreenOrientationPortraitSensor();
		}
		
		return screenOrientation;
	}
	
	/**
	 * Set the quality over speed preference in the options for a bitmap
	 * @param option
	 * @param flag
	 */
	public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options option, boolean flag) {
		// Below level 10 the option is left untouched.
		if (apiLevel() >= 10){
			AFMultiOSWrapperAPI10.setBitmapOptionQualityOverSpeed(option, flag);
		}
	}
	
	/**
	 * Set the system status bar visible or hidden
	 * supported for api level 11 and more
	 * @param contextView
	 * @param isVisible
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setSystemUiStatusBarVisible(View contextView, boolean isVisible){
		
		if(contextView != null){	
			// From level 14 VISIBLE (0) is ORed in; the resulting flags match the level 11 branch.
			// Below 11 nothing is done.
			if (apiLevel() >= 14) {
				if (isVisible) {
					contextView.setSystemUiVisibility(0);
				} else {
					contextView.setSystemUiVisibility(View.VISIBLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
			} else if (apiLevel() >= 11) {
				if (isVisible) {
					contextView.setSystemUiVisibility(0);
				} else {
					contextView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
			}
		}		
	}
	
	/**
	 * Test to know if the device has a permanent menu key
	 * @param context
	 * @return true if the device has a permanent menu key
	 */
	public static boolean deviceHasPersistantMenuKey(Context context) {
		boolean hasMenuKey = false;
		if (apiLevel() >= 14) {
			hasMenuKey = AFMultiOSWrapperAPI14.deviceHasPersistantMenuKey(context);
		} else if (apiLevel() < 11) {
			hasMenuKey = true;
		}

		return hasMenuKey;
	}
		
	@SuppressWarnings("deprecation")
	private static int apiLevel(){
		// SDK_INT itself needs level 4, so the level checks below 4 are never reached through this
		// method.
		return Build.VERSION.SDK_INT;
	}
}
