package com.ralvavan.dp.kioskwidgets.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of the featured item web cells, kept by WebViewManager between two displays. It runs the
 * page's scripts and follows its links in place.
 */
public class AQWebView extends WebView {

    public AQWebView(Context context) {
        this(context, null);
    }

    public AQWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scripts run for every page loaded in this view.
        getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a link tap would hand the URL to another app instead of loading
        // it here.
        setWebViewClient(new WebViewClient());
    }
}
