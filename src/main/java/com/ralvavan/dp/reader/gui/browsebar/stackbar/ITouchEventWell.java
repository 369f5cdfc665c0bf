package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Interface that all views should implement if they want receive touch event from the event well <br/>
 * 
 *      <pre>
 *  - Default:
 *    Was not able to receive any event, the EventWellLayout, knows who to send to event.
 *  
 *  - BeginGesture:
 *    You wants a dedicated event type, example: ScrollHorizontal.
 *    When, you receive this event, you become locked for that event type,
 *    your scrollHorizontal method will be call as long as your scroll
 *    stops, if the user change the direction of his scroll, your receive a
 *    reset event called EndGesture, this event reset your priority to 0,
 *    then you go back in default mode, your scrollHorizontal sequence ends
 *    and a new sequence starts, for each 'Change direction' of the user.
 *    There is only 1 locking per type, if the event is not handled, a
 *    localPriority is set on EventWellLayout, to know which view is
 *    associated with an event.
 *    
 *    There 4 case:
 *    Case 0:  You are inactive (localOff), no one require priority
 *    Case 1:  You are in local priority (localOn-WantMore=false) for the event
 *             type go on, no one require priority
 *    Case 2:  You are priority (prioOn) for the event type, others wants priority for
 *             the same event type.
 *    Case 3:  You are local priority (localOn-WantMore=true) for the event type,
 *             others wants priority for the same event type.
 *          
 *    For each case:
 *    - Case 0:  Do nothing
 *    - Case 1:  Do nothing
 *    - Case 2:  You goes in local priority for that event type, before this,
 *               should be call endGesture for the priority view. 
 *    - Case 3:  Call endGesture for the priority view.
 *    
 *    The EventWelLayout fire an EndGesture, to change the status for
 *    these cases.
 *         
 * -------------------------------------------------------------------
 * - EndGesture              
 *  
 *    For each case:
 *    - Case 0:  Do nothing
 *    - Case 1:  You retrieve your default status and goes in default mode.
 *    - Case 2:  You retrieve your default status and goes in default mode.
 *    - Case 3:  You retrieve your default status and goes in default mode.
 *   
 * -------------------------------------------------------------------
 * - DefaultGesture              
 * 
 *    The EventWellLayout is aware of status.
 *    If no one wants the priority for this event type, the event is sent
 *    to all views.
 *    
 *     There 2 case:
 *    - Case 0:  Someone has priority, the event is directly sent, to the
 *               locked view.
 *    - Case 1:  No one has priority, the event is sent to all views.
 *        
 *    For each case:
 *    - Case 0:  The event is directly sent, to views that are locking.
 *    - Case 1:  If your event wants handle this event, he declares
 *               locally a priority for a dedicated event type, your work
 *               is just return true.
 *    
 *    The EventWelLayout fire certainly a BeginGesture if your event are
 *    handed.
 *    
 * -------------------------------------------------------------------
 * - BeginGesture must
 *        
 *    4 case:
 *    Case 0) No one is priority, and no priority is set locally.
 *            Know IT when it begin to handle this gesture.
 *    Case 1) No one is priority, and priority is set locally.
 *            Know IT shouldn't be called
 *    Case 2) Someone is priority, the event is sent directly. Should
 *            you be called.
 *    Case 3) Someone is local priority, and someone more local priority, 
 *            from case 0) and event is handled before the other view
 *            acts, in this case, you should check your priority level 
 *            before searching for priority for the same event type. 
 *            
 *    For each case:        
 *    Case 0) Understands this gesture and starts handle this gesture.
 *    Case 1) Do nothing.
 *    Case 2) Do nothing, EventWellLayout will certainly fire an
 *            EndGesture, on the priority View.
 *            BeginGesture can be called anytime.
 *    Case 3) it is the last local priority, you should check you priority
 *            level. If you are < LOCAL, you goes to handle this gesture.
 *            If you are >= LOCAL you do nothing.
 *            
 *    You must handle and retrieve the type of Event.
 * 
 * </pre>
 * 
 */
public interface ITouchEventWell {

	/**
	 * The gesture kinds passed to beginGesture and endGesture. Scroll and scale types form a lock
	 * in EventWellLayout, while taps go to the first view that accepts them.
	 */
	enum GestureType {
		/**
		 * onScale
		 */
		Scale,
		/**
		 * onScroll when the user move in horizontal sens
		 */
		ScrollHorizontal,

		/**
		 * onScroll when the user move in vertical sens
		 */
		ScrollVertical,

		/**
		 * onFling see GestureDetect method onFling
		 */
		Fling,

		/**
		 * onSingleTapUp see GestureDetector method onSingleTapUp
		 */
		SingleTapUp,

		/**
		 * onSingleTapConfirmed see GestureDetector method onSingleTapConfirmed
		 */
		SingleTapUpConfirmed,

		/**
		 * TouchUp for complete scroll diagonally
		 */
		TouchUp,

		/**
		 * onDoubleTap
		 */
		DoubleTap,

		/**
		 * onDown, sent through beginGesture.
		 */
		OnDown
	}

	/**
	 * The layout sets Left for a positive distanceX and Right for a negative one, Top for a
	 * positive distanceY and Bottom for a negative one. Zero gives None.
	 */
	enum GestureDirection {
		/**
		 * enum scroll left
		 */
		Left,
		/**
		 * enum scroll right
		 */
		Right,
		/**
		 * enum scroll bottom
		 */
		Bottom,
		/**
		 * enum scroll top
		 */
		Top,
		/**
		 * enum scroll front, for scrolls with three dimensional
		 */
		Front,
		/**
		 * enum scroll Back, for scrolls with three dimensional
		 */
		Back,
		/**
		 * enum None, the case TouchUp, no direction for that case.
		 */
		None
	}

	/**
	 * BeginGesture
	 * 
	 * @param type
	 * @param direction
	 *            only used for scroll
	 * @param p
	 *            point on screen resolution
	 * @return true if the gesture is handled or treated.
	 */
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point p);

	/**
	 * @param type
	 * @param direction
	 *            only used for scroll
	 */
	public boolean endGesture(GestureType type, GestureDirection direction);

	/**
	 * Scroll, action
	 * 
	 * @param e
	 * @param distance
	 * @return true if the gesture is handled or treated.
	 */
	public boolean scrollHorizontal(MotionEvent e, float distance);

	/**
	 * Scroll, action
	 * 
	 * @param e
	 * @param distance
	 * @return true if the gesture is handled or treated.
	 */
	public boolean scrollVertical(MotionEvent e, float distance);

	/**
	 * fling
	 * 
	 * @param velocityX
	 * @param velocityY
	 * @return true if the gesture is handled or treated.
	 */
	public boolean fling(float velocityX, float velocityY);

	/**
	 * scale action
	 * 
	 * @param scaleFactor
	 * @param posX
	 * @param posY
	 * @return true if the gesture is handled or treated.
	 */
	public boolean scale(float scaleFactor, float posX, float posY);
}
