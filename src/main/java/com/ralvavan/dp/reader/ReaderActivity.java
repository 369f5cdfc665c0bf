/*
 * Reader activity whose build waits for two events that can come in either order: the asynchronous
 * parse of the document and the main layout reporting the screen size. Whichever comes second
 * triggers buildReader, which runs at most once because it returns when _readerView already
 * exists. Until then the life cycle callbacks, activity results and menu actions find _readerView
 * null and do nothing. _isResumed lets buildReader replay onStart and onResume when the build
 * finishes after the activity was already resumed. The reader's shared singletons (Persistor,
 * LEPersistance, StatController, BookmarkController, NavigationManagerFactory, the dispatch
 * listeners and gestures) are set up in onCreate or buildReader and released in onDestroy. Every
 * UI action has two branches: one for the glasspane and one for the bar manager, of which only one
 * exists.
 */
package com.ralvavan.dp.reader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.annotations.oldbookmarks.OldBookmarkMigration;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.OnClippingRequest;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.OnLEFullscreenListener;
import com.ralvavan.dp.reader.engine.OnReaderQuitRequest;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ZaveDownloadManager;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.endofreading.EndOfReadingViewInterface;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.NavigationManagerFactory;
import com.ralvavan.dp.reader.engine.navigation.OnCatchEventWellListener;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.engine.share.ReaderShareListener;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.gesture.BarGesture;
import com.ralvavan.dp.reader.gesture.EndScrollReaderViewGesture;
import com.ralvavan.dp.reader.gesture.GlasspaneGesture;
import com.ralvavan.dp.reader.gesture.GuidedReadingGesture;
import com.ralvavan.dp.reader.gesture.ReaderBarGesture;
import com.ralvavan.dp.reader.gesture.ReflowGesture;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationBar;
import com.ralvavan.dp.reader.glasspane.DebugBar;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.GlasspaneLayout;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.reflow.OnReflowPopupListener;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.dp.reader.reflow.ReflowManager;
import com.ralvavan.dp.reader.reflow.ReflowWebViewActivity;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenLayout;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenServiceImpl;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.services.search.IndexationManager;
import com.ralvavan.dp.reader.util.BookmarkUtil;
import com.ralvavan.dp.reader.util.ReaderNextgenUtil;
import com.ralvavan.dp.reader.widget.ReaderSearchResultReceiver;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The reader: opens the document folder given by its Intent (see {@link ReaderFactory} and the
 * extras of KioskUtils.startReader) and shows it.
 * <p>
 * The document is parsed in the background by an {@link AVEDocumentController} (after the
 * integrity check of its files when the Intent carries a hash). Once it is parsed and the size of
 * the screen is known ({@link MainLayoutInitialization}), the reader is built: the
 * {@link ReaderView}, the overlay of the quick action buttons, then either the {@link Glasspane}
 * with its bars (the default bars, or those of the Intent) or, without glasspane, the older
 * {@link ReaderBarManager} with its menu and browse bars; the guided navigation, the reflow, the
 * bookmarks, the statistics, the search index, and the gestures that show the bars on a tap.
 * <p>
 * The actions of the menu bar items ({@link MenuBarItemDescription} types) come to
 * {@link #onMenuAction}, the actions of the pages that the reader runs to {@link #onReaderAction}.
 * The activity results and the life cycle go to the reader view.
 */
public class ReaderActivity extends AVEReaderContext implements BrowseBar.BrowseBarListener,
        MenuBar.MenuBarListener, MenuBar.CreateMenuItemListener,
        AVEDocumentController.OnAVEDocumentParsedListener,
        ReaderGlobalListener.OnGoToPageInArticleListener,
        OnReaderQuitRequest, OnClippingRequest, OnLEFullscreenListener {

    /**
     * Tag of every log line of this activity.
     */
    private static final String LOG_TAG = "ReaderActivity";

    // Extras set by ReaderFactory.
    /** The folder of the document (String). */
    public static final String EXTRA_DOCUMENT_PATH = "ExtraDocumentPath";
    /** Shows the glasspane with its default bars (boolean). */
    public static final String EXTRA_GLASSPANE = "ExtraOptionGlasspane";
    /** The hash the document's files must match, with the issue id it was made for (Strings). */
    public static final String EXTRA_INTEGRITY_HASH = "ExtraIntegrityHash";
    public static final String EXTRA_INTEGRITY_ISSUE_ID = "ExtraIntegrityIssueID";

    // Extras set by the application (KioskUtils.startReader).
    private static final String EXTRA_ZAVE_ID = "ExtraUniqueZaveID";
    /**
     * Class names of the glasspane bars. When present, the glasspane is built with them, whatever
     * EXTRA_GLASSPANE says.
     */
    private static final String EXTRA_GLASSPANE_BARS = "ExtraGlasspaneBars";
    /**
     * Path of the GUI XML handed to the document controller; may be absent.
     */
    private static final String EXTRA_GUI = "ExtraOptionGui";
    /**
     * Defaults to true. Only an explicit false changes anything: it turns zoom off.
     */
    private static final String EXTRA_USER_SCALABLE = "ExtraOptionUserScalable";
    /**
     * Applied only when the extra is present, so the document's own setting stays otherwise.
     */
    private static final String EXTRA_FIT_IN_BEST_LAYOUT = "ExtraOptionFitInBestLayout";
    /**
     * Class name of the clipping tool activity, loaded by reflection; an unknown name is logged
     * and ignored.
     */
    private static final String EXTRA_CLIPPING_ACTIVITY = "ExtraOptionClippingActivity";
    private static final String EXTRA_CLIPPING_GESTURE = "ExtraOptionClippingGestureEnable";
    /**
     * Class name of a ReaderShareListener, built by newInstance; the share action does nothing
     * without it.
     */
    private static final String EXTRA_SHARE_LISTENER = "ExtraShareListener";
    /**
     * A serializable ReaderLocation. When present, it wins over the page saved from the last
     * reading.
     */
    private static final String EXTRA_READER_LOCATION = "readerLocation";
    private static final String EXTRA_QUIZZ_CONNECTION = "ExtraQuizzConnectionModel";
    /**
     * Class name of a WebServerControllerListener, only used when a quizz connection is given as
     * well.
     */
    private static final String EXTRA_QUIZZ_REQUEST_CONTROLLER = "ExtraQuizzRequestController";
    private static final String EXTRA_USER_DATA = "ExtraUserData";
    private static final String EXTRA_ISSUE_DATA = "ExtraIssueData";
    private static final String EXTRA_COMICS_SETTINGS = "ExtraComicsSettings";
    /**
     * Class name of an EndOfReadingViewInterface, built by newInstance.
     */
    private static final String EXTRA_END_OF_READING_VIEW = "ExtraEndOfReadingView";
    private static final String EXTRA_ANNOTATION_SETTINGS = "ExtraAnnotationConnectionModel";

    /** Result of ReflowWebViewActivity, as ReflowController starts it. */
    private static final int REQUEST_CODE_REFLOW = 7000;
    /**
     * Result of the grid of all pages. Its data holds the position of the chosen page across all
     * the articles.
     */
    private static final int REQUEST_CODE_MATRICE_VIEW = 7001;

    /** Glasspane feature codes. */
    private static final int FEATURE_BROWSE_BAR = 2;
    private static final int FEATURE_TOC = 3;
    private static final int FEATURE_SEARCH = 4;
    private static final int FEATURE_DEBUG = 5;
    private static final int FEATURE_ANNOTATIONS = 6;
    /**
     * The detector and navigation bars are looked up by these codes to hand to the guided
     * navigation.
     */
    private static final int FEATURE_DETECTOR_BAR = 10;
    private static final int FEATURE_NAVIGATION_BAR = 11;
    private static final int FEATURE_HELP = 100;
    private static final int FEATURE_SETTINGS = 101;

    /**
     * Holds, from bottom to top: the reader view (added at index 0), the main layout, the overlay,
     * then the glasspane or the bar layout. The reflow layout goes just above the reader view.
     */
    private FrameLayout _rootLayout;
    private String _documentPath;
    private AVEDocumentController _documentController;
    private AVEDocument _aveDocument;
    private List<Reader> _readers;
    /**
     * The start reader of the document, else its first reader; null when the document has none.
     */
    private Reader _currentReader;
    /**
     * Null until the main layout reports its size; buildReader waits for it.
     */
    private Point _screenSize;
    /**
     * True between onResume and onPause; buildReader reads it to replay what it missed.
     */
    private boolean _isResumed;

    private ReaderView _readerView;
    private OverlayView _overlayView;
    private Glasspane _glasspane;
    private FrameLayout _barLayout;
    private ReaderBarManager _readerBarManager;
    private StackBar _stackBar;
    /**
     * Obtained from the NavigationManagerFactory singleton, which onDestroy releases.
     */
    private GuidedNavigationManager _guidedNavigationManager;
    private ReflowManager _reflowManager;
    private ReflowController _reflowController;
    /** The web reflow (reflownextgen) and its view over the pages while it is shown. */
    private ReflowNextGenServiceImpl _reflowNextGenService;
    private ReflowNextGenLayout _reflowNextGenLayout;
    private BookmarkController _bookmarkController;
    private StatController _statController;
    private ReaderSearchResultReceiver _searchResultReceiver;
    private IndexationManager _indexationManager;
    private ZaveDownloadManager _zaveDownloadManager;
    private ReaderShareListener _shareListener;
    private UserInterfaceService.Theme _readerTheme;

    /**
     * The gesture that shows or hides the bars. Kept so that invalidateGlasspane can replace it
     * with one bound to the new glasspane.
     */
    private BarGesture _barGesture;
    /**
     * Set through setOnGlasspaneGestureListener. If it is set before the build, buildGestures
     * passes it to the bar gesture; if after, the bar gesture is updated directly.
     */
    private GestureDetector.OnGestureListener _glasspaneGestureListener;
    /**
     * Gestures currently registered. A gesture is never added twice, and onDestroy unregisters
     * each of them exactly once.
     */
    private final List<OnCatchEventWellListener> _gestures = new ArrayList<>();

    /** Location permission requests of web views, by request code. */
    private final SparseArray<GeolocationRequest> _geolocationRequests = new SparseArray<>();
    /**
     * Last request code handed out, cycling from 1 to 255; 0 only before the first request.
     */
    private int _lastGeolocationRequestCode = 0;

    /**
     * What the permission result needs to answer a web view's location prompt: the callback,
     * invoked with the origin and whether access was granted.
     */
    private static class GeolocationRequest {
        final LEWebView _webView;
        final String _origin;
        final GeolocationPermissions.Callback _callback;

        GeolocationRequest(LEWebView webView, String origin, GeolocationPermissions.Callback callback) {
            _webView = webView;
            _origin = origin;
            _callback = callback;
        }
    }

    // -- Life cycle ------------------------------------------------------------------------- //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        _documentPath = intent.getStringExtra(EXTRA_DOCUMENT_PATH);
        // Without a path nothing else is set up. The controller and the reader view stay null,
        // which onDestroy checks for.
        if (TextUtils.isEmpty(_documentPath)) {
            Log.e(LOG_TAG, "No document to read");
            finish();
            return;
        }

        // Read before the document is parsed, which uses them.
        ReaderEngineSettings.COMICS_SETTINGS = intent.getParcelableExtra(EXTRA_COMICS_SETTINGS);
        // The issue data also goes to the ReaderExtraOptions singleton, before parsing, for the
        // code that reads it there.
        ReaderExtraOptions.getInstance().setIssueData((IssueData) intent.getSerializableExtra(EXTRA_ISSUE_DATA));
        // Set up before the reader view exists, since the clipping gesture is a static switch of
        // EventWellLayout.
        applyClippingOptions(intent);

        _rootLayout = new FrameLayout(this);
        // The main layout calls initializeScreenSize on this activity once it is measured.
        MainLayoutInitialization mainLayout = new MainLayoutInitialization(this, this);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _rootLayout.addView(mainLayout);
        setContentView(_rootLayout);

        // Registered for the dispatched quit, clipping and fullscreen requests; removed in
        // onDestroy.
        DispatchListenersManager.getInstance().addListener(OnReaderQuitRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnClippingRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnLEFullscreenListener.class, this);

        String hash = intent.getStringExtra(EXTRA_INTEGRITY_HASH);
        if (!TextUtils.isEmpty(hash)) {
            // The document is opened only once its files are found to be those of the issue.
            new CheckHashAsyncTask(this, new CheckHashAsyncTask.OnHashCheckedListener() {
                @Override
                public void onHashChecked(boolean success) {
                    // A failed check never parses the document and ends with the fatal error
                    // dialog.
                    if (success) {
                        parseDocument();
                    } else {
                        showFatalError(R.string.afdpreader_error_document_integrity);
                    }
                }
            }, _documentPath, intent.getStringExtra(EXTRA_INTEGRITY_ISSUE_ID), hash).execute();
        } else {
            // Without a hash, the document is parsed at once, with no integrity check.
            parseDocument();
        }
    }

    private void parseDocument() {
        // The parse runs off the main thread; its result comes to onAVEDocumentParsed.
        _documentController = new AVEDocumentController(this, _documentPath);
        _documentController.setGuiXmlPath(getIntent().getStringExtra(EXTRA_GUI));
        _documentController.setOnDocumentParsedListener(this);
        _documentController.parseDocumentAsync();
    }

    @Override
    public void onAVEDocumentParsed(boolean success, AVEDocument document) {
        // A result that arrives after finish is dropped, so nothing is built on an activity that
        // is closing.
        if (isFinishing()) {
            return;
        }
        if (!success || document == null) {
            showFatalError(R.string.afdpreader_error_document_open);
            return;
        }
        _aveDocument = document;
        // A null list of readers becomes an empty one, so the loops and getReaders never see null.
        _readers = _documentController.getReaders() != null ? _documentController.getReaders() : new ArrayList<Reader>();
        for (Reader reader : _readers) {
            // The first reader marked as start wins; later ones are ignored.
            if (reader.isStartReader()) {
                _currentReader = reader;
                break;
            }
        }
        if (_currentReader == null && !_readers.isEmpty()) {
            _currentReader = _readers.get(0);
        }
        // Must run before buildReader: it sets the issue id used by the download, bookmark and
        // stat controllers, and it reads _currentReader, chosen just above.
        applyDocumentOptions(getIntent());
        // The size was already known, so the build happens now. Otherwise initializeScreenSize
        // does it when the size arrives.
        if (_screenSize != null) {
            _aveDocument.getReaderSettings().setPreviewsResolution(_screenSize);
            buildReader();
        }
    }

    /**
     * Called by the main layout once its size is known: the size of the screen the reader has.
     */
    public void initializeScreenSize(int width, int height) {
        // Kept for onAVEDocumentParsed when the document is not parsed yet.
        _screenSize = new Point(width, height);
        if (_aveDocument != null) {
            // A later size change updates the preview resolution, but does not rebuild a reader
            // that already exists.
            _aveDocument.getReaderSettings().setPreviewsResolution(_screenSize);
            // The post is skipped once the reader is built; buildReader checks again anyway in
            // case two posts are queued.
            if (_readerView == null) {
                // Not while the main layout is being laid out.
                _rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        buildReader();
                    }
                });
            }
        }
    }

    /**
     * The options of the Intent that go to the document.
     */
    private void applyDocumentOptions(Intent intent) {
        String zaveId = intent.getStringExtra(EXTRA_ZAVE_ID);
        // For example, a document in a folder named 12345 with no extra gets the issue id "12345".
        _aveDocument.setIssueId(!TextUtils.isEmpty(zaveId) ? zaveId : new File(_documentPath).getName());
        IssueData issueData = (IssueData) intent.getSerializableExtra(EXTRA_ISSUE_DATA);
        ReaderSettings settings = _aveDocument.getReaderSettings();
        // Without issue data, the title id and the settings' issue data are left as the parse made
        // them.
        if (issueData != null) {
            _aveDocument.setTitleId(issueData.getTitleID());
            settings.setIssueData(issueData);
        }
        UserData userData = (UserData) intent.getSerializableExtra(EXTRA_USER_DATA);
        // Set even when null, so the settings hold no user data from elsewhere.
        settings.setUserData(userData);
        if (intent.hasExtra(EXTRA_FIT_IN_BEST_LAYOUT)) {
            settings.setFitInBestLayout(intent.getBooleanExtra(EXTRA_FIT_IN_BEST_LAYOUT, true));
        }
        if (!intent.getBooleanExtra(EXTRA_USER_SCALABLE, true)) {
            _aveDocument.setCanZoom(false);
        }
        // The extra is read as a plain Object, and the instanceof test filters out any value of
        // another type.
        Object quizzConnection = intent.getExtras() != null ? intent.getExtras().get(EXTRA_QUIZZ_CONNECTION) : null;
        if (quizzConnection instanceof QuizzConnectionData) {
            settings.setQuizzConnectionData((QuizzConnectionData) quizzConnection);
            // An empty or unknown class name gives null, and the settings keep their own listener.
            WebServerControllerListener requestController = newInstance(intent.getStringExtra(EXTRA_QUIZZ_REQUEST_CONTROLLER), WebServerControllerListener.class);
            if (requestController != null) {
                settings.setWebServerControllerListener(requestController);
            }
        }

        // The bookmarks and notes of the issue, kept in the local database.
        OldBookmarkMigration.migrate(this);
        String userId = null;
        if (userData != null) {
            // The crypted login is preferred; the plain login is used only when the crypted one is
            // empty.
            userId = !TextUtils.isEmpty(userData.getCryptedLogin()) ? userData.getCryptedLogin() : userData.getLogin();
        }
        // The annotations are keyed by the issue id set above, the user id and the current
        // reader's id, so bookmarks and notes stay apart between users and readers.
        _aveDocument.setAnnotationsManager(new AnnotationsManager(this, (AnnotationsSettings) intent.getSerializableExtra(EXTRA_ANNOTATION_SETTINGS),
                _aveDocument.getIssueId(), userId, _currentReader != null ? _currentReader.getId() : null,
                new AnnotationsEntities(AnnotationDataBridge.getInstance(this)), _aveDocument.isRightToLeftMode()));
    }

    private void applyClippingOptions(Intent intent) {
        // Both an empty name and an unknown class give null, and the default clipping activity is
        // kept.
        Class<?> clippingActivity = loadClass(intent.getStringExtra(EXTRA_CLIPPING_ACTIVITY));
        if (clippingActivity != null) {
            ClippingToolActivity.setDefaultClippingToolActivity(clippingActivity);
        }
        // The FORCE_CLIP_GESTURE constant turns the gesture on whatever the Intent says.
        EventWellLayout.enableClippingGesture(ReaderConstants.FORCE_CLIP_GESTURE || intent.getBooleanExtra(EXTRA_CLIPPING_GESTURE, false));
    }

    /**
     * Builds the reader over the parsed document.
     */
    private void buildReader() {
        // Guards the single build; onAVEDocumentParsed and the posted runnable can both reach this
        // line.
        if (_readerView != null || isFinishing()) {
            return;
        }
        Intent intent = getIntent();

        _readerView = new ReaderView(this, _aveDocument);
        // Null when the document has no reader.
        _readerView.setReaderId(_currentReader != null ? _currentReader.getId() : null);
        _readerView.activateAnimationFrame(ReaderConstants.FORCE_ANIMATION_FRAME);
        // The quick action buttons of the overlay read the reader's persistence, which the reader
        // view otherwise opens only when it is resumed, below.
        Persistor.getInstance().initialize(_aveDocument.getDocumentPath());
        ReaderPersistance.getInstance(_readerView, _aveDocument);
        // Index 0 puts the pages under every other child of the root.
        _rootLayout.addView(_readerView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        EndOfReadingViewInterface endOfReadingView = newInstance(intent.getStringExtra(EXTRA_END_OF_READING_VIEW), EndOfReadingViewInterface.class);
        if (endOfReadingView != null) {
            _readerView.setEndOfReadingView(endOfReadingView);
        }

        // Told of every page change by onGoToPageInArticle.
        _zaveDownloadManager = new ZaveDownloadManager(this, _aveDocument, _aveDocument.getIssueId());
        // Null when no class is given; the share action then does nothing.
        _shareListener = newInstance(intent.getStringExtra(EXTRA_SHARE_LISTENER), ReaderShareListener.class);
        _readerTheme = ((UserInterfaceService) getReaderService(SERVICE_UI)).generateThemeFromDocument();
        // The bars of the guided navigation ask for it when they are built; the pages read the same one.
        _guidedNavigationManager = (GuidedNavigationManager) NavigationManagerFactory.getInstance().getNavigationManager(GuidedNavigationManager.class.getName());
        // Creates the views of the bookmark buttons through createView.
        _bookmarkController = new BookmarkController(this, _readerView, _aveDocument.getIssueId());

        _overlayView = new OverlayView(this, OverlayView.defaultFactories);
        // Added after the reader view, so the quick action buttons draw over the pages.
        _rootLayout.addView(_overlayView);
        // Before the bars: the search bar is there for a document its index is built for.
        buildSearch();

        // Bar class names given by the Intent win. The defaults are used only when none are given
        // and the glasspane is forced or asked for.
        String[] bars = intent.getStringArrayExtra(EXTRA_GLASSPANE_BARS);
        if (bars == null && (ReaderConstants.FORCE_GLASSPANE || intent.getBooleanExtra(EXTRA_GLASSPANE, false))) {
            bars = getDefaultGlasspaneBars();
        }
        if (bars != null) {
            buildGlasspane(bars);
        } else {
            // Without a glasspane, the bar manager's bars are used instead; only one of the two
            // ever exists.
            buildReaderBars();
        }

        // The reflow manager drives whichever bars exist: the glasspane if built, else the bar
        // manager.
        _reflowManager = new ReflowManager(this, _readerView, _aveDocument, _glasspane != null ? _glasspane : _readerBarManager);
        _reflowController = new ReflowController(_readerView, _readers, _aveDocument, _reflowManager, null);
        // A tap on the reflow popup goes through the controller, the same path as the reflow
        // action of the pages.
        _reflowManager.setReflowManagerListener(new OnReflowPopupListener() {
            @Override
            public void onGoToReflow() {
                _reflowController.performGoToReflow();
            }
        }, null);
        _guidedNavigationManager.setReflowController(_reflowController);

        // Must come after the reflow is built, since the reflow gesture takes _reflowManager and
        // _reflowController, and after the bars, which the bar gesture takes.
        buildGestures();
        _statController = StatController.getInstance(_readerView, _aveDocument, _aveDocument.getIssueId());
        _readerView.getGlobalListener().addOnGoToPageInArticleListener(this);
        // Applied only now because it needs the glasspane and the overlay to exist.
        setReaderTheme(_readerTheme);

        // The services of the reader start listening (the reader events go to the application).
        getReaderService(SERVICE_EVENT_BUS);

        // The build finished after onResume, whose calls found no reader view, so they are
        // replayed here.
        if (_isResumed) {
            _readerView.onStart();
            _readerView.onResume();
        }
        // Posted so that the reader view is laid out before it is sent to a page.
        _readerView.post(new Runnable() {
            @Override
            public void run() {
                goToStartLocation();
            }
        });
    }

    /**
     * The default bars of the glasspane, with the table of contents, the search and the comics
     * annotations when the document has them.
     */
    private String[] getDefaultGlasspaneBars() {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and add
        // would throw.
        List<String> bars = new ArrayList<>(Arrays.asList(Glasspane.defaultBars));
        // Only a table of contents with at least one entry adds the TOC bar.
        if ((_aveDocument.getTocContent() != null && !_aveDocument.getTocContent().getChildren().isEmpty())) {
            bars.add(TocBar.class.getName());
        }
        if (_aveDocument.canSearch()) {
            bars.add(SearchBar.class.getName());
        }
        // The comics annotation bar needs both a JSON model and comics settings from the Intent.
        if (_aveDocument.getJSONModelBuilder() != null && ReaderEngineSettings.COMICS_SETTINGS != null) {
            bars.add(ComicsAnnotationBar.class.getName());
        }
        if (ReaderConstants.DEBUG_BAR) {
            bars.add(DebugBar.class.getName());
        }
        return bars.toArray(new String[bars.size()]);
    }

    private void buildGlasspane(String[] bars) {
        // An empty id stands in for a document without an issue id.
        String documentId = _aveDocument.getIssueId() != null ? _aveDocument.getIssueId() : "";
        _glasspane = new Glasspane(this, documentId, _aveDocument, _readers, _readerView, bars, _readerTheme);
        _glasspane.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _rootLayout.addView(_glasspane);
        // The overlay follows the glasspane's insets so that its buttons keep clear of the bars.
        _glasspane.addInsetsListener(_overlayView);
        Object uiService = getReaderService(SERVICE_UI);
        if (uiService instanceof GlasspaneLayout.InsetsListener) {
            _glasspane.addInsetsListener((GlasspaneLayout.InsetsListener) uiService);
        }

        Glasspane.GlasspaneBar detectorBar = _glasspane.getBarByFeatureID(FEATURE_DETECTOR_BAR);
        Glasspane.GlasspaneBar navigationBar = _glasspane.getBarByFeatureID(FEATURE_NAVIGATION_BAR);
        // A bar that is absent or not an IBarManager is passed as null.
        _guidedNavigationManager.initialize(_readerView,
                detectorBar instanceof GuidedNavigationManager.IBarManager ? (GuidedNavigationManager.IBarManager) detectorBar : null,
                navigationBar instanceof GuidedNavigationManager.IBarManager ? (GuidedNavigationManager.IBarManager) navigationBar : null);
    }

    /**
     * The bars without glasspane: the menu and browse bars of the bar manager, and the stack bar
     * of the layouts that have one.
     */
    private void buildReaderBars() {
        // Full-size layer above the overlay that holds the stack bar and the bar manager's bars.
        _barLayout = new FrameLayout(this);
        _barLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _rootLayout.addView(_barLayout);

        // A stack bar is built only when the best layout describes its browse bar as a stack bar.
        if (_aveDocument.getBestLayout(this).getBrowseBar() instanceof StackBarDescription) {
            _stackBar = new StackBar(this);
            // Starts 0 pixels high, collapsed under the top edge.
            _stackBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
            _stackBar.setStackBarDescription(_aveDocument.getBestLayout(this), _aveDocument.getArticles(), _aveDocument.getPagingMode());
            _stackBar.setOnClickStackBarListener(new StackBar.OnClickStackBarListener() {
                @Override
                public void onPagedItemClick(View view, int articleIndex, int pageIndex) {
                    _readerView.goToPageInArticle(articleIndex, pageIndex);
                    // Collapsed after the jump, so the page is no longer covered.
                    hideStackBar();
                }
            });
            _barLayout.addView(_stackBar);
        }

        _readerBarManager = new ReaderBarManager(this, _barLayout, _aveDocument);
        _readerBarManager.setHideableCondition(new ReaderBarManager.Hideable() {
            @Override
            public boolean isHideable() {
                // The bars may hide only when there is no stack bar or it is collapsed, so an open
                // stack bar keeps the menu bar with it.
                return _stackBar == null || _stackBar.isCollapsed();
            }
        });
        if (_stackBar != null) {
            // Placed below the menu bar so the two do not overlap.
            _stackBar.setTopMargin(_readerBarManager.getHeightMenuBar());
        }
        _guidedNavigationManager.initialize(_readerView, _readerBarManager.getDetectorBarManagerListener(), _readerBarManager.getRMBarManagerListener());
    }

    private void buildGestures() {
        if (_glasspane != null) {
            // The listener is null unless setOnGlasspaneGestureListener was called before the
            // build.
            _barGesture = new GlasspaneGesture(this, _glasspane, _glasspaneGestureListener, null);
        } else {
            _barGesture = new ReaderBarGesture(this, _readerBarManager, _glasspaneGestureListener, null);
        }
        addNewGesture(_barGesture);
        // Added with whichever bars exist, next to the bar gesture.
        addNewGesture(new EndScrollReaderViewGesture(_readerView));
        // The guided reading gesture is added only when the settings turn guided navigation on.
        if (_aveDocument.getReaderSettings().isGuidedNavigationActivated()) {
            addNewGesture(new GuidedReadingGesture(this, _guidedNavigationManager, new GuidedReadingGesture.OnRMDetectorActivatedListener() {
                @Override
                public void onActivated(boolean isActivated) {
                    _guidedNavigationManager.setDetectorBarVisibility(isActivated);
                }
            }));
        }
        // The reflow gesture only exists for documents whose reading mode is REFLOW_MODE.
        if (_aveDocument.getReflowSettings().getReadingMode() == ReflowSettings.REFLOW_MODE) {
            addNewGesture(new ReflowGesture(this, _reflowManager, _reflowController, _guidedNavigationManager));
        }
    }

    /**
     * The search of the document: its index is built (in the search service) when the document
     * ships none, and the progress comes to the search bar.
     */
    private void buildSearch() {
        // Made even when no index is built, since the search bar reports to it as well.
        _searchResultReceiver = new ReaderSearchResultReceiver(new Handler());
        _searchResultReceiver.setReaderActivity(this);
        // A document that ships its own index database needs no indexing.
        if (isSearchEnabled() && !_aveDocument.hasSearchIndexDB()) {
            // The document is marked as centralized or not either way; indexation is requested
            // only in the first case.
            boolean centralized = new ZaveIndex(_aveDocument).haveToCentralizedDoc();
            _aveDocument.willBeCentralizedInDB(centralized);
            if (centralized) {
                _indexationManager = new IndexationManager(this, _searchResultReceiver);
                _indexationManager.requestCentralization(_documentPath, false);
            }
        }
    }

    private boolean isSearchEnabled() {
        // Search counts as on if the document allows it, if its GUI does, or if its menu bar has a
        // search item.
        return _aveDocument.canSearch() || _aveDocument.enableSearchFromGUI()
                || (_aveDocument.getMenuBar() != null && _aveDocument.getMenuBar().hasItemType(MenuBarItemDescription.TYPE_SEARCH));
    }

    /**
     * The location of the Intent, else the page read last time, else the first page.
     */
    private void goToStartLocation() {
        // Can be reached by the posted runnable after the reader view is gone.
        if (_readerView == null) {
            return;
        }
        ReaderLocation location = (ReaderLocation) getIntent().getSerializableExtra(EXTRA_READER_LOCATION);
        if (location != null) {
            // A location from the Intent skips the saved position entirely.
            _readerView.goToLocation(location, false);
            return;
        }
        // The pager shows no page until it is sent to one: the page read last time, else the first.
        int article = 0;
        int page = 0;
        int pageInSpread = 0;
        // Without a saved position the reader starts at article 0, page 0, first page of the
        // spread.
        if (_aveDocument.isLastPageReadSaved()) {
            Persistor.getInstance().initialize(_aveDocument.getDocumentPath());
            ReaderPersistance persistance = ReaderPersistance.getInstance(_readerView, _aveDocument);
            article = persistance.getArticleIndex();
            page = persistance.getPageIndex();
            pageInSpread = persistance.getPageIndexInSpread();
        }
        _readerView.goToPageInSpreadInArticle(article, page, pageInSpread, null);
    }

    @Override
    protected void onStart() {
        // Before the build there is no reader view; buildReader forwards this call itself.
        super.onStart();
        if (_readerView != null) {
            _readerView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the forward, so a build that runs later knows the activity is already
        // resumed.
        _isResumed = true;
        // Back in front: a gallery it opened is over.
        if (GalleryControler.getInstance() != null) {
            GalleryControler.getInstance().galleryActivityFinish();
        }
        if (_readerView != null) {
            _readerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Cleared first, so a build running after this point does not start the reader.
        _isResumed = false;
        if (_readerView != null) {
            _readerView.onPause();
        }
        if (_statController != null) {
            // The current page is sealed before the stats are stored, so its reading time goes
            // into them.
            _statController.getStatsController().sealCurrentPage();
            _statController.getStatsController().storeStats();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (_readerView != null) {
            _readerView.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removed first, so no dispatched quit, clipping or fullscreen request reaches an activity
        // being torn down.
        DispatchListenersManager.getInstance().removeListener(OnReaderQuitRequest.class, this);
        DispatchListenersManager.getInstance().removeListener(OnClippingRequest.class, this);
        DispatchListenersManager.getInstance().removeListener(OnLEFullscreenListener.class, this);
        if (_documentController != null) {
            // A parse still running would otherwise call onAVEDocumentParsed after the activity is
            // destroyed.
            _documentController.setOnDocumentParsedListener(null);
        }
        servicesNotifyFinish();
        // The reflow layout is removed and released before its service is released.
        closeReflowNextGen();
        if (_reflowNextGenService != null) {
            // Stops the reflow's server.
            _reflowNextGenService.release();
        }
        // Iterates over a copy because removeGesture removes from _gestures itself.
        for (OnCatchEventWellListener gesture : new ArrayList<>(_gestures)) {
            removeGesture(gesture);
        }
        if (_overlayView != null) {
            _overlayView.dispatchFinish();
        }
        if (_glasspane != null) {
            _glasspane.dispatchCleanUp();
        }
        if (_statController != null) {
            _statController.getStatsController().unregister();
            // The stats singleton is released so that the next reader creates its own.
            StatController.releaseInstance();
        }
        if (_indexationManager != null) {
            _indexationManager.release();
        }
        if (_aveDocument != null && _aveDocument.getAnnotationsManager() != null) {
            _aveDocument.getAnnotationsManager().releaseListeners();
        }
        // The bookmark and navigation singletons are released so that the next reader does not
        // find this document's state in them.
        BookmarkController.releaseInstance();
        NavigationManagerFactory.releaseInstance();
        if (_readerView != null) {
            // Unhooked before release so the reader view no longer calls back into this activity.
            _readerView.getGlobalListener().removeOnGoToPageInArticleListener(this);
            _readerView.release();
            _readerView.onDestroy();
            // Writes the issue's persistence, with the position onReleased put in, to its folder;
            // the elements' persistence holds the shared Persistor, so it goes with it.
            Persistor.releaseInstance();
            // The elements' persistence is released along with the Persistor, as the comment above
            // says.
            LEPersistance.releaseInstance();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that come back before the reader is built are dropped.
        if (_readerView == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_REFLOW) {
            // Back from the reflow: the page of the article read there.
            String target = data != null ? data.getStringExtra(ReflowWebViewActivity.EXTRA_TARGET_ID) : null;
            // A result without a target id, or a cancelled one, leaves the reader where it was.
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(target) && _reflowController != null) {
                // The scene of the target is looked up through the reflow controller; an empty
                // scene id means no jump.
                String sceneId = _reflowController.getSceneID(target);
                if (!TextUtils.isEmpty(sceneId)) {
                    _readerView.goToScene(sceneId, false, false);
                }
            }
        } else if (requestCode == REQUEST_CODE_MATRICE_VIEW) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned value is a position across all pages, not an article index, despite
                // the name of the extra.
                goToPageOfAllPages(data.getIntExtra(MatriceViewActivity.INTENT_EXTRA_ARTICLE_INDEX, 0));
            }
        } else if (_readerView.isRequestCodeTargeted(requestCode)) {
            _readerView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only codes handed out by askGeolocationPermissionRequest are found here; other results
        // go to the superclass only.
        GeolocationRequest request = _geolocationRequests.get(requestCode);
        if (request != null) {
            // Removed before the callback, so each code answers exactly once.
            _geolocationRequests.remove(requestCode);
            // An empty result array, as when the request is cancelled, counts as refused.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // The last argument, false, asks the web view not to remember the answer.
            request._callback.invoke(request._origin, granted, false);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Glasspane.ToolbarController toolbar = _glasspane != null ? _glasspane.getToolbarController() : null;
        // The glasspane's toolbar gets the menu first; the activity's default runs only if the
        // toolbar does not take it.
        return (toolbar != null && toolbar.onActivityPrepareOptionsMenu(menu)) || super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Glasspane.ToolbarController toolbar = _glasspane != null ? _glasspane.getToolbarController() : null;
        return (toolbar != null && toolbar.onActivityOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (_readerView != null) {
            // The configuration change goes through the global listener to whichever parts listen
            // to it.
            _readerView.getGlobalListener().performConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open glasspane first, then an open stack bar, and only then leaves the
        // reader.
        if (_glasspane != null && _glasspane.getVisibility() == View.VISIBLE) {
            _glasspane.hideAllFeatures();
            _glasspane.setVisibilityWithAnimation(false);
        } else if (_stackBar != null && !_stackBar.isCollapsed()) {
            hideStackBar();
        } else {
            super.onBackPressed();
        }
    }

    private void showFatalError(int messageId) {
        // No dialog is shown on an activity already closing.
        if (isFinishing()) {
            return;
        }
        // Closing the dialog finishes the activity, so a fatal error always ends the reader.
        DialogUtils.showSimpleDialog(this, -1, getString(R.string.afdpreaderengine_dialog_title_error), getString(messageId), new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    // -- Dispatched requests ----------------------------------------------------------------- //

    @Override
    public void onQuitCurrentReaderRequest() {
        // A dispatched quit request closes the activity, the same as the close item of the menu.
        finish();
    }

    @Override
    public void requestClippingTool(Rect selectedRect) {
        // The bars are hidden before the clipping tool starts.
        if (_readerView != null) {
            hideReaderUI();
            _readerView.startClippingActivity(selectedRect);
        }
    }

    @Override
    public void onLEStartFullscreen() {
        hideReaderUI();
    }

    /**
     * With a glasspane only the glasspane is hidden; the bar manager is used only without one.
     */
    private void hideReaderUI() {
        if (_glasspane != null) {
            _glasspane.setVisibilityWithAnimation(false);
        } else if (_readerBarManager != null) {
            _readerBarManager.hideAllBars();
        }
    }

    @Override
    public void onGoToPageInArticle(LayoutContainer sender, int articleIndex, int pageIndex) {
        // A null sender counts as the first page of the spread.
        int pageInSpread = sender != null ? sender.getCurrentPageIndexInSpread() : 0;
        if (_glasspane != null) {
            // Every bar that exists is told of the new position, along with the download manager.
            _glasspane.dispatchNewDocumentPosition(articleIndex, pageIndex, pageInSpread);
        }
        if (_readerBarManager != null) {
            _readerBarManager.setArticleIndex(articleIndex);
        }
        if (_stackBar != null) {
            _stackBar.setPosition(articleIndex, pageIndex);
        }
        if (_zaveDownloadManager != null) {
            _zaveDownloadManager.changeCurrentPage(_readerView.getCurrentPage());
        }
    }

    // -- Menu bar actions -------------------------------------------------------------------- //

    /**
     * Runs the action of a menu bar item (or of a button of a browse bar).
     *
     * @param sender  the view tapped
     * @param action  the type of the item, a {@link MenuBarItemDescription} type
     * @param actions the actions of the item, for TYPE_ACTION
     */
    @Override
    public void onMenuAction(View sender, int action, Collection<AveActionDescription> actions) {
        // Menu actions that arrive before the build do nothing.
        if (_readerView == null) {
            return;
        }
        switch (action) {
            case MenuBarItemDescription.TYPE_CLOSE:
                onQuitCurrentReaderRequest();
                break;
            case MenuBarItemDescription.TYPE_SUMMARY:
                // Jumps to the first page of the document's summary article.
                _readerView.goToPageInArticle(_aveDocument.getIndexForSummaryArticle(), 0);
                break;
            case MenuBarItemDescription.TYPE_BROWSER:
                toggleBrowseBar();
                break;
            case MenuBarItemDescription.TYPE_ACTION:
                if (actions != null && !actions.isEmpty()) {
                    // Copied into a list because the controller takes a List, while the item gives
                    // a Collection.
                    _readerView.getAveActionController().onAveActionsHappened(sender, new ArrayList<>(actions));
                }
                break;
            case MenuBarItemDescription.TYPE_BOOKMARK:
                // Adds or removes the bookmarks of the locations of the current page.
                BookmarkUtil.toogleBookmarks(_aveDocument.getAnnotationsManager(), _readerView.getCurrentPage().getLocationList(), this, _readerView);
                break;
            case MenuBarItemDescription.TYPE_NOTE:
                NotesActivity.startNoteActivity(this, _aveDocument.getAnnotationsManager(), _readerView.getCurrentPage(), NotesActivity.CREATE_NOTE,
                        null, AnnotationsUtils.createMetadata(_readerView));
                break;
            case MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES:
            // Both the bookmark-and-notes item and the annotation item open the same feature.
            case MenuBarItemDescription.SPECIAL_TYPE_ANNOTATION:
                toggleFeature(FEATURE_ANNOTATIONS);
                break;
            case MenuBarItemDescription.TYPE_SHOW_ALL_PAGES:
            case MenuBarItemDescription.SPECIAL_TYPE_MATRICE_VIEW:
                showAllPages();
                break;
            case MenuBarItemDescription.TYPE_SEARCH:
                toggleFeature(FEATURE_SEARCH);
                break;
            case MenuBarItemDescription.TYPE_GALLERY:
                showGallery();
                break;
            case MenuBarItemDescription.TYPE_TOC:
                toggleFeature(FEATURE_TOC);
                break;
            case MenuBarItemDescription.TYPE_SETTINGS:
                toggleFeature(FEATURE_SETTINGS);
                break;
            case MenuBarItemDescription.TYPE_HELP:
                toggleFeature(FEATURE_HELP);
                break;
            case MenuBarItemDescription.SPECIAL_TYPE_DEBUG:
                toggleFeature(FEATURE_DEBUG);
                break;
            case MenuBarItemDescription.TYPE_REFLOW_NEXTGEN:
                toggleReflowNextGen();
                break;
            case MenuBarItemDescription.TYPE_SCREENSHOT:
                // The reader's bars are hidden before the screenshot tool starts, as for a
                // clipping request.
                hideReaderUI();
                _readerView.startClippingActivity();
                break;
            case MenuBarItemDescription.TYPE_SHARE:
                if (_shareListener != null) {
                    _shareListener.onShareDocumentState(_readerView);
                }
                break;
            case MenuBarItemDescription.SPECIAL_TYPE_GOTO_PREVIOUS_PAGE:
                _readerView.goToPreviousPage();
                break;
            case MenuBarItemDescription.SPECIAL_TYPE_GOTO_NEXT_PAGE:
                _readerView.goToNextPage();
                break;
            default:
                // Unknown types are only logged, so a new menu item type needs its own case to do
                // anything.
                Log.d(LOG_TAG, "No action for the menu item of type " + action);
                break;
        }
    }

    /**
     * Runs an action of the pages that the reader carries out, not an element (sent by the reader
     * view's AveActionController).
     *
     * @return false for an action of another type
     */
    public boolean onReaderAction(AveActionDescription action) {
        // Actions handled here return true, so the caller knows not to handle them itself.
        switch (action.getType()) {
            case AveActionDescription.ACTION_TYPE_SHOWGALLERY:
                showGallery();
                return true;
            case AveActionDescription.ACTION_TYPE_SHOW_SEARCH:
                toggleFeature(FEATURE_SEARCH);
                return true;
            case AveActionDescription.ACTION_TYPE_SHOW_BOOKMARK:
                toggleFeature(FEATURE_ANNOTATIONS);
                return true;
            case AveActionDescription.ACTION_TYPE_GOTOREFLOW:
                _reflowController.performGoToReflow();
                return true;
            case AveActionDescription.ACTION_TYPE_TOGGLE_READER_UI:
                // The reader's bars shown or hidden, as a tap on the page does.
                if (_glasspane != null) {
                    _glasspane.toggleVisibilityWithAnimation();
                } else if (_readerBarManager != null) {
                    _readerBarManager.toggleMenuBrowseBar();
                }
                return true;
            case AveActionDescription.ACTION_TYPE_SCREENSHOT:
                // Goes through onMenuAction so that the screenshot of the pages and that of the
                // menu behave the same.
                onMenuAction(null, MenuBarItemDescription.TYPE_SCREENSHOT, null);
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows or hides a feature of the glasspane, or of the bar manager.
     */
    private void toggleFeature(final int featureCode) {
        // The feature request is dispatched to every OnGlasspaneChangeRequest listener, so
        // whichever bars are registered receive it.
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
            @Override
            public void dispatch(OnGlasspaneChangeRequest listener) {
                listener.requestToggleFeatureWithAnimation(featureCode, null);
            }
        });
    }

    /**
     * Shows the document's web reflow (its webReflow reader) over the pages at the article read, or
     * hides it. The reflow page is served from the document's webReflow folder by the reflow's local
     * server; its request for an article's pages (goToPdf) closes it on that article.
     */
    private void toggleReflowNextGen() {
        // A second call closes the open reflow, so the same item shows and hides it.
        if (_reflowNextGenLayout != null) {
            closeReflowNextGen();
            return;
        }
        Reader reflowReader = ReaderNextgenUtil.getReader(_readers, Constants.ReaderType.ReaderTypeReflowNextgen);
        // A document without a web reflow reader does nothing.
        if (reflowReader == null) {
            return;
        }
        // The service is created once and reused on later calls; onDestroy releases it.
        if (_reflowNextGenService == null) {
            _reflowNextGenService = ReflowNextGenServiceImpl.getInstance(this, reflowReader.getId(), null);
            _reflowNextGenService.addReflowPath(_aveDocument.getReflowNextGenPath());
        }
        Article article = _aveDocument.getArticle(_readerView.getCurrentArticleIndex());
        // Opens the reflow at the article being read, or with no article when the current index
        // has none.
        _reflowNextGenService.initReflowNextgenService(article != null ? article.getID() : null);
        _reflowNextGenLayout = new ReflowNextGenLayout(this);
        _reflowNextGenLayout.addReflowNextGenLayoutListener(new ReflowNextGenLayout.ReflowNextGenLayoutListener() {
            @Override
            public void goToPdf(String articleNumber, Point hitPoint, boolean mustDisplay) {
                int index = _aveDocument.getIndexForArticle(articleNumber);
                // An unknown article number (negative index) leaves the page unchanged, but the
                // reflow is still closed.
                if (index >= 0) {
                    _readerView.goToPageInArticle(index, 0);
                }
                // Closed once the layout has told its listeners.
                _rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        closeReflowNextGen();
                    }
                });
            }
        });
        // Over the pages, under the bars.
        _rootLayout.addView(_reflowNextGenLayout, _rootLayout.indexOfChild(_readerView) + 1);
        _reflowNextGenLayout.showContent(true, false);
    }

    private void closeReflowNextGen() {
        // Nothing happens when the reflow is not shown, so onDestroy can call this
        // unconditionally.
        if (_reflowNextGenLayout != null) {
            _rootLayout.removeView(_reflowNextGenLayout);
            _reflowNextGenLayout.release();
            _reflowNextGenLayout = null;
        }
    }

    private void toggleBrowseBar() {
        // The glasspane's browse bar wins, then the stack bar, then the bar manager's bar.
        if (_glasspane != null) {
            toggleFeature(FEATURE_BROWSE_BAR);
        } else if (_stackBar != null) {
            _stackBar.toggleDisplay();
        } else if (_readerBarManager != null) {
            _readerBarManager.toggleMenuBrowseBar();
        }
    }

    private void showAllPages() {
        // The document is handed to the grid activity through ActivityExtraReference, not through
        // the Intent.
        ActivityExtraReference.getInstance().putExtras(MatriceViewActivity.class, _aveDocument, null);
        Intent intent = new Intent(this, MatriceViewActivity.class);
        // The page read, selected in the grid (by its index).
        intent.putExtra(MatriceViewActivity.PARAM_ARTICLE_INDEX, _readerView.getCurrentPage().getIndex());
        intent.putExtra(MatriceViewActivity.PARAM_RIGHT_TO_LEFT, _aveDocument.isRightToLeftMode());
        // The chosen page comes back through onActivityResult with REQUEST_CODE_MATRICE_VIEW.
        startActivityForResult(intent, REQUEST_CODE_MATRICE_VIEW);
    }

    /**
     * Goes to the page tapped in the grid of all pages, whose positions count the pages of the best
     * layout across all the articles.
     */
    private void goToPageOfAllPages(int position) {
        LayoutDescription layout = _aveDocument.getBestLayout(this);
        for (int article = 0; article < _aveDocument.getArticles().size(); article++) {
            int pages = _aveDocument.getArticle(article).getLayout(layout).getPages().size();
            // Counts down through the articles. For example, with articles of 3, 2 and 4 pages,
            // position 4 skips article 0 (4 - 3 = 1) and lands on article 1, page 1. A position
            // past the last page does nothing.
            if (position < pages) {
                _readerView.goToPageInArticle(article, position);
                return;
            }
            position -= pages;
        }
    }

    private void showGallery() {
        // The gallery opens only if the document has one and it is not already open. onResume
        // resets the running flag.
        if (_aveDocument.getGallery() != null && !GalleryControler.getInstance().isGalleryActivityRun()) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra(GalleryActivity.EXTRA_GALLERY, _aveDocument.getGallery());
            startActivity(intent);
            GalleryControler.getInstance().galleryActivityRun();
        }
    }

    @Override
    public String getPageLabelDisplay() {
        // Empty until the reader is built and shows a page.
        if (_readerView == null || _readerView.getCurrentPage() == null) {
            return "";
        }
        // The caption of the page, the localized "of" label and the total page count, separated by
        // spaces.
        return SpreadHelper.getPageCaptionForDisplay(_readerView.getCurrentPage()) + " "
                + getString(R.string.afdpreadermodel_menubar_label_page_of) + " " + _aveDocument.getNbrTotalPages();
    }

    @Override
    public View createView(int menuButton) {
        // Null before the build, when no bookmark controller exists yet.
        return _bookmarkController != null ? _bookmarkController.createView(menuButton) : null;
    }

    // -- Browse bar listener (the bars of the bar manager) -------------------------------- //

    @Override
    public void goToLocation(ReaderLocation location, boolean showThumbnail) {
        if (_readerView != null && location != null) {
            // The animation frame is set again before each jump, so only the jumps that ask for a
            // thumbnail (or a forced frame) show it.
            _readerView.activateAnimationFrame(showThumbnail || ReaderConstants.FORCE_ANIMATION_FRAME);
            _readerView.goToLocation(location, true);
        }
    }

    @Override
    public void goToLocation(ReaderLocation location, boolean showThumbnail, Point positionMarkerOffset) {
        // The marker offset is ignored; the jump is the same as without it.
        goToLocation(location, showThumbnail);
    }

    @Override
    public int getNumberOfArticles() {
        return _aveDocument.getArticles().size();
    }

    @Override
    public int getNumberOfPages() {
        return _aveDocument.getNbrTotalPages();
    }

    @Override
    public void onBrowserBarStateTypeChanged(DisplayStateType displayStateType) {
        // The page keeps clear of the browse bar while it is shown.
        if (_readerView == null || _readerView.getCurrentLayoutContainer() == null || _readerBarManager == null
                || _readerBarManager.getBrowseBar() == null) {
            return;
        }
        // The page is offset only while the browse bar is added or being added; in any other state
        // the offset is removed.
        if (displayStateType == DisplayStateType.ADDED || displayStateType == DisplayStateType.ADDING) {
            _readerView.setBottomOffset(_readerBarManager.getBrowseBar().getLayoutParams().height);
        } else {
            _readerView.removeBottomOffset();
        }
    }

    /**
     * The thumbnail of the first page of an article, its larger side at most maxSize pixels.
     */
    @Override
    public Bitmap getThumbnailBitmap(int article, int maxSize) {
        // Without a thumbnail or preview path, no bitmap is returned.
        String path = getThumbnailPath(article);
        if (path == null) {
            return null;
        }
        InputStream input = null;
        try {
            // The stream comes from InputStreamFactory, which may decrypt the document's files.
            input = InputStreamFactory.getInstance().createInputStream(path);
            return BitmapUtils.getOptimizedBitmap(path, input, maxSize);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Thumbnail " + path + ": " + e);
            return null;
        } finally {
            // closeQuietly also handles a null stream, left null when opening it failed.
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * The size of the thumbnail of an article shown maxSize pixels high.
     */
    @Override
    public Constants.Size getThumbnailBitmapSize(int article, int maxSize) {
        Bitmap thumbnail = getThumbnailBitmap(article, maxSize);
        if (thumbnail == null || thumbnail.getHeight() <= 0) {
            return null;
        }
        // Keeps the thumbnail's ratio at maxSize high. For example, a 600×800 bitmap with maxSize
        // 200 gives 600 × 200 / 800 = 150 wide.
        return new Constants.Size((double) thumbnail.getWidth() * maxSize / thumbnail.getHeight(), maxSize);
    }

    /**
     * The thumbnail of the first page of an article, width pixels wide.
     */
    @Override
    public Bitmap getThumbnailBitmap(int article, float width) {
        // Decoded at twice the width, rounded up, and scaled down afterwards. For example, a width
        // of 100.3 decodes with a maximum of 201 pixels.
        Bitmap bitmap = getThumbnailBitmap(article, (int) Math.ceil(width * 2));
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getWidth() != (int) width) {
            // For example, a decoded 201×268 bitmap and a width of 100 give round(268 × 100 / 201)
            // = 133 high. Math.max keeps both sides at least 1 pixel.
            int height = Math.max(1, Math.round(bitmap.getHeight() * width / bitmap.getWidth()));
            bitmap = BitmapUtils.createScaledBitmapNRecycle(bitmap, Math.max(1, (int) width), height, true);
        }
        return bitmap;
    }

    private String getThumbnailPath(int article) {
        // Always the first page of the article.
        Page page = _aveDocument.getPage(this, article, 0);
        if (page == null) {
            return null;
        }
        String path = page.getThumbnailFilePath();
        // The preview is used when the page has no thumbnail.
        if (TextUtils.isEmpty(path)) {
            path = page.getPreviewFilePath();
        }
        // A spread's images are listed together: the first one stands for it.
        return TextUtils.isEmpty(path) ? null : SpreadHelper.splitString(path).get(0);
    }

    @Override
    public Article getArticle(int article) {
        return _aveDocument.getArticle(article);
    }

    @Override
    public Page getPage(int spreadIndex, int subLocIndex) {
        // The spread index is passed as the article index of the document.
        return _aveDocument.getPage(this, spreadIndex, subLocIndex);
    }

    /**
     * The browse bar's own format of the page label is kept.
     */
    @Override
    public String getDisplayFormat() {
        return null;
    }

    @Override
    public String getFormatedPageIndex(int location) {
        // The caption of the first page of the given article.
        return SpreadHelper.getPageCaptionForDisplay(_aveDocument.getPage(this, location, 0));
    }

    @Override
    public void onSeekChanged(int value) {
        // The bars stay while the user seeks.
        if (_readerBarManager != null) {
            _readerBarManager.sendMenuBrowseBarDisplayTimeout();
        }
    }

    @Override
    public void goToArticle(int article) {
        if (_readerView != null) {
            // Jumps to the first page of the article; nothing happens before the build.
            _readerView.goToPageInArticle(article, 0);
        }
    }

    @Override
    public List<String> getPagesNames() {
        return _aveDocument.getPagesNames();
    }

    /**
     * Goes to the page of a search result, its text highlighted once the page is shown.
     */
    @Override
    public void highlightSearch(final SearchResult result) {
        if (_readerView == null || result == null || result.getLocation() == null) {
            return;
        }
        // The listener removes itself on the first page loaded, so only the page of this result is
        // highlighted.
        _readerView.addOnPageLoadListener(new ReaderView.OnPageLoadListener() {
            @Override
            public void currentPageLoaded(LayoutContainer sender, int index) {
                _readerView.removeOnCurrentPageLoadListener(this);
                // Only PDF backgrounds and web views can highlight text; other elements are
                // skipped.
                for (LayoutElement<?> element : sender.getLayoutElements()) {
                    if (element instanceof LEBackgroundPDF) {
                        ((LEBackgroundPDF) element).highlightText(result.getSearchedText());
                    } else if (element instanceof LEWebView) {
                        ((LEWebView) element).highlightText(result.getSearchedText());
                    }
                }
            }
        });
        // The jump comes after the listener is in place, so the page load it triggers is the one
        // the listener sees.
        _readerView.goToLocation(result.getLocation(), true);
    }

    // -- What the reader's classes ask ------------------------------------------------------- //

    public AVEDocument getAveDocument() {
        return _aveDocument;
    }

    public ReaderView getReaderView() {
        return _readerView;
    }

    /**
     * @return the reader of the document shown (the start reader), null before it is parsed
     */
    public Reader getCurrentReader() {
        return _currentReader;
    }

    public List<Reader> getReaders() {
        // Before parsing, a new empty list on each call.
        return _readers != null ? _readers : new ArrayList<Reader>();
    }

    /**
     * @return the glasspane, null when the reader shows the bar manager's bars
     */
    public Glasspane getGlasspane() {
        return _glasspane;
    }

    public boolean isGlasspaneEnabled() {
        return _glasspane != null;
    }

    /**
     * @return the bar manager, null when the reader shows the glasspane
     */
    public ReaderBarManager getReaderBarManager() {
        return _readerBarManager;
    }

    public ViewGroup getRootLayout() {
        return _rootLayout;
    }

    public GuidedNavigationManager getGuidedNavigationManager() {
        return _guidedNavigationManager;
    }

    public ReflowController getReflowController() {
        return _reflowController;
    }

    public BookmarkController getBookmarkController() {
        return _bookmarkController;
    }

    public ZaveDownloadManager getZaveDownloadManager() {
        return _zaveDownloadManager;
    }

    public ReaderSearchResultReceiver getReaderSearchResultReceiver() {
        return _searchResultReceiver;
    }

    public UserInterfaceService.Theme getReaderTheme() {
        return _readerTheme;
    }

    public void setReaderTheme(UserInterfaceService.Theme readerTheme) {
        // A null theme is stored but not applied, so the views keep their current theme.
        _readerTheme = readerTheme;
        if (readerTheme != null) {
            if (_glasspane != null) {
                _glasspane.onApplyTheme(readerTheme);
            }
            if (_overlayView != null) {
                _overlayView.onApplyTheme(readerTheme);
            }
        }
    }

    /**
     * Rebuilds the glasspane (after its descriptions were changed).
     */
    public void invalidateGlasspane() {
        // Does nothing when the reader uses the bar manager.
        if (_glasspane == null) {
            return;
        }
        // Rebuilt with the same bars as the first time: those of the Intent, else the defaults.
        String[] bars = getIntent().getStringArrayExtra(EXTRA_GLASSPANE_BARS);
        if (bars == null) {
            bars = getDefaultGlasspaneBars();
        }
        // The old glasspane is cleaned up, unhooked from the dispatcher and removed from the view
        // tree before the new one is built, so two glasspanes never react together.
        _glasspane.dispatchCleanUp();
        DispatchListenersManager.getInstance().removeListener(OnGlasspaneChangeRequest.class, _glasspane);
        _rootLayout.removeView(_glasspane);
        if (_barGesture != null) {
            removeGesture(_barGesture);
        }
        buildGlasspane(bars);
        // A new gesture, since the old one is bound to the glasspane just removed.
        _barGesture = new GlasspaneGesture(this, _glasspane, _glasspaneGestureListener, null);
        addNewGesture(_barGesture);
        // The new glasspane is given the current theme, which the constructor alone would not set.
        setReaderTheme(_readerTheme);
    }

    /**
     * The listener told first of a tap on the page (the glasspane shows or hides only when it
     * doesn't take the tap); null for none.
     */
    public void setOnGlasspaneGestureListener(GestureDetector.OnGestureListener listener) {
        // Applied to the current gesture at once, and kept for any gesture built later.
        _glasspaneGestureListener = listener;
        if (_barGesture != null) {
            _barGesture.setGestureListener(listener);
        }
    }

    /**
     * Listens to the gestures on the pages.
     */
    public <T extends OnCatchEventWellListener & EventWellLayout.GlobalGestureListener> void addNewGesture(T gesture) {
        // Duplicates are ignored. A gesture is registered both with the dispatcher and with
        // EventWellLayout, and removeGesture undoes both.
        if (gesture != null && !_gestures.contains(gesture)) {
            _gestures.add(gesture);
            DispatchListenersManager.getInstance().addListener(OnCatchEventWellListener.class, (OnCatchEventWellListener) gesture);
            EventWellLayout.getInstance(this).addViewToHandelGesture(gesture);
        }
    }

    public void removeGesture(OnCatchEventWellListener gesture) {
        // Only a gesture that was in the list is unregistered, so calling this twice is harmless.
        if (gesture != null && _gestures.remove(gesture)) {
            DispatchListenersManager.getInstance().removeListener(OnCatchEventWellListener.class, gesture);
            if (gesture instanceof EventWellLayout.GlobalGestureListener) {
                EventWellLayout.getInstance(this).removeViewToHandelGesture((EventWellLayout.GlobalGestureListener) gesture);
            }
        }
    }

    public boolean isBrowserBarShowed() {
        // With a glasspane, the browse bar counts as shown only when the glasspane is visible and
        // the bar's state is on.
        if (_glasspane != null) {
            Glasspane.GlasspaneBar bar = _glasspane.getBarByFeatureID(FEATURE_BROWSE_BAR);
            return _glasspane.getVisibility() == View.VISIBLE && bar != null && bar.getBarState();
        }
        // Without a glasspane, either an expanded stack bar or an added browse bar of the bar
        // manager counts.
        return (_stackBar != null && _stackBar.isExpanded())
                || (_readerBarManager != null && _readerBarManager.getBrowseBar() != null && _readerBarManager.isBrowseBarAdded());
    }

    public void hideStackBar() {
        if (_stackBar != null) {
            _stackBar.collapse();
        }
    }

    /**
     * @return true when the page shown is not zoomed
     */
    public boolean isOriginalSize() {
        // True also when no reader or page is shown yet.
        return _readerView == null || _readerView.getCurrentLayoutContainer() == null
                || _readerView.getCurrentLayoutContainer().isOriginalSize();
    }

    /**
     * The title of the article read (reflow).
     */
    public void setArticleTitle(String title) {
        // Sets the activity's own title.
        setTitle(title);
    }

    /**
     * Keeps a web view's request of the location permission.
     *
     * @return the request code to ask the permission with
     */
    public int askGeolocationPermissionRequest(LEWebView webView, String origin, GeolocationPermissions.Callback callback) {
        // Permission request codes use the lower 8 bits.
        _lastGeolocationRequestCode = (_lastGeolocationRequestCode % 255) + 1;
        // For example, after code 255 comes (255 % 255) + 1 = 1. A code still waiting from 255
        // requests earlier is replaced, and its callback is never answered.
        _geolocationRequests.put(_lastGeolocationRequestCode, new GeolocationRequest(webView, origin, callback));
        return _lastGeolocationRequestCode;
    }

    /**
     * Forgets the requests of a web view that goes away.
     */
    public void removeGeolocationRequests(LEWebView webView) {
        // Walks backwards, so removeAt does not shift the entries not yet visited.
        for (int i = _geolocationRequests.size() - 1; i >= 0; i--) {
            if (_geolocationRequests.valueAt(i)._webView == webView) {
                _geolocationRequests.removeAt(i);
            }
        }
    }

    // -- Helpers ------------------------------------------------------------------------------ //

    private static Class<?> loadClass(String className) {
        // An empty or missing name gives null without logging.
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only logged: callers treat null as "use the default".
            Log.e(LOG_TAG, "Class not found: " + className);
            return null;
        }
    }

    /**
     * An instance of the class named, built with this context when it takes one.
     */
    private <T> T newInstance(String className, Class<T> type) {
        Class<?> c = loadClass(className);
        // A class that is not of the expected type gives null instead of failing on the cast.
        if (c == null || !type.isAssignableFrom(c)) {
            return null;
        }
        try {
            try {
                // A constructor taking a Context is tried first, given this activity; without one,
                // the no-argument constructor is used.
                return type.cast(c.getConstructor(android.content.Context.class).newInstance(this));
            } catch (NoSuchMethodException e) {
                return type.cast(c.getConstructor().newInstance());
            }
        } catch (Exception e) {
            // Any other failure, including a constructor that throws, is logged and gives null.
            Log.e(LOG_TAG, "Couldn't create " + className + ": " + e);
            return null;
        }
    }
}
