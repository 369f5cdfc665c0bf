/*
 * Embeds a page or local HTML package in a reader layout element and keeps it in step with the
 * reader's lifecycle, touch handling and action system. Lifecycle calls (onPreload, onLoad,
 * onStart, onUnload, onDestroy) drive loadFromDescription and setContentLoaded, which switch
 * between a still preview image, the live WebView and a loading spinner. Scripts injected after
 * each page load report scroll state back through the AFAndroidTouchHooks bridge, and
 * CustomWebView.onTouchEvent uses those replies, plus the declared scrollable zones, to decide
 * whether a drag stays in the page or goes to EventWellLayout. Actions travel both ways: page XML
 * actions are parsed and executed natively, and native generic actions and dictionary reads are
 * sent into the page's afdp object.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.Scoreboard;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.webview.tincan.QuizzWebServer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.framework.utils.graphics.CanvasUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import fi.iki.elonen.NanoHTTPD;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Layout element hosting a CustomWebView, an AsyncImageView preview and a ProgressBar in one
 * frame. It is also the executor for generic actions coming from the page and the listener that
 * Scoreboard reports back to once a score is saved.
 */
@TargetApi(19)
public class LEWebView extends LayoutElement<LEWebViewDescription> implements
        IGenActionExecutor<AveActionDescription>,
        Animation.AnimationListener, Scoreboard.ScoreboardListener {

    public static final boolean DEBUG_OVERRIDE_URL = false;
    private static final String LOG_TAG = "LEWebView";
    /**
     * Prefix put in front of remote .pdf, .doc and .ppt URLs in loadFromDescription, so the
     * document opens through this viewer instead of being downloaded.
     */
    public static final String GOOGLE_DOC_VIEWER = "https://docs.google.com/viewer?embedded=true&url=";


    // Debug the loading/visibility logic
    public static final boolean DEBUG_LOADING = ReaderEngineConstants.DEBUG_WEBVIEW;
    // Debug touch gestures
    public static final boolean DEBUG_TOUCHES = ReaderEngineConstants.DEBUG_WEBVIEW;

    //region UI members
    protected AsyncImageView _preview;
    /**
     * Created asynchronously in buildUI and set to null in onDestroy, which is why most methods
     * check it for null before use.
     */
    protected CustomWebView _webView;
    protected ProgressBar _loadingSpinner;
    /**
     * Set from hasAFDP after each page load; true only when the page exposes a compliant afdp
     * object. It gates visibility forwarding in setVisibility and the sublayout-direction branch
     * of touch handling.
     */
    private boolean _afdpLibCompliant = false;
    /**
     * Last visibility value sent to the page, so dispatchVisibilityEventToDom can skip sending the
     * same value twice.
     */
    private boolean _lastDispatchedVisibility = false;
    //endregion

    //region Operation members
    protected Bitmap _reusable = null;
    /**
     * Current WebView zoom, updated by onScaleChanged; used with _webViewInitialScale to map touch
     * points onto zone ratios.
     */
    protected float _webViewScale = 1;
    /**
     * -1 means no scale change has been reported yet; the first onScaleChanged value is kept here
     * as the reference zoom.
     */
    protected float _webViewInitialScale = -1;
    /**
     * Set when loadFromDescription runs before the element has a size; onLayout then retries the
     * load once width and height are positive.
     */
    protected boolean _delayedLoad = false;
    /**
     * True when the description carries an enabled alternate image with a file path; the preview
     * then shows that file instead of a snapshot of the page.
     */
    protected boolean _hasAlternativeImage = false;
    /**
     * Whether the page counts as displayed. Loading is skipped while it is true, and touches are
     * refused while it is false.
     */
    protected boolean _contentsReady = false;
    protected boolean _isStarted = false;
    /**
     * Raised by every CustomWebView invalidate override so the next showPreview captures a fresh
     * bitmap of the page.
     */
    protected boolean _needsPreviewUpdate = false;
    //endregion

    //region Touch members
    protected LEWebViewEventWellListener _gestureDetector;
    /**
     * Scroll direction for the current gesture. It is cleared on ACTION_DOWN and filled either by
     * canScroll or asynchronously by the JS callbacks through processHooks.
     */
    protected LEWebViewDescription.ScrollableZone.Dir _dirCache = null;
    /**
     * Scroll reports per zone id, filled by getScroll and cleared at each ACTION_DOWN, so one
     * gesture reuses a single JS round trip per id.
     */
    protected final Map<String, ScrollResult> _scrollCache = new HashMap<>();
    //endregion

    protected final TouchHooksInterface _touchHooks = new TouchHooksInterface();
    /**
     * Lock held around the synchronous-looking JS queries in canContentScroll and getScroll while
     * the bridge callback writes its result.
     */
    protected final LEDraw.SimpleLock _touchLock = new LEDraw.SimpleLock(false);

    /**
     * Pending dictionary reads keyed by request id; filled in getDictValue and emptied in
     * passDictValue.
     */
    @SuppressLint("UseSparseArrays")
    protected Map<Integer, DictRequestListener> _requests = new HashMap<>();
    /**
     * Next id handed out by getDictValue; incremented once per request.
     */
    protected Integer _nextRequestId = 0;
    protected Handler _handler;
    // Will be cached.
    protected static QuizzWebServer _server;
    private static final String GEN_ACTION_TYPE_SAVESCORE = "saveScore";
    private static final String GEN_ACTION_TYPE_WEBACTION = "webAction";
    private static final String GEN_ACTION_TYPE_READY_TO_DISPLAY = "readyToDisplay";

    /**
     * Fade-in of 375 ms with accelerating alpha from 0 to 1; fill-before keeps it at alpha 0 until
     * it starts, and the constructor registers this element as its listener.
     */
    protected AlphaAnimation _fadeInAnimation = new AlphaAnimation(0, 1) {{
        setDuration(375);
        setInterpolator(new AccelerateInterpolator());
        setFillBefore(true);
        setFillEnabled(true);
    }};

    /**
     * Scheduled by setFactorScale once zooming has paused. It sizes the WebView to the new bounds
     * and shows it almost fully transparent, so it can lay out while the preview stays on top.
     */
    private Runnable _webViewResizerRunnable = new Runnable() {

        @Override
        public void run() {
            if (_webView != null) {
                _webView.setLayoutParams(new FrameLayout.LayoutParams((int)_bounds.size.width, (int)_bounds.size.height));
                _webView.requestLayout();
                _webView.setVisibility(VISIBLE);
                _webView.setAlpha(0.01f);
                // After 100 ms the preview is faded out and the paused WebView is resumed.
                _handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hidePreview(true);
                        if (_webView != null) {
                            _webView.onResume();
                        }                    }
                }, 100);
            }
        }
    };

    /**
     * Posted by onPreload: loads the alternate image into the preview if one exists, applies the
     * description settings, and starts loading only when a preload was requested. Otherwise onLoad
     * starts the load.
     */
    Runnable _preloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (_hasAlternativeImage && _preview != null) {
                _preview.setImageFile(new File(_layoutElementDescription.getAlternateImageDescription().getFileSource().getAbsoluteFilePath()));
            }
            configureFromDescription();
            if (_layoutElementDescription.hasRequestedPreload()) {
                loadFromDescription();
            }
        }
    };

    /**
     * Guesses a file's text charset with UniversalDetector, reading 4096-byte chunks until the
     * file ends or the detector is sure. If no charset is detected it returns "UTF-8". If the file
     * can't be opened or read, the exception is printed and null is returned, because encoding is
     * still unset at that point.
     */
    public static String guessEncoding(String filepath) {

        byte[] buf = new byte[4096];
        FileInputStream fis = null;
        String encoding = null;

        try {
            fis = new FileInputStream(filepath);

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }

            detector.dataEnd();
            encoding = detector.getDetectedCharset();
            if (encoding == null) {
                encoding = "UTF-8";
            }
            detector.reset();

        } catch (java.io.IOException exception) {
            exception.printStackTrace();

        } finally {
            // Closes the stream on every path, including the failure path where fis can still be
            // null.
            IOUtils.closeQuietly(fis);
        }

        return encoding;
    }

    /**
     * buildUI is posted to the handler rather than called directly, so the child views exist only
     * after the handler runs. Until then _webView, _preview and _loadingSpinner are null.
     */
    public LEWebView(Context context) {
        super(context);
        _fadeInAnimation.setAnimationListener(this);
        _gestureDetector = new LEWebViewEventWellListener(this);
        _handler = SafeHandler.getInstance().createHandler();
        _handler.post(new Runnable() {
            @Override
            public void run() {
                buildUI();
            }
        });
    }

    /**
     * Adds three children in stacking order: the WebView at the bottom, the preview above it, and
     * the spinner centered on top. The WebView starts at the element's current bounds.
     */
    @SuppressWarnings("deprecation")
    public void buildUI() {
        addView(_webView = new CustomWebView(getContext()) {{
            setLayoutParams(new FrameLayout.LayoutParams((int)_bounds.size.width, (int)_bounds.size.height));
            setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            setPadding(0, 0, 0, 0);
            setFocusable(true);
            setWebViewClient(new CustomWebViewClient());
            // In debug builds a chrome client that logs console messages and JS alerts is
            // installed; the alert handler still defers to the default behaviour.
            if (ReaderEngineConstants.DEBUG_WEBVIEW) {
                setWebChromeClient(new CustomWebClient() {

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        Log.d(LOG_TAG, "Console message from " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " : " + consoleMessage.message());
                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        Log.d(LOG_TAG, "Webview alert from " + url + " " + message);
                        return super.onJsAlert(view, url, message, result);
                    }
                });
            } else {
                setWebChromeClient(new CustomWebClient());
            }
        }});

        addView(_preview = new AsyncImageView(getContext()) {{
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The preview starts visible only when an alternate image is known. By the time this
            // runs, onPreload may already have set that flag.
            setVisibility(_hasAlternativeImage ? VISIBLE : GONE);
            setScaleType(ImageView.ScaleType.FIT_XY);
        }});

        addView(_loadingSpinner = new ProgressBar(getContext()) {{
            setIndeterminate(true);
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            setVisibility(VISIBLE);
        }});
    }

    /**
     * Applies the description to the WebView: interaction, zoom, background, scrollbars and the JS
     * bridges named WebViewJsInterface, WebViewOptionsInterface and AFAndroidTouchHooks. It does
     * nothing if buildUI has not run yet.
     */
    @SuppressLint("NewApi")
    public void configureFromDescription() {
        if (_webView != null) {
            _webView.setEnabled(_layoutElementDescription.isUserInteractionEnable() && !isBlockGesture());
            _webView.getSettings().setSupportZoom(_layoutElementDescription.canScale());
            _webView.getSettings().setBuiltInZoomControls(_layoutElementDescription.canScale());
            _webView.setBackgroundColor(!_layoutElementDescription.isBackgroundTransparent() ?
                    _layoutElementDescription.getBackgroundColor() : Color.TRANSPARENT);
            _webView.setHorizontalScrollBarEnabled(_layoutElementDescription.canScroll());
            _webView.setVerticalScrollBarEnabled(_layoutElementDescription.canScroll());
            // These bridge names are the globals the injected scripts call, such as
            // WebViewJsInterface.hasAFDP and AFAndroidTouchHooks.cb_string, so they must not be
            // renamed separately.
            _webView.addJavascriptInterface(new WebViewJavascriptInterface(), "WebViewJsInterface");
            _webView.addJavascriptInterface(new WebViewOptionsJavascriptInterface(), "WebViewOptionsInterface");
            _webView.addJavascriptInterface(_touchHooks, "AFAndroidTouchHooks");
            ReaderSettings settings = _layoutElementDescription.getReaderSettings();
            IssueData id = settings != null ? settings.getIssueData() : null;
            String storageId = id != null ? id.getIssueId() : null;
            // Local storage is keyed by issue id, so it is exposed only when the reader settings
            // give one. The page then has no AFAndroidLocalStorage object.
            if (storageId != null) {
                _webView.addJavascriptInterface(new AFLocalStorage(getContext(), storageId), "AFAndroidLocalStorage");
            } else {
                Log.d(LOG_TAG, this + ": Can't init storage because can't acces readerSettings.");
            }
        }
    }

    /**
     * Starts loading the page at most once per loaded state. It gives up quietly on a zero size
     * (retried by onLayout), on a missing view or description, or on an empty path.
     */
    @SuppressLint("NewApi")
    public void loadFromDescription() {
        if (_contentsReady) {
            return;
        }

        if (getWidth() <= 0 || getHeight() <= 0) {
            _delayedLoad = true;
            return;
        }

        if (_layoutElementDescription == null || _webView == null || _loadingSpinner == null) {
            return;
        }

        _contentsReady = false;
        FileSource source = _layoutElementDescription.getFileSource();
        String url = source.getAbsoluteFilePath();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (source.getType() == Constants.FileSourceType.File || source.getType() == Constants.FileSourceType.Folder)
            url = "file://" + url;

        // Only remote URLs of these three document types go through the viewer prefix; local files
        // with these extensions load as they are.
        if ((url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".ppt")) && source.getType() == Constants.FileSourceType.URL)
            url = GOOGLE_DOC_VIEWER + url;

        if (DEBUG_LOADING) Log.d(LOG_TAG, this + " loading " + url);
        _webView.loadUrl(url);
        _loadingSpinner.setVisibility(VISIBLE);

    }

    @Override
    public void setBounds(Constants.Rect frame) {
        super.setBounds(frame);
        // Layout params are changed only on the main thread; calls from other threads update the
        // bounds but leave the WebView size for a later resize.
        if (_webView != null && Looper.myLooper() == Looper.getMainLooper()) {
            _webView.setLayoutParams(new FrameLayout.LayoutParams((int)_bounds.size.width, (int)_bounds.size.height));
        }
    }


    /**
     * While zooming a loaded page, the WebView is paused and the preview is shown. The resize is
     * pushed back by 1000 ms on each call, so a stream of scale changes resizes the WebView once,
     * one second after the last one.
     */
    @Override
    public void setFactorScale(double factorScale) {
        if (_contentsReady) {
            _handler.removeCallbacks(_webViewResizerRunnable);
            showPreview(false);
            _webView.onPause();
            _handler.postDelayed(_webViewResizerRunnable, 1000);
        }
        super.setFactorScale(factorScale);
    }

    /**
     * Completes a load that was postponed because the element had no size yet, then clears the
     * flag so it runs only once.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (_delayedLoad && right - left > 0 && bottom - top > 0) {
            loadFromDescription();
            _delayedLoad = false;
        }
    }

    /**
     * Decides whether a snapshot bitmap is needed. Pages without an alternate image borrow a
     * 512x512 ARGB_8888 bitmap from BitmapBin, unless the device reports low memory; onDestroy
     * offers it back.
     */
    @Override
    public void onPreload() {
        _hasAlternativeImage = _layoutElementDescription.isAlternativeImageEnabled()
                && _layoutElementDescription.getAlternateImageDescription() != null
                && _layoutElementDescription.getAlternateImageDescription().getFileSource() != null
                && _layoutElementDescription.getAlternateImageDescription().getFileSource().getAbsoluteFilePath() != null;
        if (!_hasAlternativeImage && !DeviceUtils.hasLowMemory()) {
            _reusable = BitmapBin.getInstance().claim(512, 512, Bitmap.Config.ARGB_8888);
        }
        _handler.post(_preloadRunnable);
    }

    /**
     * Without a requested preload, the WebView is resumed and loaded here. With a preload it was
     * already loaded in _preloadRunnable. A pending search term is highlighted in both cases.
     */
    @Override
    public void onLoad() {
        if (!_layoutElementDescription.hasRequestedPreload()) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_webView != null) {
                        _webView.onResume();
                    }
                    loadFromDescription();
                }
            });
        }

        if(!TextUtils.isEmpty(ZaveIndex.getSearchedText()))
            highlightText(ZaveIndex.getSearchedText());
    }

    /**
     * When the page was already loaded (for example preloaded), it is marked Loaded, its current
     * visibility is pushed to the page even if unchanged, and a visible preview is removed. The
     * fade is skipped only on a first start after a preload.
     */
    @Override
    public void onStart() {
        if (_contentsReady) {
            setLoadContentState(Status.LoadState.Loaded);
            boolean isVisible = getVisibility() == View.VISIBLE;
            forceDispacthVisibilityEventToDom(isVisible);
            if (_preview.getVisibility() == VISIBLE) {
                hidePreview(!_layoutElementDescription.hasRequestedPreload() || _isStarted);
            }
        }
        _isStarted = true;
    }

    @Override
    public void onPause() {
        _isStarted = false;
    }

    /**
     * Cancels a pending resize, tells the page it is hidden, and drops the loaded state unless the
     * element was preloaded, so a later onLoad reloads it. Geolocation requests registered with
     * the activity for this element are removed.
     */
    @Override
    public void onUnload() {
        _handler.removeCallbacks(_webViewResizerRunnable);
        dispatchVisibilityEventToDom(false);
        if (!_layoutElementDescription.hasRequestedPreload()) {
            setContentLoaded(false);
        }
        Context ctx = getContext();
        if (ctx instanceof ReaderActivity) {
            ReaderActivity act = (ReaderActivity)ctx;
            act.removeGeolocationRequests(this);
        }
        setLoadContentState(Status.LoadState.None);
    }

    /**
     * Releases the WebView and the preview image and returns the borrowed bitmap to BitmapBin.
     * _webView is nulled last, so posted runnables that check for null skip their work.
     */
    @Override
    public void onDestroy() {
        _handler.removeCallbacks(_preloadRunnable);
        removeAllViews();
        _webView.destroy();
        _preview.setImageDrawable(null);
        if (_reusable != null) {
            BitmapBin.getInstance().offer(_reusable);
        }
        _webView = null;
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (_webView != null) {
            _webView.onPause();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (_webView != null) {
            _webView.onResume();
        }
    }

    /**
     * Brings the preview on top of the WebView. It acts only when the preview is hidden or still
     * animating. It re-captures the page into _reusable only when there is no alternate image, the
     * page is loaded, it was redrawn since the last capture, and a bitmap was borrowed.
     */
    void showPreview(boolean animated) {
        if ((_preview.getVisibility() != VISIBLE || _preview.getAnimation() != null)) {
            _preview.setAlpha(1);
            _webView.setAlpha(1);

            _preview.setVisibility(VISIBLE);
            _webView.setVisibility(VISIBLE);

            // getSelfBitmap receives and returns _reusable, so the same borrowed bitmap is reused
            // for each capture.
            if (!_hasAlternativeImage && _contentsReady && _needsPreviewUpdate && _reusable != null) {
                _preview.setImageBitmap(_reusable = getSelfBitmap(_reusable));
                if (ReaderEngineConstants.DEBUG_WEBVIEW) {
                    _preview.getDrawable().setColorFilter(0x9900ffff, PorterDuff.Mode.SRC_ATOP);
                }
                _needsPreviewUpdate = false;
            } else if (_hasAlternativeImage) {

            }

            // Animated: the preview fades from 0 to 1 over 250 ms and the WebView is hidden when
            // the fade ends. Not animated: the swap is immediate.
            if (animated) {
                _preview.clearAnimation();
                _preview.setAlpha(0);
                _preview.animate().alpha(1).setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        _preview.setVisibility(VISIBLE);
                        _webView.setVisibility(INVISIBLE);
                    }
                });
            } else {
                _preview.setVisibility(VISIBLE);
                _webView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Reveals the live page only once contents are ready. Both views are made fully visible first,
     * then the preview fades to 0 over 250 ms and becomes GONE, or is removed immediately.
     */
    void hidePreview(boolean animated) {
        if (_contentsReady) {
            _preview.setAlpha(1);
            _webView.setAlpha(1);

            _preview.setVisibility(VISIBLE);
            _webView.setVisibility(VISIBLE);

            if (animated) {
                _preview.clearAnimation();
                _preview.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        _preview.setVisibility(GONE);
                    }
                });
            } else {
                _preview.setVisibility(GONE);
                _webView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Records whether the page is displayable. For a preloaded element that is not started yet,
     * the flag is kept but the display steps are deferred to onStart. Otherwise the WebView is
     * shown, visibility is sent to the page (true only if started and visible), state becomes
     * Loaded and the preview is removed.
     */
    public void setContentLoaded(boolean loaded) {
        if (DEBUG_LOADING) Log.d(LOG_TAG, this + " setContentLoaded  " + loaded);
        _contentsReady = loaded;
        if (loaded && _webView != null) {
            if (_layoutElementDescription.hasRequestedPreload() && !_isStarted) {
                return; // preloaded, but not available.
            }
            _webView.setVisibility(VISIBLE);
            dispatchVisibilityEventToDom((_isStarted && getVisibility() == View.VISIBLE));
            setLoadContentState(Status.LoadState.Loaded);
            hidePreview(!_layoutElementDescription.hasRequestedPreload() || _isStarted);
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    /**
     * Reports a fixed 1 MiB (1024*1024 bytes) for memory accounting, whatever the page loads.
     */
    @Override
    protected long onComputeMemorySize() {
        return 1024*1024;
    }

    /**
     * Turns a folder source into its index.html when one exists. For example, absolute "/data/pkg"
     * and relative "pkg" become "/data/pkg/index.html" and "pkg/index.html". Trailing slashes are
     * added only when missing, and the source is left unchanged if there is no index.html.
     */
    private void addIndexDotHtmlToFileSource(FileSource source) {
        if(new File(source.getAbsoluteFilePath()).isDirectory()) {
            String absolutePath = source.getAbsoluteFilePath();
            String relativePath = source.getRelativePath();
            if(!absolutePath.endsWith("/")) {
                absolutePath += "/";
            }
            if(!relativePath.endsWith("/")) {
                relativePath += "/";
            }
            if(new File(absolutePath + "index.html").exists()) {
                absolutePath += "index.html";
                relativePath += "index.html";
                source.setRelativePath(relativePath);
                source.setAbsoluteFilePath(absolutePath);
            }
        }
    }

    /**
     * Keeps navigation inside the element, opens tel: links in the dialer, and after each page
     * load installs the touch scripts and probes for the afdp library.
     */
    public class CustomWebViewClient extends WebViewClient {

        /**
         * Returning true means this method dealt with the URL. http and https links reload in the
         * same view and tel: links open the dialer; any other scheme returns false so the WebView
         * loads it itself. When DEBUG_OVERRIDE_URL is true, every URL is reported handled without
         * being loaded.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;
            if (!DEBUG_OVERRIDE_URL) {
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                } else if (url.startsWith("tel:")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else {
                    handled = false;
                }
            }
            return handled;
        }

        /**
         * The first reported scale becomes the reference for realScalePixels in canScroll and
         * onDraw. The invalidate call also flags the preview as stale.
         */
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            if (_webViewInitialScale == -1) {
                _webViewInitialScale = newScale;
            }
            _webViewScale = newScale;
            if (_webView != null)
                _webView.invalidate();
        }

        /**
         * Runs the subclass hook, installs the touch scripts, hides the spinner and asks the page
         * whether it speaks the AFDP protocol. If it doesn't, hasAFDP(false) marks the content
         * loaded. If it does, loading completes when a readyToDisplay generic action reaches
         * executeGenAction.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (DEBUG_LOADING) Log.d(LOG_TAG, LEWebView.this + " finished loading, checking for AFDPlib.");
            LEWebView.this.onPageFinished(view, url);
            if (_webView != null) {
                LEWebView.this.installTouchHooks();
                _loadingSpinner.setVisibility(GONE);
                // The page counts as compliant when afdp.AFDPProtocolCompliant() returns 1 and
                // getSubLayoutScrollDirection exists, or when it returns more than 1. Every other
                // case reports false through the bridge.
                AQViewUtils.evaluateJavascript(_webView, "if(window.hasOwnProperty('afdp') && typeof afdp.AFDPProtocolCompliant === 'function' && ((afdp.AFDPProtocolCompliant() == 1 && typeof afdp.getSubLayoutScrollDirection === 'function')"
                        + "|| afdp.AFDPProtocolCompliant() > 1)) WebViewJsInterface.hasAFDP(true); else WebViewJsInterface.hasAFDP(false);");
                // Prefetch the scroll of the first zone that has a parent.
                for(LEWebViewDescription.ScrollableZone zone : _layoutElementDescription.getScrollableZones()) {
                    // Only the first zone with a parent is prefetched, so its scroll report is in
                    // _scrollCache before the first touch of that gesture needs it.
                    if (!TextUtils.isEmpty(zone.parentId)) {
                        getScroll(zone.parentId);
                        break;
                    }
                }
            }
        }

        private WebResourceResponse insertJSCodeInsideMotionComposer(String url) {
            WebResourceResponse rep = null;

            if (url.startsWith("file://") &&  url.contains("mzDoc.js"))
            {
                try {
                    int fragment = url.indexOf('#');
                    if (fragment <= 0)
                        fragment = url.length();
                    URI uri = new URI(url.substring(0, fragment));
                    // Wildly guess encoding.
                    String explicit_encoding = guessEncoding(uri.getPath());
                    InputStream input = new FileInputStream(uri.getPath());
                    InputStream motionComposer = getContext().getAssets().open("motioncomposer/mzDoc.js");
                    // The asset text is re-encoded in the charset guessed for the disk file, so
                    // both parts of the concatenated stream share the charset declared in the
                    // response.
                    input = new SequenceInputStream(input, IOUtils.toInputStream(IOUtils.toString(motionComposer), explicit_encoding));
                    rep = new WebResourceResponse("text/javascript", explicit_encoding, input);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return rep;
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            if (ReaderEngineConstants.DEBUG_WEBVIEW) Log.d(LOG_TAG, "SSL Error: " + error.toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse rep = insertJSCodeInsideMotionComposer(url);
            if(rep == null)
                rep = super.shouldInterceptRequest(view, url);
            return rep;
        }

        /**
         * This older error callback shows the alternate image over the failed page, fading it in,
         * when one is configured; the request-based overload below only logs.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (ReaderEngineConstants.DEBUG_WEBVIEW) Log.d(LOG_TAG, "onReceivedError " + description);
            if (_hasAlternativeImage) {
                showPreview(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (ReaderEngineConstants.DEBUG_WEBVIEW) Log.d(LOG_TAG, "onReceivedError for request \"" + request.toString() + "\" raised error: " + error.toString());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (ReaderEngineConstants.DEBUG_WEBVIEW) Log.d(LOG_TAG, "onReceivedHttpError for request \"" + request.toString() + "\" raised error: " + errorResponse.toString());
        }
    }

    /**
     * Hook for subclasses, called from CustomWebViewClient.onPageFinished before the touch scripts
     * are installed and the afdp probe runs.
     */
    protected void onPageFinished(WebView view, String url) {
        // do nothing
    }

    /**
     * Answers geolocation prompts from the page through the hosting ReaderActivity; in other
     * contexts the prompt gets no answer.
     */
    public class CustomWebClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Context ctx = getContext();
            if (ctx instanceof ReaderActivity) {
                ReaderActivity act = (ReaderActivity)ctx;
                switch (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    case PackageManager.PERMISSION_GRANTED:
                        // With fine location already granted, the origin is allowed at once
                        // without being remembered (retain is false).
                        callback.invoke(origin, true, false);
                        break;
                    default:
                        break;
                }

                // When no rationale should be shown, the activity registers the origin and
                // callback under a request id, and that id is used as the request code for the
                // permission dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    int uniqureId = act.askGeolocationPermissionRequest(LEWebView.this, origin, callback);
                    ActivityCompat.requestPermissions(act, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, uniqureId);
                }
            }
        }
    }

    /**
     * Defines three global JS functions in the loaded page, so it must run after each page load,
     * before any touch query. afdp_android_scroll_test reports a boolean through cb_bool.
     * afdp_android_get_scroll uses the page's getSublayoutScroll when it exists, otherwise
     * afdp_android_get_scroll_old. Either one reports a JSON-like scroll string through cb_string,
     * or null when no element is found. The old path descends first children until an element has
     * more than 16 px of scroll range. It then adjusts scrollLeft and scrollTop by a translate()
     * on a sublayout-container child, so "translate(-120px, 0px)" adds 120 to scrollLeft.
     */
    private void installTouchHooks() {
        // Installs the JS helpers that report scroll state through AFAndroidTouchHooks.
        AQViewUtils.evaluateJavascript(_webView, "" +
                "function afdp_android_scroll_test(touch_x, touch_y, dir_x, dir_y) {" +
                "   var el = document.elementFromPoint(touch_x, touch_y);" +
                "   var result;" +
                "   while(el && !(el instanceof Document)) {" +
                "       result = false;" +
                "       var scrollX = el.scrollLeft;" +
                "       var scrollY = el.scrollTop;" +
                "       var maxScrollX = (el.scrollWidth - el.clientWidth);" +
                "       var maxScrollY = (el.scrollHeight - el.clientHeight);" +
                "       if(dir_x > 0) " +
                "           result = scrollX < 0;" +
                "       else if(dir_x < 0)" +
                "           result = (scrollX + dir_x) > maxScrollX;" +
                "       else if(dir_y < 0)" +
                "           result = scrollY > 0;" +
                "       else if(dir_y > 0)" +
                "           result = (scrollY + dir_y) < maxScrollY;" +
                "       if(result) {" +
                "           el.scrollLeft = Math.min(el.scrollLeft + dir_x, maxScrollX);" +
                "           el.scrollTop = Math.min(el.scrollTop + dir_y, maxScrollY);" +
                "           if(el.scrollLeft != 0 || el.scrollTop != 0) {" +
                "               el.scrollLeft = scrollX;" +
                "               el.scrollTop = scrollY;" +
                "               break;" +
                "           }" +
                "       }" +
                "       el = el.parentNode;" +
                "   }" +
                "   AFAndroidTouchHooks.cb_bool(result);" +
                "   return result;" +
                "};" +

                "var afdp_android_translate_regexp = /translate\\(([0-9\\-\\.]*)(px)?, ([0-9\\-\\.]*)(px)?\\)/;" +

                "function afdp_android_get_scroll(elem_id) {" +
                "\t if(typeof getSublayoutScroll == 'function') {" +
                "    \tvar result = getSublayoutScroll(elem_id);" +
                "       AFAndroidTouchHooks.cb_string(" +
                "           \"{'id': \" + elem_id + \", 'scrollLeft': \" + result.scrollLeft + \", 'scrollTop': \" + result.scrollTop +" +
                "           \", 'clientWidth': \" + result.containerWidth + \", 'clientHeight': \" + result.containerHeight +" +
                "           \", 'scrollWidth': \" + result.scrollWidth + \", 'scrollHeight': \" + result.scrollHeight + \"}\");" +
                "    } else {" +
                "    \tafdp_android_get_scroll_old(elem_id);" +
                "    }" +
                "};" +

                "function afdp_android_get_scroll_old(elem_id) {" +
                "    var el = document.getElementById(elem_id);" +
                "    while (el && !(el instanceof Document)) {" +
                "        result = false;" +
                "        var scrollX = el.scrollLeft;" +
                "        var scrollY = el.scrollTop;" +
                "        var maxScrollX = (el.scrollWidth - el.clientWidth);" +
                "        var maxScrollY = (el.scrollHeight - el.clientHeight);" +
                "        if (maxScrollX > 16 || maxScrollY > 16) {" + // 16 => padding from the translate2DPixelHandler
                "           break;" +
                "        }" +
                "        el = el.childNodes[0];" +
                "    }" +
                "    if (el && !(el instanceof Document)) {" +
                "        var transformedScrollLeft = el.scrollLeft;" +
                "        var transformedScrollTop = el.scrollTop;" +
                "        for(childId in el.childNodes) {" +
                "           var child = el.childNodes[childId];" +
                "           if(!child || !child.style) continue;" +
                "           if(child.className == 'sublayout-container' && (child.style.transform || child.style.webkitTransform)) {" +
                "               var transform = child.style.transform || child.style.webkitTransform;" +
                "               if(afdp_android_translate_regexp.test(transform)) {" +
                "                   var res = afdp_android_translate_regexp.exec(transform);" +
                "                   transformedScrollLeft -= parseInt(res[1]);" +
                "                   transformedScrollTop -= parseInt(res[3]);" +
                "                   break;" +
                "               }" +
                "           }" +
                "        }" +
                "        AFAndroidTouchHooks.cb_string(" +
                "            \"{'id': \" + elem_id + \", 'scrollLeft': \" + transformedScrollLeft + \", 'scrollTop': \" + transformedScrollTop +" +
                "            \", 'clientWidth': \" + el.clientWidth + \", 'clientHeight': \" + el.clientHeight +" +
                "            \", 'scrollWidth': \" + el.scrollWidth + \", 'scrollHeight': \" + el.scrollHeight + \"}\");" +
                "    } else {" +
                "        AFAndroidTouchHooks.cb_string(null);" +
                "    }" +
                "};");
    }

    /**
     * Answers whether the content under a touch can still scroll in the given direction, using
     * afdp_android_scroll_test. Steps where both components are below 1 return true without
     * querying. For example, (0.5, -5) returns true at once. Coordinates are truncated to int, and
     * an interrupted wait also returns true.
     */
    boolean canContentScroll(float touch_x, float touch_y, float dir_x, float dir_y) {
        if (dir_x < 1 && dir_y < 1) {
            return true;
        }
        _touchLock.lock();
        // The script's answer comes back through cb_bool into _touchHooks.bool_val; tryLock is
        // called with a 32 ms bound before that value is read.
        AQViewUtils.evaluateJavascript(_webView, "afdp_android_scroll_test(" + (int)touch_x + "," + (int)touch_y + "," + (int)dir_x + "," + (int)dir_y + ");");
        try {
            _touchLock.tryLock(32, TimeUnit.MILLISECONDS);
            return _touchHooks.bool_val;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return true;
        } finally {
            _touchLock.unlock();
        }
    }

    /**
     * Key/value store exposed to the page as AFAndroidLocalStorage, backed by a private
     * SharedPreferences file named after the issue id, so each issue has its own store. Every call
     * synchronizes on the preferences object because the bridge calls arrive off the main thread.
     */
    static class AFLocalStorage {
        final SharedPreferences _prefs;

        public AFLocalStorage(Context ctx, String uniqueID) {
            _prefs = ctx.getSharedPreferences("WebViewAFLS_"+uniqueID, Context.MODE_PRIVATE);
        }

        @JavascriptInterface
        public String getItem(String key) {
            synchronized (_prefs) {
                return _prefs.getString(key, null);
            }
        }

        @JavascriptInterface
        public void setItem(String key, String data) {
            synchronized (_prefs) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                _prefs.edit().putString(key, data).apply();
            }
        }

        @JavascriptInterface
        public void removeItem(String key) {
            synchronized (_prefs) {
                _prefs.edit().remove(key).apply();
            }
        }

        @JavascriptInterface
        public void clear() {
            synchronized (_prefs) {
                _prefs.edit().clear().apply();
            }
        }

        @JavascriptInterface
        public int size() {
            synchronized (_prefs) {
                return _prefs.getAll().size();
            }
        }

        @JavascriptInterface
        public String key(int index) {
            synchronized (_prefs) {
                return (String)_prefs.getAll().keySet().toArray()[index];
            }
        }
    }

    /**
     * Gson target for the strings built by the injected get-scroll scripts; field names match the
     * keys those scripts emit.
     */
    public static class ScrollResult {
        public int scrollLeft;
        public int scrollTop;
        public int clientWidth;
        public int clientHeight;
        public int scrollWidth;
        public int scrollHeight;
        public String id;
    }

    /**
     * Returns the scroll report for a zone id, from _scrollCache or from one JS round trip through
     * afdp_android_get_scroll. The reply is read from _touchHooks.str_val after an 8 ms tryLock
     * bound. Results are cached under the id the script returns. A null or unparseable reply
     * yields null and nothing is cached.
     */
    ScrollResult getScroll(String id) {
        ScrollResult now = _scrollCache.get(id);
        if (now == null) {
            _touchLock.lock();
            AQViewUtils.evaluateJavascript(_webView, "afdp_android_get_scroll(\"" + id + "\");");
            // evaluateJavascript is asynchronous: yield and wait briefly so the JS callback
            // can fill the touch hooks' string value.
            Thread.yield();
            try {
                _touchLock.tryLock(8, TimeUnit.MILLISECONDS);
                Gson gson = new Gson();
                // Gson reads the single-quoted keys the scripts produce because fromJson parses
                // leniently. A null str_val gives a null result.
                now = gson.fromJson(_touchHooks.str_val, ScrollResult.class);
                if (now != null) {
                    _scrollCache.put(now.id, now);
                }
            } catch (Exception s) {
                s.printStackTrace();
                now = null;
            } finally {
                _touchLock.unlock();
            }
        }
        return now;
    }

    /**
     * Target of the AFAndroidTouchHooks bridge. The injected scripts and canScroll2 write their
     * answers into these public fields, which the touch code then reads.
     */
    protected class TouchHooksInterface {
        public boolean bool_val;
        public String str_val;

        /**
         * Boolean.valueOf is true only for "true", ignoring case, so a missing or odd value counts
         * as false. The gesture direction is always refreshed from the current string reply here.
         */
        @JavascriptInterface
        public void cb_bool(String arg) {
            bool_val = Boolean.valueOf(arg);
            _dirCache = processHooks(arg);
        }

        /**
         * Stores the raw reply for getScroll and canScroll2. _dirCache is set only if the gesture
         * has none yet; that is how the asynchronous answer requested by canScroll2 reaches
         * onTouchEvent.
         */
        @JavascriptInterface
        public void cb_string(String arg) {
            str_val = arg;
            if (_dirCache == null) {
                _dirCache = processHooks(arg);
            }
        }

        @JavascriptInterface
        public void log(String arg) {
            Log.d(LOG_TAG, "TouchHook log: " + arg);
        }
    }

    /**
     * Sends visibility to the page even when it matches the last value; used by onStart after a
     * preload. The page call is skipped if afdp.setIsVisible is missing.
     */
    void forceDispacthVisibilityEventToDom(boolean visible) {
        _lastDispatchedVisibility = visible;
        AQViewUtils.evaluateJavascript(_webView, "if(window.hasOwnProperty('afdp') && typeof afdp.setIsVisible == 'function') afdp.setIsVisible(" + visible + ");");
    }

    /**
     * Deduplicated form: the page is told only when visibility actually changes from the last
     * value sent.
     */
    void dispatchVisibilityEventToDom(boolean visible) {
        if (visible != _lastDispatchedVisibility) {
            _lastDispatchedVisibility = visible;
            AQViewUtils.evaluateJavascript(_webView, "if(window.hasOwnProperty('afdp') && typeof afdp.setIsVisible == 'function') afdp.setIsVisible(" + visible + ");");
        }
    }

    /**
     * Forwards view visibility to the page only for a started element whose page is
     * AFDP-compliant.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (_isStarted && _afdpLibCompliant) {
            dispatchVisibilityEventToDom(visibility == VISIBLE);
        }
    }

    /**
     * For "com.ralvavan.quizz2" elements whose existing file path contains index.html, appends the
     * quiz connection parameters to the path. It then starts the shared QuizzWebServer once per
     * process, when a web server controller listener is configured. A failed start is only
     * printed, and _server stays assigned.
     */
    private void addTinCanHtmlToFileSource(FileSource source) {
        String absolutePath = source.getAbsoluteFilePath();
        if (!("com.ralvavan.quizz2".equals(_layoutElementDescription.getTypeID()) &&
                absolutePath.contains("index.html") &&
                new File(absolutePath).exists())) {
            return;
        }

        QuizzConnectionData connectionData = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();
        absolutePath += connectionData.getQuizzConnectionParams();
        source.setAbsoluteFilePath(absolutePath);
        if (_server != null || getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() == null) {
            return;
        }

        _server = new QuizzWebServer(getContext());
        _server.setWebServerControler(getLayoutElementDescription().getReaderSettings().getWebServerControllerListener());
        _server.setEndpoint(connectionData.getEndPoint());
        _server.setUserName(connectionData.getUserName());
        _server.setPassword(connectionData.getPassword());

        try {
            _server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * index.html is resolved before the quiz check, so a quiz given as a folder already ends in
     * index.html when addTinCanHtmlToFileSource looks for it.
     */
    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        addIndexDotHtmlToFileSource(_layoutElementDescription.getFileSource());
        addTinCanHtmlToFileSource(_layoutElementDescription.getFileSource());
    }

    /**
     * Clears any animation left on the WebView when an animation this element listens to ends,
     * such as _fadeInAnimation.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        _webView.clearAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
    }

    /**
     * Reserves two extra debug text lines for the canScroll/canScale line and the zone count drawn
     * in dispatchDraw.
     */
    @Override
    protected int getDebugTextOffset() {
        return super.getDebugTextOffset() + _debugTextSize * 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO) {
            int y = super.getDebugTextOffset();
            _debugPaint.setColor(getDebugTextColor());
            CanvasUtils.debugText(canvas,
                    "canScroll: " + _layoutElementDescription.canScroll() + ", canScale: " + _layoutElementDescription.canScale(), 0, y, _debugPaint);
            CanvasUtils.debugText(canvas, "Zones: " + _layoutElementDescription.getScrollableZones().size(), 0, _debugTextSize + y, _debugPaint);
        }
    }

    /**
     * Exposed to the page as WebViewJsInterface. JS bridge methods run on a WebView background
     * thread, so work that touches views or request state is posted to _handler.
     */
    public class WebViewJavascriptInterface {

        WebViewJavascriptInterface() {
        }

        @JavascriptInterface
        public void JsActionToAndroid(final String xmlAction) {
            executeAveActionFromJavascript(xmlAction);
        }

        /**
         * Reply for a getDictValue request. The request id string is parsed to an Integer on the
         * handler thread, the matching listener gets the value, and the entry is removed even when
         * no listener was found. A non-numeric id throws inside the posted runnable.
         */
        @JavascriptInterface
        public void passDictValue(final String requestId, final String data) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Integer id = Integer.valueOf(requestId);
                    DictRequestListener listener;
                    synchronized (_requests) {
                        listener = _requests.get(id);
                    }
                    if (listener != null) {
                        listener.onValueRetreived(data);
                    }
                    synchronized (_requests) {
                        _requests.remove(id);
                    }
                }
            };
            _handler.post(runnable);
        }

        /**
         * Receives the afdp probe result from onPageFinished. Without the library nothing else
         * will signal readiness, so content is marked loaded here. With it, readiness waits for
         * readyToDisplay.
         */
        @JavascriptInterface
        public void hasAFDP(boolean hasLib) {
            if (DEBUG_LOADING) Log.d(LOG_TAG, LEWebView.this + " hasAFDP = " + hasLib);
            if (hasLib == false) {
                // Without the library, consider the content loaded here.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setContentLoaded(true);
                    }
                });
            }
            _afdpLibCompliant = hasLib;
        }
    }

    /**
     * Exposed as WebViewOptionsInterface so the page can change view options. Each call is posted
     * to _handler and skipped once the WebView is destroyed.
     */
    protected class WebViewOptionsJavascriptInterface {

        WebViewOptionsJavascriptInterface() {
        }

        /**
         * Whatever the flag, the WebView is set to fill its parent and a layout pass is requested.
         */
        @JavascriptInterface
        public void setScaleFeatureEnabled(boolean isScaleFeatureEnabled) {
            Runnable togleScaleFeature = new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    if (_webView != null) {
                        _webView.setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        _webView.requestLayout();
                    }
                }
            };
            _handler.post(togleScaleFeature);
        }

        @JavascriptInterface
        public void setScrollBarEnabled(final boolean isScrollBarEnable) {
            Runnable togleScrollBarnable = new Runnable() {
                @Override
                public void run() {
                    if (_webView != null) {
                        _webView.setVerticalScrollBarEnabled(isScrollBarEnable);
                        _webView.setHorizontalScrollBarEnabled(isScrollBarEnable);
                    }
                }
            };
            _handler.post(togleScrollBarnable);
        }

    }

    /**
     * Searches for the text on a Handler tied to the calling thread's Looper, so the caller must
     * have one. It assumes buildUI has run, since _webView is used without a null check.
     */
    public void highlightText(final String searchedText) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                _webView.highlightText(searchedText);
            }
        });
    }

    /**
     * WebView with the reader's settings that filters touches according to the scrollable zones or
     * the afdp library, and flags the preview as stale on every redraw.
     */
    public class CustomWebView extends WebView {
        protected PointF _downPoint = new PointF();
        protected PointF _rawDownPoint = new PointF();

        protected PointF _lastMove = new PointF();
        protected Paint _debugPaint = new Paint();

        public CustomWebView(Context context) {
            super(context);
            // Remote content debugging is turned on, process-wide, only in debug builds on KitKat
            // and later.
            if (ReaderEngineConstants.DEBUG_WEBVIEW && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            getSettings().setJavaScriptEnabled(true);
            getSettings().setAllowFileAccess(true);

            getSettings().setSaveFormData(true);
            getSettings().setAllowContentAccess(true);
            getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getSettings().setAllowFileAccessFromFileURLs(false);
                getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            getSettings().setDisplayZoomControls(false);
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
            // Starts at 100% and uses the wide viewport with overview mode, so pages are laid out
            // at their declared width and fitted to the view.
            setInitialScale(100);

            getSettings().setSupportZoom(true);
            getSettings().setAppCacheEnabled(true);
            getSettings().setDomStorageEnabled(true);
            getSettings().setGeolocationEnabled(true);
            getSettings().setDatabaseEnabled(true);
        }

        /**
         * Linear search by elementId over the declared zones; returns null when no zone has that
         * id.
         */
        @Nullable
        LEWebViewDescription.ScrollableZone getScrollableZone(String id) {
            for (LEWebViewDescription.ScrollableZone zone : _layoutElementDescription.getScrollableZones()) {
                if (zone.elementId.equals(id)) {
                    return zone;
                }
            }
            return null;
        }

        /**
         * Finds the scroll direction of the zone under a touch, returning NONE before content is
         * ready or when nothing matches. Touch points are turned into page ratios. For example,
         * with scale 2 over an initial 1, scrollX 300, x 100 and width 800, ratioedX = 400/1600 =
         * 0.25. Nested zones are checked first and win over top-level zones. Within each round,
         * the first matching zone in list order is used.
         */
        LEWebViewDescription.ScrollableZone.Dir canScroll(float x, float y) {
            if (!_contentsReady)
                return LEWebViewDescription.ScrollableZone.Dir.NONE;

            float realScalePixels = _webViewScale / _webViewInitialScale;

            float ratioedX = (getScrollX() + x) / (_webView.getWidth() * realScalePixels);
            float ratioedY = (getScrollY() + y) / (_webView.getHeight() * realScalePixels);

            // First round, the scrollable zones inside a parent zone.
            for(LEWebViewDescription.ScrollableZone zone : _layoutElementDescription.getScrollableZones()) {
                if(!TextUtils.isEmpty(zone.parentId)) {
                    LEWebViewDescription.ScrollableZone parentZone = getScrollableZone(zone.parentId);
                    // Nested zones are tested only when the touch lies strictly inside their
                    // parent zone; edges count as outside.
                    if(
                        parentZone == null ||
                        ratioedX <= parentZone.x1 ||
                        ratioedX >= parentZone.x2 ||
                        ratioedY <= parentZone.y1 ||
                        ratioedY >= parentZone.y2
                    ) {
                        continue;
                    }
                    ScrollResult sr = getScroll(zone.parentId);
                    if (sr == null || !zone.parentId.equals(sr.id)) {
                        sr = getScroll(zone.parentId);
                        if (sr == null || !zone.parentId.equals(sr.id))
                            continue;
                    }

                    // The parent's on-screen offset is its ratio start scaled to pixels, minus how
                    // far its content is scrolled. Horizontal scroll is used when the parent has
                    // any, otherwise vertical. For example, with all scales 1, width 1000, x1 0.1,
                    // scrollWidth 2000, clientWidth 500 and scrollLeft 750, the offset is 100 -
                    // 1500*0.5 = -650.
                    float xOffsetLocal = parentZone.x1 * getWidth() * realScalePixels * getScaleY();
                    float yOffsetLocal = parentZone.y1 * getHeight() * realScalePixels * getScaleY();
                    if (sr.scrollWidth - sr.clientWidth > 0) {
                        float ratioInContainersScroll = (float)sr.scrollLeft / (sr.scrollWidth - sr.clientWidth );
                        xOffsetLocal -= (sr.scrollWidth - sr.clientWidth) * ratioInContainersScroll * _webViewScale * getScaleX();
                    } else if (sr.scrollHeight - sr.clientHeight > 0) {
                        float ratioInContainersScroll = (float)sr.scrollTop / (sr.scrollHeight - sr.clientHeight );
                        yOffsetLocal -= (sr.scrollHeight - sr.clientHeight) * ratioInContainersScroll * _webViewScale * getScaleY();
                    }
                    // Position relative to the parent's scrollable content
                    float inParentX = (getScrollX() + x - xOffsetLocal)/(sr.scrollWidth * _webViewScale * getScaleX());
                    float inParentY = (getScrollY() + y - yOffsetLocal)/(sr.scrollHeight * _webViewScale * getScaleY());
                    if(
                        inParentX > zone.x1 &&
                        inParentX < zone.x2 &&
                        inParentY > zone.y1 &&
                        inParentY < zone.y2
                    ) {
                        return zone.dir;
                    }
                }
            }
            // Second round, the scrollable Zones without parents
            for(LEWebViewDescription.ScrollableZone zone : _layoutElementDescription.getScrollableZones()) {
                if(
                    TextUtils.isEmpty(zone.parentId) &&
                    (ratioedX > zone.x1) &&
                    (ratioedX < zone.x2) &&
                    (ratioedY > zone.y1) &&
                    (ratioedY < zone.y2)
                ) {
                    return zone.dir;
                }
            }
            return LEWebViewDescription.ScrollableZone.Dir.NONE;
        }

        /**
         * Gives up the current gesture. EventWellLayout is told to intercept the next event and
         * receives a synthetic ACTION_DOWN at the raw down point with the original down time, so
         * its gesture tracking starts from the real touch origin.
         */
        void askScrollInterception(MotionEvent ev) {
            // If scroll can't be handled, as everything is transparent
            // ask the EWEL to intercept this one and resimulate a single down to prevent bad counters.
            EventWellLayout.getInstance(getContext()).interceptNextEvent();
            MotionEvent fake = MotionEvent.obtain(ev.getDownTime(), ev.getDownTime(), MotionEvent.ACTION_DOWN, _rawDownPoint.x, _rawDownPoint.y, ev.getMetaState());
            EventWellLayout.getInstance(getContext()).onTouchEvent(fake);
            fake.recycle();
        }

        /**
         * Decides per event whether the WebView handles a touch or hands it to EventWellLayout.
         * Returning false after askScrollInterception leaves the move to the reader, for example
         * for a page swipe. Reaching the end passes the event to the WebView.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            // No touches are handled while interaction is off, before content is ready or while
            // the WebView is hidden behind the preview.
            if(!_layoutElementDescription.isUserInteractionEnable() || !_contentsReady || getVisibility() != VISIBLE) {
                return false;
            }

            // This event is what finds swipes basically.
            int action = ev.getActionMasked();
            // Each new gesture resets the origin, the last move point, the cached direction and
            // the cached scroll reports.
            if(action == MotionEvent.ACTION_DOWN) {
                _downPoint.set(ev.getX(), ev.getY());
                _rawDownPoint.set(ev.getRawX(), ev.getRawY());
                _lastMove.set(_downPoint);
                _dirCache = null;
                _scrollCache.clear();
            }

            float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            float deltaX = ev.getX() - _downPoint.x;
            float deltaY = ev.getY() - _downPoint.y;
            float absDeltaX = Math.abs(deltaX);
            float absDeltaY = Math.abs(deltaY);
            // Moves whose larger axis is under the touch slop count as taps or jitter and skip the
            // scroll rules below.
            boolean hasDeltaBelowSlop = Math.max(absDeltaX, absDeltaY) < touchSlop;

            if(_layoutElementDescription != null) {
                // Special scroll android cases:
                // 1- The location is hidden by another layout element, or the event well listener is not registered.
                if (EventWellLayout.getInstance(getContext()).hasViewToReceiveEvents(getEventWellListener()) &&
                        EventWellLayout.getInstance(getContext()).wouldGestureBeHandled(ev.getRawX(), ev.getRawY()) != getEventWellListener() &&
                        ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
                    if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring event special case 1 (another LE ontop, or webvieweventwell not registered)");
                    return false;
                }

                // Then canvas, which can't scroll, can only scale.
                if(!_layoutElementDescription.canScroll() && _layoutElementDescription.canScale() && ev.getPointerCount() == 1 && !hasDeltaBelowSlop) {
                    return super.onTouchEvent(ev);
                }
                // Or canvas who would like to disable scale but scroll
                else if(!_layoutElementDescription.canScale() && action == MotionEvent.ACTION_MOVE && ev.getPointerCount() > 1 && !hasDeltaBelowSlop) {
                    if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because webview shouldn't handle scales");
                    askScrollInterception(ev);
                    return false;
                }
                // Or canvas who would like to disable scrolls
                else if(!_layoutElementDescription.canScroll() && action == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !hasDeltaBelowSlop) {
                    if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because webview shouldn't handle scrolls");
                    askScrollInterception(ev);
                    return false;
                }

                // From here on only single-finger drags past the slop are filtered; other events
                // fall through to the WebView.
                if(action == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !hasDeltaBelowSlop) {

                    if(_layoutElementDescription.getScrollableZones().size() > 0) {
                        // There could be areas that can't scroll
                        LEWebViewDescription.ScrollableZone.Dir coord;
                        // Dir will be reset on DOWN events, only refresh it once.
                        if(_dirCache == null) {
                            _dirCache = canScroll(ev.getX(), ev.getY());
                            coord = _dirCache;
                        } else {
                            coord = _dirCache;
                        }

                        // Default, it can't scroll, ask to explicitly intercept.
                        if (LEWebViewDescription.ScrollableZone.Dir.NONE.equals(coord)) {
                            askScrollInterception(ev);
                            return false;
                        }

                        if(LEWebViewDescription.ScrollableZone.Dir.VERTICAL.equals(coord)) {
                            // Cross-axis moves leave a one-direction zone when they exceed the
                            // other axis by more than the slop. With slop 16, dx 50 and dy 20, 50
                            // - 20 = 30 > 16 intercepts on a VERTICAL zone.
                            if(absDeltaX - absDeltaY > touchSlop) {
                                // If it's vertical only and the dx is greater than the dy, could be a scroll, intercept it.
                                askScrollInterception(ev);
                                return false;
                            }
                        } else if(LEWebViewDescription.ScrollableZone.Dir.HORIZONTAL.equals(coord)) {
                            if(absDeltaY - absDeltaX > touchSlop) {
                                // If it's horizontal only and the dy is greater than the dx, could be a scroll, intercept it.
                                askScrollInterception(ev);
                                return false;
                            }
                        }
                        // If it's BOTH or NULL, we can default the actions further in this function.
                        _lastMove.set(ev.getX(), ev.getY());

                    }
                    // If no scrollable zones were declared, we expect this means it can scroll everywhere.
                    else if(_layoutElementDescription.canScrollContent()) {
                        // We need to evaluate if the content can still be scrolled or not, and if not , refuse.
                        if(absDeltaX > absDeltaY && !canScrollHorizontally((int)(_lastMove.x - ev.getX()))) {
                            if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because the contents can't scroll anymore");
                            askScrollInterception(ev);
                            return false;
                        } else if(absDeltaY > absDeltaX && !canScrollVertically((int)(_lastMove.y - ev.getY()))) {
                            if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because the contents can't scroll anymore");
                            askScrollInterception(ev);
                            return false;
                        }
                    } else if(_afdpLibCompliant) {
                        // Ask the AFDP library which directions the sublayout under the touch can scroll.
                        final float scale = (float)getHeight()/getContentHeight();
                        if (_dirCache == null) {
                            // The first move only sends the query and is not consumed. The answer
                            // reaches _dirCache through cb_string, and later moves of the same
                            // gesture use it.
                            canScroll2(ev.getX()/scale, ev.getY()/scale);
                            if (DEBUG_TOUCHES) Log.d("WVTouch", "getSublayotuScrollDirection for " + ev.getX()/scale + ", " + ev.getY()/scale +" returned " + _dirCache + " (scale at " + scale + ")");
                            return false;
                        } else {
                            // deltaX below 0 means the finger moved left; the drag is handed off
                            // when the sublayout reports it can't scroll that way. The next three
                            // checks do the same for right, top and bottom.
                            if (Math.abs(absDeltaX) > Math.abs(absDeltaY) && deltaX < 0 && absDeltaX > touchSlop && !_dirCache._left) {
                                if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because can't scroll left, but got x:" + deltaX + ", y: " + deltaY);
                                askScrollInterception(ev);
                                return false;
                            } else if (Math.abs(absDeltaX) > Math.abs(absDeltaY) && deltaX > 0 && absDeltaX > touchSlop && !_dirCache._right) {
                                if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because can't scroll right, but got x:" + deltaX + ", y: " + deltaY);
                                askScrollInterception(ev);
                                return false;
                            } else if (Math.abs(absDeltaX) < Math.abs(absDeltaY) && deltaY < 0 && absDeltaY > touchSlop && !_dirCache._top) {
                                if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because can't scroll top, but got x:" + deltaX + ", y: " + deltaY);
                                askScrollInterception(ev);
                                return false;
                            } else if (Math.abs(absDeltaX) < Math.abs(absDeltaY) && deltaY > 0 && absDeltaY > touchSlop && !_dirCache._bottom) {
                                if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because can't scroll bottom, but got x:" + deltaX + ", y: " + deltaY);
                                askScrollInterception(ev);
                                return false;
                            }

                            if(LEWebViewDescription.ScrollableZone.Dir.NONE.equals(_dirCache)) {
                                if(DEBUG_TOUCHES) Log.d("WVTouch", "Ignoring and asking intercept because scrolldir=NONE");
                                askScrollInterception(ev);
                                return false;
                            } else {
                                // A usable direction is cleared after one check, so the next move
                                // starts a fresh library query.
                                _dirCache = null;
                            }
                            _lastMove.set(ev.getX(), ev.getY());
                        }
                    }
                }
            }

            return super.onTouchEvent(ev);
        }

        /**
         * In debug builds, outlines every declared zone with its id, parent and direction. Nested
         * zones are placed with the same parent offset math as canScroll, and drawing stops if a
         * nested zone is reached before content is ready.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if(ReaderEngineConstants.DEBUG_WEBVIEW && _layoutElementDescription.getScrollableZones().size() > 0) {
                for(LEWebViewDescription.ScrollableZone zone : _layoutElementDescription.getScrollableZones()) {
                    float realScalePixels = _webViewScale / _webViewInitialScale;
                    float x1, x2, y1, y2;

                    if(TextUtils.isEmpty(zone.parentId)) {
                        // getHeight/getWidth is the size of the device's page, not the webview's contents size.
                        x1 = zone.x1 * getWidth() * realScalePixels * getScaleX();
                        x2 = zone.x2 * getWidth() * realScalePixels * getScaleX();
                        y1 = zone.y1 * getHeight() * realScalePixels * getScaleY();
                        y2 = zone.y2 * getHeight() * realScalePixels * getScaleY();
                    } else {
                        if (!_contentsReady) {
                            return;
                        }
                        LEWebViewDescription.ScrollableZone parentZone = getScrollableZone(zone.parentId);
                        ScrollResult sr = getScroll(zone.parentId);
                        if (sr == null || !zone.parentId.equals(sr.id)) {
                            sr = getScroll(zone.parentId);
                            if (sr == null || !zone.parentId.equals(sr.id))
                                continue;
                        }

                        float xOffsetLocal = parentZone.x1 * getWidth() * realScalePixels * getScaleY();
                        float yOffsetLocal = parentZone.y1 * getHeight() * realScalePixels * getScaleY();
                        if (sr.scrollWidth - sr.clientWidth > 0) {
                            float ratioInContainersScroll = (float)sr.scrollLeft / (sr.scrollWidth - sr.clientWidth );
                            xOffsetLocal -= (sr.scrollWidth - sr.clientWidth) * ratioInContainersScroll * _webViewScale * getScaleX();
                        } else if (sr.scrollHeight - sr.clientHeight > 0) {
                            float ratioInContainersScroll = (float)sr.scrollTop / (sr.scrollHeight - sr.clientHeight );
                            yOffsetLocal -= (sr.scrollHeight - sr.clientHeight) * ratioInContainersScroll * _webViewScale * getScaleY();
                        }

                        x1 = xOffsetLocal + zone.x1  * sr.scrollWidth * _webViewScale * getScaleX();
                        x2 = xOffsetLocal + zone.x2  * sr.scrollWidth * _webViewScale * getScaleX();
                        y1 = yOffsetLocal + zone.y1  * sr.scrollHeight * _webViewScale * getScaleY();
                        y2 = yOffsetLocal + zone.y2  * sr.scrollHeight * _webViewScale * getScaleY();
                    }
                    CanvasUtils.debugRect(canvas, (int)x1, (int)y1, (int)x2, (int)y2, _debugPaint);
                    _debugPaint.setColor(Color.WHITE);
                    CanvasUtils.debugText(canvas, "ID: " + zone.elementId + ", P:" + zone.parentId + ", D:" + zone.dir.toString(), (int)x1, (int)(y1+15), _debugPaint);
                }
            }
        }

        /**
         * Any redraw of the page marks the snapshot preview as out of date. The two other
         * overloads below do the same.
         */
        @Override
        public void invalidate() {
            super.invalidate();
            _needsPreviewUpdate = true;
        }

        @Override
        public void invalidate(@NonNull Rect dirty) {
            super.invalidate(dirty);
            _needsPreviewUpdate = true;
        }

        @Override
        public void invalidate(int l, int t, int r, int b) {
            super.invalidate(l, t, r, b);
            _needsPreviewUpdate = true;
        }

        /**
         * Zooms out one step at a time until zoomOut reports no change, at most 10 steps.
         */
        public void fullyZoomOut() {
            boolean res;
            int i = 0;
            do {
                res = zoomOut();
                i++;
            } while (res && i < 10);
        }

        /**
         * Uses the blocking findAll below Jelly Bean and findAllAsync from Jelly Bean on.
         */
        public void highlightText(String textToHighlight)
        {
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
                findAll(textToHighlight);
            else
                findAllAsync(textToHighlight);
        }
    }

    /**
     * Asks the afdp library which directions the sublayout at page point (x, y) can scroll; the
     * reply goes to cb_string. After a yield it parses whatever str_val holds, as processHooks
     * does. onTouchEvent ignores this return value and takes the direction from _dirCache.
     */
    LEWebViewDescription.ScrollableZone.Dir canScroll2(float x, float y) {
        long start = SystemClock.elapsedRealtime();
        AQViewUtils.evaluateJavascript(_webView, "AFAndroidTouchHooks.cb_string(afdp.getSubLayoutScrollDirection(" + x + "," + y+ "));");
        Thread.yield();
        try {
            LEWebViewDescription.ScrollableZone.Dir result = null;
            if (DEBUG_TOUCHES) {
                Log.d("WVTouch", "canScroll2 got JS response: " + _touchHooks.str_val + " (remember it's reversed) in " + (SystemClock.elapsedRealtime() - start) + "ms");
            }
            if ("VERTICAL".equals(_touchHooks.str_val)) {
                result = LEWebViewDescription.ScrollableZone.Dir.VERTICAL;
            } else if ("HORIZONTAL".equals(_touchHooks.str_val)) {
                result = LEWebViewDescription.ScrollableZone.Dir.HORIZONTAL;
            } else if ("BOTH".equals(_touchHooks.str_val)) {
                result = LEWebViewDescription.ScrollableZone.Dir.BOTH;
            } else if (_touchHooks.str_val != null && _touchHooks.str_val.startsWith("{")) {
                JSONObject obj = new JSONObject(_touchHooks.str_val);
                // The JS directions are reversed.
                result = new LEWebViewDescription.ScrollableZone.Dir(obj.getBoolean("right"), obj.getBoolean("bottom"), obj.getBoolean("left"), obj.getBoolean("top"));
            } else {
                result = LEWebViewDescription.ScrollableZone.Dir.NONE;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return LEWebViewDescription.ScrollableZone.Dir.NONE;
    }

    /**
     * Turns the latest string reply in _touchHooks.str_val into a direction. "VERTICAL",
     * "HORIZONTAL" and "BOTH" map to constants, and an object string maps to a Dir with four
     * flags. Any other text, a null value or a JSON error yields NONE.
     */
    private LEWebViewDescription.ScrollableZone.Dir processHooks(String response) {
        try {
            LEWebViewDescription.ScrollableZone.Dir result = null;
            if ("VERTICAL".equals(_touchHooks.str_val)) {
                result = LEWebViewDescription.ScrollableZone.Dir.VERTICAL;
            } else if ("HORIZONTAL".equals(_touchHooks.str_val)) {
                result = LEWebViewDescription.ScrollableZone.Dir.HORIZONTAL;
            } else if ("BOTH".equals(_touchHooks.str_val)) {
                result = LEWebViewDescription.ScrollableZone.Dir.BOTH;
            } else if (_touchHooks.str_val != null && _touchHooks.str_val.startsWith("{")) {
                JSONObject obj = new JSONObject(_touchHooks.str_val);
                // The JS directions are reversed.
                result = new LEWebViewDescription.ScrollableZone.Dir(obj.getBoolean("right"), obj.getBoolean("bottom"), obj.getBoolean("left"), obj.getBoolean("top"));
            } else {
                result = LEWebViewDescription.ScrollableZone.Dir.NONE;
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return LEWebViewDescription.ScrollableZone.Dir.NONE;
    }

    /**
     * Dispatches generic actions by name: saveScore reads the page's score, webAction runs the
     * description's actions for the key, and readyToDisplay marks the content loaded. Any other
     * action is forwarded into the page.
     */
    @Override
    public void executeGenAction(final AveGenAction action) {
        if (ReaderEngineConstants.DEBUG_WEBVIEW) Log.d(LOG_TAG, LEWebView.this + " executing generic action " + action);
        if (action.getActionName().equals(GEN_ACTION_TYPE_SAVESCORE)) {
            // The score is read unencoded from afdp.afDict. A positive long opens a Scoreboard
            // with this element as listener. Zero or a negative value replies didSaveScore at
            // once, and "12.5" or text is only logged.
            getDictValue("score", false, new DictRequestListener() {
                @Override
                public void onValueRetreived(String score) {
                    try {
                        long value = Long.valueOf(score);
                        if (value > 0) {
                            Scoreboard scoreboard = new Scoreboard(getContext(), action.getContentID(), LEWebView.this, value);
                            scoreboard.show();
                        } else {
                            sendDidSaveScore();
                        }
                    } catch (NumberFormatException exception) {
                        Log.e("SaveScore", "Incompatible score value, expected a long, got " + score);
                        exception.printStackTrace();
                    }
                }
            });
        } else if(action.getActionName().equals(GEN_ACTION_TYPE_WEBACTION) && action.getActionKey() != null) {
            // Each non-null description registered under the action key is performed in list
            // order; an unknown key does nothing.
            final List<AveActionDescription> aveActionList = _layoutElementDescription.getAveActionsList(action.getActionKey());

            if (aveActionList != null && !aveActionList.isEmpty()) {
                for (AveActionDescription aveAction : aveActionList) {
                    if (aveAction != null && aveAction instanceof AveActionDescription) {
                        performOnAveAction(aveAction);
                    }
                }
            }
        } else if(action.getActionName().equals(GEN_ACTION_TYPE_READY_TO_DISPLAY)) {
            if (DEBUG_LOADING) Log.d(LOG_TAG, LEWebView.this + " received  readyToDisplay");
            setContentLoaded(true);
        } else {
            Runnable parseTask = new Runnable() {
                @Override
                public void run() {
                    String cleanedXml;
                    // Double quotes become single quotes and tabs are removed, so the XML fits
                    // inside the double-quoted string launchAveGenActionInJavascript builds. For
                    // example <a name="x"> becomes <a name='x'>.
                    String xml = (action.getActionXml()).replace("\"", "'").replace("\t", "");
                    cleanedXml = xml.replace("","");
                    launchAveGenActionInJavascript(cleanedXml);
                }
            };
            _handler.post(parseTask);
        }
    }

    @Override
    public void executeGenAction(View sender, AveGenAction action) {
        executeGenAction(action);
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<AveActionDescription> newActionsList) {
        // Not yet implemented
    }

    /**
     * Runs afdp.callInAction with the XML on the handler thread; skipped once the WebView is
     * destroyed. The XML must not contain double quotes, because it is placed inside a
     * double-quoted JS string.
     */
    public void launchAveGenActionInJavascript(final String xmlAction) {
        if (ReaderEngineConstants.DEBUG_WEBVIEW) Log.d(LOG_TAG, LEWebView.this + " launchAveGenActionInJavascript: " + xmlAction);
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (_webView != null) {
                    AQViewUtils.evaluateJavascript(_webView, "afdp.callInAction(\"" + xmlAction + "\");");
                }
            }
        });
    }

    /**
     * Handles XML actions sent by the page through JsActionToAndroid. Parsing and execution are
     * posted to _handler, with this element as the executor for the parsed actions.
     */
    public void executeAveActionFromJavascript(final String xmlAction) {
        if (ReaderEngineConstants.DEBUG_WEBVIEW) Log.d(LOG_TAG, LEWebView.this + " executeAveActionFromJavascript: " + xmlAction);
        Runnable parseTask = new Runnable() {
            @Override
            public void run() {
                WebViewActionParser actionParser = new WebViewActionParser(xmlAction);
                actionParser.setWebViewExecutor(LEWebView.this);
                actionParser.execute();
            }
        };

        _handler.post(parseTask);
    }

    /**
     * Reads afdp.afDict[key] from the page and delivers it asynchronously to the listener through
     * passDictValue. For key "score", id 3, unencoded, the script is
     * WebViewJsInterface.passDictValue(3, afdp.afDict['score']);. With jsonEncoded the value is
     * wrapped in JSON.stringify. The key is inserted unescaped inside single quotes.
     */
    @SuppressLint("UseSparseArrays")
    public void getDictValue(final String key, boolean jsonEncoded, DictRequestListener listener) {
        Integer reqId;
        synchronized (_nextRequestId) {
            reqId = _nextRequestId;
            _nextRequestId = _nextRequestId + 1;
        }
        // The value is sent back through WebViewJsInterface.passDictValue.
        StringBuilder js = new StringBuilder();
        js.append("WebViewJsInterface.passDictValue(");
        js.append(reqId);
        js.append(", ");
        if (jsonEncoded) {
            js.append("JSON.stringify(");
        }
        js.append("afdp.afDict['");
        js.append(key);
        js.append("']");
        js.append(")");
        if (jsonEncoded) {
            js.append(")");
        }
        js.append(";");
        // The listener is stored before the script runs, so a fast reply always finds its entry.
        synchronized (_requests) {
            _requests.put(reqId, listener);
        }
        AQViewUtils.evaluateJavascript(_webView, js.toString());
    }

    /**
     * Callback for getDictValue; receives the raw value as sent by the page, which is a JSON
     * string when jsonEncoded was requested.
     */
    public interface DictRequestListener {

        @JavascriptInterface
        public void onValueRetreived(String jsonObject);
    }

    /**
     * Scoreboard callback, also used directly for non-positive scores; sends the didSaveScore
     * action targeting the page itself.
     */
    @Override
    public void sendDidSaveScore() {
        launchAveGenActionInJavascript("<action targetId='self' name='didSaveScore' />");
    }
}
