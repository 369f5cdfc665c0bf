package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.utils.DeviceUtils;

public class LEDrawEventWellListener extends LayoutElementEventWellListener<LEDraw> {
    /**
     * Indicator that a brush gesture was done previously and we
     * continue to scroll
     */
    private boolean _inGesture = false;

    /**
     * Position of the layout element on screen.
     */
    private int[] _lePos = new int[2];

    /**
     * Point handled by the layout element with the position taken into account.
     */
    private Constants.Point _lePoint = new Constants.Point();

    public LEDrawEventWellListener(LEDraw layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point screenPoint) {
        boolean isHandled = super.beginGesture(gestureType, gestureDirection, screenPoint);
        isHandled = isHandled && getLayoutElement().getVisibility() == View.VISIBLE;

        if (isHandled) {
            _layoutElement.getLocationOnScreen(_lePos);
            updateLEPoint(screenPoint);

            // if this particular case happen, ignore all
            if (ignorePointers()) {
                isHandled = false;
                return isHandled;
            }

            // A pinch ends any stroke in progress and is returned as unhandled so that the scaling
            // can pass through.
            if (gestureType == ITouchEventWell.GestureType.Scale) {
                isHandled = false;
                _inGesture = false;
                _layoutElement.brushStop();
            } else if (gestureType == ITouchEventWell.GestureType.OnDown && brushMode()) {
                isHandled = _layoutElement.brushInit(_lePoint);
                _inGesture = isHandled;
            } else if (gestureType == ITouchEventWell.GestureType.SingleTapUp) {
                switch (_layoutElement.getTool()) {
                    case BRUSH:
                    case ERASER:
                        _layoutElement.brushStampAt(_lePoint);
                        break;
                    case FILL:
                        _layoutElement.fill(_lePoint);
                        break;
                    default:
                        break;
                }
            } else if (gestureType == ITouchEventWell.GestureType.TouchUp) {
                _layoutElement.brushStop();
                _inGesture = false;
            }
        }

        return isHandled;
    }

    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent motionEvent, float distanceX) {
        if (_inGesture && brushMode()) {
            // The scroll position comes from the motion event and is offset by the _lePos cached
            // at the last beginGesture, so it depends on that call having run first.
            updateLEPoint(motionEvent.getX(), motionEvent.getY());
            _layoutElement.brushUpdate(_lePoint);
        }

        // Scrolls are always reported as handled, even when no stroke is active.
        return ITouchEventWell.GestureReturn.Handled;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        return false;
    }

    /**
     * Updates the current position of the layout element position.
     * @param screenPoint
     *            current screen point.
     */
    private void updateLEPoint(Constants.Point screenPoint) {
        updateLEPoint(screenPoint.x, screenPoint.y);
    }

    /**
     * Updates the current position of the layout element position.
     * @param screenX
     *            the X value of the layout element point to be updated can be
     *            a {@link Float} or a {@link Double}.
     * @param screenY
     *            the Y value of the layout element point to be updated can be
     *            a {@link Float} or a {@link Double}.
     */
    private void updateLEPoint(double screenX, double screenY) {
        _lePoint.x = (int)(screenX - _lePos[0]);
        _lePoint.y = (int)(screenY - _lePos[1]);
    }

    /**
     * Ignore all gestures and pointers when the parent is scaled and this
     * drawing covers more than 95% of the screen surface.
     * @return true if the pointers must be ignored, false otherwise.
     */
    private boolean ignorePointers() {
        boolean retval = false;

        // This check only applies while the parent is scaled; at scale 1 pointers are never
        // ignored.
        if (_layoutElement.getParentScale() != 1) {
            Point screenSize = DeviceUtils.getDisplaySize(_layoutElement.getContext());
            Constants.Rect screenRect = new Constants.Rect(_layoutElement.getBounds().origin.x - _lePos[0],
                    _layoutElement.getBounds().origin.y - _lePos[1],
                    screenSize.x, screenSize.y);

            Constants.Rect leRect = new Constants.Rect(
                    _layoutElement.getBounds().origin.x,
                    _layoutElement.getBounds().origin.y,
                    _layoutElement.getWidth(),
                    _layoutElement.getHeight());

            double area = screenRect.percentSurface(leRect);
            // The threshold is expressed as a percentage: more than 95 percent coverage ignores
            // pointers.
            retval = area > 95;
        }

        return retval;
    }

    /**
     * Defines if the layout element chosen tool is in brush mode,
     * that includes {@link LEDrawDescription.Tool#BRUSH} and {@link LEDrawDescription.Tool#ERASER}.
     * @return true if the layout element chosen tool is in brush mode,
     *         false otherwise.
     */
    private boolean brushMode() {
        return _layoutElement.getTool() == LEDrawDescription.Tool.BRUSH
                ||
                _layoutElement.getTool() == LEDrawDescription.Tool.ERASER;
    }
}
