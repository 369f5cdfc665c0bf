/*
 * Tracks whether the app is subscribed to push notifications. It forwards subscribe, unsubscribe,
 * channel and location requests to KioskKitController and stores each outcome as a boolean flag in
 * a private SharedPreferences file. A successful subscription registers a local broadcast receiver
 * that hands RALVAVAN-type pushes to a new PushReceiver, and a successful unsubscription removes
 * it. Each async result goes first to the optional listener given for that call, then to every
 * registered PushControllerListener through the perform* helpers. The single lazily created
 * instance keeps the application context, and its constructor registers the receiver again when
 * the stored flag still says subscribed.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushController {

    public static final String TAG = "PushController";

    /**
     * All three flags live in this one file. Because loadFromSharedPrefs falls back to false, a
     * fresh install reads as not subscribed, not localized and not yet asked.
     */
    public final static String SHARED_PREFS_NAME = "KioskWidgetPushControllerSharedPrefs";

    //**********************************
    // To know if we are subscribed to push notifications
    public final static String SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY = "isSubscribedToPush";

    // To know if we are subscribed to localized push notifications
    private final static String SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY = "isSubscribedToLocalizedPush";

    // To know if we already asked to subscribe to push notifications (and download)
    private final static String SHARED_PREFS_IS_STARTUP_POPUP_QUESTION_ALREADY_ASKED = "isStartupPopupQuestionAlreadyAsked";
    //**********************************


    private static PushController _instance;

    /**
     * Broadcast listeners, notified in the order they were added. addPushControllerListener keeps
     * out duplicates, and the perform* loops skip null entries.
     */
    private List<PushControllerListener> _pushControllerListeners;

    /**
     * Created on the first register call and then kept, so later register and unregister calls all
     * work on the same receiver object.
     */
    private BroadcastReceiver _receiver;

    /**
     * Always the application context taken in the constructor, so the long-lived singleton never
     * keeps hold of the Activity or other context that a caller passed in.
     */
    protected Context _context;

    /**
     * Singleton method
     *
     * @return the _instance
     */
    public static PushController getInstance(Context context) {
        // Only the context passed on the very first call builds the instance. Later calls ignore
        // their argument and return the same object.
        if (_instance == null){
            _instance = new PushController(context);
        }
        return _instance;
    }

    protected PushController(Context context){
        _context = context.getApplicationContext();

        _pushControllerListeners = new ArrayList<PushControllerListener>();

        // The flag survives restarts. If an earlier run ended subscribed, the receiver is
        // registered here, so pushes are handled before any new subscribe request completes.
        if (isSubscribedToNotifications(context)) {
            register();
        }
    }

    public boolean isSubscribedToNotifications(Context context) {
        return loadFromSharedPrefs(context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY);
    }

    /**
     * Background download state is kept by PushReceiver, not in this class's preferences file.
     */
    public boolean isSubscribedToDownloadInBackground(Context context) {
        return PushReceiver.isDownloadInBackgroundAllowed(context);
    }

    public boolean isSubscribedToLocalizedNotifications(Context context) {
        return loadFromSharedPrefs(context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY);
    }

    /**
     * The full callback set used for the broadcast listeners. The three narrower interfaces below
     * serve only as the optional listener of a single call.
     */
    public interface PushControllerListener {
        void onPushError(final ConnectionError connectionError);

        void onPushSubscribed();
        void onPushUnsubscribed();

        void onPushSubscribedToTitle(List<String> titleIds);
        /**
         * Receives the channel ids passed to updateNotificationsChannels, not title ids.
         */
        void onPushSubscribedToChannel(List<String> titleIds);

        void onPushTitleError(@Nullable final List<String> titleIds, final ConnectionError connectionError);
        void onPushChannelError(@Nullable final List<String> titleIds, final ConnectionError connectionError);
    }

    public interface PushControllerNotificationListener {

        void onPushError(final ConnectionError connectionError);

        void onPushSubscribed();
        void onPushUnsubscribed();
    }

    public interface PushControllerTitleListener {

        void onPushSubscribedToTitle(List<String> titleIds);
        void onPushTitleError(final @Nullable List<String> titleIds, final ConnectionError connectionError);
    }

    public interface PushControllerChannelListener {
        void onPushSubscribedToChannel(List<String> titleIds);
        void onPushChannelError(final @Nullable List<String> titleIds, final ConnectionError connectionError);
    }

    public void subscribeToNotification () {
        subscribeToNotification(null);
    }

    /**
     * Subscribes without a title list. On both outcomes the flag is saved before anyone is
     * notified, so listeners that call isSubscribedToNotifications already see the new value.
     */
    public void subscribeToNotification (final @Nullable PushControllerNotificationListener listener) {
        KioskKitController.getInstance(_context).requestPushSubscribe(new KioskKitPushNotificationsSubscriptionListener() {

            @Override
            public void onPushNotificationsSubscriptionFailed(ConnectionError connectionError) {

                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);

                if(listener != null){
                    listener.onPushError(connectionError);
                }
                performPushError(connectionError);
            }

            @Override
            public void onPushNotificationsSubscriptionCompleted() {
                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true);

                // The receiver is registered before listeners hear of success, so pushes that
                // arrive right after the callback are not missed.
                register();

                if(listener != null){
                    listener.onPushSubscribed();
                }
                performPushSubscribed();
            }
        });
    }

    public void subscribeToNotifications (List<String> titleIds) {
        subscribeToNotifications(titleIds, null);
    }

    public void subscribeToNotifications (List<String> titleIds, final @Nullable PushControllerNotificationListener listener) {
        subscribeToNotifications(titleIds, listener, false);
    }

    /**
     * Same flag and receiver handling as the title-less variant. However, the broadcast listeners
     * get title-specific callbacks, while the direct listener still gets the generic onPushError
     * or onPushSubscribed.
     */
    public void subscribeToNotifications (final List<String> titleIds, final @Nullable PushControllerNotificationListener listener, final boolean saveTitleInPref) {
        KioskKitController.getInstance(_context).requestPushSubscribe(titleIds, new KioskKitPushNotificationsSubscriptionListener() {

            @Override
            public void onPushNotificationsSubscriptionFailed(ConnectionError connectionError) {

                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);

                if(listener != null){
                    listener.onPushError(connectionError);
                }
                // Global listeners hear of the failure as onPushTitleError with the requested ids,
                // not as onPushError.
                performPushTitlesError(titleIds, connectionError);
            }

            @Override
            public void onPushNotificationsSubscriptionCompleted() {
                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true);

                register();

                if(listener != null){
                    listener.onPushSubscribed();
                }
                performPushSubscribedToTitle(titleIds);
            }
        });
    }

    public void updateNotificationsChannels (List<String> channelIds) {
        updateNotificationsChannels(channelIds, null);
    }

    public void updateNotificationsChannels (final List<String> channelIds, final @Nullable PushControllerChannelListener listener) {
        // Channel updates reuse the subscription listener type. A failure here also clears the
        // overall subscribed flag, not just channel state.
        KioskKitController.getInstance(_context).requestPushChannelUpdate(channelIds, new KioskKitPushNotificationsSubscriptionListener() {
            @Override
            public void onPushNotificationsSubscriptionFailed(ConnectionError connectionError) {

                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);

                if(listener != null){
                    listener.onPushChannelError(channelIds, connectionError);
                }
                performPushChannelsError(channelIds, connectionError);
            }

            // Unlike the other success paths, this calls the direct listener before the flag is
            // saved and the receiver is registered.
            @Override
            public void onPushNotificationsSubscriptionCompleted() {
                if(listener != null){
                    listener.onPushSubscribedToChannel(channelIds);
                }

                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true);

                register();

                // Broadcast listeners are told of channels only after the flag is saved and the
                // receiver is registered.
                performPushSubscribedToChannels(channelIds);
            }
        });
    }

    /**
     * Both the subscribed flag and the localized flag are set together, false on failure and true
     * on success. This path never registers or unregisters the receiver.
     */
    public void updateNotificationsLocation() {
        KioskKitController.getInstance(_context).requestPushLocationUpdate(new KioskKitPushNotificationsUpdateListener() {
            @Override
            public void onPushNotificationsUpdateFailed(ConnectionError connectionError) {
                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, false);
                performPushError(connectionError);
            }

            @Override
            public void onPushNotificationsUpdateCompleted() {
                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true);
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, true);
                performPushSubscribed();
            }
        });
    }

    /**
     * Only the localized flag changes, and it ends false whatever the outcome. Success notifies no
     * one, while failure still broadcasts onPushError.
     */
    public void cancelNotificationsLocation() {
        KioskKitController.getInstance(_context).requestPushLocationCancel(new KioskKitPushNotificationsUpdateListener() {
            @Override
            public void onPushNotificationsUpdateFailed(ConnectionError connectionError) {
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, false);
                performPushError(connectionError);
            }

            @Override
            public void onPushNotificationsUpdateCompleted() {
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, false);
            }
        });
    }



    /**
     * Both flags are cleared even when the request fails. Only success turns off background
     * download, removes the receiver and broadcasts onPushUnsubscribed; failure broadcasts
     * onPushError instead.
     */
    public void unsubscribeToNotification () {
        KioskKitController.getInstance(_context).requestPushUnsubscribe(new KioskKitPushNotificationsUnsubscriptionListener() {
            @Override
            public void onPushNotificationsUnsubscriptionFailed(ConnectionError connectionError) {
                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, false);
                performPushError(connectionError);
            }

            @Override
            public void onPushNotificationsUnsubscriptionCompleted() {
                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, false);
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_LOCALIZED_PUSH_KEY, false);
                //Unsubscribe download in background
                PushReceiver.allowDownloadInBackground(_context, false);

                unregister();

                performPushUnsubscribed();
            }
        });

    }

    /**
     * Called by every successful subscribe path, so it may run many times for one receiver.
     */
    private void register () {

        if (_receiver == null) {

            _receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Reads the RemoteMessage stored under the "PUSH_INTENT_DATA" extra and works
                    // only on its data map.
                    RemoteMessage remoteMessage = intent.getParcelableExtra("PUSH_INTENT_DATA");

                    Map<String, String> data = remoteMessage.getData();

                    // Only pushes classified as RALVAVAN are handled here; other push types are
                    // ignored by this receiver.
                    if (FirebaseUtils.PushType.fromPushData(data).equals(FirebaseUtils.PushType.RALVAVAN)) {

                        Log.d(TAG, "CloudConnect PUSH received !");

                        // A fresh PushReceiver is made for each handled push, built on the
                        // application context rather than the broadcast's context.
                        PushReceiver pushReceiver = new PushReceiver(_context);

                        pushReceiver.onPushNotificationReceived(data);
                    }

                }
            };

        }
        // Removing the receiver before adding it keeps a single registration. Without this, each
        // success would add another one and a push would be handled once per registration.
        unregister();
        // Listens only for in-process local broadcasts whose action is "PUSH_INTENT_RECEIVED".
        LocalBroadcastManager.getInstance(_context).registerReceiver(_receiver, new IntentFilter("PUSH_INTENT_RECEIVED"));

    }

    private void unregister () {
        // Removes every registration of the stored receiver from LocalBroadcastManager.
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(_receiver);
    }

    public void allowDownloadInBackground(boolean isAllowed){
        PushReceiver.allowDownloadInBackground(_context, isAllowed);
    }

    /**
     * Call this method in an activity to display a popup in order to propose push subscription.
     */
    public void displayEnableNotificationsPopup( Activity activity, final DialogUtils.SimpleQuestionListener simpleQuestionListener) {

        // A missing key reads as false, so on first use the dialog is shown.
        boolean isStartupPopupQuestionAlreadyAsked = loadFromSharedPrefs(_context, SHARED_PREFS_IS_STARTUP_POPUP_QUESTION_ALREADY_ASKED);

        if(!isStartupPopupQuestionAlreadyAsked){
            // The dialog has a fixed question plus yes and no buttons. Its answer comes back
            // through the anonymous listener below, which passes it on to the caller's listener.
            DialogUtils.showSimpleQuestionDial(activity, R.style.ThemeLightAlertDialog, 0, null,
                _context.getString(R.string.Do_you_want_to_enable_push_notifications_and_download_in_background_), _context.getString(R.string.yes),
                _context.getString(R.string.no), new DialogUtils.SimpleQuestionListener() {

                    @Override
                    public void dialogResponse(boolean isPositive, Object tag) {

                        if (isPositive) {
                            final List<String> titleToSubscribe = new ArrayList<String>();

                            // On yes, every title KioskKitController currently lists is
                            // subscribed. For example, titles with ids A and B become the list [A,
                            // B]. With no titles, an empty list is sent.
                            List<Title> titles = KioskKitController.getInstance(_context).getTitles();
                            for (Title title : titles) {
                                titleToSubscribe.add(title.getId());
                            }

                            subscribeToNotifications(titleToSubscribe);
                        }

                        // The caller hears the answer whether or not a subscription was requested,
                        // and without waiting for its result.
                        if(simpleQuestionListener != null){
                            simpleQuestionListener.dialogResponse(isPositive, tag);
                        }

                    }

                    @Override
                    public void dialogCancelled(Object tag) {

                        // Cancelling sends no subscribe request; the cancel is only passed on to
                        // the caller.
                        if(simpleQuestionListener != null){
                            simpleQuestionListener.dialogCancelled(tag);
                        }

                    }
                }, null);


            //We saved a question asked
            saveToSharedPrefs(_context, SHARED_PREFS_IS_STARTUP_POPUP_QUESTION_ALREADY_ASKED, true);
        }
    }

    public void subscribeToDownloadInBackground(List<String> titleIds) {
        subscribeToDownloadInBackground(titleIds, null);
    }

    /**
     * Background download is allowed only when the title list is non-empty. A null or empty list
     * disables it, while a list with one id enables it. Unlike subscribeToNotifications, a failure
     * leaves the stored subscribed flag unchanged.
     */
    @Deprecated
    public void subscribeToDownloadInBackground(final List<String> titleIds, final @Nullable PushControllerTitleListener listener) {


        KioskKitController.getInstance(_context).requestPushSubscribe(titleIds, new KioskKitPushNotificationsSubscriptionListener() {

            @Override
            public void onPushNotificationsSubscriptionFailed(ConnectionError connectionError) {

                if(listener != null){
                    listener.onPushTitleError(titleIds, connectionError);
                }
                performPushTitlesError(titleIds, connectionError);
            }

            @Override
            public void onPushNotificationsSubscriptionCompleted() {

                //Save subscription to notification
                saveToSharedPrefs(_context, SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true);

                //Subscribe download in background
                boolean isAllowed = (titleIds != null && !titleIds.isEmpty());
                PushReceiver.allowDownloadInBackground(_context, isAllowed);
                //Subscribe to push notifications
                register();

                if(listener != null){
                    listener.onPushSubscribedToTitle(titleIds);
                }
                performPushSubscribedToTitle(titleIds);
            }
        });
    }

    @Deprecated
    public void unsubscribeToDownloadInBackground() {
        // Sends a null title list, so on success background download is turned off. Even so, the
        // subscribed flag is saved as true and the receiver is registered.
        subscribeToDownloadInBackground(null);
    }

    /**
     * Any key never written reads as false.
     */
    private boolean loadFromSharedPrefs(final Context context, final String key) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * Tells a key that was never written apart from one stored as false, which loadFromSharedPrefs
     * cannot do.
     */
    public boolean containsValue(final Context context, final String key) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, context.MODE_PRIVATE);
        return prefs.contains(key);
    }

    private void saveToSharedPrefs(final Context context, final String key, final boolean value){
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes to disk synchronously before returning, and its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * Each perform* helper walks the whole listener list and skips null entries. They differ only
     * in the callback they invoke.
     */
    private void performPushUnsubscribed() {
        //Notify to all listener
        for (PushControllerListener pushControllerListener : _pushControllerListeners) {
            if(pushControllerListener != null){
                pushControllerListener.onPushUnsubscribed();
            }
        }
    }

    private void performPushSubscribed() {
        //Notify to all listener
        for (PushControllerListener pushControllerListener : _pushControllerListeners) {
            if(pushControllerListener != null){
                pushControllerListener.onPushSubscribed();
            }
        }
    }

    /**
     * titleIds may be null, for example when the failure comes from
     * unsubscribeToDownloadInBackground.
     */
    private void performPushTitlesError(@Nullable List<String> titleIds, ConnectionError connectionError) {
        //Notify to all listener
        for (PushControllerListener pushControllerListener : _pushControllerListeners) {
            if(pushControllerListener != null){
                pushControllerListener.onPushTitleError(titleIds, connectionError);
            }
        }
    }

    private void performPushChannelsError(@Nullable List<String> channelIds, ConnectionError connectionError) {
        //Notify to all listener
        for (PushControllerListener pushControllerListener : _pushControllerListeners) {
            if(pushControllerListener != null){
                pushControllerListener.onPushChannelError(channelIds, connectionError);
            }
        }
    }

    private void performPushError(ConnectionError connectionError) {
        //Notify to all listener
        for (PushControllerListener pushControllerListener : _pushControllerListeners) {
            if(pushControllerListener != null){
                pushControllerListener.onPushError(connectionError);
            }
        }
    }

    public void addPushControllerListener(final PushControllerListener pushListener){
        // Duplicates are detected with equals, so adding the same listener twice keeps one entry
        // and it is notified once.
        if(!_pushControllerListeners.contains(pushListener)) {
            _pushControllerListeners.add(pushListener);
        }
    }

    public void removePushControllerListener(final PushControllerListener pushListener){
        // Removes the first equal entry, and does nothing if the listener was never added.
        _pushControllerListeners.remove(pushListener);
    }

    private void performPushSubscribedToTitle(List<String> subscribedTitles) {
        //Notify to all listener
        for (PushControllerListener pushControllerListener : _pushControllerListeners) {
            if(pushControllerListener != null){
                pushControllerListener.onPushSubscribedToTitle(subscribedTitles);
            }
        }
    }

    /**
     * Passes on the same channel id list that was given to updateNotificationsChannels.
     */
    private void performPushSubscribedToChannels(List<String> subscribedChannels) {
        //Notify to all listener
        for (PushControllerListener pushControllerListener : _pushControllerListeners) {
            if(pushControllerListener != null){
                pushControllerListener.onPushSubscribedToChannel(subscribedChannels);
            }
        }
    }

}
