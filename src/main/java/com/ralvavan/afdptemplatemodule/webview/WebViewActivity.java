/*
 * Shows a single web page, whose URL arrives as the ARG_URL extra, inside the collapsable store
 * kit activity's container. onCreate styles the status bar, locks smartphones to portrait and
 * reads the URL. buildUI then creates a WebViewModule, hooks its loading callbacks to the title
 * and the indeterminate progress indicator, and loads the URL. The lifecycle overrides forward
 * pause, resume and destroy to the web view. Back walks the web history before leaving, and Up
 * returns to the declared parent activity.
 */
package com.ralvavan.afdptemplatemodule.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.utils.view.StoreModelUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends StoreKitCollapsableActivity {
    /**
     * Intent extra keys for starting this activity; only ARG_URL is read here.
     */
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_URL = "ARG_URL";

    protected WebViewModule _webView;
    protected String _url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this comes
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        super.onCreate(savedInstanceState);
        Map<String, String> properties = new HashMap<>();

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An alpha of 100 out of 255 gives a semi-transparent black status bar.
            window.setStatusBarColor(Color.argb(100, 0, 0, 0));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (StoreModelUtils.isSmartphone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getIntent() != null) {
            // The URL also serves as the title until the page reports its own.
            _url = getIntent().getExtras().getString(ARG_URL);
            properties.put(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_PATH.name(), _url);
        }
        setTitle(_url);

        // The spinner is then shown and hidden by onPageLoadingStarted and onPageLoadingFinished.
        setProgressBarIndeterminate(true);
        buildUI();

    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return null;
    }

    protected void buildUI() {
        _webView = new WebViewModule(this);
        _webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _webView.setWebViewListener(new WebViewModule.WebViewListener() {

            @Override
            public void onPageLoadingUpdated(int progress) {

            }

            @Override
            public void onPageLoadingStarted() {
                setProgressBarIndeterminateVisibility(true);
            }

            @Override
            public void onPageLoadingFinished(String newTitle) {
                // Replaces the URL shown as title with the loaded page's title.
                setTitle(newTitle);
                setProgressBarIndeterminateVisibility(false);
            }
        });

        getContainer().addView(_webView);

        _webView.loadUrl(_url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web view's history first and leaves the activity only when there
        // is no page to return to.
        if (_webView != null && _webView.canGoBack()) {
            _webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_webView != null) {
            _webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports a "website" view to analytics on every resume, including the first display.
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("website");

        if (_webView != null) {
            _webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (_webView != null) {
            _webView.destroy();
            // Cleared so the null checks in onPause, onResume and onBackPressed skip a destroyed
            // view.
            _webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:

                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When this activity runs in another app's task, a new task with the parent's back
                // stack is built and this one finished. Otherwise the existing parent is brought
                // forward.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.from(this).addNextIntentWithParentStack(upIntent)
                            .startActivities();
                    finish();
                }
                else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
