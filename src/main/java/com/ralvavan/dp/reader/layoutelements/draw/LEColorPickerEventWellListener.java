package com.ralvavan.dp.reader.layoutelements.draw;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LEColorPickerEventWellListener extends LayoutElementEventWellListener<LEColorPicker> {
    private int[]                             _lePos   = new int[2];
    private Constants.Point                   _lePoint = new Constants.Point();

    public LEColorPickerEventWellListener(LEColorPicker layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point screenPoint) {
        boolean isHandled = super.beginGesture(gestureType, gestureDirection, screenPoint);
        // A gesture counts as handled only while the element is visible, so a hidden picker never
        // reacts to taps.
        isHandled = isHandled && getLayoutElement().getVisibility() == View.VISIBLE;

        if (isHandled) {
            // Only confirmed single taps pick a color, so the first tap of a double tap does not
            // fire a pick.
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                // The screen position is read again on every tap because the element may have
                // moved since the last one.
                _layoutElement.getLocationOnScreen(_lePos);
                updateLEPoint(screenPoint);

                getLayoutElement().performNotifyForCoords((int)_lePoint.x, (int)_lePoint.y);
            }
        }

        return isHandled;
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
        // The screen point becomes element-local by subtracting the element's position; for
        // example, screen x 250 with the element at x 100 gives 150.
        _lePoint.x = (int)(screenX - _lePos[0]);
        _lePoint.y = (int)(screenY - _lePos[1]);
    }
}
