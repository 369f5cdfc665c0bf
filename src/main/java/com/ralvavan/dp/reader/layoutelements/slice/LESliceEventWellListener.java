/*
 * Routes gestures for an LESlice once the base listener has accepted them. Double taps are
 * consumed without action, single tap-ups go to onSingleTapUp, and every other gesture type is
 * reported unhandled. Scrolls are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LESliceEventWellListener extends LayoutElementEventWellListener<LESlice> {
    public LESliceEventWellListener(LESlice layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection,
            Constants.Point gestureLocation) {
        boolean isHandled = super.beginGesture(gestureType, gestureDirection, gestureLocation);
        if (isHandled) {
            // Acceptance by the base class is reset here, so only the two tap types below are
            // reported as handled.
            isHandled = false;
            if (gestureType.equals(ITouchEventWell.GestureType.DoubleTap)) {
                isHandled = true;
            } else if (gestureType.equals(ITouchEventWell.GestureType.SingleTapUp)) {
                getLayoutElement().onSingleTapUp(gestureLocation);
                isHandled = true;
            }

        }

        return isHandled;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        return false;
    }

}
