/*
 * Declares one accessor per kiosk service, so callers depend on the service interfaces rather than
 * on their implementations.
 */
package com.ralvavan.dp.kioskkit.service;

import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.restore.interfaces.RestoreServiceInterface;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

public interface KioskKitServiceFactoryInterface
{
    /**
     * KioskKitServiceFactoryImpl returns the same cached instance on each call, so callers should
     * not expect a fresh service.
     */
    CategoryServiceInterface getCategoryService();

    IssueServiceInterface getIssueService();

    TitleServiceInterface getTitleService();

    FeaturedItemServiceInterface getFeaturedItemService();

    AccountServiceInterface getAccountService();

    SubscriptionServiceInterface getSubscriptionService();

    RestoreServiceInterface getRestoreService();
}
