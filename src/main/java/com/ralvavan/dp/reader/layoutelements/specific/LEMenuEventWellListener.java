/*
 * Event-well listener for LEMenu that opens the menu's popup on a confirmed single tap and turns
 * down every other gesture, including scrolls.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LEMenuEventWellListener extends LayoutElementEventWellListener<LEMenu>
{

    public LEMenuEventWellListener(LEMenu layoutElement)
    {
        super(layoutElement);
    }
    
    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction, Constants.Point showPressPosition)
    {
        // The base class decides first whether the gesture concerns this element. A handled
        // gesture other than SingleTapUpConfirmed is then reported as not handled, so it can go
        // elsewhere.
        boolean isHandled = super.beginGesture(gestureType, direction, showPressPosition);
        if(isHandled)
        {
            if(gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed)
            {
                _layoutElement.showPopup();
            }
            else
            {
                isHandled = false;
            }
        }
        return isHandled;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction)
    {
        // Scrolls are never claimed, so they pass through to other listeners.
        return false;
    }

}
