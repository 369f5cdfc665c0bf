/*
 * Hosts one page as a FrameLayout of layout elements. It works out how the page is scaled and
 * padded inside its parent bounds, moves and zooms it within a scroll limit, and draws padding, an
 * overlay cache, highlights and a navigation mask over the children. Its lifecycle runs
 * updateModel, preload, load, start, unload and destroy. preload builds elements on background
 * tasks and hands them to the UI handler through AddElementRunnable. load waits on the _preloaded
 * flag or is kept in _postLoad until the preload task finishes. Geometry lives in _bounds,
 * _scrollLimit and the padding fields, which computePadding sets and setScaleFactor,
 * addMoveX/addMoveY and updateBounds keep in step.
 */
package com.ralvavan.dp.reader.engine.navigation;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager.ComponentStateType;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.translation.ComicsAnnotationListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionChangedListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetector;
import com.ralvavan.dp.reader.readingmotion.ReflowDetector;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.DispatchEvent3;
import com.ralvavan.events.DispatchEvent4;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A layout container, inherited by all pages.
 */
public class LayoutContainer extends FrameLayout implements OnPagerScrollListener,
        SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

    /** Debug log TAG. */
    private static final String LOG_TAG = "LayoutContainer";
    /**
     * Intent extra key read by the constructor. Its value is a class name handed to
     * NavigationManagerFactory. When the extra is missing, or the factory yields null, the
     * constructor falls back to the GuidedNavigationManager class name.
     */
    public static final String NAVIGATION_MANAGER_EXTRA = "Navigation_Manager_Extra";

    // Thread
    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();
    /**
     * Scroll padding recorded by computePaddingDisplayFill when the padded page is still shorter
     * than the parent. setScaleFactor recomputes _verticalScrollPadding from this base and never
     * lets it exceed it.
     */
    private double _initVerticalScrollPadding;
    /**
     * Horizontal counterpart of _initVerticalScrollPadding. It is set in the width-padding branch
     * of computePaddingDisplayFill and serves as the upper bound for _horizontalScrollPadding
     * while zooming.
     */
    private double _initHorizontalScrollPadding;
    /**
     * Vertical padding that must be applied for the current page.
     */
    protected double _pageVerticalPadding;
    /**
     * Horizontal padding that must be applied for the current page.
     */
    protected double _pageHorizontalPadding;
    // RATIO
    protected double _screenFitScale = 1;
    /**
     * This object is the model of Canvas.
     */
    protected Page _currentPage;
    /**
	 * Index of the displayed page within a spread.
	 */
    private int _currentPageIndex;

    protected ReadingMotionDetector _RMDetector;

    /**
     * Static, so it is shared by every instance. initVideoView creates and discards its throwaway
     * VideoView only while this is true, then clears it, so later containers skip that step.
     */
    static boolean firstInit = true;

    /**
     * Set by setPreviewBitmap: true whenever a non-null bitmap was last given to the thumbnail
     * view, false after it was cleared with null.
     */
    private boolean _previewIsReady = false;
	/**
	 * Runnable executed when the loading is finished
	 */
    private Runnable _postLoad;
    /**
     * Background task that builds the preview bitmap in initPreview. While it is non-null,
     * initPreview does not start another. destroy cancels it and sets it back to null so the next
     * page can build its own.
     */
    Task<Object, Bitmap> _taskPreview;
    /**
     * Task started by initPreview while the page resources are not available. It builds a blurred
     * preview for the glass pane. Like _taskPreview, a non-null value blocks a second launch until
     * destroy cancels and clears it.
     */
    Task<Object, Bitmap> _taskProgressiveDownload;

    /**
     * Whether the navigation mask is drawn
     */
    private boolean _displayMask = true;
    /** The mask view. */
    protected RectMask _navigationMask;

    /**
     * Left padding in whole pixels, computed by applyPadding as the page horizontal padding times
     * the current scale, rounded.
     */
    private int _cacheLeft;

    /**
     * Right padding in whole pixels from applyPadding: the rounded bounds width minus the rounded
     * scaled page width minus _cacheLeft.
     */
    private int _cacheRight;
    /**
     * Used to know if we have to display cache or not
     */
    private boolean _enableCache;

    /**
     * Used to know the position and the size of the cacher
     */
    private Rect _cacheRect;

    /**
     * Paint used to draw cache
     */
    private Paint _cachePaint;

    /**
     * Fades the cache paint alpha from its starting value to 0 over 300 ms. Each step writes the
     * alpha into _cachePaint and invalidates, so drawCache paints progressively lighter overlays.
     * Started by startCacheFadeOut when the container leaves original size.
     */
    private AnimationMultiple _animationFadeOut;
    private Paint _paintFillDebug;

    private VideoView _video;
    /**
     * Set true by computePaddingDisplayFill and reset by computePadding.
     * getBoundsLimitWithoutPadding reads it to choose how much best-layout padding to add to the
     * vertical limit.
     */
    private boolean _isFilled;

    // FLAGS
    private boolean _isFillSmaller;
    /**
     * Set by computePaddingDisplayFill when padding drawing is enabled but neither the
     * height-padding nor the width-padding ratio test matched. getBoundsLimitWithoutPadding reads
     * it.
     */
    private boolean _disableFillPadding;
    /**
     * Half the amount by which the padded page height exceeds the parent height. It is only set
     * when the padded page is not taller than the parent, so it is zero or negative then.
     */
    private double _pageVerticalFillPadding;
    private double _pageHorizontalFillPadding;
    /**
     * True only after computePaddingSmartFit takes its multi-page spread branch. computePadding
     * resets it, and animationShouldSnap and currentSpreadCanSnap require it before any snap
     * happens.
     */
    private boolean _spreadCanSnap = false;
    // Padding that defines how to fit the content to the layout.
    private double _bestLayoutVerticalPadding;
    /**
     * Current horizontal best-layout padding. setScaleFactor shrinks it toward 0 as the page zooms
     * in and never raises it above _initBestLayoutHorizontalPadding.
     */
    private double _bestLayoutHorizontalPadding;

    // INIT
    private double _initBestLayoutVerticalPadding;
    /**
     * Horizontal best-layout padding captured when computePaddingDisplayFit ran with _isFited set.
     * It is the base and the ceiling for the current padding while scaling.
     */
    private double _initBestLayoutHorizontalPadding;
    /**
     * Half of the vertical size the best-layout container gains or loses at the current scale: (h
     * - h*scale)/2. With h = 1000 and scale 1.5 it is (1000 - 1500)/2 = -250, so a negative value
     * means zoomed in.
     */
    private double _scaledBestLayoutVerticalRemoved;
    /**
     * Horizontal counterpart of _scaledBestLayoutVerticalRemoved. With a width of 800 and scale 2
     * it is (800 - 1600)/2 = -400.
     */
    private double _scaledBestLayoutHorizontalRemoved;
    /**
     * Extra vertical scroll room that computePaddingDisplayFill adds to the bounds height when
     * vertical padding is drawn. setScaleFactor shrinks it as the page zooms in.
     */
    private double _verticalScrollPadding;
    /**
     * Extra horizontal scroll room, added to the bounds width in the width-padding branch of
     * computePaddingDisplayFill and recomputed on each scale change.
     */
    private double _horizontalScrollPadding;

    /**
     * Rectangle of the best layout inside the parent. Its origin follows the current best-layout
     * padding, and setScaleFactor grows its size from _initalPageContainer as the parent scale
     * changes. It stays null when no best layout was fitted.
     */
    private Constants.Rect _pageContainer;

    /**
     * Display mode resolved by computePadding from the reader settings, the page content mode and
     * the document type. It picks which padding computation runs.
     */
    private Constants.PageDisplay _pageDisplayMode;
    /**
     * Copy of _pageContainer taken when the best layout was fitted. setScaleFactor and
     * getBestLayoutVerticalPaddingAtScale compute sizes at other scales from it.
     */
    private Constants.Rect _initalPageContainer;
    /**
     * Size of current page image
     */
    private Constants.Size _pageOriginalSize;
    /**
     * The width of the page
     */
    private double _contentWidth;
    /**
     * Content height without the scaled vertical padding, cached at the end of computePadding like
     * _contentWidth.
     */
    private double _contentHeight;
    /**
     * Current position of the container of the LayoutElements
     */
    protected Constants.Rect _bounds;
    /**
     * Rectangle defining the limits of scroll in applied scale.
     */
    private Constants.Rect _scrollLimit;
    /**
     * Part of the content that lies inside the parent, in content coordinates. updateBounds
     * recomputes it and passes it to every layout element through onParentVisibleRectChange.
     */
    protected Constants.Rect _visibleRect;
    /**
     * Rectangle in which the page can be displayed.
     * When the page scales, the corresponding rect can get bigger/smaller than the parent
     * bounds.
     */
    protected Constants.Rect _parentBounds;
    /**
     * Same as _parentBounds but with the on-screen position of the parent view.
     */
    protected Constants.Rect _parentBoundsInScreen;
    /**
     * Stores the Scale of the container applied by its parent.
     */
    protected double _parentScale;
    /**
     * Stores the Scale of the container relative to parentScale.
     */
    protected double _scale;
	/**
	 * The offset from the bottom of the View
	 */
    protected int _bottomOffset;
    /**
     * Stores the state of the zoom.
     * False if it's in zoom mode. True if the zoom is on original size.
     */
    protected boolean _isOriginalSize;
	/**
	 * The different types of snap animation (none, right, left) even for the horizontal scrolling
	 * or top, bottom.
	 */
    protected SnapDirectionType _snapArticleDirection;
    /**
     * When false, applyLimitScale(double) returns the requested factor unchanged. propertyChange
     * clears it briefly so the scale can be reset to 1 even though zooming has just been disabled.
     */
    private boolean _isScaleLimited;
    /**
     * Autorise ou non le changement d'echelle de la page.
     */
    protected boolean _isAutorizedScale;
	/**
     * Represents the different steps in the lifecycle of this object.
     */
    private ComponentStateType _stateType;
    /**
     * True if the parallax animation is applied while the pager scrolls.
     */
    private boolean _isActivatedParallaxAnimation;
    /**
     * Indicate if image are in the preview mode.
     */
    private boolean _isLoadedPreview;
    /**
     * Indicate if the {@link #start()} method has been called since the last
     * unload or destroy
     */
    private boolean _isOnStartCalled;
    /**
     * Used to know if layout elements have been added to layout container
     */
    private boolean _isLEAdded;
    /**
     * Set by computePadding when a best layout with a non-zero size exists. The next
     * computePaddingDisplayFit call turns padding drawing on and records the best-layout padding,
     * then clears this flag, so only that first fit call is affected.
     */
    private boolean _isFited;

    /**
     * When false, addMoveX and addMoveY move freely without clamping to the scroll limit.
     * disableLimit and enableLimit toggle it, and applyLimit skips re-clamping while it is false.
     */
    private boolean _applyLimit = true;

    /** Animation manager. */
    protected LayoutContainerAnimManager _animationsManager;

    /**
     * Navigation manager used for reading-motion detection, the detector bar and the mask. It is
     * chosen in the constructor and replaceable through setNavigationManager. Several callers
     * check it for null before use.
     */
    protected INavigationManager _navigationManager;

    // Background
    protected int _backgroundColor = Color.WHITE;

    // Optimisation
    private final int _leContentloaded = 0;
    private final Constants.Rect _rectInScreenPhone = new Constants.Rect();
    /**
     * same as _bounds but without padding
     */
    private Constants.Rect _boundsWithoutPadding;
    /**
     * Reused by addMoveX and addMoveY as the rectangle the content must stay inside, so no object
     * is allocated on every scroll step.
     */
    private final Constants.Rect _rectLimitRecycle = new Constants.Rect();
    /**
     * Reused by addMoveX and addMoveY to hold a copy of the content limit rectangle before it is
     * constrained.
     */
    private final Constants.Rect _rectContentBoundsRecycle = new Constants.Rect();
    /**
     * Two-slot array filled by getLocationOnScreen in getParentBoundsInScreenUpdate: x in slot 0,
     * y in slot 1.
     */
    private final int[] _locationOnScreenRecycle;
    private final Constants.Rect _pageRectForRMRecycle;
    /**
     * BoundsLimit without the padding
     */
    private Constants.Rect _boundsLimitWithoutPadding;
    // BOUNDS
    private final Constants.Size _paddingForRMRecycle;
    /**
     * true when the last LongPress is finished
     */
    private boolean _isLongPressEnded;
    /**
     * Container whose bounds are kept in sync with this one, or null when none is bound.
     */
    public LayoutContainer _boundContainer;
    /**
     * layout element or sub layout container children collection mapped by their model id
     */
    private HashMap<String, LayoutElement<?>> _childrenCollection;
    /**
     * Set true when the preload task's postExecute runs and false again on updateModel and
     * destroy. load(true) runs the load step at once when this is true, and otherwise stores it in
     * _postLoad.
     */
    private boolean _preloaded = false;
    /**
     * Set true once initBounds has applied non-zero parent bounds.
     */
    private boolean _isInitializedBounds = false;
    /**
     * Used to know if layout elements are loaded
     */
    private boolean _isLELoaded;
    /**
     * Indicate if the layout container has been started
     */
    private boolean _isStarted;

    /**
     * Colour given to the padding and cache paints when they are built. updateModel may replace it
     * with the reader settings background colour for non-PDF documents.
     */
    protected int _paddingPaintColor = Color.BLACK;

    /**
     * Guards the two-way bound-container sync. Before moving the bound container, updateBounds
     * sets this flag on it, so that container's own updateBounds clears the flag instead of
     * pushing its origin back, which would recurse.
     */
    public boolean _isUpdatedByBoundContainer = false;
    // true once the end of the gesture was reached
    private boolean _endGestureReached = false;

    /**
     * Sleeps one second, then runs loadBackground on this worker thread. On success it adds the
     * background view through the Activity's runOnUiThread. Any exception, including an interrupt
     * from destroy, skips the add. The context must be an Activity for the cast to succeed.
     */
    public class BackgroundLoadThread extends Thread {

        @Override
        public void run() {

            // Stays true only when both the sleep and loadBackground finish without throwing, and
            // only then is the view added.
            boolean approve = true;

            try {
                // Delays the background load by one second.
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

            // addBackground touches the view tree, so it is posted to the UI thread rather than
            // run here.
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
    /**
     * Background loader thread. destroy interrupts it when it is set, which makes it skip adding
     * the background.
     */
    private BackgroundLoadThread _bakcgroundLoadThread;
    /**
     * Preload task for the layout elements. preload launches nothing while this is non-null, and
     * destroy cancels it and clears it so a later preload can run again.
     */
    private LayoutContainerOnlyLoadThread _layoutContainerLoadThread;
    /**
     * Created by preload only when the page declares background elements. It loads them hidden and
     * reveals them together once all have loaded.
     */
    private LoadLEBackgroundThread _leBackgroundLoadThread;
    /**
     * PDF element that loadBackground prepares off the UI thread and addBackground attaches. It
     * must be set before either runs.
     */
    private LEPDF _optimisationBackground;

    /**
     * Whether zooming is allowed by the reader settings
     */
    private boolean _canZoom = true;
    /**
     * X of the center of the last scale
     */
    private double _lastScaleCenterX = 0d;
    /**
     * Y of the center of the last scale
     */
    private double _lastScaleCenterY = 0d;

    /**
     * Listener installed by goToMarker for its move animation. On stop it re-enables touch events.
     * On end it also restores the scroll limit and re-clamps the position.
     */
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
            // Detaches itself so later animations from the same manager do not run this marker
            // logic again.
            getAnimationsManager().setAnimationMultipleListener(null);
            updateBounds();
            EventWellLayout.getInstance(getContext()).activate();

            // For content mode 1, goToMarker replaced the scroll limit with a bounds-sized
            // rectangle at 0,0. This restores the saved width and height and anchors the origin at
            // the position reached by the animation.
            if (_currentPage != null && _currentPage.getPageContentMode() == 1) {
                _scrollLimit.origin.x = _bounds.origin.x;
                _scrollLimit.origin.y = _bounds.origin.y;
                _scrollLimit.size.width = _scrollLimitBeforGoToMarker.size.width;
                _scrollLimit.size.height = _scrollLimitBeforGoToMarker.size.height;

            }

            // Re-clamps the final position against the restored limit and refreshes the layout.
            applyLimit();
        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] values) {

        }
    };

    /**
     * Runnable to enable quality after scroll is done
     */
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
            // The resources-available property carries a Boolean. A false value is ignored.
            boolean isAvailable = (Boolean) event.getNewValue();
            if (isAvailable) {
                // The displayed page runs the whole chain: preload without resetting bounds, load,
                // then start. Any other page is only preloaded, with bounds reset for a left snap.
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

    /**
     * Final load step, meant to run on the UI thread. It is run directly by load or stored in
     * _postLoad until the preload task completes. It registers each element with the event well,
     * loads it, and starts it when start() was already requested.
     */
    Runnable _loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Prints a stack trace when called off the main looper, to show which caller did so.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Thread.dumpStack();
            }
            EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
            // Marks the elements as added. start() checks this flag to decide whether it can start
            // them itself or must leave it to this runnable.
            _isLEAdded = true;
            boolean isSubLayoutContainer = LayoutContainer.this instanceof SubLayoutContainer;
            // Sub layout containers insert their elements' listeners at their parent event well's
            // position, so nested elements are placed next to their parent in event order.
            // Top-level containers insert at 0.
            int position;
            if (isSubLayoutContainer) {
                position = eventWell.getViewToReceiveEventPosition(((SubLayoutContainer) LayoutContainer.this)
                        .getParentEventWell());
            } else {
                position = 0;
            }
            // Each element's listener is inserted at the same position before the element loads.
            for (LayoutElement<?> layoutElement : _layoutElements) {
                eventWell.addViewToReceiveEvents(position, layoutElement.getEventWellListener());
                layoutElement.load();
            }
            // launchPendingActions posts to the handler, so the action controller is told after
            // this runnable returns.
            launchPendingActions();
            performFinishedLELoading(_layoutElements);
            // When start() ran before the elements existed, _stateType is already Started while
            // _isOnStartCalled is still false. In that case the elements are started here, exactly
            // once.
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
    /**
     * List used to contains all LayoutElements to display
     */
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;

    /**
     * Debug elements that setScaleFactor scales together with the real layout elements.
     */
    private final List<LayoutElement<? extends LayoutElementDescription>> _debugReadingMotions;
    /**
     * List of object to log the process of loading the LayoutContainer
     */
    protected List<OnLoadingListener> _onLoadingListener;
    /**
     * Constraint applied to the preview of the page.
     */
    protected PreviewConstraint _previewSize;
    /**
     * Debug rectangles set by setDebugReadingMotion and drawn by draw when DEBUG_GUIDED_READING is
     * on.
     */
    private final List<Constants.Rect> _debugZone = new ArrayList<Constants.Rect>();

    /**
     * Cleared by loadBackground. It is also set false when the background scan in
     * optimizationBackground finds no new PDF background.
     */
    private boolean _forceLoadBackground = true;
    private boolean _loadedBackground = false;

    /**
     * Posted by updateBounds when it runs off the main looper, because applyPadding and
     * requestLayout must run on the UI thread.
     */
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
        // Broadcasts the begin-gesture callback to every globally registered
        // OnCatchEventWellListener through DispatchListenersManager. performCatchBeginGesture uses
        // it after calling the local listeners.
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

    /**
     * Static and shared by all instances. drawZone changes its colour and style on every call, so
     * each draw sets both before drawing.
     */
    private static Paint _paintDebug = new Paint();

    static {
        _paintDebug.setStrokeWidth(2);
        _paintDebug.setColor(Color.RED);
        _paintDebug.setStyle(Paint.Style.STROKE);
    }

    /**
     * Single listener told by notifyPageIndexChangeListener when the displayed page inside a
     * spread changes.
     */
    private OnPageIndexChangeListener _pageIndexChangeListener;

    /**
     * Single size listener. unload clears it, so it must be set again after each unload.
     */
    protected OnPageSizeListener _onPageSizeListener;

    // SCROLL PERMISSION
    private OnLayoutContainerScrollPermit _onLayoutContainerScrollPermit;

    /** Debug. */
    private boolean _isSceneHighlightEnabled = false;
    /**
     * Copied from the reflow settings in updateModel. drawCache paints the overlay only when this
     * is true.
     */
    private boolean _isPageOverlayEnabled = false;
    /** Enable padding visibility. */
    private boolean _enableVerticalPaddingDraw = false;
    /**
     * Used to draw the padding around the page on left and right sides
     */
    private boolean _enableHorizontalPaddingDraw = false;

    /**
     * Number of layout elements still loading synchronously.
     */
    private int _nbrLESyncLoading;

    /**
     * Background thumbnail view
     */
    protected ImageView _backGroundThumbView;
    /**
     * Created only when the reader settings ask for a glass pane, so it can stay null. Every use
     * checks for that.
     */
    private GlassPanView _glassPanView;

    /**
     * Non-null while the zoom-back animation runs. applyLimitScaleAnimation checks it so it never
     * starts a second animation on top of the first.
     */
    private AnimationMultiple _zoomLimitAnimation = null;
    /**
     * UI handler for posted work: pending actions, quality timeouts, element additions and glass
     * pane fades.
     */
    private final Handler _handler;
    /**
     * Paint used to set characteristics of highlight color etc.
     */
    private final Paint _highlightPaint;
    /**
     * Relative highlight rectangles for squares highlighting
     */
    private final List<Constants.Rect> _relativeHighlightRects;
    /**
     * Alpha for the highlight
     */
    private int _alphaHighlight;
    /**
     * Paint used to draw padding
     */
    private final Paint _paddingPaint;

    /**
     * Copy of the scroll limit saved by goToMarker for content mode 1, so the end listener can
     * restore its size after the animation.
     */
    private Constants.Rect _scrollLimitBeforGoToMarker;

    /**
     * Size of screen
     */
    private final Point _screenSize;

    /**
     * Created once per container. start activates it, and unload deactivates it and removes its
     * reflow listener.
     */
    private final ReflowDetector _reflowDetector;

    /**
     * The context is expected to be an Activity. It supplies the navigation manager class through
     * an Intent extra and is later cast for runOnUiThread.
     */
    public LayoutContainer(final Context context) {
        super(context);

        // A context that is not an Activity skips the Intent lookup and falls through to the
        // default manager below.
        if (context != null && context instanceof Activity) {

            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();

            // A missing Intent or one without extras leaves _navigationManager null, which the
            // default below handles.
            if (intent != null && intent.getExtras() != null) {
                String navigationManagerClassName = intent.getStringExtra(NAVIGATION_MANAGER_EXTRA);
                if (navigationManagerClassName != null) {
                    _navigationManager = NavigationManagerFactory.getInstance().getNavigationManager(navigationManagerClassName);
                } else {
                    _navigationManager = null;
                    Log.e(LOG_TAG, "Constructor : Invalid INavigationManager class name as extra.");
                }
            }
        }

        // Default used when no valid class name came through the Intent or the factory returned
        // null.
        if (_navigationManager == null) {
            _navigationManager = NavigationManagerFactory.getInstance().getNavigationManager(GuidedNavigationManager.class.getName());
        }

        // A FrameLayout does not call its own draw by default. Clearing that flag lets the
        // padding, cache, highlight and mask overrides in draw run.
        this.setWillNotDraw(false);
        this._layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
        this._debugReadingMotions = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
        this._onLoadingListener = new ArrayList<LayoutContainer.OnLoadingListener>();
        this._locationOnScreenRecycle = new int[2];
        this._pageRectForRMRecycle = new Constants.Rect();
        this._boundsLimitWithoutPadding = new Constants.Rect();
        this._paddingForRMRecycle = new Constants.Size(0, 0);

        // Bounds start as an empty rectangle at 0,0 with scale 1. generateDefaultLayoutParams,
        // called just below, reads these zero sizes.
        this._bounds = new Constants.Rect();
        this._scrollLimit = new Constants.Rect();
        this._visibleRect = new Constants.Rect();
        this._parentBounds = new Constants.Rect();
        this._parentBoundsInScreen = new Constants.Rect();
        this._parentScale = 1.0f;
        this._scale = 1.0f;
        this._bottomOffset = 0;
        this._isOriginalSize = true;
        this._snapArticleDirection = SnapDirectionType.LEFT;
        this._isScaleLimited = true;
        this._isAutorizedScale = true;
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

        // The thumbnail view is added before any layout element, so every element drawn later sits
        // above the preview image.
        this._backGroundThumbView = new ImageView(getContext());
        this._backGroundThumbView.setLayoutParams(params);
        this._backGroundThumbView.setScaleType(ImageView.ScaleType.FIT_XY);

        _handler = SafeHandler.getInstance().createHandler();

        _highlightPaint = new Paint();
        // _alphaHighlight is captured from this starting colour. updateModel later replaces the
        // colour, and drawHighlight re-applies _alphaHighlight before drawing, so the alpha
        // survives that replacement.
        _highlightPaint.setColor(Color.parseColor("#006666FA"));
        _alphaHighlight = _highlightPaint.getAlpha();
        _paddingPaint = new Paint();
        _paddingPaint.setColor(_paddingPaintColor);

        this._relativeHighlightRects = new ArrayList<Constants.Rect>();

        this.addView(this._backGroundThumbView);

        // Display size in pixels. drawCache compares the content width against its x value.
        this._screenSize = DeviceUtils.getDisplaySize(getContext());

        // init mask.
        this._displayMask = ReaderEngineSettings.MASK_ENABLED;
        // The mask exists only when masking is enabled globally. It is registered with the
        // animation manager so it follows navigation animations.
        if (this._animationsManager != null && this._displayMask == true) {
            this._navigationMask = new RectMask(this);
            this._animationsManager.addNavigationAnimationListener(this._navigationMask);
        }

        buildCache();
    }

    /**
     * Adds an invisible VideoView and removes it again on the next pass of the handler, and only
     * for the first container created, since firstInit is static.
     */
    private void initVideoView(final Context context) {

        if (firstInit) {

            // A zero-sized, centred VideoView that is never shown.
            this._video = new VideoView(context);

            this._video.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
            params.gravity = Gravity.CENTER;
            this._video.setLayoutParams(params);
            this.addView(_video);

            // Remove and destroy object
            this._safeHandler.post(new Runnable() {

                @Override
                public void run() {

                    removeView(_video);
                    _video = null;
                }
            });

            firstInit = false;
        }
    }

    /**
     * Prepares the overlay paint, its bounding rectangle and the fade-out animation used by
     * drawCache. Called once from the constructor.
     */
    private void buildCache() {

        _cacheRect = new Rect();
        _cachePaint = new Paint();
        _cachePaint.setColor(_paddingPaintColor);

        // Animates from the paint's current alpha to 0 over 300 ms.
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

                // Each animation step lowers the alpha and invalidates so drawCache repaints with
                // the new value.
                _cachePaint.setAlpha((int) value[0]);
                LayoutContainer.this.invalidate();
            }
        });
    }

    /**
     * build the glasspan representation and add it to the view.
     */
    protected void buildGlassPan() {

        // Reads the glass pane colour from resources. Only its RGB parts are used for the
        // background, with alpha forced to fully opaque.
        int glasspan_color = getContext().getResources().getColor(R.color.afdpreaderengine_glasspan_color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // initialize glaspan view
        this._glassPanView = new GlassPanView(getContext());
        this._glassPanView.setBackgroundColor(Color.argb(255, Color.red(glasspan_color), Color.green(glasspan_color), Color.blue(glasspan_color)));
        // When resources are already available the pane is created hidden. It is only shown while
        // resources are pending or a preview is being displayed.
        if (isResourceAvailable()) {
            this._glassPanView.setVisibility(View.GONE);
        }

        // add the view to the layout
        this.addView(this._glassPanView, params);
    }

    @Override
    protected android.widget.FrameLayout.LayoutParams generateDefaultLayoutParams() {

        // Layout params mirror _bounds: width and height become the size, and the top-left margins
        // become the origin, truncated to int.
        android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) this._bounds.size.width, (int) this._bounds.size.height,
                Gravity.NO_GRAVITY);

        lp.setMargins((int) this._bounds.origin.x, (int) this._bounds.origin.y, 0, 0);

        return lp;
    }

    public void setPreviewBitmap(Bitmap backgroundDrawable) {
        // True only when an actual bitmap is shown. Passing null clears the image and marks the
        // preview as not ready.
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
        // Keeps a reference to the caller's rectangle rather than a copy, then refreshes the
        // on-screen position and asks the parent to rebuild marker channels.
        this._parentBounds = parentBounds;
        getParentBoundsInScreenUpdate();
        initMarkerChannels();
    }


    /**
     * Notifies the action controller of the first layout element, on the UI handler,
     * that the current page is ready for its actions.
     */
    private void launchPendingActions() {
        // Only the first layout element's action listener is consulted. Nothing happens when there
        // are no elements or when that listener is not an AveActionController.
        if (!_layoutElements.isEmpty()) {
            Object possible = _layoutElements.get(0).getAveActionListener();
            if (possible != null && possible instanceof AveActionController) {
                final AveActionController controller = (AveActionController) possible;
                // Posted to the UI handler, so it runs after the current message. _currentPage is
                // checked again because destroy may have cleared it in between.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_currentPage != null) {
                            controller.onReadyForActions(_currentPage.getArticleIndex(), _currentPage.getIndexInArticle());
                        }
                    }
                });
            }
        }
    }


    public Page getPageModel() {
        return _currentPage;
    }


    public Constants.Size getPageModelSize() {
        // Throws when no page model is set.
        return _currentPage.getSize();
    }


    public Constants.Rect getBounds() {
        return _bounds;
    }


    /**
     * Returns a shared rectangle that every call overwrites, so callers must copy it if they need
     * it to survive the next call. It subtracts the scaled page padding on each side. With bounds
     * 1000 wide, horizontal padding 50 and scale 2, the origin moves right by 100 and the width
     * becomes 800.
     */
    public Constants.Rect getBoundsWithoutPadding() {
        if (_boundsWithoutPadding == null)
            _boundsWithoutPadding = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, _bounds.size.width, _bounds.size.height);
        else {
            _boundsWithoutPadding.origin.x = _bounds.origin.x;
            _boundsWithoutPadding.origin.y = _bounds.origin.y;
            _boundsWithoutPadding.size.width = _bounds.size.width;
            _boundsWithoutPadding.size.height = _bounds.size.height;
        }
        _boundsWithoutPadding.origin.x += _pageHorizontalPadding * getScale();
        _boundsWithoutPadding.origin.y += _pageVerticalPadding * getScale();
        _boundsWithoutPadding.size.width -= (_pageHorizontalPadding * getScale() * 2);
        _boundsWithoutPadding.size.height -= (_pageVerticalPadding * getScale() * 2);
        return _boundsWithoutPadding;
    }


    /**
     * Same padding removal as getBoundsWithoutPadding, but sized from the rounded scroll limit. It
     * calls getBoundsWithoutPadding first so _boundsWithoutPadding is fresh for addMoveX and
     * addMoveY, which read it right after.
     */
    public Constants.Rect getBoundsLimitWithoutPadding() {
        getBoundsWithoutPadding();
        if (_boundsLimitWithoutPadding == null)
            _boundsLimitWithoutPadding = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, Math.round(_scrollLimit.size.width), Math.round(_scrollLimit.size.height));
        else {
            _boundsLimitWithoutPadding.origin.x = _bounds.origin.x;
            _boundsLimitWithoutPadding.origin.y = _bounds.origin.y;
            _boundsLimitWithoutPadding.size.width = Math.round(_scrollLimit.size.width);
            _boundsLimitWithoutPadding.size.height = Math.round(_scrollLimit.size.height);
        }
        _boundsLimitWithoutPadding.origin.x += _pageHorizontalPadding * getScale();
        _boundsLimitWithoutPadding.origin.y += _pageVerticalPadding * getScale();
        _boundsLimitWithoutPadding.size.width -= (_pageHorizontalPadding * getScale() * 2);
        _boundsLimitWithoutPadding.size.height -= (_pageVerticalPadding * getScale() * 2);

        // Gives back vertical best-layout padding, because the page is drawn inside that padding.
        // Filled pages at scale 1 or more get both sides. Fill-smaller pages get the scroll
        // padding on both sides less half the fill padding. Other cases get one side.
        if (_enableVerticalPaddingDraw) {
            if (_isFilled && !_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.height += _bestLayoutVerticalPadding * 2;
            } else if (_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.height += _verticalScrollPadding * 2 - (_pageVerticalFillPadding / 2);
            } else if (_isFilled && !_disableFillPadding) {
                _boundsLimitWithoutPadding.size.height += _bestLayoutVerticalPadding;
            } else {
                _boundsLimitWithoutPadding.size.height += _bestLayoutVerticalPadding;
            }
        }

        // Horizontal counterpart. Unlike the vertical branch, the first case does not require
        // _isFilled.
        if (_enableHorizontalPaddingDraw) {
            if (!_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.width += _bestLayoutHorizontalPadding * 2;
            } else if (_isFillSmaller && (_parentScale >= 1 || _scale >= 1)) {
                _boundsLimitWithoutPadding.size.width += _horizontalScrollPadding * 2 - (_pageHorizontalFillPadding / 2);
            } else if (_isFilled && !_disableFillPadding) {
                _boundsLimitWithoutPadding.size.width += _bestLayoutHorizontalPadding;
            } else {
                _boundsLimitWithoutPadding.size.width += _bestLayoutHorizontalPadding;
            }
        }

        return _boundsLimitWithoutPadding;
    }


    /**
     * Value applied during layout to the container. This value is equivalent
     * to the value to apply to contextual from left and right position in full size.
     * During scale, this value is scaled
     *
     * @return the horizontal padding of the container
     */
    public double getBestLayoutHorizontalPadding() {
        return _bestLayoutHorizontalPadding;
    }


    /**
     * Horizontal padding the container would have at the given scale.
     *
     * @return the horizontal padding of the container at that scale
     */
    public double getBestLayoutHorizontalPaddingAtScale(double scale) {
        // Predicts the horizontal padding at a future scale without changing state. With a parent
        // width of 1000 and scale 1.2, the removed amount is 1000 - 1200 = -200, so an initial
        // padding of 150 gives max(-50, 0) = 0. This uses the parent width and does not halve the
        // difference.
        double futureScaledBestLayoutHorizontalRemoved = _parentBounds.size.width - (_parentBounds.size.width * scale);
        return !_isFillSmaller ? Math.max(_initBestLayoutHorizontalPadding + futureScaledBestLayoutHorizontalRemoved, 0) : Math.max((_initHorizontalScrollPadding + futureScaledBestLayoutHorizontalRemoved), 0);
    }


    public void setBestLayoutHorizontalPadding(double bestLayoutHorizontalPadding) {
        this._bestLayoutHorizontalPadding = bestLayoutHorizontalPadding;
    }


    /**
     * return the bestLayoutVerticalPadding.
     *
     * @return the vertical padding of the container
     */
    public double getBestLayoutVerticalPadding() {
        return _bestLayoutVerticalPadding;
    }


    public double getBestLayoutVerticalPaddingAtScale(double scale) {
        // Vertical prediction from the initial best-layout container height. With a height of
        // 1000, scale 1.1 and an initial padding of 150, the result is max(150 + 1000 - 1100, 0) =
        // 50. _initalPageContainer must already be set.
        double futureScaledBestLayoutVerticalRemoved = _initalPageContainer.size.height - (_initalPageContainer.size.height * scale);
        return !_isFillSmaller ? Math.max(_initBestLayoutVerticalPadding + futureScaledBestLayoutVerticalRemoved, 0) : Math.max((_initVerticalScrollPadding + futureScaledBestLayoutVerticalRemoved), 0);
    }


    public void setBestLayoutVerticalPadding(double bestLayoutVerticalPadding) {
        this._bestLayoutVerticalPadding = bestLayoutVerticalPadding;
    }


    public Constants.Size getOriginalSize() {

        // Page size at scale 1 without padding. With bounds 2000 wide, scale 2 and horizontal
        // padding 100, the width is 2000/2 - 200 = 800.
        return new Constants.Size(_bounds.size.width / getScale() - _pageHorizontalPadding * 2,
                _bounds.size.height / getScale() - _pageVerticalPadding * 2);
    }


    public double getContentWidth() {
        // Scaled content width. The padding is stored unscaled, so it is multiplied by the scale
        // before being taken off both sides.
        return _bounds.size.width - (2 * _pageHorizontalPadding * getScale());
    }


    public double getContentHeight() {
        return _bounds.size.height - (2 * _pageVerticalPadding * getScale());
    }


    public Constants.Rect getParentBounds() {
        return _parentBounds;
    }


    /**
     * Requires the container to be attached to a parent View. The position comes from the parent's
     * location on screen and the size from _parentBounds.
     */
    public Constants.Rect getParentBoundsInScreenUpdate() {
        ((View) getParent()).getLocationOnScreen(_locationOnScreenRecycle);
        _parentBoundsInScreen.origin.x = _locationOnScreenRecycle[0];
        _parentBoundsInScreen.origin.y = _locationOnScreenRecycle[1];
        _parentBoundsInScreen.size.width = _parentBounds.size.width;
        _parentBoundsInScreen.size.height = _parentBounds.size.height;
        return _parentBoundsInScreen;
    }


    public double getScreenFitScale() {
        return _screenFitScale;
    }


    public double getCurrentLayoutScale() {
        // Combined factor from the page's natural units to screen pixels: the fit scale chosen by
        // computePadding times the zoom.
        return getScale() * getScreenFitScale();
    }


    /**
     * Overall zoom, the product of the scale applied by the parent and this container's own scale.
     * Both are 1 at original size.
     */
    public double getScale() {
        return _parentScale * _scale;
    }


    public double getLayoutScale() {
        return _scale;
    }


    public double getParentScale() {
        return _parentScale;
    }


    public double getMaxScale() {
        return ReaderPDFPersistance.getInstance(getContext()).getZoomMaxValue();
    }


    /**
     * Retourne la valeur max acceptable du zoom
     */
    public double getZoomMax() {

        // Zoom ceiling, based on 3000 dips over the smaller of the unscaled page height and the
        // screen height, converted to dips. If that smaller height converts to 750 dips, the
        // ceiling is 3000/750 = 4. It stays 1 until the view has been measured.
        double zoomMax = 1;
        // 1 si la taille du container n'a pas ete calculee
        if (getWidth() != 0) {

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            zoomMax = 3000.0
                    / (1.0 * Pixels
                    .convertPixelsToDips((int) (Math.min(getOriginalSize().height, outMetrics.heightPixels))));
        }
        return zoomMax;
    }


    public LayoutContainerEventWellListener getEventWellListener() {
        return this._eventWellListener;
    }


    public LayoutContainerAnimManager getAnimationsManager() {
        return _animationsManager;
    }


    /**
     * Returns the internal list itself through an unchecked cast, not a copy.
     */
    public List<LayoutElement<?>> getLayoutElements() {
        return (List<LayoutElement<?>>) (List<?>) _layoutElements;
    }


    /**
     * Rebuilds the page from scratch. It records the lifecycle state, tears down with unload and
     * destroy, re-applies the same page model, then replays each stage up to the recorded one. A
     * container that was Started is preloaded, loaded and started again. A container that was only
     * ModelAdded stops after updateModel.
     */
    public void hardRefresh() {
        Page page = getPageModel();
        ILayoutPager.ComponentStateType lastState = _stateType;
        if (getNavigationManager() != null)
            getNavigationManager().stop(false);
        // The state must be read before unload, since unload and destroy overwrite _stateType.
        unload(SnapDirectionType.NONE);
        destroy();
        updateModel(page);
        if (lastState == ILayoutPager.ComponentStateType.Loaded
                || lastState == ILayoutPager.ComponentStateType.Preloaded
                || lastState == ILayoutPager.ComponentStateType.Started)
            preload(SnapDirectionType.NONE);
        if (lastState == ILayoutPager.ComponentStateType.Loaded
                || lastState == ILayoutPager.ComponentStateType.Started)
            load();
        if (lastState == ILayoutPager.ComponentStateType.Started) {
            start();
        }
    }


    /**
     * Delegates to each element without changing the container's lifecycle or geometry.
     */
    public void softRefresh() {
        if (_layoutElements != null) {
            for (LayoutElement<? extends LayoutElementDescription> LE : _layoutElements)
                LE.softRefresh();
        }
    }


    /**
     * Re-applies the current scale (factor 1) around the center of the parent bounds
     */
    public void refreshScaleFactor() {
        // A factor of 1 leaves the scale as is but reruns the padding, page container and limit
        // updates inside setScaleFactor around the centre of the parent.
        setScaleFactor(1f, (_parentBounds.size.width / 2), (_parentBounds.size.height / 2), true);
    }


    /**
     * @param isLimited whether the scale has to be limited
     */
    public void applyLimitScale(boolean isLimited) {
        this._isScaleLimited = isLimited;
    }


    /**
     * Limits the given scale factor.
     *
     * @param scaleFactor requested scale factor
     * @return the scale factor to apply
     */
    public double applyLimitScale(double scaleFactor) {

        // Starts from the requested factor. It is only adjusted when limiting is on and a page
        // model is set.
        double scaleFactorResult = scaleFactor;

        /**
         * Si on a besoin d'un controle de l'echelle
         */
        if (_isScaleLimited && _currentPage != null) {
            final int rawScreenPageWidth = (int) (_currentPage.getSize().width * _screenFitScale + 0.5);
            final int rawScreenPageHeight = (int) (_parentBounds.size.height + 0.5);

            double alimitScale = getZoomMax();

            /**
             * Cas ou l'echelle est inferieure à 1
             */
            if (scaleFactor < 1) {
                // When a zoom-out would make the page smaller than the parent in either dimension,
                // the factor is replaced by 1/_scale, which lands _scale exactly on 1. With _scale
                // 1.5 and a request of 0.5, the result is about 0.667.
                if (_bounds.size.width * scaleFactor <= _parentBounds.size.width || _bounds.size.height * scaleFactor <= _parentBounds.size.height) {
                    scaleFactorResult = 1 / _scale;
                }
            }

            /**
             * Si le zoom n'est pas possible, l'echelle n'est pas modifiee
             */
            if (!_canZoom || !this.isResourceAvailable() || (_glassPanView != null && _glassPanView.getVisibility() == View.VISIBLE)) {
                // Zoom disabled in the settings, resources still missing, or a visible glass pane
                // all freeze the scale at factor 1.
                scaleFactorResult = 1;
            }
        }

        return scaleFactorResult;
    }


    public void autorizeScale(boolean isAutorizedScale) {
        _isAutorizedScale = isAutorizedScale;
    }


    public boolean isAutorizeScale() {
        return _currentPage.isAutorizeScale();
    }


    /**
     * Zoom factor<br>
     * <p/>
     * Apply a scale factor to the container. Children are also update to reflect the
     * new scale value.
     *
     * @param scaleFactor Multiplying factor.
     * @param scalePointX X value of the Scale Center point.
     * @param scalePointY Y value of the Scale Center point.
     * @return True if the factor have been applied. False if the container have not been scaled.
     */
    public boolean setScaleFactor(double scaleFactor, double scalePointX,
                                  double scalePointY, boolean animate) {
        return setScaleFactor(scaleFactor, scalePointX, scalePointY, animate, false);
    }


    public boolean setScaleFactor(double scaleFactor, double scalePointX,
                                  double scalePointY, boolean animate, boolean isParentScaleUpdate) {
        return setScaleFactor(scaleFactor, scalePointX, scalePointY, animate, isParentScaleUpdate, true);
    }


    /**
     * Applies the factor to the scale, the bounds, the scroll limit, the best-layout padding,
     * every element and the bound container, then optionally clamps the position. It returns false
     * when scaling is not authorised or when the limiter cancelled a factor other than 1.
     */
    public boolean setScaleFactor(double scaleFactor, double scalePointX,
                                  double scalePointY, boolean animate, boolean isParentScaleUpdate, boolean andAppliLimit) {
        boolean isScaled;

        // Remembered so applyLimitScaleAnimation can zoom back around the same point.
        _lastScaleCenterX = scalePointX;
        _lastScaleCenterY = scalePointY;

        if (_isAutorizedScale) {

            boolean isFindedOriginalSize = false;

            // A parent scale update multiplies _parentScale directly and skips applyLimitScale.
            if (isParentScaleUpdate)
                _parentScale *= scaleFactor;
            else {
                double scaleLimit = applyLimitScale(scaleFactor);
                // The limiter returned 1 for a request that was not 1, so nothing is changed and
                // nothing is notified.
                if (scaleLimit == 1 && scaleFactor != scaleLimit)
                    return false;

                scaleFactor = scaleLimit;
                _scale *= scaleFactor;
            }

            // Exact comparison with 1. Only a scale that returns precisely to 1.0 counts as
            // original size.
            if (_parentScale == 1f && _scale == 1f)
                isFindedOriginalSize = true;

            double yCenterPadding = 0;
            double xCenterPadding = 0;

            // Without a fitted best layout these padding adjustments are skipped and the pivot is
            // left as given.
            if (_initalPageContainer != null) {
                _scaledBestLayoutVerticalRemoved = (_initalPageContainer.size.height - (_initalPageContainer.size.height * getScale())) / 2;
                _scaledBestLayoutHorizontalRemoved = (_initalPageContainer.size.width - (_initalPageContainer.size.width * getScale())) / 2;

                yCenterPadding = ((_initalPageContainer.size.height) - (_initalPageContainer.size.height * _parentScale)) / 2;
                xCenterPadding = ((_initalPageContainer.size.width) - (_initalPageContainer.size.width * _parentScale)) / 2;

                // While the zoom-in has not yet used up the initial best-layout padding, the pivot
                // is forced to the parent centre, so the page grows evenly on both sides. With an
                // initial padding of 200 and a removed amount of -150, -(-150) = 150 <= 200, so
                // the pivot is centred.
                if (-_scaledBestLayoutVerticalRemoved <= _initBestLayoutVerticalPadding)
                    scalePointY = _parentBounds.getCenter().y;

                if (-_scaledBestLayoutHorizontalRemoved <= _initBestLayoutHorizontalPadding)
                    scalePointX = _parentBounds.getCenter().x;

            }

            // Only the animated path moves the origin around the pivot. With origin -100, pivot
            // 500 and factor 2, the new origin is (-600)*2 + 500 = -700. Without animation the
            // origin stays put and the page grows right and down.
            if (animate) {
                _bounds.origin.x = (_bounds.origin.x - scalePointX) * scaleFactor
                        + scalePointX;
                _bounds.origin.y = (_bounds.origin.y - scalePointY) * scaleFactor
                        + scalePointY;
            }

            _bounds.size.width *= scaleFactor;
            _bounds.size.height *= scaleFactor;
            // The scroll limit scales with the bounds, so later clamping uses the zoomed size.
            _scrollLimit.origin.x *= scaleFactor;
            _scrollLimit.origin.y *= scaleFactor;
            _scrollLimit.size.width *= scaleFactor;
            _scrollLimit.size.height *= scaleFactor;

            //Ajout du padding pour centrer dans le container
            if (_enableHorizontalPaddingDraw) {
                //Mise a jour de la marge du cote gauche en cas d'un centrage du container
                _bestLayoutHorizontalPadding = Math.max((_initBestLayoutHorizontalPadding + _scaledBestLayoutHorizontalRemoved), 0);
                // Upper clamp, so zooming out past the original size never makes the padding
                // larger than it was at fit time.
                _bestLayoutHorizontalPadding = Math.min(_initBestLayoutHorizontalPadding, _bestLayoutHorizontalPadding);

                _horizontalScrollPadding = Math.max((_initHorizontalScrollPadding + _scaledBestLayoutHorizontalRemoved), 0);
                _horizontalScrollPadding = Math.min(_initHorizontalScrollPadding, _horizontalScrollPadding);
            }

            if (_enableVerticalPaddingDraw) {
                //Mise a jour de la marge du haut en cas d'un centrage du container
                _bestLayoutVerticalPadding = Math.max((_initBestLayoutVerticalPadding + _scaledBestLayoutVerticalRemoved), 0);
                _bestLayoutVerticalPadding = Math.min(_initBestLayoutVerticalPadding, _bestLayoutVerticalPadding);

                _verticalScrollPadding = Math.max((_initVerticalScrollPadding + _scaledBestLayoutVerticalRemoved), 0);
                _verticalScrollPadding = Math.min(_initVerticalScrollPadding, _verticalScrollPadding);
            }

            // The page container follows the current padding. Its size grows by twice the initial
            // padding minus the centering shift produced by the parent scale.
            if (_pageContainer != null) {
                _pageContainer.origin.x = _bestLayoutHorizontalPadding;
                _pageContainer.origin.y = _bestLayoutVerticalPadding;
                _pageContainer.size.height = _initalPageContainer.size.height + 2 * (_initBestLayoutVerticalPadding - yCenterPadding);
                _pageContainer.size.width = _initalPageContainer.size.width + 2 * (_initBestLayoutHorizontalPadding - xCenterPadding);

            }

            // Each element receives the relative factor, not the absolute scale.
            int layoutElementsSize = _layoutElements.size();
            for (int i = 0; i < layoutElementsSize; i++) {
                LayoutElement<?> layoutElement = _layoutElements.get(i);
                layoutElement.setFactorScale(scaleFactor);
            }

            int debugReadingMotionsSize = _debugReadingMotions.size();
            for (int i = 0; i < debugReadingMotionsSize; i++) {
                LayoutElement<?> layoutElement = _debugReadingMotions.get(i);
                layoutElement.setFactorScale(scaleFactor);
            }

            isScaled = true;

            // The size listener and the overlay fade only react when the container crosses into or
            // out of original size.
            if (isFindedOriginalSize != _isOriginalSize) {
                _isOriginalSize = isFindedOriginalSize;
                performPageSizeChanged(_isOriginalSize, _bounds);

                // Leaving original size fades the overlay cache out.
                if (!_isOriginalSize)
                    startCacheFadeOut();
            }

            // The bound container is scaled with clamping off, so it neither calls back into this
            // container nor clamps on its own. Parent scale updates are not forwarded.
            if (_boundContainer != null && andAppliLimit && !isParentScaleUpdate)
                _boundContainer.setScaleFactor(scaleFactor, scalePointX, scalePointY, animate, isParentScaleUpdate, false);

            // Re-clamps the position and lays the view out again with the new bounds.
            if (andAppliLimit)
                applyLimit();

        } else {
            isScaled = false;
        }

        return isScaled;
    }


    public void setScale(double newScale) {
        // Converts an absolute scale into a factor. From scale 2 to 3 the factor is 1.5, applied
        // with the origin pivoted around 0,0.
        double scaleFactor = newScale / getScale();
        setScaleFactor(scaleFactor, 0, 0, true);
    }


    public void setScale(double newScale, double xCenter, double yCenter) {
        double scaleFactor = newScale / getScale();
        // Passes animate=false, so only the size changes and the origin stays where it is. The
        // given centre still affects the page-container and padding computations.
        setScaleFactor(scaleFactor, xCenter, yCenter, false);
    }


    public void setScaleFromOrigin(double newScale) {
        double scaleFactor = newScale / getScale();
        setScaleFactor(scaleFactor, 0, 0, false);
    }


    /**
     * Moves the container horizontally by dx and constrains its position to the scroll limit.
     *
     * @param dx horizontal distance to move by
     * @return True if the constrained position is the moved position.
     */
    public boolean addMoveX(float dx) {
        // Stays true when no clamping happens, for example when limits are disabled.
        boolean hasMoved = true;
        // dx is a scroll distance, so a positive value moves the content left.
        _bounds.origin.x -= (double) dx;
        // Copies the padding-free content limit, which also refreshes _boundsWithoutPadding for
        // the test below.
        _rectContentBoundsRecycle.set(getBoundsLimitWithoutPadding());
        _rectLimitRecycle.origin.x = _scrollLimit.origin.x;
        _rectLimitRecycle.origin.y = _scrollLimit.origin.y;

        // At scale 1 with content at least as wide as the parent, or with horizontal padding
        // drawn, the allowed area is moved in and shrunk by the scaled page padding. Otherwise the
        // whole parent is the allowed area.
        if (!isScaled() && (!(_boundsWithoutPadding.size.width < _parentBounds.size.width) || _enableHorizontalPaddingDraw)) {
            _rectLimitRecycle.origin.x += _pageHorizontalPadding * getScale();
            _rectLimitRecycle.origin.y += _pageVerticalPadding * getScale();
            _rectLimitRecycle.size.width = _parentBounds.size.width - (_pageHorizontalPadding * getScale());
            _rectLimitRecycle.size.height = _parentBounds.size.height - (_pageVerticalPadding * getScale());
        } else {
            _rectLimitRecycle.size.width = _parentBounds.size.width;
            _rectLimitRecycle.size.height = _parentBounds.size.height;
        }

        // Update the limit in case the page is filled
        if (!_isFillSmaller && _enableHorizontalPaddingDraw && (_parentScale >= 1 || _scale >= 1)) {
            if (_parentScale > 1 || _scale > 1)
                _rectLimitRecycle.origin.x += _bestLayoutHorizontalPadding;
            else
                _rectContentBoundsRecycle.size.width -= _pageHorizontalPadding * getScale();
        }

        // The constraint helper returns the top-left of the padding-free content. Subtracting the
        // scaled padding turns it back into the bounds origin, and hasMoved reports whether the
        // moved position was already inside the limit.
        if (_applyLimit) {
            Constants.Point newOrigin = LayoutContainerConstraint.getContrainedRectangleTopLeft(_rectContentBoundsRecycle, _rectLimitRecycle);
            hasMoved = (_bounds.origin.x == (newOrigin.x - (_pageHorizontalPadding * getScale())));
            _bounds.origin.x = (newOrigin.x - (_pageHorizontalPadding * getScale()));
        }

        return hasMoved;
    }

	
	/**
	 * Axis passed to getCurrentIndexInPager to pick which page index to read.
	 */
	public enum ScrollOrientation {
		VERTICAL, HORIZONTAL
	}

	
	/**
	 * Direction of a pager scroll, given to every layout element during the parallax animation.
	 */
	public enum Direction{
		LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
	}

	
    /**
     * Vertical counterpart of addMoveX, with the bottom offset added to the content height and the
     * limit origin rounded.
     */
    public boolean addMoveY(float distanceY) {
    	boolean hasMoved = true;
    	_bounds.origin.y -= distanceY;
	
    	_rectContentBoundsRecycle.set(getBoundsLimitWithoutPadding());
    	// Extends the content by the bottom offset, so content can scroll above an overlay at the
    	// bottom of the view.
    	_rectContentBoundsRecycle.size.height += _bottomOffset;
    	
		_rectLimitRecycle.origin.x = Math.round(_scrollLimit.origin.x);
		_rectLimitRecycle.origin.y = Math.round(_scrollLimit.origin.y);
		
		// The branch is inverted compared with addMoveX: the full parent is used when zoomed in,
		// or when the content is shorter than the parent and no vertical padding is drawn.
		if (isScaled() || (_boundsWithoutPadding.size.height < _parentBounds.size.height && !_enableVerticalPaddingDraw)) {
			_rectLimitRecycle.size.width = _parentBounds.size.width;
			_rectLimitRecycle.size.height = _parentBounds.size.height;
		} else{
			_rectLimitRecycle.origin.x += _pageHorizontalPadding * getScale();
			_rectLimitRecycle.origin.y += _pageVerticalPadding * getScale();
			_rectLimitRecycle.size.width = _parentBounds.size.width - (_pageHorizontalPadding * getScale());
			_rectLimitRecycle.size.height = _parentBounds.size.height - (_pageVerticalPadding * getScale());
		}
		
		// With vertical best-layout padding at scale 1 or more, a zoomed page starts after the
		// padding. At exactly scale 1, the content height loses the scaled page padding instead.
		if (_enableVerticalPaddingDraw && (_parentScale >= 1 || _scale >= 1)) {
			if (_parentScale > 1 || _scale > 1) {
				_rectLimitRecycle.origin.y += _bestLayoutVerticalPadding;
			} else {
				_rectContentBoundsRecycle.size.height -= _pageVerticalPadding * getScale();
			}
		}
    	
        if (_applyLimit) {
        	Constants.Point newOrigin = LayoutContainerConstraint.getContrainedRectangleTopLeft(_rectContentBoundsRecycle, _rectLimitRecycle);
        	
        	// Reports false when clamping changed the position.
        	if (_bounds.origin.y == newOrigin.y -  (_pageVerticalPadding * getScale())) {
        		hasMoved = true;
        	} else {
        		hasMoved = false;
        	}
        	
        	_bounds.origin.y = newOrigin.y - (_pageVerticalPadding * getScale());
        }
        return hasMoved;
    }

    
    /**
     * Reports whether the content still has room to move in the gesture's direction. Left and Top
     * check the far edge, Right and Bottom the near edge. When not zoomed, the raw bounds origin
     * is used instead of the padding-free one.
     */
    public boolean isHandledScroll(ITouchEventWell.GestureDirection direction){
    	Constants.Rect boundsLimit = getBoundsWithoutPadding();
    	Constants.Rect scrollLimit = getBoundsLimitWithoutPadding();
    	
    	//In case of it is not a scaled article then will choose the _bounds instead of boundsLimit
    	if(!isScaled()){
    		boundsLimit = _bounds;
    	}
    	
    	Constants.Rect pageContainer = getPageContainer();
    	if(pageContainer == null) {
    		pageContainer = getParentBounds();
    	}
    	
    	boolean isHandled = false;
    	
    	//Calculating between right rectangle (edge) of the scrolled article on the screen contained in boundsLimit
    	//and right rectangle of the scrolled limit (Total displayed width)
    	if(direction == ITouchEventWell.GestureDirection.Left){
    		// A leftward gesture is handled while the visible right edge, |origin.x| plus the
    		// parent width plus 1, is still short of the far end of the scroll limit. With origin
    		// -500, parent 1000 and a limit end at 2000, 1501 < 2000 and the gesture is handled.
    		if((Math.round(Math.abs(boundsLimit.origin.x) + getParentBounds().size.width) + 1) < Math.round(Math.abs(_scrollLimit.origin.x - scrollLimit.size.width))){
    			isHandled = true;
    		}
    	}
    	
    	//Calculating between left rectangle (edge) of the scrolled article on the screen contained in boundsLimit
    	//and left rectangle of the scrolled limit (Total displayed width)
    	else if(direction == ITouchEventWell.GestureDirection.Right){
    		// A rightward gesture is handled while the content's left edge is further left than
    		// the limit origin, so there is room back toward the start.
    		if(Math.round(boundsLimit.origin.x) < Math.round(_scrollLimit.origin.x)){
    			isHandled = true;
    		}
    	}
    	
    	//Calculating between bottom rectangle (edge) of the scrolled article on the screen contained in boundsLimit
    	//and bottom rectangle of the scrolled limit (Total displayed height)
    	else if(direction == ITouchEventWell.GestureDirection.Top){
    		// Vertical counterpart of the Left test, against the bottom of the scroll limit.
    		if((Math.round(Math.abs(boundsLimit.origin.y) + getParentBounds().size.height) + 1)  < Math.round(Math.abs(_scrollLimit.origin.y -scrollLimit.size.height)) ){
    			isHandled = true;
    		}
    	}
    	
    	//Calculating between top rectangle (edge) of the scrolled article on the screen contained in boundsLimit
    	//and top rectangle of the scrolled limit (Total displayed height)
    	else if(direction == ITouchEventWell.GestureDirection.Bottom){
    		// Vertical counterpart of the Right test, against the top of the scroll limit.
    		if(Math.round(boundsLimit.origin.y) < Math.round(_scrollLimit.origin.y) ){
    			isHandled = true;
    		}
    	}
    	
    	return isHandled;
    }

    
    public void disableLimit() {
    	_applyLimit = false;
    }

    
    public void enableLimit() {
    	_applyLimit = true;
    }

    
    /**
     * Moving by 0 re-clamps the current position without moving it. Y is clamped before X.
     * updateBounds runs even when limits are disabled.
     */
    public void applyLimit() {
    	if (_applyLimit) {
    		addMoveY(0);
    		addMoveX(0);
    	}
    	updateBounds();
    }

    
    /**
     * Directions are mapped in reverse: scrolling toward the left is allowed when a Right gesture
     * would be handled, and so on for the others.
     */
    private void performScrollPermitListener(){
    	if(_onLayoutContainerScrollPermit != null){
        	_onLayoutContainerScrollPermit.onScrollToLeftPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Right));
        	_onLayoutContainerScrollPermit.onScrollToRightPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Left));
        	_onLayoutContainerScrollPermit.onScrollToTopPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Bottom));
        	_onLayoutContainerScrollPermit.onScrollToBottomPermitChanged(isHandledScroll(ITouchEventWell.GestureDirection.Top));
    	}
    }


	/**
	 * Set the bottom offset of the View, given in dips
	 */
	public void setBottomOffset(int offset) {
		// The offset is given in dips and stored in pixels. addMoveY adds it to the content
		// height.
		_bottomOffset = Pixels.convertDipsToPixels(offset);
	}

	
	public int getBottomOffset(){
		return _bottomOffset;
	}

	
	public void removeBottomOffset() {
		_bottomOffset = 0;
	}

	
	/**
	 * Every LEMarker whose description name matches is passed to goToMarker. The description name
	 * must not be null, since equals is called on it.
	 */
	public void goToMarker(String markerName){
		for (LayoutElement<?> le : _layoutElements) {
			if (le instanceof LEMarker) {
				if (((LEMarkerDescription)le.getLayoutElementDescription()).getMarkerName().equals(markerName)) {
					goToMarker((LEMarker)le);
				}
			}
		}
	}


	
	/**
	 * Computes the clamped position that puts the marker at the top-left, then restores the
	 * current origin and animates there. Does nothing without a marker or a page.
	 */
	public void goToMarker(LEMarker marker){
		if (marker != null && _currentPage != null) {
			// Stops any fling first, so it cannot fight the move animation.
			_animationsManager.stopAnimationFling();
			
			// For content mode 1 the scroll limit is replaced with a bounds-sized rectangle at 0,0
			// for the duration of the move. _goToMarkerListener restores the saved size at the
			// end.
			if (_currentPage.getPageContentMode() == 1) {
				_scrollLimitBeforGoToMarker = new Constants.Rect(_scrollLimit);
				
				_scrollLimit = new Constants.Rect(_bounds);
				
                _scrollLimit.origin.x = 0;
                _scrollLimit.origin.y = 0;
                
                _scrollLimit.size.width = _bounds.size.width;
                _scrollLimit.size.height = _bounds.size.height;
            }
			
			// The current origin is saved because addMoveX and addMoveY are only used here to
			// compute the target.
			double prevXPos = _bounds.origin.x;
			double prevYPos = _bounds.origin.y;
			
			// Moving by marker x plus the origin sets the origin to minus the marker x. With
			// marker x 300 and origin -50, dx is 250 and the origin becomes -300, subject to
			// clamping.
			addMoveX((float)(marker.getBounds().origin.x + _bounds.origin.x));
			addMoveY((float)(marker.getBounds().origin.y + _bounds.origin.y));
			
			double posX = _bounds.origin.x;
			double posY = _bounds.origin.y;
			
			// The origin is put back so the animation starts from where the page is now.
			_bounds.origin.x = prevXPos;
			_bounds.origin.y = prevYPos;
			// Must be installed so touch events come back and the limit is restored when the move
			// ends.
			getAnimationsManager().setAnimationMultipleListener(_goToMarkerListener);
			getAnimationsManager().startAnimationMoveTo((float)posX, (float)posY);
			
		}
	}

	
    /**
     * Only article or page pagers drive the parallax. The offset is measured from where this page
     * rests in the pager, and every element receives it with the scroll direction.
     */
    @Override
    public void onPagerScroll(final Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, final int pageSize) {

    	// Parallax is off unless updateModel found a PUSH transition.
    	if (_isActivatedParallaxAnimation && (sender.getPagerType() == PagerType.PagerArticle || sender.getPagerType() == PagerType.PagerPages)) {
    		
    		if (initializeForParallax(sender)) {
    			
    			int articleIndex = sender.getCurrentPage();
    			
    			//Compute middle of the screen
    			int centerX = (int) (getBoundsWithoutPadding().size.width / 2d);
    			int centerY = (int) (getBoundsWithoutPadding().size.height / 2d);
    			int parentHeight = (int) getBoundsWithoutPadding().size.height;
    			int parentWidth = (int) getBoundsWithoutPadding().size.width;
    			
    			boolean appear = false;
    			boolean isNext = false;
    			int dx = 0;
    			int dy = 0;
    			int currentIndex;
    			int scrollOrigin;
    			
    			// Horizontal scroll. The offset is the scroll position minus this page's resting
    			// position. With pageSize 1080, index 2 and x 2300, dx = 2300 - 2160 = 140.
    			if(y == 0 && x != 0){
    				currentIndex = getCurrentIndexInPager(sender, ScrollOrientation.HORIZONTAL);
    				scrollOrigin = currentIndex * pageSize;
    				dx = Math.abs(x) - scrollOrigin;
    				
    				// The page is appearing when the pager's current index matches this page's
    				// index.
    				if (articleIndex == currentIndex) {
    					appear = true;
    				}
    				
    				// isNext is true for an appearing page while x decreases, and for a leaving
    				// page while x increases.
    				if ((appear && x < oldx) || (!appear && x > oldx)) {
       					isNext = true;
    				} else {
    					isNext = false;
    				}
    			}else if(x == 0 && y != 0){
    				// Vertical pagers always use the index within the article.
    				currentIndex = getCurrentIndexInPager(sender, ScrollOrientation.VERTICAL);
    				scrollOrigin = currentIndex * pageSize;
    				dy = Math.abs(y) - scrollOrigin;
    				
    				if (articleIndex == currentIndex) {
    					appear = true;
    				}
    				
    				if ((appear && y < oldy) || (!appear && y > oldy)) {
       					isNext = true;
    				} else {
    					isNext = false;
    				}
    			}

    			// Computed after the branches. When both x and y are 0, both offsets stay 0 and
    			// the direction defaults to LEFT_TO_RIGHT.
    			Direction scrollDirection = getScrollDirection(dx, dy);
    			
    			applyParallax(dx, dy, centerX, centerY, parentWidth, parentHeight, isNext, scrollDirection);
    		}
    	}
    }

    
    /**
     * Horizontal pagers use the article index, except for linear paging in a page pager, where the
     * index within the article is used.
     */
    protected int getCurrentIndexInPager(Pager sender, ScrollOrientation orientation){
    	if(orientation == ScrollOrientation.HORIZONTAL){
	    	return (_currentPage.getReaderSettings().getPagingMode() == AVEDocument.PAGING_MODE_LINEAR) && (sender.getPagerType() == PagerType.PagerPages) ? _currentPage.getIndexInArticle() : _currentPage.getArticleIndex();
    	}else{
    		return _currentPage.getIndexInArticle();
    	}
    }

    
    /**
     * Lowers quality for the duration of the scroll. Each call restarts a 50 ms timer, so
     * enableQuality only runs once 50 ms pass without another scroll event. It returns whether
     * there is anything to animate.
     */
    protected boolean initializeForParallax(final Pager sender){
  		disableQuality();
  		_handler.removeCallbacks(_enableQualityTimeOut);
  		_handler.postDelayed(_enableQualityTimeOut,50);
  		return (_currentPage != null && _layoutElements != null && !_layoutElements.isEmpty() && _isActivatedParallaxAnimation);
    }

    
    /**
     * A non-zero dx decides the direction: a positive value means RIGHT_TO_LEFT. Otherwise a
     * non-zero dy does: a positive value means BOTTOM_TO_TOP. With both zero the result is
     * LEFT_TO_RIGHT.
     */
    protected Direction getScrollDirection(int dx, int dy){
    	Direction direction = Direction.LEFT_TO_RIGHT;
		if (dx != 0) {
			if (dx > 0) {
				direction = Direction.RIGHT_TO_LEFT;
			} else {
				direction = Direction.LEFT_TO_RIGHT;
			}
		} else {
			if (dy != 0) {
				if (dy > 0) {
					direction = Direction.BOTTOM_TO_TOP;
				} else {
					direction = Direction.TOP_TO_BOTTOM;
				}
			}
		}
		return direction;
    }

      
    
    /**
     * Every element gets the same offsets and centre and reacts on its own.
     */
    protected void applyParallax(int dx, int dy, int centerX, int centerY, int parentWidth, int parentHeight, boolean isNext, Direction scrollDirection){
    	for (LayoutElement<?> le : _layoutElements) {
    		le.onParentScrollPositionChanged(dx, dy, centerX, centerY, parentWidth, parentHeight, isNext, scrollDirection);
    	}
    }

    
    public void setActivatedParallaxAnimation(boolean isActived) {
    	_isActivatedParallaxAnimation = isActived;
    }

    
    public boolean isActivatedParallaxAnimation() {
    	return _isActivatedParallaxAnimation;
    }


    public ILayoutPager.ComponentStateType getComponentStateType(){
    	return _stateType;
    }

    

    /**
     * Initializes the model
     */
    @SuppressLint("NewApi")
	public void updateModel(Page page) {
    	
    	// A new model always needs a fresh preload before load can run immediately.
    	_preloaded = false;
        boolean isActivatedParallaxAnimation = false;
    	
		if (Debug.LOGENABLED) {
			Log.i("LayoutContainer", "--UpdateModel "+ ((this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") +" : parent article ID ("+ page.getArticleIndex() +")  & page index ("+page.getIndexInArticle()+")");
		}
    	
    	_currentPage = page;
    	
    	setLayoutContainerBackground(page);
    	
    	// Only non-PDF documents take the page's background colour, defaulting to white, and the
    	// padding colour from the settings.
    	if(page.getReaderSettings().getDocumentType() != Constants.AVEDocumentType.AVEDocumentTypePdf){
    		if(page.getBackgroundColor()!= null){
    			_backgroundColor = Constants.parseColor(page.getBackgroundColor(), Color.WHITE);    		
    		}
    		setBackgroundColor(_backgroundColor);
    		if (page.getReaderSettings().getBackgroundColor() != 0) {
    			_paddingPaintColor = page.getReaderSettings().getBackgroundColor();    			
    		}
    	}
       
        // Parallax is only turned on for the PUSH transition type. Any other type turns it off.
        if (_currentPage.getReaderSettings().getTransitionType() == PageTransition.TransitionType.PUSH) {
        	isActivatedParallaxAnimation = true;
        }
        
        // The glass pane is built once per container and reused across model updates.
        if (_currentPage.getReaderSettings().displayGlassPan() && _glassPanView == null) {
        	buildGlassPan();
        }
        
        setActivatedParallaxAnimation(isActivatedParallaxAnimation);
        _isLoadedPreview = false;
        // ModelAdded marks that a model is set and nothing is loaded yet.
        _stateType = ILayoutPager.ComponentStateType.ModelAdded;
        
        if (_glassPanView != null) {
        	_glassPanView.updateModel(page);
        }
        
        // Subscribes to settings changes, handled by propertyChange, and to resource availability,
        // handled by _resourcesListener. destroy unsubscribes both.
        registerPageListeners();
        
        // Highlight colour and the highlight and overlay switches come from the reflow settings of
        // this page.
        _highlightPaint.setColor(_currentPage.getReaderSettings().getReflowSettings().getSceneHighlightColor());
        _isSceneHighlightEnabled = _currentPage.getReaderSettings().getReflowSettings().isSceneHighlightEnabled();
        _isPageOverlayEnabled = _currentPage.getReaderSettings().getReflowSettings().isPageOverlayEnabled();

        // Debug builds tint sub containers green and top-level containers yellow to tell them
        // apart.
        if (Debug.LOGENABLED) {
        	setBackgroundColor((this instanceof SubLayoutContainer)? Color.GREEN : Color.YELLOW );
        }
    }

    
    /**
     * Applied only when the settings give a non-zero colour. Otherwise the current background is
     * kept.
     */
    protected void setLayoutContainerBackground(Page page){
    	if (page.getReaderSettings().getBackgroundColor() != 0) {
    		setBackgroundColor(page.getReaderSettings().getBackgroundColor());    			
    	}
    }

    
    protected void registerPageListeners() {
 	   if (_currentPage != null) {
 		   _currentPage.getReaderSettings().addPropertyChangeListener(this);
 		   _currentPage.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesListener);
 	   }
    }

    
    /**
     * Removes the same two listeners added by registerPageListeners. It does nothing when no page
     * is set.
     */
    protected void unregisterPageListener() {
 	   if (_currentPage != null) {
 		   _currentPage.getReaderSettings().removePropertyChangeListener(this);
 		   _currentPage.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _resourcesListener);
 	   }
 	   
    }

    
    /**
     * When the page has a resource name that its status does not mark as available, a persisted
     * map is checked for that name. Whatever is decided is written back to the page status.
     */
    private boolean isResourceAvailable() {
 	   String resourceName = _currentPage.getResourceName();
 	   boolean resourceAvailable = _currentPage.getStatus().isResourcesAvailable();
 	   if (resourceName != null && !resourceAvailable) {
 		   @SuppressWarnings("unchecked")
 		   HashMap<String, String> entry = (HashMap<String, String>) Persistor.getInstance().getEntry("com.ralvavan.tasks.ZavePartBuilderTask");
 		   if (entry != null) {
 			   resourceAvailable = entry.containsKey(resourceName);
 		   }
		}
 	   _currentPage.getStatus().setResourcesAvailable(resourceAvailable);
 	   return resourceAvailable;
    }

    
	/**
	 * Instantiate the LayoutElements and prepare the Canvas.
	 * The post load is called after this method through executors next step.
	 * 
	 * @param snapDirectionType Indicate the direction of the page to be filled, can occur to two values :
	 * {@link SnapDirectionType#LEFT} or {@link SnapDirectionType#RIGHT}.
	 * @param reinitBounds whether the bounds are reinitialized before loading
	 */
	public void preload(SnapDirectionType snapDirectionType, boolean reinitBounds) {
	    if (Debug.LOGENABLED) {
			Log.i("LayoutContainer", "--Preload "+  ((this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") +" : parent article ID ("+ _currentPage.getArticleIndex() +")  & page index ("+_currentPage.getIndexInArticle()+")");
		}
	    // Preloads only once. A container that already has elements, or a launched preload task,
	    // ignores further calls until destroy clears them.
	    if (_layoutElements == null || _layoutElements.size() == 0) {
	    	if (_layoutContainerLoadThread == null) {
	    		if (Debug.LOGENABLED) {
	    			Log.i("LayoutContainer", "--Preload "+  ((this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") +" islayoutContainerLoadThreadNull : parent article ID ("+ _currentPage.getArticleIndex() +")  & page index ("+_currentPage.getIndexInArticle()+")");
	    		}
	    		// The page enters Loading and the container becomes Preloaded before any element
	    		// exists.
	    		_currentPage.getStatus().setState(Status.LoadState.Loading);
	    		_stateType = ILayoutPager.ComponentStateType.Preloaded;
	    		
	    		_snapArticleDirection = snapDirectionType;
	    		
	    		// Resets scale and origin for the new snap direction before elements are built.
	    		if (reinitBounds) {
	    			reinitBounds();
	    		}
	    			
	    		// A preview can only be sized once the parent has a width and computePadding has
	    		// produced a preview constraint.
	    		if (_parentBounds.size.width != 0 && _previewSize != null) {	
	    			initPreview(false);
	    		}
	    		
	    		// Spreads entered from the right start on their last page. With 3 pages the index
	    		// is 2, otherwise it is 0.
	    		_currentPageIndex = 0;
	    		
	    		if(snapDirectionType.equals(SnapDirectionType.RIGHT) && _currentPage instanceof Spread) {

	    			List<Page> pages = ((Spread) _currentPage).getPages();
	    			if(pages != null && pages.size() > 0){
	    				_currentPageIndex = ((Spread) _currentPage).getPages().size() - 1;
	    			}
	    		}
	    		
	    		// When resources are missing, no task is created. _resourcesListener calls preload
	    		// again once they arrive, and because the load task is still null that call
	    		// proceeds.
	    		if (_currentPage.getStatus().isResourcesAvailable()) {
	    			
	    			if (Debug.LOGENABLED) {
		    			Log.i("LayoutContainer", "--Preload "+  ((this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") +" isResourcesAvailable : parent article ID ("+ _currentPage.getArticleIndex() +")  & page index ("+_currentPage.getIndexInArticle()+")");
		    		}
	    			// The background element loader is only needed when the page has background
	    			// elements.
	    			if (_currentPage.getBackgroundElements().size() > 0) {
	    				_leBackgroundLoadThread = new LoadLEBackgroundThread("");
	    			}
	    			_layoutContainerLoadThread = new LayoutContainerOnlyLoadThread("");
	    			
	    			// On the UI thread the tasks go to the medium executor. From any other thread,
	    			// run() is called directly instead of handing them to the executor.
	    			if (Looper.getMainLooper() == Looper.myLooper()) {
	    				if (_leBackgroundLoadThread != null) {
	    					_leBackgroundLoadThread.executeOnExecutor(Executors.getMediumTaskExecutor());
	    				}
	    				_layoutContainerLoadThread.executeOnExecutor(Executors.getMediumTaskExecutor());
	    			}
	    			else {
	    				if (_leBackgroundLoadThread != null) {
	    					_leBackgroundLoadThread.run();
	    				}
	    				_layoutContainerLoadThread.run();
	    			}
	    		}
	    	}
	    }
	}

	
	/**
	 * Instantiate the LayoutElements and prepare the Canvas.
	 * The post load is called after this method through executors next step.
	 * 
	 * @param snapDirectionType Indicate the direction of the page to be filled, can occur to two values :
	 * {@link SnapDirectionType#LEFT} or {@link SnapDirectionType#RIGHT}.
	 */
	public void preload(SnapDirectionType snapDirectionType) {
		// Shortcut that always resets the bounds.
		preload(snapDirectionType, true);
	}

    
    /**
     * Initializes the view.
     */
	public void load() {
        // The spread page index is recomputed from the snap direction here as well, in case load
        // is called without a fresh preload.
        _currentPageIndex = 0;
        if(_snapArticleDirection.equals(SnapDirectionType.RIGHT) && _currentPage instanceof Spread){
        	final List<Page> pages= ((Spread) _currentPage).getPages();
        	if(pages != null && pages.size() > 0){
        		_currentPageIndex = ((Spread) _currentPage).getPages().size() - 1;
        	}
		}
        load(true);
	}

	
	/**
	 * With end true, the load step runs now if the preload finished, or is stored in _postLoad for
	 * the preload task to run later. With end false, it runs immediately regardless of preload
	 * state.
	 */
	public void load(boolean end) {
		
		if (Debug.LOGENABLED) {
			Log.i("LayoutContainer", "--Load "+  ((this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") +" : parent article ID ("+ _currentPage.getArticleIndex() +")  & page index ("+_currentPage.getIndexInArticle()+")");
		}
		_stateType = ILayoutPager.ComponentStateType.Loaded;
		if (end) {
			if (_preloaded) {
				_loadRunnable.run();
			}
			else {
				_postLoad = _loadRunnable;
			}
		}
		else {
			_loadRunnable.run();
		}
	}


    /*
     * ****************************************************************************
     * *****************************
     * ****************************************
     * LifeCycle
     * *****************************
     * ****************************************************************
     * ****************************************************************
     */
    public void start() {

        // Expects the main thread and prints a trace otherwise.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Thread.dumpStack();
        }

        if (_currentPage != null) {
            _currentPage.getStatus().setCurrentPage(true);
            if (Debug.LOGENABLED)
                Log.i("LayoutContainer", "--Start " + (this instanceof SubLayoutContainer ? "SublayoutContainer" : "LayoutContainer") + " : parent article ID ("
                        + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
        }

        // Started must be set before the elements exist, so that _loadRunnable knows to start them
        // when they are added later.
        _stateType = ILayoutPager.ComponentStateType.Started;

        // Pending actions and the started notification go out on every start call, even when the
        // elements are not added yet.
        launchPendingActions();

        performFinishedLEStarting(_layoutElements);

        // the laycontainer and contents are started
        _isStarted = true;

        // start the layout elements once, after they have been added
        if (_isLEAdded && !_isOnStartCalled) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.start();
            }
            _isOnStartCalled = true;

            // Marker channels can only be built once the elements have started.
            initMarkerChannels();
        }

        // Reflow detection is only active between start and unload.
        _reflowDetector.setReflowDetectorActivation(true);
    }


    /*
     * Pauses the loading thread and the layout elements when pages are about to change.
     */
    public void onPageTransitionStart() {

        // pause only acts on the main thread and resumes the task by itself 500 ms later.
        if (_layoutContainerLoadThread != null) {
            _layoutContainerLoadThread.pause();
        }

        // Locks the element list while pausing each element.
        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.pause();
            }
        }
    }


    /**
     * Detaches the page from display: it clears per-display state, removes each element from the
     * event well, unloads it, and resets bounds for the given direction. Elements stay in the list
     * until destroy.
     */
    public void unload(SnapDirectionType direction) {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            Thread.dumpStack();
        }
        _stateType = ILayoutPager.ComponentStateType.Unloaded;

        if (_currentPage != null) {
            _currentPage.getStatus().setCurrentPage(false);
            if (Debug.LOGENABLED)
                Log.i("LayoutContainer", "--Unload " + (this instanceof SubLayoutContainer ? "SublayoutContainer" : "LayoutContainer") + " : parent article ID ("
                        + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");

        }
        // Drops a pending load so it cannot run after the page has been unloaded.
        _postLoad = null;

        _snapArticleDirection = direction;

        // Allows the elements to be started again on the next start.
        _isOnStartCalled = false;

        removeBottomOffset();

        // Size and gesture listeners are display-specific and must be registered again after the
        // next start.
        _onPageSizeListener = null;

        _onCatchEventWellListeners.clear();

        EventWellLayout eventWell = EventWellLayout.getInstance(getContext());

        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                eventWell.removeViewToReceiveEvents(layoutElement.getEventWellListener());
                layoutElement.unload();
            }
        }

        // The stored direction decides where the content is placed when the bounds are reset.
        reinitBounds();

        // on notifie le mask pour qu'il puisse reinitialiser son focus (sur les
        // tables & AVPage) s'il en avait un
        if (_navigationMask != null) {
            _navigationMask.setCurrentFocus(null);
        }
        // Removes the reflow listener and stops detection until the next start.
        _reflowDetector.removeOnReflowListener();
        _reflowDetector.setReflowDetectorActivation(false);
    }


    /**
     * Releases everything tied to the page model. It cancels the tasks, removes and destroys the
     * elements, clears the flags and the previews, and finally drops the page itself.
     */
    @SuppressLint("NewApi")
    public void destroy() {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            Thread.dumpStack();
        }

        if (_glassPanView != null)
            _glassPanView.destroy();

        if (_currentPage != null) {
            _currentPage.getStatus().setState(Status.LoadState.None);
        }

        // Must run while _currentPage is still set, since it unsubscribes from that page's
        // settings and status.
        unregisterPageListener();

        _stateType = ILayoutPager.ComponentStateType.Destroyed;
        _preloaded = false;

        _postLoad = null;

        // Tasks are cancelled and set to null so a later preload can launch new ones.
        if (_layoutContainerLoadThread != null) {
            _layoutContainerLoadThread.cancel();
            _layoutContainerLoadThread = null;
        }
        if (_leBackgroundLoadThread != null) {
            _leBackgroundLoadThread.cancel();
            _leBackgroundLoadThread = null;
        }

        // call destroy on LEs
        for (LayoutElement<?> layoutElement : _layoutElements) {
            removeView(layoutElement);
            layoutElement.destroy();
        }

        _layoutElements.clear();
        _isLEAdded = false;

        if (_currentPage != null && Debug.LOGENABLED)
            Log.i("LayoutContainer", "--Destroy " + (this instanceof SubLayoutContainer ? "SublayoutContainer" : "LayoutContainer") + " : parent article ID ("
                    + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ")");
        // Interrupting the sleeping background thread makes it skip adding the background.
        if (_bakcgroundLoadThread != null)
            _bakcgroundLoadThread.interrupt();

        // Only PDF documents clear the preview image on destroy.
        if (_currentPage != null && _currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            setPreviewBitmap(null);
        }

        _isOnStartCalled = false;
        _isLoadedPreview = false;
        _isLEAdded = false;
        _isLELoaded = false;
        if (_taskPreview != null)
            _taskPreview.cancel();
        if (_taskProgressiveDownload != null)
            _taskProgressiveDownload.cancel();
        _taskPreview = null;
        _taskProgressiveDownload = null;

        // Cleared last, because the steps above still read the page.
        _currentPage = null;
    }


    /**
     * Three paths. With resources missing, a blurred preview is built for the glass pane. With a
     * cached preview, it is shown at once. Otherwise a preview is built in the background and then
     * cached and faded in for PDF, or shown in the glass pane for other documents.
     */
    @SuppressLint("NewApi")
    public void initPreview(boolean force) {

        // Runs once per model unless forced. _isLoadedPreview is set only after a background build
        // delivers a bitmap.
        if ((!_isLoadedPreview || force) && _currentPage != null) {

            if (_currentPage.getStatus().isResourcesAvailable() == false) {
                if (_taskProgressiveDownload == null) {

                    _taskProgressiveDownload = new Task<Object, Bitmap>(null) {

                        @Override
                        public Bitmap doInBackground() {
                            Bitmap img = null;
                            if (!isCancelled()) {
                                Bitmap thumbBitmap;
                                // PDF documents use the thumbnail file, other documents the
                                // preview file.
                                if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                                    thumbBitmap = getThumbnailBitmap();
                                } else {
                                    thumbBitmap = getPreviewBitmap();
                                }

                                try {
                                    if (thumbBitmap != null) {
                                        if (!isCancelled()) {
                                            // Blurs with radius 2. If memory runs out, the
                                            // unblurred thumbnail is used instead.
                                            img = BitmapUtils.fastblur(LayoutContainer.this.getContext(), thumbBitmap, 2);
                                        }
                                    }
                                } catch (OutOfMemoryError ome) {
                                    ome.printStackTrace();
                                    img = thumbBitmap;
                                }
                            }
                            return img;
                        }

                        @Override
                        public void postExecute(Bitmap result) {
                            // The blurred image is shown only if resources are still missing when
                            // the task ends.
                            if (!_currentPage.getStatus().isResourcesAvailable() && _glassPanView != null && result != null) {
                                _glassPanView.showGlassPan(result, 0);
                            }
                        }
                    };
                    _taskProgressiveDownload.executeOnExecutor(Executors.getMultipleExecutor());
                }

            } else {
                // Previews are cached per article index under a "preview-" key.
                Bitmap backgroundImage = BitmapCache.getInstance(getContext()).get("preview-" + _currentPage.getArticleIndex());
                if (backgroundImage != null) {

                    // Resets the alpha left by an earlier fade-in. setAlpha needs API 11.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        _backGroundThumbView.setAlpha(1f);
                    }
                    setPreviewBitmap(backgroundImage);
                } else {
                    // in pdf mode the preview is only built here when the page
                    // has a concatenated preview
                    if (_taskPreview == null && (_currentPage.getReaderSettings().getDocumentType() != Constants.AVEDocumentType.AVEDocumentTypePdf ||
                            _currentPage.hasConcatPreview())) {
                        _taskPreview = new Task<Object, Bitmap>(null) {

                            @Override
                            public Bitmap doInBackground() {
                                Bitmap backgroundImage = getPreviewBitmap();
                                if (backgroundImage != null) {
                                    // Large previews are scaled down when the screen is small. A
                                    // 4096 px image on a 1920 px screen gets scale 2048/4096 =
                                    // 0.5, so its longer side becomes 2048.
                                    int maxSize = Math.max(backgroundImage.getWidth(), backgroundImage.getHeight());
                                    Point screenSize = DeviceUtils.getDisplaySize(LayoutContainer.this.getContext());
                                    int maxScreenSize = Math.max(screenSize.x, screenSize.y);

                                    if (maxSize > 2048 && maxScreenSize < 2048) {
                                        float scale = 2048f / ((float) maxSize * 1.0f);
                                        backgroundImage = Bitmap.createScaledBitmap(backgroundImage, (int) (backgroundImage.getWidth() * scale), (int) (backgroundImage.getHeight() * scale), true);
                                    }

                                }
                                // The thumbnail is the fallback when no preview could be read.
                                if (backgroundImage == null) {
                                    backgroundImage = getThumbnailBitmap();
                                }

                                return backgroundImage;
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void postExecute(Bitmap backgroundImage) {
                                if (backgroundImage != null) {
                                    // For PDF documents the bitmap is cached and faded in over 300
                                    // ms. Other documents show it in the glass pane with the
                                    // timeout from the settings.
                                    if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                                        BitmapCache.getInstance(LayoutContainer.this.getContext()).put("preview-" + _currentPage.getArticleIndex(), backgroundImage);
                                        setPreviewBitmap(backgroundImage);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            _backGroundThumbView.setAlpha(0f);
                                            _backGroundThumbView.animate().alpha(1).setDuration(300);
                                        }
                                    } else {
                                        if (_glassPanView != null)
                                            _glassPanView.showGlassPan(backgroundImage, _currentPage.getReaderSettings().getGlassPanTimeOut());
                                    }

                                    // Marks the preview as delivered, so later non-forced calls
                                    // skip it.
                                    _isLoadedPreview = true;

                                }
                            }
                        };
                        _taskPreview.executeOnExecutor(Executors.getMultipleExecutor());
                    }
                }

            }
        }

        // PDF pages keep the thumbnail view transparent behind the image.
        if (_currentPage != null && _currentPage.getReaderSettings() != null) {
            if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                _backGroundThumbView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    /**
     * Uses the preview file, or the thumbnail when the preview path is missing or the file does
     * not exist. The path may hold several files, which are concatenated. Only a first file ending
     * in .jpg or .png is read. The configured preview resolution is passed on when both of its
     * sides are non-zero.
     */
    public Bitmap getPreviewBitmap() {
        Bitmap backgroundImage = null;
        if (_currentPage == null)
            return backgroundImage;

        try {
            String previewPath = _currentPage.getPreviewFilePath();
            if (previewPath == null || !new File(previewPath).exists()) {
                previewPath = _currentPage.getThumbnailFilePath();
            }

            if (previewPath != null) {
                List<String> previews = SpreadHelper.splitString(previewPath);
                if ((previews.get(0).endsWith(".jpg") || previews.get(0).endsWith(".png"))) {
                    if (_currentPage.getReaderSettings() != null) {
                        Point resolution = _currentPage.getReaderSettings().getPreviewsResolution();
                        if (resolution != null && resolution.x != 0 && resolution.y != 0) {

                            backgroundImage = SpreadHelper.concatBitmaps(previews, _previewSize, _currentPage.getReaderSettings().getPreviewsResolution());

                        } else {
                            backgroundImage = SpreadHelper.concatBitmaps(previews, _previewSize);
                        }

                    } else {
                        backgroundImage = SpreadHelper.concatBitmaps(previews, _previewSize);
                    }
                }
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            // On OutOfMemoryError the whole bitmap cache is emptied and null is returned.
            BitmapCache.getInstance(getContext()).clear();
        } catch (Exception e) {
            Log.e("LayoutContainer ", "getPreviewBitmap : " + e);
        }
        return backgroundImage;
    }


    /**
     * Concatenates the thumbnail files named in the page's thumbnail path, sized by the current
     * preview constraint. It returns null when there is no page or no path.
     */
    public Bitmap getThumbnailBitmap() {
        Bitmap result = null;
        if (_currentPage != null && _currentPage.getThumbnailFilePath() != null) {
            List<String> thumbs = SpreadHelper.splitString(_currentPage.getThumbnailFilePath());
            result = SpreadHelper.concatBitmaps(thumbs, _previewSize);
        }
        return result;
    }


    public HashMap<String, LayoutElement<?>> getChildrenCollection() {
        return _childrenCollection;
    }


    private void optimizationBackground() {
        boolean findedFirstPDF = false;
        LEPDFDescription lastBackground = null;
        LEPDFDescription newBackground = null;

        if (_optimisationBackground != null) {
            lastBackground = _optimisationBackground.getLayoutElementDescription();
        }

        for (LayoutElementDescription layoutELementDesc : _currentPage.getLayoutElements()) {
            if (layoutELementDesc instanceof LEPDFDescription) {
                if (!findedFirstPDF) {
                    findedFirstPDF = true;
                    newBackground = (LEPDFDescription) layoutELementDesc;
                }
            }
        }
        if (newBackground != null && (lastBackground == null || !newBackground.getID().contentEquals(lastBackground.getID()))) {
            if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            }
        } else {
            _forceLoadBackground = false;
        }

    }


    /**
     * Only for PDF spreads in portrait that are not in Fit mode. The index moves by one and is
     * clamped, so moving forward from the last of 3 pages stays on index 2, runs no animation and
     * returns false.
     */
    public boolean changePage(boolean goToForward, final AnimationMultipleListener listener) {
        boolean hasChangedPage = false;

        if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf
                && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && _currentPage instanceof Spread) {
            if (_currentPage.getReaderSettings().getPageDisplay() != Constants.PageDisplay.PageDisplayFit) {
                Spread spread = (Spread) _currentPage;
                int pageIndexInSpread = getCurrentPageIndexInSpread();
                _currentPageIndex = 0;
                if (goToForward) {
                    _currentPageIndex = Math.min(pageIndexInSpread + 1, spread.getPages().size() - 1);
                } else {
                    _currentPageIndex = Math.max(pageIndexInSpread - 1, 0);
                }

                // animate only when the page index in the spread changes
                if (_currentPageIndex != pageIndexInSpread) {
                    // Touch events are disabled during the move and re-enabled when the animation
                    // ends.
                    EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
                    eventWell.desactivate();
                    Constants.Rect viewToRect = getRelativePageBoundsInSpread(_currentPageIndex);
                    // Tiling stops before the move. The element list is the one rendering tiles.
                    stopPDFTile();
                    getAnimationsManager().startAnimationMoveToRect(viewToRect, 1.0d);
                    AnimationMultipleListener animationMutlipleListener = new AnimationMultipleListener() {

                        @Override
                        public void onAnimationMultipleStopped(Object sender) {
                        }

                        @Override
                        public void onAnimationMultipleStarted(Object sender) {
                        }

                        @Override
                        public void onAnimationMultipleEnded(Object sender) {
                            getAnimationsManager().setAnimationMultipleListener(null);
                            EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
                            eventWell.activate();
                        }

                        @Override
                        public void onAnimationMultipleChanged(Object sender, float[] parsedValues) {
                        }
                    };
                    getAnimationsManager().setAnimationMultipleListener(animationMutlipleListener);
                    hasChangedPage = true;
                    // Reports the new index right away rather than when the animation ends.
                    notifyPageIndexChangeListener(_currentPageIndex);
                }
            }
        }

        return hasChangedPage;
    }


    /**
     * In portrait, for a PDF spread not in Fit mode, moves to the given page inside the spread,
     * with or without animation. In other orientations it only records the index for PDF spreads.
     */
    public boolean goToPage(int pageIndex, final AnimationMultipleListener listener, boolean animate) {
        boolean hasChangedPage = false;

        if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf
                && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            if (_currentPage instanceof Spread
                    && _currentPage.getReaderSettings().getPageDisplay() != Constants.PageDisplay.PageDisplayFit) {
                Spread spread = (Spread) _currentPage;
                _currentPageIndex = pageIndex;

                // An index past the last page changes nothing and returns false. The index itself
                // was still stored above.
                if (spread.getPages().size() > _currentPageIndex) {
                    EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
                    eventWell.desactivate();
                    Constants.Rect viewToRect = getRelativePageBoundsInSpread(_currentPageIndex);
                    stopPDFTile();
                    AnimationMultipleListener animationMutlipleListener = new AnimationMultipleListener() {

                        @Override
                        public void onAnimationMultipleStopped(Object sender) {
                        }

                        @Override
                        public void onAnimationMultipleStarted(Object sender) {
                        }

                        @Override
                        public void onAnimationMultipleEnded(Object sender) {
                            getAnimationsManager().setAnimationMultipleListener(null);
                            EventWellLayout eventWell = EventWellLayout.getInstance(getContext());
                            eventWell.activate();
                            if (listener != null) {
                                listener.onAnimationMultipleEnded(sender);
                            }
                        }

                        @Override
                        public void onAnimationMultipleChanged(Object sender, float[] parsedValues) {
                        }
                    };
                    // The caller's listener is only told when the move ends.
                    animateGoToPageInSpread(animate, viewToRect, animationMutlipleListener);
                    hasChangedPage = true;
                }
            }
        } else if (_currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf && _currentPage instanceof Spread) {
            // update page index in spread when the orientation changes
            Spread currentSpread = (Spread) _currentPage;
            // Outside portrait only the stored index changes, and only when it is within the
            // spread.
            if (currentSpread.getPages().size() > pageIndex) {
                _currentPageIndex = pageIndex;
            }
        }
        return hasChangedPage;
    }


    /**
     * The non-animated path passes a duration argument of 1, so the move completes almost at once.
     * Listeners are notified either way.
     */
    private void animateGoToPageInSpread(boolean animate, Constants.Rect viewToRect, final AnimationMultipleListener listener) {
        getAnimationsManager().setAnimationMultipleListener(listener);
        if (animate) {
            getAnimationsManager().startAnimationMoveToRect(viewToRect, 1.0d);
        } else {
            getAnimationsManager().startAnimationMoveToRect(viewToRect, 1.0d, 1);
        }
        notifyPageIndexChangeListener(_currentPageIndex);
    }


    /**
     * Runs on BackgroundLoadThread. Bounds, preload and tile preload all happen off the UI thread
     * and require _optimisationBackground to be set.
     */
    protected void loadBackground() {

        _forceLoadBackground = false;
        _optimisationBackground.initBounds();
        _optimisationBackground.preload();
        _optimisationBackground.preloadTiles();

    }


    /**
     * addView throws when the child already has a parent, so the view is removed first and then
     * added again.
     */
    protected void addBackground() {
        removeView(_optimisationBackground);
        addView(_optimisationBackground);
        _optimisationBackground.invalidate();
        _loadedBackground = true;
    }


    /*
     * ****************************************************************************
     * *****************************
     * ****************************************
     * LifeCycle
     * *****************************
     * ****************************************************************
     * ****************************************************************
     */
    public void onPause() {
        // Forwards the activity pause to every element while holding the list lock.
        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.onActivityPause();
            }
        }
    }


    public void onResume() {
        // A container hidden with GONE becomes visible again on resume.
        if (this.getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        synchronized (_layoutElements) {
            for (LayoutElement<?> layoutElement : _layoutElements) {
                layoutElement.onActivityResume();
            }
        }

    }


    /**
     * Keeps only the latest debug zone.
     */
    public void setDebugReadingMotion(Constants.Rect rz) {
        _debugZone.clear();
        _debugZone.add(rz);
    }


	// Dessine une zone (coordonnées relatives) à l'écran, avec un remplissage optionnel (fillColor > -1)
	private void drawZone(Canvas canvas, Constants.Rect zone, int color, int fillColor) {
		// fillColor above -1 draws a filled rectangle first. Colour ints with an alpha of 128 or
		// more are negative in Java, so such colours skip the fill.
		if (zone != null) {
			Constants.Rect zoneWithScale = computeRelativeRectToScreen(zone, getScale());
			if (fillColor > -1) {
				_paintDebug.setColor(fillColor);
				_paintDebug.setStyle(Paint.Style.FILL);
				canvas.drawRect((float) zoneWithScale.origin.x, (float) zoneWithScale.origin.y,
						(float) (zoneWithScale.origin.x + zoneWithScale.size.width),
						(float) (zoneWithScale.origin.y + zoneWithScale.size.height), _paintDebug);
			}
			_paintDebug.setColor(color);
			_paintDebug.setStyle(Paint.Style.STROKE);
			canvas.drawRect((float) zoneWithScale.origin.x, (float) zoneWithScale.origin.y,
					(float) (zoneWithScale.origin.x + zoneWithScale.size.width),
					(float) (zoneWithScale.origin.y + zoneWithScale.size.height), _paintDebug);
		}
	}


	/**
	 * Does nothing here. initializeForParallax calls it at each scroll step, and enableQuality
	 * runs 50 ms after the last step.
	 */
	public void disableQuality() {}


	public void enableQuality() {}


	/**
	 * Reapplies the current parent bounds, which resets scale, origin and padding.
	 */
	public void reinitBounds() {
		initBounds(_parentBounds);
	}


	/**
	 * Resets origin and scale to the parent bounds, recomputes padding and places the content by
	 * snap direction. Zero-sized parent bounds change nothing, but onBoundsInitialized still runs.
	 */
	public void initBounds(Constants.Rect parentBounds) {
		if (_currentPage != null) {
			if (parentBounds.size.width > 0 && parentBounds.size.height > 0) {
				_parentBounds = parentBounds;
				getParentBoundsInScreenUpdate();
				// Starts from the parent rectangle at scale 1 before the padding code resizes the
				// bounds.
				_bounds.origin.x = 0;
				_bounds.origin.y = 0;
				_bounds.size.width = _parentBounds.size.width;
				_bounds.size.height = _parentBounds.size.height;
				_parentScale = 1;
				_scale = 1;
				_isOriginalSize = true;
				if (_bounds.size.width != 0 && _currentPage != null) {
					computePadding();
				}
				// Except in content mode 1, a RIGHT snap shows the far end of the scroll area.
				// With a limit width of 3000 and a parent width of 1000, the origin becomes -2000.
				// BOTTOM does the same vertically.
				int pageContentMode = _currentPage.getPageContentMode();
				if (pageContentMode != 1) {
					// Positionne le contenu selon la direction de snap de l'article
					if (_snapArticleDirection.equals(SnapDirectionType.RIGHT)) {
						_bounds.origin.x = -(_scrollLimit.size.width - _parentBounds.size.width);
					} else if (_snapArticleDirection.equals(SnapDirectionType.BOTTOM)) {
						_bounds.origin.y = -(_scrollLimit.size.height - _parentBounds.size.height);
					}
				}
				// Flipped sub layout pages start at their far end: vertically when vertical,
				// otherwise horizontally.
				if (_currentPage instanceof LESubLayoutPageDescription) {
					LESubLayoutPageDescription curSubPage = (LESubLayoutPageDescription) _currentPage;
					if (curSubPage.isFlipped()) {
						if (curSubPage.isVertical()) {
							_bounds.origin.y = -(_bounds.size.height - _parentBounds.size.height);
						} else {
							_bounds.origin.x = -(_bounds.size.width - _parentBounds.size.width);
						}
					}
				}
				// Layout params and the visible rectangle are refreshed before each element
				// recomputes its own bounds.
				updateBounds();
				for (LayoutElement<?> layoutElement : _layoutElements) {
					layoutElement.initBounds();
				}
				_isInitializedBounds = true;
			}
			onBoundsInitialized();
		}
	}


	protected void onBoundsInitialized() {
		initMarkerChannels();
	}


	/**
	 * Marker channels are only built once the parent has a width and the container is Loaded or
	 * Started. The parent must be a LayoutPagerPage.
	 */
	protected void initMarkerChannels() {
		if (_parentBounds.size.width > 0 && (_stateType == ILayoutPager.ComponentStateType.Loaded
				|| _stateType == ILayoutPager.ComponentStateType.Started)) {
			((LayoutPagerPage) getParent()).initMarkerChannels();
		}
	}


	/**
	 * Chooses the display mode, optionally fits the best layout first, then runs the matching
	 * padding computation and applies the result as view padding.
	 */
	protected void computePadding() {
		_pageDisplayMode = Constants.PageDisplay.PageDisplayDefault;
		_pageVerticalPadding = 0;
		_pageHorizontalPadding = 0;
		_pageDisplayMode = _currentPage.getReaderSettings().getPageDisplay();
		int pageContentMode = _currentPage.getPageContentMode();
		// Mode d'affichage par défaut déduit du mode de contenu de la page
		if (_pageDisplayMode == null || _pageDisplayMode == Constants.PageDisplay.PageDisplayDefault) {
			if (pageContentMode == 0) {
				_pageDisplayMode = Constants.PageDisplay.PageDisplayFill;
			} else if (pageContentMode == 1) {
				_pageDisplayMode = Constants.PageDisplay.PageDisplayFillWithoutScroll;
			} else if (pageContentMode == 2) {
				_pageDisplayMode = Constants.PageDisplay.PageDisplayFit;
			} else if (pageContentMode == 5) {
				_pageDisplayMode = Constants.PageDisplay.PageDisplayFullscreen;
			}
		}
		// && binds tighter than ||. PDF documents whose mode is still null or Default get
		// SmartFitCenter. Other documents in that case get Fill.
		if (_pageDisplayMode != null && _pageDisplayMode != Constants.PageDisplay.PageDisplayDefault
				|| _currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
			if (_pageDisplayMode == null || _pageDisplayMode == Constants.PageDisplay.PageDisplayDefault) {
				_pageDisplayMode = Constants.PageDisplay.PageDisplaySmartFitCenter;
			}
		} else {
			_pageDisplayMode = Constants.PageDisplay.PageDisplayFill;
		}
		// Without a best layout, the padding code works against the current bounds.
		Constants.Rect container = _bounds;
		_isFited = false;
		_isFilled = false;
		_enableHorizontalPaddingDraw = false;
		_enableVerticalPaddingDraw = false;
		_disableFillPadding = false;
		// Skipped for content mode 2. When a best layout with a non-zero size exists, it is fitted
		// into the parent first and the fitted rectangle becomes the container the page is then
		// placed in.
		if (_currentPage.getReaderSettings().isFitInBestLayout() && pageContentMode != 2) {
			LayoutDescription layouts = _currentPage.getBestLayout(getContext());
			if (layouts != null && layouts.getSize().width != 0 && layouts.getSize().height != 0) {
				_isFited = true;
				container = computePaddingDisplayFit(new Constants.Rect(0, 0, layouts.getSize().width,
						layouts.getSize().height), _parentBounds);
				_pageContainer = new Constants.Rect(container);
				_pageContainer.origin.x = _bestLayoutHorizontalPadding;
				_pageContainer.origin.y = _bestLayoutVerticalPadding;
				_initalPageContainer = new Constants.Rect(_pageContainer);
			}
		}
		_spreadCanSnap = false;
		_enableCache = false;
		// A display mode not listed here falls back to SmartFitCenter.
		switch (_pageDisplayMode) {
			case PageDisplayFill:
				computePaddingDisplayFill(new Constants.Rect(0, 0, _currentPage.getSize().width,
						_currentPage.getSize().height), container, true);
				break;
			case PageDisplayFit:
				computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width,
						_currentPage.getSize().height), container);
				break;
			case PageDisplaySmartFit:
				computePaddingSmartFit(container, false);
				break;
			case PageDisplaySmartFitCenter:
				computePaddingSmartFit(container, true);
				break;
			case PageDisplaySmartFill:
				computePaddingSmartFill(container);
				break;
			case PageDisplayFillWithoutScroll:
				computePaddingDisplayFill(new Constants.Rect(0, 0, _currentPage.getSize().width,
						_currentPage.getSize().height), container, false);
				break;
			case PageDisplayFullscreen:
				computePaddingDisplayFullscreen();
				break;
			default:
				computePaddingSmartFit(container, true);
				break;
		}
		// View padding is applied before the content sizes are cached, since those sizes subtract
		// the scaled padding.
		applyPadding();
		_contentWidth = getContentWidth();
		_contentHeight = getContentHeight();
	}

	
	
	public Constants.Rect getPageContainer() {
		return _pageContainer;
	}

	
	public void setPageContainer(Constants.Rect pageContainer) {
		_pageContainer = pageContainer;
	}


	
	/**
	 * Splits the bounds into left and right padding around the scaled page width, and top and
	 * bottom padding around its height. With bounds 1200 wide, a page 500 wide, fit scale 2, scale
	 * 1 and left padding 100, the right padding is 1200 - 1000 - 100 = 100.
	 */
	public void applyPadding() {
		if (_currentPage != null) {
			// Content mode 5 has no padding at all.
			if (_currentPage.getPageContentMode() != 5) {
				double l = _pageHorizontalPadding;
				l *= getScale();
				_cacheLeft = (int) Math.round(l);
				double r = Math.round(_bounds.size.width) - Math.round(_currentPage.getSize().width * _screenFitScale * getScale()) - _cacheLeft;
				double p = _pageVerticalPadding;
				p *= getScale();
				int pl =  (int) Math.round(p);
				double hb = Math.round(_bounds.size.height) - Math.round(_currentPage.getSize().height * _screenFitScale * getScale()) - pl;

				_cacheRight = (int)Math.round(r);
				setPadding(_cacheLeft, pl, (int)Math.round(r), (int)Math.round(hb));
			} else {
				setPadding(0, 0, 0, 0);
			}
		}
	}


	/**
	 * Fits pages that have no layout size and a ratio within half to double the container ratio,
	 * and pages smaller than their layout. Otherwise it scales against the layout's shorter side
	 * and pads the remaining space. The scroll limit finally matches the bounds.
	 */
	private void computePaddingSmartFill(Constants.Rect container) {
		double pageWidth = _currentPage.getSize().width;
		double pageHeight = _currentPage.getSize().height;

		double screenRatio = container.size.width * 1.0 / container.size.height;
		double pageRatio = pageWidth * 1.0 / pageHeight;
		
		LayoutDescription l = _currentPage.getParentLayout().getLayoutDescription();
		double layoutWidth = l.getSize().width;
		double layoutHeight = l.getSize().height;

		// With a container ratio of 0.56, page ratios between 0.28 and 1.12 are fitted.
		if ((layoutWidth == 0 || layoutHeight == 0) && (pageRatio < 2 * screenRatio) && (pageRatio > screenRatio / 2)) {
			computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), container);
		} else if (layoutWidth >= pageWidth && layoutHeight >= pageHeight) {
			computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), container);
			
		} else {
			if (layoutHeight > 0) {
				// For a landscape layout, the fit scale is the bounds height over the layout
				// height, so a height of 1000 against 800 gives 1.25. The page is centred
				// horizontally with equal padding on both sides.
				if (layoutHeight < layoutWidth) {
					/* La ration du layout est horizontal, donc on prend la hauteur comme base de calcul */
					
					_screenFitScale = _bounds.size.height * 1.0f / layoutHeight;
	
					// On calcul la taille de notre image en fonction du screenFitScale.
					double newWidth = _screenFitScale * pageWidth ;
					double newHeight = _screenFitScale * pageHeight;
	
					_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidth, false);
	
					/**
					 * Redimensionnement de la view
					 */
					_pageVerticalPadding = 0;
					_pageHorizontalPadding = (_parentBounds.size.width - newWidth) / 2;
					
					double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;
					_bounds.size.height = newHeight; 
					_bounds.size.width = newGlobalPageWidth; 
				} else {
					/* la ratio du layout est vertical, donc on prend la largueur comme base de calcul */
					
					_screenFitScale = _bounds.size.width * 1.0f / layoutWidth;
	
					// On calcul la taille de notre image en fonction du screenFitScale.
					double newWidth = _screenFitScale * pageWidth ;
					double newHeight = _screenFitScale * pageHeight;
	
					// For a portrait layout, the fit scale is the bounds width over the layout
					// width.
					_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidth, false);
	
					/**
					 * Redimensionnement de la view
					 */
					double newTheoricalLayoutHeight = layoutHeight * _screenFitScale; 
					// The vertical padding is the full height left after the scaled layout height,
					// not halved, and it is added on both sides of the new height.
					_pageVerticalPadding = _bounds.size.height - newTheoricalLayoutHeight;
					_pageHorizontalPadding = 0;
					
					double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;
					double newGlobalPageHeight = newHeight + 2 * _pageVerticalPadding;
					_bounds.size.height = newGlobalPageHeight; 
					_bounds.size.width = newGlobalPageWidth; 
				}
			} else {
				// Layout height is 0 here. A layout narrower than the bounds sets the fit scale to
				// layoutWidth / boundsWidth. Otherwise the page falls back to Fill.
				if (layoutWidth < _bounds.size.width) {
					_screenFitScale = 1.0f * layoutWidth / _bounds.size.width;
	
					// On calcul la taille de notre image en fonction du screenFitScale.
					double newWidth = layoutWidth ;
					double newHeight = _screenFitScale * pageHeight;
	
					_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidth, false);
	
					/**
					 * Redimensionnement de la view
					 */
					
					_pageVerticalPadding = 0;
					_pageHorizontalPadding = (_parentBounds.size.width - newWidth) / 2;
					
					double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;
					_bounds.size.height = newHeight; 
					_bounds.size.width = newGlobalPageWidth; 
				} else {
					computePaddingDisplayFill(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), _bounds, true);
				}
			}
		}

		// Scrolling is limited to exactly the computed bounds.
		_scrollLimit.origin.x = _bounds.origin.x;
		_scrollLimit.origin.y = _bounds.origin.y;
		_scrollLimit.size.width = _bounds.size.width;
		_scrollLimit.size.height = _bounds.size.height;
	}


	/**
	 * Fits single pages, or spreads when the container is landscape. Portrait spreads are sized so
	 * they can snap page by page. Nothing happens before the bounds have a width.
	 */
	private void computePaddingSmartFit(Constants.Rect container, boolean center) {
			if (_bounds.size.width != 0) { 
				// A landscape container, a non-spread page or an empty spread all use plain Fit.
				if (container.size.width > container.size.height || !(_currentPage instanceof Spread) || ((Spread) _currentPage).getPages().size() <= 0) {
					computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), container);
				} else {
					_spreadCanSnap = true;
					// Retourne l'objet au position normale
					_bounds.origin.x = 0;
					_bounds.origin.y = 0;
	
					// Cas où la première page est plus horizontale que la zone parente
					if (( (Spread) _currentPage).getPages().get(0).getSize().width / ( (Spread) _currentPage).getPages().get(0).getSize().height > _parentBounds.size.width / _parentBounds.size.height) {
	
						// When the first page is wider in ratio than the parent, all pages are
						// laid side by side. The fit scale is chosen so each page, on average,
						// takes one parent width, and the page is centred vertically.
						_enableCache = false;
						
						// Les pages sont affichées en largeur.
						
						double newPageWidth = 0;
						
						for (Page p : ((Spread) _currentPage).getPages()) {
							newPageWidth += p.getSize().width;
						}
						
						// With a parent width of 1000, 2 pages and a total width of 1600, the
						// scale is 2000/1600 = 1.25, so the spread spans two screens.
						_screenFitScale = _parentBounds.size.width * ((Spread) _currentPage).getPages().size() / newPageWidth;

						_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) (_screenFitScale * newPageWidth), false);

						double newPageHeight = _screenFitScale * ((Spread) _currentPage).getSize().height;
						_pageVerticalPadding = (_bounds.size.height - newPageHeight) / 2;
						_pageHorizontalPadding = 0;
						_bounds.size.height = _parentBounds.size.height;
						_bounds.size.width = _screenFitScale * newPageWidth;
					} else if (center) {
						// Centred mode: the height fills the parent and the first page is centred
						// horizontally. With a height of 1000, spread height 800 and first page
						// width 600, the scale is 1.25, the page is 750 wide and the padding is
						// 125.
						_enableCache = true;
						double newPageHeight = _bounds.size.height;
	
						_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) newPageHeight, false);
	
						_screenFitScale = newPageHeight / ((Spread) _currentPage).getSize().height;

						double newFirstPageWidth = _screenFitScale * ((Spread) _currentPage).getPages().get(0).getSize().width;
	
						_pageVerticalPadding = 0;
						_pageHorizontalPadding = (_parentBounds.size.width - newFirstPageWidth) / 2;
						// The padding is dropped to 0 when the whole scaled spread is wider than
						// the parent.
						if (newFirstPageWidth < _parentBounds.size.width) {
							if (_screenFitScale * _currentPage.getSize().width > _parentBounds.size.width) {
								_pageHorizontalPadding = 0;

							}
						}
						
		
						double newGlobalPageWidth = _screenFitScale * ((Spread) _currentPage).getSize().width + 2 * _pageHorizontalPadding;
						
						_bounds.size.height = newPageHeight;
						_bounds.size.width = newGlobalPageWidth;
					} else {
						// Non-centred mode keeps the whole leftover width as padding, not halved.
						double newPageHeight = _bounds.size.height;
						
						_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) newPageHeight, false);
						
						_screenFitScale = newPageHeight / ((Spread) _currentPage).getSize().height;
		
						double newFirstPageWidth = _screenFitScale * ((Spread) _currentPage).getPages().get(0).getSize().width;
	
						_pageVerticalPadding = 0;
						_pageHorizontalPadding = _parentBounds.size.width - newFirstPageWidth;
						
						
		
						double newGlobalPageWidth = _screenFitScale * ((Spread) _currentPage).getSize().width + 2 * _pageHorizontalPadding;
						
						_bounds.size.height = newPageHeight;
						_bounds.size.width = newGlobalPageWidth;
					}
				}
	
				_scrollLimit.origin.x = _bounds.origin.x;
				_scrollLimit.origin.y = _bounds.origin.y;
				_scrollLimit.size.width = _bounds.size.width;
				_scrollLimit.size.height = _bounds.size.height;
			}
	}



	/**
	 * Fullscreen has no padding, no padding drawing and fit scale 1.
	 */
	protected void computePaddingDisplayFullscreen() {
		_enableHorizontalPaddingDraw = false;
		_enableVerticalPaddingDraw = false;
		_pageVerticalPadding = 0;
		_pageHorizontalPadding = 0;
		_screenFitScale = 1;
	}


    /**
     * Scales the page to cover the container on its limiting axis and may add best-layout scroll
     * padding. It then places the page by its alignment and sets the scroll limit. isListening
     * false corresponds to FillWithoutScroll.
     */
    protected void computePaddingDisplayFill(Constants.Rect pageBounds, Constants.Rect containerBounds, boolean isListening ) {
        // An unmeasured container leaves every value untouched.
        if (containerBounds.size.width == 0) {
            return;
        }

        double top = 0;
        double left = 0;

        _verticalScrollPadding = 0.0;
        _horizontalScrollPadding = 0.0;
        boolean landscapePhone = false;
        double pageWidth = pageBounds.size.width;
        double pageHeight = pageBounds.size.height;
        // Container sizes are rounded before the ratio comparisons below.
        double containerWidth = Math.round(containerBounds.size.width);
        double containerHeight = Math.round(containerBounds.size.height);

        // Best-layout padding from computePaddingDisplayFit is kept. Otherwise the page padding
        // restarts at zero.
        if (!_currentPage.getReaderSettings().isFitInBestLayout()) { // reinit padding
            _pageVerticalPadding = 0.0;
            _pageHorizontalPadding = 0.0;
        }

        _bounds.origin.x = 0.0;
        _bounds.origin.y = 0.0;
        _screenFitScale = 1.0;

        double newWidthPage;
        double newHeightPage;
        // Ratios are compared rounded to two decimals. A container ratio of 0.56 against a page
        // ratio of 0.71 takes the height-fill branch, so the page ends wider than the container
        // and scrolls horizontally.
        if (Math.round(containerWidth / containerHeight * 100.0) / 100.0F > Math.round(pageWidth / pageHeight * 100.0) / 100.0F
                || (Math.round(containerWidth / containerHeight * 100.0) / 100.0F == Math.round(pageWidth / pageHeight * 100.0) / 100.0F
                && _enableHorizontalPaddingDraw)) {
            // the page fills the container width
            newWidthPage = containerWidth;
            // landscapePhone marks this width-fill branch for the equal-ratio case below.
            landscapePhone = true;
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidthPage,
                    false);
            _screenFitScale = newWidthPage / pageWidth;
            newHeightPage = _screenFitScale * pageHeight;
            _bounds.size.height = newHeightPage;
            // The scroll limit covers the container height and the current bounds width.
            _scrollLimit.size.height = Math.round(containerHeight);
            _scrollLimit.size.width = Math.round(_bounds.size.width);

        } else {
            // the page fills the container height
            newHeightPage = containerHeight;
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT,
                    (int) newHeightPage, false);
            _screenFitScale = newHeightPage / pageHeight;
            newWidthPage = _screenFitScale * pageWidth;
            _bounds.size.width = newWidthPage;
            _scrollLimit.size.height = Math.round(_bounds.size.height);
            _scrollLimit.size.width = Math.round(containerWidth);
        }

        // For equal rounded ratios, one bounds side is snapped to the parent size to absorb
        // rounding.
        if (Math.round(containerWidth / containerHeight * 100.0) / 100.0F == Math.round(pageWidth / pageHeight
                * 100.0) / 100.0F) {

            if (_enableHorizontalPaddingDraw || landscapePhone) {
                _bounds.size.width = _parentBounds.size.width;
            } else {
                _bounds.size.height = _parentBounds.size.height;
            }
        }
        _isFilled = true;
        // Vertical best-layout padding is only added when the container is wider in ratio than the
        // page. When the padded page is taller than the parent, half the padding goes on top.
        // Otherwise the page is padded to centre it.
        if (_enableVerticalPaddingDraw && Math.round(containerWidth / containerHeight * 100.0) / 100.0F > Math.round(pageWidth / pageHeight * 100.0) / 100.0F) { // height
                                                                                                                                                               // padding
            newHeightPage = newHeightPage + _bestLayoutVerticalPadding;
            if (newHeightPage > _parentBounds.size.height) {
                _verticalScrollPadding = _bestLayoutVerticalPadding;
                top = _verticalScrollPadding / 2.0;

            } else {
                _isFillSmaller = true;
                _pageVerticalFillPadding = (newHeightPage - _parentBounds.size.height)
                        / 2.0;
                // The fill padding is zero or negative here, so the top is the best-layout padding
                // reduced by half of the shortfall.
                top = _bestLayoutVerticalPadding + _pageVerticalFillPadding;
                _verticalScrollPadding = top;
                _initVerticalScrollPadding = top;
            }

            _bounds.size.height = _bounds.size.height + _verticalScrollPadding;

            // Without listening, the scroll height is the container plus the scroll padding on
            // both sides.
            if (!isListening) {
                _scrollLimit.size.height = 2 * _verticalScrollPadding + containerHeight;
            }
        } else if (_enableHorizontalPaddingDraw
                && Math.round(containerWidth / containerHeight * 100.0) / 100.0F < Math.round(
                pageWidth / pageHeight * 100.0) / 100.0F) { // width padding
            newWidthPage = newWidthPage + _bestLayoutHorizontalPadding;
            if (newWidthPage > _parentBounds.size.width) {
                _horizontalScrollPadding = _bestLayoutHorizontalPadding;
                left = _horizontalScrollPadding / 2.0;
            } else {
                _isFillSmaller = true;
                _pageHorizontalFillPadding = (newWidthPage - _parentBounds.size.width)
                        / 2.0;
                left = _bestLayoutHorizontalPadding + _pageHorizontalFillPadding;
                _horizontalScrollPadding = left;
                _initHorizontalScrollPadding = left;
            }
            _bounds.size.width = _bounds.size.width + _horizontalScrollPadding;
            if (!isListening) {
                _scrollLimit.size.width = 2 * _horizontalScrollPadding
                        + containerWidth;
            }
        } else if (_enableVerticalPaddingDraw || _enableHorizontalPaddingDraw) {
            _disableFillPadding = true;
        }

        // place the page in the container according to its alignment position
        int pageAlignement = _currentPage.getAlignmentPosition();
        switch (pageAlignement) {
            case 1:
                _bounds.origin.x = (-(newWidthPage - containerWidth) / 2.0)
                        + left;
                break;
            case 2:
                _bounds.origin.x = -((newWidthPage - containerWidth))
                        + left;
                break;
            case 3:
                _bounds.origin.y = (-(newHeightPage - containerHeight) / 2.0)
                        + top;
                break;
            case 4:
                _bounds.origin.x = (-(newWidthPage - containerWidth) / 2.0)
                        + left;
                _bounds.origin.y = (-(newHeightPage - containerHeight) / 2.0)
                        + top;
                break;
            case 5:
                _bounds.origin.x = (-(newWidthPage - containerWidth))
                        + left;
                _bounds.origin.y = (-(newHeightPage - containerHeight) / 2.0)
                        + top;
                break;
            case 6:
                _bounds.origin.y = -((newHeightPage - containerHeight))
                        + top;
                break;
            case 7:
                _bounds.origin.x = (-(newWidthPage - containerWidth) / 2.0)
                        + left;
                _bounds.origin.y = -((newHeightPage - containerHeight))
                        + top;
                break;
            case 8:
                _bounds.origin.x = -((newWidthPage - containerWidth))
                        + left;
                _bounds.origin.y = -((newHeightPage - containerHeight))
                        + top;
                break;

            default:
                break;
        }

        // The scroll limit starts at the aligned origin, rounded.
        _scrollLimit.origin.x = Math.round(_bounds.origin.x);
        _scrollLimit.origin.y = Math.round(_bounds.origin.y);

        // In listening mode the limit origin resets to 0 and the size grows by the scroll padding.
        if (isListening) {

            _scrollLimit.origin.x = 0.0;
            _scrollLimit.origin.y = 0.0;
            _scrollLimit.size.width = Math.round(_bounds.size.width
                    + _horizontalScrollPadding);
            _scrollLimit.size.height = Math.round(_bounds.size.height
                    + _verticalScrollPadding);
        }
    }


    public boolean isEnablePaddingDraw(){
        return  _enableHorizontalPaddingDraw || _enableVerticalPaddingDraw;
    }



    public boolean isEnableVerticalPaddingDraw() {
        return _enableVerticalPaddingDraw;
    }


    public boolean isEnableHorizontalPaddingDraw() {
        return _enableHorizontalPaddingDraw;
    }


    /**
     * Scales the page to fit entirely inside the container and adds half of each leftover side to
     * the existing page padding, without resetting it. It returns the fitted size at origin 0.
     * With a container of 1000x1000 and a page of 500x1000, the page becomes 500x1000 with 250 on
     * each side.
     */
    protected Constants.Rect computePaddingDisplayFit(Constants.Rect pageBounds, Constants.Rect containerBounds) {
        if (_bounds.size.width == 0) {
            return containerBounds;
        }

        Constants.Rect borders = new Constants.Rect();

        double pageWidth = Math.round(pageBounds.size.width);
        double pageHeight = Math.round(pageBounds.size.height);
        double containerWidth = Math.round(containerBounds.size.width);
        double containerHeight = Math.round(containerBounds.size.height);
        double newWidthPage;
        double newHeightPage;

        _screenFitScale = 1.0;
        if (Math.round(containerWidth / containerHeight * 100.0) / 100.0F > Math.round(pageWidth / pageHeight * 100.0) / 100.0F) {
            // the page fits the container height, the remaining width becomes horizontal padding
            newHeightPage = containerHeight;
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT,
                    (int) newHeightPage, false);
            _screenFitScale = newHeightPage / pageHeight;
            newWidthPage = _screenFitScale * pageWidth;
            _pageHorizontalPadding = _pageHorizontalPadding + (containerWidth - newWidthPage)
                    / 2.0;

            // The first fit after a best layout is found enables padding drawing and records the
            // initial padding.
            if (_isFited) {
                _enableHorizontalPaddingDraw = true;
                _bestLayoutHorizontalPadding = _pageHorizontalPadding;
                _initBestLayoutHorizontalPadding = _bestLayoutHorizontalPadding;
            }

        } else {
            // the page fits the container width, the remaining height becomes vertical padding
            newWidthPage = containerWidth;
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH,
                    (int) newWidthPage, false);
            _screenFitScale = newWidthPage / pageWidth;
            newHeightPage = _screenFitScale * pageHeight;
            _pageVerticalPadding = _pageVerticalPadding + (containerHeight - newHeightPage)
                    / 2.0;

            if (_isFited) {
                _enableVerticalPaddingDraw = true;
                _bestLayoutVerticalPadding = _pageVerticalPadding;
                _initBestLayoutVerticalPadding = _bestLayoutVerticalPadding;
            }

        }

        borders.size.height = newHeightPage;
        borders.size.width = newWidthPage;

        // The scroll limit matches the rounded current bounds.
        _scrollLimit.origin.x = 0.0;
        _scrollLimit.origin.y = 0.0;
        _scrollLimit.size.width = Math.round(_bounds.size.width);
        _scrollLimit.size.height = Math.round(_bounds.size.height);

        // Consumed, so later fits in the same computePadding call do not record padding again.
        _isFited = false;
        return borders;
    }


    /**
     * Pushes _bounds into the layout params and recomputes the visible rectangle for the elements.
     * It syncs the bound container, lays out on the UI thread, notifies scroll permits and runs
     * the update hook.
     */
    public void updateBounds() {
        // Adding 0.5 before the int cast rounds positive values.
        int left = (int) (_bounds.origin.x + 0.5);
        int top = (int) (_bounds.origin.y + 0.5);
        int width = (int) (_bounds.size.width + 0.5);
        int height = (int) (_bounds.size.height + 0.5);

        // Relies on the FrameLayout.LayoutParams set in the constructor, which the margins below
        // need.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)this.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.setMargins(left, top, 0, 0);

        // With origin -300 and left padding 50, the visible part starts at max(0, 250) = 250.
        _visibleRect.origin.x = Math.max(0, - (_bounds.origin.x + this.getPaddingLeft()));
        _visibleRect.origin.y = Math.max(0, - (_bounds.origin.y + this.getPaddingTop()));
        _visibleRect.size.width = Math.min(_parentBounds.size.width, this.getBoundsWithoutPadding().size.width);
        _visibleRect.size.height = Math.min(_parentBounds.size.height, this.getBoundsWithoutPadding().size.height);

        int layoutElementSize = _layoutElements.size();
        LayoutElement<?> layoutElement;
        for (int i = 0; i < layoutElementSize; i++) {
            layoutElement = _layoutElements.get(i);
            layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);
        }

        // if a container is bound, move it to the same origin.
        if(_boundContainer != null) {
            if (!_isUpdatedByBoundContainer) {
                if (this.getLayoutScale() == _boundContainer.getLayoutScale()) {
                    _boundContainer.getAnimationsManager().stopAllAnimations();
                    _boundContainer._isUpdatedByBoundContainer = true;
                    _boundContainer._bounds.origin.x = _bounds.origin.x;
                    _boundContainer._bounds.origin.y = _bounds.origin.y;
                    _boundContainer.updateBounds();
                }
            }
            else{
                // This container was just moved by its partner. The flag is cleared instead of
                // mirroring back.
                _isUpdatedByBoundContainer = false;
            }
        }

        // Off the UI thread the layout request is posted, since view changes must happen there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyPadding();
            requestLayout();
        }
        else {
            _safeHandler.post(requestLayoutRunnable);
        }

        if(_onLayoutContainerScrollPermit != null){
            performScrollPermitListener();
        }

        onBoundsUpdated();
    }


    /**
     * The parent is asked to check markers only while the container is Loaded, not Started. The
     * parent must be a LayoutPagerPage.
     */
    protected void onBoundsUpdated() {
        if (_navigationMask != null) {
            _navigationMask.parentBoundsUpdated();
        }

        if (_stateType == ILayoutPager.ComponentStateType.Loaded) {
            ((LayoutPagerPage)getParent()).checkMarkers();
        }
    }


    /**
     * Ignores single taps, running navigation, gestures that already ended and non reading-motion
     * modes. When a reading motion is found, the detector bar is shown only while zoomed and not
     * for type "730".
     */
    public void endGesture(ITouchEventWell.GestureType type){
        if(!type.equals(ITouchEventWell.GestureType.SingleTapUp) && !_navigationManager.isRunning() && !_endGestureReached && _navigationManager.isRMNavigationMode()){
            if(detectReadingMotion()) {
                if (!_isOriginalSize) { // if the size is different from the screen size
                    ReadingMotionDetectEvent evt = _navigationManager.getLastRMDetectEvent();
                    if(evt != null && !evt.getReadingMotion().getType().equals("730")) {
                        _navigationManager.setDetectorBarVisibility(true);
                    }
                } else {
                    _navigationManager.setDetectorBarVisibility(false); // hide the detector bar
                }
            }
        }

        // Gesture listeners are notified in every case, then the gesture is marked ended so a
        // repeat call skips detection.
        performCatchEndGesture(type, null);
        _endGestureReached = true;
    }


    /**
     * Runs the reading motion detection on the current bounds.
     *
     * @return true if a reading motion was detected
     */
    public boolean detectReadingMotion() {
        // Passes the padding-free bounds, the parent bounds and the current view padding to the
        // navigation manager.
        boolean detected = false;
        if (_navigationManager != null && _currentPage != null) {
            Constants.Rect boundsWithoutPadding = getBoundsWithoutPadding();
            _paddingForRMRecycle.width = this.getPaddingLeft();
            _paddingForRMRecycle.height = this.getPaddingTop();
            ReadingMotionDetectEvent event = _navigationManager.detectReadingMotion(this, boundsWithoutPadding,
                    _parentBounds, _paddingForRMRecycle);
            if (event != null && event.getReadingMotion() != null) {
                detected = true;

            }
        }
        return detected;
    }


    /**
     * Snaps to the current spread page when snapping applies and no snap is already running.
     */
    public void touchUp() {
        if (!_animationsManager.animationIsAlreadySnapping() && animationShouldSnap()) {
            _animationsManager.stopAnimationSnap();
            _animationsManager.startAnimationSnap(0.0f, 0.0f, null);
        }
    }


    /**
     * Snaps to the current page of the spread if needed, then notifies the page position
     * in the spread when no animation is running.
     *
     * @param gestureDirection the direction given to the snap animation
     */
    public void touchUp(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        // Same snap test as touchUp(). The gesture direction is passed to the snap animation.
        if (!_animationsManager.animationIsAlreadySnapping() && animationShouldSnap()) {
            _animationsManager.stopAnimationSnap();
            _animationsManager.startAnimationSnap(0.0f, 0.0f, gestureDirection);
        }

        // The spread position is only broadcast when no animation is running.
        if (!_animationsManager.isRunning()) {
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener.Consolidator>(
                    OnPageVisibleListener.Consolidator.class) {
                @Override
                public void dispatch(OnPageVisibleListener.Consolidator consolidator) {
                    consolidator.onPagePositionLocationSpreadEvent(LayoutContainer.this, getCurrentPageIndexInSpread());
                }
            });
        }
    }


    /**
     * Requires a non-empty spread, snap enabled in the settings, a spread that can snap and no
     * zoom. The container must also be more than 1 px from the current page's start, and it must
     * not be showing a page wider than the screen that still reaches its right edge.
     */
    public boolean animationShouldSnap(){
        // Can only snap if the page containing the layout element is a spread and can snap !
        if (_currentPage instanceof Spread && ((Spread) _currentPage).getPages().size() != 0) {

            int pageIndex = getCurrentPageIndexInSpread();
            boolean snapActivated = (_currentPage.getReaderSettings().isSnapActivated() && _spreadCanSnap && !isScaled());
            // The page start in screen units is its spread x position times the fit scale. It is
            // compared with how far the content is scrolled.
            double pageSpreadPosition = ((Spread) _currentPage).getXPositionForPage(pageIndex) * _screenFitScale;
            double pageCurrentPosition = -getBounds().origin.x;
            // Is the container away from the page position ?
            boolean correctPosition = Math.abs(pageSpreadPosition - pageCurrentPosition) > 1;


            boolean pageSpreadBCoordAfter = true;
            Constants.Rect containerSize = getBounds();
            Constants.Rect rect = getParentBounds();
            Page pageModel = getPageModel();
            double ratio = getScreenFitScale();
                // Si le debut du container correspond à celui d'une page et que ce n'est pas
                // le container général
                if (pageSpreadPosition <= - containerSize.origin.x) {
                    Page pageSpread = ((Spread) pageModel).getPages().get(pageIndex);
                    double pageWidth = pageSpread.getSize().width * ratio;
                    // Si c'est plus large que le screen / le LE
                    if (pageWidth > rect.size.width ) {
                        // Si la fin de la page est après la largeur,
                        // Ce n'est plus la page après qui doit se snaper !
                        pageSpreadBCoordAfter = !(Math.round(pageSpreadPosition + containerSize.origin.x + pageWidth) >= rect.size.width);
                }
            }

            return snapActivated && correctPosition && pageSpreadBCoordAfter;
        }

        return false;
    }


    /**
     * Strictly above 1, so exactly 1 and zoomed-out states both count as unscaled.
     */
    public boolean isScaled(){
        return _parentScale > 1 || _scale > 1;
    }


    public boolean currentSpreadCanSnap(){
        return _spreadCanSnap && _currentPage.getReaderSettings().isSnapActivated();
    }


    /**
     * Non-spreads count as one page.
     */
    public boolean isSpreadWithMultiplePage(){
        int nbPage = 1;
        if(_currentPage instanceof Spread){
            Spread spread = (Spread) _currentPage;
            nbPage = spread.getPages().size();
        }
        return nbPage > 1;
    }


    public Constants.Rect getRelativeCurrentPageBoundsInSpread() {
        int currentPageIndexInSpread = getCurrentPageIndexInSpread();
        return getRelativePageBoundsInSpread(currentPageIndexInSpread);
    }


    /**
     * Returns the page's rectangle as fractions of the spread. A page at x 600 in a spread 1200
     * wide starts at 0.5. Outside portrait, or for non-spreads, it is the whole unit rectangle.
     */
    public Constants.Rect getRelativePageBoundsInSpread(int pageIndexInSpread) {
        Constants.Rect relativePageBoundsInSpread = new Constants.Rect(0.0, 0.0, 1.0, 1.0);
        boolean verticalContext = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(verticalContext && _currentPage instanceof Spread) {
            Spread spread = (Spread) _currentPage;
            Page targetedPageInSpread = getPageModelInSpread(pageIndexInSpread);
            int targetedPageIndexInSpread = spread.getPages().indexOf(targetedPageInSpread);
            if(targetedPageIndexInSpread != -1){
                double xPositionForPage = ((Spread)_currentPage).getXPositionForPage(targetedPageIndexInSpread);
                double spreadWidth = _currentPage.getSize().width;
                relativePageBoundsInSpread.origin.x = xPositionForPage / spreadWidth;

                double pageWidth = targetedPageInSpread.getSize().width;
                double pageHeight = targetedPageInSpread.getSize().height;
                double spreadHeight = spread.getSize().height;
                relativePageBoundsInSpread.size.width = pageWidth / spreadWidth;
                relativePageBoundsInSpread.size.height = pageHeight / spreadHeight;
            }
        }
        return relativePageBoundsInSpread;
    }


    /**
     * Out-of-range indexes and non-portrait use return the current page model itself.
     */
    public Page getPageModelInSpread(int pageIndexInSpread) {
        Page currentPageModel = _currentPage;
        boolean verticalContext = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(verticalContext && _currentPage instanceof Spread) {
            Spread spread = (Spread) _currentPage;
            if(pageIndexInSpread >= 0 && pageIndexInSpread < spread.getPages().size()) {
                currentPageModel = spread.getPages().get(pageIndexInSpread);
            }
        }
        return currentPageModel;
    }


    /**
     * Always 0 outside portrait.
     */
    public int getCurrentPageIndexInSpread() {
        int pageIndex = 0;
        boolean verticalContext = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(verticalContext){
            pageIndex = getPageIndexInSpread(_parentBounds, _currentPage);
        }
        return pageIndex;
    }


    /**
     * Lays the spread pages side by side at the scaled size from the padding-free origin and
     * returns the last page whose rectangle contains the centre of the given bounds. It returns 0
     * when none does or when the page is not a spread.
     */
    public int getPageIndexInSpread(Constants.Rect bounds, Page page) {
        if (page instanceof Spread) {
            final Spread spread = (Spread) page;

            double originX = getBoundsWithoutPadding().origin.x;
            final Constants.Point middle = new Constants.Point(bounds.size.width / 2.0, bounds.size.height / 2.0);
            double scale = getScreenFitScale() * getScale();
            int pageIndex = 0;
            int currentPageIndex = 0;
            // the page of the spread that contains the middle of the bounds is the current one
            for (Page p : spread.getPages()) {
                // Every page rectangle starts at the unscaled vertical padding.
                Constants.Rect pageBounds = new Constants.Rect(originX, _pageVerticalPadding, p.getSize().width * scale, p.getSize().height * scale);
                if (pageBounds.contains(middle)) {
                    currentPageIndex = pageIndex;
                }
                originX += pageBounds.size.width;
                pageIndex++;
            }

            return currentPageIndex;
        }
        return 0;
    }


    public int getNumberOfPagesInSpread() {
        if (_currentPage instanceof Spread) {
            return ((Spread) _currentPage).getNumberOfPages();
        }
        return 1;
    }


    /**
     * Stop the PDF Tiling process
     */
    public void stopPDFTile() {
        int layoutElementsSize = _layoutElements.size();
        for (int i = 0; i < layoutElementsSize; i++) {
            LayoutElement layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof AbsLEPDF) {
                ((AbsLEPDF) layoutElement).stopTile();
            }
        }
    }


    /**
     * Restart the PDF Tiling process
     */
    public void resumePDFTile() {
        int layoutElementsSize = _layoutElements.size();
        for (int i = 0; i < layoutElementsSize; i++) {
            LayoutElement layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof AbsLEPDF) {
                ((AbsLEPDF) layoutElement).resumeTile();
            }
        }
    }


    /**
     * Allow PDF fast render
     *
     * @param enable
     */
    public void enablePDFFastRender(boolean enable) {
        int layoutElementsSize = _layoutElements.size();
        for (int i = 0; i < layoutElementsSize; i++) {
            LayoutElement layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof AbsLEPDF) {
                ((AbsLEPDF) layoutElement).enableFastRender(enable);
            }
        }
    }


    /**
     * Preload tiles depending on screen coordinates
     *
     * @param scale                to preload
     * @param destinationRectangle where we want to preload
     */
    private void preloadTiles(float scale, Constants.Rect destinationRectangle) {
        // Each PDF element gets the destination shifted by the view padding. A destination of zero
        // size becomes null, and a null destination is passed on as null.
        DeviceUtils.getDisplaySize(getContext());

        int layoutElementsSize = _layoutElements.size();
        int locationOnScreen[] = new int[2];
        for (int i = 0; i < layoutElementsSize; i++) {
            LayoutElement layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof AbsLEPDF) {
                Constants.Rect leZone = destinationRectangle;
                if (destinationRectangle != null) {
                    // compute ref of the LE for the destination zone
                    leZone = new Constants.Rect(destinationRectangle);
                    leZone.origin.x -= getPaddingLeft();
                    leZone.origin.y -= getPaddingTop();
                    layoutElement.getLocationOnScreen(locationOnScreen);
                    if (leZone.size.width == 0 && leZone.size.height == 0) {
                        leZone = null;
                    }
                }
                ((AbsLEPDF) layoutElement).preloadRect(scale, leZone);
            }
        }
    }


    /**
     * Compute rect relatively to the possible scale modification / page padding / etc...
     *
     * @param relativeRect rect to compute (can be relative)
     * @return compute rect
     */
    public Constants.Rect computeRelativeRectToScreen(Constants.Rect relativeRect, double scale) {
        return computeRelativeRectToScreen(relativeRect, scale, true);
    }


    /**
     * Clamps the scale to at least 1 and, when asked, to at most getZoomMax. A relative rectangle
     * is multiplied by the original page size and the scale, then shifted by the scaled padding.
     * Relative 0.5 on an 800-wide page at scale 2 with padding 50 gives x = 800 + 100 = 900.
     */
    public Constants.Rect computeRelativeRectToScreen(Constants.Rect relativeRect, double scale, boolean limitToScaleMax) {
        Constants.Rect zoneWithScale = (Constants.Rect) relativeRect.clone();

        double realScale = scale;
        if (limitToScaleMax && realScale > getZoomMax()) {
            realScale = getZoomMax();
        } else if (realScale < 1.0) {
            realScale = 1.0;
        }

        if (zoneWithScale.isRelative()) {
            Constants.Size pageOriginalSize = getOriginalSize();
            zoneWithScale.origin.x *= pageOriginalSize.width * realScale;
            zoneWithScale.origin.y *= pageOriginalSize.height * realScale;
            zoneWithScale.size.width *= pageOriginalSize.width * realScale;
            zoneWithScale.size.height *= pageOriginalSize.height * realScale;

            // take into account the x padding of the page
            zoneWithScale.origin.x += (getPageHorizontalPadding() * realScale);
            // take into account the y padding of the page
            zoneWithScale.origin.y += (getPageVerticalPadding() * realScale);
        }
        return zoneWithScale;
    }


    /**
     * Same conversion, clamped to the given zoom ceiling instead of getZoomMax.
     */
    public Constants.Rect computeRelativeRectToScreen(Constants.Rect relativeRect, double scale, double zoomMax) {
        Constants.Rect zoneWithScale = (Constants.Rect) relativeRect.clone();

        double realScale = scale;
        if (realScale > zoomMax) {
            realScale = zoomMax;
        } else if (realScale < 1.0) {
            realScale = 1.0;
        }

        if (zoneWithScale.isRelative()) {
            Constants.Size pageOriginalSize = getOriginalSize();
            zoneWithScale.origin.x *= pageOriginalSize.width * realScale;
            zoneWithScale.origin.y *= pageOriginalSize.height * realScale;
            zoneWithScale.size.width *= pageOriginalSize.width * realScale;
            zoneWithScale.size.height *= pageOriginalSize.height * realScale;
            // take into account the x padding of the page
            zoneWithScale.origin.x += (getPageHorizontalPadding() * realScale);
            // take into account the y padding of the page
            zoneWithScale.origin.y += (getPageVerticalPadding() * realScale);
        }
        return zoneWithScale;
    }


    /**
     * Propagate loading task in this zone
     */
    public void preloadPDFTiles(Constants.Rect destinationRectangle) {
        // if no destination rectangle, preload the zone reached on each reading zone change
        if (destinationRectangle == null) {
            // Only a SmartNavigator accepts the listener. From then on, each reading zone change
            // preloads tiles for that zone at its scale and redraws.
            if (_navigationManager.getNavigator() != null) {
                INavigator navigator = _navigationManager.getNavigator();
                if (navigator instanceof SmartNavigator) {
                    ((SmartNavigator) navigator).setOnReadingMotionChangedListener(new OnReadingMotionChangedListener() {
                        @Override
                        public void onReadingZoneChanged(ReadingZone rz, Constants.Rect zoneRelative, double scale) {
                            Constants.Rect screenRect = computeRelativeRectToScreen(zoneRelative, scale);
                            preloadTiles((float) scale, screenRect);
                            invalidate();
                        }
                    });
                }
            }
        } else {
            preloadTiles((float) getScale(), destinationRectangle);
        }
    }


    /**
     * Get the id of the scene where the point is
     *
     * @param p position in the container
     * @return id of the scene
     */
    public String getSceneId(Constants.Point p) {
        // The content rectangle starts at the bounds origin, and the view padding is passed
        // separately.
        final Constants.Rect pageRect = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
        return ReadingMotionDetector.detectSceneId(this, pageRect, p, new Constants.Size(getPaddingLeft(), getPaddingTop()));
    }


    /**
     * Test if reading motion is available in this container. Does not test cropping info, only reading motions
     *
     * @param p to test
     * @return true if available, false instead
     */
    public boolean isAvailableReadingMotion(Constants.Point p) {
        // False when no navigation manager is set.
        boolean isHandledRM = false;
        if (_navigationManager != null) {
            final Constants.Rect pageRect = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
            isHandledRM = _navigationManager.isAvailableReadingMotion(this, pageRect, p, new Constants.Size(getPaddingLeft(), getPaddingTop()));
        }
        return isHandledRM;
    }


    /**
     * Get the {@link ReadingMotion} of the point p in the container
     *
     * @param p position to test
     * @return Reading motion at the position, or null if not found
     */
    public ReadingMotion getReadingMotion(Constants.Point p) {
        ReadingMotion res = null;

        final Constants.Rect pageRect = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, getContentWidth(), getContentHeight());
        final ReadingMotionDetectEvent detectionEvent = ReadingMotionDetector.detectReadingMotion(this, pageRect, p, new Constants.Size(getPaddingLeft(), getPaddingTop()));
        if (detectionEvent != null) {
            res = detectionEvent.getReadingMotion();
        }
        return res;
    }


    /**
     * Duplicate registrations are ignored.
     */
    public void addOnCatchEventWellListener(OnCatchEventWellListener listener) {
        if (!_onCatchEventWellListeners.contains(listener)) {
            _onCatchEventWellListeners.add(listener);
        }
    }


    public void removeOnEventWellListener(OnCatchEventWellListener listener) {
        _onCatchEventWellListeners.remove(listener);
    }


    /**
     * Clears the gesture-ended flag, notifies local listeners, hides the glass pane feature, then
     * broadcasts globally.
     */
    public void performCatchBeginGesture(final ITouchEventWell.GestureType gestureType, final ITouchEventWell.GestureDirection gestureDirection, final Constants.Point p) {
        _endGestureReached = false;

        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            listener.onCatchBeginGesture(this, gestureType, gestureDirection, p);
        }

        hideGlasspane(gestureType);

        DispatchListenersManager.getInstance().perform(_onCatchBeginGestureEvent, this, gestureType, gestureDirection, p);
    }


    /**
     * Local listeners first, then the global broadcast. The spread page index is refreshed only
     * after a fling or scroll gesture actually changed it.
     */
    public void performCatchEndGesture(final ITouchEventWell.GestureType gestureType, final ITouchEventWell.GestureDirection gestureDirection) {
        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            listener.onCatchEndGesture(this, gestureType, gestureDirection);
        }

        DispatchListenersManager.getInstance().perform(_onCatchEndGestureEvent, this, gestureType, gestureDirection);

        if (_currentPageIndex != getCurrentPageIndexInSpread() && (gestureType == ITouchEventWell.GestureType.Fling || gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical)) {
            _currentPageIndex = getCurrentPageIndexInSpread();
            notifyPageIndexChangeListener(_currentPageIndex);
        }
    }


    /**
     * okToScrollPage starts as true, every listener is asked, and any refusal makes it false.
     */
    public boolean performHorizontalPageScrolled(float decalX) {
        boolean okToScrollPage = true;
        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            if (listener.onCatchHorizontalPageScrolled(this, decalX) && okToScrollPage)
                okToScrollPage = true;
            else
                okToScrollPage = false;
        }
        return okToScrollPage;
    }


    public boolean performVerticalPageScrolled(float decalY) {
        boolean okToScrollPage = true;
        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            if (okToScrollPage || listener.onCatchVerticalPageScrolled(this, decalY))
                okToScrollPage = true;
            else
                okToScrollPage = false;
        }
        return okToScrollPage;
    }


    public void performHorizontalScrollFinished() {
        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            listener.onCatchHorizontalScrollFinished();
        }
    }


    public boolean performPageFlinged(float velocityX, float velocityY) {
        boolean okToFlingPage = true;
        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
            if (okToFlingPage || listener.onPageFlinged(velocityX, velocityY))
                okToFlingPage = true;
            else
                okToFlingPage = false;
        }
        return okToFlingPage;
    }



    // Hide the glasspane feature for every gesture except a touch up
    private void hideGlasspane(ITouchEventWell.GestureType gestureType) {
        // A null gesture type also hides it.
        if (gestureType == null || gestureType != ITouchEventWell.GestureType.TouchUp) {
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                @Override
                public void dispatch(OnGlasspaneChangeRequest listener) {
                    listener.requestFeatureVisibility(0, false, true, null);
                }
            });
        }
    }


    /**
     * Entering guided reading clears any selected annotation.
     */
    public void onGuidedReadingStateChanged(boolean isReading) {
        if (isReading) {
            performAnnotationClicked(null, null);
        }
    }


    /**
     * Collects annotations from the page's reading motions and translations either from all of
     * them or from the current scene. It fills the first and last annotation, then notifies
     * listeners and returns true only when the selected id is present and translated.
     */
    public boolean performAnnotationClicked(String selectedAnnotationId, ComicsAnnotationListener comicsAnnotationListener) {
        if (selectedAnnotationId != null) {
            if (getPageModel() != null) {
                List<ReadingMotion> readingMotions = getPageModel().getReadingMotions();
                ReadingZone currentReadingZone = null;
                List<ReadingZone> currentReadingZonesMerged = null;

                // The current reading zone and its merged zones are read only when the navigator
                // provides them.
                if (_navigationManager != null && _navigationManager.getNavigator() != null && _navigationManager.getNavigator().getCurrentRZ() != null) {
                    currentReadingZone = _navigationManager.getNavigator().getCurrentRZ();

                    if (_navigationManager.getNavigator().getCurrentReadingZonesMerged() != null && !_navigationManager.getNavigator().getCurrentReadingZonesMerged().isEmpty()) {
                        currentReadingZonesMerged = _navigationManager.getNavigator().getCurrentReadingZonesMerged();
                    }
                }

                if (readingMotions != null && !readingMotions.isEmpty()) {
                    Map<String, AnnotationTranslation> annotationTranslations = new HashMap<>();
                    List<String> annotations = new ArrayList<>();

                    for (ReadingMotion rm : readingMotions) {
                        // Translations come from every reading motion only when no scene is
                        // current.
                        if (currentReadingZone == null || currentReadingZone.getSceneID() == null) {
                            annotationTranslations.putAll(rm.getAllAnnotationTranslations());
                        }

                        annotations.addAll(rm.getAllAnnotation());
                    }

                    final ComicsAnnotationData data = new ComicsAnnotationData(selectedAnnotationId, annotations, annotationTranslations);

                    // Across merged zones, the first annotation is the first non-null one found,
                    // and the last annotation is taken from the last zone that has one.
                    if (currentReadingZone != null && currentReadingZone.getSceneID() != null) {
                        if (currentReadingZonesMerged != null) {
                            for (ReadingZone rz : currentReadingZonesMerged) {
                                annotationTranslations.putAll(rz.getAnnotationTranslations());
                                if (rz.getFirstAnnotationId() != null && data.getFirstAnnotation() == null) {
                                    data.setFirstAnnotation(rz.getFirstAnnotationId());
                                }
                                String lastAnnotationId = rz.getLastAnnotationId();
                                if (lastAnnotationId != null) {
                                    data.setLastAnnotation(lastAnnotationId);
                                }
                            }
                        } else {
                            annotationTranslations.putAll(currentReadingZone.getAnnotationTranslations());
                            data.setFirstAnnotation(currentReadingZone.getFirstAnnotationId());
                            data.setLastAnnotation(currentReadingZone.getLastAnnotationId());
                        }
                    } else if (!annotations.isEmpty()) {
                        data.setFirstAnnotation(annotations.get(0));
                        data.setLastAnnotation(annotations.get(annotations.size() - 1));
                    }

                    if (annotations.contains(selectedAnnotationId) && annotationTranslations.containsKey(selectedAnnotationId)) {
                        data.setListener(comicsAnnotationListener);
                        for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
                            listener.onComicsAnnotationSelected(data);
                        }
                        return true;
                    }
                }
            }
        } else if (ReaderEngineSettings.COMICS_SETTINGS != null) {
            for (OnCatchEventWellListener listener : _onCatchEventWellListeners) {
                listener.onComicsAnnotationSelected(null);
            }
        }

        return false;
    }


    /**
     * Trigger when the page size is changing
     *
     * @param isOriginalSize is the size set is the page's original size
     * @param newPageSize    new size for the page
     */
    public void performPageSizeChanged(boolean isOriginalSize, Constants.Rect newPageSize) {
        // Only the single listener set through setOnPageSizeListener is told.
        if (_onPageSizeListener != null) {
            _onPageSizeListener.onPageSizeChanged(isOriginalSize, newPageSize);
        }
    }


    public void setOnPageSizeListener(OnPageSizeListener onPageSizeListener) {
        this._onPageSizeListener = onPageSizeListener;
    }


    /**
     * Add a listener
     *
     * @param listener new listener
     */
    public void addOnLoadingListener(OnLoadingListener listener) {
        // The list is locked, so registration from other threads is serialised with notifications.
        synchronized (_onLoadingListener) {
            if (!_onLoadingListener.contains(listener)) {
                _onLoadingListener.add(listener);
            }
        }
    }


    /**
     * Remove all the {@link OnLoadingListener}
     */
    public void removeAllOnLoadingListener() {
        synchronized (_onLoadingListener) {
            _onLoadingListener.clear();
        }
    }


    /**
     * Remove a {@link OnLoadingListener}
     *
     * @param listener listener to remove
     */
    public void removeOnLoadingListener(OnLoadingListener listener) {
        synchronized (_onLoadingListener) {
            _onLoadingListener.remove(listener);
        }
    }


    /**
     * Call by the LayoutContainer to advertise to log the creation of the LayoutContainer
     */
    protected void performFinishedLECreated(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        // Local listeners are notified under the lock, then the same event is broadcast globally.
        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLECreated(this, layoutElements);
            }
        }

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedLECreated(LayoutContainer.this, layoutElements);
            }
        });
    }


    /**
     * Call by the LayoutContainer to advertise to log the loading of the LayoutContainer
     */
    protected void performFinishedLELoading(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLELoading(this, layoutElements);
            }
        }

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedLELoading(LayoutContainer.this, layoutElements);
            }
        });
        // Loaded is flagged after the listeners ran. The preloading and starting notifications set
        // the same flag.
        _isLELoaded = true;
    }


    /**
     * Call by the LayoutContainer to advertise to log the preloading of the LayoutContainer
     */
    protected void performFinishedLEPreloading(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLEPreloading(this, layoutElements);
            }
        }

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedLEPreloading(LayoutContainer.this, layoutElements);
            }
        });
        _isLELoaded = true;
    }


    /**
     * Call by the LayoutContainer to advertise to log that all LEs are starting
     */
    protected void performFinishedLEStarting(final List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedLEStarting(this, layoutElements);
            }
        }

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedLEStarting(LayoutContainer.this, layoutElements);
            }
        });
        _isLELoaded = true;
    }


    /**
     * Call by the LayoutContainer to advertise to log the unloading of the LayoutContainer
     */
    protected void performFinishedUnloading() {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener listener : _onLoadingListener) {
                listener.onFinishedUnloading(this);
            }
        }

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLoadingListener>(OnLoadingListener.class) {
            @Override
            public void dispatch(OnLoadingListener listener) {
                listener.onFinishedUnloading(LayoutContainer.this);
            }
        });
    }

    // -----------------------------------
    // Methodes
    // -----------------------------------

    protected void performFinishedPreloading() {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener l : _onLoadingListener) {
                l.onFinishedPreloading(LayoutContainer.this);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(LayoutContainer.OnLoadingListener listener) {
                listener.onFinishedPreloading(LayoutContainer.this);
            }
        });
    }


    protected void performFinishedLoading() {
        synchronized (_onLoadingListener) {
            for (OnLoadingListener l : _onLoadingListener) {
                l.onFinishedLoading(LayoutContainer.this);
            }
        }
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnLoadingListener>(LayoutContainer.OnLoadingListener.class) {

            @Override
            public void dispatch(LayoutContainer.OnLoadingListener listener) {
                listener.onFinishedLoading(LayoutContainer.this);
            }
        });
    }


    @Override
    public void onLoadingEnd(SyncLoadLayoutElement<?> sender) {
        decrPDFLoadedSync();
    }


    /**
     * The sync count drops for each element that finishes, and a waiter is woken when it reaches
     * 0.
     */
    public void decrPDFLoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading--;
            if (_nbrLESyncLoading == 0) {
                _lockSyncLoading.notify();
            }
        }
    }


    /**
     * Raised once per element that will load synchronously. Each must be balanced by a
     * decrPDFLoadedSync.
     */
    public void incrLoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading++;
        }
    }


    /**
     * Waits for the sync count to reach 0, up to the timeout. A posted runnable wakes the waiter
     * when the time is up. Timing out only logs, and the result is false only when the wait was
     * interrupted. A timeout of 0 or less does not wait.
     */
    public boolean waitLELoadedSync(final int timeoutMillis) {
        boolean timedOut = false;
        boolean interrupted = false;

        if (timeoutMillis > 0) {
            final long startTime = System.currentTimeMillis();
            /**
             * The timeout notification runnable for the _lockSyncLoading
             * variable.
             */
            Runnable timeOutNotify = new Runnable() {

                @Override
                public void run() {
                    synchronized (_lockSyncLoading) {
                        _lockSyncLoading.notify();
                    }
                }
            };
            _safeHandler.postDelayed(timeOutNotify, timeoutMillis);
            try {
                synchronized (_lockSyncLoading) {
                    // After each wake-up, elapsed time is checked. With a 2000 ms timeout, a
                    // wake-up after 2100 ms ends the loop even if elements are still loading.
                    while (_nbrLESyncLoading != 0 && !timedOut) {
                        _lockSyncLoading.wait();
                        if (System.currentTimeMillis() - startTime > timeoutMillis) {
                            timedOut = true;
                        } else {
                            timedOut = false;
                        }
                    }
                }
            } catch (InterruptedException e) {
                Log.w("LayoutContainer", "waitLELoadedSync interrupted : " + e.toString());
                interrupted = true;
            }
        } else {
            timedOut = true;
        }
        if (timedOut) {
            Log.w("LayoutContainer", "waitLELoadedSync Timed Out after " + timeoutMillis + " ms");
        }

        return !interrupted;
    }


    /**
     * Set to 0 the number of loading layout element.
     */
    public void initLELoadedSync() {
        // Resets the count, for example before a new batch of synchronous loads.
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading = 0;
        }
    }


    /**
     * Reacts to reader settings changes: zoom ceiling, zoom permission, display mode and snapping.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof ReaderSettings) {
            if (evt.getPropertyName().equals(ReaderSettings.Properties.ZOOMMAX.toString())) {
                // Shrinks the current scale down to a lowered ceiling.
                if (_currentPage.getReaderSettings().getZoomMax() < getScale()) {
                    setScale(_currentPage.getReaderSettings().getZoomMax());
                }
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.CANZOOM.toString())) {
                // Disabling zoom resets _scale to 1. Limiting is lifted briefly because
                // applyLimitScale would otherwise return 1 and refuse the reset. With _scale 2 the
                // factor is 0.5.
                _canZoom = _currentPage.getReaderSettings().canZoom();
                if (!_canZoom) {
                    boolean wasScaleLimited = _isScaleLimited;
                    _isScaleLimited = false;
                    setScaleFactor(1.0 / _scale, 0, 0, false);
                    _isScaleLimited = wasScaleLimited;
                }
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.PAGEDISPLAY.toString())) {
                // A display mode change recomputes the whole geometry.
                reinitBounds();
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.SNAPACTIVATED.toString())) {
                // snap activated
                if (_currentPage.getReaderSettings().isSnapActivated()) {
                    // Turning snapping on snaps immediately.
                    touchUp();
                }
            }
        }
    }


    /**
     * Returns the horizontal padding.
     *
     */
    public double getPageHorizontalPadding() {
        return _pageHorizontalPadding;
    }


    /**
     * Returns the vertical padding.
     *
     */
    public double getPageVerticalPadding() {
        return _pageVerticalPadding;
    }


    /**
     * Is the LE are loaded ?
     */
    public boolean isLELoaded() {
        return _isLELoaded;
    }


    public boolean isOnStartCalled() {
        return _isOnStartCalled;
    }


    public void setLongPressEnded(boolean mIsLongPressEnded) {
        this._isLongPressEnded = mIsLongPressEnded;
    }


    /**
     * @return true if the long press is ended (not cancelled, nope but ended)
     */
    public boolean isLongPressEnded() {
        return _isLongPressEnded;
    }


    /**
     * @return true if the end of the gesture was reached
     */
    public boolean isEndGestureReached() {
        return _endGestureReached;
    }


    @SuppressLint("NewApi")
    @Override
    public void draw(Canvas canvas) {
        // Children first. Then the overlay cache, the padding, the highlight, the debug zones and
        // finally the mask, so the mask covers everything.
        super.draw(canvas);
        drawCache(canvas);
        drawPadding(canvas);
        drawHighlight(canvas);

        if (ReaderEngineConstants.DEBUG_GUIDED_READING) {

            if (_currentPage != null) {
                int color = Color.argb(100, 255, 0, 0);
                //draw non navigated zone
                for (Constants.Rect zone : _debugZone) {
                    drawZone(canvas, zone, Color.argb(100, 255, 0, 0), 0);
                }

                //draw other Reading motion read zone
                for (ReadingMotion rm : _currentPage.getReadingMotions()) {
                    // Reading motions of type "730" and "711" get their own colours. Other types
                    // keep the colour used last.
                    if (rm.getType().equals("730")) {
                        color = Color.argb(100, 255, 0, 0);
                    } else if (rm.getType().equals("711")) {
                        color = Color.argb(100, 0, 0, 255);
                    }
                    for (ReadingZone rz : rm.getReadingZones()) {
                        drawZone(canvas, rz.getZone(), 0, color);
                    }
                }
            }
        }

        drawMask(canvas);
    }


    private void drawMask(Canvas canvas) {
        // The mask is drawn only while navigation runs and its navigator enables the mask.
        if (_navigationMask != null && _displayMask && _navigationManager != null && _navigationManager.isRunning() && _navigationManager.getNavigator() != null && _navigationManager.getNavigator().isMaskEnabled()) {
            _navigationMask.draw(canvas);
        }
    }


    /**
     * handle drawing of highlight on {@link Canvas}
     *
     * @param canvas {@link Canvas} used to draw highlight
     */
    private void drawHighlight(Canvas canvas) {
        // Converts each relative rectangle to pixels using the page size captured in
        // setRelativeHighlightRects. Relative 0.25 on an 800-wide page at scale 2 gives x = 400,
        // plus the scaled padding.
        if (_isSceneHighlightEnabled) {
            _highlightPaint.setAlpha(_alphaHighlight);
            for (Constants.Rect rect : _relativeHighlightRects) {
                int x = (int) (rect.origin.x * _pageOriginalSize.width * getScale());
                int y = (int) (rect.origin.y * _pageOriginalSize.height * getScale());
                int w = (int) (rect.size.width * _pageOriginalSize.width * getScale());
                int h = (int) (rect.size.height * _pageOriginalSize.height * getScale());
                x += _pageHorizontalPadding * getScale();
                y += _pageVerticalPadding * getScale();
                canvas.drawRect(x, y, x + w, y + h, _highlightPaint);
            }
        }
    }


    /**
     * handle drawing of padding on {@link Canvas}
     *
     * @param canvas {@link Canvas} used for drawing
     */
    private void drawPadding(Canvas canvas) {
        // Coordinates are in the view's own space, so minus the origin maps to the parent's
        // top-left. Each bar is drawn 2 px larger on every side. Vertical padding takes precedence
        // over horizontal.
        if (_enableVerticalPaddingDraw) {
            // Top
            float left = (float) -_bounds.origin.x - 2;
            float top = (float) -_bounds.origin.y - 2;
            float right = (float) (-_bounds.origin.x + _bounds.size.width) + 2;
            float bottom = (float) (-_bounds.origin.y + _bestLayoutVerticalPadding) + 2;
            canvas.drawRect(left, top, right, bottom, _paddingPaint);

            // Bottom
            left = (float) -_bounds.origin.x - 2;
            top = Math.round(-_bounds.origin.y + Math.round(_parentBounds.size.height - _bestLayoutVerticalPadding)) - 2;
            right = (float) (-_bounds.origin.x + _bounds.size.width) + 2;
            bottom = (float) (-_bounds.origin.y + _parentBounds.size.height) + 2;
            canvas.drawRect(left, top, right, bottom, _paddingPaint);
        } else if (_enableHorizontalPaddingDraw) {
            // Left
            float left = (float) -_bounds.origin.x - 2;
            float top = (float) -_bounds.origin.y - 2;
            float right = (float) (-_bounds.origin.x + _bestLayoutHorizontalPadding) + 2;
            float bottom = (float) (-_bounds.origin.y + _bounds.size.height) + 2;
            canvas.drawRect(left, top, right, bottom, _paddingPaint);

            // Right
            left = Math.round(-_bounds.origin.x + Math.round(_parentBounds.size.width - _bestLayoutHorizontalPadding)) - 2;
            top = (float) -_bounds.origin.y - 2;
            right = (float) (-_bounds.origin.x + _parentBounds.size.width) + 2;
            bottom = (float) (-_bounds.origin.y + _bounds.size.height) + 2;
            canvas.drawRect(left, top, right, bottom, _paddingPaint);
        }
    }


    /**
     * Handle the drawing of cache on {@link Canvas}
     *
     * @param canvas {@link Canvas} used for drawing cache
     */
    private void drawCache(Canvas canvas) {
        // The overlay is drawn only when enabled, when the spread centre mode turned the cache on,
        // and when the content is wider than the screen.
        if (_isPageOverlayEnabled && _enableCache && _contentWidth > _screenSize.x) {
            int top = (int) _bounds.origin.y;
            int height = (int) _bounds.size.height;
            // At original size the overlay is opaque and placed by which end of the content is
            // showing. Its rectangle is saved for the zoomed case.
            if (_isOriginalSize) {
                _cachePaint.setAlpha(255); // value between 0 and 255
                int left = 0;
                int width = 0;
                // Content scrolled no further than the left padding counts as the left end.
                if (Math.round(Math.abs(_bounds.origin.x)) <= this.getPaddingLeft()) { // left
                    left = (int) (this.getPaddingRight() + (_contentWidth / 2) + Math.abs(_bounds.origin.x) * 2);
                    width = this.getPaddingLeft() + 20;
                    canvas.drawRect(left, top, left + width, top + height, _cachePaint);
                    _cacheRect.set(left, top, left + width, top + height);
                } else if (Math.round(Math.abs(_bounds.origin.x)) >= Math.round(Math.abs(_contentWidth / 2)) - this.getPaddingRight()) { // right
                    left = (int) Math.round(Math.abs(_bounds.origin.x));
                    width = (int) (this.getPaddingRight() - Math.round(Math.abs((_contentWidth / 2) - Math.abs(_bounds.origin.x))));
                    canvas.drawRect(left, top, left + width, top + height, _cachePaint);
                    _cacheRect.set(left, top, left + width, top + height);
                }
            } else {
                // When zoomed, the saved rectangle is shifted by the scroll offset, left or right
                // of a quarter of the content width.
                int posX = (int) Math.abs(_bounds.origin.x);
                if (Math.round(Math.abs(_bounds.origin.x)) < Math.round(Math.abs(_contentWidth / 4))) { // left
                    canvas.drawRect(_cacheRect.left + posX, top, _cacheRect.right + posX, top + height, _cachePaint);
                } else if (Math.round(Math.abs(_bounds.origin.x)) > Math.round(Math.abs(_contentWidth / 4))) { // right
                    canvas.drawRect(posX, top, _cacheRect.right - _cacheRect.left + posX, top + height, _cachePaint);
                }
            }
        }
    }


    private void startCacheFadeOut() {
        // Restores full opacity before fading out.
        _cachePaint.setAlpha(255); // initial value
        _animationFadeOut.startAnimation();
    }


    /**
     * @param alphaHighlight, the level of the alpha transparency
     */
    public void setSceneAlphaHighlight(int alphaHighlight) {
        this._alphaHighlight = alphaHighlight;
    }


    /**
     * Setter for relative highlights
     *
     * @param relativeHighlightRects
     */
    public void setRelativeHighlightRects(List<Constants.Rect> relativeHighlightRects) {
        // Copies the rectangles and records the unscaled page size that drawHighlight scales them
        // with.
        _relativeHighlightRects.clear();
        _relativeHighlightRects.addAll(relativeHighlightRects);
        _pageOriginalSize = getOriginalSize();
    }


    public Constants.PageDisplay getPageDisplayMode() {
        return _pageDisplayMode;
    }


    public void setPageDisplayMode(Constants.PageDisplay pageDisplayMode) {
        this._pageDisplayMode = pageDisplayMode;
    }


    public void setPageIndexChangeListener(OnPageIndexChangeListener l) {
        _pageIndexChangeListener = l;
    }


    /**
     * Notify the page that it has changed
     *
     * @param pageIndex
     */
    public void notifyPageIndexChangeListener(int pageIndex) {
        // Ignored when no listener is set.
        if (_pageIndexChangeListener != null) {
            _pageIndexChangeListener.onPageIndexChange(this, pageIndex);
        }
    }



    /**
     * @return the permit of the scrolling based on the x,y origin topLeft and size width,height bottomRight.
     */
    public Constants.Rect getScrollLimit() {
        return _scrollLimit;
    }


    /**
     * Permits to set the x,y origin topLeft and size width,height bottomRight area allowing of the scrolling.
     *
     * @param scrollLimit
     */
    public void setScrollLimit(Constants.Rect scrollLimit) {
        // Stores the caller's rectangle itself. Later scaling and padding code modifies it in
        // place.
        _scrollLimit = scrollLimit;
    }


    public int getCurrentPageIndex() {
        return _currentPageIndex;
    }



    /**
     * Animates the scale back to the maximum zoom when it is exceeded
     */
    public void applyLimitScaleAnimation() {
        // Zooms back to the ceiling over 500 ms around the last scale centre, with touch disabled
        // meanwhile. From 5 to 4, each frame applies newScale / current scale.
        double maxScale = getZoomMax();

        if (getScale() > maxScale && _zoomLimitAnimation == null) {
            EventWellLayout.getInstance(getContext()).desactivate();

            _zoomLimitAnimation = new AnimationMultiple();
            _zoomLimitAnimation.setAnimationEasing(Easing.CUBIC_OUT);
            // fixing scaleCenterX and scaleCenterY values for the duration of the animation
            final double scaleCenterX = _lastScaleCenterX;
            final double scaleCenterY = _lastScaleCenterY;
            _zoomLimitAnimation.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {

                @Override
                public void onAnimationMultipleStopped(Object sender) {
                    EventWellLayout.getInstance(getContext()).activate();
                }

                @Override
                public void onAnimationMultipleStarted(Object sender) {
                }

                @Override
                public void onAnimationMultipleEnded(Object sender) {
                    EventWellLayout.getInstance(getContext()).activate();
                    _zoomLimitAnimation = null;
                }

                @Override
                public void onAnimationMultipleChanged(Object sender, float[] newValues) {
                    //called when a new value is available... => newValue
                    final double newScale = newValues[0];
                    // Converts each animated absolute value into a relative factor for
                    // setScaleFactor.
                    final double ratio = newScale / getScale();
                    final float sf = (float) ratio;

                    setScaleFactor(sf, scaleCenterX, scaleCenterY, true);
                }
            });
            _zoomLimitAnimation.startAnimation((float) getScale(), (float) maxScale, 500);
        }
    }


    public OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit() {
        return _onLayoutContainerScrollPermit;
    }


    /**
     * Set scroll permit listener.
     * @param onLayoutContainerScrollPermit
     */
    public void setOnLayoutContainerScrollPermit(OnLayoutContainerScrollPermit onLayoutContainerScrollPermit) {
        // Notifies the new listener at once with the current permits.
        _onLayoutContainerScrollPermit = onLayoutContainerScrollPermit;
        performScrollPermitListener();
    }


    /**
     * Forwards the start of an animation to the background PDF elements.
     *
     * @param startX
     * @param startY
     * @param destX
     * @param destY
     * @param startScale
     * @param destScale
     */
    public void onAnimationStart(double startX, double startY, double destX, double destY, double startScale, double destScale) {
        // Only background PDF elements are told about the animation.
        int layoutElementsSize = _layoutElements.size();
        for (int i = 0; i < layoutElementsSize; i++) {
            LayoutElement<?> layoutElement = _layoutElements.get(i);
            if (layoutElement instanceof LEBackgroundPDF) {
                ((AbsLEPDF) layoutElement).onAnimationStart(startX, startY, destX, destY, startScale, destScale);
            }
        }
    }


    /**
     * Binds the current layout container of the given sub layout.
     *
     * @param target
     */
    public void bindSubLayout(LESubLayout target) {
        // Updates made to this container are mirrored onto the sub layout's current container.
        _boundContainer = target.getCurrentLayoutContainer();
    }


    /**
     * Returns the current Page
     **/
    public Page getPage() {
        return _currentPage;
    }


    public INavigationManager getNavigationManager() {
        return _navigationManager;
    }


    public void setNavigationManager(INavigationManager newManager) {
        _navigationManager = newManager;
    }


    /**
     * Set current target for the mask, i.e. the not masked part
     *
     * @param target in relative coordinates
     */
    public void setMaskTarget(Constants.Rect target) {
        // Converts the relative target to pixels of the unscaled page. A relative left of 0.1 on a
        // 1000-wide page gives 100.
        if (_navigationMask != null) {
            if (target != null) {
                double width = getOriginalSize().width;
                double height = getOriginalSize().height;
                int left = (int) (target.left() * width);
                int top = (int) (target.top() * height);
                int right = (int) (target.right() * width);
                int bottom = (int) (target.bottom() * height);
                _navigationMask.setCurrentFocus(new android.graphics.Rect(left, top, right, bottom));
            } else {
                _navigationMask.setCurrentFocus(null);
            }
        }
    }


    public void forceMaskUpdate() {
        if (_navigationMask != null) {
            _navigationMask.forceUpdate();
        }
    }


    /**
     * Builds the page's layout elements off the UI thread and preloads each one. It queues them
     * for the UI handler to add. When finished it marks the container preloaded and runs any
     * pending load.
     */
    public class LayoutContainerOnlyLoadThread extends Task<String, List<LayoutElement<?>>> {

        /**
         * Lock and condition behind the pause flag. resume and cancel signal them under the lock.
         */
        final Lock lock = new ReentrantLock();
        final Condition notPaused = lock.newCondition();
        boolean paused;

        private boolean _isRunning = true;

        Runnable resumeRunnable = new Runnable() {
            @Override
            public void run() {
                resume();
            }
        };

        AddElementRunnable _addElement = new AddElementRunnable();

        public boolean isRunning() {
            return _isRunning;
        }

        /**
         * Only acts on the main thread. Each call restarts a 500 ms timer, so the task resumes 500
         * ms after the last pause.
         */
        public void pause() {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                lock.lock();
                try {
                    paused = true;
                    _handler.removeCallbacks(resumeRunnable);
                    _handler.postDelayed(resumeRunnable, 500);
                } finally {
                    lock.unlock();
                }
            }
        }

        public void resume() {
            lock.lock();
            try {
                paused = false;
                notPaused.signal();
            } finally {
                lock.unlock();
            }
        }

        public LayoutContainerOnlyLoadThread(String data) {
            super(data);
        }

        /**
         * Creates elements in description order and maps them by description ID. A repeated ID
         * keeps only the last element in the map, while the list keeps all of them.
         */
        private List<LayoutElement<?>> buildLayoutElement() {

            List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();
            // A fresh map per build replaces the previous collection.
            _childrenCollection = new HashMap<>();
            for (LayoutElementDescription layoutElementDescription : _currentPage.getLayoutElements()) {
                if (isCancelled()) {
                    break;
                }
                LayoutElement<?> layoutElement = LayoutElementFactory.getLayoutElement(layoutElementDescription, LayoutContainer.this.getContext());
                if (layoutElement != null && !isCancelled()) {
                    _childrenCollection.put(layoutElementDescription.getID(), layoutElement);
                    layoutElement.setLayoutContainerParent(LayoutContainer.this);
                    layoutElements.add(layoutElement);
                    layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);
                    layoutElement.initBounds();
                }
            }
            return layoutElements;
        }


        @Override
        public List<LayoutElement<?>> doInBackground() {

            final List<LayoutElement<? extends LayoutElementDescription>> layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();

            _isRunning = true;


            if (Debug.LOGENABLED) {
                Log.i("LayoutContainer", "--LayoutContainerOnlyLoadThread (doInBackground) => " + ((LayoutContainer.this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ") ");
            }

            if (!isCancelled()) {
                try {
                    layoutElements.clear();
                    layoutElements.addAll(buildLayoutElement());

                } catch (Exception e) {
                    Log.e("LayoutContainer", e.toString());
                    e.printStackTrace();
                }
                try {

                    // Waits until bounds are applied and the created notification sent on the UI
                    // thread before preloading starts.
                    SafeHandler.getInstance().postAndWait(new Runnable() {
                        @Override
                        public void run() {
                            updateBounds();
                            performFinishedLECreated(layoutElements);
                        }
                    });


                    // Each element preloads on this thread, then joins the shared queue. Every
                    // post drains whatever is queued at that moment.
                    for (LayoutElement<?> le : layoutElements) {
                        if (isCancelled())
                            break;
                        try {
                            le.preload();
                            _addElement.addLayoutElement(le);
                            if (!isCancelled())
                                _handler.post(_addElement);
                        } catch (Exception e) {
                            Log.e("LayoutContainer", "LayoutContainerOnlyLoadThread : " + e.toString());
                            e.printStackTrace();
                        }
                    }


                } catch (Exception e) {
                    Log.e("LayoutContainer", "LayoutContainerOnlyLoadThread : " + e.toString());
                    e.printStackTrace();
                }
                _isRunning = false;
            }
            return (List<LayoutElement<?>>) (List) layoutElements;
        }

        /**
         * Cancels the add runnable and its pending posts, then signals the condition to wake a
         * paused task.
         */
        @Override
        public synchronized void cancel() {
            super.cancel();
            if (_addElement != null) {
                _addElement.cancel();
            }
            _handler.removeCallbacks(_addElement);

            // force wake up
            lock.lock();
            try {
                notPaused.signal();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Reports preloading with the container's own list, which holds the elements the UI thread
         * has added so far. It then marks the container preloaded and runs the deferred load.
         */
        @Override
        public void postExecute(List<LayoutElement<? extends LayoutElementDescription>> result) {
            updateBounds();
            performFinishedLEPreloading(_layoutElements);
            _preloaded = true;
            if (_postLoad != null) {
                _postLoad.run();
            }
        }

    }


    /**
     * Loads the page's background elements hidden. After every one reports Loaded they are added
     * and faded in together.
     */
    public class LoadLEBackgroundThread extends Task<String, List<LayoutElement<?>>> {

        AddElementRunnable _addElement = new AddElementRunnable();

        /**
         * One count per background description. The page must be set when the task is created.
         */
        private final CountDownLatch _countDownLatch = new CountDownLatch(_currentPage.getBackgroundElements().size());

        @SuppressLint("NewApi")
        private List<LayoutElement<?>> buildBackgroundElement() {
            final List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();
            final List<LayoutElementDescription> backgroundElements = _currentPage.getBackgroundElements();

            int startIdx = 0;
            int endIdx = backgroundElements.size() - 1;
            boolean reversed = false;

            // For a RIGHT snap the elements are built in reverse order. With 3 elements the order
            // is 2, 1, 0.
            if (endIdx >= 0) {
                if (_snapArticleDirection == SnapDirectionType.RIGHT) {
                    reversed = true;
                }
                for (int i = startIdx; i <= endIdx; i += 1) {
                    int nextIndexToBuild = i;
                    if (reversed) {
                        nextIndexToBuild = endIdx - i;
                    }
                    final LayoutElementDescription layoutElementDescription = backgroundElements.get(nextIndexToBuild);
                    final LayoutElement<?> layoutElement = LayoutElementFactory.getLayoutElement(layoutElementDescription, LayoutContainer.this.getContext());
                    if (layoutElement != null && !isCancelled()) {
                        // Hidden and transparent until the reveal step below.
                        layoutElement.setVisibility(GONE);
                        layoutElement.setLayoutContainerParent(LayoutContainer.this);
                        layoutElements.add(layoutElement);
                        layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);
                        _addElement.addLayoutElement(layoutElement);
                        layoutElement.initBounds();
                        layoutElement.disablePreloadingFade();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            layoutElement.setAlpha(0);
                        }
                        // Each element counts down once when its status becomes Loaded.
                        layoutElementDescription.getStatus().addPropertyChangeListener(LayoutElementStatus.Properties.STATE.toString(),
                                new PropertyChangeListener() {

                                    @Override
                                    public void propertyChange(final PropertyChangeEvent event) {
                                        Status.LoadState state = (Status.LoadState) event.getNewValue();
                                        if (state.equals(Status.LoadState.Loaded)) {
                                            _countDownLatch.countDown();
                                        }
                                    }
                                });


                        layoutElement.preload();
                    }
                }
                try {
                    // Blocks this worker until all background elements loaded or cancel released
                    // the latch.
                    _countDownLatch.await();

                    _handler.post(_addElement);
                    if (!isCancelled())
                        _handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Reveal the elements once all of them have loaded
                                try {
                                    for (LayoutElement<?> elt : layoutElements) {
                                        if (isCancelled())
                                            return;
                                        try {
                                            elt.setVisibility(VISIBLE);
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                                if (elt.getParent() != null) {
                                                    elt.animate()
                                                            .alpha(1f)
                                                            .setDuration(300);
                                                } else {
                                                    elt.setAlpha(1);
                                                }
                                            }
                                        } catch (final Exception e) {
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && elt != null) {
                                                elt.setAlpha(1);
                                            }
                                        }
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return layoutElements;
        }

        public LoadLEBackgroundThread(String data) {
            super(data);
        }

        @Override
        public List<LayoutElement<?>> doInBackground() {
            return buildBackgroundElement();
        }

        @Override
        public void postExecute(final List<LayoutElement<?>> result) {
        }

        /**
         * Counting the latch down to zero releases a worker still waiting in
         * buildBackgroundElement.
         */
        @Override
        public synchronized void cancel() {
            super.cancel();
            if (_addElement != null) {
                _addElement.cancel();
            }

            int nbBackElement = _currentPage.getBackgroundElements().size();
            for (int i = 0; i < nbBackElement; i += 1) {
                _countDownLatch.countDown();
            }
            _handler.removeCallbacks(_addElement);
        }
    }


    public interface OnAnimationEndedListener {
        void onAnimationEnded(LayoutContainer article);
    }


    /**
     * Overlay showing a preview image while page content is missing or loading. It hides once
     * enough content has loaded or the resources arrive.
     */
    private class GlassPanView extends FrameLayout {

        protected Page _pageModel;


        protected ImageView _glassPanImageView;
        int _currentPageIndexInSpread = 0;

        /**
         * For Mag documents the pane hides once more than 80% of the elements have loaded, or when
         * the page has a preview, unless the preview must be kept. With 5 of 6 loaded, 0.83 > 0.8
         * and it hides.
         */
        PropertyChangeListener _changeGlassPanAlphaListenerNbEltLoaded = new PropertyChangeListener() {

            @SuppressLint("NewApi")
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                Page p = (Page) event.getSource();
                int nbElt = (Integer) event.getNewValue();
                float percent = nbElt / (p.getLayoutElements().size() * 1f);
                if ((percent > 0.8 || p.hasPreview()) && !p.shouldKeepPreview()) {
                    GlassPanView.this.hide();
                    GlassPanView.this._pageModel.getStatus().removePropertyChangeListener(this);
                    GlassPanView.this._pageModel.getStatus().removePropertyChangeListener(_changeGlassPanAlphaListener);
                }
            }
        };

        /**
         * For other documents the first resource-availability change hides the pane and
         * unsubscribes.
         */
        PropertyChangeListener _changeGlassPanAlphaListener = new PropertyChangeListener() {

            @SuppressLint("NewApi")
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                GlassPanView.this.hide();
                GlassPanView.this._pageModel.getStatus().removePropertyChangeListener(this);
            }

        };

        Runnable _glassPanFadeOut = new Runnable() {

            @Override
            @SuppressLint("NewApi")
            public void run() {
                GlassPanView.this.hide();
            }
        };

        public GlassPanView(final Context context) {
            super(context);
            buildUI();
        }

        protected void buildUI() {
            LayoutParams layoutParamsMatch = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            _glassPanImageView = new ImageView(getContext());
            _glassPanImageView.setLayoutParams(layoutParamsMatch);
            _glassPanImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(_glassPanImageView);
        }

        /**
         * Restores the thumbnail background, fades out over one second, and only if the alpha
         * reached 0 hides the view and drops the bitmap 250 ms later.
         */
        void hide() {
            post(new Runnable() {
                @Override
                public void run() {
                    _backGroundThumbView.setBackgroundColor(_backgroundColor);
                }
            });
            animate().setInterpolator(new AccelerateInterpolator())
                    .alpha(0f)
                    .setDuration(1000)
                    .setListener(new Animator.AnimatorListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationStart(final Animator animator) {
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationEnd(final Animator animator) {
                            if (GlassPanView.this.getAlpha() == 0) {
                                GlassPanView.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlassPanView.this.setVisibility(GONE);
                                        GlassPanView.this._glassPanImageView.setImageBitmap(null);
                                    }
                                }, 250);
                            }
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationCancel(final Animator animator) {
                            if (GlassPanView.this.getAlpha() == 0) {
                                GlassPanView.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlassPanView.this.setVisibility(GONE);
                                        GlassPanView.this._glassPanImageView.setImageBitmap(null);
                                    }
                                }, 250);
                            }
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationRepeat(final Animator animator) {
                        }
                    });
        }

        @SuppressLint("NewApi")
        private void cancelGlassPanAnim() {
            _handler.removeCallbacks(_glassPanFadeOut);
            animate().cancel();
            setAlpha(1f);
            setVisibility(GONE);
            _glassPanImageView.setImageBitmap(null);
        }

        @SuppressLint("NewApi")
        public void showGlassPan(final Bitmap backgroundImage, final int timeOut) {
            // Fades the image in to the alpha of the resource colour. It schedules an automatic
            // fade-out only for a positive timeout when resources are available and the preview
            // need not be kept.
            if (!_currentPage.getReaderSettings().ignoreGlasspanPreview()) {
                _glassPanImageView.setImageBitmap(backgroundImage);
                _glassPanImageView.setAlpha(0f);
                float alpha = Color.alpha(getContext().getResources().getColor(com.ralvavan.dp.reader.R.color.afdpreaderengine_glasspan_color)) / 255f;
                _glassPanImageView.animate()
                        .alpha(alpha)
                        .setDuration(ViewConfiguration.getScrollBarFadeDuration());

                setVisibility(VISIBLE);
                _glassPanImageView.setBackgroundColor(_backgroundColor);

                if (timeOut > 0 && (_pageModel.getStatus().isResourcesAvailable() && !_pageModel.shouldKeepPreview())) {
                    _handler.postDelayed(_glassPanFadeOut, timeOut);
                }
            }
        }

        public void updateModel(final Page p) {
            // Mag documents listen to the loaded-element count, other documents to resource
            // availability. destroy removes the same pairing.
            _pageModel = p;
            if (_pageModel != null) {
                if (_pageModel.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
                    _pageModel.getStatus().addPropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), _changeGlassPanAlphaListenerNbEltLoaded);
                } else {
                    _pageModel.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _changeGlassPanAlphaListener);
                }

            }
        }

        public void destroy() {
            cancelGlassPanAnim();
            // remove observers
            if (_pageModel != null && _changeGlassPanAlphaListenerNbEltLoaded != null) {
                if (_pageModel.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
                    _pageModel.getStatus().removePropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), _changeGlassPanAlphaListenerNbEltLoaded);
                } else {
                    _pageModel.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _changeGlassPanAlphaListener);
                }
            }
        }
    }


    /**
     * Queue filled by the loader tasks and drained on the UI handler. Each item is added to the
     * list and the view tree unless it is cancelled or already attached.
     */
    public class AddElementRunnable implements Runnable {

        protected boolean _isCancelled = false;
        protected LinkedBlockingQueue<LayoutElement<?>> _queue = new LinkedBlockingQueue<LayoutElement<?>>();

        @Override
        public void run() {
            try {

                // The size is read once, so items queued during this run wait for the next post.
                // take never waits here, since only this method removes items.
                int queueSize = _queue.size();

                for (int i = 0; i < queueSize; i++) {
                    LayoutElement<?> le = _queue.take();
                    // Elements that already have a parent are skipped, so repeated posts never add
                    // an element twice.
                    if (le.getParent() == null && !isCancelled()) {
                        _layoutElements.add(le);
                        addView(le);
                        // Keeps the glass pane above newly added elements.
                        if (_glassPanView != null)
                            _glassPanView.bringToFront();
                        le.initBounds();


                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        public void addLayoutElement(LayoutElement<?> l) {
            _queue.add(l);
        }


        public synchronized boolean isCancelled() {
            return _isCancelled;
        }

        /**
         * Makes run skip remaining items.
         */
        public synchronized void cancel() {
            _isCancelled = true;
        }
    }
}
