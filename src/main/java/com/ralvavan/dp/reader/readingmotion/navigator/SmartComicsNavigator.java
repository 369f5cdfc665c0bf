/*
 * Drives guided reading over comic pages. Each step of next() or previous() picks a run of reading
 * zones, or a run of shots inside one zone. It then animates the layout container onto their
 * merged rectangle and moves the mask there. Scene steps union neighbouring zones while
 * shouldBeMerged accepts them at the user zoom. Shot steps are taken when a zone's shots need at
 * least 1.25 times the zone's own zoom, and they union consecutive shots while the union still
 * needs that much zoom. adjustNavigation computes the merged rectangle and the landmark fields
 * that the following next() or previous() reads, and focusNewZone must run after it to move the
 * view.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The landmark fields mark where the following step starts. _landmarkNextRZ and
 * _landmarkPreviousRZ are zones, and the *ShotId landmarks are shot ids inside the current zone. A
 * null zone landmark makes next() or previous() move to the neighbouring reading motion. A null
 * shot landmark makes the step leave shot navigation.
 */
public class SmartComicsNavigator extends SmartNavigator implements OnPagerChangeListener {
    private static final String LOG_TAG = "SmartComicsNavigator";
    private static final boolean DEFAULT_MASK = true;
    /**
     * A shot qualifies for shot navigation only if its fit zoom, and the user zoom too, reach 1.25
     * times the zone's fit zoom. For example, if a zone fits at 2.0, both must be at least 2.5.
     */
    private static final double SHOT_ZOOM_DIFFERENCE_THRESHOLD = 1.25;
    /**
     * This field is compared by reference, not by value, against _mergedShot, _mergedRZ and the
     * current zone's rect. It therefore has to hold the very object that focusNewZone animated to.
     */
    private Rect _lastFocusedItem = null;
    private boolean _isPageChanged = false;
    private boolean _isForwardShotNavigation = false;
    private boolean _isBackwardShotNavigation = false;
    private ReadingZone _landmarkRZ;
    private ReadingZone _landmarkNextRZ;
    private ReadingZone _landmarkPreviousRZ;
    private String _currentShotId;
    private String _landmarkShotId;
    private String _landmarkNextShotId;
    private String _landmarkPreviousShotId;
    /**
     * _mergedRZ is the union of the zones shown by the last scene step, and _mergedShot is the
     * union of shots shown by the last shot step. focusNewZone chooses between them.
     */
    private Rect _mergedRZ;
    private Rect _mergedShot;
    /**
     * One listener is shared by every zoom-out started by this navigator. Its forward value
     * decides what happens when the animation ends.
     */
    private ZoomOutListener _zoomOutListener;

    public SmartComicsNavigator() {
        this.initialize();
    }

    @Override
    public void initialize() {
        super.initialize();
        // The listener is bound to this instance, so clone() builds a fresh one for the copy
        // instead of sharing this one.
        _zoomOutListener = new ZoomOutListener(this);
    }

    public boolean isBackwardShotNavigation() {
        return _isBackwardShotNavigation;
    }

    public boolean isForwardShotNavigation() {
        return _isForwardShotNavigation;
    }

    /**
     * Hides or shows the navigation and detector bars together. It does nothing when there is no
     * navigation manager.
     */
    private void setBarsVisibility(boolean visibility) {
        if (getNavigationManager() != null) {
            getNavigationManager().setNavigationBarVisibility(visibility);
            getNavigationManager().setDetectorBarVisibility(visibility);
        }
    }

    /**
     * Animates out to the full bounds of the current page in the spread and points the mask at
     * those bounds. Completion is handled by _zoomOutListener. When the listener has a direction
     * (a page change rather than the end of reading), it also calls performMoveToReadingMotion
     * right away, without waiting for the animation.
     */
    public void startZoomOutAnimation() {
        if (getCurrentLayoutContainer() != null) {
            performAnimationRunning(true);
            Rect zone = getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
            updateMaskTarget(zone);
            // For reading motions whose type equals this string, the user zoom is forced to the
            // maximum before the target scale is computed.
            if ((getCurrentRM() != null) && (getCurrentRM().getType().equals("730")))
                _userZoom = ZOOM_MAX_LIMIT;
            _currentScaleZoneRelative = checkZoomForRec(zone, _userZoom);
            getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(_zoomOutListener);
            getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(zone, _currentScaleZoneRelative);
            if (_zoomOutListener.forward != null) {
                performMoveToReadingMotion();
            }
            if (ReaderEngineConstants.DEBUG_GUIDED_READING) {
                if (getCurrentLayoutContainer() != null) {
                    getCurrentLayoutContainer().setDebugReadingMotion(zone);
                }
            }
        }
    }

    /**
     * Receives the zoom-out animation callbacks. A forward value of true or false means the
     * current reading motion was already switched by next() or previous(); the end callback then
     * snaps the reader view to that motion's page and lays out the first step in that direction. A
     * null value means there is nothing left to read, so the end callback stops guided reading
     * without animation.
     */
    public class ZoomOutListener implements AnimationMultipleListener {
        // Nullable so that "no direction" (null) can be told apart from false and true
        private Boolean forward = true;
        private SmartComicsNavigator _parent;

        public ZoomOutListener(SmartComicsNavigator parent) {
            this._parent = parent;
        }

        public void setForward(Boolean forward) {
            this.forward = forward;
        }

        @Override
        public void onAnimationMultipleStarted(Object sender) {
            _parent.getNavigationManager().setNavigationBarVisibility(false);
            _parent.getNavigationManager().setDetectorBarVisibility(false);
        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] values) {
        }

        @Override
        public void onAnimationMultipleEnded(Object sender) {
            // Detaches itself so later animations on the same manager do not call back into this
            // listener.
            if (sender instanceof LayoutContainerAnimManager) {
                ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);
            }
            if (forward != null) {
                if ((getReaderView() != null) && (_parent != null) && (_parent.getCurrentRM() != null)) {
                    getReaderView().snapTo(_parent, _parent.getCurrentRM().getPageID());
                    // This only computes the merged rect and the landmarks for the new motion; it
                    // does not call focusNewZone.
                    adjustNavigation(forward);
                }
            } else {
                _parent.getNavigationManager().setNavigationBarVisibility(false);
                _parent.getNavigationManager().setDetectorBarVisibility(false);
                // This calls the superclass stop directly and skips this class's override, so
                // navigation fields are not reset and no toast is shown from here.
                SmartComicsNavigator.super.stop(false);
                setMaskEnabled(false);
            }
        }

        @Override
        public void onAnimationMultipleStopped(Object sender) {
            // The running flag is cleared here only for the end-of-reading zoom-out. For page
            // changes, the flag is left as performAnimationRunning(true) set it.
            if (forward == null) {
                performAnimationRunning(false);
            }
        }
    }

    /**
     * Advances one step. Inside shot navigation, with a next shot still pending, it moves to that
     * shot. Otherwise it drops the shot state and jumps to _landmarkNextRZ. If that is null, it
     * moves to the next reading motion through a zoom-out, or ends reading with a null-direction
     * zoom-out. In the branches that do not return early, adjustNavigation(true) and then
     * focusNewZone lay out and show the new step.
     */
    @Override
    public void next() {
        _isPageChanged = false;
        // Removing Shot
        boolean shouldMerge = true;
        // Leave shot mode when it is off or has run out of shots. In the second case, the zone
        // after the current one was already stored in _landmarkNextRZ by navigateForShot.
        if (!_isForwardShotNavigation || (_landmarkNextShotId == null)) {
            _isForwardShotNavigation = false;
            _landmarkNextShotId = null;
            _currentShotId = null;
            _mergedShot = null;
            _landmarkShotId = null;
            setCurrentReadingZonesMerged(null);
            // Removing intermediate high zoom scenarios
            _landmarkRZ = _landmarkNextRZ;
            if (_landmarkRZ != null) {
                setCurrentRZ(_landmarkRZ);
            } else {
                // Checking next reading motion
                ReadingMotion currentRM = getCurrentRM();
                ReadingMotion nextRM = (currentRM != null) ? currentRM.getNextReadingMotion() : null;
                // Crossing to the next motion requires that motion to have zones and the container
                // to be on page index 0 of the spread. Any other index, a missing next motion, or
                // one without zones takes the ending branch below.
                if ((null != nextRM) && nextRM.hasReadingZones() && (getCurrentLayoutContainer() != null) && (getCurrentLayoutContainer().getCurrentPageIndexInSpread() ==
                        0)) {
                    setLastRM(currentRM);
                    setCurrentRM(nextRM);
                    setCurrentRZ(getCurrentRM().getFirstReadingZone());
                    _landmarkRZ = getCurrentRZ();
                    // When a reader view exists, the step returns here, and the layout for the new
                    // motion is computed later by the listener's end callback.
                    if ((getReaderView() != null) && (getCurrentRM() != null)) {
                        _isPageChanged = true;
                        _zoomOutListener.setForward(true);
                        startZoomOutAnimation();
                        return;
                    }
                    // This is reached only without a reader view: the layout is computed
                    // immediately, and the bars are hidden if checkChangedPage reports a page
                    // change.
                    _isPageChanged = checkChangedPage(getCurrentRM(), nextRM);
                    if (_isPageChanged) {
                        setBarsVisibility(false);
                    }
                } else {
                    if (getCurrentLayoutContainer() != null) {
                        _zoomOutListener.setForward(null);
                        startZoomOutAnimation();
                        // The end-of-reading view is requested while the zoom-out that stops
                        // guided reading is still running.
                        getReaderView().showEndOfReadingView(true, true);
                        return;
                    }

                    // With no container, the whole page is used as the normalised rect
                    // (0,0)-(1,1). adjustNavigation is skipped, and focusNewZone focuses that rect
                    // because _mergedRZ is non-null.
                    _mergedRZ = new Rect(0, 0, 1, 1);
                    shouldMerge = false;
                }
            }
        } else {
            // This consumes the pending shot landmark, so adjustNavigation(true) takes the shot
            // branch starting from that shot.
            _currentShotId = _landmarkNextShotId;
        }

        if (shouldMerge) {
            adjustNavigation(true);
        }
        focusNewZone();
    }


    /**
     * Mirrors next() going backwards. Unlike next(), the shot state is cleared only when shot mode
     * is off or exhausted, and _landmarkPreviousRZ is read in both cases. When it is set, the step
     * either stays in backward shot mode on the pending shot or marks a page change. Crossing to
     * the previous motion has no check on the page index within the spread.
     */
    @Override
    public void previous() {
        _isPageChanged = false;
        // Removing Shot
        boolean shouldMerge = true;
        if (!_isBackwardShotNavigation || (_landmarkPreviousShotId == null)) {
            // Navigate through previous Landmark
            _isBackwardShotNavigation = false;
            _landmarkPreviousShotId = null;
            _currentShotId = null;
            _mergedShot = null;
            _landmarkShotId = null;
            setCurrentReadingZonesMerged(null);
        }

        // If null, now need to navigate to previous ReadingZone
        _landmarkRZ = _landmarkPreviousRZ;
        if (_landmarkRZ != null) {
            // Setting the RZ if found
            setCurrentRZ(_landmarkRZ);
            if (!_isBackwardShotNavigation) {
                _isPageChanged = true;
            } else {
                _currentShotId = _landmarkPreviousShotId;
            }
        } else {
            // Checking previous reading motion
            ReadingMotion previousRM = (getCurrentRM() != null) ? getCurrentRM().getPreviousReadingMotion() : null;
            if ((null != previousRM) && previousRM.hasReadingZones()) {
                setLastRM(getCurrentRM());
                setCurrentRM(previousRM);
                setCurrentRZ(getCurrentRM().getLastReadingZone());
                _landmarkRZ = getCurrentRZ();
                // The pending backward shot id is carried into the previous motion, so that
                // adjustNavigation(false) can resume shot navigation there.
                if (_isBackwardShotNavigation) {
                    _currentShotId = _landmarkPreviousShotId;
                }

                if ((getReaderView() != null) && (getCurrentRM() != null)) {
                    _isPageChanged = true;
                    _zoomOutListener.setForward(false);
                    startZoomOutAnimation();
                    return;
                }
                _isPageChanged = checkChangedPage(getCurrentRM(), previousRM);
                if (_isPageChanged) {
                    setBarsVisibility(false);
                }
            } else {
                if (getCurrentLayoutContainer() != null) {
                    _zoomOutListener.setForward(null);
                    startZoomOutAnimation();
                    return;
                }

                // As in next(), without a container the whole page becomes the focus target and no
                // merge is computed.
                _mergedRZ = new Rect(0, 0, 1, 1);
                shouldMerge = false;
            }
        }

        if (shouldMerge) {
            adjustNavigation(false);
        }
        focusNewZone();
    }

    /**
     * Starts the navigation.
     *
     * @param extras expects a ReadingMotionDetectEvent followed by a NavigationDirection
     */
    @Override
    public void start(LayoutContainer layoutContainer, Object... extras) {
        // The superclass start runs first, and then the container is recorded, before
        // startWithReadingMotion reads it. When the extras are malformed, only an error is logged
        // and navigation is not started.
        super.start(layoutContainer, extras);

        setCurrentLayoutContainer(layoutContainer);

        if (extras.length >= 2 && extras[0] instanceof ReadingMotionDetectEvent && extras[1] instanceof NavigationDirection) {
            ReadingMotionDetectEvent event = (ReadingMotionDetectEvent) extras[0];
            NavigationDirection direction = (NavigationDirection) extras[1];
            startWithReadingMotion(event, direction);
        } else {
            Log.e(LOG_TAG, "start : Invalid extras.");
        }
    }

    @Override
    public void pause() {
        // Clears the navigation state first. The mask is snapped back to the page and then
        // toggled, but only when it is enabled. The toast is suppressed while the application
        // itself is paused.
        resetNavigation();
        if (isMaskEnabled()) {
            resetMaskWithoutAnimation();
            this.toggleMask();
        }
        setIsRunning(false);
        if (!_applicationOnPause) {
            getReaderView().showToast(R.string.afdpreader_glasspane_guided_reading_stop);
        }
    }

    @Override
    public boolean resume() {
        // Only restores the running flag and the mask. The landmarks cleared by pause are not
        // rebuilt, so a later step starts from the current zone fields.
        _isRunning = true;
        setMaskEnabled(true);
        return true;
    }

    @Override
    public void stop(boolean isAnimated) {
        stop(isAnimated, null);
    }

    @Override
    public void stop(boolean isAnimated, GuidedReadingEndOfAnimationListener listener) {
        // On the animated path, the superclass stop is deferred to the end or stop callback of
        // resetMaskWithAnimation, and the listener is notified from there. On the non-animated
        // path, the superclass stop runs at once, before the state and the mask are reset.
        if (isAnimated) {
            resetNavigation();
            resetMaskWithAnimation(listener);
            if (!_applicationOnPause) {
                getReaderView().showToast(R.string.afdpreader_glasspane_guided_reading_stop);
            }
        } else {
            super.stop(isAnimated, listener);
            resetNavigation();
            resetMaskWithoutAnimation();
            if (!_applicationOnPause) {
                getReaderView().showToast(R.string.afdpreader_glasspane_guided_reading_stop);
            }
        }
    }

    @Override
    public void reset() {
        resetNavigation();
        resetMaskWithoutAnimation();
    }

    @Override
    public void increaseZoom() {
        // Zoom changes are ignored while the reader view is animating. The strict comparison means
        // a step that would land exactly on ZOOM_MAX_LIMIT is refused.
        if ((getReaderView() == null) || !getReaderView().isAnimationRunning()) {
            if (_userZoom + ZOOM_STEP < ZOOM_MAX_LIMIT) {
                _userZoom += ZOOM_STEP;

                if (isBackwardShotNavigation() || isForwardShotNavigation()) {
                    // Shot mode is kept only if the view currently shows the merged shot itself
                    // (same object). Otherwise both flags are cleared, so adjustNavigation
                    // recomputes a scene at the new zoom.
                    if (_lastFocusedItem != _mergedShot) {
                        _isForwardShotNavigation = false;
                        _isBackwardShotNavigation = false;
                    }
                }
                adjustNavigation(true);
                focusNewZone();
            }
        }
    }

    @Override
    public void decreaseZoom() {
        // This mirrors increaseZoom. The strict comparison refuses a step that would reach
        // ZOOM_MIN_LIMIT exactly, and the recomputation still runs forward from the current zone.
        if ((getReaderView() == null) || !getReaderView().isAnimationRunning()) {
            if (_userZoom - ZOOM_STEP > ZOOM_MIN_LIMIT) {
                _userZoom -= ZOOM_STEP;

                if (isBackwardShotNavigation() || isForwardShotNavigation()) {
                    if (_lastFocusedItem != _mergedShot) {
                        _isForwardShotNavigation = false;
                        _isBackwardShotNavigation = false;
                    }
                }
                adjustNavigation(true);
                focusNewZone();
            }
        }
    }

    /**
     * Can be called to test the navigation availability.
     *
     * @return boolean
     */
    @Override
    public boolean isAvailablePrevious() {
        // Checks run in order: a pending backward shot that exists in the current zone; then
        // backward shot mode while focus is neither the whole zone nor the merged zones; then a
        // previous zone landmark; then a previous motion. Both shot checks read getCurrentRZ(), so
        // they rely on a current zone being set in shot mode.
        boolean available = false;
        if (isBackwardShotNavigation() && (_landmarkPreviousShotId != null) && (getCurrentRZ().getShotRect(_landmarkPreviousShotId)
                != null)) {
            available = true;
        } else if (isBackwardShotNavigation() && (_lastFocusedItem != getCurrentRZ().getZone()) && (_lastFocusedItem != _mergedRZ)) {
            available = true;
        } else if (_landmarkPreviousRZ != null) {
            available = true;
        } else if ((getCurrentRM() != null) && (getCurrentRM().getPreviousReadingMotion() != null)) {
            available = true;
        }
        return available;
    }

    @Override
    public boolean isAvailableNext() {
        boolean available = false;
        // In forward shot mode with no valid pending shot, availability falls back to a following
        // zone or motion. This branch also reads getCurrentRM() without a null check.
        if (isForwardShotNavigation() && (_landmarkNextShotId != null) && (getCurrentRZ().getShotRect(_landmarkNextShotId) != null)) {
            available = true;
        } else if (isForwardShotNavigation()) {
            if ((getCurrentRM().getNextReadingZone(getCurrentRZ()) != null) || (getCurrentRM().getNextReadingMotion() != null)) {
                available = true;
            }
        } else if (_landmarkNextRZ != null) {
            available = true;
        } else if ((getCurrentRM() != null) && (getCurrentRM().getNextReadingMotion() != null)) {
            available = true;
        }
        return available;
    }

    @Override
    public void goToFirst() {
        // Restarts at the first zone of the current motion with the mask snapped to the page. The
        // landmarks set here are overwritten by adjustNavigation, which recomputes them from that
        // first zone.
        if (getCurrentRM() != null && getCurrentRM().getFirstReadingZone() != null) {
            resetNavigation();
            resetMaskWithoutAnimation();
            setCurrentRZ(getCurrentRM().getFirstReadingZone());
            _landmarkPreviousRZ = null;
            _landmarkNextRZ = getCurrentRM().getNextReadingZone(getCurrentRZ());
            adjustNavigation(true);
            focusNewZone();
        }
    }

    @Override
    public boolean isPageChanging() {
        return _isPageChanged;
    }

    @Override
    public INavigator cloneForNavigation() {
        // This returns the same deep-enough copy that clone() builds.
        SmartComicsNavigator co = (SmartComicsNavigator) this.clone();
        return co;
    }

    @Override
    public INavigator clone() {
        // After the superclass clone, the zones and rects are replaced by their own clones so that
        // the copy's navigation cannot alter this instance's objects. The id strings can be shared
        // because Java strings are immutable. The listener is rebuilt as an inner instance of the
        // copy, so the copy's animations call back into the copy.
        SmartComicsNavigator clone = (SmartComicsNavigator) super.clone();
        if (null != clone) {
            if (null != _landmarkNextRZ) {
                clone._landmarkNextRZ = (ReadingZone) _landmarkNextRZ.clone();
            }
            if (null != _landmarkPreviousRZ) {
                clone._landmarkPreviousRZ = (ReadingZone) _landmarkPreviousRZ.clone();
            }
            if (null != _landmarkRZ) {
                clone._landmarkRZ = (ReadingZone) _landmarkRZ.clone();
            }
            if (null != _currentShotId) {
                clone._currentShotId = _currentShotId;
            }
            if (null != _landmarkShotId) {
                clone._landmarkShotId = _landmarkShotId;
            }
            if (null != _landmarkNextShotId) {
                clone._landmarkNextShotId = _landmarkNextShotId;
            }
            if (null != _landmarkPreviousShotId) {
                clone._landmarkPreviousShotId = _landmarkPreviousShotId;
            }
            if (null != _mergedRZ) {
                clone._mergedRZ = (Rect) _mergedRZ.clone();
            }
            if (null != _mergedShot) {
                clone._mergedShot = (Rect) _mergedShot.clone();
            }
            clone._isForwardShotNavigation = this.isForwardShotNavigation();
            clone._isBackwardShotNavigation = this.isBackwardShotNavigation();
            clone._zoomOutListener = clone.new ZoomOutListener(clone);
        }
        return clone;
    }

    @Override
    public void initializeNavigation(@NonNull LayoutContainer layoutContainer, @Nullable Constants.Point pTarget,
                                     int indexRM) {
        // Every initialisation enables the mask, clears all landmarks, and snaps the mask to the
        // current page bounds without animating.
        super.initializeNavigation(layoutContainer, pTarget, indexRM);
        setMaskEnabled(DEFAULT_MASK);
        resetNavigation();
        resetMaskWithoutAnimation();
    }

    //******************************************************************************************************************************************
    // region Engine specific code
    //******************************************************************************************************************************************
    private void resetMaskWithoutAnimation() {
        // Snaps the mask to the current page bounds, and forceMaskUpdate applies that target at
        // once instead of waiting for an animation.
        if (getCurrentLayoutContainer() != null) {
            Rect toFocus = getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
            updateMaskTarget(toFocus);
            getCurrentLayoutContainer().forceMaskUpdate();
        }
    }


    private void resetMaskWithAnimation() {
        resetMaskWithAnimation(null);
    }

    /**
     * Zooms out to the page bounds, then ends guided reading. The end and stop callbacks do the
     * same work: detach, superclass stop, disable the mask, and notify the listener. The caller is
     * therefore notified whether the animation completes or is interrupted.
     */
    private void resetMaskWithAnimation(final GuidedReadingEndOfAnimationListener listener) {
        if (getCurrentLayoutContainer() != null) {
            performAnimationRunning(true);
            Rect toFocus = getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
            updateMaskTarget(toFocus);
            // This uses the same type check as startZoomOutAnimation, so such motions zoom out at
            // the maximum zoom.
            if ((getCurrentRM() != null) && (getCurrentRM().getType().equals("730"))) {
                _userZoom = ZOOM_MAX_LIMIT;
            }
            _currentScaleZoneRelative = checkZoomForRec(toFocus, _userZoom);
            getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(new AnimationMultipleListener() {

                @Override
                public void onAnimationMultipleStarted(Object sender) {
                }

                @Override
                public void onAnimationMultipleChanged(Object sender, float[] values) {
                }

                @Override
                public void onAnimationMultipleEnded(Object sender) {
                    if (sender instanceof LayoutContainerAnimManager) {
                        ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);
                    }
                    SmartComicsNavigator.super.stop(false, listener);
                    setMaskEnabled(false);
                    if (listener != null) {
                        listener.animationEnded();
                    }
                }

                @Override
                public void onAnimationMultipleStopped(Object sender) {
                    if (sender instanceof LayoutContainerAnimManager) {
                        ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);
                    }
                    SmartComicsNavigator.super.stop(false, listener);
                    setMaskEnabled(false);
                    if (listener != null) {
                        listener.animationEnded();
                    }
                }
            });
            getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(toFocus, _currentScaleZoneRelative);
        }
    }

    /**
     * Clears every flag, landmark and merged rect. It leaves the current motion and zone,
     * _lastFocusedItem, and _userZoom untouched.
     */
    private void resetNavigation() {
        _isForwardShotNavigation = false;
        _isBackwardShotNavigation = false;
        _isPageChanged = false;
        _landmarkRZ = null;
        setCurrentReadingZonesMerged(null);
        _landmarkNextRZ = null;
        _landmarkPreviousRZ = null;
        _currentShotId = null;
        _landmarkShotId = null;
        _landmarkNextShotId = null;
        _landmarkPreviousShotId = null;
        _mergedRZ = null;
        _mergedShot = null;
    }

    /**
     * Starts navigation on a detected reading motion. Both zone landmarks are set to the detected
     * zone, so the first next() or previous() adopts that zone as current and lays out from it. A
     * null event or motion returns without a toast. An index outside the zone list makes List.get
     * throw.
     */
    public void startWithReadingMotion(ReadingMotionDetectEvent event, NavigationDirection readingMotionDirection) {
        if ((event == null) || (event.getReadingMotion() == null)) {
            return;
        }

        initializeNavigation(event.getLayoutContainer(), event.getPTarget(), event.getIndexRM());
        setCurrentRM(event.getReadingMotion());
        setCurrentRZ(event.getReadingMotion().getReadingZones().get(event.getIndexRZ()));

        _landmarkNextRZ = getCurrentRZ();
        _landmarkPreviousRZ = getCurrentRZ();
        // A null direction, or NONE with a current zone, starts forward with the shot flags
        // cleared. NONE without a current zone falls to the else branch below and calls
        // previous().
        if ((readingMotionDirection == null) ||
                ((readingMotionDirection == NavigationDirection.NONE) && (getCurrentRZ() != null))) {
            _isForwardShotNavigation = false;
            _isBackwardShotNavigation = false;
            next();
        } else {
            if (readingMotionDirection == NavigationDirection.FORWARD) {
                next();
            } else {
                previous();
            }
        }

        if (!_applicationOnPause) {
            getReaderView().showToast(R.string.afdpreader_glasspane_guided_reading_start);
        }
    }

    private void updateMaskTarget(Rect target) {
        if (getCurrentLayoutContainer() != null) {
            getCurrentLayoutContainer().setMaskTarget(target);
        }
    }

    /**
     * Chooses what to show in priority order: the merged shot when in either shot mode, then the
     * merged zones, then the bare current zone. In backward shot mode the mask covers the whole
     * zone while the camera moves to the shot. In forward shot mode the mask target is left as it
     * was.
     */
    public void focusNewZone() {
        // Focus Shot
        if ((isBackwardShotNavigation() || isForwardShotNavigation()) && (_mergedShot != null)) {
            _lastFocusedItem = _mergedShot;
            if (isBackwardShotNavigation()) {
                Rect toFocus = new Rect(getCurrentRZ().getZone());
                updateMaskTarget(toFocus);
            }
            animateMoveToRect(_mergedShot, _userZoom);

            // Naive zone
        } else if (_mergedRZ != null) {
            _lastFocusedItem = _mergedRZ;
            Rect toFocus = new Rect(_mergedRZ);
            updateMaskTarget(toFocus);
            animateMoveToRect(_mergedRZ, _userZoom);
        } else if (getCurrentRZ() != null) {
            ReadingZone currentRZ = getCurrentRZ();
            _lastFocusedItem = currentRZ.getZone();
            Rect toFocus = new Rect(_lastFocusedItem);
            updateMaskTarget(toFocus);
            animateMoveToRect(_lastFocusedItem, _userZoom);
        }
    }

    @Override
    public void isAtIndex(Pager sender, int article, ITouchEventWell eventWell) {
        sender.removeOnPagerChangeListener(this);
        setMaskEnabled(DEFAULT_MASK);
        setCurrentLayoutContainer(sender.getCurrentLayoutPager().getLayoutContainer());
        resetMaskWithoutAnimation();
        _isPageChanged = false;
        ZOOM_MAX_LIMIT = (float) getCurrentLayoutContainer().getZoomMax();
        focusNewZone();
    }

    /**
     * Shot navigation is used only when a current shot id exists and the shot flag for this
     * direction is on. For example, forward with _isForwardShotNavigation false takes the scene
     * path even if _currentShotId is set.
     */
    public void adjustNavigation(boolean forward) {
        double currentZoom = _userZoom;
        if ((_currentShotId == null) || ((forward && !isForwardShotNavigation()) || (!forward && !isBackwardShotNavigation()))) {
            navigateForScene(forward, currentZoom);
        } else {
            navigateForShot(forward, currentZoom);
        }
    }

    /**
     * Grows _mergedShot from _currentShotId in the given direction. Until the union first passes
     * checkShotZoom, each neighbour is merged unconditionally. After that, a neighbour is merged
     * only while the union still passes. With shots A, B and C starting at A: if A+B passes and
     * A+B+C fails, the result is A+B with landmark B. If no union ever passes before the shots run
     * out, it falls back to A alone.
     */
    private void navigateForShot(boolean forward, double currentZoom) {
        String newShotIndex;
        Rect newMergeBoundsShot;
        boolean mergedCorrectly = false;
        _mergedShot = new Rect(getAbsoluteShotRect(_currentShotId));
        _landmarkShotId = _currentShotId;
        boolean isScreenContainMergeShots = true;
        while (isScreenContainMergeShots) {
            if (forward) {
                newShotIndex = getCurrentRZ().getNextShotId(_landmarkShotId);
            } else {
                newShotIndex = getCurrentRZ().getPreviousShotId(_landmarkShotId);
            }

            if (newShotIndex != null) {
                Rect boundsNewShot = getAbsoluteShotRect(newShotIndex);

                // Merging the next shot
                newMergeBoundsShot = mergeRect(_mergedShot, boundsNewShot);

                // Loop while conditions are true
                if (!mergedCorrectly) {
                    _mergedShot = newMergeBoundsShot;
                    _landmarkShotId = newShotIndex;
                    if (checkShotZoom(_mergedShot)) {
                        mergedCorrectly = true;
                    }
                } else if (checkShotZoom(newMergeBoundsShot)) {
                    _mergedShot = newMergeBoundsShot;
                    _landmarkShotId = newShotIndex;
                } else {
                    isScreenContainMergeShots = false;
                }
            } else {
                isScreenContainMergeShots = false;
                if (!mergedCorrectly) {
                    _mergedShot = new Rect(getAbsoluteShotRect(_currentShotId));
                    _landmarkShotId = _currentShotId;
                }
            }
        }
        // After a forward step, the next landmark is the shot after the last merged one, and the
        // previous landmark is the shot before the starting one. When no shot follows, the
        // following zone becomes _landmarkNextRZ, so next() will leave the zone.
        if (forward) {
            _landmarkNextShotId = getCurrentRZ().getNextShotId(_landmarkShotId);
            _landmarkPreviousShotId = getCurrentRZ().getPreviousShotId(_currentShotId);
            _landmarkShotId = _landmarkNextShotId;
            if (_landmarkNextShotId == null) {
                _landmarkNextRZ = getCurrentRM().getNextReadingZone(getCurrentRZ());
            } else {
                _isForwardShotNavigation = true;
            }
            if (_landmarkPreviousShotId == null) {
                _landmarkPreviousRZ = getCurrentRZ();
            } else {
                _isBackwardShotNavigation = true;
            }
        } else {
            // After a backward step, the previous landmark is the shot before the earliest merged
            // one. The current zone becomes _landmarkPreviousRZ, so when no earlier shot exists,
            // previous() re-enters it as a scene.
            setCurrentReadingZonesMerged(null);
            _landmarkPreviousShotId = getCurrentRZ().getPreviousShotId(_landmarkShotId);
            _landmarkNextShotId = getCurrentRZ().getNextShotId(_currentShotId);
            _landmarkShotId = _landmarkPreviousShotId;
            if (_landmarkNextShotId == null) {
                _landmarkNextRZ = getCurrentRM().getNextReadingZone(getCurrentRZ());
            } else {
                _isForwardShotNavigation = true;
            }
            _landmarkPreviousRZ = getCurrentRZ();
        }
    }

    /**
     * Grows _mergedRZ from the current zone through neighbouring zones in the given direction, and
     * records them with setCurrentReadingZonesMerged. It then sets the shot flags and the
     * landmarks for the next step. Without a current zone it starts from the motion's first zone.
     * Without a motion or zones, it clears the motion and the zone landmarks and returns.
     */
    private void navigateForScene(boolean forward, double currentZoom) {
        ReadingZone newRZ;
        Rect newMergeBoundsScene;
        Rect boundsNextScene;
        if (getCurrentRZ() == null && getCurrentRM() != null && getCurrentRM().getFirstReadingZone() != null) {
            setCurrentRZ(getCurrentRM().getFirstReadingZone());
        } else if (getCurrentRM() == null || getCurrentRM().getFirstReadingZone() == null) {
            setCurrentRM(null);
            _landmarkRZ = null;
            _landmarkNextRZ = null;
            _landmarkPreviousRZ = null;
            return;
        }
        setCurrentReadingZonesMerged(null);
        _mergedRZ = new Rect(getCurrentRZ().getZone());
        _landmarkRZ = getCurrentRZ();
        boolean isScreenContainMergeScenes = true;

        final List<ReadingZone> currentReadingZonesMerged = new ArrayList<ReadingZone>();
        currentReadingZonesMerged.add(_landmarkRZ);

        while (isScreenContainMergeScenes) {
            if (forward) {
                newRZ = getCurrentRM().getNextReadingZone(_landmarkRZ);
            } else {
                newRZ = getCurrentRM().getPreviousReadingZone(_landmarkRZ);
            }
            // A neighbour that needs shot reading stops the merge, so that it is shown on its own
            // by a later step.
            if ((newRZ != null) && !checkShotReading(newRZ)) {
                boundsNextScene = new Rect(newRZ.getZone());
                newMergeBoundsScene = new Rect(_mergedRZ);
                newMergeBoundsScene = newMergeBoundsScene.union(boundsNextScene);

                if (shouldBeMerged(newMergeBoundsScene, boundsNextScene, currentZoom)) {
                    _mergedRZ = new Rect(newMergeBoundsScene);
                    _landmarkRZ = newRZ;
                    currentReadingZonesMerged.add(newRZ);
                } else {
                    isScreenContainMergeScenes = false;
                }
            } else {
                isScreenContainMergeScenes = false;
            }
        }

        setCurrentReadingZonesMerged(currentReadingZonesMerged);

        _mergedShot = null;
        _currentShotId = null;
        _landmarkShotId = null;
        ReadingZone previousReadingZone = null;

        // The comparison is by reference. At the first zone of the motion, the previous zone is
        // looked up in the previous motion's last zone.
        if (getCurrentRZ() == getCurrentRM().getFirstReadingZone()) {
            if (getCurrentRM().getPreviousReadingMotion() != null) {
                previousReadingZone = getCurrentRM().getPreviousReadingMotion().getLastReadingZone();
            }
        } else {
            if (forward) {
                previousReadingZone = getCurrentRM().getPreviousReadingZone(getCurrentRZ());
            } else {
                previousReadingZone = getCurrentRM().getPreviousReadingZone(_landmarkRZ);
            }
        }

        // Forward shot mode applies to the zone just shown. Backward shot mode applies to the zone
        // before the merged run, so previous() can enter that zone at its last shot.
        _isForwardShotNavigation = checkShotReading(getCurrentRZ());
        _isBackwardShotNavigation = checkShotReading(previousReadingZone);

        // Finding the correct shot to highlight
        if (_isForwardShotNavigation) {
            _landmarkNextShotId = getCurrentRZ().getFirstShotId();
        } else {
            _landmarkNextShotId = null;
        }
        if ((previousReadingZone != null) && _isBackwardShotNavigation) {
            _landmarkPreviousShotId = previousReadingZone.getLastShotId();
        } else {
            _landmarkPreviousShotId = null;
        }
        // Going forward, _landmarkRZ moves past the last merged zone and becomes the next
        // landmark. Going backward, the landmarks sit just outside the run: before its earliest
        // zone and after the current one.
        if (forward) {
            _landmarkRZ = getCurrentRM().getNextReadingZone(_landmarkRZ);
            _landmarkNextRZ = _landmarkRZ;
            _landmarkPreviousRZ = getCurrentRM().getPreviousReadingZone(getCurrentRZ());
        } else {
            _landmarkPreviousRZ = getCurrentRM().getPreviousReadingZone(_landmarkRZ);
            _landmarkNextRZ = getCurrentRM().getNextReadingZone(getCurrentRZ());
            _landmarkRZ = _landmarkNextRZ;
        }
    }

    /**
     * A zone needs shot reading only when its own fit zoom is below the user zoom. Every shot must
     * then either pass checkShotZoom alone or be mergeable with neighbours into a union that
     * passes. For example, a zone fitting at 1.5 while the user reads at 2.0 is examined. A zone
     * with no shots passes because the loop never clears the result.
     */
    private boolean checkShotReading(ReadingZone zone) {
        boolean result = false;
        if (zone != null) {
            // If RZ is at a lower zoom level than the user is trying to read
            // then we don't take shots into account
            if (zoomForRect(zone.getZone()) < _userZoom) {
                result = true;
                List<String> shots = zone.getShots();
                for (String shotId : shots) {
                    Rect boundsShot = zone.getAbsoluteShotRect(shotId);
                    if (!checkShotZoom(zone, boundsShot) && !canBeMerged(zone, shotId)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A shot counts as mergeable if growing forward succeeds, or, failing that, growing backward.
     */
    private boolean canBeMerged(ReadingZone zone, String shotId) {
        boolean result = false;
        result = mergeUntilValid(zone, shotId, true);
        if (!result) {
            result = mergeUntilValid(zone, shotId, false);
        }
        return result;
    }

    /**
     * Unions shots outward from shotId in one direction and returns true at the first union that
     * passes checkShotZoom for the zone. The single starting shot is not tested on its own. The
     * result is false when the zone runs out of shots first.
     */
    private boolean mergeUntilValid(ReadingZone zone, String shotId, boolean forward) {
        String newShotIndex;
        Rect newMergeBoundsShot;
        boolean result = false;
        boolean isScreenContainMergeShots = true;
        String landmark = shotId;
        newMergeBoundsShot = new Rect(zone.getAbsoluteShotRect(shotId));
        while (isScreenContainMergeShots) {
            if (forward) {
                newShotIndex = zone.getNextShotId(landmark);
            } else {
                newShotIndex = zone.getPreviousShotId(landmark);
            }

            if (newShotIndex != null) {
                // Uses the shot rect from the zone passed in for the neighbouring shot, like the
                // first rect.
                Rect boundsNewShot = zone.getAbsoluteShotRect(newShotIndex);

                // Merging the next shot
                newMergeBoundsShot = mergeRect(newMergeBoundsShot, boundsNewShot);
                landmark = newShotIndex;
                // Loop while conditions are true
                if (checkShotZoom(zone, newMergeBoundsShot)) {
                    isScreenContainMergeShots = false;
                    result = true;
                }
            } else {
                isScreenContainMergeShots = false;
            }
        }
        return result;
    }

    /**
     * Tests against the current zone. It is false, with a warning, when no zone is set.
     */
    private boolean checkShotZoom(Rect shot) {
        return checkShotZoom(getCurrentRZ(), shot);
    }

    private boolean checkShotZoom(ReadingZone zone, Rect shot) {
        boolean shotZooming = false;
        if (zone != null) {
            double zoomForShot = zoomForRect(shot);
            double zoomForZone = zoomForRect(zone.getZone());
            // The shot zoom is rounded to two decimals before comparing, and the zone zoom is not.
            // For example, a shot zoom of 2.504 becomes 2.50 and passes against a zone at 2.0,
            // provided the user zoom is at least 2.5.
            zoomForShot = (Math.round(zoomForShot * 100) / 100d);
            // A rect covering the whole page, (0,0)-(1,1), never qualifies as a shot.
            if ((shot.left() != 0) || (shot.top() != 0) || (shot.right() != 1) || (shot.bottom() != 1)) {
                if ((zoomForShot >= SHOT_ZOOM_DIFFERENCE_THRESHOLD * zoomForZone) && (_userZoom >= SHOT_ZOOM_DIFFERENCE_THRESHOLD *
                        zoomForZone)) {
                    shotZooming = true;
                }
            }
        } else {
            Log.w(LOG_TAG, "checkShotZoom::getCurrentRZ() == null. Returning false.");
        }
        return shotZooming;
    }

    @Override
    protected void addMargin(Rect r) {
    }

    /**
     * Null-tolerant union: if one side is null, a copy of the other side is returned. If both are
     * null, a warning is logged and null is returned.
     */
    private Rect mergeRect(Rect first, Rect second) {
        Rect rect = null;
        if ((first == null) && (second == null)) {
            Log.w(LOG_TAG, "mergeRect::(first, second) null.");
        } else if (first == null) {
            Log.w(LOG_TAG, "mergeRect::(first) null.");
            rect = new Rect(second);
        } else if (second == null) {
            Log.w(LOG_TAG, "mergeRect::(second) null.");
            rect = new Rect(first);
        } else {
            rect = first.union(second);
        }
        return rect;
    }
// endregion

}
