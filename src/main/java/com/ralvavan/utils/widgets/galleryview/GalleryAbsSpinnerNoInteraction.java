package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Strip that ignores the touches it receives itself: its owner decides which gestures reach it and
 * passes them on with simulateTouchEvent.
 */
public class GalleryAbsSpinnerNoInteraction extends GalleryAbsSpinner {

    public GalleryAbsSpinnerNoInteraction(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unhandled here, so it goes on to the parent, which
        // forwards what it wants through simulateTouchEvent.
        return false;
    }

    /**
     * Handles the event as a touch of the strip, in the strip's coordinates.
     */
    public boolean simulateTouchEvent(MotionEvent event) {
        // Bypasses the override above and runs the strip's own touch handling.
        return super.onTouchEvent(event);
    }
}
