/*
 * Callbacks for tap, double tap, long press and tap up gestures, each receiving its MotionEvent.
 */
package com.ralvavan.dp.reader.sdk;

import android.view.MotionEvent;

public interface GestureListener {
    public void onSingleTapConfirmed(MotionEvent e);
    public void onDoubleTap(MotionEvent e);
    public void onLongPress(MotionEvent e);
    public void onSingleTapUp(MotionEvent e);
}
