/*
 * Backs the home kiosk screen by delegating to services fetched once in the constructor from the
 * StoreKit and module application singletons. A purchase goes through the subscription
 * presentation, and its result is reduced to success or a failure type for the caller's listener.
 * Push work first asks the title manager for titles, collects their ids, and hands them to the
 * PushController looked up with the stored context. Flag queries read the shared preference
 * manager, the push controller's stored value, or whether the account service has a SAML entity
 * id.
 */
package com.ralvavan.afdptemplatemodule.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link HomeKioskControllerInterface} implementation
 */
public class HomeKioskControllerImpl implements HomeKioskControllerInterface {

    private Context _context;
    private SubscriptionPresentationInterface _subscriptionPresentation;
    private TitleManagerInterface _titleManager;
    protected ModuleSharedPrefManager _moduleSharedPrefManager;
    private AccountServiceInterface _accountService;

    /**
     * Resolves every collaborator up front, so the application singletons must already exist when
     * this controller is built; the context is kept for later PushController lookups.
     */
    public HomeKioskControllerImpl(Context context) {
        this._context = context;
        _subscriptionPresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
        _titleManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getTitleManager();
        _moduleSharedPrefManager = ModuleKioskApplication.getInstance().getKioskControllerFactory().getSharePreferenceController();
        _accountService = ModuleKioskApplication.getInstance().getKioskKitServiceFactory().getAccountService();
    }

    @Override
    public void subscribe(String subscriptionSku, String fromView, final SubscriptionListener listener) {
        _subscriptionPresentation.subscribe(subscriptionSku, fromView, new SubscriptionPresentationInterface.SubscriptionPresentationListener() {

            @Override
            public void onSubscribe(@Nullable Product subscription, @Nullable String titleID, @NonNull PurchaseCallbackType purchaseCallbackType) {
                // Only SUCCESS counts as a purchase; every other value goes to subscriptionFailed
                // unchanged, so the caller sees the exact reason.
                switch (purchaseCallbackType) {
                    case SUCCESS:
                        listener.subscriptionSucceeded();
                        break;
                    default:
                        listener.subscriptionFailed(purchaseCallbackType);
                        break;
                }
            }
        });
    }

    @Override
    public void activateTextualPush(boolean isActivated) {
        // Turning push off needs no title list, while turning it on must fetch the titles first
        // and subscribe to their ids.
        if(!isActivated) {
            PushController.getInstance(_context).unsubscribeToNotification();
        } else {
            _titleManager.retrieveTitles(2, new Callback<List<Title>>() {
                @Override
                public void callback(@Nullable List<Title> titles, int outputFlags, @NonNull ConnectionError error) {
                    // On a null list or a failed request the call ends silently: nothing is
                    // subscribed and no listener is told.
                    if (titles == null || !ConnectionError.isSuccess(error)) {
                        return;
                    }

                    List<String> titleIds = new ArrayList<String>();

                    for(Title currentTitle : titles) {
                        titleIds.add(currentTitle.getId());
                    }

                    // Subscribes with the ids in the order the titles came back; an empty title
                    // list sends an empty id list.
                    PushController.getInstance(_context).subscribeToNotifications(titleIds);

                }
            });
        }
    }

    @Override
    public boolean isPushSet() {
        // Asks the push controller, with the stored context, whether it holds a value under the
        // key isSubscribedToPush.
        return PushController.getInstance(_context).containsValue(_context, "isSubscribedToPush");
    }

    @Override
    public boolean isAnalyticsOptionInitialized() {
        return _moduleSharedPrefManager.isAnalyticsOptionInitialized();
    }

    @Override
    public boolean isSamlLoginEnable() {
        // Any non-null entity id enables SAML login; the id itself is not checked.
        return _accountService.getSamlEntityId() != null;
    }

    @Override
    public void subscribeToAllTitlesNotification(@Nullable final PushController.PushControllerTitleListener listener) {
        // Unlike activateTextualPush, this path reports failures to a listener and subscribes for
        // background downloads rather than notifications.
        _titleManager.retrieveTitles(2, new Callback<List<Title>>() {
            @Override
            public void callback(@Nullable List<Title> titles, int outputFlags, @NonNull ConnectionError error) {
                // Ids are gathered before the error check, so a failed request still passes
                // whatever titles came back to onPushTitleError; a null list gives empty ids.
                List<String> titleIds = new ArrayList<String>();

                if (titles != null) {
                    for(Title currentTitle : titles) {
                        titleIds.add(currentTitle.getId());
                    }
                }

                if (ConnectionError.isSuccess(error)) {
                    // The wrapping listener only forwards each callback, dropping it when the
                    // caller passed null.
                    PushController.getInstance(_context).subscribeToDownloadInBackground(titleIds, new PushController.PushControllerTitleListener() {
                        @Override
                        public void onPushSubscribedToTitle(List<String> subscribedTitleIds) {
                            if (listener != null) {
                                listener.onPushSubscribedToTitle(subscribedTitleIds);
                            }
                        }

                        @Override
                        public void onPushTitleError(@Nullable List<String> titleIds, ConnectionError error) {
                            if (listener != null) {
                                listener.onPushTitleError(titleIds, error);
                            }
                        }
                    });
                } else {
                    // A failed title request is reported with the collected ids and its error, and
                    // no push subscription is attempted.
                    if (listener != null) {
                        listener.onPushTitleError(titleIds, error);
                    }
                }
            }
        });

    }
}
