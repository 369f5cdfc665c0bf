/*
 * Lets rows of a RecyclerView be swiped away with an undo step, provided each row holds an
 * undo_layout view and a content_layout view. ACTION_DOWN picks the touched row and asks the
 * controller which directions it may move, ACTION_MOVE slides and fades the row's current swiping
 * view, and ACTION_UP either animates it off-screen or back. A dismissed row shows its undo view
 * and becomes the single pending row. Dismissing it again, validating it, scrolling the list or
 * dismissing another row finalizes it and reports onDismissedBySwipeLeft or
 * onDismissedBySwipeRight to the controller, while undoPendingDismiss brings the content back with
 * no controller call.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;

public class SwipeableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Decides, per position, which directions may be swiped, and receives the final dismissal of a
     * row.
     */
    private SwipeUndoControllerInterface _swipeUndoControllerListener;

    private int _viewWidth = 1; // 1 and not 0 to prevent dividing by zero
    private RecyclerView _recyclerView;

    /**
     * Row under the current gesture, set on ACTION_DOWN and cleared when the gesture ends.
     */
    private RowContainer _rowContainer;
    /**
     * The one row showing its undo view; dismissing any other row first finalizes this one.
     */
    private RowContainer _currentPendingView;
    private int _rowContainerPosition;
    /**
     * Set when the pending row was finalized because a new row was dismissed; the next scroll
     * callback then leaves the new pending row alone and only clears the flag.
     */
    private boolean _pendingAlreadyDismiss;

    private int _slop;
    private int _minFlingVelocity;
    private int _maxFlingVelocity;
    private long _animationTime;

    // Fixed properties
    private boolean _paused;
    private boolean _swipingLeft;
    private boolean _swipingRight;

    // Transient properties
    private float _downX;
    private float _downY;
    /**
     * Alpha of the swiping view at touch down; the fade scales from it, and a cancel animates back
     * to it.
     */
    private float _alpha;
    private float _finalDelta;
    private boolean _swiping;
    /**
     * Signed slop, subtracted from the translation so the row starts moving from zero instead of
     * jumping by the slop distance.
     */
    private int _swipingSlop;
    /**
     * Non-null only between an accepted ACTION_DOWN and the end of that gesture; MOVE, UP and
     * CANCEL do nothing while it is null.
     */
    private VelocityTracker _velocityTracker;

    public SwipeableRecyclerViewTouchListener(RecyclerView recyclerView,
                                              SwipeUndoControllerInterface swipeUndoControllerListener) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        _slop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only a fast horizontal fling dismisses a row that
        // was not dragged past half the width.
        _minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        _maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        _animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        _recyclerView = recyclerView;
        _pendingAlreadyDismiss = false;
        _swipeUndoControllerListener = swipeUndoControllerListener;

        _recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Swipes are ignored while the user drags the list itself, and any other scroll
                // state turns them back on, so a setEnabled(false) from outside lasts only until
                // the next such change.
                setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A scroll finalizes the pending row, except on the first scroll callback after a
                // new dismiss replaced the previous pending row, which only clears the flag.
                if (_currentPendingView != null && !_pendingAlreadyDismiss) {
                    int position = _recyclerView.getChildLayoutPosition(_currentPendingView.container);
                    performDismiss(_currentPendingView, position);
                }
                else {
                    _pendingAlreadyDismiss = false;
                }
            }
        });
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public void setEnabled(boolean enabled) {
        _paused = !enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return handleTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        handleTouchEvent(e);
    }

    private boolean handleTouchEvent(MotionEvent motionEvent) {

        // A width below 2 means the list was not yet measured or the initial 1 is still in place,
        // so the width is read again on each event until it is real.
        if (_viewWidth < 2) {
            _viewWidth = _recyclerView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (_paused) {
                    return false;
                }

                // Find the child view that was touched (perform a hit test)
                View listChild = _recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (listChild instanceof ViewGroup) {
                    final View undoView = listChild.findViewById(R.id.undo_layout);
                    final View contentView = listChild.findViewById(R.id.content_layout);
                    // Every swipeable row must hold both views; a row missing either fails at once
                    // with an AssertionError instead of being skipped.
                    if (undoView == null || contentView == null) {
                        throw new AssertionError("Your itemView need to extends 'UndoItemView' : A swipeable view need two views (undo and content views)");
                    }

                    _rowContainer = null;
                    // Touching the pending row reuses its RowContainer, whose dismissed flag makes
                    // the undo view the one that moves, so swiping the undo view away finalizes
                    // that row.
                    if (_currentPendingView != null && _currentPendingView.container == listChild) {
                        _rowContainer = _currentPendingView;
                    }

                    if (_rowContainer == null) {
                        _rowContainer = new RowContainer((ViewGroup) listChild);
                    }
                }

                if (_rowContainer != null) {
                    _rowContainerPosition = _recyclerView.getChildLayoutPosition(_rowContainer.container);
                    _alpha = ViewCompat.getAlpha(_rowContainer.getCurrentSwipingView());

                    _downX = motionEvent.getRawX();
                    _downY = motionEvent.getRawY();

                    // The controller is asked once per gesture; if neither direction is allowed,
                    // no velocity tracker is created and the rest of the gesture is ignored.
                    _swipingLeft = _swipeUndoControllerListener.canSwipeLeft(_rowContainerPosition);
                    _swipingRight = _swipeUndoControllerListener.canSwipeRight(_rowContainerPosition);

                    if (!_swipingLeft && !_swipingRight) {
                        _rowContainer = null;
                        break;
                    }

                    _velocityTracker = VelocityTracker.obtain();
                    _velocityTracker.addMovement(motionEvent);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (_velocityTracker == null) {
                    break;
                }

                _finalDelta = motionEvent.getRawX() - _downX;
                _velocityTracker.addMovement(motionEvent);
                // Units of 1000 give velocities in pixels per second, the unit of the fling limits
                // read from ViewConfiguration.
                _velocityTracker.computeCurrentVelocity(1000);
                float velocityX = _velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(_velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance is checked first: for a 1080 px wide list, a drag of 600 px passes 1080
                // / 2 = 540 and dismisses toward the drag side whatever the speed.
                if (Math.abs(_finalDelta) > _viewWidth / 2 && _swiping) {
                    dismiss = true;
                    dismissRight = _finalDelta > 0;
                } else if (_minFlingVelocity <= absVelocityX && absVelocityX <= _maxFlingVelocity && absVelocityY < absVelocityX
                        && _swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (_finalDelta < 0);
                    // The slide side follows the fling's velocity sign, and dismiss is false when
                    // the fling runs against the drag, as with a drag of +100 px flung at -2000
                    // px/s.
                    dismissRight = (_velocityTracker.getXVelocity() > 0);
                }
                // A row with no layout position at touch down is never dismissed, only slid back.
                if (dismiss && _rowContainerPosition != RecyclerView.NO_POSITION) {
                    // dismiss
                    final RowContainer rowContainer = _rowContainer;
                    final int downPosition = _rowContainerPosition;
                    // The reported direction comes from the drag distance, not the fling, and
                    // stays on the row until the dismissal is finalized.
                    rowContainer.swipedLeft = _finalDelta < 0;
                    ViewCompat.animate(_rowContainer.getCurrentSwipingView()).translationX(dismissRight ? _viewWidth : -_viewWidth)
                        .alpha(0).setDuration(_animationTime).setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {

                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                // set the view to be invisible to prevent android's animation
                                rowContainer.dataContainer.setVisibility(View.INVISIBLE);
                                // and put values in starting values
                                rowContainer.dataContainer.setTranslationX(0);
                                rowContainer.dataContainer.setAlpha(1);
                                // On a first swipe this makes the row pending and shows its undo
                                // view; for a pending row whose undo view was swiped, it finalizes
                                // the dismissal.
                                performDismiss(rowContainer, downPosition);
                            }

                            @Override
                            public void onAnimationCancel(View view) {

                            }
                        });
                } else {
                    // cancel
                    ViewCompat.animate(_rowContainer.getCurrentSwipingView()).translationX(0).alpha(_alpha).setDuration(_animationTime)
                        .setListener(null);
                }
                _velocityTracker.recycle();
                _velocityTracker = null;
                _downX = 0;
                _downY = 0;
                _rowContainer = null;
                _rowContainerPosition = RecyclerView.NO_POSITION;
                _swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (_velocityTracker == null || _paused) {
                    break;
                }

                _velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - _downX;
                float deltaY = motionEvent.getRawY() - _downY;
                // A swipe starts only once horizontal travel passes the slop and vertical travel
                // stays under half of it: with slop 24, dx 30 with dy 10 starts a swipe, but dx 30
                // with dy 16 does not.
                if (!_swiping && Math.abs(deltaX) > _slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    _swiping = true;
                    _swipingSlop = (deltaX > 0 ? _slop : -_slop);
                    // The swipe is the row's: the list's parents (a pager of tabs) don't take it over.
                    _recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                }

                // Moving in a direction the controller forbade stops the swipe; the row stays put
                // until the start test passes again, or until the gesture ends and it slides back.
                if (deltaX < 0 && !_swipingLeft) {
                    _swiping = false;
                }

                if (deltaX > 0 && !_swipingRight) {
                    _swiping = false;
                }

                if (_swiping) {
                    // intercept the touch while swiping
                    ViewCompat.setTranslationX(_rowContainer.getCurrentSwipingView(), deltaX - _swipingSlop);
                    // Alpha falls linearly with distance, clamped to [0, _alpha]: with _alpha 1
                    // and a 1000 px list, 250 px gives 0.75, and 1000 px or more gives 0.
                    ViewCompat.setAlpha(_rowContainer.getCurrentSwipingView(),
                            Math.max(0f, Math.min(_alpha, _alpha * (1f - Math.abs(deltaX) / _viewWidth))));
                    // Returning true from onInterceptTouchEvent makes RecyclerView send the rest
                    // of the gesture to onTouchEvent, whose result is ignored.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (_velocityTracker == null) {
                    break;
                }

                if (_rowContainer != null && _swiping) {
                    ViewCompat.animate(_rowContainer.getCurrentSwipingView()).translationX(0).alpha(_alpha).setDuration(_animationTime)
                        .setListener(null);
                }
                _velocityTracker.recycle();
                _velocityTracker = null;
                _downX = 0;
                _downY = 0;
                _rowContainer = null;
                _rowContainerPosition = RecyclerView.NO_POSITION;
                _swiping = false;
                break;
            }
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void performDismiss(final RowContainer rowContainer, final int dismissPosition) {
        // A row that is already pending is finalized and reported to the controller; any other row
        // first finalizes the current pending row, then takes its place.
        if (_currentPendingView != null && _currentPendingView == rowContainer) {
            // we need to remove current pending dismiss
            _currentPendingView = null;
            processPendingDismisses(rowContainer);
        } else { // there is no undo visible
            dismissCurrentPendingView();
            addPendingDismiss(rowContainer);
        }
    }

    private void dismissCurrentPendingView() {
        if (_currentPendingView != null) {
            int position = _recyclerView.getChildLayoutPosition(_currentPendingView.container);
            performDismiss(_currentPendingView, position);
            _currentPendingView = null;
            // Keeps the next onScrolled call from finalizing the row that addPendingDismiss is
            // about to make pending.
            _pendingAlreadyDismiss = true;
        }
    }

    private void addPendingDismiss(RowContainer rowContainer) {
        _currentPendingView = rowContainer;
        // From now on getCurrentSwipingView returns the undo view, so a later swipe on this row
        // moves the undo view.
        rowContainer.dataContainerHasBeenDismissed = true;
        rowContainer.undoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Undo the current pending dismiss.
     *
     * @param containerView The container view to position at original
     */
    public void undoPendingDismiss(View containerView) {
        RowContainer rowContainer = null;
        // Only the pending row can be undone; any other view is ignored.
        if (_currentPendingView != null && _currentPendingView.container == containerView) {
            rowContainer = _currentPendingView;
        }
        if (rowContainer != null) {
            rowContainer.undoContainer.setVisibility(View.GONE);
            // move the invisible view out of screen
            rowContainer.dataContainer.setTranslationX(_viewWidth);
            rowContainer.dataContainer.setAlpha(0);
            rowContainer.dataContainer.setVisibility(View.VISIBLE);

            // The content slides in from the right edge as it fades in, and clearing
            // _currentPendingView drops this RowContainer, so the next touch builds a fresh one
            // with its dismissed flag false.
            ViewCompat.animate(rowContainer.dataContainer).translationX(0).alpha(1).setDuration(_animationTime).setListener(null);

            _currentPendingView = null;
        }
    }

    /**
     * Finalizes the pending row, using the direction recorded by its swipe; for any other view it
     * does nothing.
     */
    public void validatePendingDismiss(View containerView) {
        RowContainer rowContainer = null;
        if (_currentPendingView != null && _currentPendingView.container == containerView) {
            rowContainer = _currentPendingView;
        }
        if (rowContainer != null) {
            final RowContainer finalRowContainer = rowContainer;
            final int rowContainerPosition = _recyclerView.getChildAdapterPosition(rowContainer.container);
            performDismiss(finalRowContainer, rowContainerPosition);
        }
    }

    /**
     * Holds the three views of one row, plus the dismissal state that must survive between
     * gestures while the row is pending.
     */
    public class RowContainer {
        final View container;
        final View undoContainer;
        final View dataContainer;
        boolean dataContainerHasBeenDismissed;
        /**
         * True when the dismissing drag went left; picks which controller callback
         * processPendingDismisses makes.
         */
        boolean swipedLeft;

        public RowContainer(ViewGroup container) {
            this.container = container;
            this.undoContainer = container.findViewById(R.id.undo_layout);
            this.dataContainer = container.findViewById(R.id.content_layout);
            dataContainerHasBeenDismissed = false;
        }

        View getCurrentSwipingView() {
            return dataContainerHasBeenDismissed ? undoContainer : dataContainer;
        }
    }

    private void processPendingDismisses(final RowContainer dismissView) {
        // dismiss
        if (dismissView.swipedLeft) {
            _swipeUndoControllerListener.onDismissedBySwipeLeft(_recyclerView, dismissView.container);
        } else {
            _swipeUndoControllerListener.onDismissedBySwipeRight(_recyclerView, dismissView.container);
        }
        // restore the row once the dismiss animation time has elapsed
        dismissView.dataContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting both views gives the row its undismissed look again, as RecyclerView
                // may bind this view to another item.
                dismissView.dataContainer.setVisibility(View.VISIBLE);
                dismissView.undoContainer.setVisibility(View.GONE);
                // and put values in starting values
                dismissView.undoContainer.setTranslationX(0);
                dismissView.undoContainer.setAlpha(1);
            }
        }, _animationTime);
    }

}
