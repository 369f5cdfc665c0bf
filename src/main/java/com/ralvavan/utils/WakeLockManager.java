/*
 * Counts nested acquire and release calls on one screen-bright wake lock owned by a process-wide
 * instance, so the lock is taken on the first acquire and dropped on the last release.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {
	
	private PowerManager.WakeLock _wakeLock;
	private static WakeLockManager _instance;
	
	
	private int wakeLockStackSize = 0;
	

	private WakeLockManager(Context c) {
		PowerManager.WakeLock wl = null;
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        
        // Keeps the screen on at full brightness; ON_AFTER_RELEASE lets it stay on a little longer
        // after release.
        int wakeType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
							PowerManager.ON_AFTER_RELEASE;
        
        wl = pm.newWakeLock(wakeType , this.getClass().getName());
        if(wl != null) {
        	_wakeLock = wl;
        }
	}
	
	
	public static WakeLockManager getInstance(Context context) {
		if(_instance == null) {
			_instance = new WakeLockManager(context);
		}
		
		return _instance;
	}
	
	
	public void acquireWakeLock() {
		// The wake lock is reference counted, so it is acquired only once for the whole stack
		if(wakeLockStackSize == 0) {
			_wakeLock.acquire();
		}
		wakeLockStackSize++;
	}
	
	
	public void releaseWakeLock() {
		
		// Example: acquire, acquire, release leaves the count at 1 and the lock held; only the
		// next release reaches zero. Calls must be paired.
		wakeLockStackSize--;
		
		if(wakeLockStackSize == 0) {
			_wakeLock.release();
		}
	}
}
