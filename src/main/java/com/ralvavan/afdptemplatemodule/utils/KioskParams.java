package com.ralvavan.afdptemplatemodule.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.R;

/**
 * Static accessors for app-level feature flags and styling, read from resources on each call so
 * resource qualifiers such as orientation can apply.
 */
public class KioskParams {

    /**
     * Hard-coded: covers are never vertical, whatever context is passed.
     */
    public static boolean isIssueViewCoverVertical(Context applicationContext) {
        return false;
    }

    public static Drawable getActionBarTabIconClipping(Context applicationContext) {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    public static Drawable getClippingItemCheckedIcon(Context applicationContext) {
        Drawable res = applicationContext.getResources().getDrawable(R.drawable.afdpkw_clipping_item_checked_selector);
        // MULTIPLY tints the selector by the configured color; the same filter is attached to the
        // drawable that getDrawable returns.
        res.setColorFilter(getClippingItemCheckedIconColorFilter(applicationContext), PorterDuff.Mode.MULTIPLY);
        return res;
    }

    public static int getClippingItemCheckedIconColorFilter(Context applicationContext) {
        return applicationContext.getResources().getColor(R.color.clipping_item_cheked_icon_colorfilter);
    }

    public static Drawable getClippingItemBackground(Context applicationContext) {
        Drawable res = applicationContext.getResources().getDrawable(R.drawable.afdpkw_clipping_item_bacground_selector);
        // SRC_ATOP paints the filter color over the drawable's opaque pixels only, keeping its
        // shape.
        res.setColorFilter(getClippingItemBackgroundColorFilter(applicationContext), PorterDuff.Mode.SRC_ATOP);
        return res;
    }

    public static int getClippingItemBackgroundColorFilter(Context applicationContext) {
        // Keeps the RGB of the resource color but forces alpha to 127, about half opacity; e.g.
        // opaque red 0xFFFF0000 becomes 0x7FFF0000.
        int colorFilter = applicationContext.getResources().getColor(R.color.clipping_item_background_colorfilter);
        return Color.argb(127, Color.red(colorFilter), Color.green(colorFilter), Color.blue(colorFilter));
    }

	
	/* 
     * ======================================================
	 * BOOLEAN
	 * ======================================================
	 */

    public static boolean isPushEnabled(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.app_is_push_enable);
    }

    public static boolean isPushSettingsByTitleEnabled(Context applicationContext) {
        // Per-title push settings also require push to be enabled overall; either flag false
        // returns false.
        return applicationContext.getResources().getBoolean(R.bool.app_is_push_enable)
                && applicationContext.getResources().getBoolean(R.bool.afsmt_is_push_settings_by_title_enable);
    }

    public static boolean isNavigationClippingTabEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.reader_clipping_enable);
    }

    public static boolean isReaderZoomEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.reader_zoom_enable);
    }

    public static boolean isLandscape(Context applicationContext) {
        Configuration configuration = applicationContext.getResources().getConfiguration();
        // Only the landscape value counts; square or undefined orientation gives false.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRestoreEnable(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.app_is_restore_enable);
    }

    public static boolean doesAppContainStoreModel(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.app_contain_storemodel);
    }

    public static boolean isPaletteEnable(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.app_is_palette_enable);
    }

    /**
     * Permit to know whether the account feature is enabled or not in the application
     *
     * @param applicationContext instance of the context
     *
     * @return TRUE so that the account feature is enabled, FALSE otherwise
     */
    public static boolean isAccountEnable(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.afsmt_account_enable);
    }

    /**
     * Permit to know whether the account is able to create or not
     *
     * @param applicationContext instance of the context
     *
     * @return TRUE so that the account can be created in the application context, FALSE otherwise
     */
    public static boolean canCreateAccount(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.afsmt_create_account_enable);
    }

    public static boolean isSearchEnable(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.activate_search);
    }

    public static boolean isReaderFitInBestLayoutEnable(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.reader_fit_in_best_layout);
    }

    public static boolean isPlaceholderBackgroundEnable(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.placeholder_background_enable);
    }

    public static boolean isPurchaseConsumable(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.app_consumable_purchase_enable);
    }

    public static boolean isAnalyticsEnable(Context applicationContext) {
        // Reads the default value of the analytics option from resources, not any choice stored by
        // the user.
        return applicationContext.getResources().getBoolean(R.bool.app_analytics_option_enable_default_value);
    }

    public static boolean isAnalyticsSettingsViewEnable(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.app_analytics_settings_view_enable);
    }

    public static boolean isAnalyticsPopupViewEnable(Context applicationContext) {
        return applicationContext.getResources().getBoolean(R.bool.app_analytics_popup_view_enable);
    }

    /**
     * Permit to know whether resetting password by URL will be available
     *
     * @param applicationContext instance of the context
     *
     * @return TRUE if a forgot password URL is set, FALSE otherwise
     */
    public static boolean canResetPasswordByURL(Context applicationContext) {
        // An empty or blank-length URL resource means the reset-by-URL option is off.
        return !TextUtils.isEmpty(applicationContext.getString(R.string.afsmt_forgot_password_url));
    }

    /**
     * Permit to get the forgot password mode.
     *
     * @param applicationContext instance of the context
     *
     * @return the forgot password mode
     */
    public static int getResetPasswordMode(Context applicationContext) {
        // The meaning of each integer mode is decided by callers.
        return applicationContext.getResources().getInteger(R.integer.afsmt_forgot_password_mode);
    }

    /*
     * ==============================================
     * STR
     * ===============================================
     */
    public static String getReaderGuiPath(Context applicationContext) {
        return applicationContext.getResources().getString(R.string.afsmt_reader_gui_path);
    }

    public static boolean hasLegalUrl(Context applicationContext) {
        // Only checks that the legal URL resource is non-empty; the URL's format is not checked.
        return !TextUtils.isEmpty(applicationContext.getResources().getString(R.string.afsmt_legals_url));
    }

    /**
     * Permit to know whether the application can contact the customer support or not
     *
     * @param applicationContext instance of the context
     *
     * @return TRUE so that the application can contact the customer support, FALSE otherwise
     */
    public static boolean canContactSupport(Context applicationContext) {
        // Support contact is considered available whenever the help email resource is non-empty.
        return !TextUtils.isEmpty(applicationContext.getResources().getString(R.string.afsmt_need_help_email));
    }

}
