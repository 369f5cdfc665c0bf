package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Pannable image view event well that does not handle the Scale gesture
 * 
 */
public class PanNoZoomImageViewEventWell extends PanZoomImageViewEventWell {

    public PanNoZoomImageViewEventWell(Context context) {
        super(context);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point pPrecision) {
        // Leave the Scale gesture unhandled
        if (type == ITouchEventWell.GestureType.Scale) {
            return false;
        }

        return super.beginGesture(type, direction, pPrecision);
    }
}
