package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class handle the event and changes the given selectionHelper fields.
 * It also gives feedback through the given SelectionStateListener.
 */
public class SelectionDetector implements GestureDetector.OnGestureListener, View.OnTouchListener, GestureDetectorContextLoadedListener {

    /**
     * State of the selection scroll change mecanism
     */
    private SelectingState _state;
    /**
     * Map of the States managing the onTouch and onScroll events
     */
    private Map<SelectingState, SelectionState> _states;
    /**
     * Gesture detector used to dispatch scroll and show press events.
     */
    private GestureDetector _gestureScanner;

    /**
     * Object that allows to watch and change selections
     */
    private PDFTextSelector _selectionHelper;

    /**
     * Start of the current selection
     */
    private TextExcerpt _showPress;

    /**
     * Current selection, updated during scroll events
     */
    private TextExcerpt _currentSelection;

    /**
     * Position of the previous scroll or first press
     */
    private PointF _lastScrollPosition;

    /**
     * Listener for the UI Selection callbacks.
     */
    private OnPDFTextSelectionListener _onSelectionListener;

    /**
     * Handler used to time the lonpress
     */
    private Handler _mainHandler;

    /**
     * Runnable that triggers a long press
     */
    private Runnable _longPressedRunnable;

    /**
     * The last detected down event
     */
    private MotionEvent _lastDownEvent;

    /**
     * Whether a long press callback is pending
     */
    private boolean _waitingForLongPress;

    /**
     * A list of the differents changes states
     */
    private List<SelectingState> _history;

    /**
     * The current move threshold of a pointer to detected a scroll of the page.
     */
    private DistanceThreshold _longPressMoveThreshold;

    /**
     * The current move threshold of a pointer to refresh the selection during a
     * scroll of the page.
     */
    private DistanceThreshold _scrollRefreshSelectionThreshold;

    /**
     * The delay for a long to trigger
     */

    private static final int LONG_PRESS_DELAY = 500;

    /**
     * Direction of the selection,
     */
    private PDFTextSelector.SelectionDirection _direction;

    /**
     * List of the _selectionValidators
     */
    private List<SelectionValidator> _selectionValidators;

    /**
     * Class representing the threshold on both axis to trigger a scroll, or to
     * consider the event as a move.
     */
    public static class DistanceThreshold {

        /**
         * Threshold on the x axis
         */
        private int _xAxis = 0;

        /**
         * Threshold on the y axis
         */
        private int _yAxis = 0;

        /**
         * Constructor
         *
         * @param xAxis Threshold on the x axis
         * @param yAxis Threshold on the y axis
         */
        public DistanceThreshold(int xAxis, int yAxis) {
            super();
            _xAxis = xAxis;
            _yAxis = yAxis;
        }

        /**
         * Get the threshold for the x axis
         *
         * @return threshold for x pointers
         */
        public int getXAxis() {
            return _xAxis;
        }

        /**
         * Set the threshold for the x axis
         *
         * @param xAxis The new threshold for the x axis
         */
        public void setXAxis(int xAxis) {
            _xAxis = xAxis;
        }

        /**
         * Get the threshold for the y axis
         *
         * @return threshold for y pointers
         */
        public int getYAxis() {
            return _yAxis;
        }

        /**
         * Set the threshold for the y axis
         *
         * @param yAxis the new thresold for the y pointers
         */
        public void setYAxis(int yAxis) {
            _yAxis = yAxis;
        }

        /**
         * Returns whether or not the variation between the two events is over
         * the threshold.
         *
         * @param newEvent  the current event to evaluate
         * @param lastEvent the last detected event
         * @param threshold the threshold to know if it's over or under
         * @return boolean indicating if the variation is over the theshold or
         * not.
         */
        public static boolean overThreshold(MotionEvent newEvent, MotionEvent lastEvent, DistanceThreshold threshold) {
            // A null last event counts as over the threshold, so a move with no recorded down
            // event is treated as a real move.
            return lastEvent == null || overThreshold(new PointF(newEvent.getX(), newEvent.getY()), new PointF(lastEvent.getX(), lastEvent.getY()), threshold);
        }

        /**
         * Returns whether or not the variation between the two events is over
         * the threshold.
         *
         * @param newEvent     the current event to evaluate
         * @param lastPoistion the last detected position
         * @param threshold    the threshold to know if it's over or under
         * @return boolean indicating if the variation is over the theshold or
         * not.
         */
        public static boolean overThreshold(MotionEvent newEvent, PointF lastPoistion, DistanceThreshold threshold) {
            return lastPoistion == null || overThreshold(new PointF(newEvent.getX(), newEvent.getY()), lastPoistion, threshold);
        }

        /**
         * Returns whether or not the variation between the two events is over
         * the threshold.
         *
         * @param newPosition  the current position to evaluate
         * @param lastPosition the last detected event
         * @param threshold    the threshold to know if it's over or under
         * @return boolean indicating if the variation is over the theshold or
         * not.
         */
        public static boolean overThreshold(PointF newPosition, PointF lastPosition, DistanceThreshold threshold) {
            // Either axis alone is enough: a move of 3 px in x and 11 px in y passes a 10x10
            // threshold. The test is strict, so a move of exactly 10 px is still under. A null
            // last position always counts as over the threshold.
            return lastPosition == null || Math.abs(newPosition.x - lastPosition.x) > threshold.getXAxis() || Math.abs(newPosition.y - lastPosition.y) > threshold.getYAxis();
        }

    }

    /*
     * The different states
     */

    /**
     * States during the lifecycle of the selectionHelper. WAITING: Waiting for
     * any event that would start the selection and switch to the next state.
     * LONGPRESSED: LongPress detected, waiting for the liftUp. EXPANDING:
     * Selection scrolling, waiting for finger up. SELECTED: Selection over,
     * listening to new events in order to change the selection. LOADING_CONTEXT
     * : The user is waiting for the view to load, he may have long pressed or
     * selected something during the onScroll freeze timer. IDLE: Idle state.
     * EDITING: The user is editign the selection. We give a callback to the
     * user so he can change the selection.
     */
    public static enum SelectingState {
        WAITING, LONGPRESSED, SELECTED, EXPANDING, LOADING_CONTEXT, IDLE, EDITING
    }

    /**
     * State interface, handling onTouch, onScroll, onLongPress and onShowPress
     * events and onContextLoaded callbacks.
     */
    public abstract class SelectionState implements GestureDetectorContextLoadedListener {

        public abstract boolean onTouchEvent(MotionEvent event);

        public abstract void onShowPress(MotionEvent e);

        public abstract void onLongPress(MotionEvent event);

        public abstract boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    }

    public SelectionDetector(Context context, PDFTextSelector selectionHelper, OnPDFTextSelectionListener selectionListener) {
        this._gestureScanner = new GestureDetector(context, this);
        this._selectionHelper = selectionHelper;
        this._onSelectionListener = selectionListener;
        // The detector's own long press is turned off; long presses come only from the handler
        // timer scheduled in waitForLongPress, so the delay and move tolerance stay under this
        // class's control.
        this._gestureScanner.setIsLongpressEnabled(false);
        // Posts go to the main looper, so the long press runnable runs on the UI thread whatever
        // thread built this detector.
        this._mainHandler = new Handler(Looper.getMainLooper());
        this._longPressedRunnable = new Runnable() {
            public void run() {
                // Replays the last recorded down event through the current state, so a state
                // change made after the timer was posted decides how the long press is handled.
                SelectionDetector.this.onLongPress(SelectionDetector.this._lastDownEvent);
            }
        };

        this._history = new ArrayList<SelectingState>();
        // A pointer may drift up to 10 px on each axis before it cancels a pending long press.
        this._longPressMoveThreshold = new DistanceThreshold(10, 10);
        // During expansion, the selection is recomputed only after the pointer moves more than 5
        // px on an axis since the last refresh.
        this._scrollRefreshSelectionThreshold = new DistanceThreshold(5, 5);

        // States must exist before changeState is called, because changeState notifies the
        // listener and every event lookup reads _states.
        initStates();
        // The listener must already be set here, since this first transition calls onStateChanged.
        // The history then starts with a null entry, because _state is still unset at this point.
        changeState(SelectingState.IDLE);
        this._direction = PDFTextSelector.SelectionDirection.FORWARD;

        this._selectionValidators = new ArrayList<SelectionValidator>();
        initDefaultValidators();
    }

    /**
     * Long press method. Send a select to the selectionHelper and set the
     * _currentSelection with the result. If the result is null, prevent any
     * change by not changing the state and returning false. Else, it returns
     * true
     *
     * @param event The MotionEvent causing the longPress
     * @return wether the long press went smoothly or not.
     */
    private boolean longPress(MotionEvent event) {
        // The long press selects the whole word under the finger. With no prior excerpt it starts
        // a fresh selection in the current direction.
        _showPress = _selectionHelper.select(PDFTextSelector.SelectStrategy.WORD, new PointF(event.getX(), event.getY()), null, this._direction);

        if (_showPress == null) {
            return false;
        } else {
            // The working selection is a separate copy, so later expansion changes it and leaves
            // the anchor excerpt _showPress as it was.
            _currentSelection = _showPress.copy(null);
        }
        return true;
    }

    /**
     * Add a selection validator to the pdf selection, in order to customise the
     * selection process
     *
     * @param validator the validator to add
     */
    public void addSelectionValidator(SelectionValidator validator) {
        this._selectionValidators.add(validator);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        _states.get(_state).onShowPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll events are handled only by the current state; every state except EXPANDING
        // returns false and ignores them.
        return _states.get(_state).onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Get a boolean indicating if the wanted TextExcerpt is valid for the
     * current state of the SelectionDetector and the previous TextExcerpt.
     *
     * @param previous The previous TextExcerpt. If it's null, it means that no
     *                 selection already exists.
     * @param wanted   The TextExcerpt that the selectionHelper want to get.
     * @return if the wanted TextExcerpt is valid or not
     */
    private boolean isValidSelection(TextExcerpt previous, TextExcerpt wanted) {
        // Validators run in the order they were added and stop at the first refusal. The null
        // check is added first, so later default validators can read wanted without a null test.
        for (SelectionValidator selectionValidator : this._selectionValidators) {
            if (!selectionValidator.isValid(previous, wanted, this._direction, this._state))
                return false;
        }
        return true;
    }

    private boolean isValidSelection(TextExcerpt wanted) {
        // With no previous excerpt, the "changed" and "anchor" defaults always pass, leaving only
        // the null and blank checks.
        return isValidSelection(null, wanted);
    }

    private boolean blanckSelection(TextExcerpt _preview) {
        if (_preview == null || _preview.getExcerpt() == null) {
            return true;
        }

        for (Character c : _preview.getExcerpt().toCharArray()) {
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        _states.get(_state).onLongPress(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The state sees the event before the gesture detector, so a state change made here, such
        // as on ACTION_UP, applies before onScroll or onShowPress fire for the same event.
        boolean continueDetection = _states.get(_state).onTouchEvent(event);
        // The gesture detector is always fed, even when the state consumed the event; otherwise it
        // would lose track of the gesture.
        return _gestureScanner.onTouchEvent(event) || continueDetection;
    }

    /**
     * Get current state
     *
     * @return the current state
     */
    public SelectingState getState() {
        return _state;
    }

    /**
     * Change the state to the given State. Call the callback with the history
     * and update the history.
     *
     * @param state The state we want to change to
     */
    public void changeState(SelectingState state) {
        // Setting the same state again is a no-op: it sends no callback and adds no history entry.
        if (state != this._state) {
            // The listener is called before the history is updated, so the list it receives does
            // not yet hold the state being left.
            this._onSelectionListener.onStateChanged(_history, state);
            // History grows by one entry on every real transition and is never trimmed here.
            this._history.add(this._state);
            this._state = state;
        }
    }

    public void setDirection(PDFTextSelector.SelectionDirection direction) {
        this._direction = direction;
    }

    /**
     * Get the current selection. If there is no current selection, return null
     *
     * @return the current selection (can be null)
     */
    public TextExcerpt getCurrentSelection() {
        return this._currentSelection;
    }

    /**
     * Reset the selectionHelper to its default state. Set the current TextExcerpt to
     * null.
     */
    public void resetSelection() {
        // The state is reset before the fields are cleared, so onStateChanged still sees the old
        // selection through getCurrentSelection.
        changeState(SelectingState.IDLE);
        this._currentSelection = null;
        this._lastDownEvent = null;
        this._lastScrollPosition = null;
    }

    @Override
    public void onContextLoaded(DisplayContext dc) {
        onContextLoaded(dc, null);
    }

    /**
     * Sets the current selection to the selectionHelper
     *
     * @param currentSelection the new current selection
     */
    public void setCurrentSelection(TextExcerpt currentSelection) {
        this._currentSelection = currentSelection;
    }

    @Override
    public void onContextLoaded(DisplayContext dc, MotionEvent saved) {
        // A context load is delegated to the current state, which may replay the saved event.
        _states.get(_state).onContextLoaded(dc, saved);
    }

    /**
     * Init the states of the states machine
     */
    private void initStates() {
        this._states = new HashMap<SelectionDetector.SelectingState, SelectionDetector.SelectionState>();

        this._states.put(SelectingState.WAITING, new SelectionState() {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    waitForLongPress(MotionEvent.obtain(event));
                } else if (event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_MOVE && DistanceThreshold.overThreshold(event, _lastDownEvent, _longPressMoveThreshold))) {
                    removeLongPressCallback(event);
                }
                return false;
            }

            public void onShowPress(MotionEvent e1) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (longPress(event)) {
                    _onSelectionListener.onSelection(_currentSelection);
                    changeState(SelectingState.LONGPRESSED);
                }
            }

            @Override
            public void onContextLoaded(DisplayContext dc) {
                onContextLoaded(dc, null);
            }

            @Override
            public void onContextLoaded(DisplayContext dc, MotionEvent saved) {
                // An event saved while the view was loading is replayed as a long press once the
                // context is ready.
                if (saved != null) {
                    onLongPress(saved);
                }
            }
        });

        this._states.put(SelectingState.LONGPRESSED, new SelectionState() {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // The press ends on finger up. The word is kept only if it passes the validators;
                // otherwise the state returns to WAITING.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isValidSelection(_currentSelection)) {
                        _onSelectionListener.onSelection(_currentSelection);
                        _onSelectionListener.onSelected(_currentSelection);
                        changeState(SelectingState.SELECTED);
                    } else {
                        changeState(SelectingState.WAITING);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            public void onShowPress(MotionEvent e1) {
            }

            @Override
            public void onContextLoaded(DisplayContext dc) {
                onContextLoaded(dc, null);
            }

            @Override
            public void onContextLoaded(DisplayContext dc, MotionEvent saved) {

            }
        });

        this._states.put(SelectingState.SELECTED, new SelectionState() {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (longPress(event)) {
                    _onSelectionListener.onSelection(_currentSelection);
                    changeState(SelectingState.LONGPRESSED);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            public void onShowPress(MotionEvent e1) {
            }

            @Override
            public void onContextLoaded(DisplayContext dc) {
                onContextLoaded(dc, null);
            }

            @Override
            public void onContextLoaded(DisplayContext dc, MotionEvent saved) {
                if (saved != null) {
                    onLongPress(saved);
                }
            }
        });

        this._states.put(SelectingState.EXPANDING, new SelectionState() {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Every event is consumed while expanding; lifting the finger fixes the selection
                // as it stands.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    _onSelectionListener.onSelected(_currentSelection);
                    changeState(SelectingState.SELECTED);
                }
                return true;
            }

            public void onShowPress(MotionEvent e1) {
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Movements below the refresh threshold are skipped, to avoid re-running a
                // selection for each small pixel change.
                if (DistanceThreshold.overThreshold(e2, _lastScrollPosition, _scrollRefreshSelectionThreshold)) {
                    _lastScrollPosition = new PointF(e2.getX(), e2.getY());

                    // The selector works on a throwaway copy, so a rejected result never reaches
                    // _currentSelection. This assumes a current selection exists in this state.
                    TextExcerpt preview = new ZalteroTextExcerpt(_currentSelection.getStartIndex(), _currentSelection.getEndIndex(), _currentSelection.getExcerpt());
                    _selectionHelper.select(PDFTextSelector.SelectStrategy.STRICT, new PointF(e2.getX(), e2.getY()), preview, _direction);
                    // Only a valid preview replaces the current selection
                    if (isValidSelection(_currentSelection, preview)) {
                        // The copy is made into the existing object, so holders of
                        // _currentSelection see the update.
                        preview.copy(_currentSelection);
                        _onSelectionListener.onSelection(_currentSelection);
                    }

                }
                return true;
            }

            @Override
            public void onContextLoaded(DisplayContext dc) {
                onContextLoaded(dc, null);
            }

            @Override
            public void onContextLoaded(DisplayContext dc, MotionEvent saved) {

            }

        });

        this._states.put(SelectingState.LOADING_CONTEXT, new SelectionState() {
            // Previous states that can be restored once the context is loaded.
            List<SelectingState> _previousAllowed = new ArrayList<SelectingState>(Arrays.asList(SelectingState.EDITING, SelectingState.SELECTED, SelectingState.EXPANDING));

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }

            public void onShowPress(MotionEvent e1) {
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onContextLoaded(DisplayContext dc) {
                onContextLoaded(dc, null);
            }

            @Override
            public void onContextLoaded(DisplayContext dc, MotionEvent saved) {
                // The state to restore is the last one in the history, which is the state entered
                // before LOADING_CONTEXT; IDLE is used if the history is empty.
                SelectingState previousState = SelectingState.IDLE;
                if (_history.size() != 0) {
                    previousState = _history.get(_history.size() - 1);
                }
                boolean changeState = false;

                // A previous state is restored only when a selection exists. Otherwise the machine
                // falls back to WAITING, so a selection can start again.
                if (_currentSelection != null && this._previousAllowed.contains(previousState)) {
                    changeState(previousState);
                    changeState = true;
                }

                if (!changeState) {
                    changeState(SelectingState.WAITING);
                }

                // A saved finger-up completes the restored state's touch handling; any other saved
                // event is treated as a long press.
                if (saved != null) {
                    if (saved.getAction() == MotionEvent.ACTION_UP) {
                        _states.get(_state).onTouchEvent(saved);
                    } else {
                        _states.get(_state).onLongPress(saved);
                    }
                }
            }
        });

        this._states.put(SelectingState.IDLE, new SelectionState() {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }

            public void onShowPress(MotionEvent e1) {
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onContextLoaded(DisplayContext dc) {
                onContextLoaded(dc, null);
            }

            @Override
            public void onContextLoaded(DisplayContext dc, MotionEvent saved) {
            }

        });

        this._states.put(SelectingState.EDITING, new SelectionState() {

            /**
             * Listen for events after a selection was done In this state we,
             * let the user manipulate a selection and change it when wants to.
             */
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // handled is true only for a finger up that passes validation; any other event
                // returns false.
                boolean handled = true;
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (isValidSelection(_currentSelection)) {
                        _onSelectionListener.onSelected(_currentSelection);
                        changeState(SelectingState.SELECTED);
                        return handled;
                    }
                    changeState(SelectingState.WAITING);
                }
                return false;

            }

            @Override
            public void onLongPress(MotionEvent event) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            public void onShowPress(MotionEvent e1) {

            }

            @Override
            public void onContextLoaded(DisplayContext dc) {
                onContextLoaded(dc, null);
            }

            @Override
            public void onContextLoaded(DisplayContext dc, MotionEvent saved) {
                if (saved != null) {
                    onTouchEvent(saved);
                }
            }

        });
    }

    /**
     * Schedules a long press after LONG_PRESS_DELAY milliseconds.
     *
     * @param e Motion Event triggering the long press
     */
    private void waitForLongPress(MotionEvent e) {
        // The down event is kept so the runnable can report it and so later moves can be measured
        // against it.
        _lastDownEvent = e;
        _waitingForLongPress = true;
        // Each call posts a new runnable without removing an earlier one; removeLongPressCallback
        // is the only place it is cancelled.
        _mainHandler.postDelayed(_longPressedRunnable, LONG_PRESS_DELAY);
    }

    /**
     * Removes the set callback if we previously set one. Deletes it only on
     * liftUp event. Or when a move over threshold occurs
     *
     * @param event the current motion event
     */
    private void removeLongPressCallback(MotionEvent event) {
        // The callback is removed when a long press is pending, on finger up, or on a move beyond
        // the long press threshold. The pending flag is cleared in every case, even when nothing
        // is removed.
        if (_waitingForLongPress || event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_MOVE && DistanceThreshold.overThreshold(event, _lastDownEvent, _longPressMoveThreshold))) {
            _mainHandler.removeCallbacks(_longPressedRunnable);
        }
        _waitingForLongPress = false;
    }

    /**
     * Initialisation of the default _selectionValidators
     */
    private void initDefaultValidators() {
        /**
         * First selection validator. The selection is not null
         */
        this.addSelectionValidator(new SelectionValidator() {

            @Override
            public boolean isValid(TextExcerpt previous, TextExcerpt wanted, PDFTextSelector.SelectionDirection direction, SelectingState state) {
                return wanted != null;
            }

            @Override
            public String getError() {
                return "The selection can't be null";
            }
        });

        /**
         * Second selection validator. The selection is not empty or not blank
         * (only spaces)
         */
        this.addSelectionValidator(new SelectionValidator() {

            @Override
            public boolean isValid(TextExcerpt previous, TextExcerpt wanted, PDFTextSelector.SelectionDirection direction, SelectingState state) {
                // A null or empty excerpt is refused before scanning, so "" is never treated as a
                // valid selection.
                if (wanted.getExcerpt() == null || wanted.getExcerpt().length() == 0) {
                    return false;
                }

                // One non-whitespace character is enough to make the excerpt non-blank.
                for (int i = 0; i < wanted.getExcerpt().length(); i++) {
                    if (!Character.isWhitespace(wanted.getExcerpt().charAt(i))) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public String getError() {
                return "The selection can't be blank";
            }
        });

        /**
         * Third selection validator. The selection is not the same as the
         * previous one.
         */
        this.addSelectionValidator(new SelectionValidator() {

            @Override
            public boolean isValid(TextExcerpt previous, TextExcerpt wanted, PDFTextSelector.SelectionDirection direction, SelectingState state) {
                // Only the text is compared. A selection with different indexes but the same text
                // is still refused.
                return previous == null || previous.getExcerpt() == null || !previous.getExcerpt().equals(wanted.getExcerpt());
            }

            @Override
            public String getError() {
                return "The selection didn't change";
            }
        });

        /**
         * Fourth selection validator. The selection keeps the anchored index
         * of the previous one according to the direction.
         */
        this.addSelectionValidator(new SelectionValidator() {

            @Override
            public boolean isValid(TextExcerpt previous, TextExcerpt wanted, PDFTextSelector.SelectionDirection direction, SelectingState state) {
                if (previous == null)
                    return true;
                // The anchor is the end opposite the moving one: start stays fixed when going
                // forward, end stays fixed when going backward. The field _direction is read
                // rather than the direction parameter.
                if (_direction == PDFTextSelector.SelectionDirection.FORWARD) {
                    return wanted.getStartIndex() == previous.getStartIndex();
                } else {
                    return wanted.getEndIndex() == previous.getEndIndex();
                }
            }

            @Override
            public String getError() {
                return "The selection indexes are not valid";
            }
        });
    }

}
