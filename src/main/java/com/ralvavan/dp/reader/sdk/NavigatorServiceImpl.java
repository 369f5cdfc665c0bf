/*
 * Connects the SDK navigation API to the reader activity and its ReaderView engine. Navigation
 * requests are converted from SDK locations with LocationUtils and handed to the activity, or sent
 * to the engine for page and article stepping. Page-visibility events from
 * DispatchListenersManager arrive in onPageVisible, are converted to SDK locations and dispatched
 * on the UI thread to navigation listeners. Taps and long presses are captured by a
 * NavigatorGesture registered with the activity and passed on to gesture listeners. The
 * constructor makes both registrations and onReaderContextFinish removes them, so it must be
 * called when the reader context ends.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.gesture.NavigatorGesture;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This implementation of the {@link NavigatorService} interface,
 * wraps the current reader engine so as to dispatch navigation listener with the visible locations.
 * <h3>Implementation explanation</h3>
 * It listens to {@link OnPageVisibleListener} and dispatches the converted locations to the navigation listeners.
 *
 * @hide
 *
 */
final class NavigatorServiceImpl implements NavigatorService, OnPageVisibleListener {

    /**
     * List of navigation listeners called when the user navigates in the reader.
     */
    protected List<NavigationListener> _listeners;

    /**
     * Fullscreen gesture implemented in activity.
     */
    protected NavigatorGesture _navigatorGesture;

    /**
     * Gesture listener shared between dispatchers (fullscreen gesture and navigation)
     */
    protected CopyOnWriteArrayList<GestureListener> _gestureListeners;

    /**
     * Keep a reference to the parent reader view activity.
     */
    protected ReaderActivity _container;

    /**
     * The reader view engine.
     */
    protected ReaderView _engine;

    /**
     * Constructor of the implementation of navigation
     * @param container the reader view activity.
     */
    NavigatorServiceImpl(ReaderActivity container) {
        // A copy-on-write list is used here, so adding or removing a listener during dispatch
        // does not affect the iteration in progress.
        this._listeners = new CopyOnWriteArrayList<>();

        this._navigatorGesture = null;
        this._gestureListeners = new CopyOnWriteArrayList<>();

        this._container = container;
        // _container must be assigned before this call because getEngine reads the reader view
        // from it; if the activity has no view yet the field stays null and later getEngine calls
        // ask again.
        this._engine = getEngine();

        // Each callback first notifies the gesture listeners, then returns the base
        // SimpleOnGestureListener result, which is false, so the event is not reported as
        // consumed.
        _navigatorGesture = new NavigatorGesture(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performOnSingleTapUp(e);
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performOnSingleTapConfirmed(e);
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                performOnDoubleTap(e);
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performOnLongPress(e);
                super.onLongPress(e);
            }
        });

        container.addNewGesture(_navigatorGesture);

        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.class, this);
    }

    /**
     * Retrieve the reader engine.
     * @return the reader view engine.
     */
    private ReaderView getEngine() {
        // Lazy cache: the first non-null reader view from the activity is kept, while a null
        // result leaves the field null so the next call retries.
        if (_engine == null) {
            _engine = _container.getReaderView();
        }
        return _engine;
    }

    @Override
    public void goTo(@NonNull Location loc, boolean animated) {
        // The SDK location is converted to an internal one carrying the same reader ID; an
        // unmanaged location type makes LocationUtils throw a RuntimeException.
        _container.goToLocation(LocationUtils.toReaderLocation(loc), animated);
    }

    @Override
    public void goToNextPage() {
        // Stepping does nothing while the engine is unavailable; _engine can be read directly
        // afterwards because getEngine has just stored the non-null value in it.
        if (getEngine() != null) {
            _engine.goToNextPage();
        }
    }

    @Override
    public void goToPreviousPage() {
        if (getEngine() != null) {
            _engine.goToPreviousPage();
        }
    }

    @Override
    public void goToNextArticle() {
        if (getEngine() != null) {
            _engine.goToNextArticle();
        }
    }

    @Override
    public void goToPreviousArticle() {
        if (getEngine() != null) {
            _engine.goToPreviousArticle();
        }
    }

    @Override
    public void goTo(@NonNull Location loc, boolean animated, Point fromPosition){
        _container.goToLocation(LocationUtils.toReaderLocation(loc), animated, fromPosition);
    }

    @Override
    @NonNull
    public Location getCurrentLocation() {
        if (_container != null) {
            Reader currentReader = _container.getCurrentReader();
            if (currentReader != null) {
                _container.getReflowController();
                // Both reflow reader types end in UnsupportedOperationException; only other reader
                // types reach the engine's probable current location.
                if (Constants.ReaderType.isReaderType(currentReader.getType(), Constants.ReaderType.ReaderTypeReflowHTML)) {
                    throw new UnsupportedOperationException("Sorry, can't get the location in reflow, yet.");
                }
                if (Constants.ReaderType.isReaderType(currentReader.getType(), Constants.ReaderType.ReaderTypeReflowNextgen)) {
                    throw new UnsupportedOperationException("Sorry, can't get the location in reflow, yet.");
                }
                return LocationUtils.fromReaderLocation(getEngine().getProbableCurrentLocation());
            }
        }
        // Reached when there is no container or no current reader.
        return null;
    }

    @Override
    @NonNull
    public List<Location> getCurrentLocations() {
        // If getEngine returns null, no locations are read and the result is empty.
        ReaderView engine = getEngine();
        // These are the locations the engine last sent through page-visibility dispatch; a null
        // list or missing engine yields an empty list, not null.
        List<PagePositionLocation> pagePositionLocations = engine != null ? engine.getLastDispatchedVisibleLocations() : null;
        List<Location> locations = new ArrayList<Location>();
        if (pagePositionLocations != null) {
            for (PagePositionLocation pagePositionLocation : pagePositionLocations) {
                locations.add(LocationUtils.fromReaderLocation(pagePositionLocation));
            }
        }
        return locations;
    }

    @Override
    public void addNavigationListener(@NonNull NavigationListener listener) {
        // Unlike gesture listeners, the same navigation listener can be added twice and is then
        // notified once per entry.
        _listeners.add(listener);
    }

    @Override
    public void removeNavigationListener(@NonNull NavigationListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public void dispatchNewLocations(@NonNull final List<Location> locations) {
        // Navigation listeners are annotated to run on the UI thread, so dispatch is posted
        // through the activity; the caller's list is passed by reference and isAnimated is false
        // on this path.
        _container.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (NavigationListener listener : _listeners) {
                    listener.onNewLocations(locations, false);
                }
            }
        });
    }

    // ------------------------------------------------------------------------- //
    // ----------------------            LISTENERS             ----------------- //
    // ------------------------------------------------------------------------- //

    // EngineService

    @Override
    public void onReaderContextFinish() {
        // Undoes both registrations made in the constructor; without it the dispatcher and the
        // activity keep referencing this object and keep delivering events to it.
        DispatchListenersManager.getInstance().removeListener(OnPageVisibleListener.class, this);

        _container.removeGesture(_navigatorGesture);
    }

    // OnPageVisibleListener

    @Override
    public void onPageVisible(@NonNull List<PagePositionLocation> locations, @NonNull AVEDocument document) {
        // Each internal page-position location becomes an SDK PagePositionLocation with the same
        // section, spread and page numbers, then goes through the same UI-thread dispatch as
        // manual calls.
        List<Location> converted = new ArrayList<>(locations.size());
        for (PagePositionLocation loc : locations) {
            converted.add(LocationUtils.fromReaderLocation(loc));
        }

        dispatchNewLocations(converted);
    }

    @Override
    public void addGestureListener(@NonNull GestureListener listener) {
        // Duplicates are skipped so a listener added twice is notified once per gesture and one
        // remove takes it out.
        if (!_gestureListeners.contains(listener)) {
            _gestureListeners.add(listener);
        }
    }

    @Override
    public void removeGestureListener(@NonNull GestureListener listener) {
        _gestureListeners.remove(listener);
    }

    /**
     * Runs on the thread that delivers the detector callbacks; the copy-on-write list lets a
     * listener unregister itself during this loop.
     */
    protected void performOnSingleTapUp(MotionEvent event) {
        for (GestureListener listener : _gestureListeners) {
            listener.onSingleTapUp(event);
        }
    }

    protected void performOnSingleTapConfirmed(MotionEvent event) {
        for (GestureListener listener : _gestureListeners) {
            listener.onSingleTapConfirmed(event);
        }
    }

    protected void performOnDoubleTap(MotionEvent event) {
        for (GestureListener listener : _gestureListeners) {
            listener.onDoubleTap(event);
        }
    }

    protected void performOnLongPress(MotionEvent event) {
        for (GestureListener listener : _gestureListeners) {
            listener.onLongPress(event);
        }
    }
}
