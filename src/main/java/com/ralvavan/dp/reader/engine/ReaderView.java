/*
 * Hosts the reader's horizontal pager of articles, where each article holds its own pager of pages
 * or spreads shown through layout containers, and turns every navigation request into pager moves.
 * Requests for articles, pages, pages inside a spread, scenes, anchors, elements and locations
 * that cannot run yet are parked in maps keyed by article index or by Point(article, page), and
 * are drained by the layout-element loading callbacks once the target page's elements exist. Moves
 * may fade the view out and in, or play a PagerAnimationFrame overlay for long jumps. Scroll and
 * fling callbacks drive a slide-in end-of-reading view on the last screen. Page-visible events are
 * deduplicated against the last list sent. The constructor registers this view with the shared
 * DispatchListenersManager and builds the UI, and release() tears the shared singletons down.
 */
package com.ralvavan.dp.reader.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.MailTo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.endofreading.EndOfReadingViewInterface;
import com.ralvavan.dp.reader.engine.endofreading.EndOfReadingViewListener;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.overlay.ILayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.layoutelements.FullscreenLEActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.tile.TileLoader;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollectionFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.map.LEMapFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.map.MapCameraPosition;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.DocumentPage;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupContainer;
import com.ralvavan.dp.reader.layoutelements.slice.LESlice;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActitvity;
import com.ralvavan.dp.reader.layoutelements.visitor.LESubLayoutVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementMediaVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionMapGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.events.reader.PageChangedEvent;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.services.rendering.RenderPreviewsEngine;
import com.ralvavan.dp.reader.widget.pager.PagerAnimationFrame;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapterArticle;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.square.BusProvider;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.view.fresco.CacheBitmapDraweeView;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.ReusedBitmapCache;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is the view of the Reader.
 */
@SuppressLint("ViewConstructor")
public class ReaderView extends ReaderViewAbs implements LESlice.BitmapTranslationListener, PagerLayout.OnScreenSwitchListener,
        LayoutContainer.OnLoadingListener, LayoutContainer.OnAnimationEndedListener,
        OrientationLockListener, DialogUtils.SimpleQuestionListener,
        PropertyChangeListener,
        FullscreenLEActivity.FullscreenLEActivityRequestListener, OnPageVisibleListener.Consolidator {

    /**
     * Tag for the error dialog: dialogCancelled and dialogResponse finish the host activity when
     * they receive this tag, whatever the answer.
     */
    public static final String ACTION_DIALOG_ERROR = "ActionDialogError";

    //Context
    private final Activity _context;
    //Handler
    private final Handler _handler;

    /**
     * Built in the constructor with this view. It is passed to ReaderViewUtils for attaching
     * elements, showing popups and running markers, and it receives the actions rebuilt from
     * full-screen activity results.
     */
    private final AveActionController _aveActionController;

    //Center datas
    private final ReaderGlobalListener _readerGlobalListeners;
    //Reader Id
    private String _readerId;

    //Manager of the delegates.
    private INavigationManager _navigationManager;

    /**
     * Installed on the current container's animation manager right before startPageAnimationMoveTo
     * or startPageAnimationZoomTo starts a move.
     */
    private ReaderViewAnimationMultipleListener _animationMultipleListener;

    //Content of the reader
    private Pager _pagerForArticles;
    //Adapter
    private PagerAdapterArticle _readerAdapter;
    /**
     * Activity-wide instance from EventWellLayout.getInstance, re-parented into this view by
     * buildUI. The desactivate and activate calls elsewhere go through getInstance and reach this
     * same object, so touches are blocked for the whole reader during transitions.
     */
    private EventWellLayout _eventWellLayout;

    //Popup
    private LEPopupContainer _lePopup;

    /**
     * One mutable location reused for every update. computeCurrentProbableLocation writes section
     * = article index, spread = page in article and page = page in spread, and setReaderId stamps
     * the reader id. It starts at all zeros with no reader id.
     */
    private InternalPagePositionLocation _currentProbableLocation = new InternalPagePositionLocation(null, 0, 0, 0);
    /**
     * Document-resolved form of _currentProbableLocation, recomputed by
     * computeCurrentProbableLocation. Callers outside this class get clones, and dispatches send
     * clones, so listeners never hold the instance that is updated in place.
     */
    private PagePositionLocation _currentPagePositionLocation;

    /**
     * Hard orientation lock set by overideLockCurrentOrientation. While it is true,
     * lockCurrentOrientation and unlockCurrentOrientation do nothing. It is cleared by
     * onOrientationUnlocked and at the end of animateBitmap.
     */
    private boolean _isLocked;

    /**
     * Stays false until the first isAtIndex call. While it is false, every navigation entry point
     * drops the scroll animation, and onConfigurationChanged does not hide the current container.
     */
    private boolean _isReaderInitialized;
    /**
     * Article index saved by launchGoToSceneAfterIsAtIndex before it moves to another page of the
     * spread. _pageListener reads it when that move ends, to look up the scene that is still
     * pending.
     */
    private int _currentIndexPageToGo;

    /**
     * Marker actions waiting for their page, keyed by Point(article, page). Point compares by x
     * and y, so a second registration for the same page replaces the first.
     * launchPagePendingAveAction runs and removes the entry once that page is current.
     */
    private final Map<Point, AveActionGoToMarker> _pagePendingAveActions;

    /**
     * Scene ids waiting for their article's elements, keyed by article index, so only the latest
     * scene per article is kept. The entries are consumed by launchGoToSceneAfterIsAtIndex and
     * _pageListener.
     */
    private final Map<Integer, String> _goToSceneIdPending;
    /**
     * Moves inside a spread waiting for their article to load, keyed by Point(article, page in
     * spread). Every put shown stores a null listener, so the drained move runs without a
     * callback.
     */
    private final Map<Point, AnimationMultiple.AnimationMultipleListener> _goToPageInSpreadPending;
    /**
     * Page-load listeners keyed by Point(article, page). Lists under a real page are one-shot and
     * are removed when fired. The list under Point(-1, -1) fires on every current-page load and
     * stays until removed explicitly.
     */
    private final Map<Point, List<OnPageLoadListener>> _onPageLoadListener;
    /**
     * Set by goToAnchor when the target page is already loaded. It is only reset by the LE
     * starting and preloading callbacks, and no shown code reads its true value.
     */
    private boolean _launchMarkerInIsAtIndex;
    /**
     * Raised whenever a scene request is parked. onFinishedLEPreloading then runs the scene launch
     * for the preloaded container's article and lowers the flag afterwards, whether or not a scene
     * was found.
     */
    private boolean _goToSceneCalled;
    /**
     * Zoom choice of the last goToScene call, kept in a field so the deferred launch can use it.
     * When it is true, the scene move also runs in landscape, where it is otherwise skipped.
     */
    private boolean _goToSceneWithScaleAnimation;
    /**
     * Cheap guard tested before didCallGoToPageInSpreadAt in onFinishedLECreated. It is lowered
     * only after a pending spread move for the created container's article has been launched.
     */
    private boolean _goToPageInSpreadCalled;
    /**
     * Animation choice applied when a parked spread move is drained. The animation-frame path and
     * the not-yet-started path set it to false because the pager has already jumped.
     */
    private boolean _isGoToPageInSpreadWithAnimation;

    /**
     * Overlay of the most recent long jump. Each jump creates a new one, and release() only clears
     * its listener.
     */
    private PagerAnimationFrame _animFrame;

    /**
     * Copy of the last list sent to OnPageVisibleListener. dispatchOnPageVisible compares new
     * lists against it with List.equals and drops exact repeats.
     */
    private List<PagePositionLocation> _lastDispatchedVisibleLoction = null;

    /**
     * Shared settings persistor from ReaderPDFPersistance.getInstance. It is used only while
     * isReaderPeristanceEnabled is true: to restore in the constructor and to save in
     * propertyChange.
     */
    private final ReaderPDFPersistance _readerSettingsPersistor;

    /**
     * True while the end-of-reading positions and animations still need computing.
     * updateEndOfReadingUI lowers it only once the view has a measured width and a popup width, so
     * onMeasure and onLayout keep retrying until then.
     */
    private boolean _needToUpdateEndOfReadingView = true;
    /**
     * The end-of-reading view is cast to View wherever it is positioned, so setEndOfReadingView
     * requires an object that is both the interface and an Android View.
     */
    private EndOfReadingViewInterface _endOfReadingView;
    private ViewGroup _endOfReadingViewContainer;
    /**
     * Loaded by updateEndOfReadingUI. They stay null until the view has been measured, and
     * showEndOfReadingView then falls back to an immediate show or hide.
     */
    private Animation _endOfReadingFadeInAnimation, _endOfReadingFadeOutAnimation;
    /**
     * Alpha of the end-of-reading view's background color, captured in setEndOfReadingView. The
     * container background alpha is this value scaled by how far the view has been pulled in.
     */
    private int _alphaEndOfReadingViewBackground;
    /**
     * X coordinate at which the end-of-reading view rests hidden, -(viewWidth - popupMargin). For
     * example, a 1000 px view with a 600 px popup gives a margin of 200 and a value of -800. The
     * view slides between this value and 0.
     */
    private int _endOfReadingViewPositionInitial;
    /**
     * Raised when a fling starts the open or close animation, and lowered again by the next drag.
     * While it is raised, further flings are ignored and onHorizontalScrollFinished does not snap
     * the view.
     */
    private boolean _endOfReadingViewFlinged = false;

    /**
     * 200 ms fades built by buildAnimation. They are played on this view itself, so the whole
     * reader fades during a non-scrolled jump.
     */
    private AlphaAnimation _fadeInAnimation, _fadeOutAnimation;

    /**
     * Raised before super.onConfigurationChanged and lowered in onFinishedLECreated. In between,
     * dispatchOnPageVisible sends nothing, so the relayout after rotation does not emit
     * page-visible events.
     */
    private boolean _configurationChanging = false;

    private StringBuilder _builder = new StringBuilder();

    static {
        // Static flag set once when the class loads, from whether the device model string contains
        // the given text. Every reader instance in the process shares it.
        ReaderEngineConstants.LOW_PERF = Build.MODEL.contains("arc 7HD");
    }

    /**
     * Applied to every element of every preloaded container. For media elements it registers each
     * media listener currently held by the global listener hub; other element types ignore this
     * visitor.
     */
    private final LayoutElementMediaVisitor _leMediaVisitor = new LayoutElementMediaVisitor() {
        @Override
        public void visit(com.ralvavan.dp.reader.layoutelements.LayoutElementMedia<?> le) {
            ArrayList<LayoutElementMedia.MediaEventListener> listeners = _readerGlobalListeners.getMediaListeners();
            for (LayoutElementMedia.MediaEventListener m : listeners) {
                le.addMediaEventListener(m);
            }
        }

    };

    /**
     * Sub-layout counterpart of _leMediaVisitor: each sub-layout element of a preloaded container
     * receives every sub-layout listener of the global listener hub.
     */
    private final LESubLayoutVisitor _leSubLayoutVisitor = new LESubLayoutVisitor() {
        @Override
        public void visit(LESubLayout le) {
            ArrayList<LESubLayout.SubLayoutEventListener> listeners = _readerGlobalListeners.getSubLayoutListeners();
            for (LESubLayout.SubLayoutEventListener m : listeners) {
                le.addSubLayoutListener(m);
            }
        }
    };

    /**
     * Safety net for fadeOutReaderView: it is posted 3000 ms after a fade-out starts and makes the
     * view visible again if no load callback did. It is a single field so that fadeInReaderView
     * can remove the pending post.
     */
    private final Runnable _fadeOutTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            fadeInReaderView();
        }
    };

    /**
     * When this is enabled, jumps too far to scroll are shown through a PagerAnimationFrame
     * overlay whose start triggers the real pager move. When it is disabled, such jumps go
     * straight to the pager.
     */
    public void activateAnimationFrame(final boolean animFrame) {
        _animFrameEnabled = animFrame;
    }

    /**
     * Read on each call from the document's menu bar. The constructor restores reader settings,
     * and propertyChange saves them, only while this returns true.
     */
    public boolean isReaderPeristanceEnabled() {
        return _document.getMenuBar().containsItem(2);
    }

    /**
     * Links one animation-frame overlay to its page switch. The subclasses made by the navigation
     * methods start the real pager move in onAnimationStart, while the event well is off so
     * touches cannot reach the pager mid-transition. At the end the overlay is removed, and a page
     * load that arrived during the animation runs then.
     */
    private class AnimFrameListener implements Animation.AnimationListener {
        /**
         * Read by onFinishedLEPreloading: while _isEnded is false, the page-load listeners are
         * deferred by setting _performPageLoad instead of running them at once.
         */
        public boolean _isEnded = false;
        public boolean _performPageLoad = false;
        public PagerAnimationFrame _animFrameView;

        public AnimFrameListener(PagerAnimationFrame animFrame) {
            _animFrameView = animFrame;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            EventWellLayout.getInstance(_context).desactivate();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //donothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The cleanup is posted to the handler rather than done inline, so the overlay is
            // removed after the animation's end callback has returned.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _isEnded = true;
                    removeView(_animFrameView);
                    // The shared field is cleared only if it still points to this listener. A
                    // newer jump may already have replaced it, and clearing that one would let
                    // onFinishedLEPreloading fire page-load listeners before the newer overlay
                    // ends.
                    if (_animFrameListener == AnimFrameListener.this) {
                        _animFrameListener = null;
                    }
                    if (_performPageLoad) {
                        performOnPageLoad(getCurrentLayoutContainer());
                    }
                    EventWellLayout.getInstance(_context).activate();
                }
            });
        }
    }

    private AnimFrameListener _animFrameListener;
    private boolean _animFrameEnabled = false;

    /**
     * Used by launchGoToSceneAfterIsAtIndex as the listener of the container's page move inside a
     * spread. When that move ends, it detaches itself from the sender, then goes to the scene
     * parked for _currentIndexPageToGo and removes it.
     */
    AnimationMultiple.AnimationMultipleListener _pageListener = new AnimationMultiple.AnimationMultipleListener() {
        @Override
        public void onAnimationMultipleStopped(Object sender) {
        }

        @Override
        public void onAnimationMultipleStarted(Object sender) {
        }

        @Override
        public void onAnimationMultipleEnded(Object sender) {
            if (_navigationManager != null) {
                ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);
                Runnable readRZAfterAnimation = new Runnable() {

                    @Override
                    public void run() {

                        String sceneId = _goToSceneIdPending.get(_currentIndexPageToGo);
                        _navigationManager.goToScene(getAveDocument().getSceneRect().get(sceneId));

                        _goToSceneIdPending.remove(_currentIndexPageToGo);
                    }
                };
                // The scene move runs 350 ms after the page animation's end callback, not inside
                // it.
                _handler.postDelayed(readRZAfterAnimation, 350);
            }
        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] values) {
        }
    };

    /**
     * El Constructor
     *
     * @param context  The Context
     * @param document The document of the reading.
     */
    public ReaderView(final Context context, final AVEDocument document) {
        // The context must be an Activity, because it is cast at _context below. The steps run in
        // this order: shared caches are reset, the maps are created, persisted settings are
        // restored, listeners are registered, previews are started, and then the UI is built.
        super(context, document);

        if (ReaderEngineConstants.DEBUG_MODE) {
            Log.d("ReaderView", "Starting with document " + document.getDocumentPath());
        }
        // Drops any BitmapCache singleton left by an earlier reader, so buildDiskCache creates one
        // bound to this document's cache folder.
        BitmapCache.releaseInstance();
        _context = (Activity) getContext();
        _handler = SafeHandler.getInstance().createHandler();

        _aveActionController = new AveActionController(this);

        _animationMultipleListener = new ReaderViewAnimationMultipleListener(_context, this);
        //Global Listener
        _readerGlobalListeners = new ReaderGlobalListener();

        _isReaderInitialized = false;
        _lePopup = null;
        _isLocked = false;
        _pagePendingAveActions = new HashMap<>();

        _goToSceneIdPending = new HashMap<>();
        _goToPageInSpreadPending = new HashMap<>();
        _onPageLoadListener = new HashMap<>();
        // Must run after _context is set, because the disk cache is initialised through
        // BitmapCache.getInstance(_context).
        buildDiskCache();

        _readerSettingsPersistor = ReaderPDFPersistance.getInstance(context);
        // The settings listener is added only after restore, so saving starts with changes made
        // afterwards.
        if (isReaderPeristanceEnabled()) {
            _readerSettingsPersistor.restore(getAveDocument().getReaderSettings());
            getAveDocument().getReaderSettings().addPropertyChangeListener(this);
        }

        // Registers this view for six listener types in the process-wide dispatcher. release()
        // releases the whole manager instance rather than unregistering these one by one.
        DispatchListenersManager.getInstance().addListener(LayoutContainer.OnLoadingListener.class, this);
        DispatchListenersManager.getInstance().addListener(LayoutContainer.OnAnimationEndedListener.class, this);
        DispatchListenersManager.getInstance().addListener(OrientationLockListener.class, this);
        DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FullscreenLEActivityRequestListener.class, this);
        DispatchListenersManager.getInstance().addListener(LESlice.BitmapTranslationListener.class, this);
        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.Consolidator.class, this);
        // Called only for its side effect of creating the gallery controller singleton for this
        // document; release() releases it.
        GalleryControler.getInstance(_context, _document.getGallery());

        Point screenSize = DeviceUtils.getDisplaySize(getContext());
        int maxScreenSize = Math.max(screenSize.x, screenSize.y);
        // Previews are rendered unless the settings skip them, and then only when the larger
        // screen side exceeds 1280 px or some previews are missing. For example, a 1920x1080
        // screen gives 1920, which is over 1280, so rendering starts even if every preview exists.
        if (!getAveDocument().getReaderSettings().isSkipPreviews() && (maxScreenSize > 1280 || !document.hasAllPreviews(getContext()))) {
            RenderPreviewsEngine.getInstance().render(context, document);
        }
        // The document's orientation rule is applied before the UI is built.
        // unlockCurrentOrientation reapplies the same rule later.
        ReaderViewUtils.applyOrientation(_context, getAveDocument());
        buildUI();
        buildAnimation();
    }

    /**
     * Genere the diskcache
     */
    protected void buildDiskCache() {
        // Creates a hidden ".cache" folder inside the document folder if it is absent, and sets up
        // a disk cache named "issueCache" there with a limit of 50 * 1024 * 1024 = 52,428,800
        // bytes. Nothing happens without a document.
        if (getAveDocument() != null) {
            String cacheDirPath = getAveDocument().getDocumentPath() + File.separator + ".cache";
            File cacheDirFile = new File(cacheDirPath);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdir();
            }
            int diskCacheMaxSize = 50 * 1024 * 1024;
            BitmapCache.getInstance(_context).initDiskCache(cacheDirPath, "issueCache", diskCacheMaxSize);
        }
    }

    /**
     * Generate the UI
     */
    protected void buildUI() {

        // With fade transitions the reader starts invisible. fadeInReaderView shows it when the
        // first page preloads or when a navigation lands on the page already shown.
        if (getAveDocument().hasFadeTransitionEnable()) {
            setVisibility(View.INVISIBLE);
        }

        // The adapter reports pager changes and screen switches back to this view. The pager is
        // given the same two listeners below.
        _readerAdapter = new PagerAdapterArticle(getAveDocument());
        _readerAdapter.setPagerChangeListener(this);
        _readerAdapter.setScreenSwitchListener(this);

        // Swipes follow the document's article navigation mode only when swipe is enabled;
        // otherwise the pager gets NONE.
        _pagerForArticles = new Pager(_context, (getAveDocument().isSwipeEnabled() ? getAveDocument().getArticleNavigation() : AVEDocument.NavigationModeType.NONE));
        _pagerForArticles.addOnPagerChangeListener(this);
        _pagerForArticles.addOnScreenSwitchListener(this);

        if (getAveDocument().isSwipeEnabled()) {
            _pagerForArticles.addEffect(EffectDecorator.EffectType.ELLASTIC);
        }

        _pagerForArticles.setPagerType(PagerType.PagerArticle);
        _pagerForArticles.setForceClearEventWell(true);
        _pagerForArticles.setOrientation(LinearLayout.HORIZONTAL);
        final int pagingMode = getAveDocument().getPagingMode();
        // Scroll bars are hidden only in linear paging mode; the other modes keep the pager's
        // default.
        if (pagingMode == AVEDocument.PAGING_MODE_LINEAR) {
            _pagerForArticles.showScrollBars(false);
        }

        // On parametre le "sens" de lecture
        if (!getAveDocument().isRightToLeftMode()) {
            _pagerForArticles.setInversedReading(false);
        } else {
            _pagerForArticles.setInversedReading(true);
            _pagerForArticles.setForceSnapEndDirection(true);
        }

        // The gap between article views is 12 passed through Pixels.convertPixelsToDips.
        final int margin = Pixels.convertPixelsToDips(12);
        _pagerForArticles.setMarginViews(margin);

        _pagerForArticles.setAdapter(_readerAdapter, false);

        // The event well is a shared instance that may still sit in another parent. Android
        // rejects adding a view that already has a parent, so it is detached first. The pager's
        // own well is registered as the last receiver, and the pager is then placed inside the
        // well, so touches pass through the well before they reach the pager.
        _eventWellLayout = EventWellLayout.getInstance(_context);
        if (_eventWellLayout.getParent() != null) {
            ((ViewGroup) _eventWellLayout.getParent()).removeView(_eventWellLayout);
        }
        _eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _eventWellLayout.addViewLastToReceiveEvents(_pagerForArticles.getPagerLayoutEventWell());
        addView(_eventWellLayout);
        _eventWellLayout.addView(_pagerForArticles);

    }

    protected void buildAnimation() {
        // Both fade objects are built once and reused. fadeOutReaderView installs a new listener
        // on the fade-out each time, so only the latest hidden-callback runs.
        _fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        _fadeInAnimation.setDuration(200);
        _fadeInAnimation.setInterpolator(new DecelerateInterpolator());


        _fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        _fadeOutAnimation.setDuration(200);
        _fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * Detaches the shared event well from this view and hands it back, so the caller can host it
     * elsewhere.
     */
    public EventWellLayout removeEventWellLayout() {
        removeView(_eventWellLayout);
        return _eventWellLayout;
    }

    public INavigationManager getNavigationManager() {
        return _navigationManager;
    }

    public void setNavigationManager(INavigationManager navigationManager) {
        _navigationManager = navigationManager;
    }

    public AveActionController getAveActionController(){
        return _aveActionController;
    }

    /**
     * Returns null when no navigation manager has been set.
     */
    public INavigator getReadingMotionNavigator() {
        return _navigationManager != null ? _navigationManager.getNavigator() : null;
    }

    public ReaderGlobalListener getGlobalListener() {
        return _readerGlobalListeners;
    }

    /**
     * Set the reader Id.
     * This is needed for the autoplay.
     */
    public void setReaderId(String readerId) {
        // The reader id is copied into the live location too, so later location paths carry it.
        _readerId = readerId;
        _currentProbableLocation.setReaderId(_readerId);
    }

    /**
     * Reader Id.
     * This is needed for the autoplay.
     */
    public String getReaderId() {
        return _readerId;
    }

    /**
     * Go to the previous article.
     */
    public void goToPreviousArticle() {
        // Page -1 means the start of the article (see goToPageInArticle). On the first article the
        // index becomes -1 and the range guard ignores the call.
        goToPageInArticle((getCurrentArticleIndex() - 1), -1);
    }

    /**
     * Go to the next article.
     */
    public void goToNextArticle() {
        // Past the last article the index equals the article count and the range guard ignores the
        // call.
        goToPageInArticle((getCurrentArticleIndex() + 1), -1);
    }

    /**
     * Go to the next page.
     * This function is called for a publication. So, we must move on an another spread if existing.
     */
    public void goToNextPage() {
        // For PDF documents outside landscape, this steps one page inside the current spread and
        // moves to the next article at the spread's edge. In landscape it goes to the next
        // article. Other documents go to the next page index in the same article. For example,
        // left-to-right at page 1 of a 2-page spread: 2 is not below 2, so the next article is
        // chosen. Right-to-left at page 0: -1 is not at least 0, so the next article is chosen
        // too.
        if (getAveDocument().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                final boolean rl = getAveDocument().isRightToLeftMode();
                int numPageInSpread = 0;
                final LayoutContainer lc = getCurrentLayoutContainer();
                if (lc != null) {
                    numPageInSpread = lc.getCurrentPageIndexInSpread();
                    //On fait attention a ce que soit Left To Right pour l'incrementation.
                    if (getAveDocument().isRightToLeftMode()) {
                        numPageInSpread--;
                    } else {
                        numPageInSpread++;
                    }
                }
                Page page = getCurrentLayoutContainer().getPageModel();
                if (page instanceof Spread) {
                    page = (Spread) page;
                } else {
                    page = null;
                }
                if (page != null) {
                    // && binds tighter than ||, so this reads (!rl && n < pages) || (rl && n >=
                    // 0): it tests the edge reached in the reading direction.
                    if (!rl && numPageInSpread < ((Spread) page).getNumberOfPages() || (rl && numPageInSpread >= 0)) {
                        goToPageInSpreadInArticle(getCurrentArticleIndex(), getCurrentPageIndex(), numPageInSpread, null, true);
                    } else {
                        goToNextArticle();
                    }
                } else {
                    goToNextArticle();
                }

            } else {
                goToNextArticle();
            }
        } else {
            goToPageInArticle(getCurrentArticleIndex(), getCurrentPageIndex() + 1);
        }
    }

    /**
     * Go to the previous page.
     * This function is called for a publication. So, we must move on an another spread if existing.
     */
    public void goToPreviousPage() {
        // Mirror of goToNextPage. Left-to-right decrements and must stay at 0 or above;
        // right-to-left increments and must stay below the page count. For example, left-to-right
        // at page 0 gives -1 and goes to the previous article, while right-to-left at page 0 of a
        // 2-page spread gives 1 and stays in the spread.
        if (getAveDocument().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                final boolean rl = getAveDocument().isRightToLeftMode();
                int numPageInSpread = 0;
                final LayoutContainer lc = getCurrentLayoutContainer();
                if (lc != null) {
                    numPageInSpread = lc.getCurrentPageIndexInSpread();
                    //On fait attention a ce que soit Left To Right pour l'incrementation.
                    if (getAveDocument().isRightToLeftMode()) {
                        numPageInSpread++;
                    } else {
                        numPageInSpread--;
                    }
                }
                Page page = getCurrentLayoutContainer().getPageModel();
                if (page instanceof Spread) {
                    page = (Spread) page;
                } else {
                    page = null;
                }
                if (page != null) {
                    if (rl && numPageInSpread < ((Spread) page).getNumberOfPages() || (!rl && numPageInSpread >= 0)) {
                        goToPageInSpreadInArticle(getCurrentArticleIndex(), getCurrentPageIndex(), numPageInSpread, null, true);
                    } else {
                        goToPreviousArticle();
                    }
                } else {
                    goToPreviousArticle();
                }

            } else {
                goToPreviousArticle();
            }
        } else {
            goToPageInArticle(getCurrentArticleIndex(), getCurrentPageIndex() - 1);
        }
    }

    @Override
    public void goToPageInArticle(final int indexArticle, final int indexPage) {
        goToPageInArticle(indexArticle, indexPage, true);
    }

    /**
     * Calls with an article outside the document are ignored. Page -1 means the article start. The
     * scroll animation is kept only when the reader is initialised and the target is adjacent: the
     * same article with a page gap under 2, or indexPage equal to the target article pager's
     * current page with an article gap under 2.
     */
    public void goToPageInArticle(final int indexArticle, final int indexPage, boolean withScrollAnimation) {
        if (indexArticle < 0 || indexArticle >= getAveDocument().getArticles().size()) {
            return;
        }

        if (!_isReaderInitialized) {
            withScrollAnimation = false;
        }
        final int curArticle = getCurrentArticleIndex();
        final int curPage = getCurrentPageIndex();
        final ILayoutPager layoutPager = _pagerForArticles.getLayoutPager(indexArticle);
        Pager targetPager = null;
        if (layoutPager != null) {
            targetPager = layoutPager.getPager();
        }
        // targetPage becomes the target article pager's current page whenever that pager exists.
        // For example, from article 3 to article 4 with page -1: if article 4's pager exists at
        // page 0, -1 differs from 0 and the move is not animated. If that pager does not exist,
        // targetPage stays -1, matches, and the move is animated.
        int targetPage = indexPage;
        if (targetPager != null) {
            targetPage = targetPager.getCurrentPage();
        }


        if (withScrollAnimation && ((indexArticle == curArticle &&
                Math.abs(curPage - targetPage) < 2) || (indexPage == targetPage &&
                Math.abs(curArticle - indexArticle) < 2))) {
            withScrollAnimation = true;
        } else {
            withScrollAnimation = false;
        }
        if (!withScrollAnimation) {
            // Without animation: once the reader is running and frames are enabled, an overlay
            // carries the jump. If there is no current container, this branch navigates nowhere.
            // Before initialisation the jump goes straight to the internal methods.
            if (_isReaderInitialized) {
                if (_animFrameEnabled) {
                    if (getCurrentLayoutContainer() != null) {
                        // creating the animation frame
                        _animFrame = new PagerAnimationFrame(getContext(), getAveDocument(),
                                curArticle, curPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(),
                                indexArticle, indexPage, -1);
                        addView(_animFrame);
                        _animFrameListener = new AnimFrameListener(_animFrame) {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);
                                if (_pagerForArticles != null) {
                                    // The pager is moved first. If it already reports the target
                                    // as current when the internal call runs, that call takes its
                                    // same-page branch and only notifies listeners and fades in.
                                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                                    if (indexPage != -1) {
                                        internalGoToPageInArticle(indexArticle, indexPage, false);
                                    } else {
                                        internalGoToArticle(indexArticle, false);
                                    }
                                }
                            }
                        };
                        _animFrame.setAnimationListener(_animFrameListener);
                    }
                } else {
                    if (indexPage != -1) {
                        internalGoToPageInArticle(indexArticle, indexPage, false);
                    } else {
                        internalGoToArticle(indexArticle, false);
                    }
                }
            } else {
                if (indexPage != -1) {
                    internalGoToPageInArticle(indexArticle, indexPage, false);
                } else {
                    internalGoToArticle(indexArticle, false);
                }
            }

        } else {
            // Animated path: a move within the same article scrolls the page pager. For another
            // article, page 0 or -1 scrolls to the article start, and a positive page index jumps
            // there with a fade instead of scrolling.
            if (indexArticle == curArticle) {
                internalGoToPageInCurrentArticle(indexPage, true);
            } else {
                if (indexPage == 0) {
                    internalGoToArticle(indexArticle, true);
                } else if (indexPage > 0) {
                    internalGoToPageInArticle(indexArticle, indexPage, false);
                } else {
                    internalGoToArticle(indexArticle, true);
                }
            }
        }

    }

    /**
     * Goes to the article start and asks the navigation manager for the scene at once, without
     * waiting for the elements to load, unlike the two-argument overload.
     */
    public void goToSceneInArticle(String sceneId, int indexArticle, List<ReadingMotion> readingMotions) {

        // going the page first
        goToPageInArticle(indexArticle, -1);

        // going in the scene
        if (_navigationManager != null) {
            _navigationManager.goToScene(sceneId, readingMotions);
        }
    }

    public void goToSceneInArticle(String sceneId, int indexArticle) {

        // Another article, or the current one with elements not loaded yet: the scene id is parked
        // per article and launched from onFinishedLEPreloading. On a loaded page, the scene runs
        // immediately with the spread's reading motions; a page that is not a Spread is left as
        // is.
        if (indexArticle != _currentArticleIndex) {
            _goToSceneCalled = true;
            _goToSceneIdPending.put(indexArticle, sceneId);
            goToPageInArticle(indexArticle, -1);
        } else {
            if (!getCurrentLayoutContainer().isLELoaded()) {
                _goToSceneCalled = true;
                _goToSceneIdPending.put(indexArticle, sceneId);
            } else {
                Page page = getCurrentLayoutContainer().getPageModel();
                if (_navigationManager != null && page instanceof Spread) {
                    Spread spr = (Spread) page;
                    _navigationManager.goToScene(sceneId, spr.getReadingMotions());
                }
            }
        }
    }

    public void goToScene(String sceneId, boolean withZoomAnimation, boolean withScrollAnimation) {
        // Looks up the spread owning the scene, finds which of its pages the scene rectangle
        // touches, and then either jumps there with the scene parked or, if already there and
        // loaded, runs the scene.
        Spread spr = getAveDocument().getScenes().get(sceneId);
        if (spr != null) {
            int i = 0;
            boolean isIntersect = false;
            Constants.Rect relativePageBoundsInSpread = new Constants.Rect();
            // Pages are laid side by side in spread-relative units. Each step shifts x by the
            // previous width and takes this page's share of the spread size. For example, two
            // 1000-wide pages in a 2000-wide spread give x 0 and x 0.5, each 0.5 wide; a scene at
            // x 0.6 misses page 0 and hits page 1. The loop then exits with i = 2, so the page
            // index is 1.
            for (; i < spr.getPages().size() && !isIntersect; i++) {
                Page currentPage = spr.getPages().get(i);
                relativePageBoundsInSpread.origin.x += relativePageBoundsInSpread.size.width;
                relativePageBoundsInSpread.size.height = currentPage.getSize().height / spr.getSize().height;
                relativePageBoundsInSpread.size.width = currentPage.getSize().width / spr.getSize().width;
                Constants.Rect relativeSceneBounds = getAveDocument().getSceneRect().get(sceneId);
                if (relativePageBoundsInSpread.isIntersect(relativeSceneBounds)) {
                    isIntersect = true;
                }
            }
            // If no page intersects, i ends at the page count and the last page is chosen.
            int pageIndexInSpread = i - 1;
            _goToSceneWithScaleAnimation = withZoomAnimation;
            if (spr != null) {
                int indexArticle = spr.getArticleIndex();
                if (indexArticle != _currentArticleIndex) {
                    _goToSceneCalled = true;
                    _goToSceneIdPending.put(indexArticle, sceneId);
                    // The spread's article is entered at spread index 0, with the page inside the
                    // spread taken from the intersection search.
                    goToPageInSpreadInArticle(indexArticle, 0, pageIndexInSpread, null, withScrollAnimation);
                } else {
                    if (!getCurrentLayoutContainer().isLELoaded()) {
                        _goToSceneCalled = true;
                        _goToSceneIdPending.put(indexArticle, sceneId);
                    } else {
                        // In landscape the scene move runs only when a zoom animation was
                        // requested; in portrait it always runs.
                        if (_goToSceneWithScaleAnimation || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            Page page = getCurrentLayoutContainer().getPageModel();
                            if (_navigationManager != null && page instanceof Spread) {
                                _navigationManager.goToScene(getAveDocument().getSceneRect().get(sceneId));
                            }
                        }
                    }
                }
            }
        }
    }

    public void goToPageInSpreadInArticle(final int dstArticle, final int dstPage, final int dstSpreadPage,
                                          AnimationMultiple.AnimationMultipleListener listener, boolean withScrollAnimation) {
        if (!_isReaderInitialized) {
            withScrollAnimation = false;
        }

        Spread destSpread;
        try {
            destSpread = (Spread) getAveDocument().getArticles().get(dstArticle).getPage(getContext(), dstPage);
        } catch (ClassCastException e) {
            Log.d("ReaderView", "goToPageInSpreadInArticle called on a Page instead of a spread.");
            goToPageInArticle(dstArticle, dstPage, withScrollAnimation);
            return;
        }

        if (destSpread == null || destSpread.getPages() == null) {
            Log.d("ReaderView", "goToPageInSpreadInArticle called on bad spread");
            goToPageInArticle(dstArticle, dstPage, withScrollAnimation);
        } else {
            if (withScrollAnimation || (_pagerForArticles != null && _pagerForArticles.getCurrentLayoutPager() != null && getCurrentLayoutContainer() != null)) {
                final int curArticle = getCurrentArticleIndex();
                final int curPage = getCurrentPageIndex();
                final int curSpreadPage = getCurrentLayoutContainer().getCurrentPageIndexInSpread();
                final int curSpreadPages = getCurrentLayoutContainer().getNumberOfPagesInSpread();
                final int dstSpreadPages = destSpread.getPages().size();
                boolean inPortrait = DeviceUtils.isInPortrait(getContext());

                // Saved so that a parked spread move drained later uses the same animation choice.
                _isGoToPageInSpreadWithAnimation = withScrollAnimation;
                if (!withScrollAnimation) {
                    goToPageInSpreadInArticle(dstArticle, dstPage, dstSpreadPage, listener);
                } else {
                    // The animated branches are tried in order: another spread in the same article
                    // scrolls the page pager, without applying dstSpreadPage there; the same
                    // spread animates inside the spread; an adjacent spread edge in portrait, or
                    // an article gap under 2 in landscape, scrolls the article pager. Anything
                    // else jumps with the spread move parked.
                    if (dstArticle == curArticle && dstPage != curPage) {
                        internalGoToPageInCurrentArticle(dstPage, true);
                    } else if (dstArticle == curArticle && dstPage == curPage) {
                        internalGoToPageInSpread(dstSpreadPage, dstArticle, listener, true);
                    } else if (inPortrait && isNextPage(curArticle, curSpreadPage, curSpreadPages, dstArticle, dstSpreadPage, dstSpreadPages)) {
                        internalGoToArticle(dstArticle, true);
                    } else if (!inPortrait && Math.abs(dstArticle - curArticle) < 2) {
                        internalGoToArticle(dstArticle, true);
                    } else {
                        if (_animFrameEnabled) {
                            // creating the animation frame
                            _animFrame = new PagerAnimationFrame(getContext(), getAveDocument(),
                                    curArticle, curPage, curSpreadPage, dstArticle, dstPage, dstSpreadPage);
                            addView(_animFrame);
                            _animFrameListener = new AnimFrameListener(_animFrame) {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    super.onAnimationStart(animation);
                                    if (_pagerForArticles != null) {
                                        // The pager jumps without animation here, so the parked
                                        // spread move must not animate either.
                                        _goToPageInSpreadCalled = true;
                                        _isGoToPageInSpreadWithAnimation = false;
                                        _goToPageInSpreadPending.put(new Point(dstArticle, dstSpreadPage), null);
                                        _pagerForArticles.goToPageInArticle(dstArticle, dstPage);
                                    }
                                }
                            };
                            _animFrame.setAnimationListener(_animFrameListener);
                        } else {
                            _goToPageInSpreadCalled = true;
                            _goToPageInSpreadPending.put(new Point(dstArticle, dstSpreadPage), null);
                            _pagerForArticles.goToPageInArticle(dstArticle, dstPage);
                        }
                    }
                }
            } else {
                // No current container yet: the article jump runs unanimated, and the spread move
                // is parked until that article's elements are created.
                Log.d("ReaderView", "goToPageInSpreadInArticle called while in wrong state (reader probably starting), queued spread anim");
                _goToPageInSpreadCalled = true;
                _goToPageInSpreadPending.put(new Point(dstArticle, dstSpreadPage), null);
                _isGoToPageInSpreadWithAnimation = false;
                goToPageInArticle(dstArticle, dstPage, false);
            }
        }
    }

    public boolean isNextPage(int curArticle, int curSpreadPage, int curSpreadPages, int dstArticle, int dstSpreadPage, int dstSpreadPages) {
        // True only when the articles are adjacent and the move crosses the shared spread edge in
        // reading order. For example, left-to-right from article 5 at page 0 of 2 to article 4 at
        // page 1 of 2: the difference is 1, goingLeft is true and rtl is false, so the XOR is
        // true; cur 0 and dst 1 equal the last index, so the result is true. Right-to-left swaps
        // which edges must meet.
        boolean isNext = true;

        int articleDiff = curArticle - dstArticle;
        if (Math.abs(articleDiff) != 1) {
            isNext = false;
        } else {
            boolean goingLeft = (articleDiff == 1);
            boolean rtl = getAveDocument().isRightToLeftMode();
            if (goingLeft ^ rtl) {
                if (!(curSpreadPage == 0 && dstSpreadPage == dstSpreadPages - 1)) {
                    isNext = false;
                }
            } else {
                if (!(curSpreadPage == curSpreadPages - 1 && dstSpreadPage == 0)) {
                    isNext = false;
                }
            }
        }
        return isNext;
    }

    /**
     * Go to the Page.
     *
     * @param indexArticle Index of the article in the document.
     * @param indexSpread  Index of the page in the article.
     * @param indexPage    Index of the Page in the spread.
     */
    public void goToPageInSpreadInArticle(int indexArticle, int indexSpread, int indexPage,
                                          final AnimationMultiple.AnimationMultipleListener listener) {
        // Spread -1 means the article start. For another article, the page inside the spread only
        // picks the snap direction: 1 snaps RIGHT, any other value snaps LEFT, and the jump fades.
        // For the current article, indexSpread is not compared with the current spread. The move
        // inside the spread is parked until the container's elements load, and otherwise runs
        // unanimated.
        int numArticle = getCurrentArticleIndex();

        if (indexSpread != -1) {
            if (indexArticle != getCurrentArticleIndex()) {
                SnapDirectionType direction = SnapDirectionType.LEFT;
                if (indexPage == 1) {
                    direction = SnapDirectionType.RIGHT;
                }
                internalGoToPageInArticle(indexArticle, indexSpread, direction);
            } else {
                if (indexArticle == getCurrentArticleIndex() && (_pagerForArticles.getLayoutPager(numArticle).getLayoutContainer() == null || !_pagerForArticles.getLayoutPager(numArticle).getLayoutContainer().isLELoaded())) {
                    _goToPageInSpreadCalled = true;
                    _goToPageInSpreadPending.put(new Point(indexArticle, indexPage), null);
                } else {
                    internalGoToPageInSpread(indexPage, numArticle, null, false);
                }
            }
        } else {
            internalGoToArticle(indexArticle, false);
        }
    }

    private void internalGoToPageInSpread(final int indexPage, int numArticle, final AnimationMultiple.AnimationMultipleListener listener,
                                          final boolean withAnimation) {
        // Acts only on the current article. When guided reading is running, it is stopped first,
        // and the page move runs in the stop's end callback, so the move starts only after the
        // stop completes.
        if (numArticle == getCurrentArticleIndex()) {

            final LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();

            if (getNavigationManager() != null && getNavigationManager().isRunning()) {
                getNavigationManager().stop(true, new GuidedReadingEndOfAnimationListener() {
                    @Override
                    public void animationEnded() {
                        layoutContainer.goToPage(indexPage, listener, withAnimation);
                    }
                });
            } else {
                layoutContainer.goToPage(indexPage, listener, withAnimation);
            }
        }
    }

    private void internalGoToPageInArticle(final int indexArticle, final int indexPage, final boolean withAnimation) {
        // Already on the target: listeners are told and the view fades back in. Otherwise touches
        // are switched off; they come back in isAtIndex when guided reading is idle. An unanimated
        // move fades out before the pager jump.
        int numArticle = getCurrentArticleIndex();
        int numPage = getCurrentPageIndex();

        if (numArticle == indexArticle && numPage == indexPage) {
            final LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
            _readerGlobalListeners.performGoToPageInArticle(layoutContainer, indexArticle, indexPage);
            fadeInReaderView();
        } else {
            EventWellLayout.getInstance(_context).desactivate();
            if (!withAnimation) {
                fadeOutReaderView(new Runnable() {
                    @Override
                    public void run() {
                        _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                    }
                });
            } else {
                // An article gap of 0 already satisfies the second test, so every page inside the
                // same article goes straight to the pager. For example, a move from page 0 to page
                // 5 of one article is passed directly. Only articles 2 or more apart use the
                // overlay.
                if ((numArticle == indexArticle && Math.abs(numPage - indexPage) < 2) || Math.abs(numArticle - indexArticle) < 2) {
                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                } else {
                    if (_animFrameEnabled) {
                        // creating the animation frame
                        _animFrame = new PagerAnimationFrame(getContext(), getAveDocument(),
                                numArticle, numPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(),
                                indexArticle, indexPage, -1);
                        addView(_animFrame);
                        _animFrameListener = new AnimFrameListener(_animFrame) {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);
                                if (_pagerForArticles != null) {
                                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                                }
                            }
                        };
                        _animFrame.setAnimationListener(_animFrameListener);
                    } else {
                        _pagerForArticles.goToPageInArticle(indexArticle, indexPage);
                    }
                }
            }
        }
    }

    private void internalGoToPageInArticle(final int indexArticle, final int indexPage, final SnapDirectionType direction) {
        // Variant used by the four-argument spread move: the target is reached with a fade and a
        // snap direction, and no scroll animation.
        final int numArticle = getCurrentArticleIndex();
        final int numPage = getCurrentPageIndex();

        if (numArticle == indexArticle && numPage == indexPage) {
            final LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
            _readerGlobalListeners.performGoToPageInArticle(layoutContainer, indexArticle, indexPage);
            fadeInReaderView();
        } else {
            EventWellLayout.getInstance(_context).desactivate();
            fadeOutReaderView(new Runnable() {
                @Override
                public void run() {
                    _pagerForArticles.goToPageInArticle(indexArticle, indexPage, direction);
                }
            });
        }
    }

    private void internalGoToArticle(final int article, final boolean withScrollAnimation) {
        // Already at page 0 of this article: only listeners are notified and the view fades in.
        // Unanimated jumps fade out first. Animated jumps scroll to an adjacent article and use
        // the overlay, or a plain unanimated jump, for anything farther.
        int numArticle = getCurrentArticleIndex();
        int numPage = getCurrentPageIndex();

        if (_pagerForArticles != null) {
            if (numArticle == article && numPage == 0) {

                final ILayoutPager layoutPager = _pagerForArticles.getLayoutPager(numArticle);
                if (layoutPager != null) {
                    final LayoutContainer layoutContainer = layoutPager.getLayoutContainer();
                    if (layoutContainer != null) {
                        _readerGlobalListeners.performGoToPageInArticle(layoutContainer, article, 0);
                        fadeInReaderView();
                    }
                }
            } else {
                EventWellLayout.getInstance(_context).desactivate();
                if (!withScrollAnimation) {
                    fadeOutReaderView(new Runnable() {
                        @Override
                        public void run() {
                            _pagerForArticles.goToArticle(article, false);
                        }
                    });
                } else {
                    if (Math.abs(numArticle - article) < 2) {
                        _pagerForArticles.goToArticle(article, true);
                    } else {
                        if (_animFrameEnabled) {
                            // creating the animation frame
                            _animFrame = new PagerAnimationFrame(getContext(), getAveDocument(),
                                    numArticle, numPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(),
                                    article, 0, -1);
                            addView(_animFrame);
                            _animFrameListener = new AnimFrameListener(_animFrame) {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    super.onAnimationStart(animation);
                                    if (_pagerForArticles != null) {
                                        _pagerForArticles.goToArticle(article, false);
                                    }
                                }
                            };
                            _animFrame.setAnimationListener(_animFrameListener);
                        } else {
                            _pagerForArticles.goToArticle(article, false);
                        }
                    }
                }
            }
        }
    }

    private void internalGoToPageInCurrentArticle(final int pageIndex, final boolean withScrollAnimation) {
        // Page -1 is ignored here. Unanimated moves to another page jump without fading. Animated
        // moves scroll by one page and use the overlay, or a plain jump, beyond that.
        if (pageIndex != -1) {
            int numArticle = getCurrentArticleIndex();
            int numPage = getCurrentPageIndex();
            if (!withScrollAnimation) {
                if (numPage == pageIndex) {
                    final LayoutContainer layoutContainer = _pagerForArticles.getLayoutPager(numArticle).getLayoutContainer();
                    _readerGlobalListeners.performGoToPageInArticle(layoutContainer, numArticle, pageIndex);
                    fadeInReaderView();
                } else {
                    EventWellLayout.getInstance(_context).desactivate();
                    _pagerForArticles.goToPageInCurrentArticle(pageIndex, false);
                }
            } else {
                if (Math.abs(numPage - pageIndex) < 2) {
                    _pagerForArticles.goToPageInCurrentArticle(pageIndex, true);
                } else {
                    if (_animFrameEnabled) {
                        // creating the animation frame
                        _animFrame = new PagerAnimationFrame(getContext(), getAveDocument(),
                                numArticle, numPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(),
                                numArticle, pageIndex, -1);
                        addView(_animFrame);
                        _animFrameListener = new AnimFrameListener(_animFrame) {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);
                                if (_pagerForArticles != null) {
                                    _pagerForArticles.goToPageInCurrentArticle(pageIndex, false);
                                }
                            }
                        };
                        _animFrame.setAnimationListener(_animFrameListener);
                    } else {
                        _pagerForArticles.goToPageInCurrentArticle(pageIndex, false);
                    }
                }
            }
        }
    }

    private void fadeInReaderView() {
        // Has an effect only when the document enables fades. The pending 3 s safety post is
        // cancelled first so it cannot run again after a normal fade-in. Only an invisible view is
        // animated back in.
        if (getAveDocument().hasFadeTransitionEnable()) {
            _handler.removeCallbacks(_fadeOutTimeOutRunnable);
            if (getVisibility() == View.INVISIBLE) {
                setVisibility(View.VISIBLE);
                this.startAnimation(_fadeInAnimation);
            }
        }
    }

    private void fadeOutReaderView(final Runnable onHiddenRunnable) {
        // Without fades, the callback runs at once. A visible view fades for 200 ms, becomes
        // INVISIBLE, and then runs the callback. An already hidden view runs the callback at once
        // and posts no timeout.
        if (!getAveDocument().hasFadeTransitionEnable()) {
            onHiddenRunnable.run();
        } else {
            if (getVisibility() == View.VISIBLE) {
                _fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ReaderView.this.setVisibility(View.INVISIBLE);
                        onHiddenRunnable.run();
                    }
                });

                this.startAnimation(_fadeOutAnimation);
                // The 3 s timeout counts from the start of the fade. If no load callback has faded
                // the view in by then, _fadeOutTimeOutRunnable does it.
                _handler.postDelayed(_fadeOutTimeOutRunnable, 3000);
            } else {
                onHiddenRunnable.run();
            }
        }
    }

    /**
     * Returns the inner page pager of the given article, or null while that article's layout pager
     * does not exist.
     */
    public Pager getPagerPages(int numArticle) {
        Pager p = null;
        final ILayoutPager lp = _pagerForArticles.getLayoutPager(numArticle);
        if (lp != null) {
            p = lp.getPager();
        }
        return p;
    }

    public LayoutContainer getCurrentLayoutContainer() {
        // Null when the article pager is missing or has no current layout pager; many callers here
        // rely on this value being non-null.
        LayoutContainer res = null;
        if (_pagerForArticles != null && _pagerForArticles.getCurrentLayoutPager() != null) {
            res = _pagerForArticles.getCurrentLayoutPager().getLayoutContainer();
        }

        return res;
    }

    public LayoutContainer getNextLayoutContainer() {
        LayoutContainer res = null;
        if (_pagerForArticles != null && _pagerForArticles.getNextLayoutPager() != null) {
            res = _pagerForArticles.getNextLayoutPager().getLayoutContainer();
        }

        return res;
    }

    public LayoutContainer getPreviousLayoutContainer() {
        LayoutContainer res = null;
        if (_pagerForArticles != null && _pagerForArticles.getPreviousLayoutPager() != null) {
            res = _pagerForArticles.getPreviousLayoutPager().getLayoutContainer();
        }

        return res;
    }

    public void computeCurrentProbableLocation() {
        // Copies the pager state into the live location: section = current article, spread =
        // current page in the article, page = current page inside the spread, or 0 without a
        // container. The document then resolves it into _currentPagePositionLocation.
        final LayoutContainer lc = getCurrentLayoutContainer();

        int articleIndex = getCurrentArticleIndex();
        int pageIndexInArticle = getCurrentPageIndex();

        _currentProbableLocation.setNumSection(articleIndex);
        _currentProbableLocation.setNumSpread(pageIndexInArticle);

        int numPageInSpread = 0;
        if (lc != null) {
            numPageInSpread = lc.getCurrentPageIndexInSpread();
        }
        _currentProbableLocation.setNumPage(numPageInSpread);

        _currentPagePositionLocation = getAveDocument().getPagePositionLocation(_context, _currentProbableLocation);
    }

    public String getCurrentPageReference() {
        // Reflects the last computeCurrentProbableLocation, not a fresh read of the pager.
        return _currentProbableLocation.getPath();
    }

    public Page getCurrentPage() {
        // Usually the current container's page model. For a PDF in portrait with a non-empty
        // spread, it returns the single page at the page index last stored in the live location,
        // or the whole spread if that index is past the end. Without a container it returns null.
        Page currentPage = null;
        final LayoutContainer lc = getCurrentLayoutContainer();
        if (lc != null) {
            Page p = lc.getPageModel();
            currentPage = p;
            if (p instanceof Spread) {
                final Spread spread = (Spread) p;
                int nbPages = spread.getPages().size();
                if (nbPages > 0) {
                    //Si on est en portrait sur un PDF, alors le currentPage devient une page du spread, sinon c'est le currentspread
                    if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && getAveDocument().getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypePdf)) {
                        int indexInSpread = _currentProbableLocation.getNumPage();
                        if (spread.getPages() != null && indexInSpread < spread.getPages().size()) {
                            currentPage = spread.getPages().get(indexInSpread);
                        } else {
                            currentPage = spread;
                        }
                    }
                }
            }
        }
        return currentPage;
    }

    public int getCurrentGlobalPageIndex() {
        // One-based global page number: the helper's zero-based index plus 1. For example, an
        // index of 4 gives 5. It returns -1 when there is no container.
        int pageIndex = -1;
        final LayoutContainer lc = getCurrentLayoutContainer();
        if (lc != null) {
            final Page parentPage = lc.getPageModel();
            pageIndex = SpreadHelper.getPageIndex(parentPage, lc.getCurrentPageIndexInSpread()) + 1;

        }
        return pageIndex;
    }

    @Override
    public int getCurrentArticleIndex() {
        // The article index is simply the outer pager's current page.
        return _pagerForArticles.getCurrentPage();
    }

    @Override
    public int getCurrentPageIndex() {
        // Current page of the article's inner pager, or 0 when that pager does not exist yet.
        int pageIndex = 0;
        Pager p = null;
        final ILayoutPager lp = _pagerForArticles.getLayoutPager(getCurrentArticleIndex());
        if (lp != null) {
            p = lp.getPager();
        }
        if (p != null) {
            pageIndex = p.getCurrentPage();
        }
        return pageIndex;
    }

    public Pager getPagerArticles() {
        return _pagerForArticles;
    }

    @Override
    public void onPause() {
        // Pauses the pager and guided reading, then releases the ReaderPersistance singleton,
        // which onResume creates again.
        _pagerForArticles.onPause();

        if (_navigationManager != null) {
            _navigationManager.onPause();
        }
        ReaderPersistance.releaseInstance();
    }

    @Override
    public void onResume() {
        // The Persistor is pointed at the document folder before ReaderPersistance is created for
        // this view.
        Persistor.getInstance().initialize(getAveDocument().getDocumentPath());
        ReaderPersistance.getInstance(this, getAveDocument());

        _pagerForArticles.onResume();

        if (_navigationManager != null) {
            _navigationManager.onResume();
        }
    }

    @Override
    public void onStart() {

    }

    /**
     * Stops all tile-loading tasks in the shared TileLoader when the host stops; nothing else is
     * stopped here.
     */
    @Override
    public void onStop() {
        // stopping all the tileloader task
        TileLoader.getInstance().stopAnyTask();
    }

    /**
     * Tears the reader down: end-of-reading listeners are removed, global listeners are told and
     * released, the pager cells are unloaded and destroyed, views are removed, and onPause runs.
     * Then the process-wide singletons this reader uses are released, including the dispatcher
     * that holds this view's registrations.
     */
    public void release() {
        // to be sure that all listeners are removed
        if (_endOfReadingView != null) {
            _endOfReadingView.removeAllListeners();
        }
        _readerGlobalListeners.performOnReleased(this);

        _pagerForArticles.unload();
        _pagerForArticles.unload();
        _pagerForArticles.destroy(-1);
        _pagerForArticles.destroy(1);
        _pagerForArticles.destroy(0);
        _pagerForArticles.removeAllViews();

        if (_animFrame != null) {
            _animFrame.setAnimationListener(null);
        }

        _readerGlobalListeners.release();

        removeAllViews();
        onPause();
        Executors.release();
        LayoutElementFactory.releaseInstance();
        GalleryControler.release();
        BitmapCache.releaseInstance();
        DispatchListenersManager.releaseInstance();
        EventWellLayout.getInstance(getContext()).releaseInstance();

        ReusedBitmapCache.releaseInstance();
        RenderPreviewsEngine.releaseInstance();

        DocumentPage.release();
        LEBackgroundPDF.release();
        ZaveIndex.release();

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void isAtIndex(Pager sender, int index, ITouchEventWell eventWell) {
        if (!_isReaderInitialized) {
            _isReaderInitialized = true;
        }

        super.isAtIndex(sender, index, eventWell);

        if (_navigationManager != null && !_navigationManager.isRunning()) {
            EventWellLayout.getInstance(_context).activate();
        }
        if (getCurrentLayoutContainer() != null && getCurrentLayoutContainer().getPageModel() != null) {

            Page currentArticle = getCurrentLayoutContainer().getPageModel();
            if (currentArticle instanceof Spread) {

                if (!getAveDocument().getReaderSettings().isSkipPreviews()) {
                    RenderPreviewsEngine.getInstance().changeCurrentPage(currentArticle);
                }
            }
        }
    }

    public void launchGoToPageInSpreadAfterIsAtIndex() {
        // Takes the parked spread move for the current article, removes it, and runs it with the
        // saved animation choice. When several entries match, the one the HashMap yields last
        // wins. Then it sends page-visible events: in portrait the stored location, and otherwise
        // one clone per location of the current page.
        int articleIndex = getCurrentArticleIndex();
        Point key = null;
        AnimationMultiple.AnimationMultipleListener value = null;
        for (Map.Entry<Point, AnimationMultiple.AnimationMultipleListener> pageChangeSpreadEntry : _goToPageInSpreadPending.entrySet()) {
            Point position = pageChangeSpreadEntry.getKey();
            if (articleIndex == position.x) {
                key = position;
                value = pageChangeSpreadEntry.getValue();
            }
        }
        if (key != null) {
            _goToPageInSpreadPending.remove(key);
            internalGoToPageInSpread(key.y, key.x, value, _isGoToPageInSpreadWithAnimation);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            _currentProbableLocation.setNumPage(key.y);
            // In portrait, the stored resolved location is sent as it stands; it is not recomputed
            // here.
            dispatchOnPageVisible(_currentPagePositionLocation);
        } else {
            List<PagePositionLocation> locations = new ArrayList<>();
            for (ReaderLocation location : getCurrentPage().getLocationList()) {
                locations.add((PagePositionLocation) ((PagePositionLocation) location).clone());
            }
            dispatchOnPageVisible(locations);
        }
    }

    public boolean didCallGoToPageInSpreadAt(int articleIndex) {
        // True when any parked spread move targets this article, whatever its page inside the
        // spread.
        boolean result = false;
        final Iterator<Map.Entry<Point, AnimationMultiple.AnimationMultipleListener>> iterator = _goToPageInSpreadPending.entrySet().iterator();
        while (iterator.hasNext() && !result) {
            Map.Entry<Point, AnimationMultiple.AnimationMultipleListener> ent = iterator.next();
            Point position = ent.getKey();
            if (articleIndex == position.x) {
                result = true;
            }
        }
        return result;
    }

    public void launchGoToSceneAfterIsAtIndex(LayoutContainer sender, int index) {
        // Runs the scene parked for this article. On a spread, when the shown page intersects the
        // scene and either zoom was asked or the screen is not landscape, the scene starts now.
        // Otherwise the container moves to the mirrored page, size - 1 - n, and _pageListener
        // starts the scene after that move. For example, a 2-page spread shown at page 0 moves to
        // page 1. A non-spread page runs the scene directly.
        if (_navigationManager != null && _goToSceneIdPending.containsKey(index)) {

            String sceneId = _goToSceneIdPending.get(index);
            Page page = getCurrentLayoutContainer().getPageModel();
            if (page instanceof Spread) {
                Spread sp = (Spread) page;

                int n = getCurrentLayoutContainer().getCurrentPageIndexInSpread();
                Constants.Rect relativePageBoundsInSpread = getCurrentLayoutContainer().getRelativePageBoundsInSpread(n);
                Constants.Rect relativeSceneBounds = getAveDocument().getSceneRect().get(sceneId);
                if (relativePageBoundsInSpread.isIntersect(relativeSceneBounds) && (_goToSceneWithScaleAnimation || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                    _navigationManager.goToScene(getAveDocument().getSceneRect().get(sceneId));
                    _goToSceneIdPending.remove(index);
                } else {
                    _currentIndexPageToGo = index;
                    getCurrentLayoutContainer().goToPage(sp.getPages().size() - 1 - n, _pageListener, false);
                }
            } else {
                _navigationManager.goToScene(getAveDocument().getSceneRect().get(sceneId));
                _goToSceneIdPending.remove(index);
            }
        }
    }

    @Override
    public void onScreenBeginSwitching(PagerLayout sender, final int screen, final ITouchEventWell event) {
        lockCurrentOrientation();

        // dismiss the current popup view
        dismissPopup();
    }

    @Override
    public void onScreenReturnToCurrent(final PagerLayout sender, final int screen, final ITouchEventWell gestureEvent) {
        if (_navigationManager != null && getCurrentLayoutContainer() != null && !_navigationManager.isRunning() && _navigationManager.isRMNavigationMode() && getCurrentLayoutContainer().detectReadingMotion()) {
            if (!getCurrentLayoutContainer().isOriginalSize()) {
                ReadingMotionDetectEvent event = _navigationManager.getLastRMDetectEvent();
                if (event != null && !event.getReadingMotion().getType().equals("730")) {
                    _navigationManager.setDetectorBarVisibility(true);
                }
            } else {
                _navigationManager.setDetectorBarVisibility(false);
            }
        }
    }

    @Override
    public void onScreenSwitched(final PagerLayout sender, final int screen, final ITouchEventWell event) {
        if (_navigationManager != null && !_navigationManager.isRunning()) {
            unlockCurrentOrientation();
        }

        hideGlasspane();
    }

    @Override
    public boolean onScreenScrolled(PagerLayout sender, int screen, ITouchEventWell gestureEvent, float decalX) {
        boolean consumed = false;
        if (sender != null && sender.isLastScreen()) {
            if (_endOfReadingView != null) {
                if (!endOfReadingAnimationRunning()) {
                    if (decalX < 0) {
                        if (sender.getScrollX() == sender.getScrollBounds().right) {
                            _endOfReadingViewFlinged = false;
                            scrollEndOfReadingView(decalX);
                        } else {
                            consumed = true;
                        }
                    } else {
                        View v = (View) _endOfReadingView;
                        if (v.getX() > _endOfReadingViewPositionInitial) {
                            _endOfReadingViewFlinged = false;
                            scrollEndOfReadingView(decalX);
                        } else {
                            consumed = true;
                        }
                    }
                }
            } else {
                hideGlasspane();
                consumed = true;
            }
        } else {
            hideGlasspane();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onHorizontalScrollFinished() {
        // Skipped after a fling, which has already animated the view, or when the view is outside
        // its range from the hidden X to 0.
        if (_pagerForArticles != null && _pagerForArticles.isLastScreen() && _endOfReadingView != null && !_endOfReadingViewFlinged) {
            View v = (View) _endOfReadingView;
            if (v.getX() < _endOfReadingViewPositionInitial || v.getX() > 0) {
                return;
            }

            // Releasing past three quarters of the hidden offset pops the view open. With an
            // initial X of -800 the threshold is -600, so any X above -600 opens the view. The view
            // takes the same positions in right-to-left mode, so the comparison is the same.
            float thresholdToPopView = 0.75f * _endOfReadingViewPositionInitial;
            animateEndOfReadingBackground(v.getX() > thresholdToPopView, v, -1);
            animateEndOfReadingView(v.getX() > thresholdToPopView, v);
        }
    }

    /**
     * Dispatch to the EndOfReadingView if applicable
     *
     * @param sender the PageLayout in which the scroll event happened
     * @param decalX the distance moved by the scroll event
     * @return true if the scroll event has not been processed
     */
    public boolean onHorizontalPageScrolled(LayoutContainer sender, float decalX) {
        // Same rules as onScreenScrolled, except the edge test compares the container's scroll X
        // with its X position.
        boolean consumed = false;
        if (_pagerForArticles != null && _pagerForArticles.isLastScreen()) {
            if (_endOfReadingView != null) {
                if (!endOfReadingAnimationRunning()) {
                    if (decalX < 0) {
                        if (sender.getScrollX() == sender.getX()) {
                            _endOfReadingViewFlinged = false;
                            scrollEndOfReadingView(decalX);
                        } else {
                            consumed = true;
                        }
                    } else {
                        View v = (View) _endOfReadingView;
                        if (v.getX() > _endOfReadingViewPositionInitial) {
                            _endOfReadingViewFlinged = false;
                            scrollEndOfReadingView(decalX);
                        } else {
                            consumed = true;
                        }
                    }
                }
            } else {
                hideGlasspane();
                consumed = true;
            }
        } else {
            hideGlasspane();
            consumed = true;
        }
        return consumed;
    }

    public boolean onVerticalPageScrolled(LayoutContainer sender, float decalY) {
        // Returns true unless the last screen shows an end-of-reading view that is animating or
        // partly pulled out; then it returns false. Off the last screen, or without a view, the
        // glasspane is also hidden.
        boolean consumed = true;
        if (_pagerForArticles != null && _pagerForArticles.isLastScreen() && _endOfReadingView != null) {
            if (endOfReadingAnimationRunning()) {
                consumed = false;
            } else {
                View v = (View) _endOfReadingView;
                if (v.getX() > _endOfReadingViewPositionInitial) {
                    consumed = false;
                }
            }
        } else {
            hideGlasspane();
        }
        return consumed;
    }

    @Override
    public boolean onScreenFlinged(float velocityX, float velocityY) {
        // A fling mostly along X on the last screen, with the container at its left edge and the
        // view present, opens or closes the end-of-reading view and returns false. Left-to-right
        // opens on negative velocity, right-to-left on positive velocity. The flinged flag blocks
        // a second fling until a drag lowers it. Every other case hides the glasspane and returns
        // true.
        boolean consumed = false;
        if (_pagerForArticles != null && _pagerForArticles.isLastScreen() && getCurrentLayoutContainer() != null && getCurrentLayoutContainer().getScrollX() == getCurrentLayoutContainer().getX() && _endOfReadingView != null
                && Math.abs(velocityX) > Math.abs(velocityY) && !_endOfReadingViewFlinged) {
            if (!endOfReadingAnimationRunning() && !_endOfReadingViewFlinged) {
                _endOfReadingViewFlinged = true;
                View v = (View) _endOfReadingView;
                animateEndOfReadingBackground(getAveDocument().isRightToLeftMode() ? velocityX > 0 : velocityX < 0, v, -1);
                animateEndOfReadingView(getAveDocument().isRightToLeftMode() ? velocityX > 0 : velocityX < 0, v);
            }
        } else {
            hideGlasspane();
            consumed = true;
        }
        return consumed;
    }

    private void scrollEndOfReadingView(float decalX) {
        // Moves the view by -decalX, clamped between the hidden X and 0, and fades the container
        // background in proportion. For example, with a hidden X of -800, a background alpha of
        // 200, the view at -800 and decalX -200, posX becomes -600 and the alpha is 200 * 200 /
        // 800 = 50; at 0 the alpha is the full 200.
        View v = (View) _endOfReadingView;
        v.setVisibility(VISIBLE);
        float posX = v.getX() - decalX;
        int hideWidth = Math.abs(_endOfReadingViewPositionInitial);

        if (posX > 0) {
            posX = 0;
        }
        if (posX < _endOfReadingViewPositionInitial) {
            posX = _endOfReadingViewPositionInitial;
        }
        v.setTranslationX(posX);
        if (_endOfReadingViewContainer != null) {
            int currentAlpha = (int) (_alphaEndOfReadingViewBackground * ((hideWidth - Math.abs(posX)) / (float) (hideWidth)));
            int backgroundColor = Color.argb(currentAlpha, Color.red(_endOfReadingView.getBackgroundColor()), Color.green(_endOfReadingView.getBackgroundColor()), Color.blue(_endOfReadingView.getBackgroundColor()));
            _endOfReadingViewContainer.setBackgroundColor(backgroundColor);
        }
    }

    private void initializeEndOfReadingViewOnPageChange(PagerLayout sender) {
        if (_endOfReadingView != null) {
            View v = (View) _endOfReadingView;
            if (sender.isLastScreen()) {
                v.setVisibility(View.INVISIBLE);
                v.setX(_endOfReadingViewPositionInitial);
                v.setVisibility(View.GONE);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateEndOfReadingBackground(boolean visible, View v, int startBackgroundColor) {
        // A negative start color means the color is computed from the view's current X, using the
        // same alpha rule as scrollEndOfReadingView. An ARGB int whose alpha is 128 or more is
        // itself negative, so such a color passed in also takes the computed path.
        if (startBackgroundColor < 0) {
            int hideWidth = Math.abs(_endOfReadingViewPositionInitial);
            float absPosX = Math.abs(v.getX());
            int currentAlpha = (int) (_alphaEndOfReadingViewBackground * ((hideWidth - absPosX) / (float) hideWidth));
            startBackgroundColor = Color.argb(currentAlpha, Color.red(_endOfReadingView.getBackgroundColor()), Color.green(_endOfReadingView.getBackgroundColor()), Color.blue(_endOfReadingView.getBackgroundColor()));
        }

        ColorDrawable[] color = {new ColorDrawable(startBackgroundColor), visible ? new ColorDrawable(_endOfReadingView.getBackgroundColor()) : new ColorDrawable(Color.TRANSPARENT)};
        TransitionDrawable trans = new TransitionDrawable(color);
        // The transition is attached only above API 21, but it is started either way.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            _endOfReadingViewContainer.setBackground(trans);
        }
        trans.setCrossFadeEnabled(true);
        trans.startTransition(getContext().getResources().getInteger(R.integer.end_of_reading_animation_duration));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void animateEndOfReadingView(boolean visible, final View v) {
        // Translates by a delta from the current X to the end X, then sets the real X in the end
        // callback. For example, with a hidden X of -800 and the view at -300, opening moves by
        // +300 to 0, and closing moves by -(800 - 300) = -500 to -800. The quit action is disabled
        // during the move and enabled only when it ends open.
        v.setVisibility(VISIBLE);
        int hideWidth = Math.abs(_endOfReadingViewPositionInitial);
        float absPosX = Math.abs(v.getX());
        if (!visible) {
            absPosX = -(hideWidth - absPosX);
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(0, absPosX, 0, 0);
        translateAnimation.setDuration(getContext().getResources().getInteger(R.integer.end_of_reading_animation_duration));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            translateAnimation.setInterpolator(visible ? new DecelerateInterpolator() : new AccelerateInterpolator());
        }
        final boolean finalVisible = visible;
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                _endOfReadingView.toggleQuitAction(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // donothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                v.setX(finalVisible ? 0 : _endOfReadingViewPositionInitial);
                _endOfReadingView.toggleQuitAction(finalVisible);
                if (!finalVisible) {
                    v.setVisibility(GONE);
                }
            }
        });
        v.startAnimation(translateAnimation);
    }

    private boolean endOfReadingAnimationRunning() {
        // True only while an animation on the view has started and not yet ended; a null view
        // counts as not running.
        View v = (View) _endOfReadingView;
        if (v != null && v.getAnimation() != null && v.getAnimation().hasStarted() && !v.getAnimation().hasEnded()) {
            return true;
        }
        return false;
    }

    /**
     * On demande de conserver l'orientation actuelle de l'ecran.
     */
    public void lockCurrentOrientation() {
        // Pins the orientation the device has now, using the wrapper's sensor values for landscape
        // or portrait, and unspecified otherwise. It does nothing while the hard lock is set.
        if (!_isLocked) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                _context.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                _context.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
            } else {
                _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    public void overideLockCurrentOrientation() {
        // Hard lock: the fixed landscape or portrait orientation is applied and _isLocked is set,
        // so plain lock and unlock calls are ignored until onOrientationUnlocked.
        _isLocked = true;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            _context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void unlockCurrentOrientation() {
        // Restores the document's own orientation rule unless the hard lock is set.
        if (!_isLocked) {
            ReaderViewUtils.applyOrientation(_context, getAveDocument());
        }
    }

    public void startPageAnimationMoveTo(Constants.Rect zone, double scale) {
        // Limits the move to the container's zoom range by default.
        startPageAnimationMoveTo(zone, scale, true);
    }

    public void startPageAnimationMoveTo(Constants.Rect zone, double scale, boolean limitToLayoutContainerZoom) {
        // Both move helpers need a current container and route the animation events to
        // _animationMultipleListener.
        final LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();
        currentLayoutContainer.getAnimationsManager().setAnimationMultipleListener(_animationMultipleListener);
        currentLayoutContainer.getAnimationsManager().startAnimationMoveToRect(zone, scale, limitToLayoutContainerZoom);
    }

    public void startPageAnimationZoomTo(Constants.Rect zone, double scale, boolean limitToLayoutContainerZoom) {
        final LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();
        currentLayoutContainer.getAnimationsManager().setAnimationMultipleListener(_animationMultipleListener);
        // Zooms around the centre of the zone; limitToLayoutContainerZoom is not passed on here.
        currentLayoutContainer.getAnimationsManager().startAnimationZoomTo(scale, zone.getCenter().x, zone.getCenter().y);
    }

    public void snapTo(final OnPagerChangeListener listener, final String pageID) {

        // A null page id does nothing. Otherwise the listener is added to the article pager and is
        // not removed here, load calls are disabled, and the pager scrolls to the article holding
        // that page.
        if (pageID != null) {
            final int articleIndex = getArticleIndexForPageID(pageID);

            _pagerForArticles.addOnPagerChangeListener(listener);

            _pagerForArticles.enableLoadCalled(false);
            _pagerForArticles.goToArticle(articleIndex, true);
        }
    }

    public int getArticleIndexForPageID(final String pageID) {
        // Scans every article's pages in the best layout for this device. When several pages
        // match, the last one wins. When none matches, article 0 is returned, so callers cannot
        // tell a miss from the first article.
        int articleTargetedIndex = 0;

        int indexArticle = 0;

        LayoutDescription bestLayout = getAveDocument().getBestLayout(_context);

        for (Article article : getAveDocument().getArticles()) {
            for (Page page : article.getLayout(bestLayout).getPages()) {
                if (page.getIndex().equals(pageID)) {
                    articleTargetedIndex = indexArticle;
                }
            }
            indexArticle++;
        }

        return articleTargetedIndex;
    }


    // *******************
    // LayoutContainer.LoadingListener
    // *******************

    @Override
    public void onFinishedUnloading(final LayoutContainer sender) {
    }

    @Override
    public void onFinishedPreloading(final LayoutContainer sender) {

    }

    @Override
    public void onFinishedLoading(final LayoutContainer sender) {
    }

    /**
     * The elements of a new container are wired to the action controller first. The first creation
     * after a configuration change re-enables page-visible dispatch. A spread move parked for this
     * container's article is then drained.
     */
    @Override
    public void onFinishedLECreated(final LayoutContainer sender, final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        attachLayoutElements((List) layoutElements);
        if (_configurationChanging) {
            _configurationChanging = false;
        }
        if (_goToPageInSpreadCalled && didCallGoToPageInSpreadAt(sender.getPageModel().getArticleIndex())) {
            launchGoToPageInSpreadAfterIsAtIndex();
            _goToPageInSpreadCalled = false;
        }
    }

    @Override
    public void onFinishedLEStarting(LayoutContainer sender, final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        // Only the container of the current article and page runs a pending marker; sub-layout
        // containers are skipped so their loads do not trigger page markers.
        if (sender.getPageModel().getArticleIndex() == getCurrentArticleIndex() && sender.getPageModel().getIndexInArticle() == getCurrentPageIndex()) {
            if (_launchMarkerInIsAtIndex) {
                _launchMarkerInIsAtIndex = false;
            }
            if (!(sender instanceof SubLayoutContainer)) {
                launchPagePendingAveAction();
            }
        }
    }

    @Override
    public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
    }

    /**
     * Runs for every preloaded container, including neighbours. Each element gets the global media
     * and sub-layout listeners. The orientation is unlocked when the pager is not swiping and
     * guided reading is idle. The current page also gets its pending marker, its page-load
     * listeners and any parked scene, and the reader fades back in.
     */
    @Override
    public void onFinishedLEPreloading(final LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        for (final LayoutElement<?> layoutElement : layoutElements) {
            layoutElement.accept(_leMediaVisitor);
            layoutElement.accept(_leSubLayoutVisitor);
        }

        if (_navigationManager != null && _pagerForArticles.getSwitchPageEventType() != AVEDocument.NavigationModeType.SWIPE) {
            if (!_navigationManager.isRunning()) {
                unlockCurrentOrientation();
            }
        }

        // If we're on the page that has been preloaded and that is still visible ...
        if (sender.getPageModel().getArticleIndex() == getCurrentArticleIndex() && sender.getPageModel().getIndexInArticle() == getCurrentPageIndex()) {
            if (_launchMarkerInIsAtIndex) {
                _launchMarkerInIsAtIndex = false;
            }
            if (!(sender instanceof SubLayoutContainer)) {
                launchPagePendingAveAction();
            }

            // While an overlay is still playing, the page-load listeners are deferred to its end.
            // After it has ended they run now and the stale listener reference is dropped.
            if (_animFrameListener != null) {
                if (!_animFrameListener._isEnded) {
                    _animFrameListener._performPageLoad = true;
                } else {
                    performOnPageLoad(sender);
                    _animFrameListener = null;
                }
            } else {
                performOnPageLoad(sender);
            }
        }

        // Scene case => go to scene
        if (_goToSceneCalled || _goToSceneIdPending.containsKey(sender.getPageModel().getArticleIndex())) {
            launchGoToSceneAfterIsAtIndex(sender, sender.getPageModel().getArticleIndex());
            _goToSceneCalled = false;
        }

        fadeInReaderView();
    }

    public void attachLayoutElements(List<LayoutElement<?>> layoutElements) {
        // Each element is wired to the action controller through ReaderViewUtils.
        for (LayoutElement<?> layoutElement : layoutElements) {
            attachLayoutElement(layoutElement);
        }
    }

    public void attachLayoutElement(LayoutElement<?> layoutElement) {
        ReaderViewUtils.attachLayoutElement(layoutElement, _aveActionController);
    }

    /**
     * Callback for a page whose elements have preloaded; it receives the loaded container and the
     * current article index.
     */
    public interface OnPageLoadListener {
        public void currentPageLoaded(LayoutContainer current, int articleIndex);
    }

    private void performOnPageLoad(LayoutContainer sender) {
        // One-shot listeners of the current page are removed before they run. Then every listener
        // under Point(-1, -1) runs over a copy of its list, so a listener may remove itself during
        // its callback without a ConcurrentModificationException.
        if (_onPageLoadListener != null && _onPageLoadListener.size() > 0) {
            List<OnPageLoadListener> listeners = launchPagePendingOnPageLoadListener();
            if (listeners != null) {
                for (OnPageLoadListener l : listeners) {
                    l.currentPageLoaded(sender, getCurrentArticleIndex());
                }
            }
            List<OnPageLoadListener> currentListeners = _onPageLoadListener.get(new Point(-1, -1));
            if (currentListeners != null) {
                for (OnPageLoadListener l : new ArrayList<>(currentListeners)) {
                    l.currentPageLoaded(sender, getCurrentArticleIndex());
                }
            }
        }
    }

    public void showScrollBars(boolean showScrollBar) {
        _pagerForArticles.showScrollBars(showScrollBar);
    }

    public List<Pager> getPagers(final int articleIndex) {
        // The outer article pager comes first, then the article's page pager when it exists.
        final List<Pager> pagerList = new ArrayList<>();
        pagerList.add(_pagerForArticles);
        final ILayoutPager lp = _pagerForArticles.getLayoutPager(articleIndex);
        if (lp != null) {
            final Pager pagerPage = lp.getPager();
            if (pagerPage != null) {
                pagerList.add(pagerPage);
            }
        }
        return pagerList;
    }

    /**
     * Returns whether any animation is currently running on the reader.
     *
     * @return true if any animation is running ; false otherwise
     */
    public boolean isAnimationRunning() {
        // Needs a current container; it reports only that container's animation manager.
        LayoutContainer currentLayoutContainer = getCurrentLayoutContainer();
        return currentLayoutContainer.getAnimationsManager().isRunning();
    }

    /**
     * Forces the refresh of the current bitmaps
     */
    public void forceRefresh() {
        // Bitmap loading is stopped and the indices are captured before refreshCells, and the
        // reader then returns to the same article, page and page inside the spread without
        // animation.
        CacheBitmapDraweeView.stopLoadAndCacheBitmaps();

        // we store the current indexes
        int articleIndex = getCurrentArticleIndex();
        int spreadIndex = getCurrentPageIndex();
        int pageIndex = getCurrentLayoutContainer().getCurrentPageIndex();

        // we call a refresh of the cells
        _pagerForArticles.refreshCells();

        // we go back to the current page
        goToPageInSpreadInArticle(articleIndex, spreadIndex, pageIndex, null, false);
    }

    /**
     * Refresh the current pager
     */
    public void refresh() {
        _pagerForArticles.refresh();
    }

    /**
     * Calls a hard refresh on the different layoutContainers
     */
    public void hardRefreshContainers() {
        // Refreshes the previous, current and next containers in that order, skipping any that are
        // missing.
        if (getPreviousLayoutContainer() != null) {
            getPreviousLayoutContainer().hardRefresh();
        }
        if (getCurrentLayoutContainer() != null) {
            getCurrentLayoutContainer().hardRefresh();
        }

        if (getNextLayoutContainer() != null) {
            getNextLayoutContainer().hardRefresh();
        }
    }

    /**
     * Calls a soft refresh on the different layoutContainers
     */
    public void softRefreshContainers() {
        // Same order and skipping as hardRefreshContainers, with the soft refresh.
        if (getPreviousLayoutContainer() != null) {
            getPreviousLayoutContainer().softRefresh();
        }
        if (getCurrentLayoutContainer() != null) {
            getCurrentLayoutContainer().softRefresh();
        }

        if (getNextLayoutContainer() != null) {
            getNextLayoutContainer().softRefresh();
        }
    }

    /**
     * Remove the bottomOffset in the {@link LayoutContainer}
     */
    public void removeBottomOffset() {
        // Both offset helpers act on the current container and need one.
        getCurrentLayoutContainer().removeBottomOffset();
    }

    /**
     * Set the current offset of the {@link LayoutContainer}
     *
     * @param offset offset between the bottomView and the layoutContainer
     */
    public void setBottomOffset(int offset) {
        getCurrentLayoutContainer().setBottomOffset(offset);
    }

    public void goToWeb(final View sender, final AveActionGoToWeb aveActionGoToWeb) {

        // The link is opened first. Global listeners are told only for in-app links that are not
        // mailto and come from a layout element.
        ReaderViewUtils.goToWeb(_context, aveActionGoToWeb);
        final String link = aveActionGoToWeb.getUrl();
        if (!aveActionGoToWeb.isExternMode() && !MailTo.isMailTo(link)) {
            if (sender instanceof LayoutElement) {
                _readerGlobalListeners.performGoToWeb((LayoutElement<?>) sender, aveActionGoToWeb);
            }
        }
    }

    public void goToWebExternal(final AveActionGoToWeb aveActionGoToWeb) {
        ReaderViewUtils.goToWebExternal(_context, aveActionGoToWeb);
    }

    @Override
    public void dialogCancelled(final Object tag) {
        // The tag must not be null, since equals is called on it.
        if (tag.equals(ACTION_DIALOG_ERROR)) {
            _context.finish();
        }
    }

    @Override
    public void dialogResponse(final boolean positive, final Object tag) {
        // The error dialog finishes the host whatever the answer. A web action tag opens the link
        // externally only on a positive answer.
        if (tag.equals(ACTION_DIALOG_ERROR)) {
            _context.finish();
        } else {
            if (tag instanceof AveActionGoToWeb) {
                if (positive) {
                    goToWebExternal((AveActionGoToWeb) tag);
                }
            }
        }
    }

    protected void showActivityPopup(final AveActionShowPopup aveAction, final boolean forceFullScreen, final boolean addLEAfterAnim, final boolean preferWrapContent) {

        // The page size is truncated to ints, and stays 0 by 0 when the current page or its size
        // is unknown.
        Point currentPageSize = new Point();
        if (getCurrentLayoutContainer() != null && getCurrentLayoutContainer().getPageModel() != null && getCurrentLayoutContainer().getPageModel().getSize() != null) {
            currentPageSize.set((int) getCurrentLayoutContainer().getPageModel().getSize().width, (int) getCurrentLayoutContainer().getPageModel().getSize().height);
        }

        ReaderViewUtils.showActivityPopup(_context, aveAction, getAveDocument(), forceFullScreen, addLEAfterAnim, preferWrapContent, currentPageSize, _aveActionController);
    }

    protected void showActivityPopupFullScreen(final AveActionShowPopup aveAction) {
        ReaderViewUtils.showActivityPopupFullScreen(_context, aveAction, getAveDocument(), _aveActionController);
    }

    protected void showPopup(final View anchorView, final AveActionShowPopup aveAction) {
        // A side panel becomes a glasspane toggle request carrying a 200 size and the popup's
        // content. A classic popup is ignored while one is already showing. Anything else creates
        // a new popup that replaces _lePopup and is sized from the current page.
        int popupType = aveAction.getPopupType();
        if (popupType == AveActionShowPopup.POPUP_TYPE_SIDEPANEL) {

            final SideToolbarDescription desc = new SideToolbarDescription();
            desc._side = SideToolbarDescription.Side.decodeFromShowPopupSide(aveAction.getSide());
            desc._layoutElements.add(aveAction.getContent());
            desc._dpSize = 200;
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                @Override
                public void dispatch(OnGlasspaneChangeRequest listener) {
                    listener.requestToggleFeatureWithAnimation(20, desc);
                }
            });
        } else if (popupType == AveActionShowPopup.POPUP_TYPE_CLASSIC && (_lePopup != null && _lePopup.isShowing())) {
            //Do nothing
        } else {
            _lePopup = ReaderViewUtils.showPopup(_context, anchorView, aveAction, getAveDocument(), _aveActionController, getCurrentLayoutContainer().getPageModel().getSize());
        }
    }

    private void dismissPopup() {
        // Closes only a popup that is showing; _lePopup is kept.
        if (_lePopup != null && _lePopup.isShowing()) {
            _lePopup.dismiss();
        }
    }

    public void showToast(final int textId) {
        Toast.makeText(getContext(), textId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hide and release the glasspane.
     */
    private void hideGlasspane() {
        // Broadcasts a hide request to every OnGlasspaneChangeRequest listener registered with the
        // dispatcher.
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
            @Override
            public void dispatch(OnGlasspaneChangeRequest listener) {
                listener.requestFeatureVisibility(0, false, true, null);
            }
        });
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        // Guided reading is stopped and the detector bar hidden before the base class handles the
        // change. Page-visible dispatch is muted until the next element creation. Once
        // initialised, this also needs a current container to hide.
        if (_isReaderInitialized && _navigationManager != null) {
            if (_navigationManager.isRunning()) {
                _navigationManager.stop(false);
            }

            if (_navigationManager.isDetectorBarVisibility()) {
                _navigationManager.setDetectorBarVisibility(false);
            }
        }

        _configurationChanging = true;
        super.onConfigurationChanged(newConfig);

        if (_isReaderInitialized) {
            getCurrentLayoutContainer().setVisibility(GONE);
            dismissPopup();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Each full-screen activity's result is rebuilt into an action for its element and
        // replayed through the controller with no sender. Video restores position and playback but
        // forbids re-entering full screen. The image collection restores its index, 0 by default.
        // The map restores the camera. A popup returns any action to run.
        if (requestCode == LEVideoFullScreenActitvity.REQUEST_CODE_LEVIDEO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                LEVideoDescription leVideoDesc = (LEVideoDescription) data.getSerializableExtra("ExtraDescription");
                int currentPosition = data.getExtras().getInt("resultPosition");
                boolean isPlaying = data.getExtras().getBoolean("resultIsPlaying");
                if (leVideoDesc != null) {
                    AveActionMediaGoTo aveAction = new AveActionMediaGoTo();
                    aveAction.setContentId(leVideoDesc.getID());
                    aveAction.setTargetPosition(currentPosition);
                    aveAction.setPlaying(isPlaying);
                    aveAction.setAllowedFullScreen(false);
                    getAveActionController().onAveActionHappened(null, aveAction);
                }
            }
        } else if (requestCode == LEImagesCollectionFullScreenActivity.REQUEST_CODE_LEIMAGESCOLLECTION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                LEImageCollectionDescription layoutElemImageCollDesc = (LEImageCollectionDescription) data.getSerializableExtra("ExtraDescription");
                int index = data.getIntExtra("ExtraDiaporamaIndex", 0);
                if (layoutElemImageCollDesc != null) {
                    AveActionChangeContentIndex aveAction = new AveActionChangeContentIndex();
                    aveAction.setContentId(layoutElemImageCollDesc.getID());
                    aveAction.setIndex(index);
                    getAveActionController().onAveActionHappened(null, aveAction);
                }
            }
        } else if (requestCode == LEMapFullScreenActivity.REQUEST_CODE_LEMAP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                LEMapDescription layoutElementMapDesc = (LEMapDescription) data.getSerializableExtra("ExtraDescription");
                MapCameraPosition mapCamPos = (MapCameraPosition) data.getSerializableExtra("ExtraCameraPosition");
                if (layoutElementMapDesc != null) {
                    AveActionMapGoToLocation aveAction = new AveActionMapGoToLocation();
                    aveAction.setContentId(layoutElementMapDesc.getID());
                    aveAction.setLatitude(mapCamPos.getLat());
                    aveAction.setLongitude(mapCamPos.getLng());
                    aveAction.setZoom(mapCamPos.getZoom());
                    aveAction.setMapType(mapCamPos.getMapType());
                    getAveActionController().onAveActionHappened(null, aveAction);
                }
            }
        } else if (requestCode == ReaderViewUtils.RESULT_CODE_POPUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                _aveActionController.onAveActionHappened(this, (AveActionDescription) data.getSerializableExtra("EXTRA_RESULT_AVEACTION"));
            }
        }
    }

    public boolean isRequestCodeTargeted(final int requestCode) {

        boolean isReaderViewTargeted = false;
        isReaderViewTargeted = isReaderViewTargeted || requestCode == LEVideoFullScreenActitvity.REQUEST_CODE_LEVIDEO;
        isReaderViewTargeted = isReaderViewTargeted || requestCode == LEImagesCollectionFullScreenActivity.REQUEST_CODE_LEIMAGESCOLLECTION;
        isReaderViewTargeted = isReaderViewTargeted || requestCode == LEMapFullScreenActivity.REQUEST_CODE_LEMAP;
        isReaderViewTargeted = isReaderViewTargeted || requestCode == ReaderViewUtils.RESULT_CODE_POPUP;

        return isReaderViewTargeted;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        if (isReaderPeristanceEnabled()) {
            _readerSettingsPersistor.save(getAveDocument().getReaderSettings());
        }
    }

    public EventWellLayout getEventWellLayout() {
        return _eventWellLayout;
    }

    /**
     * Permet d'aller a l'anchor
     *
     * @param anchorID       L'ID de l'anchor.
     * @param withAnimation  whether the page change is animated
     */
    public void goToAnchor(final String anchorID, boolean withAnimation) {
        // For a sub-layout marker anchor, a marker action is parked for its page. On that page
        // already, it runs now; otherwise the reader navigates there, and the parked action runs
        // from the LE starting or preloading callback. Both navigation branches move the same way,
        // and only the loaded case raises _launchMarkerInIsAtIndex. Unknown anchors do nothing.
        AVEDocument document = getAveDocument();
        Anchor anchorTarget = document.getAnchor(anchorID);
        if (anchorTarget != null) {
            int articleIndex = anchorTarget.getArticleIndex();
            int pageIndex = anchorTarget.getPageIndexInArticle();
            AveActionGoToMarker secondaryAction = null;
            if (anchorTarget.getAnchorType() == Anchor.AnchorType.SublayoutMarker) {
                secondaryAction = new AveActionGoToMarker();
                secondaryAction.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                secondaryAction.setContentId(anchorTarget.getLayoutElementID());
                secondaryAction.setMarkerId(anchorTarget.getName());
            }
            if (secondaryAction != null) {
                registerPageChangeAction(articleIndex, pageIndex, secondaryAction);
            }
            if (articleIndex == getCurrentArticleIndex() && pageIndex == getCurrentPageIndex()) {
                launchPagePendingAveAction();
            } else {
                if (_pagerForArticles.getLayoutPager(articleIndex) == null || !_pagerForArticles.getLayoutPager(articleIndex).getLayoutContainer().isLELoaded()) {
                    goToPageInArticle(articleIndex, pageIndex, withAnimation);
                } else {
                    goToPageInArticle(articleIndex, pageIndex, withAnimation);
                    _launchMarkerInIsAtIndex = true;
                }
            }
        }
    }

    public void registerPageChangeAction(final int articleIndex, int pageIndex, final AveActionGoToMarker action) {
        // A negative page is stored as 0, matching how launchPagePendingAveAction clamps the
        // current page, so page -1 requests find their entry on the first page.
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        _pagePendingAveActions.put(new Point(articleIndex, pageIndex), action);
    }

    private void launchPagePendingAveAction() {
        // Finds the entry for the current article and page, removes it and runs it. An entry
        // holding a null action is left in place.
        final int articleIndex = getCurrentArticleIndex();
        int pageIndex = getCurrentPageIndex();
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        Point key = null;
        AveActionGoToMarker value = null;
        for (Map.Entry<Point, AveActionGoToMarker> pageChangeActionEntry : _pagePendingAveActions.entrySet()) {
            Point position = pageChangeActionEntry.getKey();
            if (articleIndex == position.x && pageIndex == position.y) {
                key = position;
                value = pageChangeActionEntry.getValue();
            }
        }
        if (key != null && value != null) {
            _pagePendingAveActions.remove(key);
            executeGoToMarker(this, value);
        }
    }

    private List<OnPageLoadListener> launchPagePendingOnPageLoadListener() {
        // Removes and returns the one-shot list for the current page, or null; a negative page
        // index is treated as 0.
        final int articleIndex = getCurrentArticleIndex();
        int pageIndex = getCurrentPageIndex();
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        Point key = new Point(articleIndex, pageIndex);
        List<OnPageLoadListener> value = _onPageLoadListener.get(key);
        if (value != null) {
            _onPageLoadListener.remove(key);
        }

        return value;
    }

    public void executeGoToMarker(final View sender, final AveActionGoToMarker action) {
        // When ReaderViewUtils does not handle the marker, it falls back to the scene containing
        // the anchor's element, without zoom or scroll. That fallback needs the anchor to exist.
        final boolean calledGoToMarker = ReaderViewUtils.executeGoToMarker(_aveActionController, sender, getAveDocument(), action);
        if (!calledGoToMarker) {
            String markerID = action.getMarkerId();
            Anchor anchor = getAveDocument().getAnchors().get(markerID);
            String sceneId = getAveDocument().getSceneIdOfLayoutElement(anchor.getLayoutElementID());
            goToScene(sceneId, false, false);
        }
    }

    public void next(final boolean withAnimation) {
        // next and previous delegate straight to the article pager's own paging.
        _pagerForArticles.nextPage(withAnimation);
    }

    public void previous(final boolean withAnimation) {
        _pagerForArticles.previousPage(withAnimation);
    }

    public void addOnPageLoadListener(String pageID, OnPageLoadListener listener) {
        // The page id is resolved to its article (0 when not found) and the listener is parked on
        // page 0 of that article, not on the page itself; it fires once.
        int articleIndex = getArticleIndexForPageID(pageID);
        Point key = new Point(articleIndex, 0);
        List<OnPageLoadListener> listeners = _onPageLoadListener.get(key);
        if (listeners != null) {
            listeners.add(listener);
        } else {
            final List<OnPageLoadListener> newListeners = new ArrayList<>();
            newListeners.add(listener);
            _onPageLoadListener.put(key, newListeners);
        }
    }

    public void addOnPageLoadListener(int articleIndex, int pageIndex, OnPageLoadListener listener) {
        // One-shot listener for an explicit article and page; it is removed once that page loads.
        Point key = new Point(articleIndex, pageIndex);
        List<OnPageLoadListener> listeners = _onPageLoadListener.get(key);
        if (listeners != null) {
            listeners.add(listener);
        } else {
            final List<OnPageLoadListener> newListeners = new ArrayList<>();
            newListeners.add(listener);
            _onPageLoadListener.put(key, newListeners);
        }
    }

    public void addOnPageLoadListener(OnPageLoadListener listener) {
        // Point(-1, -1) holds the persistent listeners fired on every current-page load until
        // removed.
        Point key = new Point(-1, -1);
        List<OnPageLoadListener> listeners = _onPageLoadListener.get(key);
        if (listeners != null) {
            listeners.add(listener);
        } else {
            final List<OnPageLoadListener> newListeners = new ArrayList<>();
            newListeners.add(listener);
            _onPageLoadListener.put(key, newListeners);
        }
    }

    public void removeOnCurrentPageLoadListener(OnPageLoadListener listener) {
        // Removes the listener only from the persistent list under Point(-1, -1).
        List<OnPageLoadListener> listeners = _onPageLoadListener.get(new Point(-1, -1));
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void removeAllOnCurrentPageLoadListeners(OnPageLoadListener listener) {
        // Removes the listener from every list, the one-shot lists included. Emptied lists stay in
        // the map.
        for (Map.Entry<Point, List<OnPageLoadListener>> entry : _onPageLoadListener.entrySet()) {
            Point key = entry.getKey();
            List<OnPageLoadListener> value = entry.getValue();
            value.remove(listener);
        }
    }

    /**
     * Allows to define a custom overlay to be displayed on top of a layout pager page as the
     * loading view.
     *
     * @param factory the factory instantiating the custom overlay view
     */
    public static void setProgressBarFactory(ILayoutPagerPageOverlayFactory factory) {
        // Static: the factory applies to every LayoutPagerPage, not just this reader.
        LayoutPagerPage.setOverlayFactory(factory);
    }

    public int[] goToLocation(ReaderLocation location) {
        // Location moves without animation by default.
        return goToLocation(location, false);
    }

    public int[] goToLocation(ReaderLocation location, final boolean withAnimation) {
        // Maps the location to its internal form, navigates by its type, and returns {article,
        // page, total pages of the article}, or null for unknown types or missing targets. For a
        // page position, an article past the end resets everything to 0. For example, section 9 in
        // a 5-article document goes to article 0, spread 0, page 0. The returned page is then the
        // page inside the spread.
        int count = 0;
        location = getAveDocument().mapToInternalLocation(location);
        int[] result;

        // Anchor case
        if (location instanceof AnchorLocation) {

            AnchorLocation anchorLoc = (AnchorLocation) location;
            final AVEDocument document = getAveDocument();
            Anchor anchorTarget = document.getAnchor(anchorLoc.getAnchorName());
            if (anchorTarget != null) {
                goToAnchor(anchorLoc.getAnchorName(), withAnimation);


                final int articleIndex = anchorTarget.getArticleIndex();
                int pageIndex = anchorTarget.getPageIndexInArticle();
                count = document.getArticle(articleIndex).getNbrTotalPages();

                result = new int[]{articleIndex, pageIndex, count};
            } else {
                result = null;
            }
            // Page case
        } else if (location instanceof InternalPagePositionLocation) {
            InternalPagePositionLocation page = (InternalPagePositionLocation) location;
            final AVEDocument document = getAveDocument();
            int articleIndex = page.getNumSection();
            int pageIndex = page.getNumPage();
            int spreadIndex = page.getNumSpread();
            if (articleIndex >= document.getArticles().size()) {
                articleIndex = 0;
                spreadIndex = 0;
                pageIndex = 0;
            }
            count = document.getArticle(articleIndex).getNbrTotalPages();
            goToPageInSpreadInArticle(articleIndex, spreadIndex, pageIndex, null, withAnimation);


            result = new int[]{articleIndex, pageIndex, count};
            // Scene case
        } else if (location instanceof SceneLocation) {
            SceneLocation sceneLocation = (SceneLocation) location;
            Spread spr = getAveDocument().getScenes().get(sceneLocation.getSceneId());

            if (spr != null) {

                goToScene(sceneLocation.getSceneId(), withAnimation, withAnimation);
                final AVEDocument document = getAveDocument();
                final int articleIndex = spr.getArticleIndex();
                // For scene locations the returned page is the spread's index in its article.
                int pageIndex = spr.getIndexInArticle();
                count = document.getArticle(articleIndex).getNbrTotalPages();

                result = new int[]{articleIndex, pageIndex, count};
            } else {
                result = null;
            }
            // Element case
        } else if (location instanceof ElementLocation) {
            ElementLocation loc = (ElementLocation) location;
            String sceneId = getAveDocument().getSceneIdOfLayoutElement(loc.getElementID());
            Spread spr = getAveDocument().getScenes().get(sceneId);
            Point indexInMag = getAveDocument().getLayoutElementByPage().get(loc.getElementID());

            if (spr != null) {
                goToScene(sceneId, withAnimation, withAnimation);
                final AVEDocument document = getAveDocument();
                final int articleIndex = spr.getArticleIndex();
                int pageIndex = spr.getIndexInArticle();
                count = document.getArticle(articleIndex).getNbrTotalPages();

                result = new int[]{articleIndex, pageIndex, count};
            } else if (indexInMag != null) {
                goToElement(loc.getElementID(), withAnimation);
                final int articleIndex = indexInMag.x;
                int pageIndex = indexInMag.y;

                result = new int[]{articleIndex, pageIndex, count};
            } else {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    public void goToElement(String elementID, boolean withAnimation) {
        // An element listed on a page goes there with the default animation; otherwise its scene
        // is used, without zoom.
        AVEDocument document = getAveDocument();
        Point pageIndex = document.getLayoutElementByPage().get(elementID);
        if (pageIndex != null) {
            goToPageInArticle(pageIndex.x, pageIndex.y);
        } else {
            String sceneId = getAveDocument().getSceneIdOfLayoutElement(elementID);
            goToScene(sceneId, false, withAnimation);
        }
    }

    /**
     * This method has no effect.
     *
     * @param resolution ignored
     */
    public void setPreviewsResolution(Point resolution) {
    }

    @Override
    public void onOrientationLocked() {
        overideLockCurrentOrientation();
    }

    @Override
    public void onOrientationUnlocked() {
        unlockCurrentOrientation();
        _isLocked = false;
    }

    /**
     * Move or/and resize an image to another place on the reader, and apply an action
     * when the animation will be ended.
     *
     * @param bmp           The bitmap of the image
     * @param src           the position/size of the current image in the screen
     * @param dst           the destination area of the bitmap
     * @param time          the animation duration
     * @param fadeOutTimer  the waiting time after the callback execution before the image to be fade out
     * @param cb            The callback to execute when the image arrive to destination area.
     */
    public void animateBitmap(final Bitmap bmp, final Rect src, final Rect dst, final int time, final int fadeOutTimer, final Runnable cb) {
        //only when attached to a ViewGroup parent
        if (getParent() instanceof ViewGroup) {
            // Needs a ViewGroup parent. A copy of the bitmap is placed over src and scaled and
            // moved linearly onto dst, holding the end frame. When it arrives, cb runs; after
            // fadeOutTimer ms the copy is removed, touches return and the lock is cleared. For
            // example, src 100x50 at (10,20) and dst 400x200 at (0,0) give a translation of
            // (-10,-20) and a scale of 4 on both axes.
            lockCurrentOrientation();
            lockCurrentOrientation();
            final float transX = dst.left - src.left;
            final float transY = dst.top - src.top;
            final float scaleX = (float) dst.width() / (float) src.width();
            final float scaleY = (float) dst.height() / (float) src.height();

            final ImageView preview = new ImageView(getContext());
            preview.setScaleType(ImageView.ScaleType.FIT_XY);
            preview.setLayoutParams(new FrameLayout.LayoutParams(src.width(), src.height()));
            ((FrameLayout.LayoutParams) preview.getLayoutParams()).setMargins(src.left, src.top, 0, 0);
            preview.setImageBitmap(bmp);
            preview.bringToFront();
            addView(preview);

            final ScaleAnimation scaleIn = new ScaleAnimation(1, scaleX, 1, scaleY);
            scaleIn.setDuration(time);
            scaleIn.setInterpolator(new LinearInterpolator());

            final TranslateAnimation transIn = new TranslateAnimation(0, transX, 0, transY);
            transIn.setDuration(time);
            transIn.setInterpolator(new LinearInterpolator());

            final AnimationSet setIn = new AnimationSet(true);
            setIn.addAnimation(scaleIn);
            setIn.addAnimation(transIn);
            setIn.setFillAfter(true);
            setIn.setFillEnabled(true);

            Animation.AnimationListener listener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animation == setIn) {
                        cb.run();
                        postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            preview.clearAnimation();
                                            ReaderView.this.removeView(preview);
                                            EventWellLayout.getInstance(getContext()).activate();

                                            _isLocked = false;
                                            unlockCurrentOrientation();

                                            _isLocked = false;
                                            unlockCurrentOrientation();
                                        }
                                    }
                                , fadeOutTimer);
                    }
                }
            };

            setIn.setAnimationListener(listener);
            preview.startAnimation(setIn);
            // Touches are switched off while the copy moves; the delayed cleanup switches them
            // back on.
            EventWellLayout.getInstance(getContext()).desactivate();
        }
    }

    /**
     * Move or/and resize an image to another place on the reader in the context of a fullscreen view
     *
     * @param layoutElement the layoutElement's target of this action
     * @param intent        the intent that contain the args for the fullscreen view
     * @param maxCacheSize  the size of the bitmap to be loaded by bitmap factory
     * @param time          the time of animation
     */
    public void animateToFullscreen(final LayoutElement<?> layoutElement, final Intent intent, final int maxCacheSize, final int time) {
        //only when attached to a ViewGroup parent
        if (getParent() instanceof ViewGroup) {
            // Needs a ViewGroup parent. The element is drawn into a BitmapBin buffer of its own
            // size; out-of-memory or a null bitmap stops here. The copy grows to a centred fit,
            // holds 750 ms, and the full-screen activity starts. A one-time finished listener
            // later restores state and plays the reverse move before showing the element again.
            final LayoutElement<?> element = layoutElement;
            Bitmap bmp = null;
            try {
                bmp = layoutElement.getSelfBitmap(BitmapBin.getInstance().claim(element.getWidth(), element.getHeight(), Bitmap.Config.ARGB_8888), maxCacheSize);
            } catch (OutOfMemoryError e) {
                Log.e("ReaderView", "Error with animateToFullscreen.");
                e.printStackTrace();
            }
            if (bmp == null) {
                return;
            }
            final Bitmap finalBmp = bmp;

            float scaleX = (float) getContext().getResources().getDisplayMetrics().widthPixels / (float) element.getWidth();
            float scaleY = (float) getContext().getResources().getDisplayMetrics().heightPixels / (float) element.getHeight();

            // Both factors take the smaller ratio so the element fits the screen. For example, a
            // 400x300 element on a 1200x1600 screen gives 3 and 5.33, so both become 3, and the
            // destination is 1200x900 centred in the reader.
            if (scaleX < scaleY) {
                scaleY = scaleX;
            } else {
                scaleX = scaleY;
            }

            int offset[] = new int[2];
            element.getLocationOnScreen(offset);
            element.setVisibility(GONE);
            final Rect src = new Rect(offset[0], offset[1], offset[0] + layoutElement.getWidth(), offset[1] + layoutElement.getHeight());
            final Rect reader = new Rect(0, 0, getWidth(), getHeight());
            final Rect dst = new Rect();
            Gravity.apply(Gravity.CENTER, (int) Math.floor(element.getWidth() * scaleX), (int) Math.floor(element.getHeight() * scaleX), reader, dst);

            animateBitmap(bmp, src, dst, time, 750, new Runnable() {
                @Override
                public void run() {
                    getContext().startActivity(intent);
                }
            });

            DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FullscreenLEActivityFinishedListener.class, new FullscreenLEActivity.FullscreenLEActivityFinishedListener() {
                @Override
                public void onFullscreenActivityFinished(LayoutElementState state) {
                    if (state != null) {
                        element.restoreInstanceState(state);
                    }
                    // The listener removes itself first, so only one return animation runs per
                    // full-screen visit.
                    DispatchListenersManager.getInstance().removeListener(FullscreenLEActivity.FullscreenLEActivityFinishedListener.class, this);
                    animateBitmap(element.getSelfBitmap(finalBmp, maxCacheSize), dst, src, time, 0, new Runnable() {
                        @Override
                        public void run() {
                            element.setVisibility(VISIBLE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Move or/and resize an image to another place on the reader in the context of a fullscreen view
     * It will just send an Intent with the FullscrenLActivity embedded
     *
     * @param layoutElement the layoutElement's target of this action
     */
    public void animateToFullscreen(LayoutElement<?> layoutElement) {
        // Generic full-screen route: the element's description goes in the intent with no window
        // animation, its saved state is injected into that description, and the move uses a 512
        // cache size and 250 ms.
        final Intent genericFullscreen = new Intent(getContext(), FullscreenLEActivity.class);
        genericFullscreen.putExtra("leDescription", layoutElement.getLayoutElementDescription());
        genericFullscreen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        layoutElement.getLayoutElementDescription().injectState(layoutElement.saveInstanceState());
        animateToFullscreen(layoutElement, genericFullscreen, 512, 250);
    }

    private void dispatchFullscreenToReader() {
        // Tells every OnLEFullscreenListener that an element is going full screen; both request
        // handlers call it before animating.
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLEFullscreenListener>(OnLEFullscreenListener.class) {
            @Override
            public void dispatch(OnLEFullscreenListener listener) {
                listener.onLEStartFullscreen();
            }
        });
    }

    @Override
    public void onFullscreenActivityRequest(LayoutElement<?> layoutElement, Intent intent, int maxCacheSize, int time) {
        dispatchFullscreenToReader();
        animateToFullscreen(layoutElement, intent, maxCacheSize, time);
    }

    @Override
    public void onFullscreenActivityRequest(LayoutElement<?> layoutElement) {
        dispatchFullscreenToReader();
        animateToFullscreen(layoutElement);
    }

    @Override
    public void onTranslationRequest(Rect src, String destID, Bitmap toTranslate, Runnable callback) {
        final LayoutElement<?> elmnt = ReaderViewUtils.findLayoutElementByID(destID, getCurrentLayoutContainer().getLayoutElements());
        // Calculate position in ReaderView
        int[] pos = new int[2];
        elmnt.getLocationOnScreen(pos);
        Rect dst = new Rect(pos[0], pos[1], elmnt.getWidth() + pos[0], elmnt.getHeight() + pos[1]);

        // run animation
        animateBitmap(toTranslate, src, dst, 1000, 1000, new Runnable() {
            @Override
            public void run() {
                // Update LayoutElement
                if (callback != null) {
                    callback.run();
                }
                if (elmnt instanceof LEImage) {
                    LEImage le = (LEImage) elmnt;
                    le.setImageBitmap(toTranslate);
                }

            }
        });
    }

    /**
     * Call the ClippingActivity
     */
    public void startClippingActivity() {
        // Starts the clipping tool with no preset selection.
        startClippingActivity(null);
    }

    public void startClippingActivity(Rect selectionRect) {
        ClippingToolActivity.start(getContext(), this, selectionRect);
    }

    @Override
    public void onPagePositionLocationSpreadEvent(LayoutContainer sender, int indexInSpread) {
        computeCurrentProbableLocation();
        final LayoutContainer lc = getCurrentLayoutContainer();
        if(lc != null) {
            _readerGlobalListeners.performGoToPageInArticle(lc, lc.getPage().getArticleIndex(), lc.getPage().getIndexInArticle());
        }
        dispatchOnPageVisible(_currentPagePositionLocation);
    }

    /**
     * Updates the probable location and alerts any listener to {@link OnPageVisibleListener} of the
     * pages now visible.
     * @param currentArticle the selected article
     * @param currentPage the selected page in the article
     * @param isContinuousNavigation whether the change was made by a gesture
     * @param direction the direction of the navigation
     */
    @Override
    protected void performPageSelected(int currentArticle, int currentPage, boolean isContinuousNavigation, NavigationDirection direction) {
        // After the base handling, listeners are told and the location is recomputed. Outside
        // portrait, a non-empty spread yields one clone per page with its page number. For
        // example, a 2-page spread gives pages 0 and 1. Otherwise one clone is sent. The live page
        // index is reset to the container's page inside the spread either way.
        super.performPageSelected(currentArticle, currentPage, isContinuousNavigation, direction);
        _readerGlobalListeners.performGoToPageInArticle(getCurrentLayoutContainer(), currentArticle, currentPage);

        computeCurrentProbableLocation();
        if (getCurrentLayoutContainer() != null && getCurrentLayoutContainer().getPageModel() != null && _currentProbableLocation != null) {
            List<PagePositionLocation> locations = new ArrayList<PagePositionLocation>();
            Page currPage = getCurrentLayoutContainer().getPageModel();

            boolean isSpread = (currPage instanceof Spread);
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && isSpread && !(isSpread && ((Spread)currPage).getPages().isEmpty())) {
                int spreadPagesCount = ((Spread)currPage).getPages().size();
                for (int i = 0; i < spreadPagesCount; i++) {
                    PagePositionLocation location = (PagePositionLocation) _currentPagePositionLocation.clone();
                    location.setNumPage(i);
                    locations.add(location);
                }
                _currentProbableLocation.setNumPage(getCurrentLayoutContainer().getCurrentPageIndexInSpread());
            } else {
                _currentProbableLocation.setNumPage(getCurrentLayoutContainer().getCurrentPageIndexInSpread());
                locations.add((PagePositionLocation) _currentPagePositionLocation.clone());
            }
            dispatchOnPageVisible(locations);
        }
    }

    void dispatchOnPageVisible(final PagePositionLocation location) {
        // Wraps a clone of a single location into a list; null is ignored.
        if (location != null) {
            dispatchOnPageVisible(new ArrayList<PagePositionLocation>(){{
                add((PagePositionLocation) location.clone());
            }});
        }
    }

    void dispatchOnPageVisible(final List<PagePositionLocation> locations) {
        // Muted during a configuration change, and skipped when the list equals the last one sent,
        // element by element. A null list still posts PageChangedEvent on the bus, but reaches no
        // listener and leaves the last list unchanged.
        if (!_configurationChanging && (locations == null || !locations.equals(_lastDispatchedVisibleLoction))) {
            BusProvider.getInstance().post(new PageChangedEvent(getCurrentPage()));

            if (locations != null) {
                _lastDispatchedVisibleLoction = new ArrayList<PagePositionLocation>(locations);
                //Dispatch the event to listeners
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener>(OnPageVisibleListener.class) {
                    @Override
                    public void dispatch(OnPageVisibleListener listener) {
                        if (listener != null) {
                            listener.onPageVisible(locations, getAveDocument());
                        }
                    }
                });
            }
        }
    }

    public List<PagePositionLocation> getLastDispatchedVisibleLocations() {
        // Returns the stored list itself, or null before any dispatch.
        return _lastDispatchedVisibleLoction;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Page reference at the last forwarded animation end; onAnimationEnded forwards a new event
     * only when the current reference differs from it.
     */
    private String _lastCurrentPage = "";

    @Override
    public void onAnimationEnded(LayoutContainer container) {
        if (!_lastCurrentPage.equals(getCurrentPageReference())) {
            _lastCurrentPage = getCurrentPageReference();
            _readerGlobalListeners.performLayoutContainerAnimationEnded(container);
        }
    }

    /**
     * Sets the view that should be displayed on top of the last page of the reader (see
     * {@link EndOfReadingViewInterface}). The view must be an android View instance. If null,
     * nothing happens.
     *
     * <p>
     * Note that if the activity hosting the reader view is not a
     * {@link ReaderActivity}, the view will not be displayed and the method will
     * simply return.
     *
     * @param view the view to be displayed on top of the last page of the reader ; it should
     *             implement {@link EndOfReadingViewInterface}.
     */
    public void setEndOfReadingView(EndOfReadingViewInterface view) {
        // Ignored for null and for hosts that are not a ReaderActivity. The first call inflates
        // the container into the activity's root layout; later calls clear the previous view and
        // reuse that container. The view is added invisible with quit and finish callbacks. Its
        // positions are computed now if it is measured, and otherwise from onMeasure or onLayout.
        if (view != null) {
            if (!(_context instanceof ReaderActivity)) {
                Log.d("ReaderView", "Activity not of class ReaderActivity.");
            } else {
                boolean refresh = false;
                if (_endOfReadingViewContainer != null) {
                    _endOfReadingViewContainer.clearAnimation();
                    ((View) _endOfReadingView).clearAnimation();
                    _endOfReadingViewContainer.removeAllViews();
                    _endOfReadingViewContainer.setBackgroundColor(Color.TRANSPARENT);
                    refresh = true;
                } else {
                    _endOfReadingViewContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_endofreading_container, ((ReaderActivity) _context).getRootLayout(), true).findViewById(R.id.endofreading_container);
                }

                _endOfReadingView = view;
                final View v = (View) _endOfReadingView;

                _alphaEndOfReadingViewBackground = Color.alpha(_endOfReadingView.getBackgroundColor());

                _endOfReadingView.removeAllListeners();
                _endOfReadingView.addListener(new EndOfReadingViewListener() {
                    @Override
                    public void quitView() {
                        showEndOfReadingView(false, true);
                    }

                    @Override
                    public void quitReader() {
                        _context.finish();
                    }
                });

                v.setVisibility(View.INVISIBLE);
                _endOfReadingViewContainer.addView(v);

                _needToUpdateEndOfReadingView = true;
                updateEndOfReadingUI();
            }
        }
    }

    private void updateEndOfReadingUI() {
        // Needs the view's measured width and a positive popup width. It then computes the hidden
        // X, loads the slide animations with their end states, and hides the view. Otherwise the
        // flag stays raised while a view is set, so a later measure or layout pass retries.
        if (_needToUpdateEndOfReadingView && _endOfReadingView != null && ((View) _endOfReadingView).getMeasuredWidth() > 0 && _endOfReadingView.getPopupWidth() > 0) {
            _needToUpdateEndOfReadingView = false;
            final View v = (View) _endOfReadingView;
            int viewWidth = v.getMeasuredWidth();
            int popupWidth = _endOfReadingView.getPopupWidth();
            int popupMargin = (viewWidth - popupWidth) / 2;

            // The popup is centred, so the view hides all but one margin. For example, a width of
            // 1000 and a popup of 600 give a margin of 200 and a hidden X of -800.
            _endOfReadingViewPositionInitial = -(viewWidth - popupMargin);

            v.setX(_endOfReadingViewPositionInitial);
            _endOfReadingFadeInAnimation = AnimationUtils.loadAnimation(_context, R.anim.afdpreader_endofreading_fadein_fromleft);
            _endOfReadingFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setX(0);
                    _endOfReadingViewContainer.setBackgroundColor(_endOfReadingView.getBackgroundColor());
                    _endOfReadingView.toggleQuitAction(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // donothing
                }
            });

            _endOfReadingFadeOutAnimation = AnimationUtils.loadAnimation(_context, R.anim.afdpreader_endofreading_fadeout_toleft);
            _endOfReadingFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // donothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setX(_endOfReadingViewPositionInitial);
                    v.setVisibility(View.GONE);
                    _endOfReadingViewContainer.setBackgroundColor(Color.TRANSPARENT);
                    _endOfReadingView.animationEnded();
                    _endOfReadingView.toggleQuitAction(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // donothing
                }
            });

            v.setVisibility(View.GONE);
        } else {
            _needToUpdateEndOfReadingView = (_endOfReadingView != null);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Retries the end-of-reading setup once a measure pass gives the view a width.
        if (_needToUpdateEndOfReadingView && _endOfReadingView != null && ((View) _endOfReadingView).getMeasuredWidth() > 0 && _endOfReadingView.getPopupWidth() > 0) {
            updateEndOfReadingUI();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Same retry after layout, for views measured later than this one.
        if (_needToUpdateEndOfReadingView && _endOfReadingView != null && ((View) _endOfReadingView).getMeasuredWidth() > 0 && _endOfReadingView.getPopupWidth() > 0) {
            updateEndOfReadingUI();
        }
    }

    public void showEndOfReadingView(boolean visible, boolean withAnimation) {

        if (_endOfReadingView == null) {
            Log.d("ReaderView", "No end of reading view.");
        } else if (endOfReadingAnimationRunning()) {
            Log.d("ReaderView", "Animation on end of reading view already running.");
        } else {
            View v = (View) _endOfReadingView;
            if (visible) {
                if (withAnimation && _endOfReadingFadeInAnimation != null) {
                    v.setX(0);
                    v.startAnimation(_endOfReadingFadeInAnimation);
                    animateEndOfReadingBackground(true, v, Color.TRANSPARENT);
                } else {
                    _endOfReadingView.toggleQuitAction(true);
                    v.setX(0);
                    v.setVisibility(View.VISIBLE);
                    _endOfReadingViewContainer.setBackgroundColor(_endOfReadingView.getBackgroundColor());
                }
            } else {
                if (withAnimation && _endOfReadingFadeOutAnimation != null) {
                    v.setX(0);
                    v.startAnimation(_endOfReadingFadeOutAnimation);
                    animateEndOfReadingBackground(false, v, _endOfReadingView.getBackgroundColor());
                } else {
                    _endOfReadingView.toggleQuitAction(false);
                    _endOfReadingViewContainer.setBackgroundColor(Color.TRANSPARENT);
                    v.setX(_endOfReadingViewPositionInitial);
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    public PagePositionLocation getProbableCurrentLocation() {
        // Returns a clone, so callers cannot change the live location, or null before the first
        // computation.
        return _currentPagePositionLocation != null ? (PagePositionLocation) _currentPagePositionLocation.clone() : null;
    }
}
