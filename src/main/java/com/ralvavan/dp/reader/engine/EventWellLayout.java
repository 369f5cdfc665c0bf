/*
 * Collects a screen's touch input in one transparent layer, turns it into gestures with Android's
 * GestureDetector and ScaleGestureDetector, plus a ClippingGestureDetector when that is switched
 * on, and offers each gesture to an ordered list of ITouchEventWell receivers. Receivers are asked
 * through beginGesture in list order, and for most gestures the first one that accepts wins.
 * Scrolls and pinches keep owner views across the whole gesture: onScroll and onScaleBegin pick
 * the owners, later moves go straight to them, and endScroll or onScaleEnd releases them on up or
 * cancel. GlobalGestureListener observers are told of each accepted gesture and each finished
 * scroll or pinch. One layout is cached per Context through getInstance, and calculatePoint reuses
 * one Point object for all coordinates it returns.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainerEventWellListener;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainerEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.gesture.ClippingGestureDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventWellLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ClippingGestureDetector.OnClippingGestureListener
{
    private final static boolean DEBUG_LOCKS = false;
	/**
	 * One layout per Context; getInstance fills this map and releaseInstance removes the entry.
	 */
	private static final Map<Context, EventWellLayout> _instances = new HashMap<Context, EventWellLayout>();

    /**
     * Direction of the current horizontal scroll, set by dispatchScrollX and reset to None by
     * endScroll; it is passed to endGesture and TouchUp.
     */
    private ITouchEventWell.GestureDirection _gestureDirectionHorizontal = ITouchEventWell.GestureDirection.None;
    private ITouchEventWell.GestureDirection _gestureDirectionVertical = ITouchEventWell.GestureDirection.None;
 
    /**
     * Set when a scroll owner returns DispatchNotHandled, so that the next onScroll searches for
     * owners again; onScroll clears it once the search picks different owners or a horizontal
     * owner that is not a layout container.
     */
    private boolean _needToRestoreGesture;
    /**
     * While false, onTouchEvent feeds no detector and only ends any running scroll; desactivate
     * and onClippingGesture set it false.
     */
    private boolean _isActivated = true;
    /**
     * Set by onScaleEnd. It makes onScroll, onSingleTapUp and onSingleTapConfirmed ignore the
     * first single-pointer event after a pinch, and onTouchEvent clears it after feeding that
     * event to the detector.
     */
    private boolean _isScaleEnded = false;

    /**
     * Axis that won the last owner search; onScroll uses it to decide which axis may trigger a new
     * search through DispatchNotHandled.
     */
    private ScrollPriorityType _scrollPriorityType;
    
    /**
     * One-shot flag that onInterceptTouchEvent reads and clears.
     */
    protected boolean _interceptNext = false;

    /**
     * Static, so it applies to every instance; it gates the clipping detector for multi-pointer
     * events.
     */
    private static boolean sEnableClippingGesture = false;


    /**
     * Observers only: they hear about gestures a receiver accepted and about ended scrolls and
     * pinches, but take no part in choosing a receiver.
     */
    public interface GlobalGestureListener {
        void onGestureHandled(ITouchEventWell view, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point pPrecision);
        void onGestureEnded(ITouchEventWell view, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection);
    }

    /**
     * Receivers in priority order, where index 0 is offered each gesture first. A copy-on-write
     * list iterates over a snapshot, so a receiver may add or remove entries while a gesture is
     * being dispatched.
     */
    private CopyOnWriteArrayList<ITouchEventWell> _viewsWantEvents;
    private CopyOnWriteArrayList<GlobalGestureListener> _viewHandelGesture;
    /**
     * Receiver that owns the current pinch; chosen in onScaleBegin, possibly replaced in onScale,
     * cleared in onScaleEnd.
     */
    private ITouchEventWell _scalePriorityView;
    /**
     * Owners of the current scroll on each axis, often the same object because the owner search
     * copies one into the other; cleared on up and cancel.
     */
    private ITouchEventWell _scrollHorizontalPriorityView;
    private ITouchEventWell _scrollVerticalPriorityView;
    /**
     * Owners before a new search, which onScroll compares against the new ones to see whether a
     * restore found a different view.
     */
    private ITouchEventWell _previousHorizontalPriorityView;
    private ITouchEventWell _previousVerticalPriorityView;
    /**
     * Last event seen by onDoubleTapEvent; onDown compares by identity and skips dispatching that
     * same event object once.
     */
    private MotionEvent _lastDoubleTapEvent;
    /**
     * True at construction and after endScroll, forcing the first scroll of a gesture to search
     * for owners.
     */
    private boolean _needInitPriorityView;
    /**
     * When true, calculatePoint adds this layout's screen position, so receivers get screen
     * coordinates.
     */
    private boolean _positionfromScreen;

    private GestureDetector _gestureDetector;
    private ScaleGestureDetector _scaleDetector;
    private ClippingGestureDetector _clippingDetector;

    /**
     * Separate from _pointRecycle so wouldGestureBeHandled does not overwrite a point returned by
     * calculatePoint.
     */
    private Constants.Point _gesturePoint = new Constants.Point();
    
    /**
     * Reused on every event to avoid allocation; calculatePoint returns this same object, so a
     * caller must use the result before the next call.
     */
    private Constants.Point _pointRecycle = new Constants.Point();
    private int[] _locationOnScreenRecycle = new int[2];

    public EventWellLayout(Context context)
    {
        super(context);

        _lastDoubleTapEvent = null;
        _viewsWantEvents = new CopyOnWriteArrayList<ITouchEventWell>();
        _viewHandelGesture = new CopyOnWriteArrayList<GlobalGestureListener>();
        _scalePriorityView = null;
        _scrollHorizontalPriorityView = null;
        _scrollVerticalPriorityView = null;
        _previousHorizontalPriorityView = null;
        _previousVerticalPriorityView = null;

        // The gesture detector reports downs, scrolls, flings, long presses, taps and double taps
        // back to this object.
        _gestureDetector = new GestureDetector(context, this);
        _gestureDetector.setOnDoubleTapListener(this);

        _scaleDetector = new ScaleGestureDetector(getContext(), this);

        // Fed only multi-pointer events and only while sEnableClippingGesture is true; a
        // recognized rectangle arrives in onClippingGesture.
        _clippingDetector = new ClippingGestureDetector(getContext(), this, this);

        _needInitPriorityView = true;

        _positionfromScreen = false;

        this.buildUI();
    }

    /**
     * Returns the layout cached for this Context, building and caching it on the first request;
     * every later call with the same Context gets that same layout until releaseInstance.
     */
    public static EventWellLayout getInstance(Context c)
    {
        EventWellLayout result = EventWellLayout._instances.get(c);
        if (result == null)
        {
            result = new EventWellLayout(c);
            EventWellLayout._instances.put(c, result);
        }
        return result;
    }
    
    public void releaseInstance()
    {
    	// Only drops the cache entry keyed by this layout's Context, so the next getInstance for
    	// it builds a new layout; the view itself is left as it is.
    	EventWellLayout._instances.remove(this.getContext());
    }

    private void buildUI()
    {
        // Color 0 is fully transparent ARGB, so the layer draws nothing over the content below it.
        this.setBackgroundColor(0);
    }

    public void setViewToReceiveEventsInOrder(List<ITouchEventWell> views)
    {
        // Copies the given list, so its order becomes the priority order and later changes to the
        // argument are not seen here.
        _viewsWantEvents = new CopyOnWriteArrayList<ITouchEventWell>(views);
    }

    /**
     * Appends with the lowest priority.
     */
    public void addViewLastToReceiveEvents(ITouchEventWell view)
    {
        if (view != null)
        {
            _viewsWantEvents.add(view);
        }
    }

    /**
     * Inserts with the highest priority.
     */
    public void addViewToReceiveEvents(ITouchEventWell view)
    {
        if (view != null)
        {
            _viewsWantEvents.add(0, view);
        }
    }

    /**
     * atPosition must be between 0 and the list size, otherwise the list throws
     * IndexOutOfBoundsException.
     */
    public void addViewToReceiveEvents(int atPosition, ITouchEventWell view)
    {
        if (view != null)
        {
            _viewsWantEvents.add(atPosition, view);
        }
    }

    /**
     * Gives -1 for a view that is not registered, and 0 for null, which is the same value as for
     * the first receiver.
     */
    public int getViewToReceiveEventPosition(ITouchEventWell view)
    {
        return view != null ? _viewsWantEvents.indexOf(view) : 0;
    }

    /**
     * Places view just before the anchor so it is offered gestures first; with list [A, B] and
     * anchor B the result is [A, view, B]. An anchor that is not registered sends view to the
     * front.
     */
    public void addViewToReceiveEventsBeforeView(ITouchEventWell view, ITouchEventWell anchorView)
    {
        int index = _viewsWantEvents.indexOf(anchorView);
        if (view != null) {
            if (index != -1) {
                _viewsWantEvents.add(index, view);
            }
            else {
                _viewsWantEvents.add(0, view);
            }
        }
    }

    public void removeViewToReceiveEvents(ITouchEventWell view)
    {
        _viewsWantEvents.remove(view);
    }

    /**
     * The new view takes the old one's index; if viewRemoved is not registered nothing changes and
     * viewAdded is not added.
     */
    public void replaceViewToReceiveEvents(ITouchEventWell viewRemoved, ITouchEventWell viewAdded) {
        int viewIndex = _viewsWantEvents.indexOf(viewRemoved);
        if (viewIndex != -1) {
            _viewsWantEvents.remove(viewRemoved);

            _viewsWantEvents.add(viewIndex, viewAdded);
        }
    }

    public void clearViewToReceiveEvents()
    {
        _viewsWantEvents.clear();
    }

    /**
     * Observers are notified in the order they were added.
     */
    public void addViewToHandelGesture(GlobalGestureListener view)
    {
        if (view != null)
        {
            _viewHandelGesture.add(view);
        }
    }

    public void removeViewToHandelGesture(GlobalGestureListener view)
    {
        _viewHandelGesture.remove(view);
    }

    /**
     * Called by every dispatch path after a receiver accepts. The point passed is usually the
     * recycled object from calculatePoint, so a listener that keeps it sees it change on the next
     * event.
     */
    public void performOnGestureHandled(ITouchEventWell view, ITouchEventWell.GestureType gestureType,
    		ITouchEventWell.GestureDirection gestureDirection,Constants.Point pPrecision)
    {
        for (GlobalGestureListener globalTouchEventWell : _viewHandelGesture)
        {
            globalTouchEventWell.onGestureHandled(view, gestureType, gestureDirection, pPrecision);
        }
    }

    public void performOnGestureEnded(ITouchEventWell view, ITouchEventWell.GestureType gestureType,
    		ITouchEventWell.GestureDirection gestureDirection)
    {
        for (GlobalGestureListener globalTouchEventWell : _viewHandelGesture)
        {
            globalTouchEventWell.onGestureEnded(view, gestureType, gestureDirection);
        }
    }

    /**
     * While deactivated, every touch only ends the running scroll and onTouchEvent returns false.
     */
    public void desactivate()
    {
        _isActivated = false;
    }

    public void activate()
    {
        _isActivated = true;
    }

    public void setPositionFromScreen(boolean positionfromScreen) {
		this._positionfromScreen = positionfromScreen;
	}
    
	/**
	 * Walks the list from the end; once it passes the given view, it asks each receiver before it,
	 * which has higher priority, whether the point falls inside it. With [A, B, C] and view C, it
	 * asks B and then A and returns true at the first hit. Receivers after the given view are
	 * never asked, and a view that is not registered gives false.
	 */
	public boolean handleEventByAnotherLayoutElement (LayoutElementEventWellListener<?> view, MotionEvent ev) {
		boolean isHandledEvent = false;
		boolean isViewFinded = false;		
		
        // looks for a view placed above the given layout element that would take over the event
        view.getLayoutElement().getLocationOnScreen(_locationOnScreenRecycle);
        // The event is relative to the element, so adding the element's screen position gives
        // screen coordinates; calculatePoint may add this layout's offset on top.
        Constants.Point point = calculatePoint(_locationOnScreenRecycle[0] + (int)ev.getX(), _locationOnScreenRecycle[1] + (int)ev.getY());
        int size = _viewsWantEvents.size();
		for (int i = size - 1; i >= 0; i--) {
			ITouchEventWell viewITouch = _viewsWantEvents.get(i);
			if (viewITouch != null && view == viewITouch) {
				isViewFinded = true;
			} else if (isViewFinded) {
				isHandledEvent = viewITouch.isContainsGesture(point);
				if (isHandledEvent) {
					return isHandledEvent;
				}
			}
		}
		return isHandledEvent;
	}
	
	/**
	 * Moves the caller's event in place by the element's screen position, then runs it through the
	 * normal touch pipeline as if it had landed on this layout.
	 */
	public void onBridgeTouchEvent(LayoutElementEventWellListener<?> view, MotionEvent event) {
		
		view.getLayoutElement().getLocationOnScreen(_locationOnScreenRecycle);
        event.offsetLocation(_locationOnScreenRecycle[0], _locationOnScreenRecycle[1]);
		onTouchEvent(event);
	}

	/**
	 * Multi-pointer events go only to the scale detector, and to the clipping detector when
	 * enabled, so no scroll or tap runs during a pinch. Single-pointer events go to the gesture
	 * detector. Up and cancel then close the scroll, and the return value is what the detectors
	 * reported.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean isHandledEvent = false;
        
        if (_isActivated)
        {
            try {
                if (event.getPointerCount() > 1)
                {
                    isHandledEvent = _scaleDetector.onTouchEvent(event);

                    if (EventWellLayout.sEnableClippingGesture)
                    {
                        isHandledEvent |= _clippingDetector.onTouchEvent(event);
                    }
                }
                else if (event.getPointerCount() == 1)
                {
                    isHandledEvent = _gestureDetector.onTouchEvent(event);
                    // Cleared only after the detector has seen this event, so the flag still
                    // blocks that one event's scroll or tap callbacks.
                    if (_isScaleEnded){
                        _isScaleEnded = false;
                    }
                }
                // Order matters: endScroll ends the owners' scrolls, touchUp still needs the
                // owners set to send them TouchUp first and keep them out of its general loop, and
                // only after that are the owners cleared.
                if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP)
                {
                    endScroll();
                    touchUp(calculatePoint(event.getX(), event.getY()));
                    _scrollHorizontalPriorityView = null;
                    _scrollVerticalPriorityView = null;
                }
                else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                {
                    endScroll();
                    _scrollHorizontalPriorityView = null;
                    _scrollVerticalPriorityView = null;
                }
            }
            catch (Exception e) {
                Log.e("EventWellLayout", e.toString());
                e.printStackTrace();
            }
        }
        else{
            // Deactivated path: no detector runs, but any scroll still open is ended so its owners
            // receive endGesture.
            if (_isScaleEnded){
                _isScaleEnded = false;
            }
            endScroll();
        }
        return isHandledEvent;
    }

    /**
     * Sends TouchUp to the horizontal owner, or to the vertical owner only if there is no
     * horizontal one, then to the remaining receivers in order until one accepts. When
     * onTouchEvent calls it, endScroll has already reset both directions, so an owner receives
     * None.
     */
    public void touchUp(Constants.Point p)
    {
        if (_scrollHorizontalPriorityView != null)
        {
            boolean isHandled = _scrollHorizontalPriorityView.beginGesture(ITouchEventWell.GestureType.TouchUp, _gestureDirectionHorizontal, p);
            if (isHandled)
            {
                this.performOnGestureHandled(_scrollHorizontalPriorityView, ITouchEventWell.GestureType.TouchUp, _gestureDirectionHorizontal, p);
            }
        }
        else if (_scrollVerticalPriorityView != null)
        {
            boolean isHandled = _scrollVerticalPriorityView.beginGesture(ITouchEventWell.GestureType.TouchUp, _gestureDirectionVertical, p);
            if (isHandled)
            {
                this.performOnGestureHandled(_scrollVerticalPriorityView, ITouchEventWell.GestureType.TouchUp, _gestureDirectionVertical, p);
            }
        }

        // Owners are skipped so they do not get TouchUp twice; their own answers do not stop this
        // loop.
        for (ITouchEventWell view : _viewsWantEvents)
        {
            if (view != null && view != _scrollHorizontalPriorityView && view != _scrollVerticalPriorityView)
            {
                boolean isHandled = view.beginGesture(ITouchEventWell.GestureType.TouchUp, ITouchEventWell.GestureDirection.None, p);
                if (isHandled)
                {
                    this.performOnGestureHandled(view, ITouchEventWell.GestureType.TouchUp, ITouchEventWell.GestureDirection.None, p);
                    break;
                }
            }
        }
    }

    /**
     * Always returns true, which lets the view keep receiving the rest of the gesture even when no
     * receiver accepted the down.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        boolean isHandledEvent = false;        
        
        if (_lastDoubleTapEvent != e) {
            Constants.Point point = calculatePoint((int)e.getX(), (int)e.getY());

            for (ITouchEventWell view : _viewsWantEvents)
            {
                // layout containers still receive the down event once another view has handled it
                if ((view != null) && 
                    ((!isHandledEvent) || (view instanceof LayoutContainerEventWellListener)))
                {
                    // Each container overwrites the flag, so a container that declines reopens the
                    // loop: with [A accepts, container C declines, D], D is still offered the
                    // down.
                    isHandledEvent = view.beginGesture(ITouchEventWell.GestureType.OnDown, ITouchEventWell.GestureDirection.None, point);

                    if (isHandledEvent)
                    {
                        this.performOnGestureHandled(view, ITouchEventWell.GestureType.OnDown, ITouchEventWell.GestureDirection.None, point);
                    }
                }
            }
        } else {
            // Clears the marker so the next down is dispatched normally.
            _lastDoubleTapEvent = null;
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    /**
     * First receiver to accept wins; the first single-pointer event after a pinch gives no tap.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        if (!_isScaleEnded) {
            boolean handle = false;

            Constants.Point point = calculatePoint((int) e.getX(), (int) e.getY());
            for (ITouchEventWell view : _viewsWantEvents) {
                if (view != null) {

                    handle = view.beginGesture(ITouchEventWell.GestureType.SingleTapUp, ITouchEventWell.GestureDirection.None, point);
                    if (handle) {
                        this.performOnGestureHandled(view, ITouchEventWell.GestureType.SingleTapUp, ITouchEventWell.GestureDirection.None, point);
                        break;
                    }
                }
            }
            return handle;
        } else {
            return false;
        }
    }

    /**
     * Marks that the next scroll must search for owners, sends endGesture to each owner and resets
     * both directions; the owner fields are left for the caller to clear. When both axes share one
     * owner, it gets two endGesture calls, one per scroll type.
     */
    public void endScroll(){
        _needInitPriorityView = true;
        if (_scrollHorizontalPriorityView != null)
        {
            _scrollHorizontalPriorityView.endGesture(ITouchEventWell.GestureType.ScrollHorizontal, _gestureDirectionHorizontal);
            this.performOnGestureEnded(_scrollHorizontalPriorityView, ITouchEventWell.GestureType.ScrollHorizontal, _gestureDirectionHorizontal);
        }
        if (_scrollVerticalPriorityView != null)
        {
            _scrollVerticalPriorityView.endGesture(ITouchEventWell.GestureType.ScrollVertical, _gestureDirectionVertical);
            this.performOnGestureEnded(_scrollHorizontalPriorityView, ITouchEventWell.GestureType.ScrollVertical, _gestureDirectionHorizontal);
        }
        _gestureDirectionHorizontal = ITouchEventWell.GestureDirection.None;
        _gestureDirectionVertical = ITouchEventWell.GestureDirection.None;
    }
    
    /**
     * The detector's distance is last position minus current position, so a finger moving from
     * x=100 to x=110 gives distanceX = -10 and direction Right.
     */
    public boolean dispatchScrollX(float distanceX, Constants.Point p){
        boolean isHandledEventScrollH = false;        
        _gestureDirectionHorizontal = ITouchEventWell.GestureDirection.None;
        if (distanceX < 0)
        {
            _gestureDirectionHorizontal = ITouchEventWell.GestureDirection.Right;
        }
        else if (distanceX > 0)
        {
            _gestureDirectionHorizontal = ITouchEventWell.GestureDirection.Left;
        }
        
        _scrollHorizontalPriorityView = null;
        
        // A pager owning the vertical scroll also takes the horizontal one without a search, and
        // the result is true even if its beginGesture declines.
        if (_scrollVerticalPriorityView != null && _scrollVerticalPriorityView instanceof PagerLayoutEventWell)
        {
            _scrollHorizontalPriorityView = _scrollVerticalPriorityView;
			boolean isHandled = _scrollHorizontalPriorityView.beginGesture(ITouchEventWell.GestureType.ScrollHorizontal, _gestureDirectionHorizontal, p);
            if (isHandled)
            {
                this.performOnGestureHandled(_scrollHorizontalPriorityView, ITouchEventWell.GestureType.ScrollHorizontal, _gestureDirectionHorizontal, p);
            }
            isHandledEventScrollH = true;
        }

        // Otherwise the first receiver that accepts owns the horizontal scroll; with no taker the
        // result is false and the owner stays null.
        if (_scrollHorizontalPriorityView == null)
        {
	        for (ITouchEventWell view : _viewsWantEvents)
	        {
	        	 if (view != null)
                 {
	        		 isHandledEventScrollH = view.beginGesture(ITouchEventWell.GestureType.ScrollHorizontal, _gestureDirectionHorizontal, p);
	
	                 if (isHandledEventScrollH)
	                 {
	                	 _scrollHorizontalPriorityView = view;
	                     this.performOnGestureHandled(view, ITouchEventWell.GestureType.ScrollHorizontal, _gestureDirectionHorizontal, p);
	                     break;
	                 }
                 }
	        }
        }
        
        return isHandledEventScrollH;
    }
    
    /**
     * Same sign rule as the horizontal case: a finger moving down gives negative distanceY and
     * direction Bottom.
     */
    public boolean dispatchScrollY(float distanceY, Constants.Point p){
        boolean isHandledEventScrollV = false;
        
        _gestureDirectionVertical = ITouchEventWell.GestureDirection.None;
        if (distanceY < 0)
        {
            _gestureDirectionVertical = ITouchEventWell.GestureDirection.Bottom;
        }
        else if (distanceY > 0)
        {
            _gestureDirectionVertical = ITouchEventWell.GestureDirection.Top;
        }
        
        _scrollVerticalPriorityView = null;
        
        // A pager owning the horizontal scroll takes the vertical one too, reported as handled
        // whatever beginGesture returns.
        if (_scrollHorizontalPriorityView != null && _scrollHorizontalPriorityView instanceof PagerLayoutEventWell)
        {
            _scrollVerticalPriorityView = _scrollHorizontalPriorityView;
            boolean isHandled = _scrollVerticalPriorityView.beginGesture(ITouchEventWell.GestureType.ScrollVertical, _gestureDirectionVertical, p);
            if (isHandled)
            {
                this.performOnGestureHandled(_scrollVerticalPriorityView, ITouchEventWell.GestureType.ScrollVertical, _gestureDirectionVertical, p);
            }
            isHandledEventScrollV = true;
        }

        // a layout container (not a sub layout container) at scale 1 that took the horizontal scroll also takes the vertical one
        if(_scrollHorizontalPriorityView != null && _scrollHorizontalPriorityView instanceof LayoutContainerEventWellListener && !(_scrollHorizontalPriorityView instanceof SubLayoutContainerEventWellListener)){
            
            
               if (((LayoutContainerEventWellListener)_scrollHorizontalPriorityView).getLayoutContainer().getScale() == 1.0){
                   _scrollVerticalPriorityView = _scrollHorizontalPriorityView;

                   boolean isHandled = _scrollVerticalPriorityView.beginGesture(ITouchEventWell.GestureType.ScrollVertical, _gestureDirectionVertical, p);
                     if (isHandled)
                     {
                         this.performOnGestureHandled(_scrollVerticalPriorityView, ITouchEventWell.GestureType.ScrollVertical, _gestureDirectionVertical, p);
                     }
                   isHandledEventScrollV = true;
               }
        }        
		
        // The list is searched only when neither shortcut picked a vertical owner.
        if (_scrollVerticalPriorityView == null)
        {
	        for (ITouchEventWell view : _viewsWantEvents)
	        {
	        	 if (view != null)
                 {
	        		 isHandledEventScrollV = view.beginGesture(ITouchEventWell.GestureType.ScrollVertical, _gestureDirectionVertical, p);
	
	                 if (isHandledEventScrollV)
	                 {
	                	 _scrollVerticalPriorityView = view;
	                     this.performOnGestureHandled(_scrollVerticalPriorityView, ITouchEventWell.GestureType.ScrollVertical, _gestureDirectionVertical, p);
	                     break;
	                 }
                 }
	        }
        }
        
        return isHandledEventScrollV;
    }

    /**
     * Only the first single-pointer event after a pinch is swallowed here, reported as handled so
     * it starts nothing.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
    	if (_isScaleEnded)
        {
            return true;
        }

        Constants.Point p = calculatePoint(e2.getX(), e2.getY());

        boolean isHandledEventScrollH = false;
        boolean isHandledEventScrollV = false;
        
        // chooses the views that get the scroll priority
        if (_needInitPriorityView || _needToRestoreGesture)
        {   
            _previousHorizontalPriorityView = _scrollHorizontalPriorityView;
            _previousVerticalPriorityView = _scrollVerticalPriorityView;
            _scrollHorizontalPriorityView = null;
            _scrollVerticalPriorityView = null;
            // The dominant axis decides which search runs first; distanceX = -12 and distanceY = 3
            // starts with the horizontal search.
            if (Math.abs(distanceX) > Math.abs(distanceY))
            {
                // The search fills both owners with one view, so both flags share its result.
                isHandledEventScrollV = findViewForScrollHPriority(p, distanceX, distanceY);
                isHandledEventScrollH = isHandledEventScrollV;
            }
            else
            {
                isHandledEventScrollH = findViewForScrollVPriority(p, distanceX, distanceY);
                isHandledEventScrollV = isHandledEventScrollH;
            }

            // During a restore, a search that found different owners ends the restore; one that
            // found the same owners leaves it set, so the next move searches again.
            if (!_needInitPriorityView && (_previousHorizontalPriorityView != _scrollHorizontalPriorityView || 
                    _previousVerticalPriorityView != _scrollVerticalPriorityView))             
            {
                _needToRestoreGesture = false;
            }
            
            // A restore keeps going only while the horizontal owner is a layout container.
            if(_needToRestoreGesture && !(_scrollHorizontalPriorityView instanceof  LayoutContainerEventWellListener)){
                _needToRestoreGesture = false;
            }
            
            _needInitPriorityView = false;            
            
        }
        
        // dispatches the scroll; a view that passes it on triggers a new priority search
        ITouchEventWell.GestureReturn gestureReturns;
        // Every move goes to the horizontal owner and then the vertical one; a view owning both
        // axes gets both calls.
        if (_scrollHorizontalPriorityView != null)
        {
            gestureReturns = _scrollHorizontalPriorityView.scrollHorizontal(e2, distanceX);
            // DispatchNotHandled triggers a new search only on the axis that won the search, or on
            // either axis with Pan; a vertical DispatchNotHandled under Horizontal priority is
            // ignored.
            if ((gestureReturns == ITouchEventWell.GestureReturn.DispatchNotHandled) && 
            		(_scrollPriorityType == ScrollPriorityType.Horizontal || 
            		_scrollPriorityType == ScrollPriorityType.Pan))
            {     
                _needInitPriorityView = true;
                _needToRestoreGesture = true;
            }
        }
        
        if (_scrollVerticalPriorityView != null)
        {
            gestureReturns = _scrollVerticalPriorityView.scrollVertical(e2, distanceY);
            if ((gestureReturns == ITouchEventWell.GestureReturn.DispatchNotHandled) && 
                    (_scrollPriorityType == ScrollPriorityType.Vertical || 
                    _scrollPriorityType == ScrollPriorityType.Pan))
            {
                _needInitPriorityView = true;
                _needToRestoreGesture = true;
            }
        }
        // Only moves that ran a search can return true; later moves return false even though the
        // owners received them.
        return isHandledEventScrollH | isHandledEventScrollV;
    }
    
    /**
     * Tries the horizontal search first and falls back to the vertical one; the winning view owns
     * both axes and _scrollPriorityType records which axis won. If neither search finds a view,
     * both owners stay null and the priority type keeps its old value.
     */
    private boolean findViewForScrollHPriority(Constants.Point p, float distanceX, float distanceY)
    {
    	
        boolean isHandledEventScroll = dispatchScrollX(distanceX, p);
        if (!isHandledEventScroll)
        {           	
            isHandledEventScroll = dispatchScrollY(distanceY, p);
            
            if (isHandledEventScroll)
            {
                _scrollPriorityType = ScrollPriorityType.Vertical;
                // Shares the vertical owner with the horizontal axis so later moves send both
                // distances to one view.
                _scrollHorizontalPriorityView = _scrollVerticalPriorityView;
            }
        }
        else
        {
            _scrollPriorityType = ScrollPriorityType.Horizontal;
            _scrollVerticalPriorityView = _scrollHorizontalPriorityView;
        }
        return isHandledEventScroll;
    }

    /**
     * Mirror of the horizontal-first search, used when the vertical distance is at least as large
     * as the horizontal one.
     */
    private boolean findViewForScrollVPriority(Constants.Point p, float distanceX, float distanceY)
    {
        boolean isHandledEventScroll = dispatchScrollY(distanceY, p);
        
        if (!isHandledEventScroll)
        {          	
        	isHandledEventScroll = dispatchScrollX(distanceX, p);

            if (isHandledEventScroll)
            {
                _scrollPriorityType = ScrollPriorityType.Horizontal;
                _scrollVerticalPriorityView = _scrollHorizontalPriorityView;
            }
            
        }
        else
        {
            _scrollPriorityType = ScrollPriorityType.Vertical;
            _scrollHorizontalPriorityView = _scrollVerticalPriorityView;
        }
        return isHandledEventScroll;
    }

    /**
     * First receiver that accepts the long press wins; the others are not asked.
     */
    @Override
    public void onLongPress(MotionEvent e)
    {

        Constants.Point point = calculatePoint(e.getX(), e.getY());

        for (ITouchEventWell view : _viewsWantEvents)
        {
            if (view == null)
            {
                continue; 
            }

            boolean isLongPressHandled = view.beginGesture(ITouchEventWell.GestureType.LongPress, ITouchEventWell.GestureDirection.None, point);
            if (isLongPressHandled)
            {
                this.performOnGestureHandled(view, ITouchEventWell.GestureType.LongPress, ITouchEventWell.GestureDirection.None, point);
                break;
            }
        }

    }

    /**
     * The detector calls this while onTouchEvent feeds it the up event, which happens before the
     * owners are cleared, so the owners of the finished scroll are still set here.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean isHandledEvent = false;        
        
        // Only a single view owning both axes gets the fling, which is what a successful owner
        // search produces.
        if (_scrollHorizontalPriorityView == _scrollVerticalPriorityView && _scrollHorizontalPriorityView != null)
        {
            _scrollHorizontalPriorityView.fling(e1, e2, velocityX, velocityY);
            isHandledEvent = true;
        }

        return isHandledEvent;
    }

    
    // the priority view performs the scale; if it returns DispatchNotHandled,
    // the scale goes to the next eligible view of the list
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
    	boolean scaleIsHandled = false;

        // With no owner, because no receiver accepted in onScaleBegin or a handoff found none, the
        // pinch is reported as not handled.
        if (_scalePriorityView != null) {
            ITouchEventWell.GestureReturn scaleReturns = _scalePriorityView.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            if (scaleReturns == ITouchEventWell.GestureReturn.DispatchNotHandled) {

            	// The new view owns the pinch from now on; a null result leaves the rest of the
            	// pinch without an owner.
            	_scalePriorityView = findEligibleSacleView(detector, _scalePriorityView);

                scaleReturns = ITouchEventWell.GestureReturn.NotHandled;
                if(_scalePriorityView != null){
                    scaleReturns = _scalePriorityView.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
            }
            // A DispatchNotHandled return from the new owner still counts as handled.
            scaleIsHandled = scaleReturns != ITouchEventWell.GestureReturn.NotHandled;
        }

        return scaleIsHandled;
    }
    
    // finds the first view after the given one that handles the scale

    public ITouchEventWell findEligibleSacleView(ScaleGestureDetector detector, ITouchEventWell differentFromITouchEventWell){
    	
    	// Turns true only once the given view has been passed; with [A, B, C] and A given, B and
    	// then C are offered the pinch. A view that is not registered gives null.
    	boolean isAfterIthWell = false;
    	ITouchEventWell scalePriorityView = null;
    	
		Constants.Point point = calculatePoint(detector.getFocusX(), detector.getFocusY());
		for (ITouchEventWell view : _viewsWantEvents)
		{
			if(isAfterIthWell){

				boolean isScalingHandled = view.beginGesture(ITouchEventWell.GestureType.Scale, ITouchEventWell.GestureDirection.None, point);
				if (isScalingHandled)
		        {
		            this.performOnGestureHandled(view, ITouchEventWell.GestureType.Scale, ITouchEventWell.GestureDirection.None, point);
		            scalePriorityView = view;
		            break;
		        }
				
			}else{
				if(differentFromITouchEventWell == view){
					isAfterIthWell = true;
				}else{
					isAfterIthWell = false;
				}
			}
		}
		
		return scalePriorityView;
    }

    
    // the first view that handles the scale becomes the scale priority view
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        
        Constants.Point point = calculatePoint(detector.getFocusX(), detector.getFocusY());
        for (ITouchEventWell view : _viewsWantEvents)
        {
            boolean isScalingHandled = view.beginGesture(ITouchEventWell.GestureType.Scale, ITouchEventWell.GestureDirection.None, point);
            if (isScalingHandled)
            {
                this.performOnGestureHandled(view, ITouchEventWell.GestureType.Scale, ITouchEventWell.GestureDirection.None, point);
                _scalePriorityView = view;
                break;
            }
        }
        
        // Returning true keeps the detector reporting the pinch even when no receiver accepted, in
        // which case onScale returns false.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        if (_scalePriorityView != null)
        {
            _scalePriorityView.endGesture(ITouchEventWell.GestureType.Scale, ITouchEventWell.GestureDirection.None);
            
            this.performOnGestureEnded(_scalePriorityView, ITouchEventWell.GestureType.Scale, _gestureDirectionHorizontal);
            
        }

        _scalePriorityView = null;

        // Makes the first single-pointer event that follows start no tap or scroll.
        _isScaleEnded = true;
    }

    /**
     * First receiver that accepts the double tap wins.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
        boolean isDoubleTapHandled = false;
        Constants.Point point = this.calculatePoint(event.getX(), event.getY());
        for (ITouchEventWell view : _viewsWantEvents)
        {
            if (view == null)
            {
                continue;
            }

            isDoubleTapHandled = view.beginGesture(ITouchEventWell.GestureType.DoubleTap, ITouchEventWell.GestureDirection.None, point);
            if (isDoubleTapHandled)
            {
                this.performOnGestureHandled(view, ITouchEventWell.GestureType.DoubleTap, ITouchEventWell.GestureDirection.None, point);
                break;
            }
        }

        return isDoubleTapHandled;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event)
    {
        // Records the event so onDown, which gets this same event object for the second tap's
        // down, skips it instead of offering a new OnDown.
        eventNotPerformedByOnDown(event);

        return false;
    }

    private void eventNotPerformedByOnDown(MotionEvent event)
    {
        _lastDoubleTapEvent = event;
    }

    /**
     * A confirmed single tap is one that was not followed by a second tap; it is also suppressed
     * for the first event after a pinch.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        boolean handle = false;
        if (!_isScaleEnded)
        {
            Constants.Point point = calculatePoint(e.getX(), e.getY());
            for (ITouchEventWell view : _viewsWantEvents)
            {
                if (view != null)
                {
                    handle = view.beginGesture(ITouchEventWell.GestureType.SingleTapUpConfirmed, ITouchEventWell.GestureDirection.None, point);
                    if (handle)
                    {
                        this.performOnGestureHandled(view, ITouchEventWell.GestureType.SingleTapUpConfirmed, ITouchEventWell.GestureDirection.None, point);
                        break;
                    }
                }
            }
        }

        return handle;
    }
    
    /**
     * Returns the shared recycled point, so each call overwrites the last result. For example,
     * with the layout at screen (0, 80), input (10, 20) and _positionfromScreen true, the result
     * is (10, 100).
     */
    public Constants.Point calculatePoint(float x, float y)
    {
    	_pointRecycle.x = x;
		_pointRecycle.y = y;

        if (_positionfromScreen)
        {
            getLocationOnScreen(_locationOnScreenRecycle);
            _pointRecycle.x += _locationOnScreenRecycle[0];
            _pointRecycle.y += _locationOnScreenRecycle[1];

        }
        return _pointRecycle;
    }

    @Override
    public void onClippingGesture(final Rect selectedRect) {

        // Announces the selected rectangle to every registered OnClippingRequest listener.
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnClippingRequest>(OnClippingRequest.class)
        {
            @Override
            public void dispatch(OnClippingRequest listener) {
                listener.requestClippingTool(selectedRect);
            }
        });

        // Touches then stop reaching receivers until activate is called.
        this.desactivate();
    }

    public static void enableClippingGesture(boolean enable)
    {
        // Static, so it switches clipping for every instance at once.
        sEnableClippingGesture = enable;
    }

    public static boolean isClippingGestureEnable()
    {
        return sEnableClippingGesture;
    }

    /**
     * The two search methods only ever set Horizontal or Vertical; Pan lets either axis trigger a
     * new owner search in onScroll.
     */
    public enum ScrollPriorityType
    {
        Horizontal,
        Vertical,
        Pan,
    }
    
    /**
     * Call this method to receive one next event
     * it will be "consummed" by the receiver (no further handling of the event) if "consumed" is returned true by onInterceptTouchEvent
     */
    public void interceptNextEvent()
    {
        // Calling this twice before the next event still intercepts only one event.
        _interceptNext = true;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true takes the event away from child views and sends the rest of that gesture
        // to this layout's onTouchEvent.
        if (_interceptNext)
        {
            _interceptNext = false;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * @return a view that would handle eventual tap at x.y, or null if none
     */
    @Nullable
    public ITouchEventWell wouldGestureBeHandled(float x, float y)
    {
        // Uses x and y as given, without the screen offset that calculatePoint can add; the first
        // receiver in list order that contains the point is returned.
        _gesturePoint.x = x;
        _gesturePoint.y = y;
        for (ITouchEventWell iTouchEventWell : _viewsWantEvents)
        {
            boolean handled = iTouchEventWell.isContainsGesture(_gesturePoint);
            if (handled) return iTouchEventWell;
        }
        return null;
    }
    
    public boolean hasViewToReceiveEvents(ITouchEventWell listener) {
        // True only if the listener is currently in the priority list.
        return _viewsWantEvents.contains(listener);
    }
}
