/*
 * Abstract base for guided-reading navigators that pan and zoom a page layout onto reading zones
 * or arbitrary rectangles. It holds the current and previous reading motion and zone, the layout
 * container, the reader view and a navigation manager, and works out a fit zoom from a zone's size
 * against the container's parent bounds minus its bottom offset. The animate methods mark the
 * navigator running and an animation active, pad the rect with a small margin, choose a scale,
 * register the shared multiple-animation listener on the container's animations manager, start the
 * move and then notify the manager. That listener, created by initializeNavigation, clears the
 * animation flag when the animations end or stop. initialize and stop reset the state, and clone
 * detaches the copy from the view, container, manager and listener.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionChangedListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionAnimationMultipleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The base start does nothing, so a subclass has to supply how navigation begins on a container.
 */
public abstract class SmartNavigator implements INavigator, Cloneable {

    public enum NavigationDirection {
        FORWARD,
        BACKWARD,
        NONE
    }

    private static final String LOG_TAG = "SmartNavigator";

    /**
     * Equal to what List.indexOf returns when nothing is found, which is what getRZIndexInRM gives
     * for a zone outside the current motion.
     */
    public static final int NO_INDEX = -1;

    /**
     * Public, mutable and static, so any change applies to every navigator. With the default 1.0
     * and _userZoom at 2.0, isAvailableIncreaseZoom is false because 2.0 + 0.4 is not below 1.0.
     */
    public static float ZOOM_MAX_LIMIT = 1.0f;
    protected static float ZOOM_STEP = 0.4f;
    /**
     * With _userZoom at 2.0, 2.0 - 0.4 = 1.6 is above 1.0, so isAvailableDecreaseZoom is true
     * while running.
     */
    protected static float ZOOM_MIN_LIMIT = 1.0f;
    protected static final double DEFAULT_USER_ZOOM = 2.0d;

    /**
     * Shifts the origin back by 0.002 and grows the size by 0.004 in relative units, padding 0.002
     * on each side: (0.1, 0.2, 0.3, 0.4) becomes (0.098, 0.198, 0.304, 0.404).
     */
    protected static final Rect FOCUS_ITEM_MARGIN = new Rect(-0.002, -0.002, 0.004, 0.004);

    /**
     * Tolerance used by shouldBeMerged: two scales count as close when each is above 95% of the
     * other.
     */
    protected final float _scaleDelta = 0.95F;

    protected INavigationManager _manager;

    /**
     * Reference zoom. initializeScaleReference sets it and stop puts it back to 2.0. zoomForRect
     * falls back to it when it cannot compute, and shouldBeMerged compares merged zones against
     * it.
     */
    protected double _userZoom = DEFAULT_USER_ZOOM;

    /**
     * Last scale handed to the animations manager, also reported to the reading-zone-changed
     * listener.
     */
    protected double _currentScaleZoneRelative = DEFAULT_USER_ZOOM;

    private ReadingMotion _currentRM;
    private ReadingMotion _lastRM;
    private LayoutContainer _currentContainer;

    private ReadingZone _lastRZ;
    private ReadingZone _currentRZ;

    private boolean _isMaskEnabled = false;

    private ReaderView _readerView;

    private List<ReadingMotion> _readingMotions;

    /**
     * Set true by each animate method, cleared by initialize and stop. Both zoom availability
     * checks need it.
     */
    protected boolean _isRunning = false;
    /**
     * Change it through performAnimationRunning so the event well and the screen orientation stay
     * in step. setAnimationRunning alone only flips the flag.
     */
    private boolean _isAnimationRunning = false;

    private ReadingMotionAnimationMultipleListener _readingMotionAnimationMultipleListener;

    private List<ReadingZone> _currentReadingZonesMerged;

    /**
     * Gates isAvailableIncreaseZoom. shouldBeMerged ORs into it, so that method can switch it on
     * but never off.
     */
    protected boolean _zoomInEnable = false;
    private OnReadingMotionChangedListener _onRMChangedListener;

    /**
     * Only flipped by onPause and onResume here.
     */
    protected boolean _applicationOnPause = false;

    public SmartNavigator() {}

    /*############################## GETTERS/SETTERS ##############################*/
    @Override
    public boolean isMaskEnabled() {
        return _isMaskEnabled;
    }

    @Override
    public void toggleMask() {
        _isMaskEnabled = !isMaskEnabled();
    }

    protected void setMaskEnabled(boolean mask) {
        _isMaskEnabled = mask;
    }

    @Override
    public List<ReadingMotion> getReadingMotions() {
        return _readingMotions;
    }

    @Override
    public void setReadingMotions(List<ReadingMotion> readingMotion) {
        _readingMotions = readingMotion;
    }

    public void setOnReadingMotionChangedListener(OnReadingMotionChangedListener onRMChangedListener) {
        _onRMChangedListener = onRMChangedListener;
    }

    public OnReadingMotionChangedListener getOnReadingMotionChangedListener() {
        return _onRMChangedListener;
    }

    @Override
    public void setReaderView(ReaderView controller) {
        _readerView = controller;
    }

    /**
     * Creates the listener once and only when a reader view is present. Both callbacks run the
     * parent behaviour first, then clear the animation flag so input and orientation are released.
     * stop nulls the field, so the next initializeNavigation builds a new one.
     */
    protected void setReadingMotionAnimationMultipleListener() {
        if (_readingMotionAnimationMultipleListener == null && _readerView != null) {
            _readingMotionAnimationMultipleListener = new ReadingMotionAnimationMultipleListener(_readerView.getContext(), _readerView) {
                @Override
                public void onAnimationMultipleEnded(final Object sender) {
                    super.onAnimationMultipleEnded(sender);
                    performAnimationRunning(false);
                }

                @Override
                public void onAnimationMultipleStopped(final Object sender) {
                    super.onAnimationMultipleStopped(sender);
                    performAnimationRunning(false);
                }
            };
        }
    }

    @Override
    public ReaderView getReaderView() {
        return _readerView;
    }

    @Override
    public void setCurrentLayoutContainer(LayoutContainer container) {
        _currentContainer = container;
    }

    @Override
    public LayoutContainer getCurrentLayoutContainer() {
        return _currentContainer;
    }

    @Override
    public void setCurrentRM(ReadingMotion rm) {
        _currentRM = rm;
    }

    @Override
    public ReadingMotion getCurrentRM() {
        return _currentRM;
    }

    @Override
    public void setLastRM(ReadingMotion lastRM) {
        _lastRM = lastRM;
    }

    @Override
    public ReadingMotion getLastRM() {
        return _lastRM;
    }

    public void setCurrentRZ(ReadingZone rz) {
        _currentRZ = rz;
    }

    @Override
    public ReadingZone getCurrentRZ() {
        return _currentRZ;
    }

    public ReadingMotionAnimationMultipleListener getReadingMotionAnimationMultipleListener() {
        return _readingMotionAnimationMultipleListener;
    }

    public void setReadingMotionAnimationMultipleListener(final ReadingMotionAnimationMultipleListener readingMotionAnimationMultipleListener) {
        _readingMotionAnimationMultipleListener = readingMotionAnimationMultipleListener;
    }

    @Override
    public List<ReadingZone> getCurrentReadingZonesMerged() {
        return _currentReadingZonesMerged;
    }

    public void setCurrentReadingZonesMerged(final List<ReadingZone> currentReadingZonesMerged) {
        _currentReadingZonesMerged = currentReadingZonesMerged;
    }

    public void setLastRZ(ReadingZone rz) {
        _lastRZ = rz;
    }

    public ReadingZone getLastRZ() {
        return _lastRZ;
    }

    /*############################## INITIALIZATION ##############################*/

    /**
     * Resets the navigator state.
     */
    public void initialize() {
        // Clears the animation flag first so the event well is reactivated and orientation
        // unlocked. Zones are replaced with empty ReadingZone objects rather than null, unlike
        // stop. The current motion and _userZoom are left as they are.
        performAnimationRunning(false);
        setIsRunning(false);
        setCurrentLayoutContainer(null);
        setLastRZ(new ReadingZone());
        setCurrentRZ(new ReadingZone());
        setLastRM(null);
        setMaskEnabled(false);
        _readingMotions = new ArrayList<ReadingMotion>();
    }

    @Override
    public void start(LayoutContainer layoutContainer, Object... extras) {}

    @Override
    public void stop(boolean isAnimated) {
        stop(isAnimated, null);
    }

    @Override
    public void stop(boolean isAnimated, GuidedReadingEndOfAnimationListener listener) {
        // Clears zoom, container, zone, motion and listener. Any animation started after this,
        // before initializeNavigation runs again, registers a null listener.
        _userZoom = DEFAULT_USER_ZOOM;

        setCurrentLayoutContainer(null);
        setCurrentRZ(null);
        setCurrentRM(null);
        _readingMotionAnimationMultipleListener = null;
        setIsRunning(false);
        performAnimationRunning(false);
    }

    @Override
    public void initializeNavigation(@NonNull LayoutContainer layoutContainer, Point pTarget, int indexRM){

        // Needs the manager set beforehand. The bottom offset copied here is later subtracted from
        // the parent height in every zoom computation.
        layoutContainer.setBottomOffset(_manager.getBottomOffset());
        setReadingMotionAnimationMultipleListener();
    }

    @Override
    public void setNavigationManager(INavigationManager manager) {
        _manager = manager;
    }

    @Override
    public INavigationManager getNavigationManager() {
        return _manager;
    }

    @Override
    public boolean isRunning() {
        return getIsRunning();
    }

    @Override
    public boolean isAnimationRunning() {
        return getIsAnimationRunning();
    }

    protected void setIsRunning(boolean isRunning) {
        _isRunning = isRunning;
    }

    protected boolean getIsRunning() {
        return _isRunning;
    }

    protected void setAnimationRunning(boolean isRunning) {
        _isAnimationRunning = isRunning;
    }

    /**
     * true deactivates the EventWellLayout instance and locks orientation, false reactivates and
     * unlocks. Without a reader view only the flag changes.
     */
    protected void performAnimationRunning(boolean isRunning) {
        setAnimationRunning(isRunning);

        if (getReaderView() != null) {
            if (_isAnimationRunning) {
                EventWellLayout.getInstance(this.getReaderView().getContext()).desactivate();
                getReaderView().lockCurrentOrientation();
            } else {
                EventWellLayout.getInstance(this.getReaderView().getContext()).activate();
                getReaderView().unlockCurrentOrientation();
            }
        }
    }

    protected boolean getIsAnimationRunning() {
        return _isAnimationRunning;
    }

    @Override
    public void initializeScaleReference(double scale) {
        _userZoom = scale;
    }

    @Override
    public boolean isAvailableIncreaseZoom() {
        // Needs the navigator running, a step that stays strictly under ZOOM_MAX_LIMIT, and
        // _zoomInEnable switched on by merging.
        return (isRunning() && (_userZoom + ZOOM_STEP) < ZOOM_MAX_LIMIT && _zoomInEnable);
    }

    @Override
    public boolean isAvailableDecreaseZoom() {
        return (isRunning() && (_userZoom - ZOOM_STEP) > ZOOM_MIN_LIMIT);
    }

    /*############################## ANIMATIONS & READING MOTIONS ##############################*/

    public boolean checkChangedPage(ReadingMotion lastRM, ReadingMotion currentRM) {
        // True only when both motions and both page IDs are non-null and the IDs differ. Any null
        // gives false.
        if (currentRM != null && lastRM != null && lastRM.getPageID() != null && currentRM.getPageID() != null && !lastRM.getPageID().equals(currentRM.getPageID()))
            return true;
        else
            return false;
    }

    /**
     * Tries zoomMax first and measures the zone at that zoom. If it overflows the available width
     * or height, it falls back to the fit zoom. Example: zone width 0.5 on a 1000-wide page at
     * zoomMax 2 gives 1000, which exceeds a parent width of 800, so zoomForRect decides. Without a
     * container, _userZoom is returned and zoomMax is ignored.
     */
    protected double checkZoomForRec(Rect zoneRelative, double zoomMax) {
        double currentUserZoom = zoomMax;

        if (getCurrentLayoutContainer() != null) {
            Size parentBounds = getCurrentLayoutContainer().getParentBounds().size;

            double widthp = parentBounds.width;
            double heightp = parentBounds.height - getCurrentLayoutContainer().getBottomOffset();

            Size originalSize = getCurrentLayoutContainer().getOriginalSize();

            double width = zoneRelative.size.width * originalSize.width * currentUserZoom;
            double height = zoneRelative.size.height * originalSize.height * currentUserZoom;

            if ((width > widthp) || (height > heightp)) {
                currentUserZoom = zoomForRect(zoneRelative);
            }
        } else {
            currentUserZoom = _userZoom;
        }

        return currentUserZoom;
    }

    /**
     * Fit zoom is the smaller of the two axis ratios. Example: parent 800x1200 with bottom offset
     * 200 leaves 800x1000. A zone of 0.5x0.25 on a 1000x2000 page measures 500x500, giving X = 1.6
     * and Y = 2.0, so the result is 1.6. A null rect or container, or a zero size, returns
     * _userZoom.
     */
    protected double zoomForRect(Rect zoneRelative) {
        double userZoom = DEFAULT_USER_ZOOM;

        if (zoneRelative == null || getCurrentLayoutContainer() == null) {
            userZoom = _userZoom;
            Log.i(LOG_TAG, "zoomForRect::" + (zoneRelative == null ? "invalid Rect" : "invalid LayoutContainer") + " - returning " + userZoom);
            return userZoom;
        }

        Size parentBounds = getCurrentLayoutContainer().getParentBounds().size;

        double widthp = parentBounds.width;
        double heightp = parentBounds.height - getCurrentLayoutContainer().getBottomOffset();

        Size originalSize = getCurrentLayoutContainer().getOriginalSize();

        double width = zoneRelative.size.width * originalSize.width;
        double height = zoneRelative.size.height * originalSize.height;

        // Stops a division by zero in the ratios below.
        if (width == 0 || height == 0) {
            userZoom = _userZoom;
            Log.i(LOG_TAG, "zoomForRect::" + (width==0 ? "invalid width" : "invalid height") + " - returning " + userZoom);
            return userZoom;
        }

        double newUserZoomX = widthp / width;
        double newUserZoomY = heightp / height;

        //On vérifie le plus grand zoom possible par rapport à la taille de l'écran
        if (newUserZoomX < newUserZoomY) {
            userZoom = newUserZoomX;
        } else {
            userZoom = newUserZoomY;
        }

        return userZoom;
    }

    /**
     * Needs a current motion and container, both dereferenced without checks. For motion type
     * "730" the ideal zoom comes from the container's zoom maximum. Otherwise _userZoom is used
     * and then shrunk by checkZoomForRec if the zone would not fit. Only this variant reports to
     * the reading-zone-changed listener, passing the padded rect.
     */
    @Override
    public void animateMoveToReadingZone(ReadingZone readingZone) {
        performAnimationRunning(true);

        _isRunning = true;

        Rect zoneRelative = new Rect(readingZone.getZone());

        addMargin(zoneRelative);

        if (getCurrentRM().getType().equals("730")) {
            _userZoom = getCurrentLayoutContainer().getZoomMax();
        }

        //Check the zoom if zoomIdeal give to large
        _currentScaleZoneRelative = checkZoomForRec(zoneRelative, _userZoom);

        // Registered before the start so this animation's end and stop callbacks reach the
        // listener and clear the animation flag.
        getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(_readingMotionAnimationMultipleListener);

        getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(zoneRelative, _currentScaleZoneRelative);

        performReadingMotionChanged(readingZone, zoneRelative, _currentScaleZoneRelative);

        performMoveToReadingMotion();

        // use for test.
        if (ReaderEngineConstants.DEBUG_GUIDED_READING)
            getCurrentLayoutContainer().setDebugReadingMotion(zoneRelative);
    }

    @Override
    public void animateMoveToRect(Rect zoneRect) {
        animateMoveToRect(zoneRect, true);
    }

    /**
     * Scale is the pure fit zoom with no upper cap. Setting _userZoom for type "730" only affects
     * zoomForRect's fallback value. A container is required, since it is dereferenced before the
     * debug null check.
     */
    @Override
    public void animateMoveToRect(Rect zoneRect, boolean limitToLayoutContainerZoom) {
        performAnimationRunning(true);
        _isRunning = true;

        Rect zoneRelative = new Rect(zoneRect);

        // add margin.
        addMargin(zoneRelative);

        if (getCurrentRM() != null && getCurrentRM().getType().equals("730")) {
            _userZoom = ZOOM_MAX_LIMIT;
        }

        _currentScaleZoneRelative = zoomForRect(zoneRelative);

        getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(_readingMotionAnimationMultipleListener);

        getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(zoneRelative, _currentScaleZoneRelative, limitToLayoutContainerZoom);

        performMoveToReadingMotion();

        // use for test.
        if (ReaderEngineConstants.DEBUG_GUIDED_READING && getCurrentLayoutContainer() != null)
            getCurrentLayoutContainer().setDebugReadingMotion(zoneRelative);
    }

    /**
     * Caps the fit zoom at zoomMax: a fit of 1.6 with zoomMax 1.2 animates at 1.2. The container
     * zoom limit is turned off.
     */
    @Override
    public void animateMoveToRect(Rect zoneRect, double zoomMax) {
        performAnimationRunning(true);
        _isRunning = true;

        Rect zoneRelative = new Rect(zoneRect);

        // add margin.
        addMargin(zoneRelative);

        if (getCurrentRM() != null && getCurrentRM().getType().equals("730")) {
            _userZoom = ZOOM_MAX_LIMIT;
        }

        _currentScaleZoneRelative = Math.min(zoomMax, zoomForRect(zoneRelative));

        getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(_readingMotionAnimationMultipleListener);

        getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(zoneRelative, _currentScaleZoneRelative, false);

        performMoveToReadingMotion();

        // use for test.
        if (ReaderEngineConstants.DEBUG_GUIDED_READING && getCurrentLayoutContainer() != null)
            getCurrentLayoutContainer().setDebugReadingMotion(zoneRelative);
    }

    /**
     * Runs the same steps as the zoomMax variant of animateMoveToRect.
     */
    @Override
    public void animateZoomToRect(Rect zoneRect, double zoomMax) {
        performAnimationRunning(true);
        _isRunning = true;

        Rect zoneRelative = new Rect(zoneRect);

        // add margin.
        addMargin(zoneRelative);

        if (getCurrentRM() != null && getCurrentRM().getType().equals("730")) {
            _userZoom = ZOOM_MAX_LIMIT;
        }

        _currentScaleZoneRelative = Math.min(zoomMax, zoomForRect(zoneRelative));

        getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(_readingMotionAnimationMultipleListener);

        getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(zoneRelative, _currentScaleZoneRelative, false);

        performMoveToReadingMotion();

        // use for test.
        if (ReaderEngineConstants.DEBUG_GUIDED_READING && getCurrentLayoutContainer() != null)
            getCurrentLayoutContainer().setDebugReadingMotion(zoneRelative);
    }

    /**
     * Mutates the rect in place, which is why callers pad a new Rect built from their input.
     */
    protected void addMargin(Rect r) {
        r.origin.x += FOCUS_ITEM_MARGIN.origin.x;
        r.origin.y += FOCUS_ITEM_MARGIN.origin.y;

        r.size.width += FOCUS_ITEM_MARGIN.size.width;
        r.size.height += FOCUS_ITEM_MARGIN.size.height;
    }

    /**
     * Search the scene and animate the layout to this scene.
     */
    @Override
    public void animateGoToScene(String sceneId, List<ReadingMotion> readingMotions) {
        // Search the reading motion which contains the scene.
        ReadingMotion readingMotion = null;
        ReadingZone currentZone = null;

        // break leaves only the inner loop, so the scan goes on through later motions. When
        // several motions contain the scene, the last one wins, taking the first matching zone
        // within it.
        for (ReadingMotion rm : readingMotions) {

            for (ReadingZone rz : rm.getReadingZones()) {

                if (rz.getSceneID() != null && rz.getSceneID().equals(sceneId)) {
                    // Found the RM.
                    readingMotion = rm;
                    currentZone = rz;
                    break;
                }
            }
        }

        // Set even when nothing matched, which leaves the current motion null and starts no
        // animation.
        setCurrentRM(readingMotion);

        if (currentZone != null) {
            if (getReaderView() != null) {
                getReaderView().lockCurrentOrientation();
            }

            animateMoveToReadingZone(currentZone);
        }
    }

    @Override
    public void animateGoToScene(Rect zoneToZoom) {
        // Uses the one-argument animateMoveToRect, so the container zoom limit applies.
        animateMoveToRect(zoneToZoom);
    }

    /**
     * Does nothing when no manager is attached, for example on a clone.
     */
    public void performMoveToReadingMotion() {
        if (_manager != null) {
            _manager.onMoveToReadingMotion();
        }
    }

    public void performReadingMotionChanged(final ReadingZone readingZone, final Rect rect, final double scale) {
        if (_onRMChangedListener != null) {
            _onRMChangedListener.onReadingZoneChanged(readingZone, rect, scale);
        }
    }

    /**
     * The class implements Cloneable, so super.clone does not throw here. Primitive fields such as
     * _userZoom and the flags are copied by value. The reading-motion-changed listener and the
     * merged zone list stay shared by reference.
     */
    @Override
    public Object clone() {
        SmartNavigator cloned = null;

        try {
            cloned = (SmartNavigator) super.clone();

            // The reading motions and zones are cloned one by one, but the list is copied
            // shallowly so its items are shared. View, container, manager and animation listener
            // are cleared so the clone is not attached to the live UI.
            if (_currentRM != null)
                cloned.setCurrentRM((ReadingMotion) _currentRM.clone());

            if (_lastRM != null)
                cloned.setLastRM((ReadingMotion) _lastRM.clone());

            if (_lastRZ != null)
                cloned.setLastRZ((ReadingZone) _lastRZ.clone());

            if (_currentRZ != null)
                cloned.setCurrentRZ((ReadingZone) _currentRZ.clone());

            if (_readingMotions != null)
                cloned.setReadingMotions(new ArrayList<ReadingMotion>(_readingMotions));

            cloned.setCurrentLayoutContainer(null);
            cloned.setReaderView(null);
            cloned.setNavigationManager(null);
            cloned.setReadingMotionAnimationMultipleListener(null);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace(System.err);
        }

        return cloned;
    }

    @Override
    public String toString() {
        String localToString = "Navigator(" + this.hashCode() + ") : ";

        if (this.getCurrentRM() != null) {
            int cpt = 1;
            localToString = "Reading Motion => \n";

            // Numbers each zone of the current motion from 1, with its hash and rect.
            for (ReadingZone zone : this.getCurrentRM().getReadingZones()) {
                localToString += "Reading Zone(" + zone.hashCode() + ") " + cpt + " : " + zone.getZone().toString() + "\n";

                cpt++;
            }
        } else {
            localToString += "Reading Motion is NULL.";
        }

        return localToString;
    }

    /**
     * Calculates the zoom for the newZone and check if we can merge it with the previous one
     *
     * @return true if the zone should be merged
     */
    protected boolean shouldBeMerged(Rect mergedZone, Rect zone, double currentScale) {
        boolean merging = false;

        double nextMinScale = zoomForRect(zone);
        double minScale = zoomForRect(mergedZone);

        if(minScale > (_userZoom * _scaleDelta) || (nextMinScale > (currentScale * _scaleDelta) && currentScale > (nextMinScale * _scaleDelta) && minScale > (currentScale * _scaleDelta) && currentScale > (minScale * _scaleDelta))) {
            merging = true;
            _zoomInEnable = _zoomInEnable || (nextMinScale > ((_userZoom + 0.3) * _scaleDelta));
        } else if ((nextMinScale > (0.9 * currentScale) && nextMinScale < (1.1 * currentScale)) && (minScale > (0.9 * currentScale) && minScale < (1.1 * currentScale))){
            merging = true;
            _zoomInEnable = _zoomInEnable || (nextMinScale > ((_userZoom + 0.3) * _scaleDelta));
        }

        return merging;
    }

    protected boolean mergeZone(Rect mergedZone, Rect zone, double currentScale, ReadingZone mergedRZ) {
        boolean isMerged = false;

        // The union is built on a separate rect, so mergedZone and mergedRZ stay untouched when
        // the merge is rejected.
        Rect tmpMerge = new Rect(mergedZone);

        tmpMerge = tmpMerge.union(zone);

        if (shouldBeMerged(tmpMerge, zone, currentScale)) {
            mergedZone.set(tmpMerge);
            mergedRZ.setZone(mergedZone);

            isMerged = true;
        }

        return isMerged;
    }

    /**
     * Returns -1 (NO_INDEX) when the zone is absent. Needs a current motion.
     */
    protected int getRZIndexInRM(ReadingZone RZ) {
        return getCurrentRM().getReadingZones().indexOf(RZ);
    }

    /**
     * Needs a current zone, which stop sets to null.
     */
    public Rect getAbsoluteShotRect(final String shotIndex) {
        return getCurrentRZ().getAbsoluteShotRect(shotIndex);
    }

    @Override
    public void onPause() {
        // Only records the pause. Running animations and the running flag are left alone.
        _applicationOnPause = true;
    }

    @Override
    public void onResume() {
        _applicationOnPause = false;
    }
}
