/*
 * Adds a frame counter on top of the platform frame animation, so frames can be stepped by hand
 * and a listener told about each selected frame and about the end of a one-shot run. run()
 * advances _currentFrame and sets _isLoopAnimationRunning. The next selectDrawable call then shows
 * _currentFrame instead of its argument and clears the flag. One-shot animations stop on the last
 * frame instead of wrapping to the first.
 */
package com.ralvavan.utils.drawable;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;

public class AnimatedImageDrawable extends AnimationDrawable
{
	public static interface AnimatedDrawableListener
	{
		public void onAnimationFinished();

		public void onDrawableSelected(int frameIndex);
	}

	private AnimatedDrawableListener _animationListener;
	private boolean _isLoopAnimationRunning = false;
	/**
	 * Starts at -1, so the first run() or SelectNextFrame call moves to frame 0.
	 */
	private int _currentFrame = -1;

	public AnimatedImageDrawable()
	{
		super();
	}

	public AnimatedDrawableListener getAnimationFinishListener()
	{
		return _animationListener;
	}

	public void setAnimatedDrawableListener(AnimatedDrawableListener animationFinishListener)
	{
		this._animationListener = animationFinishListener;
	}

	@Override
	public boolean selectDrawable(int idx)
	{
		if (!_isLoopAnimationRunning)
		{
			_currentFrame = idx;
		}
		else
		{
			idx = _currentFrame;
			_isLoopAnimationRunning = false;
		}

		boolean ret = super.selectDrawable(idx);

		if (_animationListener != null)
		{
			_animationListener.onDrawableSelected(idx);
		}
		return ret;
	}

	@Override
	public void run()
	{
		_isLoopAnimationRunning = true;
		int nbFrames = getNumberOfFrames();
		if (nbFrames > 0)
		{
			// Example: with 4 frames, frame 3 gives (3 + 1) % 4 = 0, which in a one-shot means the
			// last frame has already been shown.
			this._currentFrame = (_currentFrame + 1) % nbFrames;

			if (_currentFrame == 0 && isOneShot())
			{
				// The listener is notified before the current frame is reset.
				if (_animationListener != null)
				{
					_animationListener.onAnimationFinished();
				}

				// Stay on the last frame rather than going back to the first one.
				this._currentFrame = nbFrames - 1;
				_isLoopAnimationRunning = false;
			}
			else
			{
				super.run();

				// The framework schedules no further step after the last frame of a one-shot.
				if (isOneShot() && _currentFrame == nbFrames - 1 && _animationListener != null)
				{
					_animationListener.onAnimationFinished();
				}
			}
		}
	}

	public boolean SelectNextFrame()
	{
		boolean isSelected = false;
		int nbFrames = getNumberOfFrames();

		if (nbFrames > 0)
		{
			int nextFrame = (this._currentFrame + 1) % nbFrames;

			// In a one-shot, moving on from the last frame would wrap to 0, so nothing is selected
			// and false is returned.
			if (!(nextFrame == 0 && isOneShot()))
			{
				this.selectDrawable(nextFrame);
				isSelected = true;
			}
		}

		return isSelected;
	}

	public boolean PreviousNextFrame()
	{
		boolean result = false;
		// Wraps from 0, or from -1, to the last frame: with 5 frames, 0 gives 4. In a one-shot, a
		// result that is not below the current frame means a wrap, so it is refused.
		int i = (this._currentFrame - 1 < 0) ? getNumberOfFrames() - 1 : this._currentFrame - 1;

		if (!(i >= this._currentFrame && isOneShot()))
		{
			this.selectDrawable(i);
			result = true;
		}

		return result;
	}

	public int getCurrentFrame()
	{
		return _currentFrame;
	}

	public void setCurFrame(int curFrame)
	{
		this._currentFrame = curFrame;
	}

	@SuppressLint("NewApi")
	public void setFadeDuration(int duration)
	{
		// Fades are set only from API 11; on older levels the call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setEnterFadeDuration(duration);
			setExitFadeDuration(duration);
		}
	}

}
