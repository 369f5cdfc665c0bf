package com.ralvavan.utils.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JsonExplorer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/**
 * This class manage notifications stacking.<br>
 * To use this class, simply replace all call to NotificationManagerCompat.nofity method by the call to this static method:
 * postStackedNotification.<br>
 * Deletion and click of the notification are caught by this receiver, which resets the stack of the channel
 * and then starts the given delete or content intent.
 * 
 */
public class NotificationStackWrapper extends BroadcastReceiver
{
    private static final String LOG_TAG = "NotificationStackWrapper";

    // Channels of notification to display
    public static final int NOTIFICATION_CHANNEL_PUSH_ALERT = 11721611;
    public static final int NOTIFICATION_CHANNEL_PUSH_NEW_CONTENT = 11721612;
    public static final int NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED = 11721613;
    public static final int NOTIFICATION_CHANNEL_CURRENT_DOWNLOAD = 11721614;
    public static final int NOTIFICATION_CHANNEL_DOWNLOAD_CANCELED = 11721615;
    public static final int NOTIFICATION_CHANNEL_DOWNLOAD_FAILED = 11721616;

    // Intent actions
    public static final String INTENT_ACTION_CANCELLED = "ralvavan_notification_cancelled";
    public static final String INTENT_ACTION_CLICKED = "ralvavan_notification_clicked";

    // Arguments key in wrapping intent to find back information and content intent
    private static final String BUNDLE_KEY_CHANNEL = "notification_stack_wrapper_channel";
    private static final String BUNDLE_KEY_CONTENT_INTENT = "notification_stack_wrapper_content_intent";
    private static final String BUNDLE_KEY_DELETE_INTENT = "notification_stack_wrapper_delete_intent";

    // Save datas of notifications to display
    private static final String SHARED_PREFS = "NotificationStackWrapperPrefs";
    private static final String SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY = "displayed_notifications_list";
    private static final String SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY = "title";
    private static final String SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY = "content";

    /**
     * This method replace the Notification Manager method : nofity
     * @param context the context
     * @param notificationChannel one of the channels previously defined
     * @param notificationBuilder a NotificationCompat.Builder which not have setContentIntent and setDeleteIntent
     * @param stackedIconRes the icon used during stacking
     * @param smallStackedIconRes the small icon used during stacking (by default use the same icon as notificationBuilder)
     * @param color you can force a color for stacking, give -1 to avoid it (recommended for large icon, because most of them are transparent and can be add on a light background or a dark one)
     * @param stackedBigTitle the special title for your stacked notification
     * @param stackedTitle the special title for your single notification or for the last one of your stacked notifications
     * @param stackedText the special text for your single notification or for the last one of your stacked notifications
     * @param stackedSummary the special text for the summary line of your stacked notifications
     * @param contentIntent the intent action when the notification is taped
     * @param deleteIntent the intent action when the notification is deleted (swipe)
     */
    public static void postStackedNotification(Context context, int notificationChannel, NotificationCompat.Builder notificationBuilder, int stackedIconRes,
            int smallStackedIconRes, int color, String stackedBigTitle, String stackedTitle, String stackedText, String stackedSummary, Intent contentIntent,
            Intent deleteIntent)
    {
        // A null builder makes the whole call a no-op: nothing is posted and the stored stack for
        // the channel is left unchanged.
        if (notificationBuilder != null)
        {
            // Both intents are wrapped so that a swipe or tap reaches this receiver first, which
            // empties the stored stack before the caller's own intent is started.
            notificationBuilder.setDeleteIntent(createPendingDeleteIntent(context, notificationChannel, deleteIntent));
            notificationBuilder.setContentIntent(createPendingContentIntent(context, notificationChannel, contentIntent));
            // -1 is the sentinel meaning "keep the builder's colour", so a real colour with value
            // -1 (opaque white) cannot be forced through this parameter.
            if (color != -1)
            {
                notificationBuilder.setColor(color);
            }

            // we get displayed notifications for this channel
            JsonArray savedChannelNotifications = loadDisplayedNotifications(context, notificationChannel);

            // There are already some displayed notifications
            if (savedChannelNotifications.size() > 0)
            {
                // Define number to display and the special builder extender
                notificationBuilder.setNumber(savedChannelNotifications.size() + 1);
                // The stored entries hold only the earlier notifications, so the count is one
                // more. For example, 2 saved entries give a number of 3.
                notificationBuilder.setGroupSummary(true);

                // Define new stacked large icon
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), stackedIconRes);
                if (largeIconBitmap != null)
                {
                    notificationBuilder.setLargeIcon(largeIconBitmap);
                }
                // -1 means "keep the small icon already set on the builder".
                if (smallStackedIconRes != -1)
                {
                    notificationBuilder.setSmallIcon(smallStackedIconRes);
                }

                NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
                inbox.setBigContentTitle(stackedBigTitle);
                inbox.setSummaryText(stackedSummary);

                // add the current notification as the first of the inbox style
                inbox.addLine(Html.fromHtml("<strong>" + stackedTitle + "</strong>" + stackedText));

                // The earlier notifications are listed newest first, because entries are appended
                // in posting order. The current one was already added above as the first line.
                for (int i = savedChannelNotifications.size() - 1; i >= 0; i--)
                {
                    String title = "";
                    String content = "";
                    title = new JsonExplorer(savedChannelNotifications).find(i).optString(SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY, "");
                    content = new JsonExplorer(savedChannelNotifications).find(i).optString(SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY, "");
                    inbox.addLine(Html.fromHtml("<strong>" + title + "</strong>" + content));
                }
                notificationBuilder.setStyle(inbox);

                // Only the text of the current notification is used as content text of the stacked notification
                final String text = stackedText;
                // The content text is set through an extender, so it replaces any content text the
                // caller put on the builder.
                notificationBuilder.extend(new NotificationCompat.Extender()
                {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder)
                    {
                        builder.setContentText(text);
                        return builder;
                    }
                });
            }

            // save it to sharedPreference for future stacked notification
            JsonObject currentNotification = new JsonObject();
            currentNotification.addProperty(SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY, stackedTitle);
            currentNotification.addProperty(SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY, stackedText);

            // The current notification is saved before it is shown, so the next call on this
            // channel finds it in the stack.
            savedChannelNotifications.add(currentNotification);
            saveDisplayedNotifications(context, notificationChannel, savedChannelNotifications);

            // create the notification now
            Notification notification = notificationBuilder.build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // The channel id is also the notification id, so each post replaces the previous
            // notification of the same channel instead of adding a new one.
            notificationManager.notify(notificationChannel, notification);
        }
    }

    /**
     * Load notifications for a specific channel from shared preferences
     * @param context the context
     * @param channel the channel
     * @return a JsonArray of josnObjects
     */
    public static JsonArray loadDisplayedNotifications(Context context, int channel)
    {
        SharedPreferences sharedPreference = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        String serializedContent = sharedPreference.getString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, null);
        
        // All channels share one preference entry, a JSON object keyed by the channel number as a
        // string. A missing or non-array value yields an empty stack.
        JsonElement resultElement = new JsonExplorer(serializedContent).findArray("" + channel).getCurrentJsonElement();
        final JsonArray result;
        
        if (resultElement != null && resultElement.isJsonArray())
        {
            result = resultElement.getAsJsonArray();
        }
        else
        {
            result = new JsonArray();
        }
        return result;
    }	
    
    /**
     * Save specific notifications channel to shared preferences
     * @param context the context
     * @param channel the channel
     * @param notificationsDatas the json array to save
     */
    private static void saveDisplayedNotifications(Context context, int channel, JsonArray notificationsDatas)
    {
        SharedPreferences sharedPreference = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();

        String serializedContent = sharedPreference.getString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, null);
        JsonObject savedDatas = new JsonObject();
        // If the stored text fails to parse, the other channels' stacks are dropped and only this
        // channel is written back.
        if (!TextUtils.isEmpty(serializedContent))
        {
            try
            {
                savedDatas = new Gson().fromJson(serializedContent, JsonObject.class);
            }
            catch (JsonSyntaxException e)
            {
                Log.d(LOG_TAG, "error parsing " + serializedContent);
            }
        }
        savedDatas.add("" + channel, notificationsDatas);

        editor.putString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, new Gson().toJson(savedDatas));
        // commit() writes synchronously, so the stack is on disk before the notification is posted
        // or the wrapped activity is started.
        editor.commit();
    }

    /**
     * Create a pending intent to catch cancelled intent
     * @param context the context
     * @param channel the channel of concerned notification
     * @param deleteIntent the intent to create
     * @return the pending intent cancelled
     */
    private static PendingIntent createPendingDeleteIntent(Context context, int channel, Intent deleteIntent)
    {
        Intent intent = new Intent(context, NotificationStackWrapper.class);
        intent.putExtra(BUNDLE_KEY_CHANNEL, channel);
        intent.setAction(INTENT_ACTION_CANCELLED);
        if (deleteIntent != null)
        {
            intent.putExtra(BUNDLE_KEY_DELETE_INTENT, deleteIntent);
        }
        // Each channel uses its own request code, so every channel has its own pending intent.
        // FLAG_CANCEL_CURRENT replaces only the one of the same channel.
        return PendingIntent.getBroadcast(context, channel, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Create a pending intent to catch clicked intent
     * @param context the context
     * @param channel the channel of concerned notification
     * @param contentIntent the intent to create
     * @return the pending intent clicked
     */
    private static PendingIntent createPendingContentIntent(Context context, int channel, Intent contentIntent)
    {
        Intent intent = new Intent(context, NotificationStackWrapper.class);
        intent.putExtra(BUNDLE_KEY_CHANNEL, channel);
        intent.setAction(INTENT_ACTION_CLICKED);
        if (contentIntent != null)
        {
            intent.putExtra(BUNDLE_KEY_CONTENT_INTENT, contentIntent);
        }
        // Click intents also use the channel as request code. FLAG_UPDATE_CURRENT overwrites the
        // extras of the same channel only, so a tap carries the latest post of that channel.
        return PendingIntent.getBroadcast(context, channel, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Catch interesting notification callback and reset the stack
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        Intent wrappedIntent = null;

        // An action other than the two wrapper actions still clears the stack, using the channel
        // read below.
        if (action.contentEquals(INTENT_ACTION_CANCELLED))
        {
            wrappedIntent = (Intent) intent.getParcelableExtra(BUNDLE_KEY_DELETE_INTENT);
        }
        else if (action.contentEquals(INTENT_ACTION_CLICKED))
        {
            wrappedIntent = (Intent) intent.getParcelableExtra(BUNDLE_KEY_CONTENT_INTENT);
        }
        // Without the channel extra the value is -1, and the stack stored under the key "-1" is
        // cleared.
        int channel = intent.getIntExtra(BUNDLE_KEY_CHANNEL, -1);

        // clear stack
        saveDisplayedNotifications(context, channel, new JsonArray());

        if (wrappedIntent != null)
        {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
            // setFlags also replaces any flags the caller put on the intent.
            wrappedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(wrappedIntent);
        }
    }
}
