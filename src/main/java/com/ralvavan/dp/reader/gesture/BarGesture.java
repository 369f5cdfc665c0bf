/*
 * Base for gesture handlers that decide on a confirmed single tap whether to toggle an overlay.
 * Subclasses read the protected gesture listener at each tap, so a listener installed with
 * setGestureListener takes effect on the next tap.
 */
package com.ralvavan.dp.reader.gesture;

import android.view.GestureDetector;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SimpleOnCatchEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public abstract class BarGesture extends SimpleOnCatchEventWellListener implements EventWellLayout.GlobalGestureListener{

    /**
     * Called with the tapped container and point; returning false vetoes the toggle for that tap
     * only.
     */
    public interface ShouldToggleVisibilityListener {

        public boolean shouldToggleVisibility(LayoutContainer layoutContainer, Constants.Point pPrecision);

    }

    protected GestureDetector.OnGestureListener _gestureListener;

    /**
     * The listener may be null; subclasses then fall through to the toggle branch unless their
     * visibility listener refuses it.
     */
    public BarGesture(GestureDetector.OnGestureListener _gestureListener) {
        this._gestureListener = _gestureListener;
    }

    public void setGestureListener(GestureDetector.OnGestureListener pGestureListener) {
        _gestureListener = pGestureListener;
    }
}
