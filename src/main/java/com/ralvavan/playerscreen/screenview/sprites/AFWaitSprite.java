/*
 * Draws a background bitmap with a centered line of text over it and pulses both in a loop: each
 * cycle fades their alpha up from a floor, then back down, then restarts. The constructor runs
 * initialize, setBackground and setMessage in that order, because the sprite size comes from the
 * bitmap and the text position comes from that size. setPosition moves the rectangle and
 * recomputes the text spot. display starts the clock, and draw must be called each frame to apply
 * the time-based alpha.
 */
package com.ralvavan.playerscreen.screenview.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ralvavan.utils.transition.BDTransitionEasing;

public class AFWaitSprite extends AFSpriteRenderable {

	private Context _context;

	private Paint _backgroundPaint;
	private Paint _messagePaint;

	private String _message;
	private float _xMessage;
	private float _yMessage;

	private Bitmap _backgroundBitmap;
	private RectF _backgroundRectDest;

	/**
	 * Start of the current pulse cycle in wall-clock milliseconds; draw resets it when a cycle
	 * ends.
	 */
	private long _startTime;
	
	private long _durationEndFadeIn;
	private long _durationEndNoFade;
	private long _durationEndFadeOut;

	private int _alphaMin;
	private int _alphaMaxBackground;
	private int _alphaMaxMessage;
	
	private boolean _isAnimationRunning;
	
	private int _transition;

	public AFWaitSprite(Context context, Bitmap background, String message) {
		super();
		
		_context = context;

		initialize();

		setBackground(background);
		setMessage(message);

	}

	/**
	 * Initialize sprite properties
	 */
	private void initialize() {
		x = 0;
		y = 0;

		width = 0;
		height = 0;
		zoom = 1;

		_alphaMaxBackground = 0xff;
		_alphaMaxMessage = 0xff;
		// 0x40 (64) is the alpha floor that both paints start at and fade back to; with a 0xff
		// ceiling the eased range is 191.
		_alphaMin = 0x40;

		_message = "";
		_xMessage = 0;
		_yMessage = 0;

		_backgroundBitmap = null;
		_backgroundRectDest = new RectF();
		_backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_backgroundPaint.setAlpha(_alphaMin);

		_messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_messagePaint.setColor(Color.WHITE);
		_messagePaint.setTextSize(22f);
		_messagePaint.setAlpha(_alphaMin);

		_isAnimationRunning = false;
		
		// easing equation code used by BDTransitionEasing
		_transition = 9;
		
		// 0.3 * 1250 and 0.6 * 1250 give 375 and 750 ms; each is an end time measured from
		// _startTime, so draw compares the same elapsed value against all three.
		_durationEndFadeIn = (long) (0.3 * 1250);
		_durationEndNoFade = (long) (0.3 * 1250);
		_durationEndFadeOut = (long) (0.6 * 1250);

	}

	/**
	 * Set the message to display
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		_message = message;

		// Centers the text horizontally in the sprite; for example x 0, width 200 and an 80 px
		// measure give 60. The y value is a baseline: height 40 and text size 22 give 40 - 9 - 2 =
		// 29.
		_xMessage = x + (width - _messagePaint.measureText(_message)) / 2f;
		_yMessage = y + height - (height - _messagePaint.getTextSize()) / 2f - 2;

	}

	/**
	 * Set the background and size the sprite to it
	 * 
	 * @param background
	 */
	private void setBackground(Bitmap background) {
		_backgroundBitmap = background;

		// The bitmap is dereferenced here, so a null background fails; the sprite takes the
		// bitmap's pixel size.
		width = _backgroundBitmap.getWidth();
		height = _backgroundBitmap.getHeight();

		// RectF takes left, top, right and bottom; it is built while x and y are still 0, so right
		// and bottom equal the size, and setPosition later moves it with offsetTo.
		_backgroundRectDest = new RectF(x, y, width, height);

	}

	/**
	 * Set the position of the bubble and the message from x and y
	 * 
	 * @param x
	 * @param y
	 */
	public void setPosition(int x, int y) {
		// The given x is the horizontal center: x 300 with width 200 puts the left edge at 200.
		// The given y is the top edge.
		this.x = x - (width / 2f);
		this.y = y;

		_backgroundRectDest.offsetTo(this.x, this.y);

		// The text position is derived from x and y, so it is recomputed after every move.
		setMessage(_message);
	}

	public void display() {
		
		_isAnimationRunning = true;
		// Calling this again restarts the cycle from the fade-in.
		_startTime = System.currentTimeMillis();

	}
	
	public boolean draw(Canvas canvas) {
		if (_isAnimationRunning){
						
			// Elapsed time within the current cycle selects the phase below.
			long deltaTimeAnimation = System.currentTimeMillis() - _startTime;
					
			float interpolationAlphaBackground = _alphaMin;
			float interpolationAlphaMessage = _alphaMin;
			
			if (deltaTimeAnimation <= _durationEndFadeIn){

				float percentTime = (float)deltaTimeAnimation/(float)_durationEndFadeIn;

				// The eased offset over the range max - min is added to the floor, so alpha starts
				// at 64 and the easing shapes its climb across that range.
				interpolationAlphaBackground = BDTransitionEasing.getEquationResultforCode(_transition, percentTime, 0, _alphaMaxBackground - _alphaMin, 1);
				interpolationAlphaMessage = BDTransitionEasing.getEquationResultforCode(_transition, percentTime, 0, _alphaMaxMessage - _alphaMin, 1);

				interpolationAlphaBackground += _alphaMin;
				interpolationAlphaMessage += _alphaMin;
			}
			else if (deltaTimeAnimation <= _durationEndNoFade) {
				
				interpolationAlphaBackground = _alphaMaxBackground;
				interpolationAlphaMessage = _alphaMaxMessage;
								
			}
			else if (deltaTimeAnimation <= _durationEndFadeOut){

				// Fade-out progress is measured from the end of the hold; 562 ms elapsed gives
				// (562 - 375) / (750 - 375), about 0.5.
				float percentTime = (float)(deltaTimeAnimation - _durationEndNoFade)/(float)(_durationEndFadeOut - _durationEndNoFade);

				interpolationAlphaBackground = BDTransitionEasing.getEquationResultforCode(_transition, percentTime, 0, _alphaMaxBackground - _alphaMin, 1);
				interpolationAlphaMessage = BDTransitionEasing.getEquationResultforCode(_transition, percentTime, 0, _alphaMaxMessage - _alphaMin, 1);
				
				// Subtracting the eased offset from the ceiling turns the same rising curve into a
				// fall toward the floor.
				interpolationAlphaBackground = _alphaMaxBackground - interpolationAlphaBackground;
				interpolationAlphaMessage = _alphaMaxMessage - interpolationAlphaMessage;
			}else{				
				// Past 750 ms the cycle restarts, and this frame keeps the floor alpha set at the
				// top.
				_startTime = System.currentTimeMillis();
			}
						
			if (_isAnimationRunning) {

				_backgroundPaint.setAlpha((int)interpolationAlphaBackground);
				_messagePaint.setAlpha((int)interpolationAlphaMessage);
				
				canvas.drawBitmap(_backgroundBitmap, null, _backgroundRectDest, _backgroundPaint);
				canvas.drawText(_message, _xMessage, _yMessage, _messagePaint);

			}
		}

		// Tells the caller whether display has started the loop.
		return _isAnimationRunning;
	}

}
