/*
 * Turns touch-well gestures on an image layout element into button press feedback, click actions
 * and requests for fullscreen. A gesture first has to pass the parent listener's check and the
 * element's visibility test, and only then does its type pick a response. When the check fails,
 * any pressed button tint is cleared. End gestures and scrolls are never claimed, so they go on to
 * other handlers.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public class LEImageEventWellListener extends LayoutElementEventWellListener<LEImage> {

    public LEImageEventWellListener(LEImage layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point p) {
        boolean isHandled = super.beginGesture(type, direction, p);
        // Visibility gates every gesture: an element that is not VISIBLE never handles one, even
        // when the parent listener accepted it.
        isHandled &= (getLayoutElement().getVisibility() == View.VISIBLE);
        if (isHandled) {
            // Reset so the result reflects only what the branches below claim; a tap on a plain
            // image with no click actions returns false.
            isHandled = false;
            if (type == ITouchEventWell.GestureType.OnDown) {
                if (getLayoutElement().getLayoutElementDescription().isButton() == true) {
                    // Pushed state of the button
                    getLayoutElement().enableColorFilter();
                    // Intercept event
                    isHandled = true;
                }

            } else if (type == ITouchEventWell.GestureType.TouchUp) {
                if (getLayoutElement().getLayoutElementDescription().isButton() == true) {
                    // Released state of the button
                    getLayoutElement().disableColorFilter();
                    // Intercept event
                    isHandled = true;
                }
            }

            if (type == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                if (getLayoutElement().getLayoutElementDescription().isButton() == true) {
                    // Released state of the button
                    getLayoutElement().disableColorFilter();
                    // Intercept event
                    isHandled = true;
                }

                // Now looking if one Action exists
                List<AveActionDescription> actions = getLayoutElement().getLayoutElementDescription()
                        .getAveActions(AveActionDescription.TriggerType.Click);
                for (AveActionDescription action : actions) {
                    getLayoutElement().performOnAveAction(action);
                }

                // A tap counts as handled when it ran at least one Click action, even on an
                // element that is not a button.
                isHandled |= actions.size() > 0;
            }

            // This is checked for every gesture type after the branches above, so a double tap on
            // a fullscreen-enabled image opens fullscreen whether or not the element is a button.
            if (getLayoutElement().getLayoutElementDescription().isFullScreen() && type.equals(ITouchEventWell.GestureType.DoubleTap)) {
                getLayoutElement().runFullscreenMode();
                isHandled = true;
            }
        } else {
            // When the gesture is rejected, the pressed tint is removed so a button does not stay
            // in its pushed look.
            if (getLayoutElement().getLayoutElementDescription().isButton() == true) {
                // Released state of the button
                getLayoutElement().disableColorFilter();
            }
        }

        return isHandled;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType event, ITouchEventWell.GestureDirection direction) {
        return false;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        return false;
    }
}
