/*
 * Returns the large-heap memory class, which AFMultiOSWrapper uses from API level 11 upward.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;

public class AFMultiOSWrapperAPI11 extends AFMultiOSWrapperAPI10 {

	@SuppressLint("NewApi")
	public static int getLargerMemoryClass(ActivityManager manager){
		return manager.getLargeMemoryClass();
	}
}
