/*
 * Declares the restore facade: setters for the issue, title and subscription managers and the
 * restore service, a restore call that reports progress to a RestoreProgressionListener, access to
 * the SKUs that failed, and registration of listeners for the final result. A RestoreConsumer,
 * identified by a unique ID, can ask afterwards to be told once that a restore took place.
 */
package com.ralvavan.dp.kioskwidgets.presentation.restore;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.presentation.consumer.EntityConsumer;

import java.util.List;

public interface RestorePresentationInterface {

    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);

    void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager);

    void setRestoreServiceInterface(RestoreServiceInterface restoreServiceInterface);

    void restorePurchase(RestoreProgressionListener listener);

    List<String> getSkuListFailed();

    void addListener(RestorePresentationListener listener);

    void removeListener(RestorePresentationListener listener);

    void beNotifiedFromPreviousRestoration(RestoreConsumer listener);

    interface RestorePresentationListener {

        void onPurchasesRestored(ConnectionError connectionError);
    }

    interface RestoreConsumer extends EntityConsumer {
        void onNotifyRestoreOccurred();
    }
}
