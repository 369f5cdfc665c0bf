package com.ralvavan.utils.debug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Debug screen showing a page in a bare WebView (JavaScript and DOM storage on), without the
 * reader around it; the page is given under "extra_url".
 */
public class PureWebViewActivity extends Activity
{
    public static final String EXTRA_URL = "extra_url";

    private WebView _webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _webView = new WebView(this);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setDomStorageEnabled(true);
        _webView.getSettings().setAllowFileAccess(true);
        // Without a WebViewClient, links would open in a browser instead of this WebView.
        _webView.setWebViewClient(new WebViewClient());
        setContentView(_webView);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL the page stays blank.
        if (url != null)
        {
            _webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back walks the page history first and leaves the screen only from its first page.
        if (_webView.canGoBack())
        {
            _webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }
}
