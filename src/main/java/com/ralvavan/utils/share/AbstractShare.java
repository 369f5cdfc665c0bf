package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralvavan.utils.share.ShareServiceFactory.ShareServiceEnum;

/**
 * Base of the share implementations, from the activity that shares.
 */
public abstract class AbstractShare implements IShare {

    protected Activity _activity;

    public AbstractShare(Activity activity) {
        _activity = activity;
    }

    /**
     * True when the app of the service is installed.
     */
    protected boolean isInstalled(ShareServiceEnum service) {
        // A service with no app package counts as not installed.
        if (service.getPackageName() == null) {
            return false;
        }
        try {
            // This throws NameNotFoundException when no package of that name is installed.
            _activity.getPackageManager().getPackageInfo(service.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the app, in the store app or else in the browser.
     */
    protected void startMarket(String packageName) {
        try {
            _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles market: links; the same page then opens on the web.
            _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
