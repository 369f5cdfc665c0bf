/*
 * Handles touch gestures for a map layout element. The base listener gets first say on each
 * gesture start; if it accepts a confirmed single tap and neither Amazon Maps nor Google Play
 * services is available, a long toast reports the error, and if it declines, the element
 * recomputes its bounds. Scroll handling is declined here, and scroll and scale calls go straight
 * to the base class.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.view.MotionEvent;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LEMapEventWellListener extends LayoutElementEventWellListener<LEMap>
{

	public LEMapEventWellListener(LEMap layoutElement)
	{
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point point)
	{
		// The base listener decides whether this element takes the gesture; the map-specific work
		// below depends on that answer.
		boolean handleBeginGesture = super.beginGesture(gestureType, gestureDirection, point);

		if (handleBeginGesture)
		{
			final LEMap leMap = getLayoutElement();
			// The error toast appears only on a confirmed single tap, and only when both map
			// providers are unavailable.
			if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed && !leMap.isAmazonMapsAvailable() && !leMap.isGooglePlayServiceAvailable())
			{
				Toast.makeText(leMap.getContext(), R.string.afdpreaderengine_lemap_map_error_text_view, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// A gesture the base listener rejects still makes the element refresh its bounds.
			getLayoutElement().updateBounds();
		}

		// Returns false in every case, whatever the base listener decided.
		return false;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection)
	{
		return super.endGesture(gestureType, gestureDirection);
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection)
	{
		// Reports no scroll as handled for any gesture type or direction.
		return false;
	}

	@Override
	public ITouchEventWell.GestureReturn scrollVertical(MotionEvent motionEvent, float decalY)
	{
		return super.scrollVertical(motionEvent, decalY);
	}

	@Override
	public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent motionEvent, float decalX)
	{
		return super.scrollHorizontal(motionEvent, decalX);
	}

	@Override
	public ITouchEventWell.GestureReturn scale(float scaleFactor, float centerX, float centerY)
	{
		return super.scale(scaleFactor, centerX, centerY);
	}

}
