package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

/**
 * Specific {@link ITouchEventWellListener} implementation for the
 * {@link LEImageComparator}. Handles:
 * <ul>
 * <li>Showing selectors.
 * <li>Showing helps and cursors.
 * <li>Fullscreen.
 * <li>Fading out the helps and selectors.
 * </ul>
 */
public class LEImageComparatorEventWellListener extends LayoutElementEventWellListener<LEImageComparator> {

    /**
     * The current {@link LEImageComparator} tap position.
     */
    private Constants.Point _lePoint;
    /**
     * The {@link LEImageComparator} absolute position.
     */
    private int[] _lePos;
    /**
     * Position and size of the visible part of the {@link LEImageComparator} on
     * the screen.
     */
    private Rect _leVisibleRect;
    /**
     * The value to use in the {@link MotionEvent} when spoofing events
     */
    private long _lastDownEvent;
    /**
     * True if we are currently scrolling the 'before' {@link GalleryAbsSpinner}
     * in the selectors.
     */
    private boolean _downBefore;
    /**
     * True if we are currently scrolling the 'after' {@link GalleryAbsSpinner} in
     * the selectors.
     */
    private boolean _downAfter;

    /**
     * Constructor.
     *
     * @param layoutElement the owner {@link LEImageComparator}.
     */
    public LEImageComparatorEventWellListener(LEImageComparator layoutElement) {
        super(layoutElement);
        _lePoint = new Constants.Point();
        _lePos = new int[2];
        _leVisibleRect = new Rect();
        _lastDownEvent = 0;
        _downBefore = false;
        _downAfter = false;
    }

    // ==============================================================================================
    // ABSTRACT METHOD IMPLEMENTATION
    // ==============================================================================================

    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent event, float decalY) {
        // Multi-touch scrolls fall through as NotHandled.
        ITouchEventWell.GestureReturn result = ITouchEventWell.GestureReturn.NotHandled;

        if (event.getPointerCount() == 1) {
            // The screen location is read again on each event because the element may have moved
            // since the last one.
            _layoutElement.getLocationOnScreen(_lePos);
            updateLEPoint(event.getX(), event.getY());

            // While a gallery holds a faked press, moves go to that gallery rather than to the
            // cursor.
            if (_downBefore) {
                if (fakeMotionEvent(_layoutElement.getBeforeGallery(), MotionEvent.ACTION_MOVE, event.getX(), event.getY())) {
                    result = ITouchEventWell.GestureReturn.Handled;
                } else {
                    result = ITouchEventWell.GestureReturn.NotHandled;
                }
            } else if (_downAfter) {
                if (fakeMotionEvent(_layoutElement.getAfterGallery(), MotionEvent.ACTION_MOVE, event.getX(), event.getY())) {
                    result = ITouchEventWell.GestureReturn.Handled;
                } else {
                    result = ITouchEventWell.GestureReturn.NotHandled;
                }
            } else {
                // Only an exact LayoutContainer parent takes the absolute tap point; subclasses
                // and other parents use the vertical offset instead.
                if (_layoutElement.getParent().getClass().equals(LayoutContainer.class)) {
                    _layoutElement.updateCursor(_lePoint);
                } else {
                    _layoutElement.updateCursorWithDecalY(decalY);
                }
                result = ITouchEventWell.GestureReturn.Handled;
            }
        }

        return result;

    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point onScreen) {
        // The press flags are cleared on TouchUp whether or not the base class handled the
        // gesture, so a gallery never stays pressed.
        boolean isHandled = super.beginGesture(gestureType, gestureDirection, onScreen);

        if (gestureType == ITouchEventWell.GestureType.TouchUp && _downBefore) {
            // A faked UP ends the press that the faked DOWN started.
            fakeMotionEvent(_layoutElement.getBeforeGallery(), MotionEvent.ACTION_UP, (float) onScreen.x, (float) onScreen.y);
            _downBefore = false;
        }

        if (gestureType == ITouchEventWell.GestureType.TouchUp && _downAfter) {
            fakeMotionEvent(_layoutElement.getAfterGallery(), MotionEvent.ACTION_UP, (float) onScreen.x, (float) onScreen.y);
            _downAfter = false;
        }

        if (isHandled) {
            _layoutElement.getLocationOnScreen(_lePos);
            updateLEPoint(onScreen);

            // Before gallery checks come first; a touch on a visible selector never reaches the
            // cursor, scroll or fullscreen branches below.
            if (onBeforeGallery() && _layoutElement.isSelectorsVisible()) {
                if (gestureType == ITouchEventWell.GestureType.OnDown && !_downBefore) {
                    // The down time is stored so every later faked event in this press carries the
                    // same down time.
                    _lastDownEvent = SystemClock.uptimeMillis();
                    fakeMotionEvent(_layoutElement.getBeforeGallery(), MotionEvent.ACTION_DOWN, (float) onScreen.x, (float) onScreen.y);
                    _downBefore = true;
                } else if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                    // the gallery keeps these gestures
                } else {
                    if (gestureType == ITouchEventWell.GestureType.ScrollVertical || gestureType == ITouchEventWell.GestureType.Scale) {
                        // A vertical scroll or scale cancels the gallery press and hands the
                        // gesture back by returning false.
                        fakeMotionEvent(_layoutElement.getBeforeGallery(), MotionEvent.ACTION_CANCEL, (float) onScreen.x, (float) onScreen.y);
                        _downBefore = false;
                    }
                    isHandled = false;
                }
            } else if (onAfterGallery() && _layoutElement.isSelectorsVisible()) {
                // Mirrors the before gallery branch for the right half of the selectors.
                if (gestureType == ITouchEventWell.GestureType.OnDown && !_downAfter) {
                    _lastDownEvent = SystemClock.uptimeMillis();
                    fakeMotionEvent(_layoutElement.getAfterGallery(), MotionEvent.ACTION_DOWN, (float) onScreen.x, (float) onScreen.y);
                    _downAfter = true;
                } else if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                    // the gallery keeps these gestures
                } else {
                    if (gestureType == ITouchEventWell.GestureType.ScrollVertical || gestureType == ITouchEventWell.GestureType.Scale) {
                        fakeMotionEvent(_layoutElement.getAfterGallery(), MotionEvent.ACTION_CANCEL, (float) onScreen.x, (float) onScreen.y);
                        _downAfter = false;
                    }
                    isHandled = false;
                }
            } else if (_layoutElement.isLEStateWrong()) {
                isHandled = false;
            } else if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal) {
                // Scrolls that start in a page turning edge zone are left unhandled.
                isHandled = shouldHandleScrollGesture(onScreen);
                if (isHandled) {
                    _layoutElement.startSelectorsFadeOutAnimation();
                    _layoutElement.startHelpFadeOutAnimation();
                }
            } else if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                // selectors should ALWAYS be faded out
                // or faded in
                if (shouldShowSelectors()) {
                    _layoutElement.startSelectorsFadeInAnimation();
                } else {
                    _layoutElement.startSelectorsFadeOutAnimation();
                    _layoutElement.startHelpFadeOutAnimation();
                    _layoutElement.updateCursor(_lePoint);
                }
            } else if (gestureType == ITouchEventWell.GestureType.DoubleTap) {
                // When fullscreen is possible the gesture still counts as handled.
                if (_layoutElement.canFullscreen()) {
                    _layoutElement.startFullscreen();
                    // returns true but not handled
                } else {
                    isHandled = false;
                }
            } else {
                isHandled = false;
            }
        }
        return isHandled;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        // Always false, whatever the gesture.
        return false;
    }

    // ==============================================================================================
    // PRIVATE METHODS
    // ==============================================================================================

    /**
     * Updates the {@link #_lePoint} {@link Constants.Point} with the x,y passed in
     * parameter and the current {@link #_lePos} {@link Constants.Point}/
     */
    private void updateLEPoint(Constants.Point p) {
        updateLEPoint(p.x, p.y);
    }

    /**
     * Updates the {@link #_lePoint} {@link Constants.Point} with the x,y passed in
     * parameter and the current {@link #_lePos} {@link Constants.Point}/
     */
    private void updateLEPoint(double x, double y) {
        // Turns screen coordinates into element-local ones; _lePos must be fresh before this is
        // called.
        _lePoint.x = (int) (x - _lePos[0]);
        _lePoint.y = (int) (y - _lePos[1]);
    }

    /**
     * Tells if the selectors should be shown or not: the tap <b>must be on the
     * lower 25%</b> of the {@link LEImageComparator}.
     *
     * @return
     * TRUE if selectors should be shown.<br/>
     * FALSE otherwise.
     */
    private boolean shouldShowSelectors() {
        boolean result = false;

        if (_layoutElement.needsSelectors()) {
            int x0 = 0;
            // With a height of 400 only taps with y between 300 and 400, exclusive, show the
            // selectors.
            int y0 = (int) (_layoutElement.getHeight() * 0.75);
            int x1 = _layoutElement.getWidth();
            int y1 = _layoutElement.getHeight();

            // The bounds are exclusive, so a tap on x=0 or on the edges does not count.
            if (_lePoint.x > x0 && _lePoint.y > y0 && _lePoint.x < x1 && _lePoint.y < y1) {
                result = true;
            } else {
                // Also false whenever needsSelectors is false.
                result = false;
            }
        }

        return result;
    }

    /**
     * Tells if the current touched point is located on the "before"
     * {@link GalleryAbsSpinner}.
     */
    private boolean onBeforeGallery() {
        boolean result = false;

        if (_layoutElement.needsSelectors() && _layoutElement.isSelectorsVisible()) {
            // Borders are widened by 1 so that, with exclusive checks, the edge pixels count as
            // inside.
            int x0 = -1;
            int y0 = _layoutElement.getHeight() - _layoutElement.getSelectorsContainer().getHeight() - 1;
            // With a width of 400 the before zone covers x 0..200 and the after zone x 200..400;
            // x=200 falls in both, and the before check wins since it runs first.
            int x1 = _layoutElement.getWidth() / 2 + 1;
            int y1 = _layoutElement.getHeight() + 1;

            if (_lePoint.x > x0 && _lePoint.y > y0 && _lePoint.x < x1 && _lePoint.y < y1) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Tells if the current touched point is located on the "after"
     * {@link GalleryAbsSpinner}.
     */
    private boolean onAfterGallery() {
        boolean result = false;

        if (_layoutElement.needsSelectors() && _layoutElement.isSelectorsVisible()) {
            int x0 = _layoutElement.getWidth() / 2 - 1;
            int y0 = _layoutElement.getHeight() - _layoutElement.getSelectorsContainer().getHeight() - 1;
            int x1 = _layoutElement.getWidth() + 1;
            int y1 = _layoutElement.getHeight() + 1;

            if (_lePoint.x > x0 && _lePoint.y > y0 && _lePoint.x < x1 && _lePoint.y < y1) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Creates a new {@link MotionEvent} with the passed in parameters and calls
     * {@link GalleryAbsSpinnerNoInteraction#simulateTouchEvent(MotionEvent)} with it.
     *
     * @param gallery the {@link GalleryAbsSpinnerNoInteraction} to get motion event.
     * @param action the action for the {@link MotionEvent}.
     * @param screenX the screen x position for the {@link MotionEvent}.
     * @param screenY the screen y position for the {@link MotionEvent}.
     *
     * @return the result returned by
     * {@link GalleryAbsSpinnerNoInteraction#simulateTouchEvent(MotionEvent)}.
     */
    private boolean fakeMotionEvent(GalleryAbsSpinnerNoInteraction gallery, int action, float screenX, float screenY) {
        // This overwrites _lePos with the gallery's location, so callers must read the element
        // location again before using _lePoint.
        gallery.getLocationOnScreen(_lePos);

        // Coordinates are made local to the gallery. The MotionEvent is recycled right after use,
        // so the gallery must not keep it.
        MotionEvent motion = MotionEvent.obtain(_lastDownEvent, SystemClock.uptimeMillis(), action, screenX - _lePos[0], screenY - _lePos[1], 0);
        boolean isHandled = gallery.simulateTouchEvent(motion);
        motion.recycle();

        return isHandled;
    }

    /**
     * Determines if the touched point should be taken in count for the scroll
     * gesture processing.<br/>
     * There are 2 situations:
     * <ul>
     * <li>The user wants to turn the page.
     * <li>The user wants to move the {@link LEImageComparator}.
     * </ul>
     * In the first case, the touched point should be dismissed from the scroll
     * gesture which will not be taken into account by the
     * {@link LEImageComparator}.
     *
     * @param screenPoint the touched point on the screen.
     *
     * @return TRUE if the scroll gesture should be handled, FALSE otherwise.
     */
    private boolean shouldHandleScrollGesture(Constants.Point screenPoint) {
        boolean result = true;
        // when the layout element is wider than the
        // visible frame, touches within 15% of either
        // screen edge are left for page turning
        _layoutElement.getWindowVisibleDisplayFrame(_leVisibleRect);
        // Only applies when the element is wider than the visible frame.
        int width = _leVisibleRect.right - _leVisibleRect.left;
        if (_layoutElement.getWidth() > width) {
            int x0 = 0;
            // With a width of 1000 the zones are x 1..149 and 851..999; the exact edges at 0 and
            // 150 are still handled.
            int x1 = (int) (width * 0.15);

            if (screenPoint.x > x0 && screenPoint.x < x1) {
                result = false;

            } else {
                x0 = width - (int) (width * 0.15);
                x1 = width;

                if (screenPoint.x > x0 && screenPoint.x < x1) {
                    result = false;
                }
            }
        }

        return result;
    }

}
