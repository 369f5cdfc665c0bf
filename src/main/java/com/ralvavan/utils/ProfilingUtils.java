/*
 * Runs a Runnable synchronously on the calling thread and logs the elapsed milliseconds at error
 * level, followed by the given message.
 */
package com.ralvavan.utils;

import android.os.SystemClock;
import android.util.Log;

public class ProfilingUtils {
	
	private static final String LOG_TAG = "ProfilingUtils";

	public static void profileExecutionTime(Runnable runnable, String message) {
		
		// uptimeMillis stops during deep sleep, so time the device spends asleep is not counted.
		long beforeTaskExecutionInMillis = SystemClock.uptimeMillis();
		runnable.run();
		long afterTaskExecutionInMillis = SystemClock.uptimeMillis();
		Log.e(LOG_TAG, "[Profiling => " + (afterTaskExecutionInMillis - beforeTaskExecutionInMillis) + " ms]" + message);
	}
}
