package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.utils.DeviceUtils;

/**
 * Turns gesture events into actions on one layout container: zoom, pan, fling, taps and reading
 * motions.
 */
public class LayoutContainerEventWellListener implements ITouchEventWell {
    protected LayoutContainer _layoutContainer;

    /**
     * Method used to create an instance of LayoutContainerEventWellListener.
     *
     * @param layoutContainer An instance of LayoutContainer where the listener will be used.
     */
    public LayoutContainerEventWellListener(LayoutContainer layoutContainer) {
        _layoutContainer = layoutContainer;
    }

    public LayoutContainer getLayoutContainer() {
        return _layoutContainer;
    }

    @Override
    public boolean isHandledScroll(GestureType gestureType, GestureDirection gestureDirection) {
        return _layoutContainer.isHandledScroll(gestureDirection);
    }

    @Override
    public boolean isContainsGesture(Constants.Point point) {
        return _layoutContainer.getParentBoundsInScreenUpdate().contains(point);
    }

    /**
     * return if YES, LayoutContainer will keep gesturing
     */
    @Override
    public boolean beginGesture(GestureType gesturetype, GestureDirection gestureDirection, Constants.Point point) {
        // Gestures are taken only inside the container's screen bounds and while no navigation
        // animation runs.
        boolean hasGesture = _layoutContainer.getParentBoundsInScreenUpdate().contains(point) && !_layoutContainer.getNavigationManager().isAnimationRunning();
        if (hasGesture) {
            hasGesture = false;
            // Scale is taken only when the container allows it and the reader settings allow zoom.
            if ((gesturetype == GestureType.Scale) && _layoutContainer.isAutorizeScale() && _layoutContainer.getPageModel().getReaderSettings().canZoom()) {
                hasGesture = true;
                // Recorded so that a long press during a pinch does not start a reading motion.
                _isScaleGesture = true;
                // on English: For initial time we don't use the double scale tile quality for scrolling and zooming
                _layoutContainer.disableQuality();
            } else if (gesturetype == GestureType.ScrollHorizontal) {
                hasGesture = isHandledScroll(gesturetype, gestureDirection);
                if (hasGesture) {
                    // on English: For initial time we don't use the double scale tile quality for scrolling and zooming
                    _layoutContainer.disableQuality();
                }
            } else if (gesturetype == GestureType.ScrollVertical) {
                hasGesture = isHandledScroll(gesturetype, gestureDirection);
                if (hasGesture) {
                    // on English: For initial time we don't use the double scale tile quality for scrolling and zooming
                    _layoutContainer.disableQuality();
                }
            } else if (gesturetype == GestureType.SingleTapUpConfirmed) {
                // A confirmed single tap is always claimed, whether or not a reading motion is
                // under the point.
                hasGesture = true;
                ReadingMotion rm = _layoutContainer.getReadingMotion(point);
                if (rm != null) {
                    _layoutContainer.getReflowDetector().detectReadingMotion(_layoutContainer,rm, point, gesturetype);
                }
            } else if (gesturetype == GestureType.LongPress) {
                hasGesture = true;
                ReadingMotion rm = _layoutContainer.getReadingMotion(point);
                if (rm != null && !_isScaleGesture) {
                    _layoutContainer.getReflowDetector().detectReadingMotion(_layoutContainer,rm, point, gesturetype);
                }
            } else if (gesturetype == GestureType.TouchUp) {
                hasGesture = true;
                // on English: The scale gesture is over once the finger is lifted
                _isScaleGesture = false;
            } else if (gesturetype == GestureType.DoubleTap) {
                // A double tap on a reading motion runs that motion; elsewhere it toggles the
                // zoom.
                ReadingMotion rm = _layoutContainer.getReadingMotion(point);
                if (rm != null) {
                    _layoutContainer.getReflowDetector().detectReadingMotion(_layoutContainer, rm, point, gesturetype);
                }
                // The zoom toggle runs only with no navigation or animation running and zoom
                // allowed.
                if (rm == null && !_layoutContainer.getNavigationManager().isRunning() && !_layoutContainer.getAnimationsManager().isRunning() && _layoutContainer.getPageModel().getReaderSettings().canZoom()) {
                    //double tap ici
                    double currentScale = _layoutContainer.getScale();
                    // At scale 1.0 or below this zooms in to the maximum; above 1.0 it zooms out
                    // toward 0.5.
                    boolean isZoomInAnimation = !(currentScale > 1.0);
                    // if the current scale is out of the zoom in, we calculate the scale to have the maximum zoom in.
                    float scale = isZoomInAnimation ? (float) _layoutContainer.getZoomMax() : 0.5f;
                    // We limit the scale if needed
                    double scaleFactor = _layoutContainer.applyLimitScale(scale / currentScale);
                    // The target is clamped through a factor. Example: current scale 2, target
                    // 0.5, factor 0.25 limited to 0.5 gives a scale of 1.
                    scale = (float) (scaleFactor * currentScale);
                    Point screenSizePoint = DeviceUtils.getDisplaySize(_layoutContainer.getContext());
                    double halfWidth = screenSizePoint.x / 2.0;
                    double halfHeight = screenSizePoint.y / 2.0;
                    RectF mappedRectangle = _layoutContainer.getBounds().toRectF();
                    // Zooming out of a PDF returns to the current page's rectangle instead of
                    // centering on the tap.
                    if (!isZoomInAnimation && _layoutContainer._currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                        Constants.Rect boundsAboutSpread =  _layoutContainer.getRelativeCurrentPageBoundsInSpread();
                        // On English: When zooming out a PDF, remove the bottom offset and move back to the current page.
                        _layoutContainer.removeBottomOffset();
                        _layoutContainer.getAnimationsManager().startAnimationMoveToRect(boundsAboutSpread ,scale);
                    } else {
                        Matrix matrix = new Matrix();
                        // We move the image to be centered to the point touched on the screen.
                        matrix.postTranslate((float) -(point.x - halfWidth) , (float) -(point.y - halfHeight));
                        // We map the rectangle with the new center
                        matrix.mapRect(mappedRectangle);
                        // Reset the matrix to calculate the center of zoom with the new translation
                        matrix.reset();
                        // We calculate the center of the zoom
                        matrix.postScale((float) (scale / _layoutContainer.getScale()), (float) (scale / _layoutContainer.getScale()), (float) halfWidth, (float) halfHeight);
                        // We map the rectangle with the new center
                        matrix.mapRect(mappedRectangle);
                        _layoutContainer.getAnimationsManager().startAnimationMoveTo(mappedRectangle.left, mappedRectangle.top, scale, false);
                    }
                }
                // A double tap is claimed even when no zoom or motion happened.
                hasGesture = true;
            } else if (gesturetype == GestureType.OnDown) {
                // A new touch stops every running animation so the finger takes over.
                _layoutContainer.getAnimationsManager().stopAnimationMoveTo();
                _layoutContainer.getAnimationsManager().stopAnimationFling();
                _layoutContainer.getAnimationsManager().stopAnimationSnap();
                _layoutContainer.getAnimationsManager().stopAnimationNavigation();
                // on English: If user touches the screen during a pan or scale action, we don't use the double scale tile to improve the scrolling and zooming.
                _layoutContainer.disableQuality();

                _layoutContainer.updateBounds();
            }
            if (hasGesture) {
                // Event begin
                _layoutContainer.performCatchBeginGesture(gesturetype, gestureDirection, point);
            }
        }
        // A gesture that was refused turns quality back on. OnDown is excluded so that quality
        // stays off until the gesture that follows.
        if (!hasGesture && (gesturetype != GestureType.OnDown)) {
            _layoutContainer.enableQuality();
        }
        return hasGesture;
    }

    /**
     * return if YES, LayoutContainer will no longer keep gesturing
     */
    @Override
    public boolean endGesture(GestureType gestureType, GestureDirection gestureDirection) {
        // Quality comes back only when no animation still runs; otherwise the animation keeps it
        // off.
        if (((gestureType == GestureType.Scale) || (gestureType == GestureType.ScrollHorizontal) || (gestureType == GestureType.ScrollVertical)) && !_layoutContainer.getAnimationsManager().isRunning()) {
            // on English: We re-enable the double scale tile quality if we stop to scroll or zoom and there is no animation doing on.
            _layoutContainer.enableQuality();
        }
        if (gestureType == GestureType.Scale) {
            // A pinch that ended outside the scale limits is animated back within them.
            _layoutContainer.applyLimitScaleAnimation();
        }
        if ((gestureType == GestureType.ScrollHorizontal) || (gestureType == GestureType.ScrollVertical) || (gestureType == GestureType.Fling)) {
            _layoutContainer.touchUp(gestureType, gestureDirection);
        }
        if (gestureType == GestureType.ScrollHorizontal) {
            _layoutContainer.performHorizontalScrollFinished();
        }
        // Event end
        _layoutContainer.endGesture(gestureType);
        _layoutContainer.performCatchEndGesture(gestureType, gestureDirection);
        return true;
    }

    @Override
    public GestureReturn scale(float aScaleFactor, float px, float py) {
        // by default, we do not want to handle event
        GestureReturn gr = _layoutContainer instanceof SubLayoutContainer ? GestureReturn.DispatchNotHandled : GestureReturn.NotHandled;

        if (_layoutContainer.isAutorizeScale() && _layoutContainer.getPageModel().getReaderSettings().canZoom()) {
            if (_layoutContainer.setScaleFactor(aScaleFactor, px, py, true))
            // do not dispath to the super layer
            {
                gr = GestureReturn.Handled;
            }
        }

        return gr;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent motionEvent, float dx) {
        boolean boolRet = false;
        // The move is applied only when the page scroll handler accepts it; a refused or unapplied
        // move is passed on.
        if (_layoutContainer.performHorizontalPageScrolled(dx)) {
            boolRet = _layoutContainer.addMoveX(dx);
            _layoutContainer.updateBounds();
        }
        return boolRet ? GestureReturn.Handled : GestureReturn.DispatchNotHandled;
    }


    @Override
    public GestureReturn scrollVertical(MotionEvent motionEvent, float dy) {
        boolean boolRet = false;
        if (_layoutContainer.performVerticalPageScrolled(dy)) {
            boolRet = _layoutContainer.addMoveY(dy);
            _layoutContainer.updateBounds();

        }
        return boolRet ? GestureReturn.Handled : GestureReturn.DispatchNotHandled;
    }

    @Override
    public boolean fling(MotionEvent motionEvent1, MotionEvent motionEvent2, float vx, float vy) {
        // When the container wants a snap, the fling ends on a snap instead of free motion. It
        // returns false whatever happens.
        if (_layoutContainer.performPageFlinged(vx, vy)) {
            if (!_layoutContainer.animationShouldSnap()) {
                _layoutContainer.getAnimationsManager().startAnimationFling(vx, vy);
            } else {
                _layoutContainer.getAnimationsManager().startAnimationSnap(vx, vy, null);
            }
        }
        return false;
    }

    private boolean _isScaleGesture;
}
