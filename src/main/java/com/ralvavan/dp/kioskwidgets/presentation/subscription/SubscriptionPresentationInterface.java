package com.ralvavan.dp.kioskwidgets.presentation.subscription;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.presentation.consumer.EntityConsumer;

/**
 * Presentation inteface specially provided for subscription needs
 */
public interface SubscriptionPresentationInterface {
    /**
     * Set issue manager
     *
     * @param issueManager manager
     */
    void setIssueManager(IssueManagerInterface issueManager);

    /**
     * Set title manager
     *
     * @param titleManager manager
     */
    void setTitleManager(TitleManagerInterface titleManager);

    /**
     * Set subscription manager
     *
     * @param subscriptionManager manager
     */
    void setSubscriptionManager(SubscriptionManagerInterface subscriptionManager);

    /**
     * Délégate subscription action to the {@link com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface}
     * Notify the given listener and the registered listeners of the result.
     *
     * @param subscription
     * @param listener
     */
    void subscribe(final Product subscription, final String titleID, final String fromView, SubscriptionPresentationListener listener);

    /**
     * Délégate subscription action to the SubscriptionManagerInterface
     * Notify the given listener and the registered listeners of the result.
     *
     * @param skuId skuId
     * @param listener
     */
    void subscribe(final String skuId, final String fromView, SubscriptionPresentationListener listener);

    /**
     * Add SubscriptionPresentationListener
     *
     * @param listener listener
     */
    void addListener(SubscriptionPresentationListener listener);

    /**
     * Remove SubscriptionPresentationListener
     *
     * @param listener listener
     */
    void removeListener(SubscriptionPresentationListener listener);

    /**
     * To be notify when a subscription may occured.
     *
     * @param listener listener
     */
    void beNotifiedFromPreviousSubscription(SubscriptionConsumer listener);

    /**
     * To be used for subscription handling more simplier across widgets
     */
    public interface SubscriptionPresentationListener {

        /**
         * Warn when a subscription occured.
         */
        void onSubscribe(@Nullable Product subscription, @Nullable String titleID, @NonNull PurchaseCallbackType purchaseCallbackType);

    }

    /**
     * A consumer that may be created after a subscription has happened and still needs to learn
     * about it.
     */
    public interface SubscriptionConsumer extends EntityConsumer {

        /**
         * Dispatch notification whether a subscription occured before the initialisation of this consumer.
         */
        void onNotifySubscriptionOccurred();
    }
}
