/*
 * Touch listener for LEActionFrame that reacts only to confirmed single taps. Scroll handling and
 * gesture end always return false. On a tap it performs every Click-triggered action from the
 * frame's description, and it claims the gesture only when at least one action existed.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public class LEActionFrameEventWellListener extends LayoutElementEventWellListener<LEActionFrame> {

    public LEActionFrameEventWellListener(LEActionFrame layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction) {
        return false;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction, Constants.Point point) {
        // If the base listener rejects the gesture, no actions run and false is returned.
        boolean myShouldHandleGesture = super.beginGesture(gestureType, direction, point);
        if(myShouldHandleGesture == true)
        {
            // super control
            myShouldHandleGesture = false;

            //Default only Handle Simple Touch trigger
            if(gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed)
            {
                // Click-triggered actions are performed in the order the description returns them.
                List<AveActionDescription> actions = (getLayoutElement().
                        getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);

                for (AveActionDescription aveActionDescription : actions)
                {
                    getLayoutElement().performOnAveAction(aveActionDescription);
                }

                // A tap on a frame whose description has no click actions returns false.
                if(actions.size() > 0)
                {
                    myShouldHandleGesture = true;
                }
            }
        }
        return myShouldHandleGesture;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction) {
        return false;
    }
}
