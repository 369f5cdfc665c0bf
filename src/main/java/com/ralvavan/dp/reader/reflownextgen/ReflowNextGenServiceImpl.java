/*
 * Hosts the reflow reader: one shared instance owns a WebView that loads pages from a local
 * SimpleWebServer and answers the server's native "api" requests. The private constructor, reached
 * through getInstance, sets up the WebView and its JavaScript bridge. Paths to serve must be added
 * before initReflowNextgenService starts the server on a background thread and then loads the
 * index page on the UI thread. Requests under the api prefix arrive through onNativeRequest and
 * are dispatched by their command segment. Their side effects and listener callbacks are posted to
 * the UI thread, while an HTTP reply is returned at once. release undoes all of this and clears
 * the singleton, so a later getInstance builds a fresh instance.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.reflownextgen.dto.JsonBookmarkInfo;
import com.ralvavan.dp.reader.reflownextgen.listener.NativeRequestListener;
import com.ralvavan.dp.reader.reflownextgen.listener.OnNativeRequestListener;
import com.ralvavan.dp.reader.reflownextgen.listener.ServerListener;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationService;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.SafeHandler;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

public class ReflowNextGenServiceImpl implements NativeRequestListener {

    /**
     * Shared instance, set by the first getInstance call that passes a context and reset to null
     * by release.
     */
    private static ReflowNextGenServiceImpl _reflowNextGenService = null;

    private static final String REFLOW_SCHEME = "http";
    /**
     * The trailing '#' puts the language and article segments added in initReflowNextgenService
     * into the URL fragment, so they are not part of the path requested from the server.
     */
    private static final String REFLOW_INDEX_HTML_FILE = "index.html#";
    private static final String REFLOW_DEFAULT_LANGUAGE = "en";

    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";
    private static final String JAVASCRIPT_INIT_METHOD_NAME = "aqfAppBridge.init";
    private static final String JAVASCRIPT_SET_CURRENT_ARTICLE_METHOD_NAME = "aqfAppBridge.goTo";

    public static String MIME_JSON = "application/json";

    /**
     * Set only in the serverStarted callback, so it stays null until the server reports that it is
     * up; release stops it only if it was set.
     */
    private SimpleWebServer _server;
    private WebView _webView;
    /**
     * True once the server has started; addReflowPath and addReflowPaths refuse new paths while it
     * is set, and release clears it.
     */
    private AtomicBoolean _reflowServerStarted = new AtomicBoolean(false);
    /**
     * Paths this instance registered with the server, kept without nulls or duplicates so release
     * can unregister exactly these.
     */
    private CopyOnWriteArrayList<String> _reflowPaths = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write, so the runnables posted to the UI thread can iterate the listeners while add
     * or remove calls change the list.
     */
    private CopyOnWriteArrayList<OnNativeRequestListener> _nativeRequestListeners = new CopyOnWriteArrayList<>();
    private JsReflowInterface _jsInterface;
    private String _reflowReaderId;
    private String _reflowLanguage;
    private AnnotationService _annotationService;
    private AnnotationsManager _manager;

    /**
     * Registered with the server as the native prefix; notifyNativeRequest then expects URIs
     * shaped like /api/<command>/<params>.
     */
    private static final String NATIVE_URI_PREFIX = "api";

    private static final String NATIVE_URI_NAVIGATION = "goToPdf";
    /**
     * Older JSON key for the article id in goToPdf bodies, read only when articleId is absent.
     */
    private static final String NATIVE_URI_NAVIGATION_OLD_ARTICLE_ID = "id";
    private static final String NATIVE_URI_NAVIGATION_ARTICLE_ID = "articleId";

    private static final String NATIVE_URI_IS_AT_ARTICLE = "isArticle";
    private static final String NATIVE_URI_IS_AT_ARTICLE_ARTICLE_ID = "id";

    private static final String NATIVE_URI_BOOKMARK = "bookmarks";
    private static final String NATIVE_URI_BOOKMARK_TITLE_DATA_PARAMETER = "title";

    /**
     * Private, so creation goes through getInstance; all setup happens in initialize.
     */
    private ReflowNextGenServiceImpl(AVEReaderContext aveReaderContext, String reflowReaderId, String reflowLanguage) {
        initialize(aveReaderContext, reflowReaderId, reflowLanguage);
    }

    /**
     * Creates the instance only on the first call; later calls return the existing one and ignore
     * all three arguments, even if they differ.
     */
    public static synchronized ReflowNextGenServiceImpl getInstance(AVEReaderContext aveReaderContext, String reflowReaderId, String reflowLanguage) {
        if(_reflowNextGenService == null) {
            _reflowNextGenService = new ReflowNextGenServiceImpl(aveReaderContext, reflowReaderId, reflowLanguage);
        }
        return _reflowNextGenService;
    }

    /**
     * Never creates an instance: before the other getInstance has run, it logs a stack trace and
     * returns null instead of throwing.
     */
    public static synchronized ReflowNextGenServiceImpl getInstance() {
        if(_reflowNextGenService == null) {
            new RuntimeException(ReflowNextGenServiceImpl.class + " cannot be got, you need to initialize it before : getInstance(Context context).").printStackTrace();
        }
        return _reflowNextGenService;
    }

    /**
     * The context must also be a ReaderActivity, because the document's annotations manager is
     * taken through a cast. Bookmark add and delete go through that manager, while bookmark reads
     * go through the annotation service.
     */
    private void initialize(AVEReaderContext aveReaderContext, String reflowReaderId, String reflowLanguage) {
        _reflowReaderId = reflowReaderId;
        _reflowLanguage = reflowLanguage;
        _annotationService = (AnnotationService) aveReaderContext.getReaderService(7);
        _manager = ((ReaderActivity)aveReaderContext).getAveDocument().getAnnotationsManager();
        // Manage webView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the WebView follows the app's debuggable flag, so it is on only
            // in debuggable builds.
            WebView.setWebContentsDebuggingEnabled((aveReaderContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the WebView draw the whole page rather than only the visible part; this setting
            // must be made before any WebView is created, which is why it comes before the
            // constructor below.
            WebView.enableSlowWholeDocumentDraw();
        }

        _webView = new WebView(aveReaderContext);

        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        webSettings.setDomStorageEnabled(true);
        // Accelerator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            _webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // With caching off, every load fetches fresh content from the local server.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // An empty WebViewClient makes the WebView load clicked links itself instead of handing
        // them to another app.
        _webView.setWebViewClient(new WebViewClient() {});

        // Manage Javascript
        _jsInterface = new JsReflowInterface();
        // The listener is registered, but it does nothing when the page reports that the article
        // was set.
        JsReflowInterface.ReflowListener reflowListener = new JsReflowInterface.ReflowListener() {
            @Override
            public void onSetCurrentArticleOk() {
            }
        };
        _jsInterface.addReflowListener(reflowListener);
        // Exposes the bridge to page scripts as the global object Android.
        _webView.addJavascriptInterface(_jsInterface, JAVASCRIPT_INTERFACE_NAME);
    }

    /**
     * Initialize the reflow
     */
    public synchronized void initReflowNextgenService() {
        // Loads the index page with no article segment.
        initReflowNextgenService(null);
    }

    /**
     * Initialize the reflow
     *
     * @param reflowArticleNumber : the article number
     */
    public synchronized void initReflowNextgenService(final String reflowArticleNumber) {
        // Only the thread launch is synchronized; the server start and the page load happen later,
        // so the page may not be loading yet when this returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The prefix and the listener are registered before the start, so the first api
                // request from the page is already routed here.
                SimpleWebServer.addNativeUri(NATIVE_URI_PREFIX);
                SimpleWebServer.addListener(ReflowNextGenServiceImpl.this);
                SimpleWebServer.start(null, new ServerListener() {
                    @Override
                    public void serverStarted(SimpleWebServer server) {
                        _server = server;
                        // From this point, addReflowPath and addReflowPaths refuse new paths.
                        _reflowServerStarted.set(true);

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Load the uri in the webView
                                _webView.loadUrl(REFLOW_SCHEME + "://localhost:8888" +
                                        "/" + REFLOW_INDEX_HTML_FILE + "/" +
                                        ((!TextUtils.isEmpty(_reflowLanguage))?_reflowLanguage:REFLOW_DEFAULT_LANGUAGE) + "/" +
                                        ((reflowArticleNumber != null)?reflowArticleNumber:""));
                            }
                        };
                        // The load is posted to a UI handler because WebView methods must be
                        // called on the UI thread.
                        Handler handler = SafeHandler.getInstance().createUIHandler();
                        handler.post(runnable);
                    }
                });
            }
        }).start();
    }

    /**
     * Redirect to a reflow article
     *
     * @param articleNumber : The article number
     */
    public synchronized void goToReflowArticle(String articleNumber) {
        // Calls the page's goTo function with the article number as a single-quoted string; for
        // example, 12 becomes aqfAppBridge.goTo('12').
        AQViewUtils.evaluateJavascript(_webView, JAVASCRIPT_SET_CURRENT_ARTICLE_METHOD_NAME + "('" + articleNumber + "')");
    }

    @Override
    public Response onNativeRequest(Method method, String uri, String mimeType, String data) {
        Log.d("ReflowNextGenLayout", "Native Request (" + method.name() + ") got from server web with uri : " + uri + ", dataType : " + mimeType + ", data : " + data);
        return notifyNativeRequest(method, uri, mimeType, data);
    }

    /**
     * Splits with a limit of 4, so the params part keeps any further slashes. For example,
     * /api/bookmarks/42 gives ["", "api", "bookmarks", "42"], and /api/goToPdf gives three parts,
     * for which params is empty. The command is matched on the third element, and any other
     * command gets an empty 200 text reply.
     */
    private Response notifyNativeRequest(Method method, String uri, String mimeType, String data) {
        if(_nativeRequestListeners != null) {
            // Get the data part (if it exists)
            String[] uriParts = uri.split("/", 4);

            // check the navigation
            if(NATIVE_URI_NAVIGATION.equals(uriParts[2])) {
                return manageNavigationRequest(method, (uriParts.length > 3 ? uriParts[3] : ""), mimeType, data);
            }
            else if(NATIVE_URI_IS_AT_ARTICLE.equals(uriParts[2])) {
                return manageIsAtArticleRequest(method, (uriParts.length > 3 ? uriParts[3] : ""), mimeType, data);
            }
            // Bookmarks
            else if(NATIVE_URI_BOOKMARK.equals(uriParts[2])) {
                return manageBookmarkRequest(method, (uriParts.length > 3 ? uriParts[3] : ""), mimeType, data);
            }
        }
        // Fallback reply: status 200, plain text, no body.
        return newFixedLengthResponse(Status.OK, NanoHTTPD.MIME_PLAINTEXT, null, 0);
    }

    /**
     * Ignores method and params; only the JSON body matters. A null or empty body posts nothing
     * but still gets the empty 200 reply, and that reply does not wait for the posted listener
     * calls.
     */
    private Response manageNavigationRequest(Method method, final String params, String mimeType, final String data) {
        if(_nativeRequestListeners != null && data != null && !data.isEmpty()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Get json
                    Map<String, Object> dictionaryWithData = JSONUtils.dictionaryWithJSONString(data);
                    // articleId wins when both keys are present; for example, {articleId: 5, id:
                    // 9} sends 5. Any value type is passed on through toString.
                    if(dictionaryWithData != null && dictionaryWithData.containsKey(NATIVE_URI_NAVIGATION_ARTICLE_ID)) {
                        String articleId = dictionaryWithData.get(NATIVE_URI_NAVIGATION_ARTICLE_ID).toString();
                        for (OnNativeRequestListener nativeRequestListener : _nativeRequestListeners) {
                            nativeRequestListener.onGoToPdf(articleId);
                        }
                    }
                    // OLD case
                    else if(dictionaryWithData != null && dictionaryWithData.containsKey(NATIVE_URI_NAVIGATION_OLD_ARTICLE_ID)) {
                        String articleId = dictionaryWithData.get(NATIVE_URI_NAVIGATION_OLD_ARTICLE_ID).toString();
                        for (OnNativeRequestListener nativeRequestListener : _nativeRequestListeners) {
                            nativeRequestListener.onGoToPdf(articleId);
                        }
                    }
                }
            };

            Handler handler = SafeHandler.getInstance().createUIHandler();
            handler.post(runnable);
        }
        return newFixedLengthResponse(Status.OK, NanoHTTPD.MIME_PLAINTEXT, null, 0);
    }

    /**
     * Follows the same pattern as navigation: the body's id value goes to every listener's
     * isAtArticle on the UI thread, and the reply is always an empty 200.
     */
    private Response manageIsAtArticleRequest(Method method, final String params, String mimeType, final String data) {
        if(_nativeRequestListeners != null && data != null && !data.isEmpty()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Get json
                    Map<String, Object> dictionaryWithData = JSONUtils.dictionaryWithJSONString(data);
                    if(dictionaryWithData != null && dictionaryWithData.containsKey(NATIVE_URI_IS_AT_ARTICLE_ARTICLE_ID)) {
                        String articleId = dictionaryWithData.get(NATIVE_URI_IS_AT_ARTICLE_ARTICLE_ID).toString();
                        for (OnNativeRequestListener nativeRequestListener : _nativeRequestListeners) {
                            nativeRequestListener.isAtArticle(articleId);
                        }
                    }
                }
            };

            Handler handler = SafeHandler.getInstance().createUIHandler();
            handler.post(runnable);
        }
        return newFixedLengthResponse(Status.OK, NanoHTTPD.MIME_PLAINTEXT, null, 0);
    }

    /**
     * Branches on the HTTP method. GET answers with the bookmark list as JSON; POST adds and
     * DELETE removes the bookmark for the article id in params. POST and DELETE only post their
     * work, so their empty 200 reply can come before the change is made. Any other method does
     * nothing and gets the same empty reply.
     */
    private Response manageBookmarkRequest(Method method, final String params, String mimeType, final String data) {
        Response response = null;
        if(_nativeRequestListeners != null) {
            Runnable runnable = null;
            // Get
            if(method.equals(Method.GET)) {
                // Read on the calling thread rather than posted, because the JSON has to be part
                // of this reply.
                Collection<AnnotationService.Annotation> annotations = _annotationService.getAnnotationsByReader(_reflowReaderId);
                JsonBookmarkInfo jsonBookmarkInfo = new JsonBookmarkInfo();
                jsonBookmarkInfo.setContents(new ArrayList<JsonBookmarkInfo.JsonArticleInfo>());
                for (AnnotationService.Annotation annotation : annotations) {
                    if(annotation != null) {
                        // Bookmarks on articles only
                        if(annotation.getType() == AnnotationService.Annotation.TYPE_BOOKMARK) {
                            if(annotation.getLocation() != null && annotation.getLocation().getType() == Location.TYPE_ARTICLE) {
                                jsonBookmarkInfo.getContents().add(new JsonBookmarkInfo.JsonArticleInfo(((Location.ArticleLocation)annotation.getLocation()).getArticle()));
                            }
                        }
                    }
                }

                response = newFixedLengthResponse(Status.OK, MIME_JSON, JsonBookmarkInfo.toJson(jsonBookmarkInfo));
                // Listeners learn of the read only after the reply has been built.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (OnNativeRequestListener nativeRequestListener : _nativeRequestListeners) {
                            nativeRequestListener.onGetBookmarks();
                        }
                    }
                };
            }
            // Add
            else if(method.equals(Method.POST)) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // An empty params skips saving, but listeners are still notified with that
                        // empty value.
                        if(StringUtils.isNotEmpty(params)) {
                            ArticleLocation articleLocation = new ArticleLocation(_reflowReaderId, params);
                            String bookMarkTitle = null;
                            // The title is optional: a null body, a null parse result or a missing
                            // title key leaves it null when the bookmark is created.
                            if(data != null) {
                                Map<String, Object> dictionaryWithJSONString = JSONUtils.dictionaryWithJSONString(data);
                                if (dictionaryWithJSONString != null && dictionaryWithJSONString.containsKey(NATIVE_URI_BOOKMARK_TITLE_DATA_PARAMETER)) {
                                    bookMarkTitle = dictionaryWithJSONString.get(NATIVE_URI_BOOKMARK_TITLE_DATA_PARAMETER).toString();
                                }
                            }

                            IAnnotation annotation = _manager.createBookmark(articleLocation, bookMarkTitle, null);
                            _manager.save(annotation);
                        }
                        for (OnNativeRequestListener nativeRequestListener : _nativeRequestListeners) {
                            nativeRequestListener.onAddBookmark(params);
                        }
                    }
                };

            }
            // Delete
            else if(method.equals(Method.DELETE)) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The bookmark is looked up by the same reader id and article id used when
                        // adding it; listeners are notified even when params is empty.
                        if(StringUtils.isNotEmpty(params)) {
                            ArticleLocation articleLocation = new ArticleLocation(_reflowReaderId, params);
                            IAnnotation annotation = _manager.getBookmark(articleLocation);
                            _manager.delete(annotation);
                        }
                        for (OnNativeRequestListener nativeRequestListener : _nativeRequestListeners) {
                            nativeRequestListener.onDeleteBookmark(params);
                        }
                    }
                };

            }
            // Only GET, POST and DELETE produce work to post.
            if(runnable != null) {
                Handler handler = SafeHandler.getInstance().createUIHandler();
                handler.post(runnable);
            }
        }
        if(response == null) {
            response = newFixedLengthResponse(Status.OK, NanoHTTPD.MIME_PLAINTEXT, null, 0);
        }
        return response;
    }

    /**
     * Get the webView useful for reflow nextgen
     *
     * @return WebView : The webView
     */
    public synchronized WebView getWebView() {
        return _webView;
    }

    /**
     * Add the path to serve to the reflow nextgen server
     *
     * @param pathToHost : The path to serve
     */
    public synchronized void addReflowPath(String pathToHost) {
        // Paths must be registered before the server starts; after that the call only logs a stack
        // trace and changes nothing.
        if(_reflowServerStarted.get()) {
            new RuntimeException(ReflowNextGenServiceImpl.class + " cannot add reflow to manage, do it before call of initReflowNextgenService.").printStackTrace();
        }
        else {
            // The local list skips null and duplicate paths, but the server is given the path
            // either way.
            if(pathToHost != null && !_reflowPaths.contains(pathToHost)) {
                _reflowPaths.add(pathToHost);
            }
            SimpleWebServer.addPathToHost(pathToHost);
        }
    }

    /**
     * Add paths to serve to the reflow nextgen server
     *
     * @param pathsToHost : The paths to serve
     */
    public synchronized void addReflowPaths(List<String> pathsToHost) {
        if(_reflowServerStarted.get()) {
            new RuntimeException(ReflowNextGenServiceImpl.class + " cannot add reflows to manage, do it before call of initReflowNextgenService.").printStackTrace();
        }
        else {
            for (String pathToHost : pathsToHost) {
                if(pathToHost != null && !_reflowPaths.contains(pathToHost)) {
                    _reflowPaths.add(pathToHost);
                }
            }
            // The whole list, including any nulls or duplicates, is handed to the server in one
            // call.
            SimpleWebServer.addPathsToHost(pathsToHost);
        }
    }

    /**
     * Remove a path to serve to the reflow nextgen server
     *
     * @param pathToHost : The path to serve
     */
    public synchronized void removeReflowPath(String pathToHost) {
        if(pathToHost != null && _reflowPaths.contains(pathToHost)) {
            _reflowPaths.remove(pathToHost);
        }
        // Server removal is requested even for a path this instance never added, or for null.
        SimpleWebServer.removePathToHost(pathToHost);
    }

    /**
     * Remove paths to serve to the reflow nextgen server
     *
     * @param pathsToHost : The paths to serve
     */
    public synchronized void removeReflowPaths(List<String> pathsToHost) {
        // release passes the live path list here. This works because iterating a
        // CopyOnWriteArrayList walks a snapshot, so removals during the loop do not disturb it.
        for (String pathToHost : pathsToHost) {
            removeReflowPath(pathToHost);
        }
    }

    /**
     * Add an event listener
     *
     * @param onNativeRequestListener : The listener to add
     */
    public synchronized void addOnNativeRequestListener(OnNativeRequestListener onNativeRequestListener) {
        // Null and already registered listeners are ignored, so each listener is called once per
        // event.
        if(onNativeRequestListener != null && !_nativeRequestListeners.contains(onNativeRequestListener)) {
            _nativeRequestListeners.add(onNativeRequestListener);
        }
    }

    /**
     * Remove an event listener
     *
     * @param onNativeRequestListener : The listener to remove
     */
    public synchronized void removeOnNativeRequestListener(OnNativeRequestListener onNativeRequestListener) {
        if(onNativeRequestListener != null && _nativeRequestListeners.contains(onNativeRequestListener)) {
            _nativeRequestListeners.remove(onNativeRequestListener);
        }
    }

    /**
     * Remove the web view from its parent
     */
    private synchronized void removeWebView() {
        // Detaches the WebView from any layout before it is destroyed; a view that still has a
        // parent cannot be added to another one.
        if (_webView != null) {
            ViewParent parent = _webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(_webView);
            }
        }
    }

    /**
     * Release the service
     */
    public synchronized void release() {
        // Unregistering first stops the server from routing further api requests here during
        // teardown.
        SimpleWebServer.removeListener(ReflowNextGenServiceImpl.this);
        SimpleWebServer.removeNativeUri(NATIVE_URI_PREFIX);

        // Unregisters every path this instance added and empties its local list.
        removeReflowPaths(_reflowPaths);

        if (_reflowServerStarted != null) {
            // Lets addReflowPath accept paths again on this object.
            _reflowServerStarted.set(false);
        }

        if (_server != null) {
            _server.stop();
        }

        // Detached before destroy, and the field is nulled, so getWebView returns null afterwards.
        removeWebView();
        if (_webView != null) {
            _webView.destroy();
            _webView = null;
        }
        // The next getInstance call with arguments builds a new instance; until then, the
        // argument-less getInstance returns null.
        _reflowNextGenService = null;
    }
}
