/*
 * Passes subscription purchases from widgets to the subscription manager and reports the outcome.
 * Each subscribe call hands the purchase to the manager and sends tracking events built from the
 * product's titles. On success it also invalidates the subscription, issue and title caches. The
 * result goes first to the caller's listener, then to every registered listener. Consumers that
 * register later can ask whether a subscription callback has already happened, and each unique
 * consumer ID is told once until the next success resets those IDs. The three managers must be set
 * once, before any subscribe call.
 */
package com.ralvavan.dp.kioskwidgets.presentation.subscription;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.tracking.ISKTracking;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionPresentationImpl implements SubscriptionPresentationInterface {

    /**
     * Copy-on-write, so notifyListeners iterates a snapshot and a listener may remove itself
     * inside onSubscribe without disturbing the loop.
     */
    private CopyOnWriteArrayList<SubscriptionPresentationListener> _presentationListeners = new CopyOnWriteArrayList<SubscriptionPresentationListener>();
    /**
     * Each consumer is told about a subscription at most once until the next successful
     * subscription clears this list.
     */
    private CopyOnWriteArrayList<String> _consumerIds = new CopyOnWriteArrayList<String>();
    private SubscriptionManagerInterface _subscriptionManager;
    private TitleManagerInterface _titleManager;
    private IssueManagerInterface _issueManager;
    /**
     * Becomes true after the first subscription callback of either outcome and is never reset;
     * until then beNotifiedFromPreviousSubscription does nothing.
     */
    private boolean _canNotifyConsumers = false;

    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        // A second call only logs a stack trace and keeps the first manager; no exception reaches
        // the caller.
        if (_issueManager == null) {
            _issueManager = issueManager;
        } else {
            new RuntimeException(
                    "KioskKit Issue Manager "
                            + String.valueOf(_issueManager.getClass())
                            + " has already been set. "
                            + "Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        // Same set-once rule as setIssueManager: later calls are logged and ignored.
        if (_titleManager == null) {
            _titleManager = titleManager;
        } else {
            new RuntimeException(
                    "KioskKit Title Manager "
                            + String.valueOf(_titleManager.getClass())
                            + " has already been set. "
                            + "Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    @Override
    public void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager) {
        if (_subscriptionManager == null) {
            _subscriptionManager = subscriptionManager;
        } else {
            new RuntimeException(
                    "KioskKit Subscription Manager "
                            + String.valueOf(_subscriptionManager.getClass())
                            + " has already been set. "
                            + "Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    @Override
    public void subscribe(final Product product,
                          final String titleID,
                          final String fromView,
                          final SubscriptionPresentationListener listener) {
        // Event type 10 is tracked before the purchase starts, using the product passed in; a null
        // product sends nothing.
        trackOnMoreInformationEvent(product, titleID, 10, fromView);
        _subscriptionManager.subscribe(product, titleID, new SubscriptionListener() {

            @Override
            public void callback(@Nullable Product subscription, @Nullable String titleID, @NonNull PurchaseCallbackType purchaseCallbackType) {
                if (PurchaseCallbackType.SUCCESS.equals(purchaseCallbackType)) {
                    trackOnMoreInformationEvent(subscription, titleID, 11, fromView);
                    // Also track the change to the subscribed state together with the acquisition success
                    trackOnMoreInformationEvent(subscription, titleID, 18, fromView);

                    // Clears the consumer IDs before notifyListeners runs below, so registered
                    // consumers are recorded again as having seen this success.
                    invalidateCaches();
                } else {
                    trackOnMoreInformationEvent(subscription, titleID, 12, fromView);
                }

                _canNotifyConsumers = true;

                // The caller's listener hears first; a listener that was also registered through
                // addListener is called twice for the same result.
                listener.onSubscribe(subscription, titleID, purchaseCallbackType);
                notifyListeners(subscription, titleID, purchaseCallbackType);
            }
        });
    }

    @Override
    public void subscribe(String skuID, final String fromView, final SubscriptionPresentationListener listener) {
        // Unlike the product overload, type 10 is tracked only inside the callback, from the
        // product the manager returns, as only the SKU is known here.
        _subscriptionManager.subscribe(skuID, new SubscriptionListener() {
            @Override
            public void callback(@Nullable Product subscription, @Nullable String titleID, @NonNull PurchaseCallbackType purchaseCallbackType) {
                trackOnMoreInformationEvent(subscription, titleID, 10, fromView);
                if (PurchaseCallbackType.SUCCESS.equals(purchaseCallbackType)) {
                    trackOnMoreInformationEvent(subscription, titleID, 11, fromView);
                    // Also track the change to the subscribed state together with the acquisition success
                    trackOnMoreInformationEvent(subscription, titleID, 18, fromView);
                    invalidateCaches();
                } else {
                    trackOnMoreInformationEvent(subscription, titleID, 12, fromView);
                }

                _canNotifyConsumers = true;
                listener.onSubscribe(subscription, titleID, purchaseCallbackType);
                notifyListeners(subscription, titleID, purchaseCallbackType);
            }
        });
    }

    /**
     * Needs all three managers set, since each is dereferenced without a null check. Clearing
     * _consumerIds lets every consumer be told again through beNotifiedFromPreviousSubscription.
     */
    private void invalidateCaches() {
        //Invalidate subscription caching.
        _subscriptionManager.invalidateCaches();
        //Invalidate issue caching.
        _issueManager.invalidateCaches();
        //Invalidate title caching.
        _titleManager.invalidateCaches();
        //Clear consumers cache.
        _consumerIds.clear();
    }

    private void notifyListeners(@Nullable Product subscription, @Nullable String titleID, @NonNull PurchaseCallbackType purchaseCallbackType) {
        for (SubscriptionPresentationListener obs : _presentationListeners) {
            obs.onSubscribe(subscription, titleID, purchaseCallbackType);
            // Recording a consumer's ID here marks it as having seen this result, so a later
            // beNotifiedFromPreviousSubscription call from it does not call it again.
            if (obs instanceof SubscriptionConsumer) {
                addConsumer((SubscriptionConsumer) obs);
            }
        }
    }

    @Override
    public void addListener(SubscriptionPresentationListener listener) {
        // Duplicates by equals are ignored, so a listener added twice is still notified once per
        // result by notifyListeners.
        if (!_presentationListeners.contains(listener)) {
            _presentationListeners.add(listener);
        }
    }

    @Override
    public void removeListener(SubscriptionPresentationListener listener) {
        if (_presentationListeners != null) {
            _presentationListeners.remove(listener);
        }
    }

    @Override
    public void beNotifiedFromPreviousSubscription(SubscriptionConsumer listener) {
        // Example: a failed purchase sets the flag; consumer A then calls here, its ID is added
        // and it is notified. A second call from A is skipped until a success clears the IDs.
        if (_canNotifyConsumers) {
            if (addConsumer(listener)) {
                listener.onNotifySubscriptionOccurred();
            }
        }
    }

    private boolean addConsumer(SubscriptionConsumer listener) {
        boolean addedConsumer = false;
        String listenerID = listener.getUniqueConsumerID();
        // Consumers are deduplicated by getUniqueConsumerID rather than by object, so two
        // instances reporting the same ID count as one.
        if (!_consumerIds.contains(listenerID)) {
            _consumerIds.add(listenerID);
            addedConsumer = true;
        }
        return addedConsumer;
    }

    /**
     * Does nothing for a null subscription, since its title IDs and SKU are read; the event is sent only
     * after the titles for those IDs have been retrieved.
     */
    public void trackOnMoreInformationEvent(@Nullable final Product subscription, @Nullable final String titleID, final int eventType, final String fromView) {
        if (subscription == null) {
            return;
        }
        _titleManager.retrieveTitlesByBundleIDs(subscription.getTitleIDs(), 1, false, 0, 0, new Callback<List<Title>>() {
            @Override
            public void callback(@Nullable List<Title> titles, int outputFlagsTitle, @NonNull ConnectionError error) {
                // The event is built and sent whatever ConnectionError the title lookup reports,
                // so titles may be null when passed to setTitlesRef.
                ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                ISKTracking.StoreEvent events = storeTrackingInterface.createKioskElementEvent()
                        .setTitlesRef(titles)
                        .setProductRef(subscription)
                        .setSkuRef(subscription.getSku())
                        .setCurrentViewName(fromView)
                        .setType(eventType);

                storeTrackingInterface.onTrackEvent(events);
            }
        });
    }

}
