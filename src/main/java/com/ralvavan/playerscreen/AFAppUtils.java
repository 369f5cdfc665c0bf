/*
 * Classifies the device as tablet or phone once per process and caches the answer in a static
 * field. getDeviceType(Context) performs the check. The no-argument getDeviceType only reads the
 * cache; if the classification has not run yet, it logs a warning and returns -1, so callers must
 * call the context overload first.
 */
package com.ralvavan.playerscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

public class AFAppUtils {
	
    public static int DEVICE_TYPE_TABLET = 0;
    public static int DEVICE_TYPE_PHONE = 1;
    
    /**
     * Sentinel -1 means not yet classified. Nothing here resets it, so the first context passed
     * decides the result for the rest of the process.
     */
    private static int deviceType = -1;
    
    /**
     * Must call getDeviceType(Context) before use
     * @return AFAppUtils.DEVICE_TYPE_TABLET or AFAppUtils.DEVICE_TYPE_PHONE
     */
    public static int getDeviceType(){
        if(AFAppUtils.deviceType == -1){
            Log.w("AFAppUtils", "Warning, no call to getDeviceType(Context) has been done. Device type is unknown.");
        }
        return deviceType;
    }
    
    /**
     * 
     * @param ctx an activity context
     * @return AFAppUtils.DEVICE_TYPE_TABLET or AFAppUtils.DEVICE_TYPE_PHONE
     */
    @SuppressLint("NewApi")
    public static int getDeviceType(Context ctx){
        if(AFAppUtils.deviceType == -1){
            
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                AFAppUtils.deviceType = AFAppUtils.DEVICE_TYPE_PHONE;	
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                AFAppUtils.deviceType = AFAppUtils.DEVICE_TYPE_TABLET;
            } else {
                 // Makes the difference between a Tablet and a phone based on the smallest width of the screen
                 Configuration config = ctx.getResources().getConfiguration();
                 // Example: a smallest width of 360 gives phone, and 600 or more gives tablet.
                 // Because this is the shorter screen side, rotating the device does not change
                 // it.
                 if(config.smallestScreenWidthDp >= 600){
                     AFAppUtils.deviceType = AFAppUtils.DEVICE_TYPE_TABLET;
                 } else {
                     AFAppUtils.deviceType = AFAppUtils.DEVICE_TYPE_PHONE;
                 }
                
            }
        }
        
        return AFAppUtils.deviceType;
    }
}
