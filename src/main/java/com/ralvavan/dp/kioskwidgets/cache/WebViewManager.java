/*
 * Keeps WebView instances in a process-wide CacheService keyed by string, so a view can be looked
 * up, pooled or stored again by key. Blank keys are never passed to the cache: lookups with one
 * return null and stores are ignored. Views can also be dropped by value, or all at once for a
 * given Context, so views tied to one screen can be released together.
 */
package com.ralvavan.dp.kioskwidgets.cache;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;
import com.ralvavan.utils.cache.CacheService;

import java.util.Map;

public class WebViewManager
{
    private static WebViewManager _webViewManager;

    private CacheService<String, WebView> _webCellViewCache;

    private WebViewManager()
    {
        // The last factor is a long literal, so 3600 * 1000 is computed as an int (3,600,000) and
        // then multiplied as a long, giving 3,600,000,000, which would overflow an int.
        _webCellViewCache = new CacheService<String, WebView>(4, 3600 * 1000 * 1000L);
    }

    public static WebViewManager getInstance()
    {
        // Created lazily on the first call, and the same instance is returned afterwards.
        if (_webViewManager == null)
        {
            _webViewManager = new WebViewManager();
        }
        return _webViewManager;
    }

    /**
     * Retrieves WebView mapped for a key
     * 
     * @param key
     */
    public WebView getWebView(String key)
    {
        // Null and empty keys both return null without touching the cache.
        if (!TextUtils.isEmpty(key))
        {
            WebView view = _webCellViewCache.get(key);
            return view;
        }
        return null;
    }

    /**
     * Pools WebView mapped for a key
     * 
     * @param key
     */
    public WebView poolWebView(String key)
    {
        if (!TextUtils.isEmpty(key))
        {
            // Uses the cache's pool operation rather than get; blank keys return null here as
            // well.
            WebView view = _webCellViewCache.pool(key);
            return view;
        }
        return null;
    }

    /**
     * Sets mapped entry for a key and a WebView
     * 
     * @param key
     * @param webView
     */
    public void cacheWebView(String key, WebView webView)
    {
        // A blank key makes this a no-op, so the view is not cached.
        if (!TextUtils.isEmpty(key))
        {
            _webCellViewCache.put(key, webView);
        }
    }

    /**
     * Deletes mapped entries for a WebView
     * 
     * @param webView
     */
    public void remove(AQWebView webView)
    {
        // Removes entries by their value, so every key mapped to this view is affected.
        _webCellViewCache.removeValue(webView);
    }

    public void clear(Context context)
    {
        for (Map.Entry<String, WebView> entry : _webCellViewCache.getAll().entrySet())
        {
            // Contexts are compared by identity, so only views created with this exact Context
            // instance are removed.
            if (entry.getValue().getContext() != null && entry.getValue().getContext() == context)
            {
                _webCellViewCache.removeKey(entry.getKey());
            }
        }
    }

    public boolean isEmpty()
    {
        // Also reports empty if the cache field is null.
        return (_webCellViewCache == null || _webCellViewCache.size() == 0);
    }
}
