/*
 * Fades a wrapped view in and out and tracks whether it is added, adding, removing or removed. A
 * fade-in starts when the view is attached or when displayWithAnimation is called. Once it ends,
 * the state becomes ADDED and the listener is told. A fade-out is allowed only from ADDED; when it
 * ends, the view is taken off its parent in a posted task and the state becomes REMOVED.
 */
package com.ralvavan.utils.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralvavan.utils.DisplayStateType;

public class RemoveableAnim<T extends View> implements Animation.AnimationListener
{

	private OnAnimationEndListener _onAnimationEndListener;

	private DisplayStateType _displayState;

	private Animation _animOut;
	private Animation _animIn;

	/**
	 * The view whose alpha is animated and which is added to or removed from a parent.
	 */
	T _t;

	public RemoveableAnim(T layout)
	{

		// The view starts REMOVED, so only display or displayWithAnimation can begin showing it.
		_displayState = DisplayStateType.REMOVED;

		this._t = layout;
		buildAnimations();

	}

	public DisplayStateType getDisplayStateType()
	{
		return _displayState;
	}

	public void setDisplayStateType(
			DisplayStateType displayStateType)
	{
		this._displayState = displayStateType;
	}

	protected void buildAnimations()
	{
		_animOut = new AlphaAnimation(1.0f, 0.0f);
		_animOut.setDuration(375);
		// Fill-after keeps the view at its final alpha once a fade ends, either fully transparent
		// or fully opaque.
		_animOut.setFillAfter(true);
		_animOut.setAnimationListener(this);

		_animIn = new AlphaAnimation(0.0f, 1.0f);
		_animIn.setDuration(375);
		_animIn.setFillAfter(true);
		_animIn.setAnimationListener(this);
	}

	public void setOnAnimationEnd(OnAnimationEndListener onAnimationEndListener)
	{
		_onAnimationEndListener = onAnimationEndListener;
	}

	/**
	 * This class is not a View, so its owner must forward the attach and detach calls for the
	 * state to follow the window.
	 */
	protected void onAttachedToWindow()
	{
		_displayState = DisplayStateType.ADDING;

		_t.startAnimation(_animIn);
	}

	protected void onDetachedFromWindow()
	{
		_displayState = DisplayStateType.REMOVED;
	}

	public void removeFromParentView()
	{
		if (_displayState == DisplayStateType.ADDED)
		{
			_displayState = DisplayStateType.REMOVING;

			_t.startAnimation(_animOut);
		}
	}

	public void toggleVisibility(ViewGroup parent)
	{

		// In the ADDING or REMOVING state a toggle does nothing, so a fade that is running is not
		// interrupted.
		if (_displayState == DisplayStateType.ADDED)
		{
			removeFromParentView();

		}
		else if (_displayState == DisplayStateType.REMOVED)
		{
			display(parent);

		}
	}

	public void hide()
	{
		removeFromParentView();
	}

	public void forceHide()
	{
		// A view without a parent is already hidden, so it is only marked REMOVED.
		if (_t.getParent() == null)
		{
			_displayState = DisplayStateType.REMOVED;
			return;
		}
		// Any state is forced to ADDED, so the fade-out starts even when a fade-in or fade-out is
		// already running.
		_displayState = DisplayStateType.ADDED;
		removeFromParentView();
	}

	public void display(ViewGroup parent)
	{
		// The view is added only if it has no parent yet; the state changes when the attach call
		// is forwarded to onAttachedToWindow.
		if (_displayState == DisplayStateType.REMOVED)
		{
			if (parent != null)
				if (_t.getParent() == null)
				{
					parent.addView(_t);
				}
		}
	}

	public void displayWithAnimation()
	{
		if (_displayState == DisplayStateType.REMOVED)
		{
			_displayState = DisplayStateType.ADDING;

			_t.startAnimation(_animIn);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Both animations report to this one listener, so the animation is compared to tell a
		// fade-out from a fade-in.
		if (animation.equals(_animOut))
		{
			if (_t.getParent() != null)
			{
				// Remove the view outside of the animation callback
				((View) _t.getParent()).post(new Runnable()
				{

					@Override
					public void run()
					{
						// The parent is checked again because the view may have been detached
						// before the posted task runs.
						if (((ViewGroup) _t.getParent()) != null)
							((ViewGroup) _t.getParent()).removeView(_t);

						_displayState = DisplayStateType.REMOVED;
						performFinishedDisappear();
					}
				});

			}
			else
			{
				_displayState = DisplayStateType.REMOVED;
				performFinishedDisappear();
			}
		}
		else if (animation.equals(_animIn))
		{
			_displayState = DisplayStateType.ADDED;
			performFinishedAppear();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	public void performFinishedAppear()
	{
		if (_onAnimationEndListener != null)
		{
			_onAnimationEndListener.onFinishedAppear(_t);
		}
	}

	public void performFinishedDisappear()
	{
		if (_onAnimationEndListener != null)
		{
			_onAnimationEndListener.onFinishedDisappear(_t);
		}
	}

	public boolean isAnimationRunning()
	{
		return isInAnimationRunning() || isOutAnimationRunning();
	}

	public boolean isInAnimationRunning()
	{
		// A fade counts as running only between its start and its end.
		return _animIn.hasStarted() && !_animIn.hasEnded();
	}

	public boolean isOutAnimationRunning()
	{
		return _animOut.hasStarted() && !_animOut.hasEnded();
	}
}
