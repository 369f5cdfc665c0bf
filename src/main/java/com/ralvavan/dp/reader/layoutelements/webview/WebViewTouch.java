/*
 * Wraps a WebView so its touches can be filtered before the page sees them. Each event is first
 * fed to a GestureDetector whose onDown callback timestamps taps. When double tap is disabled, a
 * gesture starting within 500 ms of the last accepted tap is swallowed. Otherwise the touch point
 * is converted to screen coordinates. When a layout element is attached, only touches inside its
 * parent container's bounds without padding reach the WebView, and on ACTION_DOWN the shared
 * EventWellLayout first gets a chance to hand the gesture to another layout element.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class WebViewTouch extends WebView implements GestureDetector.OnGestureListener
{

    /**
     * Reused buffer for getLocationOnScreen, so no array is allocated per touch event.
     */
    private int[] _sizeInScreenPhoneRecycle;
    /**
     * Reused screen-space touch point that is tested against the parent container bounds.
     */
    private Constants.Point _pRecycle;
    private boolean _isGestureEnable;
    private EventWellLayout _eventWell;
    /**
     * Optional; when null, the visibility and bounds checks are skipped and every enabled touch
     * goes straight to the WebView.
     */
    private LayoutElementEventWellListener<?> _eventWellRef;
    /**
     * True from an ACTION_DOWN that the event well took over until the matching ACTION_UP or
     * ACTION_CANCEL; while it is set, the WebView gets none of that gesture's events.
     */
    private boolean _isGestureRedirected;
    private GestureDetector _gestureDetector;
    
    private long _actualTime;
    /**
     * Time of the last tap that was not swallowed; it is copied back into _previousTapTime when a
     * tap is swallowed, so the next tap is measured from the last accepted one.
     */
    private long _previousValidTapTime;
    private long _previousTapTime;
    /**
     * Milliseconds between the latest down and the one before it, set in onDown; it stays -1 until
     * the first down.
     */
    private long _timeBetweenTap;

    private boolean _doubleTapEnable;

    private static final int DOUBLE_TAP_TIMEOUT = 500;
    
    public WebViewTouch(Context context)
    {
        super(context);
        // Only this constructor turns on remote content debugging, and the call is static, so it
        // affects every WebView in the app.
        if (ReaderEngineConstants.DEBUG_WEBVIEW && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        init();
    }

    public WebViewTouch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public WebViewTouch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    protected void init()
    {
        _sizeInScreenPhoneRecycle = new int[2];
        _pRecycle = new Constants.Point();
        _isGestureEnable = true;
        _isGestureRedirected = false;
        _eventWell = EventWellLayout.getInstance(getContext());
        _gestureDetector = new GestureDetector(this.getContext(), this);
        _doubleTapEnable = true;
        _timeBetweenTap = -1;
    }

    /**
     * Sets the layout element event well ref.
     *
     * @param layoutElement
     *            the new layout element event well ref
     */
    public void setLayoutElementEventWellRef(LayoutElementEventWellListener<?> layoutElement)
    {
        _eventWellRef = layoutElement;
    }

    /**
     * Sets the gesture enable.
     *
     * @param enable
     *            the new gesture enable
     */
    public void setGestureEnable(boolean enable)
    {
        _isGestureEnable = enable;
    }

    /**
     * Gets the gesture enable.
     *
     * @return the gesture enable
     */
    public boolean getGestureEnable()
    {
        return _isGestureEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;
        if (isGestureEnable())
        {
            // The detector's return value is ignored; it runs only so that onDown updates the tap
            // timing before the check below.
            _gestureDetector.onTouchEvent(event);
            // Worked case with double tap disabled: an accepted tap at 1000 ms and a next down at
            // 1300 give 300, which is within 500, so the event is consumed and _previousTapTime
            // goes back to 1000. A down at 1600 then gives 600 and passes. _timeBetweenTap changes
            // only on down, so the move and up events of a swallowed gesture are swallowed too.
            if(!_doubleTapEnable && _timeBetweenTap > -1 && _timeBetweenTap <= DOUBLE_TAP_TIMEOUT)
            {
                _previousTapTime = _previousValidTapTime;
                return true;
            }
            _previousValidTapTime = _previousTapTime;
            getLocationOnScreen(_sizeInScreenPhoneRecycle);

            // The view's screen position plus the event's view-local offset gives the touch in
            // screen coordinates, the same space as the container bounds.
            _pRecycle.x = _sizeInScreenPhoneRecycle[0] + event.getX();
            _pRecycle.y = _sizeInScreenPhoneRecycle[1] + event.getY();

            if (_eventWellRef != null) {
                if ((_eventWellRef.getLayoutElement().getLayoutContainerParent() != null)
                        && _eventWellRef.getLayoutElement().getLayoutContainerParent()
                        .getBoundsWithoutPadding().contains(_pRecycle))
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        if (_eventWellRef != null)
                        {
                            _isGestureRedirected = _eventWell.handleEventByAnotherLayoutElement(_eventWellRef, event);
                        }
                    }

                    if (!_isGestureRedirected)
                    {

                        handled = super.onTouchEvent(event);
                    }
                    // Clearing the flag on up or cancel lets the next gesture be judged afresh at
                    // its own ACTION_DOWN.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
                    {
                        _isGestureRedirected = false;
                    }

                } else if (_eventWellRef.getLayoutElement().getLayoutContainerParent() == null) {

                    handled = super.onTouchEvent(event);
                }
            } else
            {
                handled = super.onTouchEvent(event);
            }
        }
        return handled;
    }

    /**
     * Checks if is gesture enable.
     *
     * @return true, if is gesture enable
     */
    private boolean isGestureEnable()
    {
        // A layout element that is not VISIBLE blocks all touches even while gestures are enabled.
        return (_isGestureEnable && (_eventWellRef == null
                || _eventWellRef.getLayoutElement().getVisibility() == View.VISIBLE));
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        _actualTime = System.currentTimeMillis();
        _timeBetweenTap = _actualTime - _previousTapTime;
        _previousTapTime = _actualTime;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return true;
    }


    public boolean isDoubleTapEnable()
    {
        return _doubleTapEnable;
    }

    public void setDoubleTapEnable(boolean is)
    {
        _doubleTapEnable = is;
    }
}
