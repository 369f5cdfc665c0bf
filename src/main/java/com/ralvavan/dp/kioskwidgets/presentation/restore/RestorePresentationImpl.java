/*
 * Runs a purchase restore through the restore service and reports it two ways: step by step to the
 * caller's RestoreProgressionListener, and as a final result to every registered
 * RestorePresentationListener. When the restore ends with NoError it refreshes the user library,
 * invalidates the subscription, issue and title caches, and lets consumers keyed by unique ID be
 * told once that a restore happened. The three managers and the restore service are set once at
 * startup, and all four must be present before restorePurchase runs, because its callbacks use
 * them without null checks.
 */
package com.ralvavan.dp.kioskwidgets.presentation.restore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.RestorePurchasesListener;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of {@link RestorePresentationInterface}.
 */
public class RestorePresentationImpl implements RestorePresentationInterface {

    private static final String NO_PRODUCT_FOUND_MSG = "no product found for sku";

    /* Manager */
    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;
    private SubscriptionManagerInterface _subscriptionManager;
    private RestoreServiceInterface  _restoreService;

    /**
     * Copy-on-write lists let notifyListeners iterate over a snapshot, so a listener added or
     * removed during notification does not disturb the loop.
     */
    private CopyOnWriteArrayList<RestorePresentationListener> _restoreListeners = new CopyOnWriteArrayList<RestorePresentationListener>();
    /**
     * Unique IDs of the consumers already told about the latest successful restore;
     * invalidateCaches clears it, so each consumer is told at most once per restore.
     */
    private CopyOnWriteArrayList<String> _consumers = new CopyOnWriteArrayList<>();

    /**
     * Only ever set to true, after the first restore that ends with NoError; from then on
     * beNotifiedFromPreviousRestoration can notify consumers that ask late.
     */
    private boolean _canNotifyConsumers = false;
    /**
     * SKUs whose transaction failed during the current restore; cleared at the start of each
     * restorePurchase.
     */
    private List<String> _skuListFailed = new ArrayList<>();

    /**
     * Keeps the first manager given; a later call leaves it in place and only prints a stack
     * trace, nothing is thrown.
     */
    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        if (_issueManager == null) {
            _issueManager = issueManager;
        } else {
            new RuntimeException(
                    "KioskKit Issue Manager " + String.valueOf(_issueManager.getClass()) + " has already been set." + " Set this manager only once when" +
                            " application is starting.").printStackTrace();
        }
    }

    /**
     * Same set-once rule as setIssueManager.
     */
    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        if (_titleManager == null) {
            _titleManager = titleManager;
        } else {
            new RuntimeException(
                    "KioskKit Title Manager " + String.valueOf(_titleManager.getClass()) + " has already been set." + " Set this manager only once when" +
                            " application is starting.").printStackTrace();
        }
    }

    /**
     * Same set-once rule as setIssueManager.
     */
    @Override
    public void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager) {
        if (_subscriptionManager == null) {
            _subscriptionManager = subscriptionManager;
        } else {
            new RuntimeException(
                    "KioskKit Subscription Manager " + String.valueOf(_subscriptionManager.getClass()) + " has already been set." + " Set this manager only" +
                            " " + "once when application is starting.").
                    printStackTrace();
        }
    }

    /**
     * Same set-once rule as setIssueManager, applied to the restore service.
     */
    @Override
    public void setRestoreServiceInterface(RestoreServiceInterface restoreService) {

        if (_restoreService == null)
            _restoreService = restoreService;
        else
            new RuntimeException(
                    "KioskKit Restore Service " + String.valueOf(_restoreService.getClass()) + " has already been set." + " Set this service only " +
                            "once when application is starting.").printStackTrace();
    }

    @Override
    public void restorePurchase(final RestoreProgressionListener listener) {

        // Clearing first means getSkuListFailed reflects only the restore started here.
        _skuListFailed.clear();

        _restoreService.restore(
                new RestorePurchasesListener() {
                    @Override
                    public void onTransactionRestoringFailed(TransactionData transaction, int index, int totalSize, ConnectionError connectionError) {
                        // A failed transaction is still counted as progress, reported with success
                        // false.
                        _skuListFailed.add(transaction.getSku());
                        // The service's 0-based index becomes a 1-based position: index 0 of
                        // totalSize 3 is reported as 1 of 3.
                        listener.onProgress(false, index + 1, totalSize);
                    }

                    @Override
                    public void onAllTransactionsRetrieved(List<TransactionData> transactionDatas, ConnectionError connectionError) {
                        // A null list is reported as zero items, and the service's error is passed
                        // through unchanged.
                        int skuSize = 0;
                        if (transactionDatas != null)
                            skuSize = transactionDatas.size();

                        listener.onRestoreStart(skuSize, connectionError);
                    }

                    @Override
                    public void onTransactionRestoring(TransactionData transaction, int index, int totalSize) {
                        listener.onProgress(true, index + 1, totalSize);
                    }

                    @Override
                    public void onAllTransactionsRestored(ConnectionError error) {
                        // The caller's listener hears the result whatever the error; everything
                        // below runs only for NoError.
                        listener.onPurchasesRestored(error);
                        // The library refresh hands in an empty callback, so its result is
                        // discarded.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            // refresh the user library with the display flags 259
                            _issueManager.retrieveIssueKioskListFromUserLibrary(
                                    259,
                                    -1, -1, null, new Callback<List<IssueKiosk>>() {
                                        @Override
                                        public void callback(@Nullable List<IssueKiosk> output, int flags, @NonNull ConnectionError error) {}
                                    });
                            // Set before caches are invalidated and listeners notified, so that
                            // consumers asking later are also told.
                            _canNotifyConsumers = true;
                            // Order matters: invalidateCaches clears the consumer IDs, then
                            // notifyListeners re-adds the listeners that are consumers, so those
                            // listeners, already told through onPurchasesRestored, are not told a
                            // second time through beNotifiedFromPreviousRestoration.
                            invalidateCaches();
                            notifyListeners(error);
                        }
                    }
                }
        );
    }

    @Override
    public List<String> getSkuListFailed() {
        // Returns the live list rather than a copy, so its contents change when the next restore
        // starts.
        return _skuListFailed;
    }

    @Override
    public void addListener(RestorePresentationListener listener) {
        // Duplicates, by equals, are ignored, so each listener hears a result once.
        if (!_restoreListeners.contains(listener))
            _restoreListeners.add(listener);

    }

    @Override
    public void removeListener(RestorePresentationListener listener) {
        if (_restoreListeners != null)
            _restoreListeners.remove(listener);
    }

    private void notifyListeners(ConnectionError connectionError) {
        for (RestorePresentationListener restorePresentationListener : _restoreListeners) {
            restorePresentationListener.onPurchasesRestored(connectionError);

            // Listeners that are also consumers are recorded here so a later
            // beNotifiedFromPreviousRestoration skips them.
            if (restorePresentationListener instanceof RestoreConsumer)
                addConsumer((RestoreConsumer) restorePresentationListener);
        }
    }

    @Override
    public void beNotifiedFromPreviousRestoration(RestoreConsumer consumer) {

        // Before any successful restore this does nothing, and the consumer is not queued for
        // later.
        if (_canNotifyConsumers) {
            boolean added = addConsumer(consumer);
            if (added)
                consumer.onNotifyRestoreOccurred();
        }
    }

    /**
     * Returns true only when the consumer's ID was not yet recorded; consumers are compared by
     * getUniqueConsumerID, so two objects with the same ID count as one.
     */
    private boolean addConsumer(RestoreConsumer consumer) {
        boolean added = false;
        String consumerId = consumer.getUniqueConsumerID();
        if (!_consumers.contains(consumerId)) {
            _consumers.add(consumerId);
            added = true;
        }
        return added;
    }

    /**
     * Clears the three manager caches and the record of notified consumers, so every consumer can
     * be told once about this new restore.
     */
    private void invalidateCaches() {
        _subscriptionManager.invalidateCaches();
        _issueManager.invalidateCaches();
        _titleManager.invalidateCaches();
        _consumers.clear();
    }

}
