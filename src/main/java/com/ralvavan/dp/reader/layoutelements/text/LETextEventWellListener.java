/*
 * Gesture listener for LEText that declines every gesture: it reports no scroll as handled and
 * returns false from both beginGesture and endGesture, whatever the type, direction or point.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LETextEventWellListener extends LayoutElementEventWellListener<LEText>
{
    public LETextEventWellListener(LEText layoutElement)
    {
        super(layoutElement);
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection)
    {
        return false;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point currentPoint)
    {
        return false;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection)
    {
        return false;
    }
}
