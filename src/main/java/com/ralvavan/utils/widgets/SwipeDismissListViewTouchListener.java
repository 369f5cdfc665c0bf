/*
 * Follows one touch gesture at a time on a ListView. ACTION_DOWN finds the row under the finger
 * and asks the callbacks whether it may be dismissed. ACTION_MOVE turns mostly horizontal movement
 * past the touch slop into a swipe that drags and fades the row. ACTION_UP chooses between
 * dismissing the row and sliding it back. A dismissal sets _paused, which blocks new gestures
 * until collapse has shrunk the row and told the callbacks. The per-gesture fields hold from a
 * down until reset, which up and cancel call whenever a tracker exists.
 */
package com.ralvavan.utils.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Touch listener letting the user dismiss a row of a ListView by swiping it sideways: past half
 * the row width, or with a fast enough fling, the row slides out, collapses, and the callbacks are
 * told its position; otherwise it slides back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * @param reverseSortedPositions the dismissed positions, highest first
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView _listView;
    private final DismissCallbacks _callbacks;
    private final int _slop;
    private final int _minFlingVelocity;
    private final int _maxFlingVelocity;
    private final long _animationTime;

    private float _downX;
    private float _downY;
    private boolean _swiping;
    private VelocityTracker _velocityTracker;
    private int _downPosition = ListView.INVALID_POSITION;
    private View _downView;
    /**
     * Set from the start of a dismiss animation to the end of collapse; while it is set, downs are
     * refused and moves are ignored.
     */
    private boolean _paused;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        _slop = vc.getScaledTouchSlop();
        _minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        _maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        _animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        _listView = listView;
        _callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (_paused) {
                    return false;
                }
                _downView = findChildAt((int) event.getRawX(), (int) event.getRawY());
                if (_downView != null) {
                    _downX = event.getRawX();
                    _downY = event.getRawY();
                    _downPosition = _listView.getPositionForView(_downView);
                    // A tracker is obtained only for dismissible rows, and the move, up and cancel
                    // branches do nothing without one.
                    if (_callbacks.canDismiss(_downPosition)) {
                        _velocityTracker = VelocityTracker.obtain();
                        _velocityTracker.addMovement(event);
                    } else {
                        _downView = null;
                    }
                }
                // Returns false so the list still gets the down and can scroll or click until a
                // swipe is recognised.
                return false;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (_velocityTracker != null) {
                    if (_downView != null && _swiping) {
                        _downView.animate().translationX(0).alpha(1).setDuration(_animationTime).setListener(null);
                    }
                    reset();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (_velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - _downX;
                _velocityTracker.addMovement(event);
                _velocityTracker.computeCurrentVelocity(1000, _maxFlingVelocity);
                float velocityX = _velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(_velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Dismisses by distance: more than half the list width while swiping. On a
                // 1080-pixel list a drag of 600 dismisses to the right and a drag of 500 doesn't;
                // width / 2 is integer division.
                if (Math.abs(deltaX) > _listView.getWidth() / 2 && _swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (_minFlingVelocity <= absVelocityX && absVelocityX <= _maxFlingVelocity && absVelocityY < absVelocityX && _swiping) {
                    // A fling counts only in the direction of the swipe.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityX > 0;
                }
                // The view and position are copied into finals because reset below clears the
                // fields before the animation ends.
                if (dismiss && _downPosition != ListView.INVALID_POSITION) {
                    final View downView = _downView;
                    final int downPosition = _downPosition;
                    _paused = true;
                    // Slides the row a full list width out in the swipe direction while fading it,
                    // then collapses it.
                    downView.animate().translationX(dismissRight ? _listView.getWidth() : -_listView.getWidth()).alpha(0)
                            .setDuration(_animationTime).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    collapse(downView, downPosition);
                                }
                            });
                } else if (_downView != null) {
                    // Anything short of a dismiss slides the row back and restores its opacity.
                    _downView.animate().translationX(0).alpha(1).setDuration(_animationTime).setListener(null);
                }
                reset();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (_velocityTracker == null || _paused) {
                    break;
                }
                _velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - _downX;
                float deltaY = event.getRawY() - _downY;
                // A swipe starts once horizontal movement passes the slop and vertical movement
                // stays under half of it. With slop 24 and dx 30, dy 10 starts a swipe and dy 20
                // does not.
                if (!_swiping && Math.abs(deltaX) > _slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    _swiping = true;
                    // Stops the list's parents from intercepting the rest of this gesture.
                    _listView.requestDisallowInterceptTouchEvent(true);
                    // Cancels the list's own handling (scroll, click) of this gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    _listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (_swiping) {
                    _downView.setTranslationX(deltaX);
                    // Opacity falls linearly to zero at half the list width: on a 1080-pixel list
                    // a drag of 270 gives 0.5, and 540 or more gives 0.
                    _downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / _listView.getWidth())));
                    // Consuming the move keeps the list from scrolling while the row is dragged.
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Releases the tracker and returns to the no-gesture state. _paused is left as it is because
     * it belongs to a running dismissal, not to the gesture.
     */
    private void reset() {
        if (_velocityTracker != null) {
            _velocityTracker.recycle();
        }
        _velocityTracker = null;
        _downX = 0;
        _downY = 0;
        _downView = null;
        _downPosition = ListView.INVALID_POSITION;
        _swiping = false;
    }

    /**
     * Turns screen coordinates into the list's own by subtracting its screen position, then tests
     * them against each visible child's hit rectangle, which is in list coordinates. Returns null
     * when no child is hit, for example below the last row.
     */
    private View findChildAt(int rawX, int rawY) {
        Rect rect = new Rect();
        int[] listViewCoords = new int[2];
        _listView.getLocationOnScreen(listViewCoords);
        int x = rawX - listViewCoords[0];
        int y = rawY - listViewCoords[1];
        for (int i = 0; i < _listView.getChildCount(); i++) {
            View child = _listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Shrinks the swiped row to nothing, then reports it and restores the row view for reuse.
     */
    private void collapse(final View dismissView, final int dismissPosition) {
        // The layout params are changed in place on each frame, and the original height is kept so
        // that the row can be restored afterwards.
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(_animationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callbacks run while the row is still collapsed. Afterwards the same view
                // gets back its height, opacity and offset, since list row views are reused, and
                // _paused is cleared so new swipes are accepted.
                _callbacks.onDismiss(_listView, new int[]{dismissPosition});
                dismissView.setAlpha(1f);
                dismissView.setTranslationX(0);
                lp.height = originalHeight;
                dismissView.setLayoutParams(lp);
                _paused = false;
            }
        });
        animator.start();
    }
}
