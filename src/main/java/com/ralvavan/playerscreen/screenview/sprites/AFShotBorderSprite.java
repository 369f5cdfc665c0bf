package com.ralvavan.playerscreen.screenview.sprites;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.utils.transition.BDTransitionEasing;

/**
 * Sprite used to display animated borders on the current shot.<br>
 * This sprite is used only for the shot, not for the guides<br>
 */
public class AFShotBorderSprite {

	/**
	 * Current zone for the shot in displayable zone
	 */
	private Rect _border;

	/**
	 * Paint for border of the sprite
	 */
	private Paint _borderPaint;

	/**
	 * Start time for animation
	 */
	private long _startTime;

	/**
	 * Define if animation is running or not
	 */
	private boolean _isAnimationRunning;

	/**
	 * time to the end of fade in of the sprite
	 */
	private long _durationEndFadeIn;

	/**
	 * time to the end of no fade (constant visibility) of the sprite
	 */
	private long _durationEndNoFade;

	/**
	 * time to the end of fadeout of the sprite
	 */
	private long _durationEndFadeOut;

	/**
	 * Alpha max used with the border
	 */
	private int _alphaMax;

	/**
	 * Constructor for the sprite.
	 * 
	 * @param border
	 *            the border of the shot to display
	 */
	public AFShotBorderSprite(Rect border) {
		super();

		initialize();

		_border = border;
	}

	/**
	 * Initialize properties of the sprite
	 */
	private void initialize() {
		_alphaMax = 192;

		_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_borderPaint.setAlpha(_alphaMax);
		// setColor replaces the alpha set just above with full opacity; draw then sets the alpha
		// again each frame.
		_borderPaint.setColor(Color.rgb(119, 170, 119));
		_borderPaint.setStrokeWidth(5);
		_borderPaint.setStyle(Paint.Style.STROKE);

		_isAnimationRunning = false;
		// set durations
		_durationEndFadeIn = 1000;
		// The fade-in end and the hold end are both 1000 ms, so there is no hold phase and the
		// fade-out runs from 1000 to 2000 ms.
		_durationEndNoFade = 1000;
		_durationEndFadeOut = 2000;
	}

	/**
	 * Start the current animation
	 */
	public void display() {
		_isAnimationRunning = true;

		// update start time of the animation
		_startTime = System.currentTimeMillis();
	}

	/**
	 * Called every frame, manage animation and drawing at each frame sent
	 * 
	 * @param canvas
	 *            the surface/bitmap for draw the sprite
	 * @return true if a new frame is needed, false otherwise
	 */
	public boolean draw(Canvas canvas) {
		if (_isAnimationRunning) {

			// compute time
			long deltaTimeAnimation = System.currentTimeMillis() - _startTime;

			// get the current time & prepare alpha
			float interpolationAlpha = _alphaMax;

			// ok, know where we are in animation
			if (deltaTimeAnimation <= _durationEndFadeIn) {
				// firstly, compute the percent of the about end time
				float percentTime = (float)deltaTimeAnimation / _durationEndFadeIn;

				// set alpha interpolation for fade in
				interpolationAlpha = BDTransitionEasing.getEquationResultforCode(
						BDTransitionEasing.AFAveEasingOutCubic, percentTime, 0, _alphaMax, 1);
			}
			else if (deltaTimeAnimation <= _durationEndNoFade) {
				interpolationAlpha = _alphaMax;
			}
			else if (deltaTimeAnimation <= _durationEndFadeOut) {

				// firstly, compute the percent of the animation
				float percentTime = (float)(deltaTimeAnimation - _durationEndNoFade)
						/ (_durationEndFadeOut - _durationEndNoFade);

				// compute alpha interpolation for border
				interpolationAlpha = BDTransitionEasing.getEquationResultforCode(
						BDTransitionEasing.AFAveEasingInCubic, percentTime, 0, _alphaMax, 1);

				// EaseOut (complement to 1)
				interpolationAlpha = _alphaMax - interpolationAlpha;
			}
			else {
				// at this time, the animation is done
				_isAnimationRunning = false;
			}

			if (_isAnimationRunning) {
				// ok, update alpha with interpolation
				_borderPaint.setAlpha((int)interpolationAlpha);

				// draw border
				canvas.drawRect(_border, _borderPaint);
			}
		}

		return _isAnimationRunning;
	}
}
