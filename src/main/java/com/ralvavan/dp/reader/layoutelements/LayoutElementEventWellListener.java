/*
 * Base gesture receiver tied to one layout element. It accepts a gesture only when the point lies
 * in the element's on-screen rect and the element is interactive, shown and not blocking gestures.
 * A single tap runs the element's on-tap actions while its remaining count is positive, and the
 * first accepted gesture posts one gesture-detected event on the reader event bus. Every other
 * gesture callback reports not handled, leaving subclasses to override them.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.EventBusUtils;

public abstract class LayoutElementEventWellListener<T extends LayoutElement<?>> implements ITouchEventWell {

    protected T _layoutElement;
    /**
     * Cleared after the first event is posted and never reset here, so each listener instance
     * posts at most one event.
     */
    protected boolean _notAlreadyDispatched = true;

    public LayoutElementEventWellListener(T layoutElement) {
        _layoutElement = layoutElement;
    }

    public T getLayoutElement() {
        return _layoutElement;
    }

    public void setLayoutElement(T layoutElement) {
        _layoutElement = layoutElement;
    }

    /*
        ************** Implements ITouchEventWell START ****************
     */

    @Override
    public boolean isContainsGesture(Constants.Point p) {
        // The null check comes first so the later calls on the element cannot fail.
        return _layoutElement != null
                && _layoutElement.getRectInScreenPhone().contains(p)
                && getLayoutElement().getLayoutElementDescription().isUserInteractionEnable()
                && getLayoutElement().isShown() && !getLayoutElement().isBlockGesture();
    }

    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p) {
        if (isContainsGesture(p)) {
            // Both a positive remaining tap count and a non-empty action list are needed; if
            // either is missing the actions are skipped, but the gesture is still claimed.
            if (type.equals(GestureType.SingleTapUp) && _layoutElement.getNumberOfTimesOnTapActionsShouldBeExecuted() > 0 &&
                    !_layoutElement.getOnTapActions().isEmpty()) {
                _layoutElement.performOnAveActions(_layoutElement.getOnTapActions());
                _layoutElement.onTapActionExecuted();
            }
            // Dispatch the layout element event only once
            if(_notAlreadyDispatched && _layoutElement.getContext() instanceof AVEReaderContext){
                // Posted only when the element's context is an AVEReaderContext, since the
                // dispatch is made through that context.
                EventBusUtils.dispatchLEEvent((AVEReaderContext) _layoutElement.getContext(), EventBusService.ReaderEvent.TYPE_READER_LE_GESTURE_DETECTED, _layoutElement.getLayoutElementDescription());
                _notAlreadyDispatched = false;
            }
            // True claims the gesture for any type inside the element, not only single taps.
            return true;
        }
        return false;
    }

    @Override
    public boolean endGesture(GestureType type, GestureDirection direction) {
        return false;
    }

    @Override
    public GestureReturn scale(float detailScaleFactor, float centerX, float centerY) {
        return GestureReturn.NotHandled;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
        return GestureReturn.NotHandled;
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent e, float distanceY) {
        return GestureReturn.NotHandled;
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;

    }

    @Override
    public String toString() {
        return "(" + getClass() + ", LEid: " + getLayoutElement().getLayoutElementDescription().getID() + ")";
    }
	
	/*
	 ************** Implements ITouchEventWell END ****************
	 */

}
