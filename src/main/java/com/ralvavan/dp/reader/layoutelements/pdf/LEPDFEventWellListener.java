/*
 * Decides whether a PDF element claims a touch gesture, using the Click actions in its
 * description. The superclass result counts only while the element is visible. A confirmed single
 * tap runs every Click action. Down and up events only claim the gesture when Click actions exist,
 * and end and scroll gestures are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.util.List;

/**
 * LEPDFEventWellListener handles gestures on a PDF layout element.
 * 
 */
public class LEPDFEventWellListener extends LayoutElementEventWellListener<AbsLEPDF<?>> {
    public LEPDFEventWellListener(AbsLEPDF<?> imageView) {
        super(imageView);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType inType, ITouchEventWell.GestureDirection inDirection, Constants.Point inPosition) {
        boolean isHandled = super.beginGesture(inType, inDirection, inPosition);

        // An invisible element never claims a gesture, whatever the superclass decided.
        isHandled &= (getLayoutElement().getVisibility() == View.VISIBLE);

        if (isHandled) {
            // From here the superclass result is dropped, and only the gesture checks below can
            // make it true. Gesture types not listed return false.
            isHandled = false;

            if (inType == ITouchEventWell.GestureType.LongPress) {
            }

            if (inType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                // Every Click action runs in list order. The gesture counts as handled only if the
                // list is non-empty.
                List<AveActionDescription> actions = ((LEPDFDescription) getLayoutElement().getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);

                for (AveActionDescription aveActionDescription : actions) {
                    getLayoutElement().performOnAveAction(aveActionDescription);
                }

                if (actions.size() > 0) {
                    isHandled = true;
                } else {
                    isHandled = false;
                }
            }

            if (inType == ITouchEventWell.GestureType.OnDown) {
                // No action runs on down. Claiming the touch when Click actions exist keeps the
                // gesture sequence with this element until the tap is confirmed.
                List<AveActionDescription> actions = ((LEPDFDescription) getLayoutElement().getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
                 if (actions.size() > 0) {
                    isHandled = true;
                } else {
                    isHandled = false;
                }
            }

            if (inType == ITouchEventWell.GestureType.TouchUp) {
                List<AveActionDescription> actions = ((LEPDFDescription) getLayoutElement().getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
                  if (actions.size() > 0) {
                    isHandled = true;
                } else {
                    isHandled = false;
                }
            }
        }

        return isHandled;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType inType, ITouchEventWell.GestureDirection inDirection) {
        // Gesture ends are never consumed here.
        return false;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType inType, ITouchEventWell.GestureDirection inDirection) {
        return false;
    }

}
