/*
 * Declares per-title push-notification settings: querying subscribed titles and the subscription
 * state through a listener nested in PushSettingsTitleItemController, and subscribing or
 * unsubscribing one title by its ID.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;

public interface PushSettingsTitleControllerInterface
{

    void getSubscribedTitles(final PushSettingsTitleItemController.PushSettingsTitleItemListener listener);

    void isSubscribeToNotif(final PushSettingsTitleItemController.PushSettingsTitleItemListener listener);

    void subscribeToNotificationByTitle(final String titleId);

    void unsubscribeToNotificationByTitle(final String titleId);
}
