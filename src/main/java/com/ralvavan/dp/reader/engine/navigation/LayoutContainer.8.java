package com.ralvavan.dp.reader.engine.navigation;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Container of the layout elements of a page.
 */
public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

    /**
     * Whether zooming is allowed by the reader settings
     */
    private boolean _canZoom = true;

    /**
     * The layout elements to be placed in the container
     */
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;

    /**
     * The bounds (position and size) of the container
     */
    protected Constants.Rect _bounds;

    /**
     * The parent bounds (position and size) of the container
     */
    protected Constants.Rect _parentBounds;

    /**
     * Indicator used to provide state if image is original size or not
     */
    protected boolean _isOriginalSize;

    /**
     * Paint used to set characteristics of highlight color etc.
     */
    private final Paint _highlightPaint;

    /**
     * Relative highlight rectangles for squares highlighting
     */
    private final List<Constants.Rect> _relativeHighlightRects;

    /**
     * Size of current page image
     */
    private Constants.Size _pageOriginalSize;

    /**
     * HorizontalPadding for the page
     */
    protected double _pageHorizontalPadding;

    /**
     * VerticalPadding for the page
     */
    protected double _pageVerticalPadding;

    /**
     * Alpha for the highlight
     */
    private int _alphaHighlight;

    /**
     * Size of screen
     */
    private final Point _screenSize;

    /**
     * X of the center of the last scale
     */
    private double _lastScaleCenterX = 0.0f;

    /**
     * Y of the center of the last scale
     */
    private double _lastScaleCenterY = 0.0f;

    /**
     * Paint used to draw cache
     */
    private Paint _cachePaint;

    /**
     * Used to know the position and the size of the cacher
     */
    private Rect _cacheRect;

    /**
     * Used to know if we have to display cache or not
     */
    private boolean _enableCache;

    /**
     * The width of the page
     */
    private double _contentWidth;

    /**
     * Paint used to draw padding
     */
    private final Paint _paddingPaint;

    /**
     * Used to draw the padding around the page on top and bottom
     */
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
     * Lock on which waitLELoadedSync waits until every LE is loaded
     */
    private final Object _lockSyncLoading = new Object();

    /**
     * True when the layout elements are loaded.
     */
    private boolean _isLELoaded;

    /**
     * See {@link com.ralvavan.dp.reader.layoutelements.LayoutElement#onStart()}
     */
    private boolean _isOnStartCalled;
    /**
     * The Mask which handle the navigation stuff
     */
    protected RectMask _navigationMask;
    /**
     * Handler used to post the loading timeout
     */
    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();
    private AnimationMultiple _animationFadeOut;
    private AnimationMultiple _zoomLimitAnimation = null;
    /**
     * Whether the navigation mask is drawn
     */
    private boolean _displayMask = true;
    private boolean _isSceneHighlightEnabled = false;
    public LayoutContainer _boundContainer;
    private final List<Constants.Rect> _debugZone = new ArrayList<>();
    protected INavigationManager _navigationManager;
    protected Page _currentPage;
    private Constants.PageDisplay _pageDisplayMode;
    private int _currentPageIndex;
    private boolean _isPageOverlayEnabled = false;

    /*
     * area in which scrolling is allowed
     */
    private Constants.Rect _scrollLimit;
    private OnPageIndexChangeListener _pageIndexChangeListener;

    // Best layout used for estimating the padding relative to a page.
    // They can be used to draw/hide the padding around a page.
    private double _bestLayoutVerticalPadding;
    private double _bestLayoutHorizontalPadding;

    /**
     * true when the last LongPress is finished
     */
    private boolean _isLongPressEnded;
    // true once the end of the gesture was reached
    private boolean _endGestureReached = false;

    /**
     * Listener to specify layout permit to scroll in given direction
     */
    private OnLayoutContainerScrollPermit _onLayoutContainerScrollPermit;

    /**
     * Listeners for loading changes
     */
    protected List<OnLoadingListener> _onLoadingListener;
    // -----------------------------------
    // Methodes
    // -----------------------------------

    protected void performFinishedPreloading() {
        // Local listeners are notified under their own list lock so that changes to the list
        // during dispatch cannot break the loop. Global listeners are then notified through the
        // dispatch manager.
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

    /**
     * Same order as the preloading notification: local listeners first, then the global dispatch.
     */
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
     * Each element whose loading ends lowers the count. The waiter is woken only when the count
     * reaches exactly zero, so a count below zero, caused by extra calls, never wakes it.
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
     * Must be called once per element before waitLELoadedSync, or the wait may return before that
     * element has finished.
     */
    public void incrLoadedSync() {
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading++;
        }
    }

    /**
     * Blocks the calling thread until the count of loading elements reaches zero or the timeout
     * elapses. Returns false only when the wait was interrupted, so a timeout still counts as
     * success and only logs a warning. A timeout of zero or less skips the wait entirely and is
     * logged as timed out.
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
            // The posted runnable wakes the waiter once the delay expires, so the wait below needs
            // no timeout argument. It is not removed afterwards, so a late notify can still reach
            // a later waiter on the same lock.
            _safeHandler.postDelayed(timeOutNotify, timeoutMillis);
            try {
                synchronized (_lockSyncLoading) {
                    // Stops as soon as every element has reported its end, or once a wake-up comes
                    // after the deadline. Any other wake-up before the deadline only re-checks the
                    // count and waits again.
                    while (_nbrLESyncLoading != 0 && !timedOut) {
                        _lockSyncLoading.wait();
                        // The elapsed time is measured here because notify alone cannot tell a
                        // finished load from the posted timeout runnable.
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
            // With no positive timeout there is no wait, and the call is reported as timed out.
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
        synchronized (_lockSyncLoading) {
            _nbrLESyncLoading = 0;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof ReaderSettings) {
            if (evt.getPropertyName().equals(ReaderSettings.Properties.ZOOMMAX.toString())) {
                // A lowered zoom maximum immediately clamps the current scale down to it.
                if (_currentPage.getReaderSettings().getZoomMax() < getScale()) {
                    setScale(_currentPage.getReaderSettings().getZoomMax());
                }
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.CANZOOM.toString())) {
                _canZoom = _currentPage.getReaderSettings().canZoom();
                if (!_canZoom) {
                    // When zooming is disabled, the scale is reset to 1 without animation.
                    setScaleFactor(1.0f, 0, 0, false);
                }
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.PAGEDISPLAY.toString())) {
                reinitBounds();
            } else if (evt.getPropertyName().equals(ReaderSettings.Properties.SNAPACTIVATED.toString())) {
                // snap activated
                if (_currentPage.getReaderSettings().isSnapActivated()) {
                    // Snapping is applied at once by simulating the end of a touch.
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
        // Drawing order matters. Children come first, then the cache, padding and highlight, then
        // the debug zones, and finally the mask on top of everything.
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
                    // Debug only. Reading motions of type "730" are drawn in red and type "711" in
                    // blue. Any other type keeps the last color used.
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
        // The mask is drawn only while a running navigator has its mask enabled.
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
        // The highlight rectangles are relative to the page (0 to 1). They are multiplied by the
        // original page size and the scale, then shifted by the scaled padding. For example, an x
        // of 0.5 on a 1000 wide page at scale 2 with a padding of 10 gives 1000 + 20 = 1020.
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
        // Padding bands are drawn in content coordinates, offset by the negated bounds origin.
        // They extend 2 px beyond each side so that rounding leaves no gaps. Only one direction is
        // drawn, and vertical takes precedence.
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
        // The cache overlay is drawn only when the content is wider than the screen.
        if (_isPageOverlayEnabled && _enableCache && _contentWidth > _screenSize.x) {
            int top = (int) _bounds.origin.y;
            int height = (int) _bounds.size.height;
            if (_isOriginalSize) {
                _cachePaint.setAlpha(255); // value between 0 and 255
                int left = 0;
                int width = 0;
                // At original size, the cache is placed according to the side the view is scrolled
                // to, and its rectangle is recorded. The other branch then reuses the recorded
                // rectangle, shifted by the current scroll.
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
                int posX = (int) Math.abs(_bounds.origin.x);
                // When the offset is exactly a quarter of the content width, neither branch draws.
                if (Math.round(Math.abs(_bounds.origin.x)) < Math.round(Math.abs(_contentWidth / 4))) { // left
                    canvas.drawRect(_cacheRect.left + posX, top, _cacheRect.right + posX, top + height, _cachePaint);
                } else if (Math.round(Math.abs(_bounds.origin.x)) > Math.round(Math.abs(_contentWidth / 4))) { // right
                    canvas.drawRect(posX, top, _cacheRect.right - _cacheRect.left + posX, top + height, _cachePaint);
                }
            }
        }
    }

    private void startCacheFadeOut() {
        // The alpha is reset to opaque before each fade, so a restart never begins partly faded.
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
        _relativeHighlightRects.clear();
        _relativeHighlightRects.addAll(relativeHighlightRects);
        // The original size is captured along with the rectangles, since drawHighlight relies on
        // it.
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
        _scrollLimit = scrollLimit;
    }

    public int getCurrentPageIndex() {
        return _currentPageIndex;
    }


    /**
     * Animates the scale back to the maximum zoom when it is exceeded
     */
    public void applyLimitScaleAnimation() {
        // Only one limit animation runs at a time. The field is reset to null when the animation
        // ends, not when it is stopped, so a stopped animation blocks new ones.
        double maxScale = getZoomMax();

        if (getScale() > maxScale && _zoomLimitAnimation == null) {
            // Touch events are disabled during the animation and turned back on when it is stopped
            // or ends.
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
                    // The animation yields absolute scales, but setScaleFactor takes a relative
                    // factor. For example, with a current scale of 3 and a new value of 2.5, the
                    // factor is about 0.833.
                    final double ratio = newScale / getScale();
                    final float sf = (float) ratio;

                    setScaleFactor(sf, scaleCenterX, scaleCenterY, true);
                }
            });
            // Animates from the current scale down to the maximum over 500 ms.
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
        _onLayoutContainerScrollPermit = onLayoutContainerScrollPermit;
        // The new listener is told the current permissions right away.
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
        int layoutElementsSize = _layoutElements.size();
        for (int i = 0; i < layoutElementsSize; i++) {
            LayoutElement<?> layoutElement = _layoutElements.get(i);
            // Only background PDF elements receive the animation start. The cast to AbsLEPDF
            // relies on LEBackgroundPDF being one.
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
        // The bound container is whichever one the sub layout shows at this moment. It is not
        // refreshed if that changes later.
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
        if (_navigationMask != null) {
            if (target != null) {
                // The target is in relative coordinates and is converted to pixels of the original
                // page size. For example, a left of 0.25 on a page 800 wide gives 200.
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
     * Listener told in which directions scrolling is permitted
     */
    public interface OnLayoutContainerScrollPermit {

        /**
         * indicates widget the scroll to left is allowed if true.
         *
         * @param isEnable
         */
        public void onScrollToLeftPermitChanged(boolean isEnable);

        /**
         * indicates widget the scroll to right is allowed if true.
         *
         * @param isEnable
         */
        public void onScrollToRightPermitChanged(boolean isEnable);

        /**
         * indicates widget the scroll to top is allowed if true.
         *
         * @param isEnable
         */
        public void onScrollToTopPermitChanged(boolean isEnable);

        /**
         * indicates widget the scroll to bottom is allowed if true.
         *
         * @param isEnable
         */
        public void onScrollToBottomPermitChanged(boolean isEnable);
    }

    public interface OnLoadingListener {
        /**
         * Fired when preloading is finished.
         *
         * @param sender
         */
        void onFinishedPreloading(LayoutContainer sender);

        /**
         * Fired when loading is finished.
         *
         * @param sender
         */
        void onFinishedLoading(LayoutContainer sender);

        /**
         * Fired when the layout elements are preloaded.
         *
         * @param sender
         */
        void onFinishedLEPreloading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> allCreated);

        /**
         * Fired when the layout elements are created.
         *
         * @param sender
         */
        void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> postLoading);

        /**
         * Fired when the layout elements are loaded.
         *
         * @param sender
         */
        void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> postLoading);

        /**
         * Fired when onStart() method is finished for all {@link LayoutElement}.
         *
         * @param sender
         * @param layoutElements
         */
        void onFinishedLEStarting(LayoutContainer sender, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        /**
         * Fire when layoutcontainer is ended entire unloading.
         *
         * @param sender
         */
        void onFinishedUnloading(LayoutContainer sender);
    }

    /**
     * Waits one second before loading the background. The background is added on the UI thread
     * only when loading succeeded. This requires the context to be an Activity.
     */
    public class BackgroundLoadThread extends Thread {

        @Override
        public void run() {
            boolean success = true;
            try {
                Thread.sleep(1000);
                loadBackground();
            } catch (InterruptedException e) {
                Log.e("LayoutContainer", "BackgroundLoadThread interrupted.");
                e.printStackTrace();
                success = false;
            } catch (Exception e) {
                Log.e("LayoutContainer", "BackgroundLoadThread : " + e.toString());
                e.printStackTrace();
                success = false;
            }

            if (success) {
                // UI thread
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        addBackground();
                    }
                });
            }
        }
    }

}
