/*
 * An Android View that lets the user move, resize and pinch-scale a rectangle inside a bounding
 * area, and greys out everything outside it. Each touch event goes to a ScaleGestureDetector, and
 * to a GestureDetector only while no pinch is in progress. onDown picks the grabbed edges from the
 * touch position, onScroll moves the rectangle or those edges, and onScale scales it about its
 * center. After each change, boundToAvailableSurface runs an optional limit executor and then
 * corrects size and position before invalidate redraws. The four edge flags are shared state:
 * onDown sets them, the clamping and drawing code reads them, and a single-pointer ACTION_UP
 * clears them.
 */
package com.ralvavan.framework.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class RectSelectionTool extends View implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener
{
	/**
	 * Callback whose returned rectangle replaces the selection at the start of every
	 * boundToAvailableSurface pass, before the size and position corrections. It receives the tool
	 * so it can read getSelection, getAvailableSurface and the edge flags.
	 */
	public interface IRectLimitSelectionToolExecutor
	{
		RectF executeApplyLimits(RectSelectionTool toolInstance);
	}

	/**
	 * onSelectionDraw replaces only the default outline and handles, because onDraw still paints
	 * the greyed zone first. The start callback fires on a single-pointer ACTION_DOWN that onDown
	 * accepted, and the end callback fires on every single-pointer ACTION_UP.
	 */
	public interface RectSelectionToolListener
	{
		void onSelectionDraw(Canvas canvas, RectF rect);

		void onRectUserInteractionStart();

		void onRectUserInteractionEnd();
	}

	/**
	 * Touch tolerance in pixels for grabbing an edge, applied on both sides of the edge line and
	 * to the ends of its span. With the left edge at 100, a touch at x=120 grabs it (95 < 100 <
	 * 145).
	 */
	public static final int BORDER_SELECTION_DISTANCE = 25;

	/**
	 * Selection in view coordinates, null until the constructor, a setter or onLayout creates it.
	 * getSelection returns this same object, so changes a caller makes to it act on the selection
	 * directly.
	 */
	RectF _currentSelection;

	/**
	 * Bounding area that the selection is kept inside; onLayout sets it to the full view size when
	 * none was given.
	 */
	RectF _availableSurface;

	ScaleGestureDetector _scaleGestureDetector;

	GestureDetector _gestureDetector;
	Paint _paintOutZone = new Paint();
	Paint _paintSelectInner = new Paint();

	IRectLimitSelectionToolExecutor _limitExecutor;

	RectSelectionToolListener _listener = null;

	/**
	 * Edge flags set in onDown. Two adjacent flags mean a corner is grabbed, and all four false
	 * means a drag moves the whole rectangle.
	 */
	boolean _leftBorderSelected = false;
	boolean _topBorderSelected = false;
	boolean _rightBorderSelected = false;
	boolean _bottomBorderSelected = false;
	/**
	 * Set to hasActiveSelection in onDown, so handles are hidden while the whole rectangle is
	 * dragged; ACTION_UP sets it back to true.
	 */
	boolean _enableHandlesDraw = true;
	boolean _enableBorderTouch = true;
	boolean _enableKeepRatio = false;
	/**
	 * Minimum width and height, and also the handle size, the extra touch margin in onDown and, at
	 * construction only, the dash lengths.
	 */
	private int _minimumRectSize = 32;

	public RectSelectionTool(Context context){
		this(context, null, null, null);
	}

	/**
	 * Both rectangles are copied into RectF. When both are given and overlap, the selection is
	 * pulled inside the surface and shrunk if needed; when they are disjoint, the selection is
	 * dropped so that onLayout later places a centered default.
	 */
	public RectSelectionTool(Context context, Rect availableSurface, Rect defaultSelection, RectSelectionToolListener listener){
		super(context);
		_paintOutZone.setColor(0x99000000);
		_paintSelectInner.setColor(0xBBCCCCCC);
		_paintSelectInner.setStyle(Paint.Style.STROKE);
		// With the default size 32, dashes are about 5.33 on and 7.33 off.
		_paintSelectInner.setPathEffect(new DashPathEffect(new float[]{_minimumRectSize/6f,_minimumRectSize/6f+2}, 0.0f));//effect : minsize/6 + 2
		_scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
		_gestureDetector = new GestureDetector(getContext(), this);
		if(availableSurface != null)
			_availableSurface = new RectF(availableSurface);

		if(defaultSelection != null)
			_currentSelection = new RectF(defaultSelection);

		//Enforce selection to be included in the available surface
		if(defaultSelection != null && availableSurface != null){
			if(RectF.intersects(_availableSurface, _currentSelection))
				boundToAvailableSurface(true);
			else
				_currentSelection = null;
		}

		_listener = listener;
	}

	/**
	 * Pulls the current selection inside the new surface, cropping it where it sticks out. It does
	 * not call invalidate.
	 */
	public void setAvailableSurface(Rect available){
		_availableSurface = new RectF(available);
		boundToAvailableSurface(true);
	}

	public RectF getAvailableSurface(){
		return _availableSurface;
	}

	/**
	 * Unlike the four-float overload, this does not invalidate, and neither overload clamps the
	 * selection to the surface.
	 */
	public void setSelection(Rect selection){
		_currentSelection = new RectF(selection);
	}

	public void setSelection(float left, float top, float right, float bottom){
		if(_currentSelection == null)
			_currentSelection = new RectF();

		_currentSelection.set(left, top, right, bottom);
		invalidate();
	}

	/**
	 * Runs in a fixed order: limit executor, minimum size, maximum size, then position, so the
	 * position step sees the final size. With adjustSizeOfSelection true and keep-ratio off, edges
	 * outside the surface are cut off; otherwise the rectangle is shifted whole.
	 */
	protected void boundToAvailableSurface(boolean adjustSizeOfSelection){
		if(_currentSelection != null && _availableSurface != null){
			//Bound by using the limit executor if any
			applyLimitOnSelectionRect();

			float delta, f;
			// enforce minimum and maximum size
			if(_currentSelection.width() < _minimumRectSize)
			{
				// The growth goes to the grabbed edge: left if the left edge is held, otherwise
				// right. Example: width 20, height 40, minimum 32 gives delta 12 and right += 12;
				// with keep-ratio on, f = (12/20*40)/2 = 12, so the result is 32x64 and the ratio
				// is kept.
				delta = _minimumRectSize - _currentSelection.width();
				f = ((delta / _currentSelection.width()) * _currentSelection.height()) / 2f;
				if(_leftBorderSelected)
				{
					_currentSelection.left -= delta;
					if(_enableKeepRatio)
					{
						_currentSelection.top -= f;
						_currentSelection.bottom += f;
					}
				}
				else
				{
					_currentSelection.right += delta;
					if(_enableKeepRatio)
					{
						_currentSelection.top -= f;
						_currentSelection.bottom += f;
					}
				}
			}

			if(_currentSelection.height() < _minimumRectSize)
			{
				delta = _minimumRectSize - _currentSelection.height();
				f = ((delta / _currentSelection.height()) * _currentSelection.width()) / 2f;
				if(_topBorderSelected)
				{
					_currentSelection.top -= delta;
					if(_enableKeepRatio)
					{
						_currentSelection.left -= f;
						_currentSelection.right += f;
					}
				}
				else
				{
					_currentSelection.bottom += delta;
					if(_enableKeepRatio)
					{
						_currentSelection.left -= f;
						_currentSelection.right += f;
					}
				}
			}

			// delta is negative here, so subtracting it moves left inward, and adding it moves
			// right inward. Width 500 in a 400-wide surface gives delta -100 and a final width of
			// 400. With keep-ratio on, f is negative and the height shrinks by the same
			// proportion.
			if(_currentSelection.width() > _availableSurface.width())
			{
				delta = _availableSurface.width() - _currentSelection.width();
				f = ((delta / _currentSelection.width()) * _currentSelection.height()) / 2f;
				if(_leftBorderSelected)
				{
					_currentSelection.left -= delta;
					if(_enableKeepRatio)
					{
						_currentSelection.top -= f;
						_currentSelection.bottom += f;
					}
				}
				else
				{
					_currentSelection.right += delta;
					if(_enableKeepRatio)
					{
						_currentSelection.top -= f;
						_currentSelection.bottom += f;
					}
				}
			}

			if(_currentSelection.height() > _availableSurface.height())
			{
				delta = _availableSurface.height() - _currentSelection.height();
				f = ((delta / _currentSelection.height()) * _currentSelection.width()) / 2f;
				if(_topBorderSelected)
				{
					_currentSelection.top -= delta;
					if(_enableKeepRatio)
					{
						_currentSelection.left -= f;
						_currentSelection.right += f;
					}
				}
				else
				{
					_currentSelection.bottom += delta;
					if(_enableKeepRatio)
					{
						_currentSelection.left -= f;
						_currentSelection.right += f;
					}
				}
			}

			// Cropping changes the size; the offset branch keeps the size. Keep-ratio always takes
			// the offset branch so that cropping cannot distort the ratio.
			if(adjustSizeOfSelection && !_enableKeepRatio){
				if(_currentSelection.left < _availableSurface.left)
					_currentSelection.left = _availableSurface.left;

				if(_currentSelection.top < _availableSurface.top)
					_currentSelection.top = _availableSurface.top;

				if(_currentSelection.right > _availableSurface.right)
					_currentSelection.right = _availableSurface.right;

				if(_currentSelection.bottom > _availableSurface.bottom)
					_currentSelection.bottom = _availableSurface.bottom;
			}else{
				// The left and top checks run before right and bottom, so if the rectangle is
				// still larger than the surface, the right or bottom correction has the final say.
				// Example: left -10 with surface left 0 shifts the rectangle by +10.
				if(_currentSelection.left < _availableSurface.left){
					_currentSelection.offset(_availableSurface.left - _currentSelection.left, 0);
				}
				if(_currentSelection.top < _availableSurface.top){
					_currentSelection.offset(0, _availableSurface.top - _currentSelection.top);
				}
				if(_currentSelection.right > _availableSurface.right){
					_currentSelection.offset(_availableSurface.right - _currentSelection.right, 0);
				}
				if(_currentSelection.bottom > _availableSurface.bottom){
					_currentSelection.offset(0, _availableSurface.bottom - _currentSelection.bottom);
				}
			}
		}
	}

	/**
	 * Only called from boundToAvailableSurface after its null checks. The executor's result is
	 * copied into the existing selection object.
	 */
	protected void applyLimitOnSelectionRect(){
		if(_limitExecutor != null)
			_currentSelection.set(_limitExecutor.executeApplyLimits(this));
	}

	/**
	 * Keeps the size and recenters on (x, y), then shifts the rectangle back inside the surface
	 * without shrinking it. A 100x60 selection centered at (50,50) becomes (0,20,100,80) before
	 * the shift.
	 */
	protected void setRectCenter(float x, float y){
		float left = x - (_currentSelection.width() / 2);
		float top = y - (_currentSelection.height() / 2);
		float right = left + _currentSelection.width();
		float bottom = top + _currentSelection.height();
		setSelection(left, top, right, bottom);
		boundToAvailableSurface(false);
	}

	public RectF getSelection(){
		return _currentSelection;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		if(_currentSelection == null){
			_currentSelection = new RectF();
			if(_availableSurface == null){
				int cutHalfWidth = ((right - left) / 4);
				int cutHalfHeight = ((bottom - top) / 4);

				_currentSelection.left = cutHalfWidth;
				_currentSelection.right = (right - left) - cutHalfWidth;
				_currentSelection.top = cutHalfHeight;
				_currentSelection.bottom = (bottom - top) - cutHalfHeight;
			}else{
				float cutHalfWidth = (_availableSurface.width() / 4);
				float cutHalfHeight = (_availableSurface.height() / 4);

				_currentSelection.left = _availableSurface.left + cutHalfWidth;
				_currentSelection.right = _availableSurface.right - cutHalfWidth;
				_currentSelection.top = _availableSurface.top + cutHalfHeight;
				_currentSelection.bottom = _availableSurface.bottom - cutHalfHeight;
			}
		}

		if(_availableSurface == null)
			_availableSurface = new RectF(0, 0, right - left, bottom - top);
	}

	/**
	 * Draws the outline, extended one pixel at left and top, then square handles of side
	 * minimumRectSize at corners and edge midpoints. At rest all eight handles show; while an edge
	 * or corner is dragged, only the handle for that edge or corner shows. During a
	 * whole-rectangle move, _enableHandlesDraw hides all of them.
	 */
	public void drawDefaultStyleSelectionAndHandles(Canvas canvas, Paint paintSelectInner){
		canvas.drawRect(_currentSelection.left-1, _currentSelection.top-1, _currentSelection.right, _currentSelection.bottom, paintSelectInner);
		// Integer division happens before the conversion to float, so an odd size rounds down: 33
		// gives 16.
		float bRect = (_minimumRectSize/2);
		boolean drawAllHandles = !hasActiveSelection();
		if (_enableHandlesDraw)
		{
			//Corners
			//top left
			if(drawAllHandles || (_leftBorderSelected && _topBorderSelected))
				canvas.drawRect(_currentSelection.left - bRect, _currentSelection.top - bRect, _currentSelection.left + bRect, _currentSelection.top + bRect, paintSelectInner);

			//Center of edges
			//Top
			if(drawAllHandles || (_topBorderSelected && !_leftBorderSelected && !_rightBorderSelected))
				canvas.drawRect(_currentSelection.left + _currentSelection.width() / 2f - bRect, _currentSelection.top - bRect, _currentSelection.left + _currentSelection.width() / 2f + bRect, _currentSelection.top + bRect, paintSelectInner);

			//top right
			if(drawAllHandles || (_rightBorderSelected && _topBorderSelected))
				canvas.drawRect(_currentSelection.right - bRect, _currentSelection.top - bRect, _currentSelection.right + bRect, _currentSelection.top + bRect, paintSelectInner);

			//left
			if(drawAllHandles || (_leftBorderSelected && !_topBorderSelected && !_bottomBorderSelected))
				canvas.drawRect(_currentSelection.left - bRect, _currentSelection.top + _currentSelection.height() / 2f - bRect, _currentSelection.left + bRect, _currentSelection.top + _currentSelection.height() / 2f + bRect, paintSelectInner);

			//right
			if(drawAllHandles || (_rightBorderSelected && !_topBorderSelected && !_bottomBorderSelected))
				canvas.drawRect(_currentSelection.right - bRect, _currentSelection.top + _currentSelection.height() / 2f - bRect, _currentSelection.right + bRect, _currentSelection.top + _currentSelection.height() / 2f + bRect, paintSelectInner);

			//Corners
			//bottom left
			if(drawAllHandles || (_leftBorderSelected && _bottomBorderSelected))
				canvas.drawRect(_currentSelection.left - bRect, _currentSelection.bottom - bRect, _currentSelection.left + bRect, _currentSelection.bottom + bRect, paintSelectInner);

			//Center of edges
			//bottom
			if(drawAllHandles || (_bottomBorderSelected && !_leftBorderSelected && !_rightBorderSelected))
				canvas.drawRect(_currentSelection.left + _currentSelection.width() / 2f - bRect, _currentSelection.bottom - bRect, _currentSelection.left + _currentSelection.width() / 2f + bRect, _currentSelection.bottom + bRect, paintSelectInner);

			//bottom right
			if(drawAllHandles || (_rightBorderSelected && _bottomBorderSelected))
				canvas.drawRect(_currentSelection.right - bRect, _currentSelection.bottom - bRect, _currentSelection.right + bRect, _currentSelection.bottom + bRect, paintSelectInner);
		}
	}

	public void drawDefaultStyleSelectionAndHandles(Canvas canvas){
		drawDefaultStyleSelectionAndHandles(canvas, _paintSelectInner);
	}

	/**
	 * Paints full-height bands left and right of the selection, then strips above and below
	 * spanning only its width. The four regions never overlap, so translucent paint is applied
	 * once everywhere.
	 */
	public void drawDefaultStyleGreyedZone(Canvas canvas, Paint paint){
		canvas.drawRect(0, 0, _currentSelection.left, canvas.getHeight(), paint);
		canvas.drawRect(_currentSelection.right, 0, canvas.getWidth(), canvas.getHeight(), paint);
		canvas.drawRect(_currentSelection.left, 0, _currentSelection.right, _currentSelection.top, paint);
		canvas.drawRect(_currentSelection.left, _currentSelection.bottom, _currentSelection.right, canvas.getHeight(), paint);
	}

	public void drawDefaultStyleGreyedZone(Canvas canvas){
		drawDefaultStyleGreyedZone(canvas, _paintOutZone);
	}

	/**
	 * Gives the same result as onDraw with no listener: the greyed zone, then the outline and
	 * handles.
	 */
	public void drawDefaultStyle(Canvas canvas){

		drawDefaultStyleGreyedZone(canvas);
		drawDefaultStyleSelectionAndHandles(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Nothing is drawn until a selection exists. A listener may call
		// drawDefaultStyleSelectionAndHandles itself to keep the default look.
		if(_currentSelection != null)
		{
			// Priority of draw
			// 1. Listener
			// 2. Draw Default

			drawDefaultStyleGreyedZone(canvas);
			if(_listener == null)
				drawDefaultStyleSelectionAndHandles(canvas);
			else
				_listener.onSelectionDraw(canvas, _currentSelection);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The scale detector sees every event so it can track pointers, but drags reach the
		// gesture detector only outside a pinch. When they do, its result replaces the scale
		// result.
		boolean processed = _scaleGestureDetector.onTouchEvent(event);
		if(!_scaleGestureDetector.isInProgress())
			processed = _gestureDetector.onTouchEvent(event);

		// For ACTION_DOWN, GestureDetector reports onDown's return value, so the start callback
		// fires only for touches inside the enlarged rectangle.
		if(processed && event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1)
			performRectUserInteractionStart();

		// Clears the grab state for the next gesture and fires the end callback, whether or not a
		// start was reported.
		if(event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1)
		{
			_bottomBorderSelected = false;
			_rightBorderSelected = false;
			_topBorderSelected = false;
			_leftBorderSelected = false;
			_enableHandlesDraw = true;
			invalidate();

			performRectUserInteractionEnd();
		}

		// Returning false for a down event makes Android stop delivering the rest of that gesture
		// to this view, unless the superclass handles it.
		return processed || super.onTouchEvent(event);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		// The scale factor is relative to the previous scale event, so successive calls compound.
		float factor = detector.getScaleFactor();

		applyScaleFactor(factor);

		boundToAvailableSurface(true);
		invalidate();
		return true;
	}

	/**
	 * Insets each side by half the size change, keeping the center fixed. Width 200 at factor 1.1
	 * gives deltaW -20, an inset of -10 per side, and width 220. The cast truncates deltaW before
	 * the integer halving, so a change under 2 pixels gives 0.
	 */
	public void applyScaleFactor(float factor){

		float deltaW = _currentSelection.width() - _currentSelection.width() * factor;
		float deltaH = _currentSelection.height() - _currentSelection.height() * factor;

		_currentSelection.inset((int) deltaW / 2, (int) deltaH / 2);
	}

	/**
	 * Strict bounds, used only by the keep-ratio corner drags, where a step is dropped whole if it
	 * fails. Width 40 with deltaW -10 and minimum 32 gives 30, so the step is rejected.
	 */
	private boolean canDoInset(float deltaW, float deltaH){
		float newWidth, newHeight;
		newWidth = _currentSelection.width() + deltaW;
		newHeight = _currentSelection.height() + deltaH;
		return newWidth > _minimumRectSize && newWidth < _availableSurface.width() && newHeight > _minimumRectSize && newHeight< _availableSurface.height();
	}

	/**
	 * distanceX and distanceY are previous minus current position, so subtracting them makes edges
	 * follow the finger. A whole-rectangle move is shifted back inside the surface; an edge drag
	 * is corrected with cropping.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		boolean processed;
		if(!hasActiveSelection())
		{
			// The int cast drops fractional movement on each event.
			_currentSelection.offset((int) - distanceX, (int) - distanceY);
			boundToAvailableSurface(false);
			invalidate();
			processed = true;
		}
		else
		{
			if (!_enableKeepRatio)
			{
				if(_leftBorderSelected)
					_currentSelection.left -= distanceX;
				if(_rightBorderSelected)
					_currentSelection.right -= distanceX;
				if(_topBorderSelected)
					_currentSelection.top -= distanceY;
				if(_bottomBorderSelected)
					_currentSelection.bottom -= distanceY;
			}
			else
			{ // _enableKeepRatio

				float deltaW, deltaH, f;
				if (_leftBorderSelected && _topBorderSelected)
				{
					// The axis with the greater signed distance uses it directly, and the other
					// axis is derived from the current aspect. For 200x100 with distanceX 10 and
					// distanceY 2: deltaW 10, deltaH 10/200*100 = 5, giving 210x105.
					deltaW = distanceX > distanceY ? distanceX: (distanceY / _currentSelection.height()) * _currentSelection.width();
					deltaH = distanceY > distanceX ? distanceY: (distanceX / _currentSelection.width()) * _currentSelection.height();
					if (canDoInset(deltaW, deltaH)){
						_currentSelection.left -= deltaW;
						_currentSelection.top -= deltaH;
					}
				}
				else if (_rightBorderSelected && _bottomBorderSelected)
				{
					deltaW = distanceX > distanceY ? distanceX: (distanceY / _currentSelection.height()) * _currentSelection.width();
					deltaH = distanceY > distanceX ? distanceY: (distanceX / _currentSelection.width() ) * _currentSelection.height();
					// This corner grows when the distances are negative (finger moving right and
					// down), so the size change passed to the check is the negation.
					if (canDoInset(-deltaW, -deltaH)){
						_currentSelection.right -= deltaW;
						_currentSelection.bottom -= deltaH;
					}
				}
				else if (_leftBorderSelected && _bottomBorderSelected)
				{
					deltaW = distanceX > distanceY ? distanceX: (distanceY / _currentSelection.height()) * _currentSelection.width();
					deltaH = distanceY > distanceX ? distanceY: (distanceX / _currentSelection.width()) * _currentSelection.height();
					// After the sign fix, distanceX > distanceY gives deltaW=|dX| and a negative
					// deltaH, so the corner grows; otherwise both shrink it. For 200x100 with dX 4
					// and dY -6: left -= 4, bottom += 2, giving 204x102.
					deltaW = distanceX > distanceY && deltaW > 0 || distanceX < distanceY && deltaW < 0 ? deltaW :-deltaW;
					deltaH = distanceY > distanceX && deltaH > 0 || distanceY < distanceX && deltaH < 0 ? deltaH :-deltaH;
					if (canDoInset(deltaW, -deltaH)){
						_currentSelection.left -= deltaW;
						_currentSelection.bottom -= deltaH;
					}
				}
				else if (_rightBorderSelected && _topBorderSelected)
				{
					deltaW = distanceX > distanceY ? distanceX: (distanceY / _currentSelection.height()) * _currentSelection.width();
					deltaH = distanceY > distanceX ? distanceY: (distanceX / _currentSelection.width()) * _currentSelection.height();
					// Same sign fix for the top-right corner, where distanceX < distanceY (finger
					// moving right and up) grows the rectangle and the opposite shrinks it.
					deltaW = distanceX > distanceY && deltaW > 0 || distanceX < distanceY && deltaW < 0 ? deltaW :-deltaW;
					deltaH = distanceY > distanceX && deltaH > 0 || distanceY < distanceX && deltaH < 0 ? deltaH :-deltaH;
					if (canDoInset(-deltaW, deltaH)){
						_currentSelection.right -= deltaW;
						_currentSelection.top -= deltaH;
					}
				}
				else if (_leftBorderSelected)
				{
					// The grabbed edge follows the finger, and the other axis changes by half the
					// proportional amount on each side, keeping it centered. For 200x100 with
					// distanceX 10: f 2.5, giving 210x105.
					f = ((distanceX / _currentSelection.width()) * _currentSelection.height() ) / 2;
					_currentSelection.left -= distanceX;
					_currentSelection.top -= f;
					_currentSelection.bottom += f;
				}
				else if (_rightBorderSelected)
				{
					// The right edge grows on a negative distance, so the signs are reversed.
					// distanceX -10 gives f -2.5: right += 10, top -= 2.5, bottom += 2.5.
					f = ((distanceX / _currentSelection.width()) * _currentSelection.height() ) / 2;
					_currentSelection.right -= distanceX;
					_currentSelection.top += f;
					_currentSelection.bottom -= f;
				}
				else if (_topBorderSelected)
				{
					f = ((distanceY / _currentSelection.height()) * _currentSelection.width() ) / 2;
					_currentSelection.top -= distanceY;
					_currentSelection.left -= f;
					_currentSelection.right += f;
				}
				else if (_bottomBorderSelected)
				{
					f = ((distanceY / _currentSelection.height()) * _currentSelection.width() ) / 2;
					_currentSelection.bottom -= distanceY;
					_currentSelection.left += f;
					_currentSelection.right -= f;
				}
			}
			// Keep-ratio drags go through the offset branch of boundToAvailableSurface even though
			// true is passed here.
			boundToAvailableSurface(true);
			invalidate();
			processed = true;
		}
		return processed;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		// Returning true lets the detector deliver onScale for this pinch.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{

	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Near a corner, two flags are set. When the width is under twice the tolerance, both left
		// and right can match the same touch.
		if(_enableBorderTouch){
			_leftBorderSelected = checkDistance(e.getX(), _currentSelection.left) && checkDistanceRange(e.getY(), _currentSelection.top, _currentSelection.bottom);
			_rightBorderSelected = checkDistance(e.getX(), _currentSelection.right) && checkDistanceRange(e.getY(), _currentSelection.top, _currentSelection.bottom);
			_topBorderSelected = checkDistance(e.getY(), _currentSelection.top) && checkDistanceRange(e.getX(), _currentSelection.left, _currentSelection.right);
			_bottomBorderSelected = checkDistance(e.getY(), _currentSelection.bottom) && checkDistanceRange(e.getX(), _currentSelection.left, _currentSelection.right);
		}
		_enableHandlesDraw = hasActiveSelection();

		// Temporarily enlarges the selection by minimumRectSize on each side for the hit test,
		// then restores it. Touches beyond that margin are not handled.
		_currentSelection.inset( - _minimumRectSize, - _minimumRectSize);
		boolean isHandled = _currentSelection.contains((int) e.getX(), (int) e.getY());
		_currentSelection.inset(_minimumRectSize, _minimumRectSize);
		return isHandled;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Flings are ignored, so a release gives no momentum movement.
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	/**
	 * Reports whether any edge is grabbed, not whether a selection exists.
	 */
	public boolean hasActiveSelection()
	{
		return _leftBorderSelected || _topBorderSelected || _rightBorderSelected || _bottomBorderSelected;
	}

	/**
	 * The comparison is strict: with an edge at 100, a touch at 125 is not within tolerance.
	 */
	private boolean checkDistance(float eventAxis, float selectionAxis)
	{
		// true when the event lies within the border tolerance of the given line
		return eventAxis - BORDER_SELECTION_DISTANCE < selectionAxis && eventAxis + BORDER_SELECTION_DISTANCE > selectionAxis;
	}

	/**
	 * With top 50 and bottom 150, y=30 passes, and y=175 fails because 175 < 175 is false.
	 */
	private boolean checkDistanceRange(float eventAxis, float start, float stop)
	{
		// true when the event lies within [start, stop] widened by the border tolerance
		return eventAxis > start - BORDER_SELECTION_DISTANCE && eventAxis < stop + BORDER_SELECTION_DISTANCE;
	}

	private void performRectUserInteractionStart()
	{
		if(_listener != null)
			_listener.onRectUserInteractionStart();
	}

	private void performRectUserInteractionEnd()
	{
		if(_listener != null)
			_listener.onRectUserInteractionEnd();
	}

	/**
	 * These getters expose the flags set in onDown, for example to a limit executor, which
	 * receives this tool.
	 */
	public boolean isLeftBorderSelected(){
		return _leftBorderSelected;
	}

	public boolean isTopBorderSelected(){
		return _topBorderSelected;
	}

	public boolean isRightBorderSelected(){
		return _rightBorderSelected;
	}

	public boolean isBottomBorderSelected(){
		return _bottomBorderSelected;
	}

	public IRectLimitSelectionToolExecutor getLimitExecutor()
	{
		return _limitExecutor;
	}

	/**
	 * The executor takes effect at the next boundToAvailableSurface call; nothing is re-clamped
	 * here.
	 */
	public void setLimitExecutor(IRectLimitSelectionToolExecutor limitExecutor)
	{
		_limitExecutor = limitExecutor;
	}

	/**
	 * Takes effect at the next redraw; this does not invalidate.
	 */
	public void setOutPaintingZoneColor(int color)
	{
		_paintOutZone.setColor(color);
	}

	public boolean isEnableBorderTouch()
	{
		return _enableBorderTouch;
	}

	/**
	 * When disabled, onDown leaves the flags as ACTION_UP cleared them, so every drag moves the
	 * whole rectangle.
	 */
	public void setEnableBorderTouch(boolean enableBorderTouch)
	{
		_enableBorderTouch = enableBorderTouch;
	}

	public int getMinimumRectSize() {
		return _minimumRectSize;
	}

	/**
	 * Changes the minimum size, the handle size and the onDown margin, but not the dash pattern
	 * built in the constructor; nothing is re-clamped.
	 */
	public void setMinimumRectSize(int minSize)
	{
		_minimumRectSize = minSize;
	}

	/**
	 * Also makes boundToAvailableSurface shift the selection instead of cropping it.
	 */
	public void setEnableKeepRatio(boolean enable)
	{
		_enableKeepRatio = enable;
	} 
}
