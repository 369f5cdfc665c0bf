/*
 * Reports a permanent menu key; AFMultiOSWrapper uses this from API 14 and assumes true below 11.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewConfiguration;

public class AFMultiOSWrapperAPI14 extends AFMultiOSWrapperAPI11{

	@SuppressLint("NewApi")
	public static boolean deviceHasPersistantMenuKey(Context context) {
		return ViewConfiguration.get(context).hasPermanentMenuKey();
	}
}
