/*
 * Turns the reader engine's gesture callbacks into Android-style onDown, onScroll and onFling
 * calls on an animated image layout element. beginGesture runs at the start of each gesture, and
 * only for gestures the base listener accepts. A confirmed single tap restarts the animation loop
 * and fires the element's Click actions. A scroll along the element's configured axis, or a plain
 * down, is turned into a synthetic ACTION_DOWN so the element can take part. The horizontal and
 * vertical scroll callbacks then forward distances only when the element's direction setting
 * matches their axis.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public class LEAnimatedImageEventWellListener extends LayoutElementEventWellListener<LEAnimatedImage> {

    public LEAnimatedImageEventWellListener(LEAnimatedImage layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(GestureType gestureType, GestureDirection gestureDirection, Constants.Point ptScreen) {
        // The base class decides first. Only gestures it accepts are looked at, and the flag is
        // reset so each branch below must earn its own true result.
        boolean isHandled = super.beginGesture(gestureType, gestureDirection, ptScreen);
        if (isHandled) {
            isHandled = false;
            if (gestureType == GestureType.SingleTapUpConfirmed) {
                getLayoutElement().startALoop();
                List<AveActionDescription> clickedAVEList = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
                for (AveActionDescription aveAction : clickedAVEList) {
                    getLayoutElement().performOnAveAction(aveAction);
                }
                // A tap counts as handled only when at least one Click action exists. An image
                // with none still restarts its loop but returns false.
                isHandled = clickedAVEList.size() > 0;
            }
            MotionEvent e = null;
            // Direction: 0 = horizontal, 1 = vertical
            if ((gestureType == GestureType.ScrollHorizontal && getLayoutElement().getLayoutElementDescription().getDirection() == 0) ||
                    gestureType == GestureType.ScrollVertical && getLayoutElement().getLayoutElementDescription().getDirection() == 1) {
                if (getLayoutElement().getLayoutElementDescription().getDirection() != -7) {
                    // Scrolls that push past an end are not claimed: a Right swipe on the first
                    // image or a Left swipe on the last leaves e null. Unless a tap set it
                    // earlier, the method then returns false.
                    if (gestureType == GestureType.ScrollHorizontal && !(getLayoutElement().isAtFirstImage() && gestureDirection.equals(GestureDirection.Right)) && !(getLayoutElement().isAtLastImage() && gestureDirection.equals(GestureDirection.Left))) {
                        // This one-pointer ACTION_DOWN at the gesture's screen point, with
                        // pressure and size 1 and no meta state, stands in for a real touch-down.
                        // The element's own onDown then decides whether it takes the gesture.
                        e = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) ptScreen.x, (float) ptScreen.y, 1f, 1f, 0, 0, 0f, 0, 0);
                    } else if (gestureType == GestureType.ScrollVertical && !(getLayoutElement().isAtFirstImage() && gestureDirection.equals(GestureDirection.Bottom)) && !(getLayoutElement().isAtLastImage() && gestureDirection.equals(GestureDirection.Top))) {
                        // The vertical case mirrors the horizontal one, using Bottom at the first
                        // image and Top at the last.
                        e = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) ptScreen.x, (float) ptScreen.y, 1f, 1f, 0, 0, 0f, 0, 0);
                    }
                }
            } else if (gestureType == GestureType.OnDown && getLayoutElement().getLayoutElementDescription().getDirection() != -7) {
                // A plain down event is forwarded whenever the direction value is not -7, whatever
                // axis the element scrolls on.
                e = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) ptScreen.x, (float) ptScreen.y, 1f, 1f, 0, 0, 0f, 0, 0);
            }
            if (e != null) {
                isHandled = getLayoutElement().onDown(e);
                // The event comes from MotionEvent's pool through obtain, so it is recycled
                // straight after use and must not be kept by the element.
                e.recycle();
            }
        }
        return isHandled;
    }

    @Override
    public boolean endGesture(GestureType gestureType, GestureDirection gestureDirection) {
        return false;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent e, float distance) {
        boolean isHandled = false;
        if (getLayoutElement().getLayoutElementDescription().getDirection() == 0) {
            // The same event is passed as both the start and the current event, and the one
            // distance fills both the x and y arguments.
            isHandled = getLayoutElement().onScroll(e, e, distance, distance);
        }
        return isHandled ? GestureReturn.Handled : GestureReturn.NotHandled;
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent e, float distance) {
        boolean isHandled = false;
        // Only a direction value of 1 lets vertical distances through; with any other setting
        // vertical scrolls are reported as not handled.
        if (getLayoutElement().getLayoutElementDescription().getDirection() == 1) {
            isHandled = getLayoutElement().onScroll(e, e, distance, distance);
        }

        return isHandled ? GestureReturn.Handled : GestureReturn.NotHandled;
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        // Only the two velocities are forwarded. The element receives null for both motion events,
        // so its onFling has to work from vX and vY alone.
        return getLayoutElement().onFling(null, null, vX, vY);
    }

    @Override
    public GestureReturn scale(float xScale, float x, float y) {
        return GestureReturn.NotHandled;
    }

    @Override
    public boolean isHandledScroll(GestureType gestureType, GestureDirection gestureDirection) {
        return false;
    }

}
