/*
 * Shows a web link from the intent in a full-screen WebView, with a spinner over a dim backdrop
 * until the page loads. onCreate finishes at once when the WebLink extra is missing. Otherwise
 * buildUI assembles the views, rewrites remote PDF, DOC and PPT links to the Google Docs viewer
 * and starts loading. _urlToLoad holds the page currently expected, and only that page's
 * onPageFinished swaps the spinner for the web view and cancels a 10-second fallback. The WebView
 * is paused and resumed with the activity and destroyed in onDestroy.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.OnAnimationEndListener;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class LEWebViewFullScreenActivity extends AQReportableActivity implements OnAnimationEndListener {
	public static String EXTRA_WEB_LINK = "WebLink";
	/**
	 * This handler is static and shared, but pageInitializer is removed before its only post, so
	 * each instance keeps at most one fallback pending.
	 */
	private static final Handler _handler = SafeHandler.getInstance().createHandler();

	private FrameLayout _rootLayout;
	private RemoveableLinearLayout _webViewLayoutAnim;
	private WebView _webView;
	private ProgressBar _progressBar;
	private String _url;
	/**
	 * This value changes with every link followed inside the page, while _url keeps the address
	 * first loaded.
	 */
	private String _urlToLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_url = null;
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			_url = extra.getString(EXTRA_WEB_LINK);
			_urlToLoad = _url;
		}

		if (_url != null) {
			buildUI();
		} else {
			finish();
		}
	}

	protected void buildUI() {
		_rootLayout = new FrameLayout(this);
		_rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Alpha 96 of 255 over black dims whatever lies behind while only the spinner is showing.
		_rootLayout.setBackgroundColor(Color.argb(96, 0, 0, 0));

		_webViewLayoutAnim = new RemoveableLinearLayout(this);
		_webViewLayoutAnim.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_webViewLayoutAnim.setOnAnimationEnd(this);

		_webView = new WebView(this);
		_webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		WebViewConfiguration.applyHTML5Configuration(_webView);

		// Enable the web view's built-in zoom controls
		WebSettings settings = _webView.getSettings();
		settings.setBuiltInZoomControls(true);

		_webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only the awaited URL counts, compared while ignoring case. Other pages finishing
				// leave the spinner in place.
				if (_urlToLoad.equalsIgnoreCase(url)) {
					_handler.removeCallbacks(pageInitializer);
					showWebView();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link tapped inside the page loads in this same WebView, with the spinner
				// shown and the new URL becoming the one awaited.
				showProgressPageLoading();
				_urlToLoad = url;
				view.loadUrl(url);
				return true;
			}
		});
		_webView.setWebChromeClient(new WebChromeClient());
		_webViewLayoutAnim.addView(_webView);

		_progressBar = new ProgressBar(this);
		_progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		_progressBar.setBackgroundResource(R.drawable.afdpreaderengine_background_waiting);
		int dip = Pixels.convertPixelsToDips(8);
		_progressBar.setPadding(dip, dip, dip, dip);
		_progressBar.setIndeterminate(true);
		_rootLayout.addView(_progressBar);

		setContentView(_rootLayout);
		// Links that start with http, https or ftp and end in .pdf, .doc or .ppt are prefixed with
		// the embedded viewer address. The checks are case-sensitive. _urlToLoad follows the
		// change so that onPageFinished matches the wrapped address.
		if ((_url.endsWith(".pdf") || _url.endsWith(".doc") || _url.endsWith(".ppt")) && (_url.startsWith("http://") || _url.startsWith("https://") || _url.startsWith("ftp://"))) {
			_url = "https://docs.google.com/viewer?embedded=true&url=" + _url;
			_urlToLoad = _url;
		}
		_webView.loadUrl(_url);
		_handler.removeCallbacks(pageInitializer);
		// If the awaited page has not finished after 10000 ms, pageInitializer runs
		// showProgressPageLoading, which attaches the web view behind the spinner so that partial
		// content becomes visible.
		_handler.postDelayed(pageInitializer, 10000);
	}

	Runnable pageInitializer = new Runnable() {
		@Override
		public void run() {
			showProgressPageLoading();
		};
	};

	public void showProgressPageLoading() {
		// Show page is loading
		int dip = Pixels.convertPixelsToDips(8);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		// The spinner moves to the top center with a negative top margin. The web view goes in at
		// index 0 and the spinner at the end, so the spinner stays on top.
		params.setMargins(0, -dip, 0, 0);
		_progressBar.setLayoutParams(params);
		_progressBar.setPadding(dip, dip, dip, dip);
		if (_webViewLayoutAnim.getParent() == null){
			_rootLayout.addView(_webViewLayoutAnim, 0);
		}
		if (_progressBar.getParent() == null){
			_rootLayout.addView(_progressBar, _rootLayout.getChildCount());
		}
	}

	public void showWebView() {
		// Show page is loaded
		_rootLayout.removeView(_progressBar);
		if (_webViewLayoutAnim.getParent() == null){
			_rootLayout.addView(_webViewLayoutAnim);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
	public void onFinishedAppear(View sender) {
		// When the web view layout reports that it has finished appearing, the dim backdrop
		// becomes solid white.
		_rootLayout.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onFinishedDisappear(View sender) {
	}

	@Override
	protected void onPause() {
		pauseWebView();
		super.onPause();
	}

	@Override
	protected void onResume() {
		resumeWebView();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (_webView != null) {
			// The client is detached and loading is stopped before the view is removed and
			// destroyed. The null check covers the case where onCreate finished without calling
			// buildUI.
			_webView.setWebViewClient(null);
			_webView.stopLoading();
			_webViewLayoutAnim.removeView(_webView);
			_webView.destroy();
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void pauseWebView() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			_webView.onPause();
		}
	}

	@SuppressLint("NewApi")
	private void resumeWebView() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			_webView.onResume();
		}
	}

}
