/*
 * Renders book spreads to bitmaps by drawing an offscreen WebView, through one process-wide
 * instance. getInstance(Context) builds it and posts WebView creation to _mainHandler.
 * initTranslationRender then loads an asset page, whose JavaScript bridge calls back onLoad (which
 * sends AF.init) and ready (which notifies listeners). displaySpread queues a task. nextRender
 * takes the newest queued task within one spread of the current one and runs it, which posts
 * AF.displaySpread. The page's spreadDisplayed callback leads to render, which draws the WebView
 * at half scale into a bitmap, passes it to that task's listener and starts the next task.
 * _displaySpreadInProgress keeps only one display running at a time.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class HtmlTranslationRenderImpl {

    /**
     * Default downscale ratio, to render a smaller image.
     */
    public static final int RENDER_IMAGE_DOWNSCALE_RATIO = 2;

    /**
     * Relative path for the html to load in the webview.
     */
    private static final String HTML_TRANSLATION_RENDER_PATH = "translationrender/index.html";

    /**
     * Javascript interface name.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    /**
     * Javascript initialization method name.
     */
    private static final String JAVASCRIPT_INIT_METHOD_NAME = "AF.init";

    /**
     * Javascript spread display method name.
     */
    private static final String JAVASCRIPT_DISPLAY_SPREAD_METHOD_NAME = "AF.displaySpread";

    /**
     * Log tag.
     */
    private static final String LOG_TAG = "HtmlTranslationRender";

    /**
     * Number of spread that can be render simultaneously.
     */
    private static final int NUMBER_OF_SIMULTANEOUS_RENDER = 3;

    /**
     * Number of spread to render at left and at right from the current one.
     */
    private static final int NUMBER_OF_SPREAD_AT_LEFT_OR_RIGHT_TO_RENDER = 1;

    /**
     * Default file url for fonts folder.
     */
    public static final String DEFAULT_FONT_FOLDER_URL = "file:///android_asset/fonts";

    /**
     * Default file url for assets folder.
     */
    public static final String DEFAULT_ASSET_FOLDER_URL = "file:///android_asset/";

    /**
     * Define if the initialization of the webview is in progress.
     */
    private AtomicBoolean _initializationInProgress = new AtomicBoolean(false);
    /**
     * Set by nextRender when it starts a task and cleared when render finishes or fails; while it
     * is true, nextRender starts nothing new.
     */
    private AtomicBoolean _displaySpreadInProgress = new AtomicBoolean(false);
    /**
     * The last index passed to displaySpread, or -1 before any call and after release. Tasks more
     * than one spread away from it are dropped.
     */
    private int _currentSpreadIndex = -1;
    /**
     * The webview ready state.
     * The webview is ready when the pager is loaded.
     */
    private AtomicBoolean _isWebViewReady = new AtomicBoolean(false);
    /**
     * Instance of the translation render.
     */
    private static HtmlTranslationRenderImpl _htmlTranslationRender;
    /**
     * The paging url.
     */
    private String _panelingUrl;

    /**
     * The translation url.
     */
    private String _translationUrl;
    /**
     * The fontFolder url.
     */
    private String _fontFolderUrl;
    /**
     * The font scale.
     */
    private float _fontScale;
    /**
     * Handler for webview and view management.
     */
    private Handler _mainHandler;
    /**
     * Render listener
     */
    private CopyOnWriteArrayList<RenderListener> _renderListeners;
    /**
     * The RenderTask for rendering the page in background.
     */
    private DisplaySpreadTask _displaySpreadTask;
    /**
     * The javascript interface.
     */
    private JsTranslationRenderInterface _jsInterface;
    /**
     * Bitmap for rendered images.
     */
    private Bitmap _currentBitmap;
    /**
     * Used as a stack: addTask pushes at the head and nextRender polls the head, so the newest
     * request is displayed first and trimming removes from the tail.
     */
    private LinkedBlockingDeque<DisplaySpreadTask> _displaySpreadBlockingQueue;
    /**
     * Restored by release(), whatever setBitmapConfig set in the meantime.
     */
    private Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.RGB_565;
    /**
     * Config of the rendered bitmap
     */
    private Bitmap.Config _bitmapConfig = DEFAULT_BITMAP_CONFIG;

    private SurfaceHolder _surfaceHolder;

    /**
     * Null until the runnable posted by the constructor runs, and it stays null if creation
     * throws.
     */
    private WebView _webView;
    /**
     * Scaled by 0.5 so that drawing the full-size WebView fills a bitmap half its size, which
     * matches RENDER_IMAGE_DOWNSCALE_RATIO of 2.
     */
    private Canvas _renderCanvas;


    /**
     * Builds the canvas, the listener list, the task deque and the JavaScript bridge right away.
     * The WebView itself is created in a runnable posted to _mainHandler, so it does not exist yet
     * when the constructor returns.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("JavascriptInterface")
    public HtmlTranslationRenderImpl(final Context context) {
        _renderCanvas = new Canvas();
        // Only takes effect until render attaches a bitmap; render applies the scale again after
        // setBitmap.
        _renderCanvas.scale(0.5f, 0.5f);

        _renderListeners = new CopyOnWriteArrayList<RenderListener>();
        _displaySpreadBlockingQueue = new LinkedBlockingDeque<DisplaySpreadTask>();

        _jsInterface = new JsTranslationRenderInterface();
        // Maps the page's callbacks to this class: page loaded sends the configuration, page ready
        // marks the renderer ready, and a displayed spread triggers the bitmap capture.
        JsTranslationRenderInterface.TranslationRenderListener translationRenderListener = new JsTranslationRenderInterface.TranslationRenderListener() {
            @Override
            public void onLoad() {
                loadConfiguration();
            }

            @Override
            public void ready() {
                webViewReady();
            }

            @Override
            public void spreadDisplayed(int spreadIndex) {
                // Negative indexes are ignored and produce no bitmap.
                if (spreadIndex >= 0) {
                    render(spreadIndex);
                }
            }

        };

        _jsInterface.addTranslationRenderListener(translationRenderListener);
        _mainHandler = SafeHandler.getInstance().createHandler();
        _mainHandler.post(new Runnable() {

            @Override
            public void run() {


                try {
                    // Only available from Lollipop. It must run before any WebView is created so
                    // that draw() captures the whole document and not only the visible part.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        WebView.enableSlowWholeDocumentDraw();
                    }
                    // The instance initializer of this anonymous subclass applies all settings as
                    // the WebView is constructed.
                    _webView = new WebView(context) {
                        {
                            setWebChromeClient(new WebChromeClient());
                            getSettings().setLoadWithOverviewMode(true);
                            getSettings().setUseWideViewPort(true);
                            getSettings().setJavaScriptEnabled(true);
                            getSettings().setDefaultTextEncodingName("UTF-8");
                            getSettings().setAllowContentAccess(true);
                            getSettings().setAllowFileAccess(true);
                            getSettings().setAllowFileAccessFromFileURLs(true);
                            getSettings().setAllowUniversalAccessFromFileURLs(true);
                            // Exposes _jsInterface to the page's scripts as the global object
                            // named Android.
                            addJavascriptInterface(_jsInterface, JAVASCRIPT_INTERFACE_NAME);
                        }
                    };
                } catch (Exception e) {
                    // Creation errors are only printed, which leaves _webView null.
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Return the instance of the translation render.
     *
     * @return the instance of HtmlTranslationRender.
     */
    public synchronized static HtmlTranslationRenderImpl getInstance(Context context) {

        // Lazily created once; the application context is stored so that no Activity is held by
        // the long-lived instance.
        if (_htmlTranslationRender == null) {
            _htmlTranslationRender = new HtmlTranslationRenderImpl(context.getApplicationContext());
        }
        return _htmlTranslationRender;
    }

    /**
     * Return the instance of the HtmlTranslationRender.
     *
     * @return the instance of the default translation render.
     */
    public synchronized static HtmlTranslationRenderImpl getInstance() {

        if (_htmlTranslationRender == null) {
            // Only prints a stack trace, then returns null when no instance exists.
            new RuntimeException(HtmlTranslationRenderImpl.class + " cannot be got, you need to initialize it before : getInstance(Context context)." ).printStackTrace();
        }
        return _htmlTranslationRender;
    }

    /**
     * Return the instance state.
     *
     * @return true if the instance exist, false otherwise.
     */
    public synchronized static boolean isInstanced() {
        return _htmlTranslationRender != null;
    }

    /**
     * Initialize the html translation render.
     *  @param panelingUrl     the paging url.
     * @param translationUrl  the translation url.
     * @param fontFolderUrl   the font folder url.
     * @param fontScale       the font scale.
     */
    public synchronized void initTranslationRender(RenderListener listener, final String panelingUrl, final String translationUrl, final String fontFolderUrl, final float fontScale) {
        // A listener is added only once, and it is registered even when an initialization is
        // already running, so it still gets isReady when that initialization completes.
        if (listener != null && !_renderListeners.contains(listener)) {
            _renderListeners.add(listener);
        }
        // A second call during initialization only registers its listener and ignores its URLs.
        // After ready clears the flag, a new call reloads the page with the new values.
        if (!_initializationInProgress.get()) {
            _initializationInProgress.set(true);
            _panelingUrl = panelingUrl;
            _translationUrl = translationUrl;
            // A null or empty font folder falls back to the bundled fonts folder.
            _fontFolderUrl = StringUtils.isEmpty(fontFolderUrl) ? DEFAULT_FONT_FOLDER_URL : fontFolderUrl;
            _fontScale = fontScale;
            // Only logs missing values; initialization goes ahead anyway.
            checkParametersForInit();
            _mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Posted to the same handler as the WebView creation, so it runs after that
                    // earlier runnable in queue order.
                    _webView.loadUrl(DEFAULT_ASSET_FOLDER_URL + HTML_TRANSLATION_RENDER_PATH);
                }
            });
        }
    }

    /**
     * Load the configuration to the paging.
     */
    private void loadConfiguration() {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Produces a call such as AF.init('p','t','f',1.5). Each URL is escaped so that a
                // quote inside it cannot end the string literal, and fontScale is appended as a
                // plain float.
                AQViewUtils.evaluateJavascript(_webView, JAVASCRIPT_INIT_METHOD_NAME + "('" + StringEscapeUtils.escapeJavaScript(_panelingUrl) + "','" + StringEscapeUtils.escapeJavaScript(_translationUrl) + "','" + StringEscapeUtils.escapeJavaScript(_fontFolderUrl) + "'," + _fontScale + ")");
            }
        });
    }

    /**
     * Handle the webview ready.
     */
    private void webViewReady() {
        // Sets ready before clearing the in-progress flag, so display tasks started from here on
        // pass the readiness check.
        _isWebViewReady.set(true);
        _initializationInProgress.set(false);
        // Each registered listener is told once and then removed.
        notifyReadyToRender();
    }

    /**
     * Render the given spread index in the bitmap given in the render method.
     *
     * @param containerWidth    the container width. TODO maybe put this render method into the PageRendering.
     * @param containerHeight   the container height. TODO maybe put this render method into the PageRendering.
     * @param spreadIndex       the spread index.
     * @param leftPageUrl the url of the left page.
     * @param rightPageUrl the url of the right page.
     */
    public synchronized void displaySpread(RenderListener listener, int containerWidth, int containerHeight, int spreadIndex, String leftPageUrl, String rightPageUrl) {
        // Updated before queuing, so addTask and nextRender measure the spread window around this
        // new spread, and older queued tasks far from it are discarded.
        _currentSpreadIndex = spreadIndex;
        final DisplaySpreadParameter parameters = new DisplaySpreadParameter(containerWidth, containerHeight, spreadIndex,leftPageUrl,rightPageUrl);
        // nextRender starts this task through run(). The work checks readiness and then posts the
        // JavaScript display call to _mainHandler.
        DisplaySpreadTask displaySpreadTask = new DisplaySpreadTask(parameters, listener) {
            @Override
            public Void doInBackground() {
                if (_isWebViewReady.get()) {
                    // Only logs invalid values; the display call is still sent.
                    checkParametersForDisplay(parameters);

                    _mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The WebView is laid out to the container size before the call, so
                            // the page lays out at the size the bitmap will capture.
                            resetWebViewConfig(parameters);

                            // A spread with no right page sends a one-element array. For example,
                            // spread 3 at 800x600 sends
                            // AF.displaySpread(3,800,600,['left','right']) or
                            // AF.displaySpread(3,800,600,['left']).
                            if(StringUtils.isNotEmpty(parameters.getRightPageUrl())) {
                                AQViewUtils.evaluateJavascript(_webView, JAVASCRIPT_DISPLAY_SPREAD_METHOD_NAME + "(" + parameters.getSpreadIndex() + "," + parameters.getContainerWidth() + "," + parameters.getContainerHeight() + ",['" + StringEscapeUtils.escapeJavaScript(parameters.getLeftPageUrl()) + "','" + StringEscapeUtils.escapeJavaScript(parameters.getRightPageUrl()) + "']" + ")");
                            } else {
                                AQViewUtils.evaluateJavascript(_webView, JAVASCRIPT_DISPLAY_SPREAD_METHOD_NAME + "(" + parameters.getSpreadIndex() + "," + parameters.getContainerWidth() + "," + parameters.getContainerHeight() + ",['" + StringEscapeUtils.escapeJavaScript(parameters.getLeftPageUrl()) + "']" + ")");
                            }
                        }
                    });

                } else {
                    // When not ready, the task is dropped. Clearing the flag lets the next
                    // displaySpread start another task.
                    Log.d(LOG_TAG, "Cannot display spread. Call initTranslationRender() before, and wait for isReady() notification.");
                    _displaySpreadInProgress.set(false);
                }
                return null;
            }

            @Override
            public void postExecute(Void result) {
                // Delegates to the no-op parent; nothing runs after the display call.
                super.postExecute(result);
            }
        };
        // The index was just made current, so this task is always inside the window and gets
        // queued.
        addTask(displaySpreadTask);
        // Starts the task at once unless another display is still running.
        nextRender();
    }

    /**
     * Re-queues the task last taken by nextRender if it is still near the current spread. It
     * starts nothing itself: the task waits for the next nextRender, which render or displaySpread
     * triggers.
     */
    public synchronized void displayLastSpreadAgain(){
        if (_displaySpreadTask != null) {
            addTask(_displaySpreadTask);
        }
    }
    /**
     * Add the spread task to the blocking queue if it is close enough to the current spread.
     */
    private synchronized void addTask(DisplaySpreadTask displaySpreadTask){
        // With the current spread at 5 and a margin of 1, only indexes 4 to 6 are kept. push
        // inserts at the head, so the newest task is polled first.
        if (displaySpreadTask.getDisplaySpreadParameter().getSpreadIndex() <= _currentSpreadIndex + NUMBER_OF_SPREAD_AT_LEFT_OR_RIGHT_TO_RENDER && displaySpreadTask.getDisplaySpreadParameter().getSpreadIndex() >= _currentSpreadIndex - NUMBER_OF_SPREAD_AT_LEFT_OR_RIGHT_TO_RENDER){
            _displaySpreadBlockingQueue.push(displaySpreadTask);
        }else{
            Log.d(LOG_TAG, "Spread with index  (" + displaySpreadTask.getDisplaySpreadParameter().getSpreadIndex() + ") is too far from current spread to be render.");
        }
    }

    /**
     * Render the displayed spread index in the bitmap given in the render method.
     *
     * @param spreadIndex       the spread index.
     */
    private synchronized void render(int spreadIndex) {
        try {
            // _displaySpreadTask is the task most recently polled by nextRender, whose display
            // call produced this callback.
            if (_displaySpreadTask != null) {
                final DisplaySpreadParameter parameter = _displaySpreadTask.getDisplaySpreadParameter();
                // A callback for a different index is not captured; this guards against a late
                // callback from an earlier task.
                if (parameter != null && parameter.getSpreadIndex() == spreadIndex) {
                    // A new bitmap is needed when none exists or release recycled it. Its size is
                    // halved: a 1080x1920 container gives 540x960.
                    if (_currentBitmap == null || _currentBitmap.isRecycled() || _currentBitmap.getWidth() != parameter.getContainerWidth() || _currentBitmap.getHeight() != parameter.getContainerHeight()) {
                        // TODO what to do if the container width is smaller than the pager content.
                        _currentBitmap = Bitmap.createBitmap(parameter.getContainerWidth() / RENDER_IMAGE_DOWNSCALE_RATIO, parameter.getContainerHeight() / RENDER_IMAGE_DOWNSCALE_RATIO, _bitmapConfig);
                        // setBitmap resets the canvas state, so the matrix is reset to identity
                        // and scaled once more. Without setMatrix(null) the scale could compound
                        // to 0.25.
                        _renderCanvas.setBitmap(_currentBitmap);
                        _renderCanvas.setMatrix(null);
                        _renderCanvas.scale(0.5f, 0.5f);
                    } else {
                        // Clears the previous spread's pixels before the bitmap is drawn into
                        // again.
                        _currentBitmap.eraseColor(0);
                    }

                    // Draws the whole WebView through the 0.5 scale into _currentBitmap.
                    _webView.draw(_renderCanvas);
                    // The listener receives the bitmap first; then the flag is cleared and the
                    // next queued task is started.
                    performRendered(_currentBitmap);
                    _displaySpreadInProgress.set(false);
                    nextRender();
                } else {
                    // The current task is abandoned and the queue moves on, so a mismatch does not
                    // block later spreads.
                    new RuntimeException(getClass() + " cannot display spread. Notification from webview for index (" + spreadIndex + ") don't match the index we are waiting for render (" + parameter.getSpreadIndex() + ").").printStackTrace();
                    _displaySpreadInProgress.set(false);
                    nextRender();
                }
            } else {
                // Only prints; the in-progress flag is left as it is.
                new RuntimeException(getClass() + " cannot display spread. Renderer task for index (" + spreadIndex + ") is null.").printStackTrace();
            }
        } catch (Exception e) {
            // Any failure during capture clears the flag and continues, so the queue does not
            // stall.
            e.printStackTrace();
            _displaySpreadInProgress.set(false);
            nextRender();
        }
    }

    /**
     * Render next spread
     */
    private synchronized void nextRender() {
        Log.d(LOG_TAG, "_displaySpreadBlockingQueue size : " + _displaySpreadBlockingQueue.size());
        // We keep only 3 element to be render, the other one are removed from the queue.
        if (_displaySpreadBlockingQueue.size() > NUMBER_OF_SIMULTANEOUS_RENDER) {
            // Remove the oldest elements from _displaySpreadBlockingQueue
            while (_displaySpreadBlockingQueue.size() > NUMBER_OF_SIMULTANEOUS_RENDER) {
                _displaySpreadBlockingQueue.removeLast();
            }
        }
        // Only one display runs at a time; a queued task waits until render or a failure clears
        // the flag.
        if(!_displaySpreadInProgress.get()) {
            // poll takes the head, which is the most recently pushed task.
            _displaySpreadTask = _displaySpreadBlockingQueue.poll();
            if (_displaySpreadTask != null) {
                Log.d(LOG_TAG, "_displaySpreadTask : " + _displaySpreadTask + " for index (" + _displaySpreadTask.getDisplaySpreadParameter().getSpreadIndex() + ")");
                // Checked again because the current spread may have moved since the task was
                // queued. A task out of range is discarded and the method recurses; each call
                // polls one task, so it stops when the queue empties.
                if (_displaySpreadTask.getDisplaySpreadParameter().getSpreadIndex() <= _currentSpreadIndex + NUMBER_OF_SPREAD_AT_LEFT_OR_RIGHT_TO_RENDER && _displaySpreadTask.getDisplaySpreadParameter().getSpreadIndex() >= _currentSpreadIndex - NUMBER_OF_SPREAD_AT_LEFT_OR_RIGHT_TO_RENDER) {
                    _displaySpreadInProgress.set(true);
                    _displaySpreadTask.run();
                } else {
                    nextRender();
                }
            } else {
                Log.d(LOG_TAG, "_displaySpreadTask null.");
            }
        }
    }

    /**
     * Log if there is missing parameters.
     */
    private void checkParametersForInit() {
        // !(_fontScale > 0) also catches NaN, which a plain comparison would miss.
        if (StringUtils.isEmpty(_panelingUrl) ||
                StringUtils.isEmpty(_translationUrl) ||
                StringUtils.isEmpty(_fontFolderUrl) ||
                !(_fontScale > 0)) {

            String errorString = "Check null parameters";
            errorString += "panelingUrl: " + _panelingUrl +
                    ", translationUrl: " + _translationUrl +
                    ", fontFolderUrl: " + _fontFolderUrl +
                    ", fontScale: " + _fontScale +
                    ".";
            Log.d(LOG_TAG, errorString);
        }
    }

    /**
     * Log if there is missing parameters.
     *
     * @param parameter the parameter for spread display.
     */
    private void checkParametersForDisplay(DisplaySpreadParameter parameter) {
        // Only logs the current values; it never stops the display.
        if (StringUtils.isEmpty(_panelingUrl) ||
                StringUtils.isEmpty(_translationUrl) ||
                StringUtils.isEmpty(_fontFolderUrl) ||
                !(_fontScale > 0) ||
                parameter.getContainerWidth() <= 0 ||
                parameter.getContainerHeight() <= 0 ||
                parameter.getSpreadIndex() <= 0 ||
                StringUtils.isEmpty(parameter.getLeftPageUrl())||
                StringUtils.isEmpty(parameter.getRightPageUrl())) {

            String errorString = "Check null parameters";
            errorString += "panelingUrl: " + _panelingUrl +
                    ", translationUrl: " + _translationUrl +
                    ", fontFolderUrl: " + _fontFolderUrl +
                    ", fontScale: " + _fontScale +
                    ", containerWidth: " + parameter.getContainerWidth() +
                    ", containerHeight: " + parameter.getContainerHeight() +
                    ", spreadIndex: " + parameter.getSpreadIndex() +
                    ", leftPageUrl: " + parameter.getLeftPageUrl() +
                    ", rightPageUrl: " + parameter.getRightPageUrl() +
                    ".";
            Log.d(LOG_TAG, errorString);
        }
    }

    /**
     * Set the background to transparent and lay out the webview to the container size.
     */
    private void resetWebViewConfig(DisplaySpreadParameter parameter) {
        // A transparent background lets only the page content show in the captured bitmap.
        _webView.setBackgroundColor(Color.TRANSPARENT);
        // The WebView is laid out only when its size differs from the container, so repeated
        // displays at the same size skip the layout.
        if (_webView.getWidth() == 0 ||
                _webView.getHeight() == 0 ||
                _webView.getWidth() != parameter.getContainerWidth() ||
                _webView.getHeight() != parameter.getContainerHeight()) {
            _webView.layout(0, 0, parameter.getContainerWidth(), parameter.getContainerHeight());
        }
    }

    /**
     * Notify the listeners that the render is ready.
     */
    protected void notifyReadyToRender() {
        // Listeners are cleared after notification, so a listener added later gets isReady only
        // from a later initialization that completes.
        if (_renderListeners != null) {
            for (RenderListener currentListener : _renderListeners) {
                currentListener.isReady();
            }
            _renderListeners.clear();
        }
    }

    /**
     * Pass the rendered bitmap to the listener of the current task.
     */
    protected void performRendered(Bitmap bmp) {
        if (_displaySpreadTask != null) {
            // The bitmap goes only to the listener of the task that requested this spread, not to
            // the ready listeners.
            _displaySpreadTask.getRenderListener().onRender(bmp);
        }
    }

    /**
     * Clears the queue, bitmap, listeners and index but keeps the instance, the WebView and its
     * ready state, so displaySpread works again without initializing again.
     */
    public void release() {
        if (_htmlTranslationRender != null) {
            _currentSpreadIndex = -1;
            _bitmapConfig = DEFAULT_BITMAP_CONFIG;
            if (_currentBitmap != null) {
                // Recycled here; render then sees isRecycled() and creates a new bitmap.
                _currentBitmap.recycle();
                _currentBitmap = null;
            }
            if (_renderListeners != null) {
                _renderListeners.clear();
            }
            if(_displaySpreadBlockingQueue != null){
                _displaySpreadBlockingQueue.clear();
            }
            _displaySpreadInProgress.set(false);
            _displaySpreadTask = null;

        }
    }

    public Bitmap.Config getBitmapConfig() {
        return _bitmapConfig;
    }

    /**
     * Applies the next time render creates a bitmap; an existing bitmap keeps its config until it
     * is replaced.
     */
    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this._bitmapConfig = bitmapConfig;
    }

}
