package com.ralvavan.dp.reader.engine.navigation;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.framework.utils.view.Pixels;
import java.beans.PropertyChangeListener;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener, SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {

    private double _bestLayoutHorizontalPadding;
    private double _bestLayoutVerticalPadding;
    public LayoutContainer _boundContainer;
    protected Page _currentPage;
    private double _horizontalScrollPadding;
    private double _initBestLayoutHorizontalPadding;
    private double _initBestLayoutVerticalPadding;
    private double _initHorizontalScrollPadding;
    private double _initVerticalScrollPadding;
    private boolean _isFillSmaller;
    private double _pageHorizontalFillPadding;
    private double _pageVerticalFillPadding;
    private double _scaledBestLayoutHorizontalRemoved;
    private double _scaledBestLayoutVerticalRemoved;
    private double _verticalScrollPadding;
    private final Constants.Rect _rectLimitRecycle;
    private final Constants.Rect _rectContentBoundsRecycle;
    protected LayoutContainerEventWellListener _eventWellListener;
    protected LayoutContainerAnimManager _animationsManager;
    private final Handler _handler;

    private boolean _isFilled;
    private final int[] _locationOnScreenRecycle;
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;
    private final List<LayoutElement<? extends LayoutElementDescription>> _debugReadingMotions;
    protected Constants.Rect _bounds;

    /**
     * same as _bounds but without padding
     */
    private Constants.Rect _boundsWithoutPadding;
    /**
     * BoundsLimit without the padding
     */
    private Constants.Rect _boundsLimitWithoutPadding;
    private GlassPanView _glassPanView;

    /**
     * Notifies the action controller of the first layout element, on the UI handler,
     * that the current page is ready for its actions.
     */
    private void launchPendingActions() {
        // Only the first element's listener is checked; other elements are ignored.
        if (!_layoutElements.isEmpty()) {
            Object possible = _layoutElements.get(0).getAveActionListener();
            if (possible != null && possible instanceof AveActionController) {
                final AveActionController controller = (AveActionController) possible;
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the posted task because the page can be cleared before
                        // the handler runs.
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
        return _currentPage.getSize();
    }

    public Constants.Rect getBounds() {
        return _bounds;
    }

    public Constants.Rect getBoundsWithoutPadding() {
        // The rect is reused between calls. Callers get the same instance, and it changes on the
        // next call.
        if (_boundsWithoutPadding == null)
            _boundsWithoutPadding = new Constants.Rect(_bounds.origin.x, _bounds.origin.y, _bounds.size.width, _bounds.size.height);
        else {
            _boundsWithoutPadding.origin.x = _bounds.origin.x;
            _boundsWithoutPadding.origin.y = _bounds.origin.y;
            _boundsWithoutPadding.size.width = _bounds.size.width;
            _boundsWithoutPadding.size.height = _bounds.size.height;
        }
        // Padding is stored at scale 1, so it is multiplied by the current total scale before
        // being removed from both sides.
        _boundsWithoutPadding.origin.x += _pageHorizontalPadding * getScale();
        _boundsWithoutPadding.origin.y += _pageVerticalPadding * getScale();
        _boundsWithoutPadding.size.width -= (_pageHorizontalPadding * getScale() * 2);
        _boundsWithoutPadding.size.height -= (_pageVerticalPadding * getScale() * 2);
        return _boundsWithoutPadding;
    }

    public Constants.Rect getBoundsLimitWithoutPadding() {
        // Called only to keep _boundsWithoutPadding in step, since callers such as addMoveX read
        // that field afterwards.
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

        // Adds the best-layout or scroll padding to the scrollable height so a centered or filled
        // page can still be scrolled through its margins. The last two branches add the same
        // amount.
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

        if (_enableHorizontalPaddingDraw) {
            // Unlike the vertical case, this first branch does not require _isFilled.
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
        // Predicts padding for a future scale without applying it. Unlike setScaleFactor, it uses
        // the full parent width rather than half the container width, and it does not cap at the
        // initial value.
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
        // Same prediction for the vertical padding, based on the initial page container height.
        double futureScaledBestLayoutVerticalRemoved = _initalPageContainer.size.height - (_initalPageContainer.size.height * scale);
        return !_isFillSmaller ? Math.max(_initBestLayoutVerticalPadding + futureScaledBestLayoutVerticalRemoved, 0) : Math.max((_initVerticalScrollPadding + futureScaledBestLayoutVerticalRemoved), 0);
    }

    public void setBestLayoutVerticalPadding(double bestLayoutVerticalPadding) {
        this._bestLayoutVerticalPadding = bestLayoutVerticalPadding;
    }

    public Constants.Size getOriginalSize() {

        // Converts bounds back to scale 1 and removes the unscaled page padding from both sides.
        return new Constants.Size(_bounds.size.width / getScale() - _pageHorizontalPadding * 2,
                _bounds.size.height / getScale() - _pageVerticalPadding * 2);
    }

    public double getContentWidth() {
        return _bounds.size.width - (2 * _pageHorizontalPadding * getScale());
    }

    public double getContentHeight() {
        return _bounds.size.height - (2 * _pageVerticalPadding * getScale());
    }

    public Constants.Rect getParentBounds() {
        return _parentBounds;
    }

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

    /**
     * Total scale multiplied by the factor that fits the page to the screen.
     */
    public double getCurrentLayoutScale() {
        return getScale() * getScreenFitScale();
    }

    /**
     * Total scale is the parent scale times the container's own scale.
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

        double zoomMax = 1;
        // 1 si la taille du container n'a pas ete calculee
        if (getWidth() != 0) {

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // Caps zoom so the displayed height stays near 3000 dp. The smaller of the page's
            // original height and the screen height is used. Example: 1000 dp gives a max of 3.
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

    public List<LayoutElement<?>> getLayoutElements() {
        // Unchecked double cast. The returned list is the live field, not a copy.
        return (List<LayoutElement<?>>) (List<?>) _layoutElements;
    }

    public void hardRefresh() {
        Page page = getPageModel();
        // Saved before unload and destroy reset it, so the container can be rebuilt to the same
        // stage. Each stage is replayed in order: preload, then load, then start.
        ILayoutPager.ComponentStateType lastState = _stateType;
        if (getNavigationManager() != null)
            getNavigationManager().stop(false);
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
        // A factor of 1 re-runs the padding, children and limit updates around the parent center
        // without changing the scale.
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

        double scaleFactorResult = scaleFactor;

        /**
         * Si on a besoin d'un controle de l'echelle
         */
        if (_isScaleLimited && _currentPage != null) {
            // Adding 0.5 before the int cast rounds a positive value to the nearest pixel.
            final int rawScreenPageWidth = (int) (_currentPage.getSize().width * _screenFitScale + 0.5);
            final int rawScreenPageHeight = (int) (_parentBounds.size.height + 0.5);

            double alimitScale = getZoomMax();

            /**
             * Cas ou l'echelle est inferieure à 1
             */
            if (scaleFactor < 1) {
                // When zooming out would make the page no wider or no taller than the parent, the
                // factor is replaced by 1 / _scale. That returns _scale exactly to 1 rather than
                // shrinking below the fitted size.
                if (_bounds.size.width * scaleFactor <= _parentBounds.size.width || _bounds.size.height * scaleFactor <= _parentBounds.size.height) {
                    scaleFactorResult = 1 / _scale;
                }
            }

            /**
             * Si le zoom n'est pas possible, l'echelle n'est pas modifiee
             */
            if (!_canZoom || !this.isResourceAvailable() || _glassPanView.getVisibility() == View.VISIBLE) {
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

    protected double _screenFitScale = 1.0f;

    /**
     * Stores the Scale of the container applied by its parent.
     */
    protected double _parentScale;
    /**
     * Stores the Scale of the container relative to parentScale.
     */
    protected double _scale;
    /**
     * Stores the state of the zoom.
     * False if it's in zoom mode. True if the zoom is on original size.
     */
    protected boolean _isOriginalSize;
    /**
     * Autorise ou non le changement d'echelle de la page.
     */
    protected boolean _isAutorizedScale;
    private boolean _isScaleLimited;
    private boolean _canZoom = true;
    private boolean _disableFillPadding;

    private double _lastScaleCenterX = 0;
    private double _lastScaleCenterY = 0;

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

    private boolean _applyLimit = true;

    /**
     * Order matters: the center point is recorded first, then the limit is applied, then bounds
     * and scroll limit are scaled, then paddings are recomputed from the new scale, and only then
     * are children, the bound container and the limit updated. Children always receive the
     * already-limited factor.
     */
    public boolean setScaleFactor(double scaleFactor, double scalePointX,
                                  double scalePointY, boolean animate, boolean isParentScaleUpdate, boolean andAppliLimit) {
        boolean isScaled;

        _lastScaleCenterX = scalePointX;
        _lastScaleCenterY = scalePointY;

        if (_isAutorizedScale) {

            boolean isFindedOriginalSize = false;

            // A parent update only changes _parentScale and skips the limit, so a parent can push
            // the container past the limits that apply to its own zoom.
            if (isParentScaleUpdate)
                _parentScale *= scaleFactor;
            else {
                double scaleLimit = applyLimitScale(scaleFactor);
                // A limited result of exactly 1 for a different request means the zoom was
                // refused, so nothing is changed and false is returned. A request of exactly 1, as
                // sent by refreshScaleFactor, still runs through and re-applies padding and
                // limits.
                if (scaleLimit == 1 && scaleFactor != scaleLimit)
                    return false;

                scaleFactor = scaleLimit;
                _scale *= scaleFactor;
            }

            if (_parentScale == 1f && _scale == 1f)
                isFindedOriginalSize = true;

            double yCenterPadding = 0;
            double xCenterPadding = 0;

            if (_initalPageContainer != null) {
                // Half of what the initial page container loses (or gains when negative) at the
                // total scale. Example: height 1000 at scale 1.5 gives (1000 - 1500) / 2 = -250.
                _scaledBestLayoutVerticalRemoved = (_initalPageContainer.size.height - (_initalPageContainer.size.height * getScale())) / 2;
                _scaledBestLayoutHorizontalRemoved = (_initalPageContainer.size.width - (_initalPageContainer.size.width * getScale())) / 2;

                yCenterPadding = ((_initalPageContainer.size.height) - (_initalPageContainer.size.height * _parentScale)) / 2;
                xCenterPadding = ((_initalPageContainer.size.width) - (_initalPageContainer.size.width * _parentScale)) / 2;

                // While the enlarged page still fits inside the initial best-layout padding, the
                // zoom stays centered vertically on the parent instead of following the touch
                // point.
                if (-_scaledBestLayoutVerticalRemoved <= _initBestLayoutVerticalPadding)
                    scalePointY = _parentBounds.getCenter().y;

                if (-_scaledBestLayoutHorizontalRemoved <= _initBestLayoutHorizontalPadding)
                    scalePointX = _parentBounds.getCenter().x;

            }

            if (animate) {
                // Keeps the scale point fixed on screen: each origin's distance from the point is
                // multiplied by the factor. Without animate the origin is left in place and only
                // the size changes.
                _bounds.origin.x = (_bounds.origin.x - scalePointX) * scaleFactor
                        + scalePointX;
                _bounds.origin.y = (_bounds.origin.y - scalePointY) * scaleFactor
                        + scalePointY;
            }

            _bounds.size.width *= scaleFactor;
            _bounds.size.height *= scaleFactor;
            _scrollLimit.origin.x *= scaleFactor;
            _scrollLimit.origin.y *= scaleFactor;
            _scrollLimit.size.width *= scaleFactor;
            _scrollLimit.size.height *= scaleFactor;

            //Ajout du padding pour centrer dans le container
            if (_enableHorizontalPaddingDraw) {
                //Mise a jour de la marge du cote gauche en cas d'un centrage du container
                _bestLayoutHorizontalPadding = Math.max((_initBestLayoutHorizontalPadding + _scaledBestLayoutHorizontalRemoved), 0);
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

            if (_pageContainer != null) {
                _pageContainer.origin.x = _bestLayoutHorizontalPadding;
                _pageContainer.origin.y = _bestLayoutVerticalPadding;
                // Uses yCenterPadding, which depends only on _parentScale, so a zoom by _scale
                // alone leaves the page container size unchanged.
                _pageContainer.size.height = _initalPageContainer.size.height + 2 * (_initBestLayoutVerticalPadding - yCenterPadding);
                _pageContainer.size.width = _initalPageContainer.size.width + 2 * (_initBestLayoutHorizontalPadding - xCenterPadding);

            }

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

            // Listeners are notified only when the container passes into or out of original size
            // (both scales exactly 1), not on every zoom step.
            if (isFindedOriginalSize != _isOriginalSize) {
                _isOriginalSize = isFindedOriginalSize;
                performPageSizeChanged(_isOriginalSize, _bounds);

                if (!_isOriginalSize)
                    startCacheFadeOut();
            }

            // The bound container is scaled with andAppliLimit false. That keeps it from scaling
            // this container back, which would loop, and from applying its own limit.
            if (_boundContainer != null && andAppliLimit && !isParentScaleUpdate)
                _boundContainer.setScaleFactor(scaleFactor, scalePointX, scalePointY, animate, isParentScaleUpdate, false);

            // Limits are applied after children and the bound container have been scaled, so the
            // constraint sees the final bounds.
            if (andAppliLimit)
                applyLimit();

        } else {
            isScaled = false;
        }

        return isScaled;
    }

    public void setScale(double newScale) {
        // Turns an absolute scale into the relative factor expected by setScaleFactor. getScale
        // must not be 0.
        double scaleFactor = newScale / getScale();
        setScaleFactor(scaleFactor, 0, 0, true);
    }

    public void setScale(double newScale, double xCenter, double yCenter) {
        double scaleFactor = newScale / getScale();
        setScaleFactor(scaleFactor, xCenter, yCenter, false);
    }

    public void setScaleFromOrigin(double newScale) {
        double scaleFactor = newScale / getScale();
        setScaleFactor(scaleFactor, 0, 0, false);
    }

    private boolean _enableVerticalPaddingDraw = false;
    private boolean _enableHorizontalPaddingDraw = false;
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
     * Rectangle defining the limits of scroll in applied scale.
     */
    private Constants.Rect _scrollLimit;
    private Constants.Rect _initalPageContainer;
    private Constants.Rect _pageContainer;

    /**
     * Moves the container horizontally by dx and constrains its position to the scroll limit.
     *
     * @param dx horizontal distance to move by
     * @return True if the constrained position is the moved position.
     */
    public boolean addMoveX(float dx) {
        boolean hasMoved = true;
        _bounds.origin.x -= (double) dx;
        // Refreshes _boundsWithoutPadding as a side effect, which the condition below reads.
        _rectContentBoundsRecycle.set(getBoundsLimitWithoutPadding());
        _rectLimitRecycle.origin.x = _scrollLimit.origin.x;
        _rectLimitRecycle.origin.y = _scrollLimit.origin.y;

        // When unscaled and the page is at least as wide as the parent, or horizontal padding is
        // drawn, the limit is inset by the scaled page padding on the left and top.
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

        // The constraint returns the content top-left. The scaled page padding is subtracted to
        // convert back to _bounds. hasMoved is false when the constraint changed the requested
        // position.
        if (_applyLimit) {
            Constants.Point newOrigin = LayoutContainerConstraint.getContrainedRectangleTopLeft(_rectContentBoundsRecycle, _rectLimitRecycle);
            hasMoved = (_bounds.origin.x == (newOrigin.x - (_pageHorizontalPadding * getScale())));
            _bounds.origin.x = (newOrigin.x - (_pageHorizontalPadding * getScale()));
        }

        return hasMoved;
    }

    private ILayoutPager.ComponentStateType _stateType;
    protected double _pageHorizontalPadding;
    protected double _pageVerticalPadding;

}
