/*
 * Decides which touch gestures a comics element takes while its parent's navigation manager is
 * running, and turns a fling into a move to the previous or next page. When no navigation or
 * container animation runs, beginGesture claims a fling, and also a scroll while _flingToManage
 * holds; OnDown and endGesture reset the per-gesture state. A scroll that goes on past
 * SWIPE_DELAY_FOR_SCROLLING after its first event clears _flingToManage and stops navigation, so
 * the following fling is ignored. A quicker swipe ends in fling, which picks the direction from
 * the axis that moved most.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LEImageComicsEventWellListener extends LayoutElementEventWellListener<LEImageComics> {

    /**
     * Null until the first horizontal scroll event of a gesture; after that it holds that event's
     * time in milliseconds.
     */
    private Long _firstHorizontalScrollTime;
    private Long _firstVerticalScrollTime;
    /**
     * True from the start of a gesture until a scroll outlasts the delay; while false, flings do
     * nothing and scrolls are not claimed.
     */
    private boolean _flingToManage;

    /**
     * Delay in milliseconds after the first scroll event of a gesture.
     */
    private static final int SWIPE_DELAY_FOR_SCROLLING = 300;
    private static final int SWIPE_THRESHOLD = 50;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    public LEImageComicsEventWellListener(LEImageComics layoutElement) {
        super(layoutElement);

        _firstHorizontalScrollTime = null;
        _firstVerticalScrollTime = null;
        _flingToManage = true;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point p) {
        boolean isHandled = super.beginGesture(type, direction, p);

        // A hidden element handles nothing, whatever the base class decided.
        isHandled &= (getLayoutElement().getVisibility() == View.VISIBLE);

        // While any animation runs, the base decision is kept; otherwise the method starts again
        // from false and claims only the cases below.
        if (isHandled && !getLayoutElement().getLayoutContainerParent().getNavigationManager().isAnimationRunning()
                && !getLayoutElement().getLayoutContainerParent().getAnimationsManager().isRunning()) {
            isHandled = false;

            if (type == ITouchEventWell.GestureType.Fling && getLayoutElement().getLayoutContainerParent().getNavigationManager().isRunning()) {
                isHandled = true;
            }

            if (type == ITouchEventWell.GestureType.ScrollHorizontal && getLayoutElement().getLayoutContainerParent().getNavigationManager().isRunning()
                    && _flingToManage) {

                isHandled = true;
            }

            if (type == ITouchEventWell.GestureType.ScrollVertical && getLayoutElement().getLayoutContainerParent().getNavigationManager().isRunning()
                    && _flingToManage) {

                isHandled = true;
            }

            // OnDown resets the per-gesture state, but is itself not claimed.
            if (type == ITouchEventWell.GestureType.OnDown) {
                _firstHorizontalScrollTime = null;
                _firstVerticalScrollTime = null;
                _flingToManage = true;
            }
        }

        return isHandled;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        // Every gesture end resets the state, and the end is never consumed.
        _firstHorizontalScrollTime = null;
        _firstVerticalScrollTime = null;
        _flingToManage = true;

        return false;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        return false;
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean isHandled = false;

        if (getLayoutElement().getLayoutContainerParent().getNavigationManager().isRunning()) {

            if (!_flingToManage) {
                // ne rien faire
            } else {
                if (getLayoutElement().getLayoutContainerParent().getNavigationManager().isAnimationRunning()
                        || getLayoutElement().getLayoutContainerParent().getAnimationsManager().isRunning()) {
                    // ne rien faire mais consommer l'evenement au cas ou un autre autre LEImageComic gère
                    isHandled = true;
                } else {

                    float diffX = e2.getX() - e1.getX();
                    float diffY = e2.getY() - e1.getY();

                    isHandled = true;

                    // The axis that moved most decides the direction: a right swipe goes to the
                    // previous page and a left swipe to the next; a downward swipe goes to the
                    // next page and an upward one to the previous. For example, diffX -120 and
                    // diffY 30 give toNext.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (diffX > 0) {
                            getLayoutElement().getLayoutContainerParent().getNavigationManager().toPrevious(this);
                        } else {
                            getLayoutElement().getLayoutContainerParent().getNavigationManager().toNext(this);
                        }
                    } else {
                        if (diffY > 0) {
                            getLayoutElement().getLayoutContainerParent().getNavigationManager().toNext(this);
                        } else {
                            getLayoutElement().getLayoutContainerParent().getNavigationManager().toPrevious(this);
                        }
                    }
                }
            }
        }

        return isHandled;
    }

    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent event, float decalX) {
        ITouchEventWell.GestureReturn gr;
        if (getLayoutElement().getLayoutContainerParent().getNavigationManager().isAnimationRunning()
                || getLayoutElement().getLayoutContainerParent().getAnimationsManager().isRunning()) {
            gr = ITouchEventWell.GestureReturn.Handled;
        } else {
            // The first event records its time and passes through; events within 300 ms are held
            // as handled. For example, with a first event at 1000 ms, an event at 1301 ms stops
            // navigation and disables the fling.
            if (_firstHorizontalScrollTime == null) {
                _firstHorizontalScrollTime = System.currentTimeMillis();
                gr = ITouchEventWell.GestureReturn.DispatchNotHandled;
            } else if (System.currentTimeMillis() > (_firstHorizontalScrollTime + SWIPE_DELAY_FOR_SCROLLING)) {
                _flingToManage = false;
                getLayoutElement().getLayoutContainerParent().getNavigationManager().stop(false);
                gr = ITouchEventWell.GestureReturn.DispatchNotHandled;
            } else {
                gr = ITouchEventWell.GestureReturn.Handled;
            }
        }
        return gr;
    }

    @Override
    public ITouchEventWell.GestureReturn scrollVertical(MotionEvent event, float decalY) {
        ITouchEventWell.GestureReturn gr;
        if (getLayoutElement().getLayoutContainerParent().getNavigationManager().isAnimationRunning()
                || getLayoutElement().getLayoutContainerParent().getAnimationsManager().isRunning()) {
            gr = ITouchEventWell.GestureReturn.Handled;
        } else {
            // Works like scrollHorizontal, with its own first-event timestamp.
            if (_firstVerticalScrollTime == null) {
                _firstVerticalScrollTime = System.currentTimeMillis();
                gr = ITouchEventWell.GestureReturn.DispatchNotHandled;
            } else if (System.currentTimeMillis() > (_firstVerticalScrollTime + SWIPE_DELAY_FOR_SCROLLING)) {
                _flingToManage = false;
                getLayoutElement().getLayoutContainerParent().getNavigationManager().stop(false);
                gr = ITouchEventWell.GestureReturn.DispatchNotHandled;
            } else {
                gr = ITouchEventWell.GestureReturn.Handled;
            }
        }
        return gr;
    }
}
