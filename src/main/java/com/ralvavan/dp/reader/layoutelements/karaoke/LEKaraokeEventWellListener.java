package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.graphics.Point;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayoutEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * This class receive the Event from the EventWell but it is only an intermediatary.  
 */
public class LEKaraokeEventWellListener extends LESubLayoutEventWellListener {

    private Point _lePoint  = new Point();
    private int[] _lePos    = new int[2];
    
    public LEKaraokeEventWellListener(LESubLayout layoutElement) {
        super(layoutElement);
    }
    
    /**
     * Called when a touch is about to begin.
     * @param gestureType
     * @param gestureDirection
     * @param point
     * @return Boolean used to identify if this method consumed the touch.
     */
    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection,
            Constants.Point point) {

        boolean result = super.beginGesture(gestureType, gestureDirection, point);
        
        // A gesture handled by the sub-layout itself is not passed on to the karaoke.
        if (result == true) {
            return result;
        }
        
        result = super.canHandleGesture(gestureType, gestureDirection, point);

        if (result == true) {
            // The screen location is refreshed on every gesture because the element may have moved
            // since the last one.
            _layoutElement.getLocationOnScreen(_lePos);
            updateLEPoint(point);

            result = false;
            // Only a confirmed single tap is consumed; other gestures that this element could
            // handle still return false.
            if (gestureType.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)) {
                ((LEKaraoke) getLayoutElement()).onSingleTapConfirmed(_lePoint);
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Update the LE Point localization.
     * @param point
     */
    private void updateLEPoint(Constants.Point point) {
        updateLEPoint(point.x, point.y);
    }
    
    /**
     * Update the LE localization.
     * @param x
     * @param y
     */
    private void updateLEPoint(double x, double y) {
        // Converts screen coordinates to coordinates relative to the element, e.g. a touch at x
        // 500 on an element at x 120 gives 380.
        _lePoint.x = (int) (x - _lePos[0]);
        _lePoint.y = (int) (y - _lePos[1]);
    }
}
