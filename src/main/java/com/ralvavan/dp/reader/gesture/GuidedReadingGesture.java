/*
 * Drives guided reading navigation from touch gestures. A double tap quits, restarts or starts
 * navigation, depending on whether the navigation manager is running and on the type of its
 * detected reading motion. The start of a scale or scroll pauses a running navigation, and a scale
 * also turns off an enabled mask. When a scale or scroll ends short of the layout's end-gesture
 * limit, reading motion detection runs again. If navigation was running, it is paused and the
 * listener is told whether the detector counts as activated.
 */
package com.ralvavan.dp.reader.gesture;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SimpleOnCatchEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;

public class GuidedReadingGesture extends SimpleOnCatchEventWellListener implements EventWellLayout.GlobalGestureListener {

    public interface OnRMDetectorActivatedListener{

        public void onActivated(boolean isActivated);

    }

    private INavigationManager _guidedNavigationManager;
    /**
     * Captured once from the reflow settings at construction, so later changes to the reading mode
     * are not seen by this instance.
     */
    private int _readingMode;
    private OnRMDetectorActivatedListener _onRMDetectorActivatedListener;
    private ReaderActivity _readerActivity;

    public GuidedReadingGesture(ReaderActivity readerActivity, INavigationManager guidedNavigationManager, OnRMDetectorActivatedListener onRMDetectorActivatedListener) {
        _guidedNavigationManager = guidedNavigationManager;
        _readerActivity = readerActivity;
        _readingMode = _readerActivity.getAveDocument().getReflowSettings().getReadingMode();
        _onRMDetectorActivatedListener = onRMDetectorActivatedListener;
    }

    @Override
    public void onCatchBeginGesture(LayoutContainer layoutContainer, GestureType type, GestureDirection direction, Point p) {
        { // Used to detect ReadingMotion if the double tap occurs in no reading motion
            try {
                if (type.equals(ITouchEventWell.GestureType.DoubleTap)) {
                    // While running, the detected type picks the action: 711 and 712 quit, and 730
                    // restarts at the tapped point only if a reading motion is available there.
                    // Any other type, or a null motion, does nothing.
                    if (_guidedNavigationManager.isRunning()) {
                        ReadingMotion rm = _guidedNavigationManager.getDetectedReadingMotion();
                        if(rm != null) {
                            if (rm.getType().equals("711")) {
                                _guidedNavigationManager.quit(layoutContainer);
                            } else if (rm.getType().equals("730")) {
                                if (layoutContainer.isAvailableReadingMotion(p)) {
                                    _guidedNavigationManager.start(rm.getType(), layoutContainer, p);
                                }
                            } else if (rm.getType().equals("712")) {
                                _guidedNavigationManager.quit(layoutContainer);
                            }
                        }
                    } else {
                        // When stopped, a tap outside any available reading motion is ignored.
                        // Otherwise type 730 starts at the tapped point, and every other type
                        // starts with NavigationDirection.NONE and false.
                        if (layoutContainer.isAvailableReadingMotion(p)) {
                            ReadingMotion rm = _guidedNavigationManager.getDetectedReadingMotion();
                            if(rm != null) {
                                if (!rm.getType().equals("730")) {
                                    _guidedNavigationManager.start(rm.getType(), SmartNavigator.NavigationDirection.NONE, false);
                                } else {
                                    _guidedNavigationManager.start(rm.getType(), layoutContainer, p);
                                }
                            }
                        }
                    }
                }else if((type.equals(ITouchEventWell.GestureType.Scale)
                        || type.equals(ITouchEventWell.GestureType.ScrollHorizontal)
                        || type.equals(ITouchEventWell.GestureType.ScrollVertical))) {
                    // Scale and scroll starts only pause; a double tap never reaches this branch,
                    // and a stopped manager is left alone.
                    if (_guidedNavigationManager.isRunning()) {
                        _guidedNavigationManager.pause();
                    }
                }
                // Checked apart from the branch above, so a scale start both pauses navigation and
                // deals with the mask; toggleMask runs only while isMaskEnabled is true.
                if(type.equals(ITouchEventWell.GestureType.Scale)){
                    //hide mask on zoom
                    if(_guidedNavigationManager.getNavigator()!= null && _guidedNavigationManager.getNavigator().isMaskEnabled()){
                        _guidedNavigationManager.getNavigator().toggleMask();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCatchEndGesture(LayoutContainer layoutContainer, GestureType type, GestureDirection direction) {
        try {
            if(!layoutContainer.isEndGestureReached()) {
                // Detect reading motion at the end of Scale, ScrollHorizontal and ScrollVertical
                if (type.equals(ITouchEventWell.GestureType.Scale)
                        || type.equals(ITouchEventWell.GestureType.ScrollHorizontal)
                        || type.equals(ITouchEventWell.GestureType.ScrollVertical)) {

                    // Detection runs for every qualifying ending, even when navigation is stopped;
                    // the detected motion is read only afterwards, and only when navigation is
                    // running.
                    layoutContainer.detectReadingMotion();
                    if (_guidedNavigationManager.isRunning()) {
                        ReadingMotion rm = _guidedNavigationManager.getDetectedReadingMotion();
                        // Navigation is paused before the listener is told, and the pause happens
                        // even when no listener is set.
                        _guidedNavigationManager.pause();
                        if (_onRMDetectorActivatedListener != null) {
                            // True is reported only when the detector setting is on, the reading
                            // mode captured at construction is guided navigation, and the motion
                            // type is not 730. For example, a 711 motion in guided mode with the
                            // setting on yields true, while any 730 motion yields false.
                            if (_readerActivity.getAveDocument().getReaderSettings().isRMDetectorActivated() &&  _readingMode == ReflowSettings.GUIDED_NAVIGATION_MODE && !rm.getType().equals("730")) {
                                _onRMDetectorActivatedListener.onActivated(true);
                            } else {
                                _onRMDetectorActivatedListener.onActivated(false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGestureHandled(ITouchEventWell view, GestureType type, GestureDirection direction, Point pPrecision) {

    }

    @Override
    public void onGestureEnded(ITouchEventWell view, GestureType type, GestureDirection direction) {

    }
}
