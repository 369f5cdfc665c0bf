package com.ralvavan.dp.kioskwidgets.push;

import java.util.Map;

/**
 * Callback for incoming push payloads given as a string map.
 */
public interface PushNotificationListener {

    /**
     * Called when push is received
     */
    boolean onPushNotificationReceived(Map<String, String> extra);

}
