/*
 * Static helpers that read display metrics, classify the device as phone or tablet from the API
 * level and smallest screen width, read hardware identifiers, and measure the device clock's
 * offset from a remote server's Date header. getOpenUDID fixes a single UDIDProvider for the
 * process on its first call, chosen by API level. It then caches in sUDIDCache an ID that it reads
 * from, or computes and writes to, a private SharedPreferences file. getDeprecatedUDID and
 * clearDeprecatedUDID act only once that choice is made, so getOpenUDID must run first. The clock
 * check runs synchronously or on an AsyncTask that reports to a listener.
 */
package com.ralvavan.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.crypto.MD5;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Strategy behind getOpenUDID. compute makes a new ID, while save, getSaved and clear work on
     * one key in the PREF_NAME preferences file.
     */
    private interface UDIDProvider {
        String compute();
        void save(String pUDID);
        String getSaved();
        void clear();
    }

    /**
     * Set on the first getOpenUDID call and never replaced, so it keeps the Context passed on that
     * call.
     */
    private static UDIDProvider sUDIDProvider = null;
    /**
     * In-memory copy of the ID. Once set, getOpenUDID returns it without touching preferences
     * again.
     */
    private static String sUDIDCache = null;

    /**
     * Still the key that DeprecatedUDID reads and writes. It is separate from
     * PREF_DEVICE_UDID_KEY, so both IDs can sit in the same file.
     */
    @Deprecated
    private final static String PREF_DEVICE_ID_KEY  = "deviceID";
    private final static String PREF_DEVICE_UDID_KEY  = "uuid";
    private final static String PREF_NAME  = "AFDeviceUtilsData";


	public static int getDensity(Context c) {
        return c.getResources().getDisplayMetrics().densityDpi;
	}

    public static Point getDisplaySize(Context c) {
		Point pScreenSize = new Point();

		Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		//A deprecated
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
        	pScreenSize.x = display.getWidth();
        	pScreenSize.y = display.getHeight();
        }		
		else {
			display.getSize(pScreenSize);
		}

		return pScreenSize;
    }
	
	@Deprecated
    public static Rect getScreenPixelSize(Context c){
		// Built from DisplayMetrics, which may not count window decorations, unlike the raw sizes
		// used by getDeviceDiagonalInches on older releases.
		Rect bounds = new Rect(0, 0, c.getResources().getDisplayMetrics().widthPixels, c.getResources().getDisplayMetrics().heightPixels);
		
		return bounds;
	}

    /**
     * Return the screen's width in Pixels
     * @return the screen's width in Pixels
     */
    public static int getScreenPixelWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Return the device's diagonal inches count
     * @param context Context
     * @return the device's diagonal inches count
     */
	public static float getDeviceDiagonalInches(@NonNull final Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                widthPixels = (Integer) mGetRawW.invoke(display);
                heightPixels = (Integer) mGetRawH.invoke(display);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same densityDpi divides both axes. At 1080x1920 px and 480 dpi: 2.25 in by 4 in, so
        // sqrt(5.0625 + 16) ≈ 4.59 in.
        float densityDpi = metrics.densityDpi;
        float widthInches = widthPixels / densityDpi;
        float heightInches = heightPixels / densityDpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

        return (float) diagonalInches;

    }
	
	public static String getWifiMacAdress(Context c){
		// Reads the address of the current Wi-Fi connection info; DeprecatedUDID treats a null or
		// empty result as unavailable.
		WifiManager wifiMan = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
		return wifiInf.getMacAddress();
	}
	
	public static String getTelephonyDeviceID(Context c){
		// Needs READ_PHONE_STATE; DeprecatedUDID calls this only after checking that permission.
		TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
	}

    /**
     * Try to retrieve a device ID using reliable sources.
     * @param c Context: {@link Context#getApplicationContext()} will be called on it.
     * @return A device ID.
     */
    @NonNull
    public static String getOpenUDID(Context c) {

        // The provider is picked once: ReliableUDID from API 23 (M) on, DeprecatedUDID below.
        if (sUDIDProvider == null) {

            boolean isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            sUDIDProvider = isMarshmallow ? new ReliableUDID(c) : new DeprecatedUDID(c);

        }

        if (sUDIDCache == null) {

            // A value saved on an earlier run is preferred, so the ID stays stable across launches
            // while the preferences survive.
            sUDIDCache = sUDIDProvider.getSaved();

        }

        // Only when nothing is saved is a new ID computed, and it is saved at once so the next
        // launch reads it back.
        if (sUDIDCache == null) {

            sUDIDCache = sUDIDProvider.compute();
            sUDIDProvider.save(sUDIDCache);

        }

        return sUDIDCache;

    }

    /**
     * Derives the ID from Settings.Secure.ANDROID_ID and stores it under PREF_DEVICE_UDID_KEY.
     */
    private static class ReliableUDID implements UDIDProvider {

        Context _ctx;

        ReliableUDID(Context c) {
            _ctx = c;
        }

        @Override
        public String compute() {

            // The ANDROID_ID string is passed through MD5.getHashString before it is returned.
            return MD5.getHashString(Settings.Secure.getString(_ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

        }

        @Override
        public void save(String pUDID) {

            SharedPreferences prefsReadable = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // apply() writes asynchronously; sUDIDCache already holds the value, so this process
            // does not need to read it back.
            prefsReadable.edit().putString(PREF_DEVICE_UDID_KEY, pUDID).apply();

        }

        @Override
        public String getSaved() {

            return _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_DEVICE_UDID_KEY, null);

        }

        @Override
        public void clear() {

            SharedPreferences prefsReadable = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            prefsReadable.edit().remove(PREF_DEVICE_UDID_KEY).apply();

        }
    }

    /**
     * Manage old way of getting device IDs `getTelephonyDeviceID` & `getWifiMacAdress`;
     */
    private static class DeprecatedUDID implements UDIDProvider{

        Context _ctx;

        DeprecatedUDID(Context c) {
            _ctx = c;
        }

        @Override
        public String compute() {

            String deviceID;
            // The IMEI is tried only when READ_PHONE_STATE is granted, because
            // getTelephonyDeviceID needs it.
            boolean canUseIMEI = (ContextCompat.checkSelfPermission(_ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

            //if we have this permission, the IMEI is used in priority
            if(canUseIMEI){
                deviceID = getTelephonyDeviceID(_ctx);
                if (!TextUtils.isEmpty(deviceID))
                    return MD5.getHashString(deviceID);
            }

            //otherwise try the macAdress, then fall back on a random UUID
            deviceID = getWifiMacAdress(_ctx);
            // Identifiers from hardware are hashed, but the random UUID fallback is returned as
            // is. Once saved, it remains the ID until clear removes it.
            if(!TextUtils.isEmpty(deviceID))
                return MD5.getHashString(deviceID);
            else
                return UUID.randomUUID().toString();
        }

        @Override
        public void save(String pUDID) {
            SharedPreferences prefsReadable = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            prefsReadable.edit().putString(PREF_DEVICE_ID_KEY, pUDID).apply();
        }

        @Override
        public String getSaved() {

            return _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_DEVICE_ID_KEY, null);

        }

        @Override
        public void clear() {
            SharedPreferences prefsReadable = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            prefsReadable.edit().remove(PREF_DEVICE_ID_KEY).apply();
        }
    }

    /**
     * Returns the ID saved by the deprecated provider, only when the reliable provider is in use; null otherwise.
     */
    public static String getDeprecatedUDID(Context context){

        // Returns non-null only after getOpenUDID has picked ReliableUDID and an old ID exists
        // under PREF_DEVICE_ID_KEY. Before any getOpenUDID call, sUDIDProvider is null and this
        // returns null.
        if(sUDIDProvider instanceof ReliableUDID){
            DeprecatedUDID udidProvider = new DeprecatedUDID(context);
            String deviceID = udidProvider.getSaved();
            return deviceID;
        }
        return null;
    }

    /**
     * Clears the ID saved by the deprecated provider, only when the reliable provider is in use.
     */
    public static void clearDeprecatedUDID(Context context){
        // Removes only the key used by DeprecatedUDID and does nothing under the older provider,
        // so the active ID is not cleared.
        if(sUDIDProvider instanceof ReliableUDID){
            DeprecatedUDID udidProvider = new DeprecatedUDID(context);
            udidProvider.clear();
        }
    }

    /**
     * Opens the shared preferences of the first installed package whose name starts with the given prefix.
     */
	public static SharedPreferences getReadableSharedPrefs(Context c, String packagePrefix, String pref_name){
        // getting packages manually
        SharedPreferences unprotectedPref = null;
        final List<ApplicationInfo> appList = c.getPackageManager().getInstalledApplications(0);

        // The loop stops at the first package whose preferences open. A NameNotFoundException
        // skips to the next candidate, and if none matches the result is null.
        for (int i = 0; unprotectedPref == null && i < appList.size(); i++) {

            if(appList.get(i).packageName.startsWith(packagePrefix))
                try {
                    Context ctx = c.createPackageContext(appList.get(i).packageName, Context.CONTEXT_INCLUDE_CODE);
                    unprotectedPref = ctx.getSharedPreferences(pref_name, Context.MODE_WORLD_READABLE);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
        }
        return unprotectedPref;
    }

	/**
	 * The ints exist only for toString's switch. TWENNER_TABLET (2) and NONE (-1) both fall to the
	 * default branch and print "None".
	 */
	public enum DeviceType {
		
		NONE(-1),
		PHONE(0),
		TABLET(1),
		TWENNER_TABLET(2);
		
		private int _type;
		
		private DeviceType(int type){
			_type = type;
		}
		
		/**
		 * @return returns "Phone" "Tablet" or "None"
		 */
		@Override
		public String toString() {
			String res = "None";
			switch (_type) {
			case 0:
				res = "Phone";
				break;
			case 1:
				res = "Tablet";
				break;

			default:
				break;
			}
			return res;
		}
		
	}
	
	@SuppressLint("NewApi")
	public static DeviceType getDeviceType(Context context){
		// API below 11 is always PHONE, and API 11 to 13 is always TABLET. From ICS on,
		// smallestScreenWidthDp decides: 600 and up is TABLET, 480 to 599 is TWENNER_TABLET (533
		// dp gives that), and below 480 is PHONE.
		DeviceType type = DeviceType.PHONE;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			type = DeviceType.PHONE;
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
			type = DeviceType.TABLET;
		}else{
			Configuration config = context.getResources().getConfiguration();
			if((config.smallestScreenWidthDp >= 600))
				type = DeviceType.TABLET;
			else if((config.smallestScreenWidthDp >= 480))
				type = DeviceType.TWENNER_TABLET;
			else
				type = DeviceType.PHONE;
		}
		return type;
	}
	
	/**
	 * get if the device in parameter is a phone type :
	 * @param context
	 * @return return true if the device is a phone
	 */
	@SuppressLint("NewApi")
	public static boolean isPhone(Context context){
		DeviceType type = getDeviceType(context);
		return type == DeviceType.PHONE;
	}
	
	/**
	 * get if the device in parameter is a tablet type :
	 * @param context
	 * @return return true if the device is a tablet
	 */
	@SuppressLint("NewApi")
	public static boolean isTablet(Context context){
		// TWENNER_TABLET gives false here and in isPhone, so neither check covers it.
		DeviceType type = getDeviceType(context);
		return type == DeviceType.TABLET;
	}
	
	/**
	 * Return the size in DP of the smallest side of screen
	 */
    public static int getSmallestScreenWithDP(Context c) {

        int smallestScreenWidthDp = 0;
        // Older releases lack Configuration.smallestScreenWidthDp, so the smaller pixel side is
        // taken and converted with Pixels.convertPixelsToDips.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
        	Point screenDP = DeviceUtils.getDisplaySize(c);

        	// MIN
            int smallestWidth = Math.min(screenDP.x, screenDP.y);
            smallestScreenWidthDp = Pixels.convertPixelsToDips(smallestWidth);
        }
        else{
            smallestScreenWidthDp = c.getResources().getConfiguration().smallestScreenWidthDp;
        }

        return smallestScreenWidthDp;
    }
	
	public static boolean isInPortrait(Context ctx){
		return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

	}
	
	
	public static boolean hasLowMemory(){
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		long totalMemory = rt.totalMemory();

		// True once the heap has grown to within 5% of its limit: max 256 MB and total 248 MB
		// gives about 1.032, which is below 1.05.
		return (float) maxMemory / totalMemory < 1.05;
	}

    /**
     * Try to check if the device datetime is accurate, compared to Amazon's one
     * @param onCheckDateDifferenceListener Listener for date comparison
     * @see #getNetworkDateDifferenceSync()
     */
	public static void getNetworkDateDifferenceAsync(final OnCheckDateDifferenceListener onCheckDateDifferenceListener){

		// Runs the blocking network check off the calling thread. AsyncTask delivers onPostExecute
		// on the main thread.
		new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {

                // Any exception keeps the -1 value, the same value the sync method returns on
                // error.
                Long timeDifference = -1L;

                try {
                    timeDifference = getNetworkDateDifferenceSync();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return timeDifference;
            }
            @Override
            protected void onPostExecute(Long timeDifference) {
                super.onPostExecute(timeDifference);

                // The listener may be null, in which case the result is dropped.
                if(onCheckDateDifferenceListener!=null){
                    onCheckDateDifferenceListener.onDateDifferenceChecked(timeDifference);
                }
            }

        }.execute();
	}

    /**
     * Synchronously try to receive current server date from Amazon WS instead
     * of relying on device datetime.
     * @return the date difference in ms between receiving the server date and device date,
     * or -1 if error
     * @see #getNetworkDateDifferenceAsync(OnCheckDateDifferenceListener)
     *
     */
	public static Long getNetworkDateDifferenceSync() {

		HttpURLConnection urlConnection = null;
		Long timeDiff = -1L;

		try {

			// A HEAD request fetches only headers, since the Date response header is all that is
			// needed.
			URL url = new URL("http://s3.amazonaws.com");
			urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setRequestMethod("HEAD");
			urlConnection.connect();

			// A missing Date header throws NullPointerException here, which is caught, so the
			// result stays -1. "GMT" becomes "+0000" so the z pattern reads it as a numeric
			// offset.
			String rawDate = urlConnection.getHeaderField("Date").replace("GMT", "+0000");
			// Locale.US is required so the English day and month names parse on devices set to
			// other languages.
			DateFormat parser = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

			TimeZone UTC = TimeZone.getTimeZone("UTC");
			parser.setTimeZone(UTC);

			Date serverTime = parser.parse(rawDate);
			Date localTime = new Date();

			// Positive means the server is ahead of the device: server 1,000,005,000 ms minus
			// device 1,000,000,000 ms gives 5000.
			timeDiff = serverTime.getTime() - localTime.getTime();

			Log.d("AnnotationManager", "Received Amazon WS date, time diff: " + timeDiff + ", server: " +
					parser.format(serverTime) + ", local: " + parser.format(localTime));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the connection is released whatever parse or
			// network errors occur.
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return timeDiff;
	}

    /**
     * Receives the offset in milliseconds, or -1 when the check failed.
     */
    public interface OnCheckDateDifferenceListener{
        void onDateDifferenceChecked(long timeDifference);
    }
}
