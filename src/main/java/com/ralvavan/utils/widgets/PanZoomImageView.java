/*
 * Adds pinch zoom, drag panning, fling and scrollbars to the inherited cropping image view. Touch
 * events go to either the scale detector or the gesture detector. Their callbacks change
 * _moveMatrix, which setImageMatrix multiplies after the base matrix, so every pan and zoom sits
 * on top of the fitted image. Each move first passes through the applyLimit methods, which clamp
 * it so the image cannot leave an empty gap inside the view and which update the scrollbar
 * positions. A fling replays eased offsets from AnimationMultiple through the same move path.
 */
package com.ralvavan.utils.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvavan.easing.Easing;
import com.ralvavan.tasks.Debug;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

@SuppressLint("NewApi")
public class PanZoomImageView extends CropImageView implements ScaleGestureDetector.OnScaleGestureListener,
		GestureDetector.OnGestureListener, AnimationMultiple.AnimationMultipleListener,
		GestureDetector.OnDoubleTapListener
{

	/**
	 * Zoom relative to the fitted size; 1 means unzoomed, and the zoom is clamped between 1 and
	 * getMaxScale().
	 */
	protected float _scale = 1.0f;
	private float _translateX = 0.0f;
	private float _translateY = 0.0f;
	protected float maxScale = 5f;

	public interface OnDoubleTapListener
	{
		public void onDoubleTap();
	}

	OnDoubleTapListener doubleTapList = null;

	float lastX = 0f;
	float lastY = 0f;

	/**
	 * Scale gestures receive only events with more than one pointer, and the gesture detector
	 * receives only single-pointer events.
	 */
	protected ScaleGestureDetector _scaleDetector = null;
	protected GestureDetector _gestureDetector = null;
	private float[] finalMatrixValues;
	/**
	 * Set when a pinch ends so that onScroll ignores the first single-pointer event after it,
	 * which stops a leftover finger from panning the image.
	 */
	private boolean _isScaleEnded;

	/**
	 * The user's pan and zoom, kept apart from the base matrix the superclass supplies.
	 */
	protected Matrix _moveMatrix;
	protected Matrix _finalMatrix;

	private RectF imgRect;
	private RectF tmpRect1;
	private RectF tmpRect2;
	protected RectF _visibleRectF;

	private Drawable.Callback _scrollbarCallback;

	private ScrollBarDrawable _horizontalScrollBar;
	private ScrollBarDrawable _verticalScrollBar;

	private AnimationMultiple _animationFlingSnap;
	private float[] _animFromXY;
	private float[] _animToXY;
	private float[] _animDefaultValues;

	public PanZoomImageView(Context context)
	{
		super(context);

		_scaleDetector = new ScaleGestureDetector(getContext(), this);
		_gestureDetector = new GestureDetector(getContext(), this);
		_gestureDetector.setOnDoubleTapListener(this);

		finalMatrixValues = new float[9];
		_isScaleEnded = false;

		_moveMatrix = new Matrix();
		_finalMatrix = new Matrix();

		imgRect = new RectF();
		tmpRect1 = new RectF();
		tmpRect2 = new RectF();

		_visibleRectF = new RectF(0, 0, 0, 0);

		// Passes scrollbar invalidations on to this view; requests to schedule or unschedule are
		// ignored.
		_scrollbarCallback = new Drawable.Callback()
		{

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what)
			{
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when)
			{
			}

			@Override
			public void invalidateDrawable(Drawable who)
			{
				PanZoomImageView.this.invalidate();
			}
		};

		_horizontalScrollBar = new ScrollBarDrawable(getContext(), false);
		_horizontalScrollBar.shownAtStart(false);
		_horizontalScrollBar.setCallback(_scrollbarCallback);
		_verticalScrollBar = new ScrollBarDrawable(getContext(), true);
		_verticalScrollBar.shownAtStart(false);
		_verticalScrollBar.setCallback(_scrollbarCallback);

		_animationFlingSnap = new AnimationMultiple();
		_animationFlingSnap.addAnimationMultipleListener(this);
		_animationFlingSnap.setAnimationEasing(Easing.QUADRATIC_OUT);
		_animFromXY = new float[] { 0f, 0f };
		_animToXY = new float[2];
		_animDefaultValues = new float[] { 0f, 0f };

		// The scale type is fixed to FIT_CENTER; the override of setScaleType below ignores its
		// argument for the same reason.
		super.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public void setScrollBarDrawStyle(int scrollBarStyle)
	{
		_horizontalScrollBar.setStyle(scrollBarStyle);
		_verticalScrollBar.setStyle(scrollBarStyle);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{

		// The pan and zoom are cleared before the superclass reacts, because the old offsets do
		// not match the new screen size.
		resetPanZoom();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		if (_horizontalScrollBar != null)
		{
			_horizontalScrollBar.setMaxRight(getWidth());
			_horizontalScrollBar.setMaxBottom(getHeight());
		}

		if (_verticalScrollBar != null)
		{
			_verticalScrollBar.setMaxRight(getWidth());
			_verticalScrollBar.setMaxBottom(getHeight());
		}

		resetPanZoom();
	}

	public void resetPanZoom()
	{
		_scale = 1.0f;
		_translateX = 0.0f;
		_translateY = 0.0f;

		_moveMatrix.reset();
		applyTransform();

		// At scale 1 the scrollbars are sized to the fitted image size.
		computeScrollbarZoom(0, 0, _fitImgWidth, _fitImgHeight, false);
	}

	@Override
	public void setImageMatrix(Matrix matrix)
	{
		// Applies the incoming matrix first and then _moveMatrix, so the pan and zoom act in view
		// coordinates.
		_finalMatrix.reset();
		_finalMatrix.postConcat(matrix);
		_finalMatrix.postConcat(_moveMatrix);
		super.setImageMatrix(_finalMatrix);
	}

	protected RectF getVisibleRect()
	{
		_finalMatrix.getValues(finalMatrixValues);

		// Values 0 and 4 are the scale and values 2 and 5 the translation; the view size divided
		// by the scale gives the visible size in image pixels. With a 1000 px view, scale 2, a
		// translation of -400 and an 800 px wide image, visibleW = min(800, 500) = 500 and the
		// left edge is 200.
		float visibleW = Math.min(_imgWidth, getWidth() * 1f / finalMatrixValues[0]);
		float visibleH = Math.min(_imgHeight, getHeight() * 1f / finalMatrixValues[4]);

		float translateX = 0f;
		float translateY = 0f;

		if (visibleW != _imgWidth)
		{
			translateX -= finalMatrixValues[2] * 1f / finalMatrixValues[0];
		}

		if (visibleH != _imgHeight)
		{
			translateY -= finalMatrixValues[5] * 1f / finalMatrixValues[4];
		}

		_visibleRectF.set(translateX, translateY, translateX + visibleW, translateY + visibleH);

		return _visibleRectF;
	}

	public boolean setScaleFactor(float scaleFactor, float cx, float cy)
	{

		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = manager.getDefaultDisplay().getWidth();
		int screenHeight = manager.getDefaultDisplay().getHeight();

		float ratioScreen = screenWidth * 1.f / screenHeight;
		float ratioImg = _imgWidth * 1.f / _imgHeight;

		// Fit img cas par cas...
		float maxScaleApplied = getMaxScale();

		// The first case snaps back to scale 1 when shrinking would leave the image no larger than
		// the screen along its limiting side, with a factor of 1/_scale. The next two cases cap
		// the zoom at getMaxScale(): with _scale 2, a max of 5 and a factor of 3, the factor
		// becomes 2.5 and _scale ends at 5.
		if (scaleFactor <= 1
				&& ((ratioImg >= ratioScreen && _fitImgWidth * _scale * scaleFactor <= screenWidth) || (ratioImg <= ratioScreen && _fitImgHeight
						* _scale * scaleFactor * scaleFactor <= screenHeight)))
			scaleFactor = 1 / _scale;
		else if (scaleFactor >= 1 && ratioImg >= ratioScreen && _fitImgWidth * _scale * scaleFactor >= _fitImgWidth * maxScaleApplied)
			scaleFactor = maxScaleApplied / _scale;
		else if (scaleFactor >= 1 && ratioImg <= ratioScreen && _fitImgHeight * _scale * scaleFactor >= _fitImgHeight * maxScaleApplied)
			scaleFactor = maxScaleApplied / _scale;

		_scale *= scaleFactor;

		if (_scale == 1.0f)
			resetPanZoom();
		else
		{
			// When the zoomed image is smaller than the view along an axis, the zoom is centered
			// on that axis so the image stays centered.
			if (_fitImgWidth * _scale < getWidth())
			{
				cx = getWidth() / 2f;
			}
			if (_fitImgHeight * _scale < getHeight())
			{
				cy = getHeight() / 2f;
			}
			// Translating to the focus, scaling, then translating back keeps the focus point fixed
			// on screen.
			_moveMatrix.postTranslate(-cx, -cy);
			_moveMatrix.postScale(scaleFactor, scaleFactor);
			_moveMatrix.postTranslate(cx, cy);
		}

		// Zooming around an off-center point can uncover an edge, so the image is pushed back to
		// the view's borders.
		applLimitYX();

		applyTransform();

		return true;
	}

	public void setScale(float scale)
	{
		float scaleFactor = scale / _scale;
		setScaleFactor(scaleFactor, 0, 0);
	}

	@Override
	protected void applyTransform()
	{
		super.applyTransform();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = false;

		// A pinch sends its events only to the scale detector, so a drag cannot pan the image
		// during the pinch.
		if (event.getPointerCount() > 1)
			handled |= _scaleDetector.onTouchEvent(event);
		else if (event.getPointerCount() == 1)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
				handled |= onUp();
			handled |= _gestureDetector.onTouchEvent(event);

			// Cleared after the gesture detector has run, so only the event that follows a pinch
			// is skipped by onScroll.
			if (_isScaleEnded)
				_isScaleEnded = false;
		}

		return super.onTouchEvent(event) || handled;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Touching the image stops a fling that is still running.
		stopAnimationFling();
		return true;
	}

	protected boolean onUp()
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		startAnimationFling(velocityX, velocityY);
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		boolean handled = false;

		if (!_isScaleEnded)
		{
			if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1)
			{
				// The detector reports how far the finger moved since the last event, so the sign
				// is flipped to make the image follow the finger.
				move(-distanceX, -distanceY);
				applyTransform();
				handled = true;
			}
		}

		return handled;
	}

	public void setOnDoubleTapListener(OnDoubleTapListener doucleTapListener)
	{
		this.doubleTapList = doucleTapListener;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		if (doubleTapList != null)
			doubleTapList.onDoubleTap();

		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return false;
	}

	protected void move(float dx, float dy)
	{
		// Both axes are clamped before anything changes, and the running totals and the matrix
		// take only the allowed amounts.
		final float translateX = applyLimitX(dx);
		final float translateY = applyLimitY(dy);

		_translateX += translateX;
		_translateY += translateY;

		_moveMatrix.postTranslate(translateX, translateY);
	}

	protected float applyLimitX(float dx)
	{
		float translateX = dx;
		// LIMITS
		imgRect.set(0, 0, _imgWidth, _imgHeight);
		tmpRect1.setEmpty();
		// The image bounds are mapped through the crop matrix and then through _moveMatrix to find
		// where the image now sits on screen.
		_currentCropMatrix.mapRect(tmpRect1, imgRect);
		tmpRect2.setEmpty();
		_moveMatrix.mapRect(tmpRect2, tmpRect1);
		// With a 1000 px view and an image from -100 to 1900, a drag of +300 would give a left
		// edge of 200, so it is cut to +100; an image no wider than the view cannot be panned.
		if (tmpRect2.width() > getWidth())
		{
			if (tmpRect2.left + translateX > 0)
			{
				translateX = -tmpRect2.left;
			}
			else if (tmpRect2.right + translateX < getWidth())
			{
				translateX = getWidth() - tmpRect2.right;
			}
		}
		else
		{
			translateX = 0;
		}

		final float leftPos = tmpRect2.left + translateX;
		setHorizontalScrollBarPosition(leftPos, tmpRect2.width(), true);

		return translateX;
	}

	protected float applyLimitY(float dy)
	{
		float translateY = dy;

		// LIMITS
		imgRect.set(0, 0, _imgWidth, _imgHeight);
		tmpRect1.setEmpty();
		_currentCropMatrix.mapRect(tmpRect1, imgRect);
		tmpRect2.setEmpty();
		_moveMatrix.mapRect(tmpRect2, tmpRect1);
		if (tmpRect2.height() > getHeight())
		{
			if (tmpRect2.top + translateY > 0)
			{
				translateY = -tmpRect2.top;
			}
			else if (tmpRect2.bottom + translateY < getHeight())
			{
				translateY = getHeight() - tmpRect2.bottom;
			}
		}
		else
		{
			translateY = 0;
		}

		final float yPos = tmpRect2.top + translateY;
		setVerticalScrollBarPosition(yPos, tmpRect2.height(), true);

		return translateY;

	}

	private void applLimitYX()
	{
		// Same bounds as in applyLimitX and applyLimitY, but the edges are corrected at once
		// without a requested offset; it is used after a zoom.
		imgRect.set(0, 0, _imgWidth, _imgHeight);
		tmpRect1.setEmpty();
		_currentCropMatrix.mapRect(tmpRect1, imgRect);
		tmpRect2.setEmpty();
		_moveMatrix.mapRect(tmpRect2, tmpRect1);
		if (tmpRect2.width() > getWidth())
		{
			if (tmpRect2.left > 0)
			{
				_moveMatrix.postTranslate(-tmpRect2.left, 0);
			}
			else if (tmpRect2.right < getWidth())
			{
				_moveMatrix.postTranslate(getWidth() - tmpRect2.right, 0);
			}
		}

		if (tmpRect2.height() > getHeight())
		{
			if (tmpRect2.top > 0)
			{
				_moveMatrix.postTranslate(0, -tmpRect2.top);
			}
			else if (tmpRect2.bottom < getHeight())
			{
				_moveMatrix.postTranslate(0, getHeight() - tmpRect2.bottom);
			}

		}

		// The sizes come from the bounds before the correction was applied.
		computeScrollbarZoom(tmpRect2.left, tmpRect2.top, tmpRect2.width(), tmpRect2.height(), true);
	}

	private void computeScrollbarZoom(float left, float top, float width, float height, boolean show)
	{
		// A 1000 px view showing 2000 px of image gives a ratio of 0.5 and a thumb of 500 px.
		float hRelSize = getWidth() * 1f / width;
		_horizontalScrollBar.setSize((int) (getWidth() * hRelSize + 0.5f));

		float vRelSize = getHeight() * 1f / height;
		_verticalScrollBar.setSize((int) (getHeight() * vRelSize + 0.5f));

		setVerticalScrollBarPosition(top, height, show);
		setHorizontalScrollBarPosition(left, width, show);
	}

	public void setHorizontalScrollBarPosition(float leftPos, float width, boolean show)
	{
		// A position at or right of 0 leaves the bar unchanged. Otherwise the scrolled fraction is
		// the offset over the largest possible offset: with a 2000 px image, a 1000 px view and a
		// left edge of -500, it is 0.5.
		if (leftPos < 0)
		{
			final int maxTranslateX = (int) (width - getWidth());
			final float hPos = -leftPos * 1f / maxTranslateX;
			_horizontalScrollBar.setCurrentValue(hPos, show);
		}
	}

	public void setVerticalScrollBarPosition(float yPos, float height, boolean show)
	{
		if (yPos < 0)
		{
			final int maxTranslateY = (int) (height - getHeight());
			final float vPos = -yPos * 1f / maxTranslateY;
			_verticalScrollBar.setCurrentValue(vPos, show);
		}
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType)
	{
		if (Debug.LOGENABLED)
			Log.w("PanZoomIV", " ImageView setScaleType warning :  scale type does'nt apply to PanZoomImageView");
		super.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		// onScaleBegin and onScaleEnd also apply the detector's current factor, so every scale
		// event is used.
		setScaleFactor(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());

		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		setScaleFactor(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		setScaleFactor(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		_isScaleEnded = true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Save and restore undo any canvas changes from the superclass drawing before the
		// scrollbars are drawn in view coordinates.
		canvas.save();

		super.onDraw(canvas);
		canvas.restore();

		drawScrollBars(canvas);
	}

	protected void drawScrollBars(Canvas c)
	{
		_verticalScrollBar.draw(c);
		_horizontalScrollBar.draw(c);
	}

	public void startAnimationFling(float velocityX, float velocityY)
	{
		// lastX and lastY are reset because the animation starts again from (0, 0).
		stopAnimationFling();

		lastX = 0;
		lastY = 0;
		// A fling at 1000 px/s moves the image 300 px in all, eased over 750 ms.
		final float ANIM_VELOCITY_ATTENUATION = 0.3f;
		_animToXY[0] = velocityX * ANIM_VELOCITY_ATTENUATION;
		_animToXY[1] = velocityY * ANIM_VELOCITY_ATTENUATION;
		_animationFlingSnap.startAnimation(_animFromXY, _animToXY, _animDefaultValues, 750);
	}

	public void stopAnimationFling()
	{
		if (_animationFlingSnap != null && _animationFlingSnap.isAnimationRunning())
			_animationFlingSnap.stopAnimation();
	}

	public float getMaxScale()
	{
		return maxScale;
	}

	public void setMaxScale(float maxScale)
	{
		this.maxScale = maxScale;
	}

	@Override
	public void onAnimationMultipleStarted(Object sender)
	{
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values)
	{
		// XY
		float finalX = values[0] - lastX;
		float finalY = values[1] - lastY;
		move(finalX, finalY);

		applyTransform();
		lastX = values[0];
		lastY = values[1];
	}

	@Override
	public void onAnimationMultipleEnded(Object sender)
	{
		lastX = 0;
		lastY = 0;
	}

	@Override
	public void onAnimationMultipleStopped(Object sender)
	{
	}

}
