/*
 * Reads the standard per-app memory class, used by AFMultiOSWrapper for API levels 5 through 10.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;

public class AFMultiOSWrapperAPI5 extends AFMultiOSWrapperAPI4{

	@SuppressLint("NewApi")
	public static int getLargerMemoryClass(ActivityManager manager){
		return manager.getMemoryClass();
	}
}
