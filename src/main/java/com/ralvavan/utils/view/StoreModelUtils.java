package com.ralvavan.utils.view;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;

import java.util.Map;

public class StoreModelUtils {

    private static final String HEIGHT_KEY = "height";
    private static final String PHONE_KEY = "phone";
    private static final String TABLET_KEY = "tablet";

    public static boolean isSmartphone(Context context) {
        // Any device type other than PHONE is handled as a tablet.
        return DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE;
    }

    /**
     * The height in dips of a store model element: "height" is either a number or a map giving
     * one per device kind, {"phone": 120, "tablet": 200}; 0 when absent.
     */
    @SuppressWarnings("unchecked")
    public static int parseHeights(Context context, Map<String, Object> map) {
        Object height = map != null ? map.get(HEIGHT_KEY) : null;
        // {"phone": 120, "tablet": 200} gives 120 on a phone and 200 otherwise; a missing device
        // key gives 0.
        if (height instanceof Map) {
            return CollectionsUtils.optIntFromMap((Map<String, Object>) height, isSmartphone(context) ? PHONE_KEY : TABLET_KEY, 0);
        }
        // {"height": 150} gives 150 whatever the device.
        return CollectionsUtils.optIntFromMap(map, HEIGHT_KEY, 0);
    }
}
