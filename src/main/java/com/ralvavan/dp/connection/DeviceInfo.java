/*
 * Reads the screen size, the app version and build, two device identifiers and two saved flags
 * once at construction, then serves them through getters and flattens some of them into a string
 * map with asMap for request payloads. The newsstand and tester flags are kept in a private
 * SharedPreferences file. Their setters change the field and the file together, so the value in
 * memory and the saved value stay the same. Screen size and package info are not read again after
 * construction.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    private static final String SHARED_PREFERENCES_NAME = "DPConnectionSharedPreferences";
    private static final String NEWSSTAND_COMPATIBLE_PREF_KEY = "isNewsstandCompatible";
    private static final String TESTER_PREF_KEY = "isTester";

    /**
     * Kept for later SharedPreferences writes, getPackageName and clearing the deprecated
     * identifier.
     */
    private final Context _context;

    private int _width;
    private int _height;

    private boolean _newsstandCompatible;
    private boolean _hasPackageInfo;

    private String _appVersion;
    private int _appBuild;

    private String _openUDID;
    private String _deprecatedUDID;

    private boolean _tester;


    DeviceInfo(Context context) {
        _context = context;
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Pixel size of the default display. asMap later joins it as "widthxheight", for example
        // 1080 and 1920 give "1080x1920".
        _width = metrics.widthPixels;
        _height = metrics.heightPixels;
        
        try {
            // Set to true before the lookup so that a NameNotFoundException can turn it back to
            // false. asMap then leaves out appVersion and appBuild.
            _hasPackageInfo = true;
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            _appVersion = pInfo.versionName;
            _appBuild = pInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            _hasPackageInfo = false;
            e.printStackTrace();
        }
        
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // This flag is saved as a string, so it is parsed. Boolean.parseBoolean gives true only
        // for "true" in any letter case, and false for any other value.
        _newsstandCompatible = Boolean.parseBoolean(sharedPrefs.getString(NEWSSTAND_COMPATIBLE_PREF_KEY, "false"));
        // The tester flag is saved as a real boolean, unlike the newsstand flag above.
        _tester = sharedPrefs.getBoolean(TESTER_PREF_KEY, false);

        _openUDID = DeviceUtils.getOpenUDID(context);
        _deprecatedUDID = DeviceUtils.getDeprecatedUDID(context);
    }

    public boolean isNewsstandCompatible() {
        return _newsstandCompatible;
    }

    void setNewsstandCompatible(boolean newsstandCompatible) {
        // Writes only when the value changes, so repeating the same value does not touch
        // preferences.
        if (_newsstandCompatible != newsstandCompatible) {
            _newsstandCompatible = newsstandCompatible;

            SharedPreferences sharedPrefs = _context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            // Must stay a string because the constructor reads this key with getString. A
            // putBoolean here would make that getString throw ClassCastException.
            sharedPrefsEditor.putString(NEWSSTAND_COMPATIBLE_PREF_KEY, "" + _newsstandCompatible).apply();
        }
    }

    public boolean isTester() {
        return _tester;
    }

    void setTester(boolean tester) {
        if (_tester != tester) {
            _tester = tester;

            SharedPreferences sharedPrefs = _context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            sharedPrefsEditor.putBoolean(TESTER_PREF_KEY, _tester).apply();
        }
    }

    public String getOpenUDID() {
        return _openUDID;
    }

    public String getDeprecatedUDID(){
        return _deprecatedUDID;
    }

    /**
     * Clears the stored identifier through DeviceUtils and nulls the field, so getDeprecatedUDID
     * returns null afterwards.
     */
    void clearDeprecatedUDID(){
        DeviceUtils.clearDeprecatedUDID(_context);
        _deprecatedUDID = null;
    }

    /**
     * Builds a new map on each call. The newsstand value reflects the current field, so a
     * setNewsstandCompatible call made earlier is included.
     */
    Map<String,String> asMap() {

        Map<String,String> info = new HashMap<>();
        String screenSizeString = _width + "x" + _height;

        info.put("os", "Android");
        info.put("version", getAndroidVersion());
        info.put("modele", getModel());
        info.put("screenSize", screenSizeString);
        info.put("newsstand_compatible", String.valueOf(_newsstandCompatible));
        
        // Only when the package lookup in the constructor succeeded.
        if(_hasPackageInfo) {
            info.put("appVersion", _appVersion);
            info.put("appBuild", String.valueOf(_appBuild));
        }
        
        return info;
    }
    
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public String getPackageName() {
        return _context.getPackageName();
    }
    
}
