/*
 * Routes a sublayout's touch gestures to an ordered list of registered child receivers.
 * beginGesture first runs the base class check, then, if the layout is scrollable, offers the
 * gesture to the receivers in order; the first receiver that accepts a horizontal or vertical
 * scroll becomes the priority view for it. Scroll calls go straight to that view, or else to the
 * first receiver that reports it can handle the direction. endGesture passes the end to the
 * priority view and clears it. Fling and scale depend on the description's scroll direction, and
 * scale is forwarded to the current layout container.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.ArrayList;
import java.util.List;

public class LESubLayoutEventWellListener extends LayoutElementEventWellListener<LESubLayout> {

    /**
     * Set in beginGesture and cleared in endGesture for the matching scroll type; while one is
     * set, scrolls of that axis and flings go only to it.
     */
    private ITouchEventWell                                _scrollHorizontalPriorityView, _scrollVerticalPriorityView;

    /**
     * Receivers are asked in list order, and high-priority ones sit at the front;
     * addViewToReceiveEvents keeps out duplicates.
     */
    List<ITouchEventWell>                                               _eventsReceivers = new ArrayList<ITouchEventWell>();
    
    public LESubLayoutEventWellListener(LESubLayout layoutElement) {
        super(layoutElement);
    }

    public PagerLayoutEventWell getPager() {
        return getLayoutElement().getPager().getPagerLayoutEventWell();
    }
    
    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point absoluteTouchPostion) {
        
    	// If the base check fails, no receiver is asked and false is returned.
    	boolean bResult = super.beginGesture(type, direction, absoluteTouchPostion);
        
        //if the layout is currently displayed
        if(bResult) {
            bResult = false;
            
            // Stops at the first receiver that accepts; when the layout is not scrollable no
            // receiver is asked and the result stays false.
            for(int i=0; !bResult && i<_eventsReceivers.size(); ++i){
                ITouchEventWell receiver = _eventsReceivers.get(i);
                
            	//if the layout element is scrollable
                if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != LESubLayoutDescription.SCROLL_DIRECTION_NONE)
                {
                    //the first receiver accepting the gesture becomes the priority view
                    bResult = receiver.beginGesture(type, direction, absoluteTouchPostion);
                    if (bResult)
                    {
                        // Only the two scroll types record a priority view; for other types the
                        // receiver's acceptance is simply returned.
                        if (type == GestureType.ScrollHorizontal)
                        {
                            _scrollHorizontalPriorityView = receiver;
                        }
                        if (type == GestureType.ScrollVertical)
                        {
                            _scrollVerticalPriorityView = receiver;
                        }
                    }
                }
            }
            // The fling is consumed here when the same receiver has priority
            // for both horizontal and vertical scroll
            if(type == GestureType.Fling && 
            	_scrollHorizontalPriorityView == _scrollVerticalPriorityView && 
            	_scrollHorizontalPriorityView != null){
            	bResult = true;
            }
            if (type.equals(GestureType.DoubleTap))
            {

            }
            // A scale gesture is accepted here only if no receiver took it and the layout is both
            // scrollable and scale-enabled.
            if (type.equals(GestureType.Scale) && !bResult)
            {
                boolean bScalable = getLayoutElement().getLayoutElementDescription().getScrollDirection() != LESubLayoutDescription.SCROLL_DIRECTION_NONE && getLayoutElement().getLayoutElementDescription().isScaleGestureEnable();
            	bResult = bScalable;
            }
        }
        
        return bResult;
    }

    @Override
    public boolean endGesture(GestureType type, GestureDirection direction) {
        boolean bResult;
        
        // The priority view receives the end and is cleared, so the next gesture picks its
        // priority view again.
        if (type == GestureType.ScrollHorizontal && _scrollHorizontalPriorityView != null)
        {
            bResult = _scrollHorizontalPriorityView.endGesture(type, direction);
            _scrollHorizontalPriorityView = null;
        }
        else if (type == GestureType.ScrollVertical && _scrollVerticalPriorityView != null)
        {
            bResult = _scrollVerticalPriorityView.endGesture(type, direction);
            _scrollVerticalPriorityView = null;
        }
        else{
        	// Covers the other types, and scrolls with no priority view: the first receiver that
        	// returns true ends the loop.
        	bResult = false;
	        for(int i=0; !bResult && i<_eventsReceivers.size(); ++i){	        	
	        	bResult = _eventsReceivers.get(i).endGesture(type, direction);
	        }
        }
        
        return bResult;
    }


    @Override
    public GestureReturn scrollHorizontal(MotionEvent e, float delta)
    {
        // A negative delta maps to Right and a positive one to Left, for example delta -12 gives
        // Right.
        GestureDirection scrollDirection = delta < 0 ? GestureDirection.Right : GestureDirection.Left;
        GestureReturn bResult = GestureReturn.NotHandled;
        
		//if there is a priority receiver
        if (_scrollHorizontalPriorityView != null)
        {
            // If the priority view refuses this direction the result stays NotHandled, and the
            // other receivers are not tried.
            if (_scrollHorizontalPriorityView.isHandledScroll(GestureType.ScrollHorizontal, scrollDirection))
            {
                bResult = _scrollHorizontalPriorityView.scrollHorizontal(e, delta);
            }
        }
        //if there is no priority receiver
        else if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != LESubLayoutDescription.SCROLL_DIRECTION_NONE)
        {
            boolean isHandled = false;
            // The first receiver that accepts the direction gets the scroll, and the loop stops
            // even if its scrollHorizontal returns NotHandled.
            for (int i = 0; !isHandled && i < _eventsReceivers.size(); i++)
            {
                ITouchEventWell receiver = _eventsReceivers.get(i);
                isHandled = receiver.isHandledScroll(GestureType.ScrollHorizontal, scrollDirection);
                if (isHandled)
                {
                	bResult = receiver.scrollHorizontal(e, delta);
                }
            }
        }
        
        return bResult;
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent e, float delta)
    {
        // A negative delta maps to Bottom and a positive one to Top.
        GestureDirection scrollDirection = delta < 0 ? GestureDirection.Bottom : GestureDirection.Top;
        GestureReturn bResult = GestureReturn.NotHandled;
        
        //if there is a priority receiver
        if (_scrollVerticalPriorityView != null)
        {
            if (_scrollVerticalPriorityView.isHandledScroll(GestureType.ScrollVertical, scrollDirection))
            {
                bResult = _scrollVerticalPriorityView.scrollVertical(e, delta);
            }
        }
        //if the priority view is not set yet and the layout element is scrollable
        else if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != LESubLayoutDescription.SCROLL_DIRECTION_NONE)
        {
            boolean isHandled = false;
            for (int i = 0; !isHandled && i < _eventsReceivers.size(); i++)
            {
                ITouchEventWell receiver = _eventsReceivers.get(i);
                isHandled = receiver.isHandledScroll(GestureType.ScrollVertical, scrollDirection);
                if (isHandled)
                {
                    bResult = receiver.scrollVertical(e, delta);
                }
            }
        }
        return bResult;
    }

    @Override
    public boolean fling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		// if the layout element is scrollable
		boolean bResult = getLayoutElement().getLayoutElementDescription()
				.getScrollDirection() != LESubLayoutDescription.SCROLL_DIRECTION_NONE;
		//continue if the layout is scrollable
		if (bResult) {
			bResult = false;
			// The horizontal priority view wins over the vertical one; only the velocities are
			// forwarded, and the motion events are passed as null.
			if (_scrollHorizontalPriorityView != null) {
				bResult = _scrollHorizontalPriorityView.fling(null, null,
						velocityX, velocityY);
			} else if (_scrollVerticalPriorityView != null) {
				bResult = _scrollVerticalPriorityView.fling(null, null,
						velocityX, velocityY);
			}
		} else{
			bResult = false;
		}
        return bResult;
    }

    @Override
    public GestureReturn scale(float scaleFactor, float focusX, float focusY) {

        // Stays DispatchNotHandled unless the layout is scrollable and has scaling enabled.
        GestureReturn isHandledEvent = ITouchEventWell.GestureReturn.DispatchNotHandled;

        if (getLayoutElement().getLayoutElementDescription().getScrollDirection() != LESubLayoutDescription.SCROLL_DIRECTION_NONE &&
            getLayoutElement().getLayoutElementDescription().isScaleGestureEnable()) {

            //Give the event to the publication layout container
            isHandledEvent = getLayoutElement().getCurrentLayoutContainer().getEventWellListener().scale(scaleFactor, focusX, focusY);
        }

        return isHandledEvent;
    }
    
    public void addViewToReceiveEvents(ITouchEventWell eventWellListener, boolean priorityHigh){
    	// Adding an existing receiver again changes nothing; a high-priority receiver goes to
    	// index 0, so beginGesture and scroll dispatch ask it first.
    	if(!_eventsReceivers.contains(eventWellListener)){
    		if(priorityHigh){
    			_eventsReceivers.add(0, eventWellListener);
    		} else{
    			_eventsReceivers.add(eventWellListener);
    		}
    	}
    }
    
    public void removeViewToReceiveEvents(ITouchEventWell eventWellListener){
    	if(_eventsReceivers.contains(eventWellListener)){
    		// Removing a receiver that is not registered is a no-op.
    		_eventsReceivers.remove(eventWellListener);
    	}
    }

	@Override
	public boolean isHandledScroll(GestureType type, GestureDirection direction) {
		// Reports every scroll type and direction as handled.
		return true;
	}

	/**
	 * Runs only the base class check of beginGesture (visibility of the sublayout and its element),
	 * without dispatching the gesture to the receivers.
	 */
	public boolean canHandleGesture(GestureType type,
			GestureDirection direction, Constants.Point absoluteTouchPostion) {
		return super.beginGesture(type, direction, absoluteTouchPostion);
	}
}
