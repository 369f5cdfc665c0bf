/*
 * Plays a list of image files as the frames of an AnimatedImageDrawable, either as a timed
 * animation or by the user dragging and flinging across the view. Each path gets one
 * ReusableBitmapDrawable frame. Bitmaps are decoded lazily: only frames near the selected one hold
 * pixels, and the rest are handed to BitmapCache or ReusedBitmapCache for later reuse. Loading
 * needs two calls in either order: initializeComponent builds the frames, and the first
 * setBitmapResolution fixes the decode size; whichever comes second decodes the first bitmaps.
 * Touches pass through a GestureDetector to onDown, onScroll and onFling. A fling drives an
 * AnimationMultiple whose pixel values are turned back into frame indices.
 */
package com.ralvavan.utils.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvavan.easing.Easing;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.ReusedBitmapCache;
import com.ralvavan.utils.drawable.AnimatedImageDrawable;
import com.ralvavan.utils.drawable.ReusableBitmapDrawable;
import com.ralvavan.utils.drawable.ScrollBarDrawable;
import com.ralvavan.utils.io.StaticBufferedInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Class display a suite of image in animation based on {@link AnimatedImageDrawable}.<br/>
 * This animation can be done in multiple way :
 * <ul>
 * <li>automatic loop as it's a classic animation</li>
 * <li>fling gesture : user will swipe screen X time to browse the file list (X controlled by
 * {@link #setMaxFlingLoop(float)})</li>
 * </ul>
 */
public class AnimatedImageView extends ImageView implements AnimationMultiple.AnimationMultipleListener, AnimatedImageDrawable.AnimatedDrawableListener, GestureDetector.OnGestureListener
{
    /**
     * Values for _direction. DIRECTION_NONE makes onDown, onScroll and onFling ignore gestures.
     * setDirection treats the value 1 as vertical for the scroll bar.
     */
    public final static int DIRECTION_HORIZONTAL = 0;
    public final static int DIRECTION_VERTICAL = 1;
    public final static int DIRECTION_NONE = -7;

    /**
     * Shared by every instance as BitmapFactory inTempStorage in openBitmap and decodeBitmap, so
     * decodes do not allocate their own buffer.
     */
    public static byte[] sTempStorage = new byte[16 * 1024];

    /**
     * Static handler used only to post the creation of the GestureDetector in buildComponent.
     */
    private static final Handler sHandler = SafeHandler.getInstance().createHandler();

    /**
     * Notified from onDrawableSelected each time the last file's frame becomes selected, whether
     * by playback or by a gesture.
     */
    public interface AnimationLoopListener
    {
        void onAnimationLoopFinished();
    }

    /**
     * File lists
     */
    private List<String> _filePaths;

    /**
     * Parallel to _filePaths by index. onDrawableSelected reads _drawables.get(i) for every i
     * below _filePaths.size().
     */
    private List<ReusableBitmapDrawable> _drawables;

    /**
     * Gesture manage
     */
    private GestureDetector _gestureDetector;
    /**
     * While false, onTouchEvent returns false without passing events to the detector, so gestures
     * are off by default.
     */
    private boolean _shouldManageEvent = false;

    /**
     * Animation manage
     */
    private AnimatedImageDrawable _animatedDrawable;
    /**
     * Drawn over the image in onDraw and sized in initScrollBars to one file's share of the view's
     * width or height.
     */
    private ScrollBarDrawable _scrollBar;
    /**
     * Seconds per frame, multiplied by 1000 to get each frame's duration in milliseconds; for
     * example, 0.04 gives 40 ms.
     */
    private float _animationFrameRate;
    /**
     * How many times the whole file list a fling may travel. onFling caps the fling distance at
     * step × file count × this value.
     */
    private float _maxFlingLoop = 5;

    private int _direction;
    private boolean _isLoop;
    private AnimationMultiple _animationMultiple;
    /**
     * Image parameter
     */
    private Bitmap.Config _bestBitmapConfig;
    /**
     * Target decode size in pixels. setBitmapResolution stores the caller's Point itself, and
     * adjustBitmapRsolution then writes into that same object.
     */
    private Point _bitmapResolution = new Point(200, 200);
    /**
     * Kept up to date by applyLimit and setLoop. In loop mode neither flag is ever set to true.
     */
    private boolean _atFirstImage = true;
    private boolean _atLastImage;
    /**
     * Distance in dips that one frame covers while dragging or flinging. It defaults to 0, and
     * getStep converts it to pixels.
     */
    private float _scrollStepSize;

    /**
     * Initialisation guards. Bitmaps are decoded only after both initializeComponent and the first
     * setBitmapResolution have run. _isStartBeforeOnsizeChange records a start() that arrived too
     * early.
     */
    private boolean _isResolutionInited;
    private boolean _initDrawablesCalled;
    private boolean _onSizeChangedCalled;
    private boolean _isStartBeforeOnsizeChange;
    /**
     * Forwards the scroll bar's invalidations to the view. Scheduling requests are ignored.
     */
    private Drawable.Callback _scrollbarCallback;

    /**
     * Touch Manage
     */
    private float _downCoord;
    /**
     * Set when a fling pauses automatic playback, so that onAnimationMultipleEnded can resume it.
     */
    private boolean _isStopedForGesture;

    private AnimationLoopListener _animationLoopListener;

    /**
     * Instantiates a new AnimatedImageView
     *
     * @param context
     */
    public AnimatedImageView(final Context context) {
        super(context);
        _filePaths = new ArrayList<String>();
        buildComponent();
    }

    /**
     * Instantiates a new AnimatedImageView
     *
     * @param context
     * @param attrs
     */
    public AnimatedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _filePaths = new ArrayList<String>();
        buildComponent();
    }

    /**
     * Instantiates a new AnimatedImageView
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public AnimatedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        _filePaths = new ArrayList<String>();
        buildComponent();
    }

    /**
     * Instantiates a new AnimatedImageView
     *
     * @param context
     * @param filesArray
     */
    public AnimatedImageView(final Context context, final List<String> filesArray) {
        super(context);

        // Keeps the caller's list rather than a copy, so addFilePaths later adds to that same
        // list.
        _filePaths = filesArray;

        buildComponent();
    }

    /**
     * Build component.
     */
    public void buildComponent() {
        _direction = DIRECTION_HORIZONTAL;

        // The fling animator reports back to this view through the AnimationMultipleListener
        // callbacks at the end of the file.
        _animationMultiple = new AnimationMultiple();
        _animationMultiple.addAnimationMultipleListener(this);

        _animatedDrawable = new AnimatedImageDrawable();

        _drawables = new ArrayList<ReusableBitmapDrawable>();

        // Default decode format. decodeBitmap and openBitmap pass it as inPreferredConfig.
        _bestBitmapConfig = Bitmap.Config.ARGB_8888;

        // The GestureDetector is built only when sHandler runs this task, not during construction,
        // so _gestureDetector is null until then.
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                _gestureDetector = new GestureDetector(getContext(), AnimatedImageView.this);
            }
        });

        _scrollbarCallback = new Drawable.Callback() {

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what)
            {
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what,long when)
            {
            }

            // Repaints only when the scroll bar is visible. A draw style of 0 means hidden,
            // matching the check in onDraw.
            @Override
            public void invalidateDrawable(Drawable who)
            {
                int drawStyle = _scrollBar.getDrawStyle();
                if ( drawStyle != 0)
                {
                    invalidate();
                }
            }
        };

        _scrollBar = new ScrollBarDrawable(getContext(), false);
        _scrollBar.setCallback(_scrollbarCallback);
    }

    /**
     * Perform initialization
     */
    public void initializeComponent() {
        // Reads the middle image's bounds into _bitmapResolution before any frame is decoded.
        computeImgSize();
        configBestBitmapFormat();
        // Starts from a new list, so drawables created earlier by addFilePaths are replaced by one
        // fresh empty drawable per current path.
        _drawables = new ArrayList<ReusableBitmapDrawable>();

        for (int i = 0; i < _filePaths.size(); i++)
        {
            ReusableBitmapDrawable tmpB = new ReusableBitmapDrawable(getContext().getResources(), (Bitmap) null);
            tmpB.setGravity(Gravity.CENTER);
            _drawables.add(tmpB);
            // Each frame initially has no bitmap; pixels arrive through initializeBitmaps or
            // onDrawableSelected.
            _animatedDrawable.addFrame(tmpB, (int) (getAnimationFrameRate() * 1000));
        }

        _initDrawablesCalled = true;

        // If setBitmapResolution has already run, decode now. Otherwise setBitmapResolution calls
        // initializeBitmaps when it runs.
        if (_onSizeChangedCalled)
        {
            initializeBitmaps();
        }
    }

    private void initializeBitmaps()
    {
        // Only the first two frames are decoded up front. Later frames are decoded by
        // onDrawableSelected as the selection moves.
        for (int i = 0; i < 2 && i < _filePaths.size(); i++)
        {
            _drawables.get(i).changeBitmap( decodeBitmap("Animated" + _filePaths.get(i), _filePaths.get(i), getBitmapResolution(), _drawables.get(i)));
            _drawables.get(i).setGravity(Gravity.CENTER);
            setSelected(true);
        }

        // The listener is registered here, so onDrawableSelected only starts loading and evicting
        // after the first bitmaps exist.
        _animatedDrawable.setAnimatedDrawableListener(this);
        setImageDrawable(_animatedDrawable);

        // A start() requested before the resolution was known is honoured now, from frame 0.
        // Otherwise frame 0 is shown stopped.
        if (_isStartBeforeOnsizeChange)
        {
            reset();
            start();
        }
        else
        {
            _animatedDrawable.stop();
            _animatedDrawable.selectDrawable(0);
        }
    }

    /**
     * Starts playing the animation.
     */
    public void start() {
        // Remembers the request so initializeBitmaps can restart playback once bitmaps can be
        // decoded.
        if (!_onSizeChangedCalled)
        {
            _isStartBeforeOnsizeChange = true;
        }
        // Cancels any fling first, so the fling and the timed animation never both move frames.
        _animationMultiple.stopAnimation();
        _animatedDrawable.start();
    }

    /**
     * Stops playing the animation.
     */
    public void stop() {
        _animationMultiple.stopAnimation();
        _animatedDrawable.stop();
    }

    /**
     * Reset the animation
     */
    private void reset() {
        stop();
        setFrameIndex(0);
    }

    /**
     * Toggle Play/Pause state
     */
    public void togglePlayPause() {
        if (isRunning()) {
            stop();
        } else {
            start();
        }
    }

    /**
     * Start one loop.
     */
    public void startOneLoop() {
        // Does nothing while playing. The one-shot mode is reset from _isLoop in
        // onAnimationFinished once the loop ends.
        if (!_animatedDrawable.isRunning()) {
            _animatedDrawable.setOneShot(true);
            start();
        }
    }

    /**
     * Start animation fling.
     *
     * @param dist
     *            the dist
     */
    private void startAnimationFling(final int dist) {
        // A new fling replaces any fling still running.
        if (_animationMultiple != null && _animationMultiple.isAnimationRunning()) {
            _animationMultiple.stopAnimation();
        }

        // Timed playback is paused for the fling and flagged, so it restarts when the fling ends.
        if (isRunning()) {
            stop();
            _isStopedForGesture = true;
        }

        // retrieve starting point
        int startPosition = (int) (getStep() * _animatedDrawable.getCurrentFrame());

        // start animation
        _animationMultiple.setAnimationEasing(Easing.CUBIC_OUT);
        _animationMultiple.startAnimation(startPosition, startPosition + dist, 3000);
    }

    /**
     * Gets the step for an image for horizontal or vertical direction. Position in px in screen.
     *
     * @return the step
     */
    public float getStep() {
        // The step size is truncated to whole dips before conversion, so 12.7 dips counts as 12.
        return Pixels.convertDipsToPixels((int) getScrollStepSize());
    }

    /**
     * Replaces the animation with a new one whose frames share the specified total duration.
     *
     * @param duration
     */
    public void changeDuration(long duration) {
        // A new drawable replaces the old one, reusing the same frame drawables. It is not started
        // here, so play state is not carried over.
        _animatedDrawable = new AnimatedImageDrawable();
        _animatedDrawable.setOneShot(!isLoop());

        for (Drawable frame : _drawables) {
            // The total is split evenly with integer division; for example, 2000 ms over 8 frames
            // gives 250 ms each, and 1000 ms over 3 gives 333 ms.
            _animatedDrawable.addFrame(frame, (int) (duration / _drawables.size()));
        }

        _animatedDrawable.setAnimatedDrawableListener(this);
        setImageDrawable(_animatedDrawable);
    }

    /**
     * Sets the frame index and update display.
     *
     * @param frameIndex
     *            the frameIndex
     */
    public void setFrameIndex(int frameIndex) {
        // The index is clamped or wrapped before selection.
        int finalFrameIndex = applyLimit(frameIndex);
        if (_animatedDrawable.getCurrentFrame() != frameIndex) {
            _animatedDrawable.selectDrawable(finalFrameIndex);
            // The scroll bar position is the fraction of the list before this frame; frame 3 of 10
            // gives 0.3.
            _scrollBar.setCurrentValue(finalFrameIndex * (1.0f / (float)_filePaths.size()));
        }
    }

    /**
     * Apply limit.
     *
     * @param frameIndex
     *            the frame index
     */
    private int applyLimit(int frameIndex) {
        // With a null list the result is 0 and the boundary flags stay unchanged.
        int res = 0;
        if (_filePaths != null) {
            if (isLoop()) {
                // Loop mode wraps instead of clamping; with 10 files, -1 becomes 9 and 12 becomes
                // 2.
                res = positiveModulo(frameIndex, _filePaths.size());
                _atFirstImage = false;
            } else if (frameIndex <= 0) {
                _atFirstImage = true;
                _atLastImage = false;
                res = 0;
            } else if (frameIndex >= _filePaths.size() - 1) {
                _atLastImage = true;
                _atFirstImage = false;
                res = _filePaths.size() - 1;
            } else {
                res = frameIndex;
                _atFirstImage = false;
                _atLastImage = false;
            }
        }

        return res;
    }

    private static int positiveModulo(int a, int b) {
        // Java's % keeps the sign of a, so -3 % 10 is -3; adding b gives 7.
        int res = a % b;
        if (res < 0) {
            res += b;
        }
        return res;
    }

    /**
     * Checks if is at first image.
     *
     * @return true, if is at first image
     */
    public boolean isAtFirstImage() {
        return _atFirstImage;
    }

    /**
     * Checks if is at last image.
     *
     * @return true, if is at last image
     */
    public boolean isAtLastImage() {
        return _atLastImage;
    }

    /**
     * Gets the animation frame rate.
     *
     * @return the animation frame rate
     */
    public float getAnimationFrameRate() {
        return _animationFrameRate;
    }

    /**
     * Sets the animation frame rate.
     *
     * @param animationFrameRate
     *            the new animation frame rate
     */
    public void setAnimationFrameRate(float animationFrameRate) {
        this._animationFrameRate = animationFrameRate;
    }

    /**
     * Free memory.
     */
    public void freeMemory() {
        // This iterates by the number of drawables, because a list set through setFilePaths can
        // differ in length from _drawables.
        for (int i = 0; i < _drawables.size(); i++) {
            ReusableBitmapDrawable d = _drawables.get(i);
            // Only the pixels are dropped. The drawables stay as frames, so onDrawableSelected
            // decodes them again when their frame comes near.
            d.removeBitmap();
        }
    }

    /**
     * Sets the files paths.
     *
     * @param imagesPath
     *            the new files paths
     */
    public void setFilePaths(List<String> imagesPath) {
        // Replaces the list without touching _drawables or the frames, so the two may differ in
        // length until initializeComponent rebuilds them.
        _filePaths = imagesPath;
    }

    /**
     * Adds the file list.
     *
     * @param imagesPath
     *            the imagesPath
     */
    public void addFilePaths(String imagesPath) {
        // Adds to the current list in place, which may be the list passed to the constructor.
        _filePaths.add(imagesPath);
        ReusableBitmapDrawable tmpB = new ReusableBitmapDrawable(getContext().getResources(), (Bitmap) null);
        _drawables.add(tmpB);
        // Before initializeComponent, only the path matters, because that method rebuilds one
        // frame per path, including this one.
        if (_initDrawablesCalled) {
            tmpB.setGravity(Gravity.CENTER);
            _animatedDrawable.addFrame(tmpB, (int) (getAnimationFrameRate() * 1000));
        }
    }

    /**
     * Gets the bitmap resolution.
     *
     * @return the bitmap resolution
     */
    public Point getBitmapResolution() {
        return _bitmapResolution;
    }

    /**
     * Sets the bitmap resolution.
     *
     * @param bitmapResolution
     *            the new bitmap resolution
     */
    public void setBitmapResolution(Point bitmapResolution) {
        _bitmapResolution = bitmapResolution;

        // Only the first call triggers image sizing and loading; later calls just swap the Point.
        if (!_isResolutionInited)
        {
            _isResolutionInited = true;
            // When paths exist, this overwrites the given values with the middle image's bounds,
            // scaled down to the view if it has a width.
            computeImgSize();

            _onSizeChangedCalled = true;
            if (_initDrawablesCalled)
            {
                initializeBitmaps();
            }
        }
    }

    /**
     * Gets the index for a distance.
     *
     * @param dist
     *            the distance
     * @return the index for the distance
     */
    private int getIndexForDistance(final float dist) {
        int tmpIndex;
        float step = getStep();

        // Rounds to the nearest frame. For example, 125 px with a 50 px step gives 2.5 + 0.5 = 3.
        // Casting truncates toward zero, so -70 px gives -0.9, which becomes 0.
        tmpIndex = (int) (dist / step + 0.5);
        return applyLimit(tmpIndex);
    }

    /**
     * Check if animation is running
     *
     * @return
     */
    public boolean isRunning() {
        // True while either the timed animation or a fling is moving frames.
        return (_animatedDrawable.isRunning() || _animationMultiple.isAnimationRunning());
    }

    /**
     * Gets the file lists.
     *
     * @return the file lists
     */
    public List<String> getFilePaths() {
        return _filePaths;
    }

    /**
     * Select frame.
     *
     * @param idx
     *            the idx
     */
    public void selectFrame(int idx) {
        // Unlike setFrameIndex, this applies no limit and does not move the scroll bar.
        _animatedDrawable.selectDrawable(idx);
    }

    /**
     * Sets the direction.
     *
     * @param direction
     *            the new direction
     */
    public void setDirection(final int direction, final int scrollbarStyle) {
        _direction = direction;
        // Only the value 1 (DIRECTION_VERTICAL) makes the scroll bar vertical; NONE counts as
        // horizontal here.
        _scrollBar.setVertical( direction == 1);
        _scrollBar.setStyle( scrollbarStyle);
    }

    /**
     * Checks if is should manage event.
     *
     * @return true, if is should manage event
     */
    public boolean isShouldManageEvent() {
        return _shouldManageEvent;
    }

    /**
     * Sets the should manage event.
     *
     * @param shouldManageEvent
     *            the new should manage event
     */
    public void setShouldManageEvent(boolean shouldManageEvent) {
        _shouldManageEvent = shouldManageEvent;
    }

    /**
     * Allow loop on animation
     *
     * @return
     */
    public boolean isLoop() {
        return _isLoop;
    }

    /**
     * Define if the animation is in loop
     *
     * @param isLoop
     *            the new loop
     */
    public void setLoop(boolean isLoop) {
        _atFirstImage = !isLoop;
        _animatedDrawable.setOneShot(!isLoop);
        _isLoop = isLoop;
    }

    /**
     * Change the fadeDuration value of the {@link AnimatedImageView}.
     *
     * @param fadeDuration
     */
    public void setFadeDuration(final int fadeDuration) {
        _animatedDrawable.setFadeDuration(fadeDuration);
    }


    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if ( _scrollBar.getDrawStyle() != 0)
        {
            _scrollBar.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The scroll bar is re-measured each time the view's size changes.
        initScrollBars();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        boolean consumed = false;
        boolean isHandled = false;

        if (_shouldManageEvent)
        {
            // Gestures are only handled with a single pointer
            if (event.getPointerCount() == 1)
            {

                // The anchor is cleared on release before the detector sees the same event.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    isHandled |= onUp();
                }

                isHandled |= _gestureDetector.onTouchEvent(event);
            }
            // Consumed if the ImageView or any gesture handler took the event; with gestures off,
            // the result is always false.
            consumed = super.onTouchEvent(event) || isHandled;
        }
        return consumed;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        boolean result = false;

        // A touch stops playback without setting _isStopedForGesture, so after a drag the
        // animation stays stopped.
        if (isRunning())
        {
            stop();
        }

        if (_direction != AnimatedImageView.DIRECTION_NONE)
        {
            // The anchor is the touch coordinate along the active axis; onScroll measures movement
            // from it.
            _downCoord = _direction == AnimatedImageView.DIRECTION_HORIZONTAL ? e.getX() : e.getY();
            result = true;
        }

        return result;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Dragging cancels a fling still in progress.
        if (_animationMultiple != null && _animationMultiple.isAnimationRunning())
        {
            _animationMultiple.stopAnimation();
        }

        boolean result = false;
        if (_direction == AnimatedImageView.DIRECTION_NONE)
        {
            result = false;
        }
        else
        {
            float dist;
            if (_direction == AnimatedImageView.DIRECTION_HORIZONTAL)
            {
                // Positive when the finger has moved left or up from the anchor, which advances
                // frames.
                dist = _downCoord - e2.getX();
            }
            else
            {
                dist = _downCoord - e2.getY();
            }

            float step = getStep();

            int frame = _animatedDrawable.getCurrentFrame();

            // Frames change only once the movement exceeds one step. The anchor then jumps to the
            // finger, and the remainder is dropped.
            if (dist > step || dist < -step)
            {
                // The compound assignment adds a float and then truncates. With a 40 px step, 100
                // px from frame 5 gives 7.5, so frame 7. At -100 px it gives 2.5, so frame 2:
                // three frames back for the same distance.
                frame += (int) dist / step;
                _downCoord = _direction == AnimatedImageView.DIRECTION_HORIZONTAL ? e2.getX() : e2.getY();
            }

            // Called even when the frame has not changed; setFrameIndex then skips the redraw
            // because the index is the same.
            setFrameIndex(frame);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean result = true;
        if (_direction == AnimatedImageView.DIRECTION_NONE)
        {
            result = false;
        }
        else
        {
            // Upper bound of the fling in pixels. For example, a 50 px step, 20 files and
            // _maxFlingLoop 5 give 5000.
            float maxDist = getStep() * _filePaths.size() * _maxFlingLoop;

            float l;

            if (_direction == AnimatedImageView.DIRECTION_HORIZONTAL)
            {
                // The velocity in pixels per second is used directly as the distance. Its sign is
                // flipped so a leftward or upward fling moves forward, as in onScroll. For
                // example, -3000 becomes +3000.
                l = (velocityX < 0 ? 1 : -1) * Math.min(Math.abs(velocityX), maxDist);
            }
            else
            {
                l = (velocityY < 0 ? 1 : -1) * Math.min(Math.abs(velocityY), maxDist);
            }

            startAnimationFling((int) l);
        }

        return result;
    }

    private boolean onUp()
    {
        // The next onDown sets a fresh anchor.
        _downCoord = 0;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        // Nothing
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // Nothing
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        // Nothing
    }

    @SuppressWarnings("deprecation")
    private Bitmap.Config configBestBitmapFormat()
    {
        // The window format is read from the Activity behind the context, if there is one.
        Activity activity = findActivity(getContext());
        // With no Activity behind the context, the window format cannot be read, so full ARGB_8888
        // is chosen.
        if (activity == null) {
            return Bitmap.Config.ARGB_8888;
        }
        int pf = activity.getWindow().getAttributes().format;

        Bitmap.Config bc = Bitmap.Config.ARGB_8888;

        // Formats in this branch get a 16-bit config: ARGB_4444 if any file may have transparency,
        // otherwise RGB_565. Other negative values fall into the branch below and keep ARGB_8888.
        if (pf == -1 || pf >= 4) {
            if (needTransparency()) {
                bc = Bitmap.Config.ARGB_4444;
            } else {
                bc = Bitmap.Config.RGB_565;
            }
        } else if (pf <= 3) {
            bc = Bitmap.Config.ARGB_8888;
        }
        return bc;
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found or a context that is not a
        // wrapper is reached.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private boolean needTransparency() {
        boolean result = false;
        for (int i = 0; !result && i < _filePaths.size(); i++) {
            // The check is case-sensitive and needs no dot, so ".PNG" does not match.
            if (_filePaths.get(i).endsWith("png")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Compute img size from the image in the middle of the file list.
     */
    private void computeImgSize() {
        // Uses the middle file; 7 files give index 3. With no files, getBitmapSize returns null
        // and the resolution is left unchanged.
        computeImgSize(Math.max((_filePaths.size() / 2), 0));
    }

    /**
     * Compute img size.
     *
     * @param imagePosition
     *            the image position
     */
    private void computeImgSize(int imagePosition) {
        Point o = getBitmapSize(imagePosition);
        if (o != null) {
            adjustBitmapRsolution(o.x, o.y);
        }
    }

    /**
     * Gets the bitmap size.
     *
     * @param imagePosition
     *            the image position
     * @return the bitmap size
     */
    public Point getBitmapSize(int imagePosition) {
        Point point = null;
        if (_filePaths.size() > 0 && imagePosition < _filePaths.size())
        {

            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only the header is read, so no pixel memory is allocated; just outWidth and
            // outHeight are filled.
            o.inJustDecodeBounds = true;

            String finalPath = _filePaths.get(imagePosition);

            BitmapFactory.decodeFile(finalPath, o);

            point = new Point(o.outWidth, o.outHeight);
        }

        return point;
    }

    /**
     * Adjust bitmap rsolution.
     *
     * @param bitmapWidth
     *            the bitmap width
     * @param bitmapHeight
     *            the bitmap height
     */
    private void adjustBitmapRsolution(int bitmapWidth, int bitmapHeight) {
        _bitmapResolution.x = bitmapWidth;
        _bitmapResolution.y = bitmapHeight;

        // Before layout the view has no width, so the raw image size is kept unscaled.
        if (getWidth() != 0) {
            adjustImgSize();
        }
    }

    /**
     * Adjust img size. Define _bitmapResolution used to blit Drawable in Canvas.
     */
    private void adjustImgSize() {
        float widthRate = 1;
        float heightRate = 1;

        // Images that already fit are never enlarged. Larger ones are scaled uniformly. For
        // example, a 400×300 view and an 800×400 image take the fit-width path: 0.75 > 0.5, so the
        // rate is 400/800 = 0.5, giving 400×200.
        if (_bitmapResolution.x > getWidth() || _bitmapResolution.y > getHeight()) {
            if (((getWidth() * 1.0f) / getHeight()) > ((1.0f * _bitmapResolution.x) / _bitmapResolution.y)) {
                // FIT TO HEIGHT
                heightRate = (getHeight() * 1.0f) / _bitmapResolution.y;
                widthRate = heightRate;
            } else {
                // FIT TO WIDTH
                heightRate = ((getHeight() * 1.0f) / getWidth()) > ((1.0f * _bitmapResolution.y) / _bitmapResolution.x)
                        ? (getWidth() * 1.0f) / _bitmapResolution.x : 1;
                widthRate = heightRate;
            }
        }

        // FIT NORMAL
        _bitmapResolution.x *= widthRate;
        _bitmapResolution.y *= heightRate;
    }

    @Override
    public void onDrawableSelected(int index) {
        try {
            for (int i = 0; i < _filePaths.size(); i++) {

                ReusableBitmapDrawable currentDrawable = _drawables.get(i);
                // Keeps frames index-1 through index+3 decoded; index 5 keeps 4 to 8. In loop
                // mode, frame 0 also keeps the last frame, which it wraps back to.
                if ((i >= index - 1 && i <= index + 3) || (isLoop() && index == 0 && i == _filePaths.size() - 1)) {

                    if (currentDrawable.getBitmap() == null) {
                        // The key "Animated" + path matches the cachePath that decodeBitmap checks
                        // first.
                        currentDrawable.changeBitmap(decodeBitmap("Animated" + _filePaths.get(i), _filePaths.get(i), getBitmapResolution(), currentDrawable));
                        setSelected(true);
                    }
                } else {
                    if (currentDrawable.getBitmap() != null) {
                        // Cache the bitmap before remove it
                        if ((!BitmapCache.getInstance(getContext()).isNearLimit()) && (!BitmapCache.getInstance(getContext()).isNearLimit((int) (BitmapCache.getInstance(getContext()).getLimit() * 0.7))
                                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                BitmapCache.getInstance(getContext()).put("Animated" + _filePaths.get(i), currentDrawable.getBitmap());
                            } else {
                                ReusedBitmapCache.getInstance().add(_filePaths.get(i), currentDrawable.getBitmap());
                            }
                        } else {
                            ReusedBitmapCache.getInstance().add(_filePaths.get(i), currentDrawable.getBitmap());
                        }

                        // Remove the bitmap anyway.
                        currentDrawable.removeBitmap();
                    }
                }
            }

            // Fires on every selection of the last index, including during drags and flings.
            if (index == _filePaths.size() - 1 && _animationLoopListener != null) {
                _animationLoopListener.onAnimationLoopFinished();
            }
        } catch (Exception e) {
            // Errors while loading or evicting are printed and swallowed, so the animation
            // continues.
            e.printStackTrace();
        }
    }



    /**
     * Sets the loop listener.
     *
     * @param animationLoopListener
     *            the new loop listener
     */
    public void setLoopListener(AnimationLoopListener animationLoopListener) {
        _animationLoopListener = animationLoopListener;
    }

    @Override
    public void onAnimationFinished() {
        // Restores the mode from _isLoop after startOneLoop forced one-shot playback.
        _animatedDrawable.setOneShot(!_isLoop);
    }

    private void initScrollBars()
    {
        // Skipped before layout. Otherwise each file gets an equal share of the axis; 600 px and
        // 12 files give 50.
        if (getWidth() != 0)
        {
            _scrollBar.setMaxRight(getWidth());
            _scrollBar.setMaxBottom(getHeight());

            int cptFile = 0;
            if ( _filePaths != null)
            {
                cptFile = _filePaths.size();
            }

            float size;
            if ( _scrollBar.isVertical() )
            {
                size = ((float) getHeight()) * 1.0f / ((float) cptFile);
            }
            else
            {
                size = ((float) getWidth()) * 1.0f / ((float) cptFile);
            }

            _scrollBar.setSize((int) (0.5f + size));
        }
    }

    /**
     * Decodes the bitmap of the given image, reusing cached bitmaps when possible. Can be overridden to reduce the amount of memory used.
     *
     * @param cachePath
     * @param imagePath
     * @param resolution
     * @param drawable
     * @return {@link Bitmap}
     */
    @SuppressLint("NewApi")
    public Bitmap decodeBitmap(final String cachePath, final String imagePath, final Point resolution, final ReusableBitmapDrawable drawable)
    {
        // Tried first: a bitmap kept under cachePath by onDrawableSelected. Removing it means the
        // cache no longer owns it. It is returned as is only if immutable and not recycled.
        Bitmap bmp = BitmapCache.getInstance(getContext()).remove(cachePath);

        if ((bmp != null) && (!bmp.isRecycled()) && !bmp.isMutable())
        {
            return bmp;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // On Honeycomb and later, a reusable bitmap is looked up by the size this drawable
            // last decoded to.
            bmp = ReusedBitmapCache.getInstance().remove(imagePath, drawable.getLastBmpWidth(), drawable.getLastBmpHeight());
        }
        else
        {
            bmp = ReusedBitmapCache.getInstance().remove(imagePath);
        }

        // With nothing to reuse, decode from the file, trying reuse inside openBitmap first.
        if (bmp == null || (bmp.isRecycled() && (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))))
        {
            try
            {
                bmp = openBitmap(true, cachePath, imagePath, resolution, drawable);
            }
            catch (IllegalArgumentException iae)
            {
                try
                {
                    bmp = openBitmap(false, cachePath, imagePath, resolution, drawable);
                }
                catch (FileNotFoundException e1)
                {
                    e1.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Reuse the bitmap
            InputStream fileInputStream = null;

            try
            {
                fileInputStream = new StaticBufferedInputStream(new FileInputStream(imagePath));
                BitmapFactory.Options outOptions = new BitmapFactory.Options();
                outOptions.inJustDecodeBounds = false;
                outOptions.inPreferredConfig = _bestBitmapConfig;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    outOptions.inMutable = true;
                    outOptions.inBitmap = bmp;
                    outOptions.inTempStorage = sTempStorage;
                }
                else
                {
                    bmp.recycle();
                }

                // Before KitKat, inBitmap reuse needs a sample size of 1. From KitKat on, the
                // drawable's last scale is reused so the result fits the same bitmap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    outOptions.inSampleSize = drawable.getLastBmpScale();
                }
                else
                {
                    outOptions.inSampleSize = 1;
                }

                bmp = BitmapFactory.decodeStream(fileInputStream, null, outOptions);

                if (bmp != null && (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)))
                {
                    bmp = BitmapUtils.createScaledBitmapNRecycle(bmp, resolution.x, resolution.y, true);

                    if (bmp != null)
                    {
                        drawable.setLastBitmapHeight(bmp.getHeight());
                        drawable.setLastBitmapWidth(bmp.getWidth());
                        drawable.setLastBitmapScale(1);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                IOUtils.closeQuietly(fileInputStream);
            }
        }

        return bmp;
    }

    @SuppressLint("NewApi")
    private Bitmap openBitmap(final boolean usedRecycle, final String cachePath, final String imagePath, final Point resolution, final ReusableBitmapDrawable drawable) throws FileNotFoundException, IllegalArgumentException
    {
        // Two option sets: one reads only the header and one decodes pixels, both using the shared
        // temp buffer and the chosen config.
        BitmapFactory.Options optionReadBitmap = new BitmapFactory.Options();
        optionReadBitmap.inJustDecodeBounds = false;
        optionReadBitmap.inTempStorage = sTempStorage;
        optionReadBitmap.inPreferredConfig = _bestBitmapConfig;

        BitmapFactory.Options optionDecodeBounds = new BitmapFactory.Options();
        optionDecodeBounds.inJustDecodeBounds = true;
        optionDecodeBounds.inTempStorage = sTempStorage;
        optionDecodeBounds.inPreferredConfig = _bestBitmapConfig;

        InputStream is = new StaticBufferedInputStream(new FileInputStream(imagePath));
        // The header pass consumes the stream, which is why the file is opened again below.
        BitmapFactory.decodeStream(is, null, optionDecodeBounds);
        Bitmap bmp = null;

        if (usedRecycle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // When usedRecycle is true, looks for a bitmap matching the image's full size;
            // BitmapFactory then decodes into it.
            bmp = ReusedBitmapCache.getInstance().remove(imagePath, optionDecodeBounds.outWidth, optionDecodeBounds.outHeight);

            if (bmp != null)
            {
                optionReadBitmap.inMutable = true;
                optionReadBitmap.inBitmap = bmp;
            }
        }

        // The sample size comes from the image's bounds and the target resolution, and is recorded
        // on the drawable below.
        int s = BitmapUtils.getScale(optionDecodeBounds, resolution);
        optionReadBitmap.inSampleSize = s;
        IOUtils.closeQuietly(is);
        is = new StaticBufferedInputStream(new FileInputStream(imagePath));
        bmp = BitmapFactory.decodeStream(is, null, optionReadBitmap);

        if (bmp != null && (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)))
        {
            // Before Honeycomb, the result is rescaled to exactly the target resolution.
            bmp = BitmapUtils.createScaledBitmapNRecycle(bmp, resolution.x, resolution.y, true);
        }

        if (bmp != null)
        {
            // Records the decoded size and scale so a later decodeBitmap call can find a matching
            // reusable bitmap and sample size.
            drawable.setLastBitmapHeight(bmp.getHeight());
            drawable.setLastBitmapWidth(bmp.getWidth());
            drawable.setLastBitmapScale(s);
        }

        IOUtils.closeQuietly(is);
        return bmp;
    }

    @Override
    public void onAnimationMultipleStarted(Object sender)
    {
        // Nothing
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] value)
    {
        // value[0] is the fling's current pixel position, mapped to a rounded, limited frame
        // index.
        int index = getIndexForDistance(value[0]);
        if (index != _animatedDrawable.getCurrentFrame())
        {
            setFrameIndex(index);
        }
    }

    @Override
    public void onAnimationMultipleEnded(Object sender)
    {
        // Restarts timed playback only if this fling paused it, then clears the flag.
        if (_isStopedForGesture)
        {
            start();

            _isStopedForGesture = false;
        }
    }

    @Override
    public void onAnimationMultipleStopped(Object sender)
    {
        // Nothing
    }

    public float getMaxFlingLoop()
    {
        return _maxFlingLoop;
    }

    /**
     * Fling reach in multiples of the whole list; the default is 5.
     */
    public void setMaxFlingLoop(float maxFlingLoop)
    {
        _maxFlingLoop = maxFlingLoop;
    }

    public float getScrollStepSize()
    {
        return _scrollStepSize;
    }

    /**
     * In dips. It defaults to 0 and should be set before gestures, since drags, flings and their
     * frame mapping all divide by or multiply with it.
     */
    public void setScrollStepSize(float scrollStepSize)
    {
        _scrollStepSize = scrollStepSize;
    }

    /**
     * Returns the current frame.
     *
     * @return the current frame.
     */
    public int getCurrentFrame()
    {
        return _animatedDrawable.getCurrentFrame();
    }

    /**
     * Returns the frame count.
     *
     * @return the frame count.
     */
    public int getFrameCount()
    {
        return _animatedDrawable.getNumberOfFrames();
    }
}
