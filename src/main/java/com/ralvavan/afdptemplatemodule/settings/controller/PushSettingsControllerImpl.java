/*
 * Exposes the push-notification and background-download settings by forwarding each call to the
 * PushController singleton. That singleton is looked up on every call using the context kept from
 * construction. The title manager is obtained once from the StoreKitApplication factory. It is
 * used only when textual push is switched on, to find which title ids to subscribe to.
 */
package com.ralvavan.afdptemplatemodule.settings.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.ArrayList;
import java.util.List;

public class PushSettingsControllerImpl implements PushSettingsControllerInterface {

    private Context                        _context;
    private TitleManagerInterface          _titleManager;

    public PushSettingsControllerImpl(Context context) {

        _context = context;

        // RETRIEVE TITLE MANAGER
        _titleManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public boolean isPushNotificationEnabled() {

        return PushController.getInstance(_context).isSubscribedToNotifications(_context);
    }

    @Override
    public void activateTextualPush(boolean isActivated) {

        // Turning push off happens at once, but turning it on is asynchronous. This method returns
        // before any subscription exists, and the caller is never told whether it succeeded.
        if (!isActivated) {

            PushController.getInstance(_context).unsubscribeToNotification();
        } else {

            // Passes the literal 2 through unchanged; the callback below runs later with the
            // fetched list.
            _titleManager.retrieveTitles(2, new Callback<List<Title>>() {

                @Override
                public void callback(@Nullable List<Title> titles, int type, @NonNull ConnectionError error) {

                    // A null list or a failed ConnectionError drops the request silently and
                    // leaves the device unsubscribed. An empty list still reaches
                    // subscribeToNotifications, with no ids.
                    if (titles != null && ConnectionError.isSuccess(error)) {

                        List<String> titleIds = new ArrayList<String>();

                        // Collects the id of every returned title in list order, so three titles
                        // give three ids to subscribe.
                        for (Title currentTitle : titles) {

                            titleIds.add(currentTitle.getId());
                        }

                        PushController.getInstance(_context).subscribeToNotifications(titleIds);
                    }
                }
            });
        }
    }

    @Override
    public boolean isAutomaticDownloadEnabled() {

        return PushController.getInstance(_context).isSubscribedToDownloadInBackground(_context);
    }

    @Override
    public void setAutomaticDownloadEnabled(boolean enable) {

        PushController.getInstance(_context).allowDownloadInBackground(enable);
    }

}
