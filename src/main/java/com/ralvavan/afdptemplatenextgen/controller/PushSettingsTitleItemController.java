/*
 * Keeps the set of title ids subscribed to push notifications for the push settings screen,
 * mirrored in shared preferences and sent to PushController. The set is loaded from preferences at
 * construction. A subscribe or unsubscribe changes the local set first, then sends the whole list
 * to PushController. Success saves the set and toggles background download, while an error undoes
 * the change for the one title involved. A null title id means the general push subscription
 * rather than a single title. isSubscribeToNotif asks PushController in AsyncTask's background
 * step and answers in onPostExecute.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushSettingsTitleItemController implements PushSettingsTitleControllerInterface
{
    private Context _context;
    private ModuleSharedPrefManager _sharedPrefManager;
    /**
     * Preferences are written only from the push success callbacks and from the general
     * unsubscribe, not on every change to this set.
     */
    private Set<String> _subscribedTitles; // Use local list to handle Controller and UI updates (viewType)


    public PushSettingsTitleItemController(Context context)
    {
        _context = context;
        _sharedPrefManager = new ModuleSharedPrefManager(_context);
        _subscribedTitles = new HashSet<>();

        // Loads the stored set with no listener; until that answer replaces it, the set is the
        // empty one made above.
        getSubscribedTitles(null);
    }

    @Override
    public void isSubscribeToNotif(final PushSettingsTitleItemListener listener)
    {
        new AsyncTask<Void, Integer, Boolean>()
        {

            @Override
            protected Boolean doInBackground(Void... params)
            {
                // Runs in doInBackground, off the main thread; the Boolean is handed to
                // onPostExecute for the listener.
                return PushController.getInstance(_context).isSubscribedToNotifications(_context);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean)
            {
                super.onPostExecute(aBoolean);
                listener.onIsSubscribedGot(aBoolean);
            }
        }.execute();
    }

    @Override
    public void subscribeToNotificationByTitle(final String titleId)
    {
        // Subscribe to general push
        if (titleId == null)
        {
            // The general subscribe changes neither _subscribedTitles nor preferences.
            PushController.getInstance(_context).subscribeToNotification();
        }
        // Subscribe to title push
        else
        {
            // Added before the server call; onPushError restores the previous state.
            final boolean wasSubscribed = !_subscribedTitles.add(titleId);
            // Set.add returns false when the id is already there, so a repeated subscribe gives
            // wasSubscribed true and still sends the whole list again.
            updatePushSubscription(titleId, wasSubscribed);
        }
    }

    /**
     * Update push subscription for titles contain into _subscribedTitles
     */
    private void updatePushSubscription(final String titleId, final boolean wasSubscribed)
    {
        // Subscribe / unsubscribe to notifications
        List<String> titleIdsList = new ArrayList<>(_subscribedTitles);
        // The list is a copy taken now, so the request carries every subscribed title, not only
        // titleId, and later changes to the set are not part of it.
        PushController.getInstance(_context).subscribeToNotifications(titleIdsList, new PushController.PushControllerNotificationListener()
        {
            @Override
            public void onPushUnsubscribed()
            {
                // Background download stays allowed only while at least one title is subscribed;
                // removing the last title turns it off. Both success callbacks do the same two
                // steps.
                PushReceiver.allowDownloadInBackground(_context, !_subscribedTitles.isEmpty());

                // Save into shared preferences
                _sharedPrefManager.setSubscribedTitlesToNotifications(_subscribedTitles);
            }

            @Override
            public void onPushSubscribed()
            {
                PushReceiver.allowDownloadInBackground(_context, !_subscribedTitles.isEmpty());

                // Save into shared preferences
                _sharedPrefManager.setSubscribedTitlesToNotifications(_subscribedTitles);
            }

            @Override
            public void onPushError(ConnectionError error)
            {
                // If we are in error mode... restore previous state
                if (wasSubscribed)
                {
                    // Unsubscribing a subscribed title gives wasSubscribed true, so an error adds
                    // it back; subscribing a new title gives false, so an error removes it.
                    // Preferences are not written on error.
                    _subscribedTitles.add(titleId);
                }
                else
                {
                    _subscribedTitles.remove(titleId);
                }
            }
        });
    }

    @Override
    public void unsubscribeToNotificationByTitle(final String titleId)
    {
        // Unsubscribe to general push
        if (titleId == null)
        {
            // Clears all titles and saves the empty set right away, without waiting for any answer
            // from PushController.
            _subscribedTitles.clear();
            PushController.getInstance(_context).unsubscribeToNotification();

            _sharedPrefManager.setSubscribedTitlesToNotifications(_subscribedTitles);
        }
        // Unsubscribe to title push
        else
        {
            // Set.remove returns true if the id was present, which is the state to restore if the
            // push call fails.
            final boolean wasSubscribed = _subscribedTitles.remove(titleId);
            updatePushSubscription(titleId, wasSubscribed);
        }
    }

    @Override
    public void getSubscribedTitles(@Nullable final PushSettingsTitleItemListener listener)
    {
        _sharedPrefManager.getSubscribedTitlesToNotifications(new ModuleSharedPrefManager.SharedPrefPushListener()
        {
            @Override
            public void onSubscribedTitlesGot(Set<String> titleIds)
            {
                if (titleIds != null)
                {
                    // A null answer keeps the current set; the stored set must not be changed, so
                    // add and remove work on a copy.
                    _subscribedTitles = new HashSet<>(titleIds);
                }

                // The listener gets titleIds as received, possibly null, not the copy held in
                // _subscribedTitles.
                if (listener != null)
                {
                    listener.onSubscribedTitleGot(titleIds);
                }
            }
        });
    }

    public interface PushSettingsTitleItemListener
    {
        void onIsSubscribedGot(boolean isSubscribed);

        void onSubscribedTitleGot(Set<String> titleIds);
    }
}
