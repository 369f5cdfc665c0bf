package com.at;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads connectivity through the system ConnectivityManager. Every status call queries it afresh;
 * only the connection flag is cached.
 */
public class ATReachability {
	public final ConnectivityManager conMan;

	public enum NetworkStatus{
		NotReachable(0),
		ReachableViaWiFi(1),
		ReachableViaWWAN(2);
		private int value = 0;
		 public int getValue() {
		   return value;
		 }
		NetworkStatus(int value) {
			this.value = value;
		}
	}
	
      /**
       * Any status call that finds WiFi or mobile connected sets this to true. Only the two
       * factory methods set it back to false.
       */
      private boolean isExisteConnection =false;
	  public ATReachability(Context context) {
			conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	 
	}
 
	/**
     * <p>Creates an instance whose connection flag is set only when the device
     * is connected through WiFi.</p> 
     * 
     * <pre>
     * <code>
     *      public void onCreate(Bundle savedInstanceState) {
     *           super.onCreate(savedInstanceState);
     *
     *           ATReachability r = ATReachability.reachabilityForInternetConnection(getApplicationContext());
     *           
     *           if (r.connectionRequired()) {
     *               
     *           }
     *      }
     * </code>
     * </pre>
     * 
     * @param context
     * @return 
     */
	 public static ATReachability reachabilityForInternetConnection(Context context) {
		 ATReachability rb = new ATReachability(context);
		 // The status call already sets the flag on any connection, so this assignment is what
		 // narrows it to WiFi only.
		 if(NetworkStatus.ReachableViaWiFi == rb.currentReachbilityStatus())
			rb.isExisteConnection =true;
		 else
			rb.isExisteConnection=false; 
		 
	     return  rb; 
	}
 
    /**
     * <p>Creates an instance whose connection flag is set only when the device
     * is connected through WiFi.</p>
     * 
     * @param context 
     * @return
     */
    public static ATReachability reachabilityForLocalWifi(Context context) {
    	ATReachability rb = new ATReachability(context);
    	 // This narrows the flag to a WiFi connection in the same way, so a mobile connection
    	 // leaves it false.
    	 if(NetworkStatus.ReachableViaWiFi == rb.currentReachbilityStatus())
    			rb.isExisteConnection =true;
    		 else
    			rb.isExisteConnection=false;
 	     return  rb; 
    }
 
    /** 
     * <p>Returns the current network reachability status. </p>
     *
     * @return NetworkStatus.
     */
    public NetworkStatus currentReachbilityStatus() {
    	 
		// WiFi is checked first, so when both are connected the result is ReachableViaWiFi.
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		NetworkStatus retour;
		if(wifi.equals(NetworkInfo.State.CONNECTED)) {
			isExisteConnection =true;
			retour = NetworkStatus.ReachableViaWiFi ;
		}else 
	    { 
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();
			if(mobile.equals(NetworkInfo.State.CONNECTED)){
				isExisteConnection =true;
				retour = NetworkStatus.ReachableViaWWAN ;
			}else
				retour = NetworkStatus.NotReachable ; 
	    }
		return	retour; 
    }
 
    /** 
     * <p>Returns the current connection status.</p>
     *
     * @return true if a connection was detected, else false
     * @see #currentReachbilityStatus()
     */
    public boolean connectionRequired(){
    	// Returns the last factory assignment or the effect of a later status call, not a fresh
    	// query.
    	return isExisteConnection;
    }
}
