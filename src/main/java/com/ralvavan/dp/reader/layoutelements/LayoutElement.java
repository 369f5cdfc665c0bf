/*
 * A FrameLayout base for page elements that binds a description, places itself in its container
 * through margin layout params derived from the description's frame and the container's scales,
 * and forwards each life-cycle step to an abstract hook. Load states go into the description's
 * Status, which also refreshes the memory size and triggers a one-time fade-in after a preload.
 * The description's animation is built as an AnimationSet and started or cancelled through the
 * main-thread handler. This class listens to that set and to the preload fade, but only the set
 * reaches onLEAnimationStart and onLEAnimationEnd.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.graphics.CanvasUtils;
import com.ralvavan.utils.transition.BDTransitionEasing;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the views that show a {@link LayoutElementDescription} on a page.
 * <p>
 * Life cycle, driven by the parent {@link LayoutContainer} (or by {@link #loadManually()} outside of one):
 * {@link #preload()} (may run off the UI thread), {@link #load()}, {@link #start()}, {@link #pause()},
 * {@link #unload()} and {@link #destroy()}, each calling its on* hook. A subclass reports its content
 * state with {@link #setLoadContentState(Status.LoadState)}, which the page status counts.
 * <p>
 * Bounds are in pixels in the parent container: the description's frame on the page, times the
 * container's layout scale ({@link #_layoutScale}, fitting the page to the screen) and its zoom
 * ({@link #_parentScale}).
 */
public abstract class LayoutElement<T extends LayoutElementDescription> extends FrameLayout implements Animation.AnimationListener {

    /**
     * Length of the preload fade-in, in milliseconds.
     */
    private static final long PRELOADING_FADE_DURATION = 300L;

    protected T _layoutElementDescription;
    protected LayoutContainer _parentLayoutContainer;
    /**
     * View work that may be requested off the UI thread (the preload fade, starting and cancelling
     * the description animation) is posted here.
     */
    protected final Handler _handler = new Handler(Looper.getMainLooper());

    /**
     * Exact bounds as doubles, in container pixels; scaling multiplies these, and _roundedBounds
     * is what actually gets laid out.
     */
    protected final Constants.Rect _bounds = new Constants.Rect();
    /** The bounds rounded to whole pixels, as laid out. */
    protected final Constants.Rect _roundedBounds = new Constants.Rect();
    /** Zoom of the parent container. */
    protected double _parentScale = 1;
    /** Scale fitting the page units to the screen. */
    protected double _layoutScale = 1;
    /** Last visible rect and bounds of the parent, see {@link #onParentVisibleRectChange}. */
    protected Constants.Rect _currentVisibleRect;
    protected Constants.Rect _currentParentRect;

    protected final Paint _debugPaint = new Paint();
    /**
     * 12 density-independent pixels converted to pixels: at density 2 this is 24 px.
     */
    protected final int _debugTextSize = Math.round(12 * getResources().getDisplayMetrics().density);

    private AveActionListener _aveActionListener;
    /**
     * Never null: setOnTapActions replaces a null list with an empty one.
     */
    private List<AveActionDescription> _onTapActions = new ArrayList<AveActionDescription>();
    /**
     * Decremented by onTapActionExecuted and held at 0, never negative.
     */
    private int _onTapActionsExecutionsLeft;

    private boolean _blockGesture;
    private boolean _isInFullscreen;
    /**
     * The switch set by disablePreloadingFade and activePreloadingFade; _preloadingFadePending
     * below is armed by preload() and consumed by the first Loaded state.
     */
    private boolean _preloadingFadeEnabled = true;
    private boolean _preloadingFadePending;
    private Animation _preloadingFade;
    private Animation _visibilityAnimation;
    /**
     * The description animation in flight, compared by identity in the listener callbacks and in
     * the posted runnables.
     */
    private Animation _leAnimation;
    /**
     * Launched at most once by start() and then dropped.
     */
    private AwaitingAnimationListener _awaitingAnimationListener;

    /**
     * An animation that waits for the element to be shown before it runs.
     */
    public interface AwaitingAnimationListener {
        void launchAnimation();

        boolean hasStarted();
    }

    public LayoutElement(Context context) {
        super(context);
        // Zero-size params until bounds are laid out, so the element takes no space before
        // updateBounds runs.
        setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        _debugPaint.setTextSize(_debugTextSize);
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers.
        buildAnimations();
    }

    public LayoutElement(Context context, T layoutElementDescription) {
        this(context);
        setLayoutElementDescription(layoutElementDescription);
    }

    /*
     * ************** Description ****************
     */

    public T getLayoutElementDescription() {
        return _layoutElementDescription;
    }

    /**
     * Binds the description: its background color and its hidden state are applied, the hidden state
     * a persistent hide action saved for the element or its groups taking precedence.
     */
    @SuppressWarnings("unchecked")
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        // Unchecked cast: the caller must pass a T; a mismatch only shows up as a
        // ClassCastException where a subclass uses the field as T.
        _layoutElementDescription = (T) layoutElementDescription;
        setBackgroundColor(layoutElementDescription.getBackgroundColor());
        LEPersistance persistance = LEPersistance.getInstance();
        // The element's saved entry defaults to the description's flag, and the group entry
        // defaults to that result, so a saved group entry wins over the element's, which wins over
        // the description.
        boolean hidden = persistance.getLEEntry(layoutElementDescription.getID(), LEPersistance.HIDDEN_KEY, layoutElementDescription.isHidden());
        hidden = persistance.getGroupIDEntry(layoutElementDescription.getGroupsIDs(), LEPersistance.HIDDEN_KEY, hidden);
        setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    /**
     * Gives a frame to an element that has no description yet.
     */
    public void initWithoutDescription(Constants.Rect relativeBounds, Constants.Size originalPageModelSize) {
        // Without a description only the layout params are reset; the frame is not stored
        // anywhere.
        if (_layoutElementDescription != null) {
            _layoutElementDescription.setRelativeFrame(relativeBounds, originalPageModelSize);
        }
        setLayoutParams(new FrameLayout.LayoutParams(0, 0));
    }

    public LayoutContainer getLayoutContainerParent() {
        return _parentLayoutContainer;
    }

    public void setLayoutContainerParent(LayoutContainer layoutContainerParent) {
        _parentLayoutContainer = layoutContainerParent;
    }

    /**
     * @return true when the page of the parent container is the current page, or when there is no parent
     *         container (fullscreen, popup)
     */
    public boolean isInCurrentPage() {
        Page page = (_parentLayoutContainer != null) ? _parentLayoutContainer.getPageModel() : null;
        // A missing page counts as the current page.
        return page == null || page.getStatus().isCurrentPage();
    }

    /**
     * @return true when the element is on the current page and inside the visible part of its parent
     */
    public boolean getDPVisibility() {
        if (!isInCurrentPage()) {
            return false;
        }
        // Before any visible rect is reported, or while the bounds are empty, the element counts
        // as visible; otherwise its bounds must intersect the visible rect.
        return _currentVisibleRect == null || _bounds.isEmpty() || _currentVisibleRect.isIntersect(_bounds);
    }

    /*
     * ************** Bounds and scale ****************
     */

    public Constants.Rect getBounds() {
        return _bounds;
    }

    public void setBounds(Constants.Rect bounds) {
        _bounds.set(bounds);
        updateBounds();
    }

    public double getParentScale() {
        return _parentScale;
    }

    /**
     * Computes the bounds from the description's frame and the parent container's page, then lays them
     * out. Without a parent container the bounds are left as set.
     */
    public void initBounds() {
        if (_parentLayoutContainer != null && _layoutElementDescription != null) {
            // The zoom and the fit scale are cached here; setFactorScale and startLEAnimation read
            // them later.
            _parentScale = _parentLayoutContainer.getScale();
            _layoutScale = _parentLayoutContainer.getScreenFitScale();
            double scale = _parentLayoutContainer.getCurrentLayoutScale();
            Constants.Rect frame;
            if (_layoutElementDescription.getRelativeFrame() != null && _layoutElementDescription.getOriginalPageSize() != null) {
                // A frame relative to the page needs both the relative frame and the original page
                // size; otherwise the non-page-relative bounds are scaled directly.
                frame = LayoutElementUtils.getOriginalBounds(_layoutElementDescription, scale);
            } else {
                frame = _layoutElementDescription.getNonPageRelativeBounds().scale(scale);
            }
            // the page sits in the container after its padding
            Constants.Rect containerBounds = _parentLayoutContainer.getBounds();
            // Centers the content in the container: a container 1080 wide with content 900 wide
            // shifts x by 90.
            frame.origin.x += (containerBounds.size.width - _parentLayoutContainer.getContentWidth()) / 2;
            frame.origin.y += (containerBounds.size.height - _parentLayoutContainer.getContentHeight()) / 2;
            _bounds.set(frame);
        }
        // Runs even without a parent container, laying out whatever _bounds already holds.
        updateBounds();
        onInitBounds();
    }

    /**
     * Called once the bounds are computed and laid out.
     */
    protected void onInitBounds() {
    }

    /**
     * Lays the element out at its bounds, rounded to whole pixels.
     */
    public void updateBounds() {
        // Each value is rounded separately: an origin x of 10.5 becomes 11 and a width of 99.4
        // becomes 99.
        _roundedBounds.set((int) Math.round(_bounds.origin.x), (int) Math.round(_bounds.origin.y),
                (int) Math.round(_bounds.size.width), (int) Math.round(_bounds.size.height));
        // Reuses the current margin params so the other fields they carry are kept; otherwise new
        // FrameLayout params are built.
        ViewGroup.MarginLayoutParams params = (getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                ? (ViewGroup.MarginLayoutParams) getLayoutParams() : new FrameLayout.LayoutParams(0, 0);
        params.width = (int) _roundedBounds.size.width;
        params.height = (int) _roundedBounds.size.height;
        params.setMargins((int) _roundedBounds.origin.x, (int) _roundedBounds.origin.y, 0, 0);
        setLayoutParams(params);
    }

    /**
     * The parent container zoomed by the given factor: the element follows.
     */
    public void setFactorScale(double factorScale) {
        // Factors compose: zooming by 2 then by 1.5 leaves the parent scale and bounds at 3 times
        // their start; _layoutScale is not touched.
        _parentScale *= factorScale;
        _bounds.origin.x *= factorScale;
        _bounds.origin.y *= factorScale;
        _bounds.size.width *= factorScale;
        _bounds.size.height *= factorScale;
        updateBounds();
    }

    /**
     * @param visibleRect the part of the parent that is shown, in the parent's coordinates
     * @param parentRect  the bounds of the parent's own parent
     */
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {
        // Only stored here; getDPVisibility reads the visible rect.
        _currentVisibleRect = visibleRect;
        _currentParentRect = parentRect;
    }

    /**
     * Parallax of the page transition: while the page scrolls by (dx, dy), the element lags behind it by the
     * amplitude of the page's parallax.
     */
    public void onParentScrollPositionChanged(int dx, int dy, int centerX, int centerY, int parentWidth, int parentHeight,
            boolean isNext, LayoutContainer.Direction scrollDirection) {
        Page page = (_parentLayoutContainer != null) ? _parentLayoutContainer.getPageModel() : null;
        PageTransition transition = (page != null) ? page.getTransition() : null;
        PageTransition.ParallaxItem parallax = (transition != null) ? transition.getParallaxItem() : null;
        // The offset is the scroll delta times the amplitude: dx 100 with amplitude 0.3 gives 30
        // px; without parallax the translation is left as it was, not reset.
        if (parallax != null && parallax.getType() != null && parallax.getType() != PageTransition.ParallaxType.NONE) {
            setTranslationX(dx * parallax.getAmplitude());
            setTranslationY(dy * parallax.getAmplitude());
        }
    }

    /**
     * @return the element's rect on the screen
     */
    public Constants.Rect getRectInScreenPhone() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Constants.Rect(location[0], location[1], getWidth(), getHeight());
    }

    /**
     * Refreshes the element from its description without reloading it.
     */
    public void softRefresh() {
        // Recomputes the bounds and redraws; no life-cycle hook runs.
        initBounds();
        invalidate();
    }

    /*
     * ************** Life cycle ****************
     */

    /**
     * Prepares the content; may run off the UI thread.
     */
    public void preload() {
        // Whether the fade runs is decided now, so disabling it after preload still suppresses it
        // in setLoadContentState.
        _preloadingFadePending = _preloadingFadeEnabled;
        // Restored before onPreload so the subclass preloads with the saved values.
        onRestoreLEState();
        onPreload();
    }

    public void load() {
        onLoad();
    }

    public void start() {
        onStart();
        AnimationDescription animation = (_layoutElementDescription != null) ? _layoutElementDescription.getAnimationDescription() : null;
        if (animation != null && animation.isAutoPlay()) {
            // Autoplay starts after onStart, so the subclass content is started before it
            // animates.
            startLEAnimation();
        }
        // An awaiting animation that has already started is not relaunched; either way the
        // listener is dropped, so it runs at most once.
        if (_awaitingAnimationListener != null && !_awaitingAnimationListener.hasStarted()) {
            _awaitingAnimationListener.launchAnimation();
        }
        _awaitingAnimationListener = null;
    }

    public void pause() {
        onPause();
    }

    public void unload() {
        // Saves first, while the content is still loaded, then stops the animation and lets the
        // subclass tear down.
        onSaveLEState();
        stopLEAnimation();
        onUnload();
    }

    public void destroy() {
        onDestroy();
    }

    /**
     * Preloads, loads and starts at once, for an element shown out of a page (fullscreen, popup, bar).
     */
    public void loadManually() {
        // Same order as inside a container: preload restores saved state and arms the fade before
        // load and start.
        preload();
        load();
        start();
    }

    /**
     * Stops any loading in progress.
     */
    public void cancelLoading() {
    }

    /**
     * @return true when the element loads asynchronously and reports it to a sync load listener
     */
    public boolean needTimeToLoad() {
        return false;
    }

    public abstract void onPreload();

    public abstract void onLoad();

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onUnload();

    public abstract void onDestroy();

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    /**
     * Sets the state of the content in the description's status (counted by the page), keeps its memory
     * size up to date once the content is there or gone (elements set Loading before they build the
     * parts they measure), and fades the element in when it is first loaded after a preload.
     */
    protected void setLoadContentState(Status.LoadState state) {
        // Needs a description; with none set this throws a NullPointerException.
        _layoutElementDescription.getStatus().setState(state);
        // Any state other than Loading updates the memory size.
        if (state != Status.LoadState.Loading) {
            computeMemorySize();
        }
        // Fades once per preload: the pending flag is cleared here, and a fade disabled since the
        // preload also skips it.
        if (state == Status.LoadState.Loaded && _preloadingFadePending && _preloadingFadeEnabled) {
            _preloadingFadePending = false;
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted because this may run off the UI thread; a running animation such as
                    // the description one is not replaced, and the fade is then lost because the
                    // flag is already cleared.
                    if (getAnimation() == null || getAnimation().hasEnded()) {
                        startAnimation(_preloadingFade);
                    }
                }
            });
        }
    }

    /**
     * The element shows as soon as it is loaded, without fading in.
     */
    public void disablePreloadingFade() {
        _preloadingFadeEnabled = false;
    }

    /**
     * The element fades in again when it is loaded after a preload.
     */
    public void activePreloadingFade() {
        _preloadingFadeEnabled = true;
    }

    protected synchronized void computeMemorySize() {
        // Synchronized on this element, so concurrent state reports write the size one at a time.
        _layoutElementDescription.getStatus().setMemorySize(onComputeMemorySize());
    }

    /**
     * @return the memory the content holds, in bytes
     */
    protected long onComputeMemorySize() {
        return 0;
    }

    /*
     * ************** Saved state ****************
     */

    /**
     * Restores what a persistent element saved, before it is preloaded.
     */
    protected void onRestoreLEState() {
    }

    /**
     * Saves the state of a persistent element when it is unloaded.
     *
     * @return true when the element's state is to be saved (the element is persistent)
     */
    protected boolean onSaveLEState() {
        // Saves nothing itself; the persistent flag lets an override call super to decide whether
        // to save.
        return _layoutElementDescription.isPersistent();
    }

    /**
     * @return the state to give back to this element (or to the same element in another view)
     */
    public LayoutElementState saveInstanceState() {
        LayoutElementState state = new LayoutElementState();
        state.setContentIndex(getContentIndex());
        return state;
    }

    public void restoreInstanceState(LayoutElementState state) {
        // A null state or the same index changes nothing.
        if (state != null && state.getContentIndex() != getContentIndex()) {
            changeContentIndex(state.getContentIndex());
        }
    }

    /*
     * ************** Actions ****************
     */

    public AveActionListener getAveActionListener() {
        return _aveActionListener;
    }

    public void setOnActionListener(AveActionListener listener) {
        _aveActionListener = listener;
    }

    public void performOnAveAction(AveActionDescription action) {
        // A null listener or a null action is ignored.
        if (_aveActionListener != null && action != null) {
            _aveActionListener.onAveActionHappened(this, action);
        }
    }

    public void performOnAveActions(List<AveActionDescription> actions) {
        // A null or empty list is ignored, so the listener never sees an empty batch.
        if (_aveActionListener != null && actions != null && !actions.isEmpty()) {
            _aveActionListener.onAveActionsHappened(this, actions);
        }
    }

    /**
     * Sets the actions a tap on the element performs, and how many taps perform them.
     */
    public void setOnTapActions(List<AveActionDescription> actions, int numberOfExecutions) {
        // The count replaces any count left from earlier actions.
        _onTapActions = (actions != null) ? actions : new ArrayList<AveActionDescription>();
        _onTapActionsExecutionsLeft = numberOfExecutions;
    }

    public List<AveActionDescription> getOnTapActions() {
        return _onTapActions;
    }

    public int getNumberOfTimesOnTapActionsShouldBeExecuted() {
        return _onTapActionsExecutionsLeft;
    }

    public void onTapActionExecuted() {
        if (_onTapActionsExecutionsLeft > 0) {
            _onTapActionsExecutionsLeft--;
        }
    }

    /*
     * ************** Gestures ****************
     */

    public abstract LayoutElementEventWellListener<?> getEventWellListener();

    public boolean isBlockGesture() {
        return _blockGesture;
    }

    public void setBlockGesture(boolean blockGesture) {
        _blockGesture = blockGesture;
    }

    /*
     * ************** Content index ****************
     */

    /**
     * @return the index of the content shown, for an element showing one of several (0 otherwise)
     */
    public int getContentIndex() {
        return 0;
    }

    /**
     * Tells the reader that the shown content changes; the subclass shows it.
     */
    public void changeContentIndex(int index) {
        // Only dispatches the change event with the old index (from getContentIndex) and the new
        // one; the base class shows nothing different.
        if (getContext() instanceof AVEReaderContext && _layoutElementDescription != null) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), EventBusService.ReaderEvent.TYPE_READER_LE_INDEX_CHANGED, _layoutElementDescription, getContentIndex(), index);
        }
    }

    public void previousContentIndex() {
    }

    public void nextContentIndex() {
    }

    /*
     * ************** Full screen ****************
     */

    public void setInFullscreen(boolean inFullscreen) {
        _isInFullscreen = inFullscreen;
    }

    public void startFullscreen() {
        toggleFullscreenWithAnimation();
    }

    /**
     * Shows the element in full screen through the reader, or leaves the full screen it is shown in.
     */
    public void toggleFullscreenWithAnimation() {
        if (_isInFullscreen) {
            // In fullscreen the element's context is the activity that hosts it, so finishing it
            // leaves fullscreen.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else {
            // Asks every registered request listener to open fullscreen for this element, then
            // reports it on the reader event bus when the context is a reader context.
            DispatchListenersManager.getInstance().perform(
                    new DispatchEvent<FullscreenLEActivity.FullscreenLEActivityRequestListener>(FullscreenLEActivity.FullscreenLEActivityRequestListener.class) {
                        @Override
                        public void dispatch(FullscreenLEActivity.FullscreenLEActivityRequestListener listener) {
                            listener.onFullscreenActivityRequest(LayoutElement.this);
                        }
                    });
            if (getContext() instanceof AVEReaderContext) {
                EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), EventBusService.ReaderEvent.TYPE_READER_LE_FULLSCREENED, _layoutElementDescription);
            }
        }
    }

    /**
     * Draws the element in a bitmap at most maxSize pixels on its longer side (no limit when 0 or less),
     * reusing the given bitmap when it has that size.
     */
    public Bitmap getSelfBitmap(Bitmap reusable, int maxSize) {
        // At least 1 pixel on each side, so an unmeasured view still gives a 1x1 bitmap and the
        // scale below never divides by zero.
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        // Only shrinks: a 2000x1000 view with maxSize 500 gets scale 0.25 and a 500x250 bitmap; a
        // smaller view keeps scale 1.
        float scale = (maxSize > 0) ? Math.min(1f, (float) maxSize / Math.max(width, height)) : 1f;
        int bitmapWidth = Math.max(1, Math.round(width * scale));
        int bitmapHeight = Math.max(1, Math.round(height * scale));
        Bitmap bitmap = reusable;
        // The reusable bitmap is replaced when it is missing, recycled, immutable or of another
        // size.
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || bitmap.getWidth() != bitmapWidth || bitmap.getHeight() != bitmapHeight) {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        // Erased because a reused bitmap still holds the previous pixels.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        // The view draws at its own size, and this scale makes it fit the smaller bitmap.
        canvas.scale(scale, scale);
        draw(canvas);
        return bitmap;
    }

    public Bitmap getSelfBitmap(Bitmap reusable) {
        return getSelfBitmap(reusable, 0);
    }

    /*
     * ************** Animations ****************
     */

    /**
     * Builds the element's own animations; called by the constructor.
     */
    protected void buildAnimations() {
        _preloadingFade = new AlphaAnimation(0f, 1f);
        _preloadingFade.setDuration(PRELOADING_FADE_DURATION);
        // This element listens, but onAnimationStart and onAnimationEnd ignore the fade since it
        // is never _leAnimation.
        _preloadingFade.setAnimationListener(this);
    }

    public boolean isRunningAlphaAnimation() {
        // True only while the preload fade is attached to the view and running.
        return getAnimation() == _preloadingFade && _preloadingFade.hasStarted() && !_preloadingFade.hasEnded();
    }

    public void setAwaitingAnimationListener(AwaitingAnimationListener awaitingAnimationListener) {
        _awaitingAnimationListener = awaitingAnimationListener;
    }

    /**
     * @return true when the description gives the element an animation
     */
    public boolean isAnimatedFromDescription() {
        return _layoutElementDescription != null && _layoutElementDescription.getAnimationDescription() != null;
    }

    /**
     * Plays the animation of the description: the element follows its path (in page units, from where it
     * is), scales around its offset point, and fades.
     */
    public void startLEAnimation() {
        final AnimationDescription description = (_layoutElementDescription != null) ? _layoutElementDescription.getAnimationDescription() : null;
        if (description == null) {
            return;
        }
        // The path is in page units; both scales turn it into pixels: layout scale 2 and zoom 1.5
        // make 10 units 30 px.
        final double scale = _parentScale * _layoutScale;
        // A shared interpolator, so the easing set below drives every child animation.
        AnimationSet set = new AnimationSet(true);
        final PathMeasure pathMeasure = new PathMeasure(description.getPath(), false);
        // A zero-length path adds no translation.
        if (pathMeasure.getLength() > 0) {
            set.addAnimation(new Animation() {
                private final float[] _start = new float[2];
                private final float[] _position = new float[2];

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Measured from the path's start so the element begins where it is laid out:
                    // start (5,5), position (15,5), scale 2 gives a translation of (20,0).
                    pathMeasure.getPosTan(0, _start, null);
                    pathMeasure.getPosTan(interpolatedTime * pathMeasure.getLength(), _position, null);
                    t.getMatrix().setTranslate((float) ((_position[0] - _start[0]) * scale), (float) ((_position[1] - _start[1]) * scale));
                }
            });
        }
        // Scaling is added only when it changes something; the offsets give the pivot as a
        // fraction of the element's size.
        if (description.getScaleX() != 1f || description.getScaleY() != 1f) {
            set.addAnimation(new ScaleAnimation(1f, description.getScaleX(), 1f, description.getScaleY(),
                    Animation.RELATIVE_TO_SELF, description.getOffsetX(), Animation.RELATIVE_TO_SELF, description.getOffsetY()));
        }
        if (description.getAlphaAnimType() == AnimationDescription.ANIM_FADE_IN) {
            set.addAnimation(new AlphaAnimation(0f, 1f));
        } else if (description.getAlphaAnimType() == AnimationDescription.ANIM_FADE_OUT) {
            set.addAnimation(new AlphaAnimation(1f, 0f));
        }
        set.setDuration(description.getDuration());
        set.setStartOffset(description.getDelay());
        // Keeps the final transformation once the animation ends.
        set.setFillAfter(true);
        set.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Reversal mirrors the eased value: 0.2 becomes 0.8, so the animation runs from
                // its end back to its start.
                float eased = BDTransitionEasing.getEquationResultforCode(description.getEasing(), input, 0f, 1f, 1f);
                return description.isReversed() ? 1f - eased : eased;
            }
        });
        for (Animation animation : set.getAnimations()) {
            // Looping sets INFINITE on every child; otherwise each child gets the description's
            // repeat count.
            animation.setRepeatCount(description.isLooped() ? Animation.INFINITE : description.getRepeatCount());
        }
        set.setAnimationListener(this);
        final Animation leAnimation = set;
        // Stored before posting so the listener callbacks and stopLEAnimation already see this
        // set.
        _leAnimation = leAnimation;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped if stopLEAnimation or a newer start replaced _leAnimation before this
                // runs.
                if (_leAnimation == leAnimation) {
                    startAnimation(leAnimation);
                }
            }
        });
    }

    public void stopLEAnimation() {
        if (_leAnimation != null) {
            final Animation animation = _leAnimation;
            // Cleared at once so a start still waiting in the handler is skipped; the cancel
            // itself is posted to the main thread.
            _leAnimation = null;
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    animation.cancel();
                    // Cleared only when it is still the view's animation, so a fade started since
                    // then is left running.
                    if (getAnimation() == animation) {
                        clearAnimation();
                    }
                }
            });
        }
    }

    /**
     * Called when the animation of the description starts.
     */
    protected void onLEAnimationStart() {
    }

    /**
     * Called when the animation of the description ends.
     */
    protected void onLEAnimationEnd() {
    }

    /**
     * Shows or hides the element with a fade of the given duration (in ms).
     */
    public void setVisibilityWithAnimation(final int visibility, int duration) {
        // With no duration, or when already in that visibility, it is set directly and no fade
        // runs.
        if (duration <= 0 || visibility == getVisibility()) {
            setVisibility(visibility);
            return;
        }
        AlphaAnimation fade = (visibility == VISIBLE) ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        fade.setDuration(duration);
        _visibilityAnimation = fade;
        // Shown before the fade so the fade-in can be seen; when hiding, the visibility changes
        // only when the fade ends.
        if (visibility == VISIBLE) {
            setVisibility(VISIBLE);
        } else {
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(visibility);
                }
            });
        }
        startAnimation(fade);
    }

    /**
     * Stops a fade started by setVisibilityWithAnimation where it is, without the visibility it was
     * going to set.
     */
    public void stopVisibilityAnimation() {
        if (_visibilityAnimation != null) {
            // Dropping the listener keeps a stopped fade-out from setting the visibility when it
            // ends.
            _visibilityAnimation.setAnimationListener(null);
            if (getAnimation() == _visibilityAnimation) {
                clearAnimation();
            }
            _visibilityAnimation = null;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Only the description animation reaches the hook; the preload fade is ignored.
        if (animation == _leAnimation) {
            onLEAnimationStart();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == _leAnimation) {
            onLEAnimationEnd();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /*
     * ************** Visitor ****************
     */

    /**
     * Element kinds with a visitor of their own override this; other visitors have nothing to visit.
     */
    public void accept(LayoutElementVisitor v) {
    }

    /*
     * ************** Debug ****************
     */

    protected int getDebugTextColor() {
        Status.LoadState state = (_layoutElementDescription != null) ? _layoutElementDescription.getStatus().getState() : null;
        // Green when loaded, yellow while loading, red in any other state or without a
        // description.
        return (state == Status.LoadState.Loaded) ? Color.GREEN : (state == Status.LoadState.Loading) ? Color.YELLOW : Color.RED;
    }

    /**
     * @return where a subclass writes its own debug lines, below those of this class
     */
    protected int getDebugTextOffset() {
        // Two text lines below the top, leaving room for the line this class draws.
        return _debugTextSize * 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO && _layoutElementDescription != null) {
            _debugPaint.setColor(getDebugTextColor());
            _debugPaint.setStyle(Paint.Style.STROKE);
            // The outline is drawn one pixel inside the right and bottom edges so they stay on the
            // canvas.
            CanvasUtils.debugRect(canvas, 0, 0, getWidth() - 1, getHeight() - 1, _debugPaint);
            _debugPaint.setStyle(Paint.Style.FILL);
            CanvasUtils.debugText(canvas, getClass().getSimpleName() + " " + _layoutElementDescription.getID()
                    + " (" + _layoutElementDescription.getStatus().getState() + ")", 0, _debugTextSize, _debugPaint);
        }
    }
}
