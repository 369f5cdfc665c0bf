/*
 * Drives guided reading over a ReaderView by choosing one navigator per detected reading motion
 * and forwarding bar button presses to it. Detection calls store a ReadingMotionDetectEvent
 * through setLastRMDetectEvent, which either picks _currentNavigator from a map keyed by the
 * motion's type or clears both the event and the navigator. start, startGuidedNavigation and the
 * bar callbacks then act on that pair. The callbacks tell the detector bar from the navigation bar
 * by comparing the sender with each manager's view, and showing one bar hides the other. stop
 * tears the session down, hiding and resetting both bars and dropping the stored event;
 * initialize, or the three-argument constructor, must run first because most methods dereference
 * _readerView without a check.
 */
package com.ralvavan.dp.reader.guidednavigation;

import android.view.View;

import com.ralvavan.dp.reader.OnStartGuidedReadingListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.ButtonCode;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetector;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartComicsNavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartReadingNavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartZoomingNavigator;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits only the RM navigation mode flag from NavigationManager, which initialize switches on.
 */
public class GuidedNavigationManager extends NavigationManager {

    // //////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////
    // ////////////// CONSTANTS //////////////
    // ////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////
    private static final String LOG_TAG = GuidedNavigationManager.class.getSimpleName();

    // //////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////
    // ////////////// ATTRIBUTES //////////////
    // ///////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////
    private IBarManager _detectorBarManager;
    /**
     * Manager of the bar used within a running navigation; toPrevious, toNext and quit fall
     * through to it for any sender that is not the detector bar view.
     */
    private IBarManager _navigationBarManager;

    /**
     * Last motion announced to OnStartGuidedReadingListener listeners by
     * _dispatchGuidedReadingEvent, so a listener is told only when the current motion changes.
     */
    private ReadingMotion _lastReadingMotion;
    /**
     * Works as a pair with _currentNavigator: set through setLastRMDetectEvent, cleared by stop
     * and onRMNotDetected; initializeNavigation, startGuidedNavigation and the detector path of
     * toFirst do nothing while it is null.
     */
    private ReadingMotionDetectEvent _lastRMDetectEvent;
    private ReaderView _readerView;
    private ReflowController _reflowController;
    /**
     * Only read back through getBottomOffset; initialize sets it to 55.
     */
    protected int _bottomOffset;

    /**
     * Built once by buildNavigators and reused afterwards; later builds only reset the existing
     * instances.
     */
    private Map<String, INavigator> _navigators;
    /**
     * Navigator for the active reading motion, or null when nothing is detected, the detected type
     * has no entry, or after a non-animated stop; most actions are skipped while it is null.
     */
    private INavigator _currentNavigator;

    // //////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////
    // ////////////// CONSTRUCTORS //////////////
    // ////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////
    public GuidedNavigationManager() {
        super();
    }

    /**
     * Same as the no-argument constructor followed by initialize.
     */
    public GuidedNavigationManager(ReaderView readerView, IBarManager detectorBarListener, IBarManager navigationBarListener) {
        super();

        initialize(readerView, detectorBarListener, navigationBarListener);
    }

    /**
     * Navigators are built or reset before setReaderView so that setReaderView finds the map ready
     * and can hand the view to each navigator. Returns this for chaining.
     */
    public GuidedNavigationManager initialize(ReaderView readerView, IBarManager detectorBarListener,
            IBarManager navigationBarListener) {
        buildNavigators();
        setBottomOffset(55);
        // set readerView
        setReaderView(readerView);

        // set barListener
        setDetectorBarListener(detectorBarListener);

        setNavigationBarListener(navigationBarListener);

        // Assigned directly rather than through setLastRMDetectEvent, so onRMNotDetected does not
        // run here and _currentNavigator keeps its value.
        _lastRMDetectEvent = null;
        setRMNavigationMode(true);

        return this;
    }

    /**
     * On the first call, creates one navigator per type key and gives each a back reference to
     * this manager; on later calls keeps the same instances and only resets them.
     */
    private void buildNavigators() {
        if (_navigators != null) {
            for (INavigator iNavigator : _navigators.values()) {
                iNavigator.reset();
            }
        }
        else {
            // keyed by reading motion type
            _navigators = new HashMap<String, INavigator>();
            // Keys must equal the strings ReadingMotion.getType returns, because onRMDetected
            // looks the navigator up with that value; a type with no entry leaves
            // _currentNavigator null.
            _navigators.put("711", new SmartReadingNavigator());
            _navigators.put("730", new SmartZoomingNavigator());
            _navigators.put("712", new SmartComicsNavigator());

            for (INavigator iNavigator : _navigators.values()) {
                iNavigator.setNavigationManager(this);
            }
        }

    }

    /**
     * Re-enters navigation from the stored detection event. The navigation bar is shown only in RM
     * navigation mode and when the detected type is not "730". With keepCurrentScale the current
     * layout container's scale becomes the navigator's reference before it receives the event's
     * container, target point and motion index.
     */
    public void initializeNavigation(boolean keepCurrentScale) {
        ReadingMotionDetectEvent lastRMDetectEvent = getLastRMDetectEvent();
        if (lastRMDetectEvent != null) {
            if (isRMNavigationMode() && !lastRMDetectEvent.getReadingMotion().getType().equals("730")) {
                setNavigationBarVisibility(true);
            }

            if (keepCurrentScale) {
                // initialize the current scale
                _currentNavigator.initializeScaleReference(_readerView.getCurrentLayoutContainer().getScale());
            }

            _currentNavigator.initializeNavigation(getLastRMDetectEvent().getLayoutContainer(), getLastRMDetectEvent()
                    .getPTarget(), getLastRMDetectEvent().getIndexRM());
        }
    }

    @Override
    public int getBottomOffset() {
        return _bottomOffset;
    }

    @Override
    public void setBottomOffset(int bottomOffset) {
        _bottomOffset = bottomOffset;
    }

    @Override
    public INavigator getNavigator() {
        return _currentNavigator;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////
    // ////////////// GETTER / SETTER //////////////
    // /////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isRunning() {
        // False while no navigator is selected, so canNavigationActionBeLaunched needs no separate
        // null check.
        return _currentNavigator != null && _currentNavigator.isRunning();
    }

    @Override
    public boolean isAnimationRunning() {
        return _currentNavigator != null && _currentNavigator.isAnimationRunning();
    }

    /**
     * False when the reader view has no current layout container.
     */
    public boolean isAnimationRunningOnLayoutContainer() {
        LayoutContainer layoutContainer = this._readerView.getCurrentLayoutContainer();
        if (layoutContainer != null) {
            return layoutContainer.getAnimationsManager().isRunning();
        }

        return false;
    }

    /**
     * Needs a running navigator, no navigator animation and no layout container animation; because
     * isRunning requires a navigator, a true result means _currentNavigator is non-null.
     */
    public boolean canNavigationActionBeLaunched() {
        return isRunning() && !isAnimationRunning() && !isAnimationRunningOnLayoutContainer();
    }

    /**
     * Unlike navigation actions, detector actions need no running navigator; only a layout
     * container animation blocks them.
     */
    public boolean canDetectorActionBeLaunched() {

        return !isAnimationRunningOnLayoutContainer();
    }

    /**
     * Return the ReflowController
     * 
     * @return ReflowController : the ReflowController (can be null)
     */
    public ReflowController getReflowController() {
        return _reflowController;
    }

    /**
     * Set the ReflowController
     * 
     * @param reflowController : the ReflowController
     */
    public void setReflowController(ReflowController reflowController) {
        _reflowController = reflowController;
    }

    
    // //////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////
    // ////////////// PROTECTED METHODS //////////////
    // /////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////

    protected void setDetectorBarListener(IBarManager detectorBarListener) {
        // Detaches this manager from the previous bar before replacing it, so the old bar stops
        // calling back here; a null argument leaves no detector bar.
        if (_detectorBarManager != null) {
            _detectorBarManager.setBarListener(null);
        }

        _detectorBarManager = detectorBarListener;

        if (_detectorBarManager != null) {
            _detectorBarManager.setBarListener(this);
        }
    }

    /**
     * Same detach-then-attach sequence as setDetectorBarListener, for the navigation bar.
     */
    protected void setNavigationBarListener(IBarManager navigationBarListener) {
        if (_navigationBarManager != null) {
            _navigationBarManager.setBarListener(null);
        }

        _navigationBarManager = navigationBarListener;
        if (_navigationBarManager != null) {
            _navigationBarManager.setBarListener(this);
        }
    }

    @Override
    public ReadingMotionDetectEvent getLastRMDetectEvent() {
        return _lastRMDetectEvent;
    }

    /**
     * The event is stored first so onRMDetected can read it back through getLastRMDetectEvent. An
     * event without a reading motion counts as no detection: onRMNotDetected then nulls the stored
     * event, so getLastRMDetectEvent returns null afterwards.
     */
    public void setLastRMDetectEvent(ReadingMotionDetectEvent newEvent) {
        _lastRMDetectEvent = newEvent;

        if (newEvent == null || newEvent.getReadingMotion() == null) {
            onRMNotDetected();
        }
        else {
            onRMDetected();
        }
    }

    @Override
    public ReadingMotion getDetectedReadingMotion() {
        ReadingMotion detectedRM = null;
        ReadingMotionDetectEvent lastEvent = getLastRMDetectEvent();

        if (lastEvent != null) {
            detectedRM = lastEvent.getReadingMotion();
        }

        return detectedRM;
    }

    /**
     * Acts only when the view changes: the old view drops its link to this manager, the new one
     * gets it, and every navigator is pointed at the new view. Passing null unlinks the old view
     * but leaves the navigators holding it.
     */
    protected void setReaderView(ReaderView readerView) {
        if (_readerView != readerView) {

            if (_readerView != null) {
                _readerView.setNavigationManager(null);
            }

            _readerView = readerView;

            if (_readerView != null) {
                _readerView.setNavigationManager(this);
            }

            // Update navigation engine
            if (_readerView != null) {
                // Covers setReaderView being called before initialize has built the map.
                if (_navigators == null) {
                    buildNavigators();
                }
                for (INavigator iNavigator : _navigators.values()) {
                    if (iNavigator != null) {
                        iNavigator.setReaderView(_readerView);
                    }
                }
            }
        }
    }

    public ReaderView getReaderView() {
        return _readerView;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////
    // ////////////// RM NAVIGATION METHODS //////////////
    // /////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Pause the current automatic scene navigation.
     */
    @Override
    public void pause() {
        // The layout container is notified before the navigator pauses; this needs a reader view
        // with a current layout container even when no navigator is selected.
        _readerView.getCurrentLayoutContainer().onGuidedReadingStateChanged(true);

        if (_currentNavigator != null) {
            _currentNavigator.pause();
        }
    }

    /**
     * Force the start an automatic scene navigation from the current scene. The navigator iterates over the Current
     * Readingmotion scenes.
     */
    @Override
    public boolean resume() {
        // False without a navigator; otherwise whatever the navigator's resume reports.
        return _currentNavigator != null ? _currentNavigator.resume() : false;
    }

    /**
     * Stop the current navigation.
     * 
     * @param isAnimated true to stop with an animation
     */
    @Override
    public void stop(boolean isAnimated) {
        // Same as the two-argument form with no end-of-animation listener.
        this.stop(isAnimated, null);
    }

    /**
     * Stop the current navigation.
     * 
     * @param isAnimated true to stop with an animation
     */
    @Override
    public void stop(boolean isAnimated, GuidedReadingEndOfAnimationListener listener) {
        // As in pause, the layout container is notified first and must exist.
        _readerView.getCurrentLayoutContainer().onGuidedReadingStateChanged(true);

        if (_currentNavigator != null) {
            _currentNavigator.stop(isAnimated, listener);
            // After an animated stop the navigator stays selected, so isRunning and
            // isAnimationRunning still query it; only an immediate stop clears it.
            if (!isAnimated) {
                _currentNavigator = null;
            }
        }

        if (_readerView != null)
            _readerView.removeBottomOffset();

        if (_navigationBarManager != null) {
            setNavigationBarVisibility(false);
            _navigationBarManager.reset();
        }

        if (_detectorBarManager != null) {
            setDetectorBarVisibility(false);
            _detectorBarManager.reset();
        }

        // Cleared directly rather than through setLastRMDetectEvent, so onRMNotDetected does not
        // run and _currentNavigator survives an animated stop.
        _lastRMDetectEvent = null;
    }

    /**
     * Start the current navigation.
     * 
     * @param rmType : the reading motion type
     */
    @Override
    public void start(String rmType, Object... args) {
        // Dispatches on the type key and needs exactly two extra arguments: for "730" a
        // LayoutContainer and a Constants.Point, for "711" and "712" a NavigationDirection and a
        // Boolean. Any other count or key is ignored, arguments of other classes fail the casts,
        // and a null rmType throws.
        if (!rmType.equalsIgnoreCase("")) {
            if (args.length == 2) {

                if (rmType.equalsIgnoreCase("730")) {
                    startSmartZooming((LayoutContainer) args[0], (Constants.Point) args[1]);
                }
                else if (rmType.equalsIgnoreCase("711")) {
                    // "711" and "712" share this entry point; which navigator runs depends on the
                    // _currentNavigator chosen at detection, not on rmType.
                    startGuidedNavigation((SmartNavigator.NavigationDirection) args[0], (Boolean) args[1]);
                }
                else if (rmType.equalsIgnoreCase("712")) {
                    startGuidedNavigation((SmartNavigator.NavigationDirection) args[0], (Boolean) args[1]);
                }
            }
        }
    }

    /**
     * Force the start of an automatic scenes navigation
     * 
     * @param readingMotionDirection
     *            the starting direction navigation (next or previous scene).
     */
    public void startGuidedNavigation(SmartNavigator.NavigationDirection readingMotionDirection, boolean keepCurrentScale) {

        // Needs both a stored detection event and a selected navigator, otherwise nothing happens.
        // The navigator is started on the event's layout container with the event itself, the
        // direction and the motion's type.
        ReadingMotionDetectEvent lastRMDetectEvent = getLastRMDetectEvent();

        if (lastRMDetectEvent != null && _currentNavigator != null) {
            if (keepCurrentScale) {
                // initialize the current scale
                _currentNavigator.initializeScaleReference(_readerView.getCurrentLayoutContainer().getScale());
            }

            _readerView.getCurrentLayoutContainer().onGuidedReadingStateChanged(true);
            _currentNavigator.start(lastRMDetectEvent.getLayoutContainer(), lastRMDetectEvent, readingMotionDirection,
                    lastRMDetectEvent.getReadingMotion().getType());
        }
    }

    /**
     * Start the smart zoom on the given point, using the maximum zoom as scale reference.
     * 
     * @param layoutContainer
     *            the layout container to zoom in.
     * @param pPoint
     *            the point on which the zoom will be applied.
     */
    public void startSmartZooming(LayoutContainer layoutContainer, Constants.Point pPoint) {
        // Replaces whatever navigator detection selected with the "730" one, so later navigation
        // bar actions go to it. The scale reference is the maximum zoom of the reader view's
        // current container, not of the layoutContainer argument.
        _currentNavigator = _navigators.get("730");
        if (_currentNavigator != null) {
            _currentNavigator.initializeScaleReference(_readerView.getCurrentLayoutContainer().getZoomMax());
            _currentNavigator.start(layoutContainer, pPoint);
        }
    }

    /**
     * Animate to the scene identified by the given id
     */
    @Override
    public void goToScene(String sceneID, List<ReadingMotion> readingMotions) {
        // Ignored without a navigator; the same holds for the rect overload below.
        if (_currentNavigator != null) {
            _currentNavigator.animateGoToScene(sceneID, readingMotions);
        }
    }

    /**
     * Animate to the scene with the given rect
     */
    @Override
    public void goToScene(Constants.Rect sceneRect) {
        if (_currentNavigator != null) {
            _currentNavigator.animateGoToScene(sceneRect);
        }
    }

    /**
     * Animate to the previous scene
     */
    @Override
    public void toPrevious(Object sender) {

        // The detector bar starts a backward guided navigation at the current scale; any other
        // sender is treated as the navigation bar when one exists.
        if (_detectorBarManager != null && sender == _detectorBarManager.getBar()) {
            if (canDetectorActionBeLaunched()) {
                startGuidedNavigation(SmartNavigator.NavigationDirection.BACKWARD, true);
            }
        }

        else if (_navigationBarManager != null) {
            // isRunning is also checked inside canNavigationActionBeLaunched; passing it
            // guarantees _currentNavigator is non-null below.
            if (isRunning() && canNavigationActionBeLaunched()) {
                _readerView.getCurrentLayoutContainer().onGuidedReadingStateChanged(true);

                // In right-to-left documents the previous button moves the navigator forward,
                // matching the swapped buttons in updateNavigationButtons.
                if (!_readerView.getAveDocument().isRightToLeftMode()) {
                    _currentNavigator.previous();
                }
                else {
                    _currentNavigator.next();
                }
            }
        }
    }

    /**
     * Animate to the next scene
     */
    @Override
    public void toNext(Object sender) {
        // The detector bar starts a forward guided navigation at the current scale; other senders
        // go to the navigation bar branch.
        if (_detectorBarManager != null && sender == _detectorBarManager.getBar()) {
            if (canDetectorActionBeLaunched()) {
                // The detector bar starts FORWARD here.
                startGuidedNavigation(SmartNavigator.NavigationDirection.FORWARD, true);
            }
        }
        else if (_navigationBarManager != null) {
            if (isRunning() && canNavigationActionBeLaunched()) {
                _readerView.getCurrentLayoutContainer().onGuidedReadingStateChanged(true);

                // Mirror of toPrevious: in right-to-left mode the next button calls previous on
                // the navigator.
                if (!_readerView.getAveDocument().isRightToLeftMode()) {
                    _currentNavigator.next();
                }
                else {
                    _currentNavigator.previous();
                }
            }
        }
    }

    /**
     * Animate to the first scene
     */
    @Override
    public void toFirst(Object sender) {
        // Both bar managers are null-checked, and the detector path needs _lastRMDetectEvent and
        // _currentNavigator to be set.
        if (_detectorBarManager != null && sender == _detectorBarManager.getBar()) {
            if (canDetectorActionBeLaunched() && _lastRMDetectEvent != null && _currentNavigator != null) {
                setNavigationBarVisibility(true);
                // Re-initializes from the current layout container with no target point before
                // jumping to the first scene; showing the navigation bar first hides the detector
                // bar.
                _currentNavigator.initializeNavigation(_readerView.getCurrentLayoutContainer(), null,
                        _lastRMDetectEvent.getIndexRM());
                _currentNavigator.goToFirst();
            }
        } else if (_navigationBarManager != null && sender == _navigationBarManager.getBar()) {
            // Unlike toPrevious and toNext, this branch requires the sender to be the navigation
            // bar view; any other sender does nothing.
            if (canNavigationActionBeLaunched()) {
                _currentNavigator.goToFirst();
            }
        }
    }

    /**
     * Zoom out the scene
     */
    @Override
    public void decreaseZoom() {
        // Zoom steps are ignored while any animation runs or no navigator is running; increaseZoom
        // follows the same rule.
        if (canNavigationActionBeLaunched()) {
            _currentNavigator.decreaseZoom();
        }

    }

    /**
     * Zoom in the scene.
     */
    @Override
    public void increaseZoom() {
        if (canNavigationActionBeLaunched()) {
            _currentNavigator.increaseZoom();
        }
    }

    /**
     * Start the current initial readingmotion.
     */
    @Override
    public void goToInitialRM() {

        // The navigation bar is shown only when the navigator's resume reports success.
        if (canDetectorActionBeLaunched() && _currentNavigator != null) {
            if (_currentNavigator.resume()) {
                setNavigationBarVisibility(true);
            }
        }
    }

    /**
     * Go to the reflow
     */
    @Override
    public void goToReflow() {
        // Reflow is performed only when a reflow controller with a reading motion navigator
        // exists.
        if (_currentNavigator.isRunning()) {
            if (_reflowController != null && _reflowController.getReadingMotionNavigator() != null)
                _reflowController.performGoToReflow();
        }
    }

    /**
     * Quit the current navigation process. Hide the rm detector and the rm navigation.
     */
    @Override
    public void quit(Object sender) {

        // Both bars quit with an animated stop, which keeps _currentNavigator selected until a
        // non-animated stop or a failed detection clears it.
        if (_detectorBarManager != null && sender == _detectorBarManager.getBar()) {
            if (canDetectorActionBeLaunched()) {
                stop(true);
            }
        }

        else if (_navigationBarManager != null) {
            if (isRunning() && canNavigationActionBeLaunched()) {
                stop(true);
            }
        }
    }

    /**
     * Set detector bar visibility
     * 
     * @param visibility : boolean
     */
    @Override
    public void setDetectorBarVisibility(boolean visibility) {
        // Showing a bar hides the other one if it is visible; hiding a bar leaves the other
        // untouched.
        if (visibility && _navigationBarManager != null && _navigationBarManager.isBarVisible()) {
            _navigationBarManager.setBarVisibility(false);
        }

        if (_detectorBarManager != null) {
            _detectorBarManager.setBarVisibility(visibility);
        }
    }

    /**
     * Set navigation bar visibility
     * 
     * @param visibility : boolean
     */
    @Override
    public void setNavigationBarVisibility(boolean visibility) {
        if (visibility && _detectorBarManager != null && _detectorBarManager.isBarVisible()) {
            _detectorBarManager.setBarVisibility(false);
        }

        if (_navigationBarManager != null) {
            _navigationBarManager.setBarVisibility(visibility);
        }
    }

    /**
     * Test the detector bar visibility
     * 
     * @return : the detector bar visibility (if not load or not visible, return false)
     */
    @Override
    public boolean isDetectorBarVisibility() {
        return (_detectorBarManager != null && _detectorBarManager.isBarVisible());
    }

    /**
     * Test the navigation bar visibility
     * 
     * @return : the navigation bar visibility (if not load or not visible, return false)
     */
    @Override
    public boolean isNavigationBarVisibility() {
        return (_navigationBarManager != null && _navigationBarManager.isBarVisible());
    }

    /**
     * Buttons are mapped by screen side: in right-to-left mode the navigator's previous
     * availability enables NEXT and its next availability enables PREVIOUS. Reflow depends only on
     * the reflow controller. Without a navigator all buttons are disabled.
     */
    public void updateNavigationButtons() {
        if (_currentNavigator != null && _navigationBarManager != null) {
            boolean rightToLeftMode = _readerView.getAveDocument().isRightToLeftMode();

            // Reflow
            _navigationBarManager.setButtonEnabled(ButtonCode.REFLOW_MODE, _reflowController != null
                    && _reflowController.isAvailableReflow());

            // previous
            _navigationBarManager.setButtonEnabled(rightToLeftMode ? ButtonCode.NEXT : ButtonCode.PREVIOUS,
                    _currentNavigator.isAvailablePrevious());

            // next
            _navigationBarManager.setButtonEnabled(!rightToLeftMode ? ButtonCode.NEXT : ButtonCode.PREVIOUS,
                    _currentNavigator.isAvailableNext());

            // decrease zoom
            _navigationBarManager.setButtonEnabled(ButtonCode.DECREASE_ZOOM, _currentNavigator.isAvailableDecreaseZoom());

            // increase zoom
            _navigationBarManager.setButtonEnabled(ButtonCode.INCREASE_ZOOM, _currentNavigator.isAvailableIncreaseZoom());

        }
        else {
            disableNavigationButtons();
        }
    }

    /**
     * Does nothing when no navigation bar exists.
     */
    private void disableNavigationButtons() {
        if (_navigationBarManager != null) {
            // Reflow
            _navigationBarManager.setButtonEnabled(ButtonCode.REFLOW_MODE, false);

            // previous
            _navigationBarManager.setButtonEnabled(ButtonCode.PREVIOUS, false);

            // next
            _navigationBarManager.setButtonEnabled(ButtonCode.NEXT, false);

            // decrease zoom
            _navigationBarManager.setButtonEnabled(ButtonCode.DECREASE_ZOOM, false);

            // increase zoom
            _navigationBarManager.setButtonEnabled(ButtonCode.INCREASE_ZOOM, false);
        }
    }

    /**
     * Selects the navigator whose key equals the detected type and binds it to the event's layout
     * container, but only when the document's settings activate the detector; otherwise the
     * previous navigator stays selected. Reached from setLastRMDetectEvent only with an event that
     * has a reading motion.
     */
    public void onRMDetected() {
        if (_readerView.getAveDocument().getReaderSettings().isRMDetectorActivated()) {
            _currentNavigator = _navigators.get(getLastRMDetectEvent().getReadingMotion().getType());
            if (_currentNavigator != null)
                _currentNavigator.setCurrentLayoutContainer(getLastRMDetectEvent().getLayoutContainer());
        }
    }

    /**
     * Clearing the event here matters when setLastRMDetectEvent received an event without a
     * motion, so that event is not kept.
     */
    public void onRMNotDetected() {
        _lastRMDetectEvent = null;

        setDetectorBarVisibility(false);

        _currentNavigator = null;
    }

    @Override
    public void onMoveToReadingMotion() {
        // Listeners are called only when the motion differs from the last one announced.
        DispatchListenersManager.getInstance().perform(_dispatchGuidedReadingEvent);
        updateNavigationButtons();

        // Expects a selected navigator. The navigation bar is shown for "711" and "712" motions in
        // RM navigation mode; for other types it is left as it is.
        ReadingMotion rm = _currentNavigator.getCurrentRM();
        if (rm != null && (rm.getType().equals("711") || rm.getType().equals(
                "712")) && isRMNavigationMode()) {
            setNavigationBarVisibility(true);
        }

    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////
    // ////////////// RM DETECTON METHODS //////////////
    // ///////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////
    /**
     * Detect a ReadingMotion at the given point of the given layoutContainer and keep it as the last event
     * 
     * @return true if a detection event was kept
     */

    @Override
    public boolean isAvailableReadingMotion(LayoutContainer layoutContainer, Constants.Rect imageRect, Constants.Point theGivenPoint,
            Constants.Size imageSize) {
        // The result reads the stored event back, so it is false both when the detector returns
        // null and when it returns an event with no reading motion.
        ReadingMotionDetectEvent event = ReadingMotionDetector.detectReadingMotion(layoutContainer, imageRect,
                theGivenPoint, imageSize);
        setLastRMDetectEvent(event);
        return getLastRMDetectEvent() != null;
    }

    @Override
    public ReadingMotionDetectEvent detectReadingMotion(LayoutContainer layoutContainer, Constants.Rect zoneImageRect,
            Constants.Rect zoneImageArea, Constants.Size imageSize) {
        // Returns the stored event rather than the detector's, so an event lacking a reading
        // motion comes back as null.
        setLastRMDetectEvent(ReadingMotionDetector.detectReadingMotion(layoutContainer, zoneImageRect, zoneImageArea, imageSize));
        return getLastRMDetectEvent();
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////
    // ////////////// ON PAUSE / RESUME //////////////
    // ///////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPause() {
        // Forwarded only when a navigator is selected; onResume follows the same rule.
        if (_currentNavigator != null) {
            _currentNavigator.onPause();
        }
    }

    /**
     * Resume current navigator state
     */
    @Override
    public void onResume() {
        if (_currentNavigator != null) {
            _currentNavigator.onResume();
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////
    // ////////////// INNER CLASSES //////////////
    // ///////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////

    DispatchEvent<OnStartGuidedReadingListener> _dispatchGuidedReadingEvent = new DispatchEvent<OnStartGuidedReadingListener>(
            OnStartGuidedReadingListener.class) {

        // Compares by reference: the listener is called only when the navigator's current motion
        // is a different object from the last one announced, which then becomes the new last one.
        // Needs _currentNavigator to be non-null.
        @Override
        public void dispatch(OnStartGuidedReadingListener listener) {
            ReadingMotion rm = _currentNavigator.getCurrentRM();
            if (rm != _lastReadingMotion) {
                listener.OnStartGuidedReading(rm);

                _lastReadingMotion = rm;

            }
        }
    };

    /**
     * Define an interface for managing a navigation or detector bar.
     */
    public interface IBarManager {
        /**
         * Used to enable or disable a navigation button.
         * 
         * @param position
         *            the position of the navigation button.
         */
        void setButtonEnabled(int position, boolean enabled);

        /**
         * Get access to the bar view
         */
        public View getBar();

        /**
         * Available the navigation bar visibility
         */
        public boolean isBarVisible();

        /**
         * Set navigation bar visibility
         */
        public void setBarVisibility(boolean isVisibility);

        /**
         * Set the Navigation Bar Listener
         */
        public void setBarListener(INavigationBarListener barListener);

        /**
         * Reset the Navigation Bar (default state)
         */
        public void reset();
    }

}
