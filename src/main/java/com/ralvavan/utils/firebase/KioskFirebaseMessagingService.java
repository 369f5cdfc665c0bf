package com.ralvavan.utils.firebase;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's Firebase messaging service: hands each message on, as the local broadcast
 * "PUSH_INTENT_RECEIVED" with the message under "PUSH_INTENT_DATA", to the PushController, and
 * keeps the device token Firebase gives it for the push subscription (FirebaseUtils.getToken).
 */
public class KioskFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent("PUSH_INTENT_RECEIVED");
        // RemoteMessage is Parcelable, so the whole message goes in the extra.
        intent.putExtra("PUSH_INTENT_DATA", remoteMessage);
        // The broadcast stays in this process, and it reaches only receivers registered at that
        // moment.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        // Only the last token is kept; each new one replaces it.
        FirebaseUtils.saveToken(this, token);
    }
}
