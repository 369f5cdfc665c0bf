package com.ralvavan.afdptemplatemodule.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view of the in-app web pages: scripts on, links kept inside the view, and the loading of each
 * page reported to a WebViewListener.
 */
public class WebViewModule extends WebView {

    /**
     * The listener may be null, so every callback checks it first.
     */
    protected WebViewListener _webViewListener;

    public WebViewModule(Context context) {
        this(context, null);
    }

    public WebViewModule(Context context, AttributeSet attrs) {
        super(context, attrs);

        // DOM storage is off by default in WebView, so pages using localStorage need it switched
        // on.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this view, so back walks them through the web history.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The listener hears of each page start, including every link followed inside the
                // view.
                super.onPageStarted(view, url, favicon);
                if (_webViewListener != null) {
                    _webViewListener.onPageLoadingStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (_webViewListener != null) {
                    // A page without a title keeps its address as title.
                    String title = view.getTitle();
                    // An empty title is treated like a missing one, so the listener never gets an
                    // empty string.
                    _webViewListener.onPageLoadingFinished(title == null || title.isEmpty() ? url : title);
                }
            }
        });

        // Progress comes only through the chrome client, because WebViewClient does not report it.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (_webViewListener != null) {
                    // The value is passed on unchanged, from 0 to 100.
                    _webViewListener.onPageLoadingUpdated(newProgress);
                }
            }
        });
    }

    /**
     * There is one listener, and a new one replaces the old. Null silences all callbacks.
     */
    public void setWebViewListener(WebViewListener listener) {
        _webViewListener = listener;
    }

    /**
     * Loading steps of the page shown.
     */
    public interface WebViewListener {

        /**
         * @param progress loading progress, 0 to 100
         */
        void onPageLoadingUpdated(int progress);

        void onPageLoadingStarted();

        void onPageLoadingFinished(String newTitle);
    }
}
