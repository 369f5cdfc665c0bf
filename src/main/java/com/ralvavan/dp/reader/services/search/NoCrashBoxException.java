/*
 * Uncaught-exception handler that logs the throwable under the SearchDebug tag and does nothing
 * more.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.Context;
import android.util.Log;

public class NoCrashBoxException implements Thread.UncaughtExceptionHandler{

	private Context _context;

    public NoCrashBoxException(Context context) {  
        _context = context ;      
    }
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("SearchDebug", "Service exception caught : " + ex);
	}

}
