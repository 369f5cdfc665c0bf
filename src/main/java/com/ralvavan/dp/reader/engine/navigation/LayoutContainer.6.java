package com.ralvavan.dp.reader.engine.navigation;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.SafeHandler;
import java.beans.PropertyChangeListener;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

    // Thread
    protected Handler _safeHandler = SafeHandler.getInstance().createHandler();

    // Animation
    protected LayoutContainerAnimManager _animationsManager;

    // RATIO
    protected double _screenFitScale = 1.0;

    // MODEL
    protected Page _currentPage;
    protected PreviewConstraint _previewSize;
    protected INavigationManager _navigationManager;
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;

    // BOUNDS
    private final Constants.Size _paddingForRMRecycle;
    protected Constants.Rect _bounds;
    private Constants.Rect _scrollLimit;
    protected Constants.Rect _visibleRect;
    protected Constants.Rect _parentBounds;
    protected double _parentScale;
    protected double _scale;

    // STATE
    private ILayoutPager.ComponentStateType _stateType;
    protected RectMask _navigationMask;

    // FLAGS
    private boolean _isFillSmaller;
    protected boolean _isOriginalSize;
    private boolean _disableFillPadding;
    protected double _pageVerticalPadding;
    protected double _pageHorizontalPadding;
    private boolean _isFited;
    private boolean _isFilled;

    // PADDINGS
    private double _bestLayoutVerticalPadding;
    private double _bestLayoutHorizontalPadding;

    private double _pageVerticalFillPadding;
    private double _pageHorizontalFillPadding;

    private double _verticalScrollPadding;
    private double _horizontalScrollPadding;

    // INIT
    private double _initBestLayoutVerticalPadding;
    private double _initBestLayoutHorizontalPadding;

    private double _initVerticalScrollPadding;
    private double _initHorizontalScrollPadding;

    private boolean _spreadCanSnap = false;

    /**
     * Container whose bounds are kept in sync with this one, or null when none is bound.
     */
    public LayoutContainer _boundContainer;
    public boolean _isUpdatedByBoundContainer = false;
    private boolean _endGestureReached = false;
    // SCROLL PERMISSION

    private OnLayoutContainerScrollPermit _onLayoutContainerScrollPermit;

    private final Runnable requestLayoutRunnable = new Runnable(){

        public void run() {
            applyPadding();
            requestLayout();
        }
    };

    private boolean _enableVerticalPaddingDraw = false;
    private boolean _enableHorizontalPaddingDraw = false;

    protected void computePaddingDisplayFill(Constants.Rect pageBounds, Constants.Rect containerBounds, boolean isListening ) {
        // A zero-width container would make the aspect ratio below divide by zero, so the fill
        // computation is skipped and all bounds and paddings keep their previous values.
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
        double containerWidth = Math.round(containerBounds.size.width);
        double containerHeight = Math.round(containerBounds.size.height);

        // Best-layout padding is kept from the fit pass only when the reader settings ask for fit
        // in best layout; otherwise it is reset so the fill result carries no padding.
        if (!_currentPage.getReaderSettings().isFitInBestLayout()) { // reinit padding
            _pageVerticalPadding = 0.0;
            _pageHorizontalPadding = 0.0;
        }

        _bounds.origin.x = 0.0;
        _bounds.origin.y = 0.0;
        _screenFitScale = 1.0;

        double newWidthPage;
        double newHeightPage;
        // Aspect ratios are rounded to two decimals before comparing, so a container and page
        // whose ratios differ only past the second decimal count as equal; on equality the width
        // branch is taken only when horizontal padding drawing is enabled.
        if (Math.round(containerWidth / containerHeight * 100.0) / 100.0F > Math.round(pageWidth / pageHeight * 100.0) / 100.0F
                || (Math.round(containerWidth / containerHeight * 100.0) / 100.0F == Math.round(pageWidth / pageHeight * 100.0) / 100.0F
                && _enableHorizontalPaddingDraw)) {
            // the page fills the container width
            newWidthPage = containerWidth;
            landscapePhone = true;
            _previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidthPage,
                    false);
            _screenFitScale = newWidthPage / pageWidth;
            newHeightPage = _screenFitScale * pageHeight;
            _bounds.size.height = newHeightPage;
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

        // When the ratios round to the same value, the fitted side is snapped to the parent's
        // exact size so rounding cannot leave a one pixel gap or overflow.
        if (Math.round(containerWidth / containerHeight * 100.0) / 100.0F == Math.round(pageWidth / pageHeight
                * 100.0) / 100.0F) {

            if (_enableHorizontalPaddingDraw || landscapePhone) {
                _bounds.size.width = _parentBounds.size.width;
            } else {
                _bounds.size.height = _parentBounds.size.height;
            }
        }
        _isFilled = true;
        // Vertical padding is only added when the container is relatively wider than the page,
        // which is when the page overflows vertically and scrolls up and down.
        if (_enableVerticalPaddingDraw && Math.round(containerWidth / containerHeight * 100.0) / 100.0F > Math.round(pageWidth / pageHeight * 100.0) / 100.0F) { // height
                                                                                                                                                               // padding
            newHeightPage = newHeightPage + _bestLayoutVerticalPadding;
            // If the padded page is taller than the parent, the full best-layout padding becomes
            // scroll padding and the page is shifted down by half of it; otherwise the page is
            // smaller than the screen and the fill padding centers it.
            if (newHeightPage > _parentBounds.size.height) {
                _verticalScrollPadding = _bestLayoutVerticalPadding;
                top = _verticalScrollPadding / 2.0;

            } else {
                _isFillSmaller = true;
                // This value is negative or zero here, since the padded height is at most the
                // parent height; for example a padded height of 900 in a parent of 1000 gives -50.
                _pageVerticalFillPadding = (newHeightPage - _parentBounds.size.height)
                        / 2.0;
                top = _bestLayoutVerticalPadding + _pageVerticalFillPadding;
                _verticalScrollPadding = top;
                _initVerticalScrollPadding = top;
            }

            _bounds.size.height = _bounds.size.height + _verticalScrollPadding;

            if (!isListening) {
                // Without a listener the scroll limit allows the padding on both sides of the
                // container, e.g. 40 of padding on an 800 high container gives a limit of 880.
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
            // Padding drawing is enabled but the ratios match, so there is no overflow to pad and
            // fill padding is turned off.
            _disableFillPadding = true;
        }

        // place the page in the container according to its alignment position
        int pageAlignement = _currentPage.getAlignmentPosition();
        // Alignment values: 1, 4 and 7 center horizontally, 2, 5 and 8 align to the far edge; 3, 4
        // and 5 center vertically, 6, 7 and 8 align to the bottom edge. Any other value leaves the
        // origin at 0,0. The offset is negative because the page is larger than the container on
        // the filled axis.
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

        _scrollLimit.origin.x = Math.round(_bounds.origin.x);
        _scrollLimit.origin.y = Math.round(_bounds.origin.y);

        // With a listener, the scroll limit starts at the origin and its size includes the
        // padding, which replaces the origin-based limit just set.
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
     * Fits the whole page inside the container and returns the fitted page size; the leftover
     * space on the other axis is added to the page padding and, on the first pass after _isFited
     * is set, recorded as the best-layout padding used later by the fill pass.
     */
    protected Constants.Rect computePaddingDisplayFit(Constants.Rect pageBounds, Constants.Rect containerBounds) {
        // Until the bounds have a width there is nothing to fit, so the container bounds are
        // returned unchanged.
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
            // Padding accumulates onto the current value rather than replacing it, so repeated
            // calls without a reset keep adding half the leftover width, e.g. a 1200 wide
            // container and a 1000 wide fitted page add 100 each time.
            _pageHorizontalPadding = _pageHorizontalPadding + (containerWidth - newWidthPage)
                    / 2.0;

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

        _scrollLimit.origin.x = 0.0;
        _scrollLimit.origin.y = 0.0;
        _scrollLimit.size.width = Math.round(_bounds.size.width);
        _scrollLimit.size.height = Math.round(_bounds.size.height);

        // Cleared so that the best-layout padding is captured only once per fit request.
        _isFited = false;
        return borders;
    }

    /**
     * Pushes _bounds into the layout params, rounding each value to the nearest pixel, then
     * refreshes the visible rect, the child elements and any bound container. The layout params
     * must already be FrameLayout params.
     */
    public void updateBounds() {
        int left = (int) (_bounds.origin.x + 0.5);
        int top = (int) (_bounds.origin.y + 0.5);
        int width = (int) (_bounds.size.width + 0.5);
        int height = (int) (_bounds.size.height + 0.5);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)this.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.setMargins(left, top, 0, 0);

        // The visible rect starts where the container has been scrolled past the parent's edge, so
        // it is never negative.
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
            // The flag stops infinite recursion: the bound container is marked before being
            // updated, so its own updateBounds does not push back to this one, and it clears the
            // flag instead.
            if (!_isUpdatedByBoundContainer) {
                // Origins are only shared when both containers are at the same scale, since the
                // same origin would mean different content positions otherwise.
                if (this.getLayoutScale() == _boundContainer.getLayoutScale()) {
                    _boundContainer.getAnimationsManager().stopAllAnimations();
                    _boundContainer._isUpdatedByBoundContainer = true;
                    _boundContainer._bounds.origin.x = _bounds.origin.x;
                    _boundContainer._bounds.origin.y = _bounds.origin.y;
                    _boundContainer.updateBounds();
                }
            }
            else{
                _isUpdatedByBoundContainer = false;
            }
        }

        // Layout must be requested on the main thread; from other threads the same work is posted
        // through the handler.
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

    protected void onBoundsUpdated() {
        if (_navigationMask != null) {
            _navigationMask.parentBoundsUpdated();
        }

        // Markers are checked only once the component is loaded, and the parent must be a
        // LayoutPagerPage at that point.
        if (_stateType == ILayoutPager.ComponentStateType.Loaded) {
            ((LayoutPagerPage)getParent()).checkMarkers();
        }
    }

    /**
     * Reading motion detection runs at most once, until _endGestureReached is reset, and never for
     * single taps or while navigation is already running. The end gesture is always forwarded and
     * the flag always set, even if nothing was detected.
     */
    public void endGesture(ITouchEventWell.GestureType type){
        if(!type.equals(ITouchEventWell.GestureType.SingleTapUp) && !_navigationManager.isRunning() && !_endGestureReached && _navigationManager.isRMNavigationMode()){
            if(detectReadingMotion()) {
                if (!_isOriginalSize) { // if the size is different from the screen size
                    ReadingMotionDetectEvent evt = _navigationManager.getLastRMDetectEvent();
                    // The detector bar is not shown for reading motions of type "730".
                    if(evt != null && !evt.getReadingMotion().getType().equals("730")) {
                        _navigationManager.setDetectorBarVisibility(true);
                    }
                } else {
                    _navigationManager.setDetectorBarVisibility(false); // hide the detector bar
                }
            }
        }

        performCatchEndGesture(type, null);
        _endGestureReached = true;
    }

    /**
     * Runs the reading motion detection on the current bounds.
     *
     * @return true if a reading motion was detected
     */
    public boolean detectReadingMotion() {
        boolean detected = false;
        if (_navigationManager != null && _currentPage != null) {
            Constants.Rect boundsWithoutPadding = getBoundsWithoutPadding();
            // The padding size object is reused for every detection instead of allocating a new
            // one.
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

    public void touchUp() {
        // A snap starts only if one is not already running, so repeated touch-ups do not restart
        // it.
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
        if (!_animationsManager.animationIsAlreadySnapping() && animationShouldSnap()) {
            _animationsManager.stopAnimationSnap();
            _animationsManager.startAnimationSnap(0.0f, 0.0f, gestureDirection);
        }

        // The page position is reported only when no animation runs; otherwise the report would
        // describe a position the animation is still changing.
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
     * Returns true only for a non-empty spread with snapping enabled, not zoomed, more than one
     * pixel away from the current page's position, and, when the page is wider than the parent,
     * not scrolled so far that the page end has passed the parent's right edge.
     */
    public boolean animationShouldSnap(){
        // Can only snap if the page containing the layout element is a spread and can snap !
        if (_currentPage instanceof Spread && ((Spread) _currentPage).getPages().size() != 0) {

            int pageIndex = getCurrentPageIndexInSpread();
            boolean snapActivated = (_currentPage.getReaderSettings().isSnapActivated() && _spreadCanSnap && !isScaled());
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

    public boolean isScaled(){
        // Any zoom above 1 on either the parent or this container counts as scaled and disables
        // snapping.
        return _parentScale > 1 || _scale > 1;
    }

    public boolean currentSpreadCanSnap(){
        return _spreadCanSnap && _currentPage.getReaderSettings().isSnapActivated();
    }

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

    public Constants.Rect getRelativePageBoundsInSpread(int pageIndexInSpread) {
        Constants.Rect relativePageBoundsInSpread = new Constants.Rect(0.0, 0.0, 1.0, 1.0);
        // Relative page bounds are only computed in portrait for spreads; otherwise the whole unit
        // rect 0,0,1,1 is returned.
        boolean verticalContext = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(verticalContext && _currentPage instanceof Spread) {
            Spread spread = (Spread) _currentPage;
            Page targetedPageInSpread = getPageModelInSpread(pageIndexInSpread);
            int targetedPageIndexInSpread = spread.getPages().indexOf(targetedPageInSpread);
            if(targetedPageIndexInSpread != -1){
                double xPositionForPage = ((Spread)_currentPage).getXPositionForPage(targetedPageIndexInSpread);
                double spreadWidth = _currentPage.getSize().width;
                // Values are fractions of the spread size, e.g. a page starting at x 500 in a 1000
                // wide spread gives an origin of 0.5.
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

    public Page getPageModelInSpread(int pageIndexInSpread) {
        Page currentPageModel = _currentPage;
        boolean verticalContext = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(verticalContext && _currentPage instanceof Spread) {
            Spread spread = (Spread) _currentPage;
            // An out-of-range index falls back to the whole current page instead of throwing.
            if(pageIndexInSpread >= 0 && pageIndexInSpread < spread.getPages().size()) {
                currentPageModel = spread.getPages().get(pageIndexInSpread);
            }
        }
        return currentPageModel;
    }

    public int getCurrentPageIndexInSpread() {
        int pageIndex = 0;
        boolean verticalContext = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // In landscape the index is always 0, as the whole spread is shown.
        if(verticalContext){
            pageIndex = getPageIndexInSpread(_parentBounds, _currentPage);
        }
        return pageIndex;
    }
}
