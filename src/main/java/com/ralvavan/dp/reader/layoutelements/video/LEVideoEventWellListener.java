/*
 * Turns touch gestures on a video layout element into playback actions, acting only on gestures
 * the base listener accepts. A confirmed single tap runs the FinishedMedia actions after an error,
 * starts a stopped video inline or in full screen, and toggles the controller once the player is
 * prepared. A double tap opens full screen when the description allows it. Refused gestures make
 * the element refresh its bounds.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public class LEVideoEventWellListener extends LayoutElementEventWellListener<LEVideo> {
	/**
	 * Constructor which will specified which {@link LEVideo} is specific for that listener instance
	 *
	 * @param layoutElement the {@link LEVideo} linked with that {@link EventWellListener}
	 */
	public LEVideoEventWellListener(LEVideo layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point point) {
		// The base listener decides whether this element takes the gesture at all, and every
		// branch below depends on its answer.
		boolean returnValue = super.beginGesture(type, direction, point);
		if (returnValue) {
			LEVideo layoutElement = getLayoutElement();
			if (type == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
				if (layoutElement.isErrorOccurred()) {

					List<AveActionDescription> actions = layoutElement.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.FinishedMedia);
					for (AveActionDescription action : actions) {
						layoutElement.performOnAveAction(action);
					}
				}
				if (!layoutElement.isVideoPlaying()) {
					// force play if video is not okay for start
					layoutElement.setAllowedStart(true);

					if (layoutElement.getLayoutElementDescription().isFullScreenOnly()) {
						layoutElement.startFullScreen();
					} else if (!layoutElement.isMediaPlayerPrepared()) {
						layoutElement.postLoadMediaAndStart();
					}
				}
				// This is checked after the start branch, so a player that was already prepared
				// shows or hides its controller on each confirmed tap, while one only just asked
				// to load does not.
				if (layoutElement.isMediaPlayerPrepared()) {
					layoutElement.toggleMediaControllerViewWithAnimation();
				}

				// A confirmed single tap is consumed even when none of the branches above acted.
				return true;
			} else if (type == ITouchEventWell.GestureType.DoubleTap) {
				if (layoutElement.getLayoutElementDescription().isCanGoFullScreen()) {
					layoutElement.startFullScreen();
					return true;
				} else {
					return false;
				}
			} else if (type == ITouchEventWell.GestureType.SingleTapUp) {
				return true;
			}
		} else {
			getLayoutElement().updateBounds();
		}
		return false;
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		return false;
	}
}
