package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.afdptemplatenextgen.R;

/**
 * Drawer type "Website": opens the app's website (afsmt_website_url) in the web view activity,
 * over the current screen; no fragment is swapped in.
 */
public class DefaultExternalWebViewFragmentType extends DrawerItemFragmentType {

    public DefaultExternalWebViewFragmentType(String drawerNavigationItemKey) {
        super(drawerNavigationItemKey);
    }

    @Override
    public Fragment createFragmentOrExecuteAction(String drawerNavigationItemlabel) {
        // This is the application context, not an activity, so starting from it needs a new-task
        // flag.
        Context context = ModuleKioskApplication.getInstance();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.ARG_URL, context.getString(R.string.afsmt_website_url));
        // The drawer label becomes the web screen's title.
        intent.putExtra(WebViewActivity.ARG_TITLE, drawerNavigationItemlabel);
        // Started from the application context, hence a task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Null means nothing replaces the current content.
        return null;
    }

    @Override
    public boolean isVisibleOnDrawer() {
        // An empty website URL hides the entry, so the web screen is never started without an
        // address.
        return !TextUtils.isEmpty(ModuleKioskApplication.getInstance().getString(R.string.afsmt_website_url));
    }
}
