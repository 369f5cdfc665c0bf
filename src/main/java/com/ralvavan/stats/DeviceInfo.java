/*
 * Collects device properties into one map for stat payloads, held by a lazily created singleton.
 * Screen size, language, SDK level, device type, client id, model and manufacturer are read once
 * in the constructor. The connection entry "cn" is recomputed on every toDictionary call, which
 * returns the shared map itself rather than a new one.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

public class DeviceInfo {

    private static DeviceInfo _deviceInfo;

    HashMap<String, Object> _deviceInfoDictionary;
    private String _screenSize;

    private int _displayWidth;
    private int _displayHeight;

    private Context _context;

    public static DeviceInfo getInstance(Context context) {

        // The instance is built on the first call only; contexts passed later are ignored, and the
        // first one is kept for connection checks.
        if (_deviceInfo == null) {
            _deviceInfo = new DeviceInfo(context);
        }

        return _deviceInfo;
    }

    private DeviceInfo(Context context) {
        _context = context;
        
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        _displayHeight = metrics.heightPixels;
        _displayWidth = metrics.widthPixels;

        // For example 1080 by 1920 pixels gives "1080x1920".
        _screenSize = _displayWidth + "x" + _displayHeight;

        _deviceInfoDictionary = new HashMap<String, Object>();
        _deviceInfoDictionary.put("screenSize", _screenSize);

        // This is the display name of the default locale's language, not its code.
        _deviceInfoDictionary.put("lng", Locale.getDefault().getDisplayLanguage());
        _deviceInfoDictionary.put("os", Build.VERSION.SDK_INT);
        
        DeviceUtils.DeviceType type = DeviceUtils.getDeviceType(_context);
        _deviceInfoDictionary.put("deviceType", type.toString());
        
        _deviceInfoDictionary.put("idclient", DeviceUtils.getOpenUDID(_context));
        
        _deviceInfoDictionary.put("mdl", Build.DEVICE);
        _deviceInfoDictionary.put("manufact", Build.MANUFACTURER);

    }

    private void computeAvailableConnection() {

        EnumSet<ConnectionType> connectionTypes = NetworkUtils.getAvailableConnection(_context);

        String connectionType = "";

        // Types other than these four add nothing, so if none of them matched the result becomes
        // "offline".
        for (ConnectionType currentType : connectionTypes) {
            switch (currentType) {
            case WIFI:
                connectionType += "wifi;";
                break;
            case MOBILE:
                connectionType += "gsm;";
                break;
            case WIMAX:
                connectionType += "wimax;";
                break;
            case ETHERNET:
                connectionType += "ethernet;";
                break;
            }
        }

        if (connectionType.equals("")) {
            connectionType = "offline";
        } else {
            // Drops the trailing separator: "wifi;gsm;" becomes "wifi;gsm".
            connectionType = connectionType.substring(0, connectionType.length() - 1);

        }

        _deviceInfoDictionary.put("cn", connectionType);
    }

    public HashMap<String, Object> toDictionary() {
        // Refreshes "cn" first, so each caller sees the connection state at the time of the call.
        computeAvailableConnection();

        return _deviceInfoDictionary;
    }
}
