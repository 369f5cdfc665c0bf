package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvavan.easing.Easing;

import java.util.EventListener;

public class AnimationMultiple
{
	/** Log tag. */
	private static final String LOG_TAG = AnimationMultiple.class.getSimpleName();

	public static enum AnimationState
	{
		RUNNING, PAUSED, STOPPED
	}

	public static interface AnimationMultipleListener extends EventListener
	{
		public void onAnimationMultipleStarted(Object sender);

		public void onAnimationMultipleChanged(Object sender, float[] currentVal);

		public void onAnimationMultipleStopped(Object sender);

		public void onAnimationMultipleEnded(Object sender);
	}

	public static abstract class OnAnimationMultipleChangedListener implements AnimationMultipleListener
	{
		@Override
		public void onAnimationMultipleStarted(Object sender)
		{
			// Nothing to do
		}

		@Override
		public abstract void onAnimationMultipleChanged(Object sender, float[] currentVal);

		@Override
		public void onAnimationMultipleEnded(Object sender)
		{
			// Nothing to do
		}

		@Override
		public void onAnimationMultipleStopped(Object sender)
		{
			// Nothing to do
		}
	}

	private final static int ANIMATION_STARTED = 1;
	private final static int ANIMATION_CHANGED = 2;

	/**
	 * Shared by every instance; setFrameRate() changes the frame delay for all animations.
	 */
	private static long frameDelay = 25;
	private long _totalTime;
	private long _startTime;
	private long _elapsedTime = 0;
	private int _repeatCount = 0;
	private int _repeatCountState = 0;
	private boolean _isReversed;
	private boolean _isAutoReversed;
	private boolean _loop;

	// Ivars that represent the "state" of the animation in motion
	private boolean _isReversedState;
	private boolean _isAutoReversedState;

	private AnimationState _state;

	private float[] _fromVals;
	private float[] _toVals;
	private float[] _currentValues;

	private Handler _handler;
	private EventListenerList _animationMultipleListeners;
	private Easing _animationEasing;

	/**
	 * Constructor for the class AnimationMultiple
	 * 
	 */
	public AnimationMultiple()
	{
		_state = AnimationState.STOPPED;
		// Messages go to the main looper, so listener callbacks always run on the UI thread
		// whatever thread started the animation.
		_handler = new AnimationMultipleMessageHandler(Looper.getMainLooper());
		_animationMultipleListeners = new EventListenerList();
		_animationEasing = Easing.QUADRATIC_OUT;
	}

	/**
	 * Constructor for the class AnimationMultiple
	 * 
	 * @param fromVal
	 * @param toVal
	 * @param time
	 */
	public AnimationMultiple(float fromVal, float toVal, int time)
	{
		this();
		initialize(fromVal, toVal, time);
	}

	/**
	 * Constructor for the class AnimationMultiple
	 * 
	 * @param fromVal tab of start values
	 * @param toVal tab of end values
	 * @param tempVal tab of current values
	 * @param time
	 */
	public AnimationMultiple(float[] fromVal, float[] toVal, float[] tempVal, int time)
	{
		this();
		initialize(fromVal, toVal, tempVal, time);
	}

	/**
	 * Return the from Tab.
	 * 
	 * @return From Tab.
	 */
	public float[] getFromValues()
	{
		return _fromVals;
	}

	/**
	 * Return the final tab.
	 * 
	 * @return Final Tab.
	 */
	public float[] getToValues()
	{
		return _toVals;
	}

	private void initialize(float fromVal, float toVal, int time)
	{

		// Arrays of the right length are refilled in place, so arrays a caller got from
		// getCurrentVal() or getFromValues() stay current.
		if (_currentValues != null && _currentValues.length == 1)
		{
			_currentValues[0] = fromVal;
		}
		else
		{
			_currentValues = new float[] { fromVal };
		}

		if (_fromVals != null && _fromVals.length == 1)
		{
			_fromVals[0] = fromVal;
		}
		else
		{
			_fromVals = new float[] { fromVal };
		}

		if (_toVals != null && _toVals.length == 1)
		{
			_toVals[0] = toVal;
		}
		else
		{
			_toVals = new float[] { toVal };
		}
		_totalTime = time;

	}

	private void initialize(float fromVal1, float toVal1, float fromVal2, float toVal2, int time)
	{

		if (_currentValues != null && _currentValues.length == 2)
		{
			_currentValues[0] = fromVal1;
			_currentValues[1] = fromVal2;
		}
		else
		{
			_currentValues = new float[] { fromVal1, fromVal2 };
		}

		if (_fromVals != null && _fromVals.length == 2)
		{
			_fromVals[0] = fromVal1;
			_fromVals[1] = fromVal2;
		}
		else
		{
			_fromVals = new float[] { fromVal1, fromVal2 };
		}

		if (_toVals != null && _toVals.length == 2)
		{
			_toVals[0] = toVal1;
			_toVals[1] = toVal2;
		}
		else
		{
			_toVals = new float[] { toVal1, toVal2 };
		}
		_totalTime = time;

	}

	private void initialize(float[] fromVal, float[] toVal, float[] tempVal, int time)
	{
		if (fromVal == null || toVal == null || tempVal == null)
		{
			throw new RuntimeException("startAnimation() called with bad parameters. At least one parameter is null.");
		}
		// All three arrays must have the same length; the from and to arrays are kept by
		// reference, not copied.
		if (fromVal.length != toVal.length || fromVal.length != tempVal.length)
		{
			throw new RuntimeException("startAnimation() called with bad parameters. Float tab have different sizes.");
		}
		if (_currentValues == null || _currentValues.length != tempVal.length)
		{
			_currentValues = new float[tempVal.length];
		}
		_fromVals = fromVal;
		_toVals = toVal;
		// The start values are copied into this instance's own buffer, which is then changed every
		// frame.
		System.arraycopy(tempVal, 0, _currentValues, 0, tempVal.length);

		_totalTime = time;
	}

	/**
	 * Return the desired final value.
	 * 
	 * @return Desired final value.
	 */
	public float getFinalVal(int index)
	{
		return _toVals[index];
	}

	public float[] getCurrentVal()
	{
		return _currentValues;
	}

	public Easing getAnimationEasing()
	{
		return _animationEasing;
	}

	public void setAnimationEasing(Easing easing)
	{
		_animationEasing = easing;
	}

	/**
	 * Start the animation.
	 * 
	 * @param fromVal
	 * @param toVal
	 * @param time
	 */
	public void startAnimation(float fromVal, float toVal, int time)
	{
		if (!isAnimationRunning())
		{
			initialize(fromVal, toVal, time);
			startAnimation();
		}
	}

	/**
	 * Start the animation.
	 * 
	 * @param fromVal1
	 * @param toVal1
	 * @param fromVal2
	 * @param toVal2
	 * @param time
	 */
	public void startAnimation(float fromVal1, float toVal1, float fromVal2, float toVal2, int time)
	{
		if (!isAnimationRunning())
		{
			initialize(fromVal1, toVal1, fromVal2, toVal2, time);
			startAnimation();
		}
	}

	/**
	 * Start the animation.
	 * 
	 * @param fromVal
	 * @param toVal
	 * @param tempVal
	 * @param time
	 */
	public void startAnimation(float[] fromVal, float[] toVal, float[] tempVal, int time)
	{
		if (!isAnimationRunning())
		{
			initialize(fromVal, toVal, tempVal, time);
			startAnimation();
		}
	}

	/**
	 * Start the animation.
	 */
	public void startAnimation()
	{
		// Nothing happens until all three arrays are set by a constructor or a startAnimation()
		// overload.
		if (_fromVals != null && _toVals != null && _currentValues != null)
		{
			if (!isAnimationRunning())
			{
				// A paused animation resumes from the time set here, keeping the elapsed time
				// reached before the pause.
				_startTime = System.currentTimeMillis() - _elapsedTime;
				if (isAnimationPaused())
				{
					_state = AnimationState.RUNNING;
					_handler.sendEmptyMessage(ANIMATION_CHANGED);
				}
				else
				{
					// The direction and repeat settings are copied into the running state only on
					// a fresh start, so changing them during a run takes effect on the next start.
					_repeatCountState = _repeatCount;
					_isReversedState = _isReversed;
					_isAutoReversedState = _isAutoReversed;
					_elapsedTime = 0;
					_state = AnimationState.RUNNING;
					_startTime = System.currentTimeMillis();
					_handler.sendEmptyMessage(ANIMATION_STARTED);
				}
			}
		}
	}

	/**
	 * Pause the animation.
	 */
	public void pauseAnimation()
	{
		if (_state == AnimationState.RUNNING)
		{
			_state = AnimationState.PAUSED;
			// Removing queued messages is what stops the frame loop; the state flag alone would
			// not stop a frame already posted.
			_handler.removeMessages(ANIMATION_STARTED);
			_handler.removeMessages(ANIMATION_CHANGED);
		}
	}

	/**
	 * Stop the animation.
	 */
	public void stopAnimation()
	{
		_elapsedTime = 0;
		_state = AnimationState.STOPPED;
		_handler.removeMessages(ANIMATION_STARTED);
		_handler.removeMessages(ANIMATION_CHANGED);
		// Stopped is reported on every call, even when the animation was already stopped.
		performAnimationMultipleStopped();
	}

	/**
	 * Return the elapsed time.
	 */
	public long getSeek()
	{

		return _elapsedTime;
	}

	/**
	 * @param timeEllapsed
	 */
	public void seekTo(long timeEllapsed)
	{
		_elapsedTime = timeEllapsed;
		if (_toVals != null && _fromVals != null)
		{
			for (int i = 0; i < _toVals.length; i++)
			{
				if (_isReversedState)
				{
					if (_totalTime > 0)
						_currentValues[i] = _animationEasing.ease(timeEllapsed, _toVals[i], _fromVals[i] - _toVals[i], _totalTime);
					else
						_currentValues[i] = _fromVals[i];
				}
				else
				{
					if (_totalTime > 0)
						_currentValues[i] = _animationEasing.ease(timeEllapsed, _fromVals[i], _toVals[i] - _fromVals[i], _totalTime);
					else
						_currentValues[i] = _toVals[i];

				}
			}
			performAnimationMultipleChanged(_currentValues);
		}
	}

	/**
	 * Seek to a fraction of the total time.
	 * 
	 * @param percent
	 */
	public void seekTo(float percent)
	{
		// The fraction is relative to _totalTime: 0.5 with 400 ms seeks to 200 ms.
		seekTo((long) (percent * _totalTime));
	}

	/**
	 * Seek to the end of the animation.
	 */
	public void seekToEnd()
	{
		seekTo(_totalTime);
	}

	/**
	 * Seek to the start of the animation.
	 */
	public void seekToStart()
	{
		seekTo(0);
	}

	/**
	 * Return the state of the animation : Running.
	 */
	public boolean isAnimationRunning()
	{
		return _state == AnimationState.RUNNING;
	}

	/**
	 * Return the state of the animation : Paused.
	 */
	public boolean isAnimationPaused()
	{
		return _state == AnimationState.PAUSED;
	}

	/**
	 * Return the state of the animation : Stopped.
	 */
	public boolean isAnimationStopped()
	{
		return _state == AnimationState.STOPPED;
	}

	/**
	 * Set the frame rate.
	 * 
	 * @param rate
	 */
	public static void setFrameRate(long rate)
	{
		// The delay is 1000 divided by rate in whole milliseconds: 30 gives 33 ms and 60 gives 16
		// ms. A rate of zero throws ArithmeticException, and a rate above 1000 gives a delay of 0.
		frameDelay = 1000 / rate;
	}

	/**
	 * Add an animation listener.
	 * 
	 * @param animationMultipleListener
	 */
	public void addAnimationMultipleListener(AnimationMultipleListener animationMultipleListener)
	{
		_animationMultipleListeners.add(AnimationMultipleListener.class, animationMultipleListener);
	}

	/**
	 * Remove an animation listener.
	 * 
	 * @param animationMultipleListener
	 */
	public void removeAnimationMultipleListener(AnimationMultipleListener animationMultipleListener)
	{
		_animationMultipleListeners.remove(AnimationMultipleListener.class, animationMultipleListener);
	}

	/**
	 * Perform an animationStarted.
	 */
	public void performAnimationMultipleStarted()
	{
		for (AnimationMultipleListener animationMultipleListener : _animationMultipleListeners.getListeners(AnimationMultipleListener.class))
		{
			animationMultipleListener.onAnimationMultipleStarted(this);
		}
	}

	/**
	 * Perform an animationChanged.
	 * 
	 * @param value
	 */
	public void performAnimationMultipleChanged(float[] value)
	{
		for (AnimationMultipleListener animationMultipleListener : _animationMultipleListeners.getListeners(AnimationMultipleListener.class))
		{
			animationMultipleListener.onAnimationMultipleChanged(this, value);
		}
	}

	/**
	 * Perform an animationStopped.
	 */
	public void performAnimationMultipleStopped()
	{
		for (AnimationMultipleListener animationMultipleListener : _animationMultipleListeners.getListeners(AnimationMultipleListener.class))
		{
			animationMultipleListener.onAnimationMultipleStopped(this);
		}
	}

	/**
	 * Perform an animationEnded
	 */
	public void performAnimationMultipleEnded()
	{
		for (AnimationMultipleListener animationListener : _animationMultipleListeners.getListeners(AnimationMultipleListener.class))
		{
			animationListener.onAnimationMultipleEnded(this);
		}
	}

	/**
	 * Set whether the animation is auto reversed.
	 * 
	 * @param isAutoReversed
	 */
	public void setAutoReversed(boolean isAutoReversed)
	{
		_isAutoReversed = isAutoReversed;
	}

	/**
	 * Set whether the animation loops.
	 * 
	 * @param isLooped
	 */
	public void setLoop(boolean isLooped)
	{
		_loop = isLooped;
	}

	public boolean isLooped()
	{
		return _loop;
	}

	/**
	 * Set whether the animation is reversed.
	 * 
	 * @param isReversed
	 */
	public void setReversed(boolean isReversed)
	{
		_isReversed = isReversed;
		// While running, the new direction waits for the next start.
		if (!isAnimationRunning())
		{
			_isReversedState = _isReversed;
		}
	}

	/**
	 * Return if the animation is reversed or not.
	 * 
	 * @return boolean.
	 */
	public boolean isReversed()
	{
		return _isReversed;
	}

	/**
	 * Set the repeatCount.
	 * 
	 * @param repeatCount
	 */
	public void setRepeatCount(int repeatCount)
	{
		_repeatCount = repeatCount;
	}

	/**
	 * Return the repeat count.
	 * 
	 * @return int.
	 */
	public int getRepeatCount()
	{
		return _repeatCount;
	}

	/**
	 * Inner class used to manage the animation.
	 * 
	 */
	private class AnimationMultipleMessageHandler extends Handler
	{
		public AnimationMultipleMessageHandler()
		{

		}

		public AnimationMultipleMessageHandler(Callback callback)
		{
			super(callback);

		}

		public AnimationMultipleMessageHandler(Looper looper)
		{
			super(looper);

		}

		public AnimationMultipleMessageHandler(Looper looper, Callback callback)
		{
			super(looper, callback);

		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case ANIMATION_STARTED:
				performAnimationMultipleStarted();
			// ANIMATION_STARTED falls through on purpose so the first frame is drawn in the same
			// message that reports the start.
			case ANIMATION_CHANGED:
				if (isAnimationRunning())
				{
					long currentTime = System.currentTimeMillis();
					long ellapsedTime = System.currentTimeMillis() - _startTime;
					if (ellapsedTime <= _totalTime)
					{
						// Each frame sets the values from the time elapsed since _startTime, so a
						// late frame skips ahead and the run still ends at _totalTime rather than
						// running longer.
						seekTo(ellapsedTime);
						if (isAnimationRunning())
						{
							// The next frame is delayed by frameDelay minus the time this frame
							// took, never below zero: with the default 25 ms and a 10 ms frame,
							// the next message waits 15 ms.
							_handler.sendEmptyMessageDelayed(ANIMATION_CHANGED, Math.max(0, frameDelay - (System.currentTimeMillis() - currentTime)));
						}
					}
					else
					{
						// Past the end, the values are pinned to the last position so listeners
						// get the end value even when the last frame came late.
						seekTo(_totalTime);
						if (_isAutoReversedState)
						{
							// Auto reverse restarts the clock and flips direction once; clearing
							// _isAutoReversedState keeps the return leg from reversing again.
							_startTime = currentTime;
							_isReversedState = !_isReversedState;
							_isAutoReversedState = false;
							_handler.sendEmptyMessageDelayed(ANIMATION_CHANGED, Math.max(0, frameDelay - (System.currentTimeMillis() - currentTime)));
						}
						else
						{
							// The state must be STOPPED first, or startAnimation() sees RUNNING
							// and does nothing.
							_state = AnimationState.STOPPED;
							if (_loop || _repeatCountState > 0)
							{
								// startAnimation() resets the repeat state, keep the remaining count
								int remainingRepeats = _repeatCountState - 1;
								// Repeat and loop restart through startAnimation(), which copies
								// _repeatCount into _repeatCountState again, so the decremented
								// count is stored after the call. With a count of 2 the animation
								// plays three times; with _loop the count can go negative and the
								// animation repeats forever.
								startAnimation();
								_repeatCountState = remainingRepeats;
							}
							else
							{
								performAnimationMultipleEnded();
							}

						}

					}
				}
			}
		}
	}
}
