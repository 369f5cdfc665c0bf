/*
 * Relays page scroll, scroll-finished and fling callbacks from the event well straight to the
 * ReaderView, and returns its answers unchanged so the view decides whether each scroll or fling
 * is consumed.
 */
package com.ralvavan.dp.reader.gesture;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SimpleOnCatchEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class EndScrollReaderViewGesture extends SimpleOnCatchEventWellListener implements EventWellLayout.GlobalGestureListener {

    protected ReaderView _readerView;

    public EndScrollReaderViewGesture(ReaderView pReaderView){
        _readerView = pReaderView;
    }

    @Override
    public boolean onCatchHorizontalPageScrolled(LayoutContainer pLayoutContainer, float pDecalX) {
        return _readerView.onHorizontalPageScrolled(pLayoutContainer, pDecalX);
    }

    @Override
    public boolean onCatchVerticalPageScrolled(LayoutContainer pLayoutContainer, float pDecalY) {
        return _readerView.onVerticalPageScrolled(pLayoutContainer, pDecalY);
    }

    @Override
    public void onCatchHorizontalScrollFinished() {
        _readerView.onHorizontalScrollFinished();
    }

    /**
     * Fling velocities go to onScreenFlinged as they are, so the reader view alone decides whether
     * the fling is consumed.
     */
    @Override
    public boolean onPageFlinged(float velocityX, float velocityY) {
        return _readerView.onScreenFlinged(velocityX, velocityY);
    }

    /**
     * Handled and ended gestures are ignored here, so only scroll, fling and scroll-end traffic
     * reaches the reader view.
     */
    @Override
    public void onGestureHandled(ITouchEventWell view, ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point pPrecision) {

    }

    @Override
    public void onGestureEnded(ITouchEventWell view, ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {

    }
}
