package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings a web view of the reader needs to show HTML5 content: script, DOM storage and
 * database, local file access (the files and the files they reference) and media that
 * start without a tap.
 */
public class WebViewConfiguration
{
	@SuppressLint("SetJavaScriptEnabled")
	public static void applyHTML5Configuration(WebView webView)
	{
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowContentAccess(true);
		settings.setDefaultTextEncodingName("UTF-8");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			settings.setAllowFileAccessFromFileURLs(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
	}
}
