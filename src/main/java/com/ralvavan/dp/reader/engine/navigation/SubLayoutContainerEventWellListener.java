package com.ralvavan.dp.reader.engine.navigation;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Listen to gesture event in order to manage them
 * 
 */
public class SubLayoutContainerEventWellListener extends LayoutContainerEventWellListener
{

	/**
	 * Create a new instance
	 * 
	 * @param notifier the {@link LayoutContainer} who manages all the elements
	 */
	public SubLayoutContainerEventWellListener(LayoutContainer notifier)
	{
		super(notifier);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvavan.dp.reader.engine.navigation.LayoutContainerEventWellListener#beginGesture
	 * (com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType,
	 * com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection,
	 * com.ralvavan.dp.reader.model.Constants.Point)
	 */
	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection,
			Constants.Point point)
	{
		boolean isHandled = false;
		// Double taps and confirmed single taps are never started here, so they stay with the
		// parent event well; every other gesture goes to the base listener.
		if (!isGestureManagedByParent(gestureType))
		{
			isHandled = super.beginGesture(gestureType, gestureDirection, point);
		}
		return isHandled;
	}

	/**
	 * Return true if the gesture has to be managed by the parent
	 * 
	 * @param gestureType
	 */
	private boolean isGestureManagedByParent(ITouchEventWell.GestureType gestureType)
	{
		return (gestureType == ITouchEventWell.GestureType.DoubleTap || gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvavan.dp.reader.engine.navigation.LayoutContainerEventWellListener#endGesture
	 * (com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType,
	 * com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection)
	 */
	@Override
	public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection)
	{
		// A scroll the base listener handled stays handled only if the container accepts it in
		// that direction; any other handled gesture keeps the base result.
		boolean isHandled = super.endGesture(gestureType, gestureDirection);
		if (isHandled)
		{
			// A horizontal scroll counts here only with a real direction, while a vertical scroll
			// is checked even when its direction is None.
			if ((gestureDirection != ITouchEventWell.GestureDirection.None && gestureType == ITouchEventWell.GestureType.ScrollHorizontal)
					|| gestureType == ITouchEventWell.GestureType.ScrollVertical)
			{
				isHandled = _layoutContainer.isHandledScroll(gestureDirection);
			}
		}

		return isHandled;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvavan.dp.reader.engine.navigation.LayoutContainerEventWellListener#scrollVertical(android
	 * .view.MotionEvent, float)
	 */
	@Override
	public ITouchEventWell.GestureReturn scrollVertical(MotionEvent e, float decalY)
	{
		// A new vertical drag stops any running fling first, so the fling cannot keep moving the
		// content under the finger.
		_layoutContainer.getAnimationsManager().stopAnimationFling();

		return super.scrollVertical(e, decalY);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvavan.dp.reader.engine.navigation.LayoutContainerEventWellListener#scrollHorizontal
	 * (android.view.MotionEvent, float)
	 */
	@Override
	public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent e, float decalX)
	{
		// Same as the vertical case: stop the fling before the base listener applies the
		// horizontal offset.
		_layoutContainer.getAnimationsManager().stopAnimationFling();
		return super.scrollHorizontal(e, decalX);
	}


}
