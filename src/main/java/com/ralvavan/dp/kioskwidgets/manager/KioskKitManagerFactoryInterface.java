/*
 * Access point for the four kiosk managers: issues, categories, titles and subscriptions.
 * Implementations decide how each manager is created and whether repeated calls return the same
 * instance.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

public interface KioskKitManagerFactoryInterface {

    IssueManagerInterface getIssueManager();

    CategoryManagerInterface getCategoryManager();

    TitleManagerInterface getTitleManager();

    SubscriptionManagerInterface getSubscriptionManager();

}
