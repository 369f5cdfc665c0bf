/*
 * Routes touch gestures on the image collection. Taps run the Click actions of both the collection
 * and the current image, and a double tap opens fullscreen when allowed. Scroll, fling and scale
 * gestures reach the pager's event well only when the description allows scrolling. A horizontal
 * scroll stops the slideshow timer when it begins and restarts it when it ends. setPager must
 * supply the pager's event well before gestures arrive, because endGesture forwards to it without
 * a check.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.List;

public class LEImagesCollectionEventWellListener extends LayoutElementEventWellListener<LEImagesCollection> {
    private PagerLayoutEventWell _pagerEventWell;

    public LEImagesCollectionEventWellListener(LEImagesCollection layoutElement) {
        super(layoutElement);
    }

    public void setPager(PagerLayoutEventWell pagerLayoutEventWell) {
        _pagerEventWell = pagerLayoutEventWell;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point p) {
        // Nothing is handled unless the base class accepts the gesture. The result then starts at
        // false, and the branches run in order, each later one overwriting it. With scrolling
        // enabled, the pager's answer replaces the tap result, and a double tap with fullscreen
        // allowed forces true.
        boolean isHandled = super.beginGesture(type, direction, p);

        if (isHandled) {
            isHandled = false;

            // Touch on LEImagesCollection
            if (type == ITouchEventWell.GestureType.SingleTapUpConfirmed) {

                // actions added onto the imagecollection
                List<AveActionDescription> aveActionCollection = _layoutElement.getLayoutElementDescription()
                        .getAveActions(AveActionDescription.TriggerType.Click);

                for (AveActionDescription aveAction : aveActionCollection) {
                    _layoutElement.performOnAveAction(aveAction);
                }

                // actions added on the current image
                LEImageDescription currentLEImageDesc = _layoutElement.getCurrentLEImageDescription();

                boolean isPerformedAction = false;
                List<AveActionDescription> aveActionImage = null;
                if (currentLEImageDesc != null) {
                    aveActionImage = currentLEImageDesc.getAveActions(AveActionDescription.TriggerType.Click);
                    for (AveActionDescription aveAction : aveActionImage) {
                        _layoutElement.performOnAveAction(aveAction);
                    }

                    // Handled when either level had any Click action. When there is no current
                    // image this stays false, even if collection actions ran.
                    isPerformedAction = aveActionCollection.size() > 0 || aveActionImage.size() > 0;
                }

                isHandled = isPerformedAction;
            }

            if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
                // Scroll H on LEImagesCollection
                if (type == ITouchEventWell.GestureType.ScrollHorizontal)
                    _layoutElement.stopAutomaticSlideshow();
                isHandled = _pagerEventWell.beginGesture(type, direction, p);
            }

            if (type.equals(ITouchEventWell.GestureType.DoubleTap)) {
                // Double tap enters fullscreen when allowed
                if (_layoutElement.getLayoutElementDescription().isFullScreen()) {
                    _layoutElement.runFullscreenMode();
                    isHandled = true;
                }

            }
        }

        return isHandled;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        // Re-arms the slideshow after a horizontal scroll ends, matching the stop in beginGesture.
        if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
            if (type == ITouchEventWell.GestureType.ScrollHorizontal)
                _layoutElement.startAutomaticSlideshow();
        }
        return _pagerEventWell.endGesture(type, direction);
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        // Claims every scroll gesture, even when scrolling is disabled and the scroll methods
        // answer NotHandled.
        return true;
    }

    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent e, float deltaXSinceBegin) {
        return _layoutElement.getLayoutElementDescription().isCanScroll() ? _pagerEventWell.scrollHorizontal(e, deltaXSinceBegin)
                : ITouchEventWell.GestureReturn.NotHandled;
    }

    @Override
    public ITouchEventWell.GestureReturn scrollVertical(MotionEvent e, float deltaYSinceBegin) {
        return _layoutElement.getLayoutElementDescription().isCanScroll() ? _pagerEventWell.scrollVertical(e, deltaYSinceBegin) : ITouchEventWell.GestureReturn.NotHandled;
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the velocities are forwarded to the pager's fling.
        return _layoutElement.getLayoutElementDescription().isCanScroll() ? _pagerEventWell.fling(null, null, velocityX, velocityY) : false;
    }

    @Override
    public ITouchEventWell.GestureReturn scale(float scale, float centeredScaleX, float centeredScaleY) {
        return _layoutElement.getLayoutElementDescription().isCanScroll() ? _pagerEventWell.scale(scale, centeredScaleX, centeredScaleY)
                : ITouchEventWell.GestureReturn.NotHandled;
    }
}
