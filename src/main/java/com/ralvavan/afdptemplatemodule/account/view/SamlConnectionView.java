package com.ralvavan.afdptemplatemodule.account.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.view.listener.AccountListener;
import com.ralvavan.afdptemplatemodule.controller.SamlConnectionControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.utils.Internet;

/**
 * Connection view of the SAML connection in order to connect a user into the app.
 * The connection is handled by a webview and the result is given back to the View thanks to
 * javascript console log.
 */
public class SamlConnectionView extends android.widget.FrameLayout {

    /**
     * False until the first page finishes loading. The first finished page is the connection page
     * itself; every later one is read as a response.
     */
    private boolean _urlConnectionLoaded;

    // VIEWS
    /**
     * Web view which receive the SAML url connection request
     */
    private WebView _webView;
    /**
     * Error message displayed when the connection fails
     */
    private TextView _errorMessage;
    /**
     * Overlay displayed over the webView while reading the connection response
     */
    private FrameLayout _overlay;
    /**
     * View displayed if there is no valid answer to connect to the SAML url
     */
    private BaseListNoContentItemView _noContent;


    //MVC
    private SamlConnectionControllerInterface _samlConnectionController;
    private AccountListener _accountListener;

    public SamlConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * init runs more than once through the chained constructors. It only resets the flag and
     * fetches the controller again.
     */
    public SamlConnectionView(Context context) {
        this(context, null);
        init();
    }

    public SamlConnectionView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
        init();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // VIEWS INITIALISATION
        _webView = (WebView) findViewById(R.id.connectionWebView);
        _overlay = (FrameLayout) findViewById(R.id.overlay);
        _errorMessage = (TextView) findViewById(R.id.error_tv);
        _noContent = (BaseListNoContentItemView) this.findViewById(R.id.no_content_view);

        // Set web view to debug mode for debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging is turned on only for debuggable builds on KitKat or later, where
            // the API exists.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set before the WebView draws; it can only be set once for the process.
            WebView.enableSlowWholeDocumentDraw();
        }

        // Set up webView
        _webView.setBackgroundColor(Color.WHITE);
        _webView.getSettings().setJavaScriptEnabled(true);

        // Set Web View client override
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only a log message reported on line 1 is taken as the response, matching the
                // one-line script injected in onPageFinished. Other console output only hides the
                // overlay.
                if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG && consoleMessage.lineNumber() == 1) {
                    // Leaving the response page stops it from being parsed again. The blank page
                    // fires onPageFinished again while the flag is still true.
                    _webView.loadUrl("about:blank");
                    parseResponse(consoleMessage.message());
                }

                // Hidden for every console message, so any console output ends the overlay, even
                // output that is not the response.
                _overlay.setVisibility(View.INVISIBLE);
                return true;
            }
        });
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (_urlConnectionLoaded) {
                    _overlay.setVisibility(View.VISIBLE);
                    // The response is read as the inner HTML of the first pre element. A page
                    // without a pre element throws in JavaScript, so no line-1 log is produced.
                    view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                } else {
                    _urlConnectionLoaded = true;
                }
            }
        });
    }

    /**
     * Initiate the controller and its listeners.
     */
    private void init() {
        _urlConnectionLoaded = false;
        _samlConnectionController = ModuleKioskApplication.getInstance().getStoreKitControllerFactory().getSAMLConnectionController();
    }

    /**
     * Reset all needed values and start connection.
     */
    public void refreshUI() {
        // The flag is reset before loading, so the next finished page is again treated as the
        // connection page.
        _urlConnectionLoaded = false;
        reset();
        loadWebView();
    }

    /**
     * Load the web view with the url used to initiate the connection.
     */
    private void loadWebView() {
        _samlConnectionController.getDataToInitiateConnection(new SamlConnectionControllerInterface.SamlConnectionControllerListener() {
            @Override
            public void onDataReceived(String connectionUrl, ConnectionError connectionError) {
                // The URL is loaded only with a non-null URL, an error object of type NoError, and
                // a live internet connection. Anything else shows the no-connection view.
                if (connectionUrl != null && connectionError != null &&
                        connectionError.getType() == ConnectionError.ConnectionErrorType.NoError &&
                        Internet.checkInternetConnection(getContext())) {
                    _noContent.setVisibility(View.INVISIBLE);
                    _webView.loadUrl(connectionUrl);
                } else {
                    displayNoContentView(new ConnectionError(ConnectionError.ConnectionErrorType.NoConnectionError, ""));
                }
            }
        });
    }

    /**
     * Display no content view with specific connection error.
     *
     * @param connectionError - connection error.
     */
    private void displayNoContentView(ConnectionError connectionError) {
        _noContent.updateModel(new NoContentDTO(connectionError));
        _noContent.setVisibility(View.VISIBLE);
    }

    /**
     * Handle connection response.
     *
     * @param response - the result message of the connection
     */
    private void parseResponse(String response) {
        String dataResponse;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The logged text is HTML-escaped inner HTML, so it is unescaped before it goes to the
            // controller.
            dataResponse = Html.fromHtml(response, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            dataResponse = Html.fromHtml(response).toString();
        }

        _samlConnectionController.connect(dataResponse, new SamlConnectionControllerInterface.AccountConnectionControllerListener() {
            @Override
            public void onConnectionSucceeded(ConnectionError connectionError) {
                if (_accountListener != null)
                    _accountListener.onAccountLinked();
            }

            @Override
            public void onConnectionFailed(ConnectionError connectionError) {
                // Falls back to the generic login error when there is no message.
                if (connectionError != null && !TextUtils.isEmpty(connectionError.getMessage())) {
                    _errorMessage.setText(connectionError.getMessage());
                }
                else {
                    _errorMessage.setText(getContext().getString(R.string.login_generic_error));
                }
                _errorMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clear the web view cache and cookies
     */
    @SuppressWarnings("deprecation")
    private void clearCookiesAndCache() {
        _webView.clearCache(true);
        _webView.clearHistory();

        WebSettings webSettings = _webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);

        // From LOLLIPOP_MR1 on, CookieManager clears and flushes by itself; older versions need
        // CookieSyncManager to save the removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Reset the ui, the web view, the error message and layouts.
     */
    public void reset() {
        // Cookies are cleared so each connection starts a new identity-provider session.
        clearCookiesAndCache();
        resetErrorMessage();
        _overlay.setVisibility(View.INVISIBLE);
        _noContent.setVisibility(View.INVISIBLE);
    }

    /**
     * Reset error message text view.
     */
    public void resetErrorMessage(){
        _errorMessage.setText("");
        _errorMessage.setVisibility(View.INVISIBLE);
    }

    public void setAccountListener(AccountListener listener) {
        _accountListener = listener;
    }
}
