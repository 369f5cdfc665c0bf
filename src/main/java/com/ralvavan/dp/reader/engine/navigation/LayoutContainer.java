package com.ralvavan.dp.reader.engine.navigation;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager.ComponentStateType;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetector;
import com.ralvavan.dp.reader.readingmotion.ReflowDetector;
import com.ralvavan.events.DispatchEvent3;
import com.ralvavan.events.DispatchEvent4;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A layout container, inherited by all pages.
 */
public class LayoutContainer extends FrameLayout implements OnPagerScrollListener,
        SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

    /** Debug log TAG. */
    private static final String LOG_TAG = "LayoutContainer";
    public static final String NAVIGATION_MANAGER_EXTRA = "Navigation_Manager_Extra";

    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();
    private double _initVerticalScrollPadding;
    private double _initHorizontalScrollPadding;
    protected double _pageVerticalPadding;
    protected double _pageHorizontalPadding;
    protected double _screenFitScale = 1;
    protected Page _currentPage;
    private int _currentPageIndex;

    protected ReadingMotionDetector _RMDetector;

    static boolean firstInit = true;

    private boolean _previewIsReady = false;
    private Runnable _postLoad;
    Task<Object, Bitmap> _taskPreview;
    Task<Object, Bitmap> _taskProgressiveDownload;

    private boolean _displayMask = true;
    /** The mask view. */
    protected RectMask _navigationMask;

    private int _cacheLeft;

    private int _cacheRight;
    private boolean _enableCache;

    private Rect _cacheRect;

    private Paint _cachePaint;

    private AnimationMultiple _animationFadeOut;
    private Paint _paintFillDebug;

    private VideoView _video;
    private boolean _isFilled;

    private boolean _isFillSmaller;
    private boolean _disableFillPadding;
    private double _pageVerticalFillPadding;
    private double _pageHorizontalFillPadding;
    private boolean _spreadCanSnap = false;
    // Padding that defines how to fit the content to the layout.
    private double _bestLayoutVerticalPadding;
    private double _bestLayoutHorizontalPadding;

    private double _initBestLayoutVerticalPadding;
    private double _initBestLayoutHorizontalPadding;
    private double _scaledBestLayoutVerticalRemoved;
    private double _scaledBestLayoutHorizontalRemoved;
    private double _verticalScrollPadding;
    private double _horizontalScrollPadding;

    private Constants.Rect _pageContainer;

    private Constants.PageDisplay _pageDisplayMode;
    private Constants.Rect _initalPageContainer;
    private Constants.Size _pageOriginalSize;
    private double _contentWidth;
    private double _contentHeight;
    protected Constants.Rect _bounds;
    private Constants.Rect _scrollLimit;
    protected Constants.Rect _visibleRect;
    protected Constants.Rect _parentBounds;
    protected Constants.Rect _parentBoundsInScreen;
    protected double _parentScale;
    protected double _scale;
    protected int _bottomOffset;
    protected boolean _isOriginalSize;
    protected SnapDirectionType _snapArticleDirection;
    private boolean _isScaleLimited;
    protected boolean _isAutorizedScale;
    private ComponentStateType _stateType;
    private boolean _isActivatedParallaxAnimation;
    private boolean _isLoadedPreview;
    private boolean _isOnStartCalled;
    private boolean _isLEAdded;
    private boolean _isFited;

    private boolean _applyLimit = true;

    /** Animation manager. */
    protected LayoutContainerAnimManager _animationsManager;

    protected INavigationManager _navigationManager;

    // Background
    protected int _backgroundColor = Color.WHITE;

    // Optimisation
    private final int _leContentloaded = 0;
    private final Constants.Rect _rectInScreenPhone = new Constants.Rect();
    private Constants.Rect _boundsWithoutPadding;
    private final Constants.Rect _rectLimitRecycle = new Constants.Rect();
    private final Constants.Rect _rectContentBoundsRecycle = new Constants.Rect();
    private final int[] _locationOnScreenRecycle;
    private final Constants.Rect _pageRectForRMRecycle;
    private Constants.Rect _boundsLimitWithoutPadding;
    private final Constants.Size _paddingForRMRecycle;
    private boolean _isLongPressEnded;
    public LayoutContainer _boundContainer;
    private HashMap<String, LayoutElement<?>> _childrenCollection;
    private boolean _preloaded = false;
    private boolean _isInitializedBounds = false;
    private boolean _isLELoaded;
    private boolean _isStarted;

    protected int _paddingPaintColor = Color.BLACK;

    public boolean _isUpdatedByBoundContainer = false;
    private boolean _endGestureReached = false;

    public class BackgroundLoadThread extends Thread {

        @Override
        public void run() {

            boolean approve = true;

            try {
                // Waits one second before decoding the background; an interrupt during the wait
                // skips both the load and addBackground.
                Thread.sleep(1000);
                loadBackground();
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "BackgroundLoadThread interrupted.");
                e.printStackTrace();
                approve = false;
            } catch (Exception e) {
                Log.e(LOG_TAG, "BackgroundLoadThread : " + e.toString());
                e.printStackTrace();
                approve = false;
            }

            // The view can only be changed on the UI thread, so addBackground is posted there, and
            // only when loadBackground returned without throwing. The context is cast to Activity,
            // so this thread needs a container built with an Activity context.
            if (approve) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addBackground();
                    }
                });
            }
        }
    };
    private BackgroundLoadThread _bakcgroundLoadThread;
    private LayoutContainerOnlyLoadThread _layoutContainerLoadThread;
    private LoadLEBackgroundThread _leBackgroundLoadThread;
    private LEPDF _optimisationBackground;

    private boolean _canZoom = true;
    private double _lastScaleCenterX = 0d;
    private double _lastScaleCenterY = 0d;

    AnimationMultiple.AnimationMultipleListener _goToMarkerListener = new AnimationMultiple.AnimationMultipleListener() {

        @Override
        public void onAnimationMultipleStopped(Object sender) {
            EventWellLayout.getInstance(getContext()).activate();
        }

        @Override
        public void onAnimationMultipleStarted(Object sender) {

        }

        @Override
        public void onAnimationMultipleEnded(Object sender) {
            // The listener removes itself, so later animations of the manager no longer trigger
            // this bounds update.
            getAnimationsManager().setAnimationMultipleListener(null);
            updateBounds();
            EventWellLayout.getInstance(getContext()).activate();

            // With page content mode 1, the scroll limit is moved to the new bounds origin but
            // keeps the size saved before the marker animation. _scrollLimitBeforGoToMarker must
            // be set before the animation ends, or this throws.
            if (_currentPage != null && _currentPage.getPageContentMode() == 1) {
                _scrollLimit.origin.x = _bounds.origin.x;
                _scrollLimit.origin.y = _bounds.origin.y;
                _scrollLimit.size.width = _scrollLimitBeforGoToMarker.size.width;
                _scrollLimit.size.height = _scrollLimitBeforGoToMarker.size.height;

            }

            applyLimit();
        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] values) {

        }
    };

    Runnable _enableQualityTimeOut = new Runnable() {
        @Override
        public void run() {
            enableQuality();
        }
    };

    // Preloads (and, for the current page, loads and starts) once resources become available.
    PropertyChangeListener _resourcesListener = new PropertyChangeListener() {
        @Override
        @SuppressLint("NewApi")
        public void propertyChange(PropertyChangeEvent event) {
            // The new value is unboxed straight to boolean, so an event whose new value is null
            // throws here.
            boolean isAvailable = (Boolean) event.getNewValue();
            if (isAvailable) {
                // The current page is preloaded, loaded and started at once; any other page is
                // only preloaded, so it costs no more until it becomes current.
                if (_currentPage.getStatus().isCurrentPage()) {
                    preload(SnapDirectionType.LEFT, false);
                    load();
                    start();
                } else {
                    preload(SnapDirectionType.LEFT);
                }
            }
        }
    };

    Runnable _loadRunnable = new Runnable() {
        @Override
        public void run() {
            // This runnable must run on the main looper; called from any other thread it only
            // dumps a stack trace and then carries on anyway.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Thread.dumpStack();
            }
            EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
            _isLEAdded = true;
            // A sub container registers its elements at the event well slot of its parent event
            // well, so they receive touches in order with the parent's views; a top-level
            // container registers them at position 0.
            boolean isSubLayoutContainer = LayoutContainer.this instanceof SubLayoutContainer;
            int position;
            if (isSubLayoutContainer) {
                position = eventWell.getViewToReceiveEventPosition(((SubLayoutContainer) LayoutContainer.this)
                        .getParentEventWell());
            } else {
                position = 0;
            }
            // Each element is registered with the event well before it is loaded, so it can
            // receive events as soon as its load begins.
            for (LayoutElement<?> layoutElement : _layoutElements) {
                eventWell.addViewToReceiveEvents(position, layoutElement.getEventWellListener());
                layoutElement.load();
            }
            launchPendingActions();
            performFinishedLELoading(_layoutElements);
            // Elements are started only if the container already reached Started before this load
            // finished. _isOnStartCalled keeps them from being started twice when start() and this
            // runnable both run.
            if (_stateType == ComponentStateType.Started && !_isOnStartCalled) {
                for (LayoutElement<?> layoutElement : _layoutElements) {
                    layoutElement.start();
                }
                _isOnStartCalled = true;
                initMarkerChannels();
            }
        }
    };

    /**
     * Listener notified when the page size changes.
     */
    public interface OnPageSizeListener {
        public void onPageSizeChanged(boolean isFited, Constants.Rect pageBounds);
    }

    /**
     * Loading listener.
     */
    public interface OnLoadingListener {
        public void onFinishedPreloading(LayoutContainer sender);

        public void onFinishedLEPreloading(LayoutContainer sender,
                List<LayoutElement<? extends LayoutElementDescription>> loadedLE);

        public void onFinishedLoading(LayoutContainer sender);

        public void onFinishedLEStarting(LayoutContainer sender,
                List<LayoutElement<? extends LayoutElementDescription>> startedLE);

        public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> loadedLE);

        public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> created);

        public void onFinishedUnloading(LayoutContainer sender);
    }

    /**
     * Container scroll callback.
     */
    public interface OnLayoutContainerScrollPermit {

        /**
         * Called when the container scroll to the left is permitted or not.
         * 
         * @param permit : set to true if scrolling to the left is permitted.
         */
        public void onScrollToLeftPermitChanged(boolean permit);

        /**
         * Called when the container scroll to the right is permitted or not.
         * 
         * @param permit : set to true if scrolling to the right is permitted.
         */
        public void onScrollToRightPermitChanged(boolean permit);

        /**
         * Called when the container scroll to the top is permitted or not.
         * 
         * @param permit : set to true if scrolling to the top is permitted.
         */
        public void onScrollToTopPermitChanged(boolean permit);

        /**
         * Called when the container scroll to the bottom is permitted or not.
         * 
         * @param permit : set to true if scrolling to the bottom is permitted.
         */
        public void onScrollToBottomPermitChanged(boolean permit);
    }

    protected List<Pager> _parentPagers;
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;

    private final List<LayoutElement<? extends LayoutElementDescription>> _debugReadingMotions;
    protected List<OnLoadingListener> _onLoadingListener;
    protected PreviewConstraint _previewSize;
    private final List<Constants.Rect> _debugZone = new ArrayList<Constants.Rect>();

    private boolean _forceLoadBackground = true;
    private boolean _loadedBackground = false;

    private final Runnable requestLayoutRunnable = new Runnable() {

        @Override
        public void run() {
            applyPadding();
            requestLayout();
        }

    };

    /** Event listener on the touch event. */
    protected LayoutContainerEventWellListener _eventWellListener;

    /** A list of all event listeners embedded into the event well. */
    protected List<OnCatchEventWellListener> _onCatchEventWellListeners;

    /**
     * DispatchInsideEvent : onCatchBeginGesture.
     */
    DispatchEvent4<OnCatchEventWellListener, LayoutContainer, GestureType, GestureDirection, Constants.Point> _onCatchBeginGestureEvent = new DispatchEvent4<OnCatchEventWellListener, LayoutContainer, GestureType, GestureDirection, Constants.Point>(
            OnCatchEventWellListener.class) {
        @Override
        public void dispatch(OnCatchEventWellListener listener, LayoutContainer sender, GestureType type, GestureDirection direction, Constants.Point point) {
            listener.onCatchBeginGesture(sender, type, direction, point);
        }
    };

    /**
     * DispatchInsideEvent : onCatchEndGesture.
     */
    DispatchEvent3<OnCatchEventWellListener, LayoutContainer, GestureType, GestureDirection> _onCatchEndGestureEvent = new DispatchEvent3<OnCatchEventWellListener, LayoutContainer, GestureType, GestureDirection>(
            OnCatchEventWellListener.class) {
        @Override
        public void dispatch(OnCatchEventWellListener listener, LayoutContainer sender, GestureType type, GestureDirection direction) {
            listener.onCatchEndGesture(sender, type, direction);
        }
    };

    // synchronize to load layout elements
    private final Object _lockSyncLoading = new Object();

    private static Paint _paintDebug = new Paint();

    static {
        _paintDebug.setStrokeWidth(2);
        _paintDebug.setColor(Color.RED);
        _paintDebug.setStyle(Paint.Style.STROKE);
    }

    private OnPageIndexChangeListener _pageIndexChangeListener;

    protected OnPageSizeListener _onPageSizeListener;

    private OnLayoutContainerScrollPermit _onLayoutContainerScrollPermit;

    /** Debug. */
    private boolean _isSceneHighlightEnabled = false;
    private boolean _isPageOverlayEnabled = false;
    /** Enable padding visibility. */
    private boolean _enableVerticalPaddingDraw = false;
    private boolean _enableHorizontalPaddingDraw = false;

    private int _nbrLESyncLoading;

    protected ImageView _backGroundThumbView;
    private GlassPanView _glassPanView;

    private AnimationMultiple _zoomLimitAnimation = null;
    private final Handler _handler;
    private final Paint _highlightPaint;
    private final List<Constants.Rect> _relativeHighlightRects;
    private int _alphaHighlight;
    private final Paint _paddingPaint;

    private Constants.Rect _scrollLimitBeforGoToMarker;

    private final Point _screenSize;

    private final ReflowDetector _reflowDetector;

    public LayoutContainer(final Context context) {
        super(context);

        // The navigation manager class name comes from the launching Intent extra; if there is no
        // extra, or the context is not an Activity, the GuidedNavigationManager is used.
        if (context != null && context instanceof Activity) {

            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();

            if (intent != null && intent.getExtras() != null) {
                String navigationManagerClassName = intent.getStringExtra(NAVIGATION_MANAGER_EXTRA);
                if (navigationManagerClassName != null) {
                    // The factory may return null for an unknown name, and that null also falls
                    // back to GuidedNavigationManager below.
                    _navigationManager = NavigationManagerFactory.getInstance().getNavigationManager(navigationManagerClassName);
                } else {
                    _navigationManager = null;
                    Log.e(LOG_TAG, "Constructor : Invalid INavigationManager class name as extra.");
                }
            }
        }

        if (_navigationManager == null) {
            _navigationManager = NavigationManagerFactory.getInstance().getNavigationManager(GuidedNavigationManager.class.getName());
        }

        // FrameLayout skips onDraw by default; drawing is turned on so the debug, padding and
        // cache paints show.
        this.setWillNotDraw(false);
        this._layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
        this._debugReadingMotions = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
        this._onLoadingListener = new ArrayList<LayoutContainer.OnLoadingListener>();
        this._locationOnScreenRecycle = new int[2];
        this._pageRectForRMRecycle = new Constants.Rect();
        this._boundsLimitWithoutPadding = new Constants.Rect();
        this._paddingForRMRecycle = new Constants.Size(0, 0);

        this._bounds = new Constants.Rect();
        this._scrollLimit = new Constants.Rect();
        this._visibleRect = new Constants.Rect();
        this._parentBounds = new Constants.Rect();
        this._parentBoundsInScreen = new Constants.Rect();
        // Parent scale and scale both start at 1, which is the identity scale.
        this._parentScale = 1.0f;
        this._scale = 1.0f;
        this._bottomOffset = 0;
        this._isOriginalSize = true;
        this._snapArticleDirection = SnapDirectionType.LEFT;
        this._isScaleLimited = true;
        this._isAutorizedScale = true;
        // The container starts in WaitingModel; the load runnable starts elements only once the
        // state is Started.
        this._stateType = ComponentStateType.WaitingModel;
        this._isActivatedParallaxAnimation = true;
        this._isLoadedPreview = false;
        this._isOnStartCalled = false;
        this._isLEAdded = false;

        this._backgroundColor = Color.WHITE;

        // Initialize default layout params
        this.setLayoutParams(generateDefaultLayoutParams());

        // Associate an event listener for the touch events.
        _eventWellListener = new LayoutContainerEventWellListener(this);

        // create list of controller listening
        _onCatchEventWellListeners = new ArrayList<OnCatchEventWellListener>();

        // create reflow detector
        _reflowDetector = new ReflowDetector();

        // Initialize animation manager
        _animationsManager = new LayoutContainerAnimManager(this);

        // initialize generic size and gravity
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        this._backGroundThumbView = new ImageView(getContext());
        this._backGroundThumbView.setLayoutParams(params);
        this._backGroundThumbView.setScaleType(ImageView.ScaleType.FIT_XY);

        _handler = SafeHandler.getInstance().createHandler();

        _highlightPaint = new Paint();
        // The highlight color has alpha 0, so _alphaHighlight starts at 0.
        _highlightPaint.setColor(Color.parseColor("#006666FA"));
        _alphaHighlight = _highlightPaint.getAlpha();
        _paddingPaint = new Paint();
        _paddingPaint.setColor(_paddingPaintColor);

        this._relativeHighlightRects = new ArrayList<Constants.Rect>();

        // The thumbnail is the first child, so views added later draw above it.
        this.addView(this._backGroundThumbView);

        this._screenSize = DeviceUtils.getDisplaySize(getContext());

        // init mask.
        this._displayMask = ReaderEngineSettings.MASK_ENABLED;
        // The mask is built only when masking is enabled in the engine settings, and it then
        // follows navigation animations as a listener. When masking is off, _navigationMask stays
        // null.
        if (this._animationsManager != null && this._displayMask == true) {
            this._navigationMask = new RectMask(this);
            this._animationsManager.addNavigationAnimationListener(this._navigationMask);
        }

        // The cache paint uses _paddingPaintColor, which must already be set, so the cache is
        // built last.
        buildCache();
    }

    private void initVideoView(final Context context) {

        // firstInit is static, so only the first container in the process ever builds this
        // VideoView.
        if (firstInit) {

            this._video = new VideoView(context);

            this._video.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
            params.gravity = Gravity.CENTER;
            this._video.setLayoutParams(params);
            // The view is added invisible at size 0x0 and is removed on the next handler pass, so
            // it never shows and is not kept.
            this.addView(_video);

            // Remove and destroy object
            this._safeHandler.post(new Runnable() {

                @Override
                public void run() {

                    removeView(_video);
                    _video = null;
                }
            });

            // The flag is cleared on the calling thread without a lock, so the check is only
            // single-shot when all containers are built on one thread.
            firstInit = false;
        }
    }

    private void buildCache() {

        _cacheRect = new Rect();
        _cachePaint = new Paint();
        _cachePaint.setColor(_paddingPaintColor);

        // The fade goes from the paint's current alpha to 0 over 300, and each change writes the
        // new alpha back to the paint and redraws.
        _animationFadeOut = new AnimationMultiple(_cachePaint.getAlpha(), 0, 300);
        _animationFadeOut.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {

            @Override
            public void onAnimationMultipleStopped(Object sender) {
            }

            @Override
            public void onAnimationMultipleStarted(Object sender) {
            }

            @Override
            public void onAnimationMultipleEnded(Object sender) {
            }

            @Override
            public void onAnimationMultipleChanged(Object sender, float[] value) {

                // The animated value is a float and is cut to an int before it is used as the
                // alpha.
                _cachePaint.setAlpha((int) value[0]);
                LayoutContainer.this.invalidate();
            }
        });
    }

    /**
     * build the glasspan representation and add it to the view.
     */
    protected void buildGlassPan() {

        int glasspan_color = getContext().getResources().getColor(R.color.afdpreaderengine_glasspan_color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // initialize glaspan view
        this._glassPanView = new GlassPanView(getContext());
        // Only the RGB of the resource color is kept and alpha is forced to 255, so the glass pan
        // is always fully opaque.
        this._glassPanView.setBackgroundColor(Color.argb(255, Color.red(glasspan_color), Color.green(glasspan_color), Color.blue(glasspan_color)));
        // When resources are already available the glass pan is added hidden (GONE); otherwise it
        // stays visible over the page until resources arrive.
        if (isResourceAvailable()) {
            this._glassPanView.setVisibility(View.GONE);
        }

        // add the view to the layout
        this.addView(this._glassPanView, params);
    }

    @Override
    protected android.widget.FrameLayout.LayoutParams generateDefaultLayoutParams() {

        // Called from the constructor, where _bounds is not yet created (it is assigned after
        // setLayoutParams runs), so reading it there needs _bounds to be non-null already.
        android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) this._bounds.size.width, (int) this._bounds.size.height,
                Gravity.NO_GRAVITY);

        // The bounds origin is applied as left and top margins, so the position comes from the
        // margins and NO_GRAVITY; the right and bottom margins are 0.
        lp.setMargins((int) this._bounds.origin.x, (int) this._bounds.origin.y, 0, 0);

        return lp;
    }

    public void setPreviewBitmap(Bitmap backgroundDrawable) {
        // A null bitmap marks the preview as not ready and clears the thumbnail image.
        this._previewIsReady = backgroundDrawable != null;
        this._backGroundThumbView.setImageBitmap(backgroundDrawable);
    }

    /**
     * Return if the layout container is displayed on its original size.
     */
    public boolean isOriginalSize() {
        return this._isOriginalSize;
    }

    public ReflowDetector getReflowDetector() {
        return _reflowDetector;
    }

    public void setParentBounds(Constants.Rect parentBounds) {
        // The given rect is stored by reference, not copied, so later changes the caller makes to
        // it show up here without any recompute.
        this._parentBounds = parentBounds;
        // The screen position of the parent bounds is recomputed before the marker channels are
        // set up, as they depend on it.
        getParentBoundsInScreenUpdate();
        initMarkerChannels();
    }

}
