/*
 * Checks whether location can be read (granted permission plus an enabled provider) and fetches a
 * single location fix through a callback. Each of the three public getters first checks access,
 * reports failure to the listener at once if access is missing, and otherwise passes a provider
 * name to requestCurrentLocation. That method registers a listener that unregisters itself after
 * the first fix, provider disable or outage. Each call therefore yields at most one success or
 * failure callback.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

public class LocationUtils {
	
    public static boolean isGpsLocationAccessible(Context context) {
    	
    	// Permission is checked before the LocationManager is queried, so a missing grant returns
    	// false without touching the provider.
    	boolean isPermitted = (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
    	
    	if(isPermitted) {

    	    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    		
            boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            
            return isPermitted && isGpsProviderEnabled;
    	}
        
        return false;
    }
    
    public static boolean isNetworkLocationAccessible(Context context) {
    	
    	boolean isPermitted = (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED);
    	
    	if(isPermitted) {

    	    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    		
            boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            
            return isPermitted && isNetworkProviderEnabled;
    	}
        
        return false;
    }
    
	public static Intent getAndroidLocationSettingsIntent() {

		return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}
	
	/**
	 * Callbacks for one location request; a request ends in one of the two methods, or in neither
	 * if no fix, outage or disable ever arrives.
	 */
	public interface GetCurrentLocationListener {
		
		void onGetCurrentLocation(Location currentLocation);
		
		void onGetCurrentLocationFailed();
	}
	
	/**
	 * 
	 * @param listener may be null
	 */
	public static void getCurrentLocation(Context context, Criteria criteria, final GetCurrentLocationListener listener) {
		
		// Fails at once only when neither GPS nor network is accessible; with either one, the
		// choice is left to getBestProvider.
		if(!isGpsLocationAccessible(context) && !isNetworkLocationAccessible(context)) {
			
			if(listener != null) {
				listener.onGetCurrentLocationFailed();
			}
			return;
		}

	    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// Despite the variable name, this is whichever enabled provider best matches the criteria,
		// which may be GPS; null or empty means no enabled provider matches.
		String networkProvider = locationManager.getBestProvider(criteria, true);
		
		if(!TextUtils.isEmpty(networkProvider)) {
			
			requestCurrentLocation(context, networkProvider, listener);
			
		} else if(listener != null) {
			listener.onGetCurrentLocationFailed();
        }
	}
	
	/**
	 * 
	 * @param listener may be null
	 */
	public static void getCurrentLocationWithNetwork(Context context, final GetCurrentLocationListener listener) {
		
		if(isNetworkLocationAccessible(context)) {
			
			requestCurrentLocation(context, LocationManager.NETWORK_PROVIDER, listener);
			
		} else {
			
			if(listener != null) {
				listener.onGetCurrentLocationFailed();
			}
		}
	}
	
	/**
	 * 
	 * @param listener may be null
	 */
	public static void getCurrentLocationWithGPS(Context context, final GetCurrentLocationListener listener) {
		
		if(isGpsLocationAccessible(context)) {
			
			requestCurrentLocation(context, LocationManager.GPS_PROVIDER, listener);
			
		} else if(listener != null) {
			
			listener.onGetCurrentLocationFailed();
		}
	}
	
	/**
	 * 
	 * @param listener may be null
	 */
	private static void requestCurrentLocation(Context context, String provider, final GetCurrentLocationListener listener) {
		

	    final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		

		
		// One-shot listener: each ending callback reports to the caller and then removes itself,
		// so later updates are not delivered.
		LocationListener locationListener = new LocationListener() {
			
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
				// status == OUT_OF_SERVICE		- 0
				// status == TEMPORARILY_UNAVAILABLE	- 1
				// status == AVAILABLE				- 2
				
				switch(status) {
				case LocationProvider.OUT_OF_SERVICE:
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					
					// Provider is not available
					
					if(listener != null) {
						listener.onGetCurrentLocationFailed();
					}
					
					locationManager.removeUpdates(this);
					
					break;
					
				default:
					// AVAILABLE leaves the request running and keeps waiting for a fix.
					return;
				}
			}
			
			public void onProviderEnabled(String provider) {}
			
			public void onProviderDisabled(String provider) {
				
				if(listener != null) {
					listener.onGetCurrentLocationFailed();
				}	
				locationManager.removeUpdates(this);
			}
			
			public void onLocationChanged(Location location) {
				
				if(listener != null) {
					listener.onGetCurrentLocation(location);
				}
				locationManager.removeUpdates(this);
			}
		};
		
		// Minimum interval 20 ms and minimum distance 500 m. This overload delivers callbacks on
		// the calling thread's Looper, so it must be called from a thread that has one, such as
		// the main thread.
		locationManager.requestLocationUpdates(provider, 20, 500f, locationListener);
	}
}
