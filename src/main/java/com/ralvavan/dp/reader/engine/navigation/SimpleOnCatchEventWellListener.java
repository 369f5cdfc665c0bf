/*
 * Gives empty bodies for the OnCatchEventWellListener callbacks so a listener can override only
 * the ones it needs; each void callback does nothing and each boolean callback returns false.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.model.Constants;

public class SimpleOnCatchEventWellListener implements OnCatchEventWellListener {

    @Override
    public void onCatchBeginGesture(LayoutContainer layoutContainer, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point relativePoint) {
    }

    @Override
    public void onCatchEndGesture(LayoutContainer layoutContainer, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
    }

    @Override
    public boolean onPageFlinged(float velocityX, float velocityY) {
        // The fling and both scroll callbacks answer false whatever the input.
        return false;
    }

    @Override
    public boolean onCatchVerticalPageScrolled(LayoutContainer draggedLayoutContainer, float decalY) {
        return false;
    }

    @Override
    public boolean onCatchHorizontalPageScrolled(LayoutContainer layoutContainer, float decalX) {
        return false;
    }

    @Override
    public void onComicsAnnotationSelected(ComicsAnnotationData annotationData) {
    }

    @Override
    public void onCatchHorizontalScrollFinished() {
    }
}
