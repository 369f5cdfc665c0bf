/*
 * Maps gesture detector callbacks and the multitouch wrapper's pinch callbacks onto player
 * actions. In guided mode, taps in the left or right strip step back or forward one scene, and a
 * scroll that starts in the centre switches to free navigation. In free navigation, scrolls pan
 * the page, flings start a moving animation, pinches zoom, and a confirmed single tap leaves the
 * mode. The flags for double tap, scaling and moving, together with the last recorded action, pass
 * state between callbacks: a pinch blocks scroll and fling until the next down.
 * initializeClickZones must run before any touch arrives, because onDown, onScroll and the tap
 * handlers read the zones.
 */
package com.ralvavan.playerscreen.screenview;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class AFPlayerGesture implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, AFMultitouchWrapper.OnScaleCustomListener
{
    private AFPlayerView _playerView;

    /**
     * Zone on the left screen, represents the zone clic to the left
     */
    private Rect _leftZoneClick;

    /**
     * Zone in the middle of the screen, represents the center zone clic
     */
    private Rect _centerZoneClick;

    /**
     * Zone on the right screen, represents the clic zone on right
     */
    private Rect _rightZoneClick;

    /**
     * Set by a handled double tap so the onDown that follows does not treat the same touch as a
     * left or right scene step; onDown clears it.
     */
    boolean _isDoubleTap = false;
    
    /**
     * Kinds of gesture recorded in _lastGestureAction; several values are never assigned by the
     * code here.
     */
    public static enum GestureAction{
    	None,
    	ScaleBegin,
    	ScaleEvent,
    	ScaleEnd,
        Down,
        Fling,
        LongPress,
        Scroll,
        ShowPress,
        SingleTapUp,
        DoubleTap,
        DoubleTapEvent,
        SingleTapConfirmed    	
    }
    
    /**
     * Most recent gesture acted on; onDoubleTap reads it, and the getter exposes it to callers.
     */
    private GestureAction _lastGestureAction;
    
    /**
     * True while a zoom started by onScaleBegin is in progress; scale events
     * and moves are only handled accordingly.
     */
    private boolean _isScalingInFreeNavigationMode;
    /**
     * True once a move has started in free navigation mode; flings and scrolls
     * are only applied while it is set.
     */
    private boolean _isMovingInFreeNavigationMode;

    public AFPlayerGesture(AFPlayerView player)
    {
    	_playerView = player;
        _isScalingInFreeNavigationMode = false;
        _isMovingInFreeNavigationMode = false;
        _lastGestureAction = GestureAction.None;
    }

    /**
     * Below 400 px wide, the side strips are a fixed 100 px; otherwise each is a quarter of the
     * width. For example, 800 px gives left 0–200, centre 200–600 and right 600–800. All zones
     * start at x 0 and span from y 0 to the screen's bottom.
     */
    public void initializeClickZones()
    {
        Rect boundsScreen = _playerView.getBoundsScreen();

        if (boundsScreen.width() < 400)
        {
            _leftZoneClick = new Rect(0, 0, 100, boundsScreen.bottom);
            _centerZoneClick = new Rect(100, 0, boundsScreen.right - 100, boundsScreen.bottom);
            _rightZoneClick = new Rect(boundsScreen.right - 100, 0, boundsScreen.right, boundsScreen.bottom);
        }
        else
        {
            int widthZoneClick = boundsScreen.width() * 1 / 4;

            _leftZoneClick = new Rect(0, 0, widthZoneClick, boundsScreen.bottom);
            _centerZoneClick = new Rect(widthZoneClick, 0, boundsScreen.right - widthZoneClick, boundsScreen.bottom);
            _rightZoneClick = new Rect(boundsScreen.right - widthZoneClick, 0, boundsScreen.right, boundsScreen.bottom);
        }
    }
    
    public GestureAction getLastGestureAction(){
    	return _lastGestureAction;
    }
    
    public void setIsMovingInFreeNavigationMode(boolean enable){
    	_isMovingInFreeNavigationMode = enable;
    }

    // starts the zoom of a page
    @Override
    public void onScaleBegin(float input, float x, float y, Point p1, Point p2)
    {
        // Free navigation allows a pinch anywhere. In guided mode a pinch only starts if neither
        // finger is in a side strip.
        if (_playerView.isGestureAllowed() && (_playerView.isModeFreeNavigation()
                // we disable the zoom if at least one of the 2 is contained within the area of the click
                // but this does not prevent having two fingers into the two separate area and zoom successfully
                || (!_leftZoneClick.contains(p1.x, p1.y) && (!_rightZoneClick.contains(p1.x, p1.y))
                && !_leftZoneClick.contains(p2.x, p2.y) && (!_rightZoneClick.contains(p2.x, p2.y)))))
        {
            _playerView.zoomBegin();

            hideActionBar();
            _isScalingInFreeNavigationMode = true;
            // Clearing the moving flag blocks scroll and fling after the pinch until a later
            // onDown in free navigation sets it again.
            _isMovingInFreeNavigationMode = false;
            
            _lastGestureAction = GestureAction.ScaleBegin;
        }
    }

    // processes the zoom of a page
    @Override
    public void onScaleEvent(float input, float x, float y)
    {
        if (_playerView.isGestureAllowed() && _playerView.isModeFreeNavigation() && _isScalingInFreeNavigationMode)
        {
            // input is the wrapper's per-move factor relative to the previous move, not the total
            // zoom since the begin.
            _playerView.zoomChanged(input, x, y);
            
            _lastGestureAction = GestureAction.ScaleEvent;
        }
    }

    // ends the zoom of a page
    @Override
    public void onScaleEnd(float input, float x, float y)
    {
        if (_playerView.isGestureAllowed() && _playerView.isModeFreeNavigation() && _isScalingInFreeNavigationMode)
        {
            _playerView.zoomEnd();
            _isScalingInFreeNavigationMode = false;
            
            _lastGestureAction = GestureAction.ScaleEnd;
        }
    }
    
    @SuppressLint("NewApi")
    private void toggleActionBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // The player view's context must be an Activity, or this cast fails.
            Activity context = (Activity) _playerView.getContext();
            ActionBar actionBar = context.getActionBar();
            if (actionBar != null)
            {
                // toggle to action bar
                if (actionBar.isShowing())
                {
                    actionBar.hide();
                }
                else
                {
                    actionBar.show();
                }
            }
        }
    }
    
    @SuppressLint("NewApi")
    private void hideActionBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Activity context = (Activity) _playerView.getContext();
            ActionBar actionBar = context.getActionBar();
            if (actionBar != null)
            {
            	actionBar.hide();
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
    	if (_playerView.isGestureAllowed())
    	{
	        // The centre strip does nothing on a down in guided mode; it is handled by scroll,
	        // double tap and single tap instead.
	        if (_playerView.isModeFreeNavigation() == false && _isDoubleTap == false)
	        {
	            int xMouse = (int) e.getX();
	            int yMouse = (int) e.getY();
	            // Range for display the left scene
	            if (_leftZoneClick.contains(xMouse, yMouse))
	            {
	                _playerView.getComicNavigationController().backOneScene();
	            }
	            // Range for display the right scene
	            else if (_rightZoneClick.contains(xMouse, yMouse))
	            {
	                _playerView.getComicNavigationController().forwardOneScene();
	            }
	        }
	        else if (_isDoubleTap != false || _playerView.isModeFreeNavigation())
	        {
	        	if (_isDoubleTap){
	        		_isDoubleTap = false;
	        	}
	        	
	        	if (_playerView.isModeFreeNavigation())
	        	{
	                // Every down in free navigation re-arms panning and stops any running fling
	                // animation, so a touch catches the moving page.
	                _isMovingInFreeNavigationMode = true;
	                
	                if (_playerView.isAnimationRunning())
	                {
	                    _playerView.stopAnimation(true);
	                }
	            }
	        }
    	
    		_lastGestureAction = GestureAction.Down;
    	}
        
        // Returning false leaves the down unconsumed whatever branch ran.
        return false;
    }

    // called when the user flings; the page keeps moving with the fling velocity
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
    	boolean eventHandled = false;
    	if (_playerView.isGestureAllowed())
        {
            if (_playerView.isModeFreeNavigation() && !_isScalingInFreeNavigationMode && _isMovingInFreeNavigationMode)
            {
                _playerView.animationMove(velocityX, velocityY);
                _lastGestureAction = GestureAction.Fling;
                eventHandled = true;
            }
        }
    	return eventHandled;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    /**
     * Scroll and zoom
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if (_playerView.isGestureAllowed())
        {
            // version 5 support gesture zoom
            boolean bAllowedToScroll = false;
            // bAllowedToScroll stays false before Eclair, so scrolling never happens on those
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            {
                if (AFMultitouchWrapper.getPointerCount(e2) == 1)
                {
                    bAllowedToScroll = true;
                }
            }

            if (bAllowedToScroll)
            {
                // The zone test uses the first down of the scroll (e1), not the current position.
                int xMouse = (int) e1.getX();
                int yMouse = (int) e1.getY();

                // A drag starting in the centre while in guided mode switches to free navigation
                // and pans in the same callback.
                if (_centerZoneClick.contains(xMouse, yMouse) && !_playerView.isModeFreeNavigation())
                {

                    hideActionBar();

                    _playerView.enableModeFreeNavigation();
                    _isMovingInFreeNavigationMode = true;
                }

                if (_playerView.isModeFreeNavigation() && !_isScalingInFreeNavigationMode && _isMovingInFreeNavigationMode)
                {
                    // distanceX and distanceY are the offsets since the previous scroll callback,
                    // so moves add up step by step.
                    _playerView.addMove(distanceX, distanceY);
                    
                    _lastGestureAction = GestureAction.Scroll;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
    	return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
    	boolean eventHandled = false;
    	// Skipped while the last recorded action is SingleTapUp, which only onSingleTapConfirmed
    	// records when it leaves free navigation.
    	if (_playerView.isGestureAllowed() && !_playerView.isModeFreeNavigation() && _lastGestureAction != GestureAction.SingleTapUp)
        {
    		int xMouse = (int) e.getX();
            int yMouse = (int) e.getY();
    		
	        if (_centerZoneClick.contains(xMouse, yMouse))
	        {
	            hideActionBar();
	
	            // Reports the current page and scene IDs from the navigation controller, which
	            // must both have a current value here.
	            _playerView.onViewerPageActived(_playerView.getComicNavigationController().getCurrentPage().getPageID(), _playerView.getComicNavigationController().getCurrentScene().getSceneID());
	            _isDoubleTap = true;
	
	            _lastGestureAction = GestureAction.DoubleTap;
	            eventHandled = true;
	        }
        }
    	return eventHandled;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
    	return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        boolean eventHandled = false;
        if (_playerView.isGestureAllowed())
        {
            // In free navigation a confirmed single tap anywhere leaves the mode. In guided mode
            // only a tap in the centre toggles the action bar, and side taps were already handled
            // by onDown.
            if (_playerView.isModeFreeNavigation())
            {
                // leave free navigation mode
                _playerView.disableModeFreeNavigation();
                _lastGestureAction = GestureAction.SingleTapUp;
                eventHandled = true;
            }
            else
            {
	            int xMouse = (int) e.getX();
	            int yMouse = (int) e.getY();

	            if (_centerZoneClick.contains(xMouse, yMouse))
	            {
                    toggleActionBar();
                    eventHandled = true;
	            }
            }
        }
        
        return eventHandled;
    }

}
