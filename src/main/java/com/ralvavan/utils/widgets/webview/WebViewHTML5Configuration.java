package com.ralvavan.utils.widgets.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings a WebView needs for HTML5 content: JavaScript, DOM storage, databases, media without a
 * user gesture, and pages laid out on a wide viewport.
 */
public class WebViewHTML5Configuration {

    @SuppressLint("SetJavaScriptEnabled")
    public static void applyHTML5Configuration(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Lays the page out on the viewport its meta tag asks for, zoomed out to fit the view's
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets pages start audio and video without a tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }
}
