/*
 * Animates the visible crop of the image, which is the relative content rect inherited from
 * CropImageView, from a start frame to an end frame over _duration seconds along an easing curve.
 * Frames hold fractions of the image size. One of the init methods must first fill both frames,
 * and each of them needs the image size. startDelayedAnimation posts animRunnable after _delay
 * seconds. startAnimation records the start time and calls anim, which sets the interpolated rect
 * and posts applyTransformRunable. That runnable applies the transform and calls anim again until
 * the duration elapses. The stop methods cancel pending posts and leave the rect at the end, start
 * or current frame.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.SafeHandler;

/**
 * Imageview that is initialised with a zoom and dezoom animation. <br>
 * The position and zoom of the ken burns animation are set via coords in valued %form . <br>
 */
public class KenBurnsImageView extends CropImageView {

	/**
	 * animation ended
	 */
	private static final int ANIM_STATE_AFTER = 2;
	/**
	 * not started
	 */
	private static final int ANIM_STATE_BEFORE = 0;
	/**
	 * animation running
	 */
	private static final int ANIM_STATE_RUNNING = 1;
	/**
	 * compute some zoom on the image
	 */
	public static int FIT_MODE_FILL = 1100;

	/**
	 * try to fit the image without any cropping effect
	 */
	public static int FIT_MODE_FIT = 1101;

	/**
	 * Moves BEFORE to RUNNING to AFTER. reinit and reset return it to BEFORE.
	 */
	private int _animationState = ANIM_STATE_BEFORE;

	/**
	 * Wall-clock milliseconds at start, or 0 when not running.
	 */
	private long _animationStartTime = 0;

	/**
	 * Relative start frame. setRelativeContentRect also writes it, and initWithAmplitude reads it.
	 */
	protected RectF _startFrame = new RectF();

	protected RectF _endFrame = new RectF();

	/**
	 * Reused by interpolatePosition on every frame; anim copies its values into
	 * _relativeContentRect.
	 */
	protected RectF _tmpRect = new RectF();

	/**
	 * Only read by initWithAmplitude, to choose how the end frame is derived; separate from the
	 * inherited _fitMode.
	 */
	protected int _kenFitMode = FIT_MODE_FILL;

	/**
	 * Fraction by which the end frame grows or shrinks; initWithAmplitude clamps negatives to 0.
	 */
	protected float _amplitude;

	protected Easing _curve;

	/**
	 * Both are in seconds and are multiplied by 1000 wherever they are used.
	 */
	protected float _delay;
	protected float _duration;
	/**
	 * Used once in onSizeChanged and then cleared, so later resizes do not restart the animation.
	 */
	private boolean _autoStart = false;

	/**
	 * Milliseconds the last onDraw took; subtracted from the 30 ms frame interval in anim.
	 */
	private long _drawDelay = 0;

	/**
	 * Deferred end-frame computation, run and dropped on the next onSizeChanged.
	 */
	private Runnable _initRunnable = null;

	public KenBurnsImageView(Context context) {
		super(context);
		// Defaults: the inherited fit is FILL, the curve is quadratic in-out, there is no delay,
		// and the duration is 10 seconds.
		_fitMode = Matrix.ScaleToFit.FILL;
		_curve = Easing.QUADRATIC_IN_OUT;
		_delay = 0.0f;
		_duration = 10f;
	}

	/**
	 * Computes the end frame from the current start frame. If the view has no size yet, the computation is deferred until its size is known.
	 * 
	 * @param amplitude
	 *            frame computed for the end of the ken burns animation is the start frame scaled with the
	 *            amplitude. Permits the image the do a zooming effect at a random position in the startRect.
	 */
	public void initWithAmplitude(final float amplitude) {

		if (getWidth() > 0 && getHeight() > 0) {
			initWithAmplitude(_startFrame, amplitude);
		} else {
			// Only the latest deferred request is kept. The runnable re-checks the view and image
			// sizes and silently skips if either is still zero, instead of throwing.
			_initRunnable = new Runnable() {

				@Override
				public void run() {
					if (getWidth() > 0 && getHeight() > 0 && _imgWidth != 0 && _imgHeight != 0) {
						initWithAmplitude(_startFrame, amplitude);
					}
				}
			};
		}
	}

	/**
	 * Throws if the start frame is empty or the image size is unknown. It copies the start frame
	 * into the displayed rect, then derives _endFrame.
	 */
	private void initWithAmplitude(RectF startRelFrame, float ampl) {
		if (startRelFrame == null || startRelFrame.isEmpty()) {
			throw new IllegalStateException(" Must setRelativeScaleFrame !");
		}

		if (_imgWidth == 0 || _imgHeight == 0) {
			throw new IllegalStateException(" can't init kenburns without knowing img size, please set ImagBitmap before !");
		}

		_relativeContentRect.set(startRelFrame);

		if (ampl <= 0f) {
			ampl = 0f;
		}
		_amplitude = ampl;
		// For a 300x100 image this gives 3.0.
		float imgRatio = _imgWidth / (_imgHeight * 1f);
		if (getHeight() == 0) {
			// nothing can be computed without a height

		} else {
			float cellRatio = getWidth() / (getHeight() * 1f);
			if (_kenFitMode == FIT_MODE_FILL) {
				// Width of the image scaled to cover the view. For a 400x200 view (ratio 2) and a
				// 3.0 image, it is 200 * 3 = 600.
				float minWidth = Float.valueOf((imgRatio >= cellRatio) ? getHeight() * imgRatio : getWidth());
				// By default the end frame is the start frame enlarged by 1 + amplitude.
				float endWidth = startRelFrame.width() * (1 + _amplitude);
				float endHeight = startRelFrame.height() * (1 + _amplitude);
				// Random offset within plus or minus amplitude times width. For left 0, width 1
				// and amplitude 0.2 this gives [-0.2, 0.2], and the next lines clamp it to [-0.2,
				// 0].
				float endX = (float) (startRelFrame.left + startRelFrame.width() * _amplitude * (Math.random() * 2 - 1));
				float endY = (float) (startRelFrame.top + startRelFrame.height() * _amplitude * (Math.random() * 2 - 1));
				endX = Math.min(0, endX);
				endY = Math.min(0, endY);
				// About 80% of the time the end frame shrinks instead, but only if the reduced
				// view width still reaches minWidth. In the example, 400 * 0.8 = 320 < 600, so the
				// branch is skipped.
				if (Math.random() > .2 && getWidth() * (1 - _amplitude) >= minWidth) {
					endWidth = startRelFrame.width() * (1 - _amplitude);
					endHeight = startRelFrame.height() * (1 - _amplitude);
					// Takes the larger of the leftover width and a random shift, then clamps it to
					// at most 0. For width 1, left 0 and amplitude 0.2 this gives max(0.2, up to
					// 0.2), clamped to 0.
					endX = (float) Math.max(startRelFrame.width() - endWidth, startRelFrame.left + startRelFrame.width() * _amplitude
							* Math.random());
					endX = Math.min(0, endX);
					endY = (float) Math.max(startRelFrame.height() - endHeight, startRelFrame.top + startRelFrame.height() * _amplitude
							* Math.random());
					endY = Math.min(0, endY);
				}
				// Stored as origin plus size.
				_endFrame.left = endX;
				_endFrame.top = endY;
				_endFrame.right = endX + endWidth;
				_endFrame.bottom = endY + endHeight;

			} else {

				// Shrinked frame centered in the start frame
				_endFrame.left = Math.max(0, (startRelFrame.left + (startRelFrame.width() * _amplitude) / 2));
				// The end frame is shrunk by 1 - amplitude and moved inward by half the amplitude,
				// with the origin clamped to at least 0. For a start frame of (0,0,1,1) at 0.2
				// this gives left 0.1 and right 0.9.
				_endFrame.top = Math.max(0, (startRelFrame.top + (startRelFrame.height() * _amplitude) / 2));
				_endFrame.right = _endFrame.left + (startRelFrame.width() * (1 - _amplitude));
				_endFrame.bottom = _endFrame.top + (startRelFrame.height() * (1 - _amplitude));

				// Width the fitted image occupies in the view: the full view width when the image
				// is relatively wider, otherwise the height times the image ratio.
				float controlW = (imgRatio >= cellRatio) ? getWidth() : getHeight() * imgRatio;

				// About 80% of the time, when the test passes, the end frame instead grows by 1 +
				// amplitude, centred on the start frame.
				if (Math.random() > .2 && getWidth() * (1 + _amplitude) <= controlW) {

					// Set the x at beginning
					_endFrame.left = startRelFrame.left - (startRelFrame.width() * _amplitude) / 2;
					// Set the y at beginning
					_endFrame.top = startRelFrame.top - (startRelFrame.height() * _amplitude) / 2;

					// Get the destination
					float endWidth = startRelFrame.width() * (1 + _amplitude);
					float endHeight = startRelFrame.height() * (1 + _amplitude);

					_endFrame.right = _endFrame.left + endWidth;
					_endFrame.bottom = _endFrame.top + endHeight;

				}

			}

			applyTransform();
		}
	}

	/**
	 * Converts pixel frames into relative frames by dividing by the image size. For a 1000x500
	 * image, (0,0,500,250) becomes (0,0,0.5,0.5). The displayed rect starts at the start frame,
	 * and _amplitude is left unchanged.
	 */
	public void initWithStartEndFrames(RectF startAbsFrame, RectF endAbsFrame) {

		if (_imgWidth == 0 || _imgHeight == 0) {
			throw new IllegalStateException(" can't init kenburns without knowing img size, please set ImagBitmap before !");
		}

		_startFrame.left = startAbsFrame.left * (1f / _imgWidth);
		_startFrame.top = startAbsFrame.top * (1f / _imgHeight);
		_startFrame.right = startAbsFrame.right * (1f / _imgWidth);
		_startFrame.bottom = startAbsFrame.bottom * (1f / _imgHeight);

		_endFrame.left = endAbsFrame.left * (1f / _imgWidth);
		_endFrame.top = endAbsFrame.top * (1f / _imgHeight);
		_endFrame.right = endAbsFrame.right * (1f / _imgWidth);
		_endFrame.bottom = endAbsFrame.bottom * (1f / _imgHeight);

		_relativeContentRect.set(_startFrame);
		applyTransform();
	}

	/**
	 * @param startRelFrame
	 *            frame with vales between O & 1. the image will be "cropped" with the fill mecanism situated inside this rect, considered as 100%
	 *            width and heigth.
	 * @param endRelFrame
	 *            frame with values between 0 & 1 reached at the end of the animation.
	 * @param positionOfImgInRect
	 *            not used.
	 */
	public void initWithStartEndRelativeFrames(RectF startRelFrame, RectF endRelFrame, boolean positionOfImgInRect) {

		if (_imgWidth == 0 || _imgHeight == 0) {
			throw new IllegalStateException(" can't init kenburns without knowing img size, please set ImagBitmap before !");
		}
		// Frames are copied as given. The amplitude becomes 0 and the third argument is ignored.
		_amplitude = 0;

		_startFrame.set(startRelFrame);
		_relativeContentRect.set(_startFrame);
		_endFrame.set(endRelFrame);

		applyTransform();
	}

	/**
	 * Has an effect only if it is called before initWithAmplitude.
	 */
	public void setFitMode(int fitMode) {
		_kenFitMode = fitMode;
	}

	public int getAnimationState() {
		return _animationState;
	}

	public void setAnimationState(int animationState) {
		_animationState = animationState;
	}

	/**
	 * Both frames need a positive width and height. A freshly built view has all-zero frames, so
	 * it is not ready.
	 */
	public boolean isKenBurnsReady() {
		if (_startFrame != null && (!isRectEmptyWithRalvavanDefinition(_startFrame)) && _endFrame != null
				&& (!isRectEmptyWithRalvavanDefinition(_endFrame))) {
			return true;
		}
		return false;
	};

	private boolean isRectEmptyWithRalvavanDefinition(RectF rect) {
		if ((rect.right - rect.left <= 0) || (rect.bottom - rect.top <= 0)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The deferred init runs once, before super.onSizeChanged, and is then cleared.
		if (_initRunnable != null) {
			_initRunnable.run();
			_initRunnable = null;
		}
		super.onSizeChanged(w, h, oldw, oldh);
		// Auto-start fires only once the frames are ready, and only once.
		if (isKenBurnsReady() && _autoStart) {
			startDelayedAnimation();
			_autoStart = false;
		}
	}

	@Override
	public void setRelativeContentRect(RectF relativeContentRect) {
		super.setRelativeContentRect(relativeContentRect);
		// Also becomes the start frame that initWithAmplitude builds on.
		_startFrame.set(relativeContentRect);
	}

	public boolean isAnimationRunning() {
		return _animationState == ANIM_STATE_RUNNING;
	}

	/**
	 * call start anim after delay specified via {@link #setDelay(float)} verify that you already call {@link #initWithAmplitude(float)}or
	 * {@link #initWithStartEndFrames(RectF, RectF)}
	 */
	public void startDelayedAnimation() {
		// Throws when the frames are not ready, whereas startAnimation only logs in that case.
		if (!isKenBurnsReady()) {
			throw new IllegalStateException(" you have to call initwithAmplitude  OR setEndfram/startFrame");
		}
		// Seconds are converted to milliseconds, so a delay of 1.5 posts after 1500 ms.
		_handler.postDelayed(animRunnable, (long) (_delay * 1000));
	}

	/**
	 * Kept as a field so the stop methods can remove it from the handler.
	 */
	Runnable animRunnable = new Runnable() {

		@Override
		public void run() {
			startAnimation();
		}
	};

	/**
	 * A second call while running is ignored. Only the first anim call happens here; anim then
	 * schedules each later frame itself.
	 */
	public void startAnimation() {
		if (_animationState == ANIM_STATE_RUNNING) {
			// already launched
			return;
		}

		if (!isKenBurnsReady()) {
			Log.e("KenBurnsImageView", " startAnimation() you have to call initwithAmplitude  OR setEndfram/startFrame");
			return;
		}
		_animationStartTime = System.currentTimeMillis();
		_animationState = ANIM_STATE_RUNNING;
		anim();
	}

	/**
	 * display endposition
	 */
	public void stopAnimationWithFill() {
		// Like the other stops, a pending delayed start is removed here.
		_handler.removeCallbacks(applyTransformRunable);
		_handler.removeCallbacks(animRunnable);
		// The state is set to AFTER before applyTransform so the layer switches back to hardware.
		// The rect then jumps to the end frame.
		_animationState = ANIM_STATE_AFTER;
		if (_relativeContentRect != null) {
			_relativeContentRect.set(_endFrame);
		}
		applyTransform();
	}

	/**
	 * stop anim keeping the current position
	 */
	public void stopAnimationWithCurrent() {
		// Keeps the last interpolated rect as the final position.
		_handler.removeCallbacks(applyTransformRunable);
		_handler.removeCallbacks(animRunnable);
		_animationState = ANIM_STATE_AFTER;
		applyTransform();
	}

	/**
	 * display start position
	 */
	public void stopAnimation() {
		// Returns the displayed rect to the start frame.
		_handler.removeCallbacks(applyTransformRunable);
		_handler.removeCallbacks(animRunnable);
		_animationState = ANIM_STATE_AFTER;
		if (_relativeContentRect != null) {
			_relativeContentRect.set(_startFrame);
		}
		applyTransform();
	}

	/**
	 * One frame: applies the rect set by the previous anim call, then computes and schedules the
	 * next one.
	 */
	Runnable applyTransformRunable = new Runnable() {

		@Override
		public void run() {
			applyTransform();
			anim();
		}
	};
	/**
	 * Delayed starts and frame posts all go through this one handler, so removeCallbacks on it
	 * cancels both.
	 */
	private Handler _handler = SafeHandler.getInstance().createHandler();

	private void anim() {
		if (_animationState == ANIM_STATE_RUNNING) {
			// Milliseconds elapsed since startAnimation.
			float deltaTime = System.currentTimeMillis() - (_animationStartTime);

			RectF rect = interpolatePosition(deltaTime);
			_relativeContentRect.set(rect);
			// Ends when the elapsed time reaches the duration in milliseconds. The state becomes
			// AFTER and the start time is reset before the final applyTransform.
			if (animShouldEnd(deltaTime)) {
				_animationState = ANIM_STATE_AFTER;
				_animationStartTime = 0;

				applyTransform();
			} else {
				_handler.removeCallbacks(applyTransformRunable);
				// The next frame comes 30 ms minus the last draw time, floored at 0. A 12 ms draw
				// gives 18 ms, and a 40 ms draw gives 0.
				_handler.postDelayed(applyTransformRunable, Math.max(30 - _drawDelay, 0));
			}
		}
	}

	@Override
	protected void applyTransform() {
		// Software layer while running and hardware after the end. In the BEFORE state the layer
		// type is left as it is. setLayerType exists only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (_animationState == ANIM_STATE_RUNNING && getLayerType() == View.LAYER_TYPE_HARDWARE) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} else if (_animationState == ANIM_STATE_AFTER && getLayerType() == View.LAYER_TYPE_SOFTWARE) {
				setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
		}
		super.applyTransform();
	}

	private RectF interpolatePosition(float deltaTime) {
		// Each edge is eased on its own, given the elapsed milliseconds, the start value, the
		// change to the end value and the duration in milliseconds.
		_tmpRect.left = _curve.ease(deltaTime, _startFrame.left, (_endFrame.left - _startFrame.left), _duration * 1000);
		_tmpRect.top = _curve.ease(deltaTime, _startFrame.top, (_endFrame.top - _startFrame.top), _duration * 1000);
		_tmpRect.right = _curve.ease(deltaTime, _startFrame.right, (_endFrame.right - _startFrame.right), _duration * 1000);
		_tmpRect.bottom = _curve.ease(deltaTime, _startFrame.bottom, (_endFrame.bottom - _startFrame.bottom), _duration * 1000);
		return _tmpRect;
	}

	public RectF getTmpRect() {
		return _tmpRect;
	}

	public void setTmpRect(RectF tmpRect) {
		// Replacing it changes the rect that interpolatePosition writes into and returns.
		this._tmpRect = tmpRect;
	}

	private boolean animShouldEnd(float deltaTime) {
		return deltaTime >= _duration * 1000;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The measured draw time shortens the next frame delay in anim.
		long start = System.currentTimeMillis();
		super.onDraw(canvas);
		_drawDelay = System.currentTimeMillis() - start;
	}

	public RectF getStartFrame() {
		return _startFrame;
	}

	public void setStartFrame(RectF startFrame) {
		// Copies the values; the displayed rect changes only on init, a stop, reinit or reset.
		this._startFrame.set(startFrame);
	}

	public RectF getEndFrame() {
		return _endFrame;
	}

	public void setEndFrame(RectF endFrame) {
		this._endFrame.set(endFrame);
	}

	public RectF getCurrentFrame() {
		// Returns the live rect, so changes to it show on the next applyTransform.
		return _relativeContentRect;
	}

	public void setCurrentFrame(RectF currentFrame) {
		this._relativeContentRect.set(currentFrame);
	}

	public float getDelay() {
		return _delay;
	}

	public void setDelay(float delay) {
		this._delay = delay;
	}

	public float getDuration() {
		return _duration;
	}

	public void setDuration(float duration) {
		this._duration = duration;
	}

	public Easing getCurve() {
		return _curve;
	}

	public void setCurve(Easing curve) {
		this._curve = curve;
	}

	/**
	 * A null string keeps the current curve. Matching is exact and case-sensitive, and any other
	 * text throws.
	 */
	public void setCurve(String curveString) throws IllegalArgumentException {
		if (curveString != null) {
			if (curveString.contentEquals("easeInOut")) {
				_curve = Easing.QUADRATIC_IN_OUT;
			} else if (curveString.contentEquals("easeIn")) {
				_curve = Easing.QUADRATIC_IN;
			} else if (curveString.contentEquals("easeOut")) {
				_curve = Easing.QUADRATIC_OUT;
			} else if (curveString.contentEquals("linear")) {
				_curve = Easing.LINEAR_IN_OUT;
			} else {
				throw new IllegalArgumentException(
						"KenBurnsImageView setCurve(String) can get only 4 values : \n easeInOut , easeIn , easeOut , linear");
			}
		}
	}

	public float getAmplitude() {
		return _amplitude;
	}

	public boolean isAutoStart() {
		return _autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this._autoStart = autoStart;
	}

	/**
	 * Stops the animation if it is running, shows the start frame if both frames are ready, and
	 * sets the state back to BEFORE so startAnimation can run again.
	 */
	public void reinit() {
		if (isAnimationRunning()) {
			stopAnimation();
		}
		if (_relativeContentRect != null && isKenBurnsReady()) {
			_relativeContentRect.set(_startFrame);
		}
		// Overrides the AFTER state that stopAnimation set.
		_animationState = ANIM_STATE_BEFORE;
		_animationStartTime = 0;
		applyTransform();
	}

	@Override
	public void reset() {
		if (isAnimationRunning()) {
			stopAnimation();
		}
		_animationState = ANIM_STATE_BEFORE;
		_animationStartTime = 0;
		// Also clears the amplitude. The start frame is set again after super.reset, so it is the
		// one that gets applied.
		_amplitude = 0;
		super.reset();
		if (_relativeContentRect != null && isKenBurnsReady()) {
			_relativeContentRect.set(_startFrame);
		}
		applyTransform();
	}
}
