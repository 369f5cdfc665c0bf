/*
 * Turns touch gestures on a toggle button into selection, click actions and a temporary pressed
 * tint. A press is tracked from OnDown to TouchUp with _clicked, and the description's touch type
 * decides whether the actions run on the press or on the release. Any gesture the base listener
 * rejects, or one that arrives while the button is not visible, resets the press and clears the
 * tint.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.graphics.PorterDuff;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import java.util.List;

/**
 * Implementation of {@link LayoutElementEventWellListener} for the Toggle Button. It has all the user actions linked to
 * switch actions and so on.
 */
public class LEToggleButtonEventWellListener extends LayoutElementEventWellListener<LEToggleButton> {

        /**
         * Set on OnDown and cleared on TouchUp or on a rejected gesture; a TouchUp counts only
         * after a tracked OnDown.
         */
        private boolean _clicked;

        public LEToggleButtonEventWellListener(LEToggleButton layoutElement) {
                super(layoutElement);
                _clicked = false;
        }

        @Override
        public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction) {
                return false;
        }

        @Override
        public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction,
                        Constants.Point point) {
        		
        		// A gesture counts only when the base listener accepts it and the button is
        		// visible. After that, actionHandeled starts false and records whether this
        		// gesture was used.
        		boolean actionHandeled = super.beginGesture(gestureType, direction, point) && (getLayoutElement().getVisibility() == View.VISIBLE);
                if (actionHandeled) {
                	actionHandeled = false;
                    if (gestureType == ITouchEventWell.GestureType.OnDown) {
                            if (getLayoutElement().getLayoutElementDescription().getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnTouch) {
                            	actionHandeled = performAveActions();
                            }
                            if (getLayoutElement().getLayoutElementDescription().isGrayedWhenPressed()) {
                    			// 0x77000000 is black at alpha 0x77 (119 of 255, about 47
                    			// percent); it darkens the image while pressed.
                    			getLayoutElement().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    			actionHandeled = true;
                            }
                            _clicked = true;
                    } else if (gestureType == ITouchEventWell.GestureType.TouchUp && _clicked) {
                            _clicked = false;
                            if (getLayoutElement().getLayoutElementDescription().getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnRelease) {
                                    actionHandeled = performAveActions();
                            }
                            if (getLayoutElement().getLayoutElementDescription().isGrayedWhenPressed()) {
                    			getLayoutElement().disableColorFilter();
                    			actionHandeled = true;
                            }
                    } else {
                        // Taps are reported as handled even though they trigger nothing here.
                        if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed || gestureType == ITouchEventWell.GestureType.SingleTapUp) {
                            actionHandeled = true;
                        }
                    }
                } else {
                	// Clearing the tint here keeps a press that is cancelled, or that leaves the
                	// button, from staying gray.
                	_clicked = false;
                	getLayoutElement().disableColorFilter();
                }

                return actionHandeled;
        }

        /**
         * Selects the button first, which may deselect another button on its channel, then runs
         * each Click action in order. It returns true only when at least one action exists, so a
         * button without actions reports the gesture unhandled unless the pressed tint applies.
         */
        private boolean performAveActions() {

                getLayoutElement().onSelectionChange(true);

                List<AveActionDescription> actions = (getLayoutElement()
                                .getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);

                for (AveActionDescription actionDesc : actions) {
                        getLayoutElement().performOnAveAction(actionDesc);
                }
                return actions.size() > 0;
        }

        /**
         * Gesture ends are never consumed.
         */
        @Override
        public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction) {
                return false;
        }

}
