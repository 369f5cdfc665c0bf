package com.ralvavan.dp.reader.model;

import android.graphics.Path;

/**
 * Settings for one layout element animation; unset values give a 0 ms, non-looping animation with
 * scale 1 and offsets at 0.5.
 */
public class AnimationDescription implements Cloneable {

	public final static int ANIM_FADE_NONE = 0;
	public final static int ANIM_FADE_IN = 1;
	public final static int ANIM_FADE_OUT = 2;

	/**
	 * The path is created once and has no setter, so callers build the motion by changing the
	 * returned path in place.
	 */
	protected Path _path;

	protected float _offsetX;
	protected float _offsetY;

	protected int _duration;
	protected boolean _autoPlay;

	protected float _scaleX;
	protected float _scaleY;

	/**
	 * Not set in the constructor, so it starts at 0 like the field _easin.
	 */
	protected int _alphaAnimType;
	/**
	 * Holds one of the ANIM_FADE_* values; nothing here rejects other numbers.
	 */
	protected int _fade;
	protected boolean _reversed;

	protected boolean _loop;
	protected int _easin;
	protected int _delay;
	protected int _repeatCount;

	public AnimationDescription() {
		_path = new Path();
		_offsetX = 0.5f;
		_offsetY = 0.5f;
		_duration = 0;
		_autoPlay = false;
		_scaleX = 1.0f;
		_scaleY = 1.0f;
		_fade = ANIM_FADE_NONE;
		_reversed = false;
		_loop = false;
		_delay = 0;
		_repeatCount = 0;
	}


	public int getAlphaAnimType() {
		return _alphaAnimType;
	}

	public void setAlphaAnimType(int mAlphaAnimType) {
		this._alphaAnimType = mAlphaAnimType;
	}

	public int getEasing() {
		return _easin;
	}

	/**
	 * The interpolator used in the motion animation.
	 * @param easin
	 */
	public void setEasin(int easin) {
		_easin = easin;
	}

	/**
	 * 
	 * @return The X offset.
	 */
	public float getOffsetX() {
		return _offsetX;
	}

	/**
	 * Specifies the coordinate of the end point of animation motion around the X axis. 
	 * @param offsetX
	 */
	public void setOffsetX(float offsetX) {
		_offsetX = offsetX;
	}

	/**
	 * 
	 * @return The y offset.
	 */
	public float getOffsetY() {
		return _offsetY;
	}

	/**
	 * Specifies the coordinate of the end point of animation motion around the Y axis. 
	 * @param offsetY
	 */
	public void setOffsetY(float offsetY) {
		_offsetY = offsetY;
	}

	/**
	 * 
	 * @return The duration.
	 */
	public int getDuration() {
		return _duration;
	}

	/**
	 * Specifies the duration of the animation.
	 * @param _duration
	 */
	public void setDuration(int _duration) {
		this._duration = _duration;
	}

	/**
	 * 
	 * @return true if the animation is played when the layout element is beeing shown.
	 */
	public boolean isAutoPlay() {
		return _autoPlay;
	}

	/**
	 * if   true the animation is played a soon as the animated object is displayed.
	 * 		false the animation has to be manually played.
	 * @param autoPlay
	 */
	public void setAutoPlay(boolean autoPlay) {
		_autoPlay = autoPlay;
	}

	/**
	 * 
	 * @return the x scale value.
	 */
	public float getScaleX() {
		return _scaleX;
	}

	/**
	 * Specifies the scale value of the object being animated around the X axis. 
	 * 
	 * @param _scaleX
	 */
	public void setScaleX(float _scaleX) {
		this._scaleX = _scaleX;
	}

	/**
	 * 
	 * @return the y scale value.
	 */
	public float getScaleY() {
		return _scaleY;
	}

	/**
	 * Specifies the scale value of the object being animated around the Y axis. 
	 * 
	 * @param _scaleY
	 */
	public void setScaleY(float _scaleY) {
		this._scaleY = _scaleY;
	}

	/**
	 * 
	 * @return fade type value
	 * @see AnimationDescription#ANIM_FADE_NONE
	 * @see AnimationDescription#ANIM_FADE_IN
	 * @see AnimationDescription#ANIM_FADE_OUT
	 */
	public int getFadeType() {
		return _fade;
	}

	/**
	 * For no fade, set it to ANIM_FADE_NONE.
	 * @param mFade
	 * @see AnimationDescription#ANIM_FADE_NONE
	 * @see AnimationDescription#ANIM_FADE_IN
	 * @see AnimationDescription#ANIM_FADE_OUT
	 */
	public void setFadeType(int mFade) {
		this._fade = mFade;
	}
	
	/**
	 * 
	 * @return true is the animation is reversed.
	 */
	public boolean isReversed() {
		return _reversed;
	}

	/**
	 * True to reverse the motion animation.
	 * @param reverse
	 */
	public void setReversed(boolean reverse) {
		_reversed = reverse;
	}

	/**
	 * 
	 * @return true if the animation will continue to play in a loop.
	 */
	public boolean isLooped() {
		return _loop;
	}

	/**
	 * True to enable the display animation in a loop.
	 * @param loop
	 */
	public void setLoop(boolean loop) {
		this._loop = loop;
	}

	/**
	 * 
	 * @return the motion path of the animation.
	 */
	public Path getPath() {
		return _path;
	}

	public  int getDelay()
	{
		return _delay;
	}

	/**
	 * The parameter name gives the delay in milliseconds.
	 */
	public  void setDelay(int millisecondsDelay)
	{
		_delay = millisecondsDelay;
	}
	
	
	public int getRepeatCount() {
        return _repeatCount;
    }
	
	public void setRepeatCount(int repeat) {
        _repeatCount = repeat;
    }

    @Override
	public Object clone() {
		AnimationDescription au = null;
		try {
			au = (AnimationDescription) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot really happen since the class implements Cloneable; if it did, null
			// would be returned.
			e.printStackTrace();
		}
		return au;
	}

}
