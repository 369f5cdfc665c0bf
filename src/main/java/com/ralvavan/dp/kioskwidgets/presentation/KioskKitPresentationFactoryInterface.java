/*
 * Declares the five accessors through which callers obtain the subscription, search, category,
 * account and restore presentations without depending on their implementation classes.
 */
package com.ralvavan.dp.kioskwidgets.presentation;

import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.search.SearchPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;

/**
 * The implementation shown returns one cached object per accessor, so repeated calls on the same
 * factory yield the same presentation along with any dependencies already injected into it.
 */
public interface KioskKitPresentationFactoryInterface {

    /**
     * @return Subscription Presentation
     */
    SubscriptionPresentationInterface getSubscriptionPresentation();

    /**
     * @return Search Presentation
     */
    SearchPresentationInterface getSearchPresentation();

    /**
     * @return Category Presentation
     */
    CategoryPresentationInterface getCategoryPresentation();

    /**
     * @return Account Presentation
     */
    AccountPresentationInterface getAccountPresentation();

    /**
     * @return Restore Presentation
     */
    RestorePresentationInterface getRestorePresentation();
}
