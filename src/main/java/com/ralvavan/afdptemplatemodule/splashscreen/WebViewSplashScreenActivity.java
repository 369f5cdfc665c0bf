/*
 * Empty WebViewActivity subclass that gives the splash screen's legal link its own activity.
 */
package com.ralvavan.afdptemplatemodule.splashscreen;

import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;

public class WebViewSplashScreenActivity extends WebViewActivity {


}
