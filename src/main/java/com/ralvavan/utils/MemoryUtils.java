/*
 * Reports space on the external storage volume as free bytes, total bytes and a free percentage,
 * using block counts before API 18 and the byte-returning StatFs calls from API 18 on.
 */
package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class MemoryUtils {

	public static int getDeviceFreeSpacePercentage(){
		// Integer division truncates: 999 free of 1000 total gives 99900/1000 = 99.
		return Math.round(getDeviceFreeBytes()*100L/getDeviceTotalBytes());
	}
	
	@SuppressLint("NewApi")	
	public static long getDeviceFreeBytes() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long freeSpace;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	// Both factors are widened to long before multiplying so that large volumes do not
        	// overflow int.
        	freeSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }
        else {
            freeSpace = stat.getAvailableBytes();
        }
        
        return freeSpace;
	}
	
	@SuppressLint("NewApi")
	public static long getDeviceTotalBytes() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long freeSpace;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	freeSpace = (long) stat.getBlockSize() * (long) stat.getBlockCount();
        }
        else {
            freeSpace = stat.getTotalBytes();
        }
        
        return freeSpace;
	}
}
