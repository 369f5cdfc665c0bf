package com.ralvavan.playeranime.wrapper;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Static helpers that read display and system UI values from a given view or metrics object.
 */
public class AFAveMultiOSWrapper {
	
	public static int getDensityDPI(DisplayMetrics dm){
		return dm.densityDpi;
	}
	
	/**
	 * Shows the system UI, or switches it to low profile mode when hidden.
	 */
	@SuppressLint("NewApi")
    public static void setSystemUiStatusBarVisible(View contentView, boolean visible){
	    if(contentView != null){
	        if(visible){
	            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	        } else {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	        }
	    }
	}
}
