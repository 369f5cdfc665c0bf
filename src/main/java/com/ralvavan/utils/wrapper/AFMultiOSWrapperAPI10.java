/*
 * Sets inPreferQualityOverSpeed; AFMultiOSWrapper calls this only when the API level is at least
 * 10.
 */
package com.ralvavan.utils.wrapper;

import android.graphics.BitmapFactory;

public class AFMultiOSWrapperAPI10 extends AFMultiOSWrapperAPI9{

    public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options options, boolean flag) {
    	options.inPreferQualityOverSpeed = flag;
    }
}
