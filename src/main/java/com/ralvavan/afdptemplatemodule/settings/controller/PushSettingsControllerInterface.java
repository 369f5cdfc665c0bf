package com.ralvavan.afdptemplatemodule.settings.controller;

/**
 * Contract between the settings views and the push layer: two switches, each with a getter reading
 * the current subscription state.
 */
public interface PushSettingsControllerInterface {

    /**
     * Indicates if push notifications is enabled.
     *
     * @return Returns if push notifications is enabled.
     */
    boolean isPushNotificationEnabled();

    /**
     * Activate or not the textual push notifications.
     *
     * @param isActivated
     *            Indicates if preference is activated or not.
     */
    void activateTextualPush(boolean isActivated);

    /**
     * Indicates if automatic download is enabled.
     *
     * @return Returns indication if automatic download is enabled or not.
     */
    boolean isAutomaticDownloadEnabled();

    /**
     * Set if automatic download is enabled.
     *
     * @param enable
     *            Indication if automatic download is enabled.
     */
    void setAutomaticDownloadEnabled(boolean enable);
}
