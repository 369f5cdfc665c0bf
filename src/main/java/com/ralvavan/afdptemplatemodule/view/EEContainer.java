/*
 * Counts scroll gestures through a GestureDetectorCompat that is fed from onTouchEvent. onDown
 * marks a new touch, and onScroll with a negative distanceY counts that touch once if the previous
 * such scroll came within 4000 ms. Any other scroll resets the count. switchToHiddenView moves to
 * the next child, using the push-up animations, once the count reaches four.
 */
package com.ralvavan.afdptemplatemodule.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewSwitcher;

import com.ralvavan.afdptemplatemodule.R;

/**
 * View switcher that shows its next view after four upward scrolls,
 * each started by a new touch within the gesture interval of the previous one.
 */
public class EEContainer extends ViewSwitcher implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private GestureDetectorCompat _detector;
    private int _count = 0;
    private long _previousGestureTime;
    private static final int GESTURE_INTERVAL_LIMIT = 4000;
    /**
     * Set by onDown and cleared when a touch is counted, so one drag adds at most one to _count.
     */
    boolean _previousGestureIsTouch;

    public EEContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        buildGestureDetector();
    }

    public EEContainer(Context context) {
        super(context);
        buildGestureDetector();
    }

    public void buildGestureDetector() {
        _detector = new GestureDetectorCompat(this.getContext(),this);
        _detector.setOnDoubleTapListener(this);
        setInAnimation(getContext(), R.anim.af_pushup_in);
        setOutAnimation(getContext(), R.anim.af_pushup_out);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector consumes down events because onDown returns true; move events, for which
        // onScroll returns false, fall through to the ViewSwitcher.
        boolean result = _detector.onTouchEvent(event);
        if(!result) {
            result =  super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
        if(distanceY < 0) {
            long time = System.currentTimeMillis();
            // _previousGestureTime starts at 0, so the first negative scroll ever seen is not
            // counted. Trace: a drag's first such scroll only records its time, then its next
            // scroll falls within 4000 ms and counts 1 because the touch flag is still set.
            if(time - _previousGestureTime <= GESTURE_INTERVAL_LIMIT) {
                if(_previousGestureIsTouch) {
                    _previousGestureIsTouch = false;
                    _count++;
                }
            }
            _previousGestureTime = time;
            switchToHiddenView();
        }
        else {
            // A scroll with zero or positive distanceY breaks the sequence, so the four counted
            // touches must be consecutive.
            _count = 0;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
        return false;
    }

    public void switchToHiddenView() {
        // Checked after every negative scroll, counted or not; the reset starts a fresh sequence
        // after the switch.
        if(_count == 4) {
            showNext();
            _count = 0;
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        _previousGestureIsTouch = true;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }
}
