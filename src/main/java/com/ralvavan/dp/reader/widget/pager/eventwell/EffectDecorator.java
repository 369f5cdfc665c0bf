package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Adds an effect to the event well of a pager (see {@link com.ralvavan.dp.reader.engine.navigation.Pager#addEffect}).
 * The decorator stands in the pager for the event well it wraps: every call goes on to that
 * event well, and a subclass changes only the calls its effect needs. Decorators can wrap one
 * another; {@link #getPagerLayoutEventWell()} gives back the wrapped event well.
 */
public abstract class EffectDecorator extends PagerLayoutEventWell {

    /**
     * The effects a pager can be given.
     */
    public enum EffectType {
        /**
         * The pager can be pulled a little past its first and last screen and springs back when
         * released.
         */
        ELLASTIC,
        /**
         * As ELLASTIC, but a pull at an edge springs back only once: the next pull at the same
         * edge is left to the views behind the pager (the page holding it, the reader's pager).
         */
        ELLASTICONCE
    }

    /**
     * The decorated event well.
     */
    protected final PagerLayoutEventWell _pagerLayoutEventWell;

    public EffectDecorator(PagerLayoutEventWell pagerLayoutEventWell) {
        // Built on the wrapped event well's pager, so every decorator in a chain works on the same
        // pager layout.
        super(pagerLayoutEventWell.getPagerLayout());
        _pagerLayoutEventWell = pagerLayoutEventWell;
    }

    /**
     * @return the decorated event well
     */
    public PagerLayoutEventWell getPagerLayoutEventWell() {
        // Follow it down through the chain to reach the innermost event well.
        return _pagerLayoutEventWell;
    }

    /**
     * Every method the pager calls must be forwarded; one left out would run on this decorator's
     * own inherited state instead of the wrapped event well's.
     */
    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return _pagerLayoutEventWell.getSwitchPageEventType();
    }

    @Override
    public ViewGroup getNewLayout() {
        return _pagerLayoutEventWell.getNewLayout();
    }

    @Override
    public void setAllowedCatchScrollEvent(boolean catchedScrollEvent) {
        // Setters are forwarded too, so a flag set through the decorator is read back from the
        // wrapped event well.
        _pagerLayoutEventWell.setAllowedCatchScrollEvent(catchedScrollEvent);
    }

    @Override
    public boolean isAllowedCatchedScrollEvent() {
        return _pagerLayoutEventWell.isAllowedCatchedScrollEvent();
    }

    @Override
    public void setActionOnDoubleClick(Runnable r) {
        _pagerLayoutEventWell.setActionOnDoubleClick(r);
    }

    @Override
    public void setActionOnClick(Runnable actionOnClickRunnable) {
        _pagerLayoutEventWell.setActionOnClick(actionOnClickRunnable);
    }

    @Override
    public void setCustomHandledScroll(CustomHandledScroll customHandledScroll) {
        _pagerLayoutEventWell.setCustomHandledScroll(customHandledScroll);
    }

    @Override
    public boolean isContainsGesture(Constants.Point pointToMove) {
        return _pagerLayoutEventWell.isContainsGesture(pointToMove);
    }

    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point pointMoving) {
        // The wrapped event well's answer tells whether it takes the gesture; a subclass may take
        // one it refuses.
        return _pagerLayoutEventWell.beginGesture(type, direction, pointMoving);
    }

    @Override
    public boolean endGesture(GestureType type, GestureDirection direction) {
        return _pagerLayoutEventWell.endGesture(type, direction);
    }

    @Override
    public GestureReturn scale(float scaleFactor, float centerX, float centerY) {
        return _pagerLayoutEventWell.scale(scaleFactor, centerX, centerY);
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
        return _pagerLayoutEventWell.scrollHorizontal(e, distanceX);
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent e, float distanceY) {
        return _pagerLayoutEventWell.scrollVertical(e, distanceY);
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return _pagerLayoutEventWell.fling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean isHandledScroll(GestureType type, GestureDirection direction, Rect rect) {
        return _pagerLayoutEventWell.isHandledScroll(type, direction, rect);
    }

    @Override
    public boolean isHandledScroll(GestureType type, GestureDirection direction) {
        return _pagerLayoutEventWell.isHandledScroll(type, direction);
    }

    @Override
    public void actionEventUp() {
        _pagerLayoutEventWell.actionEventUp();
    }

    @Override
    public void actionEventDown() {
        _pagerLayoutEventWell.actionEventDown();
    }

    @Override
    public boolean actionEventMoveX(MotionEvent e, int deltaX) {
        return _pagerLayoutEventWell.actionEventMoveX(e, deltaX);
    }

    @Override
    public boolean actionEventMoveY(MotionEvent e, int deltaY) {
        return _pagerLayoutEventWell.actionEventMoveY(e, deltaY);
    }
}
