package com.ralvavan.playerscreen.screenview.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.transition.BDTransitionEasing;

/**
 * Sprite used to display to display information show at new shot or new page
 */
public class AFInfoSprite extends AFSpriteRenderable {

	public static final int PADDING = 8;

	/**
	 * The current message of the sprite
	 */
	private String _message;

	/**
	 * Paint for message of the sprite
	 */
	private Paint _messagePaint;

	/**
	 * Paint for background of the sprite
	 */
	private Paint _backgroundPaint;

	/**
	 * Start time for animation
	 */
	private long _startTime;

	/**
	 * Define if animation is running or not
	 */
	private boolean _isAnimationRunning;

	/**
	 * Background to used for animation
	 */
	private Bitmap _backgroundBitmap;

	/**
	 * Rect of the background for drawing
	 */
	private RectF _backgroundRectDest;

	/**
	 * Bounds of the message
	 */
	private Rect _textBounds;

	/**
	 * Animation code to use
	 */
	private int _transition;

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
	 * Alpha to used with background
	 */
	private int _alphaMaxBackground;

	/**
	 * Alpha to used with message
	 */
	private int _alphaMaxMessage;

	/**
	 * Coordinate x of the message for display
	 */
	private float _xMessage;

	/**
	 * Coordinate y of the message for display
	 */
	private float _yMessage;

	/**
	 * Center of the sprite on x
	 */
	private int _xCenter;

	private Context _context;

	/**
	 * Constructor for the sprite. The position of the sprite is at (0,0).
	 * 
	 * @param context
	 *            the current context activity
	 * @param background
	 *            the bitmap used for the background
	 * @param info
	 *            the message to display
	 */
	public AFInfoSprite(Context context, Bitmap background, String info) {
		super();

		_context = context;

		initialize();

		setBackground(background);

		setMessage(info);
	}

	/**
	 * Initialize properties of the messages
	 */
	private void initialize() {
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		zoom = 1;

		// define alpha's properties
		_alphaMaxBackground = 224;
		_alphaMaxMessage = 255;

		// define bitmaps used
		_message = "";
		_xMessage = 0;
		_yMessage = 0;
		_backgroundBitmap = null;
		_backgroundRectDest = new RectF();

		// build paint object
		_backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The paint alpha is set here, but draw overwrites it on every frame while the animation
		// runs.
		_backgroundPaint.setAlpha(_alphaMaxBackground);

		// build paint object
		_messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_messagePaint.setColor(Color.WHITE);
		_messagePaint.setTextSize(Pixels.convertDipsToPixels(22));
		_messagePaint.setAlpha(_alphaMaxMessage);

		// define internal properties
		_isAnimationRunning = false;
		// The easing code 4 is passed to BDTransitionEasing for both the fade-in and the fade-out.
		_transition = 4;
		// set durations
		_durationEndFadeIn = 750;
		_durationEndNoFade = 1500;
		_durationEndFadeOut = 2250;

		_textBounds = new Rect();
	}

	/**
	 * Set a message for display
	 * 
	 * @param message
	 *            the message to display
	 */
	public void setMessage(String message) {

		// update runs only when both a non-empty message and a live bitmap are present, so setting
		// only one of them leaves the old layout in place.
		_message = message;

		// update position & sizes
		update();
	}

	/**
	 * Define the background of the info sprite
	 * 
	 * @param background
	 *            the background to define
	 */
	public void setBackground(Bitmap background) {
		_backgroundBitmap = background;

		// update position & sizes
		update();
	}

	/**
	 * Define the position of the sprite. The position define where the center of the sprite will be.
	 * 
	 * @param xCenter
	 *            the center on x of the sprite
	 * @param top
	 *            the top of the sprite
	 */
	public void setPosition(int xCenter, int top) {
		_xCenter = xCenter;
		// The y position is the top edge, while x is derived from the centre inside update.
		y = top;

		// update position & sizes
		update();
	}

	/**
	 * Once the message/background is defined on the sprite, use all defined properties for the sprite to fit at new
	 * setting
	 */
	private void update() {
		// update only if the message & background isn't null or empty
		if (!TextUtils.isEmpty(_message) && _backgroundBitmap != null && !_backgroundBitmap.isRecycled()) {
			// padding in pixels
			int padding = Pixels.convertDipsToPixels(PADDING);

			// retrieve bounds of the message
			_messagePaint.getTextBounds(_message, 0, _message.length(), _textBounds);

			// update bounds of the sprite
			width = _textBounds.width() + padding * 2;
			// The height gets 1.5 times the padding: a full padding above the text and half a
			// padding below it.
			height = _textBounds.height() + padding + padding / 2;

			// update bounds of the sprite to fit at center
			x = _xCenter - width / 2;

			// define text position
			_xMessage = x - _textBounds.left + padding;
			// The text baseline is placed so that the glyph top lands one padding below y, since
			// _textBounds.top is negative relative to the baseline.
			_yMessage = y + _textBounds.height() - _textBounds.bottom + padding;

			// update rect to draw all background
			_backgroundRectDest.set(x, y, x + width, y + height);
		}
	}

	/**
	 * Recycle the background bitmap of the sprite
	 */
	public void recycleBitmap() {
		// This throws if no background was ever set; afterwards update and draw skip or fail on
		// the recycled bitmap.
		_backgroundBitmap.recycle();
	}

	/**
	 * Display the current message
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
			float interpolationAlphaBackground = _alphaMaxBackground;
			float interpolationAlphaMessage = _alphaMaxMessage;

			// ok, know where we are in animation
			if (deltaTimeAnimation <= _durationEndFadeIn) {
				// firstly, compute the percent of the about end time
				float percentTime = (float)deltaTimeAnimation / _durationEndFadeIn;

				// set alpha interpolation for fade in
				interpolationAlphaBackground = BDTransitionEasing.getEquationResultforCode(_transition,
						percentTime, 0, _alphaMaxBackground, 1);
				interpolationAlphaMessage = BDTransitionEasing.getEquationResultforCode(_transition, percentTime,
						0, _alphaMaxMessage, 1);
			}
			else if (deltaTimeAnimation <= _durationEndNoFade) {

				interpolationAlphaBackground = _alphaMaxBackground;
				interpolationAlphaMessage = _alphaMaxMessage;
			}
			else if (deltaTimeAnimation <= _durationEndFadeOut) {

				// firstly, compute the percent of the animation
				float percentTime = (float)(deltaTimeAnimation - _durationEndNoFade)
						/ (_durationEndFadeOut - _durationEndNoFade);

				// compute alpha interpolation for background
				interpolationAlphaBackground = BDTransitionEasing.getEquationResultforCode(_transition,
						percentTime, 0, _alphaMaxBackground, 1);
				interpolationAlphaMessage = BDTransitionEasing.getEquationResultforCode(_transition, percentTime,
						0, _alphaMaxMessage, 1);

				// EaseOut (complement to 1)
				interpolationAlphaBackground = _alphaMaxBackground - interpolationAlphaBackground;
				interpolationAlphaMessage = _alphaMaxMessage - interpolationAlphaMessage;
			}
			else {
				// at this time, the animation is done
				_isAnimationRunning = false;
			}

			// Once the last phase has passed, nothing is drawn and false is returned, so the
			// caller can stop requesting frames.
			if (_isAnimationRunning) {
				// ok, update alpha with interpolation
				_backgroundPaint.setAlpha((int)interpolationAlphaBackground);
				_messagePaint.setAlpha((int)interpolationAlphaMessage);

				// draw background
				canvas.drawBitmap(_backgroundBitmap, null, _backgroundRectDest, _backgroundPaint);

				// now, draw message
				canvas.drawText(_message, _xMessage, _yMessage, _messagePaint);
			}
		}

		return _isAnimationRunning;
	}
}
