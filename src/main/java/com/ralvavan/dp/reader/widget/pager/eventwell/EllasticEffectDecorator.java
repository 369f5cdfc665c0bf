package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Elastic edges for a pager: a scroll the decorated event well refuses because the pager is on
 * its first or last screen pulls the pager past that edge, following the finger less and less
 * (see {@link #computePull}); when released, the pager springs back to its screen.
 * <p>
 * Built with once set, a pull at an edge springs back once, and the next pull at that same edge
 * is refused, so that the views behind the pager get it; the edge is armed again as soon as the
 * pager scrolls.
 */
public class EllasticEffectDecorator extends EffectDecorator {

    /**
     * A pull never goes past this part of the pager's size.
     */
    static final float MAX_PULL_RATIO = 0.25f;

    /**
     * Part of the finger's move the pager follows at the start of a pull.
     */
    static final float PULL_RESISTANCE = 0.5f;

    /**
     * Set only through the constructor and never changed.
     */
    private final boolean _once;

    /**
     * Direction of the pull in progress, null when the pager is not pulled.
     */
    private GestureDirection _pullDirection;

    /**
     * How far the pager is pulled past its edge, in pixels.
     */
    private float _pull;

    /**
     * With _once, the direction of the last pull that sprang back.
     */
    private GestureDirection _bouncedDirection;

    public EllasticEffectDecorator(PagerLayoutEventWell pagerLayoutEventWell) {
        this(pagerLayoutEventWell, false);
    }

    public EllasticEffectDecorator(PagerLayoutEventWell pagerLayoutEventWell, boolean once) {
        super(pagerLayoutEventWell);
        _once = once;
    }

    /**
     * How far the pager is pulled past its edge after a move of the finger.
     *
     * @param pull the current pull, 0 or more
     * @param move the finger's move: positive when pulling further, negative when coming back
     * @param size the pager's size along its axis
     * @return the new pull, between 0 and a quarter of the size: a move away from the edge is
     *         followed by half at first, and less as the pull nears its limit; a move back is
     *         followed fully, down to 0
     */
    public static float computePull(float pull, float move, int size) {
        float limit = size * MAX_PULL_RATIO;
        // A pager not yet measured, size 0, can't be pulled.
        if (limit <= 0) {
            return 0;
        }
        if (move > 0) {
            // With size 1000 the limit is 250: from a pull of 0 a move of 20 adds 10; from 125 it
            // adds 5, giving 130.
            pull += move * PULL_RESISTANCE * (1f - pull / limit);
        } else {
            // A move back is followed fully: 130 with a move of -50 gives 80.
            pull += move;
        }
        // Keeps the pull between 0 and the limit whatever the move; a move of 0 changes nothing.
        return Math.max(0f, Math.min(pull, limit));
    }

    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point pointMoving) {
        // The wrapped event well is asked first; a pull only takes the gestures it refuses.
        boolean handled = super.beginGesture(type, direction, pointMoving);
        if (isPagerAxis(type)) {
            if (handled) {
                // The pager scrolls again: its edges spring back again.
                _bouncedDirection = null;
            } else if (_pullDirection == null && isAtEdge(direction) && (!_once || direction != _bouncedDirection)) {
                // Reached only when no pull is in progress, the pager rests at its edge in this
                // direction and, with once, this isn't the edge that last sprang back.
                _pullDirection = direction;
                _pull = 0;
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean isHandledScroll(GestureType type, GestureDirection direction) {
        // While pulled, the pager's axis stays with this decorator so the pull gets every scroll
        // move.
        if (_pullDirection != null && isPagerAxis(type)) {
            return true;
        }
        return super.isHandledScroll(type, direction);
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
        // Scrolls on the other axis pass through even during a pull.
        if (_pullDirection != null && isPagerAxis(GestureType.ScrollHorizontal)) {
            return pull(distanceX);
        }
        return super.scrollHorizontal(e, distanceX);
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent e, float distanceY) {
        if (_pullDirection != null && isPagerAxis(GestureType.ScrollVertical)) {
            return pull(distanceY);
        }
        return super.scrollVertical(e, distanceY);
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling that ends a pull changes no screen: the release springs the pager back.
        if (_pullDirection != null) {
            return true;
        }
        return super.fling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean endGesture(GestureType type, GestureDirection direction) {
        if (_pullDirection != null && isPagerAxis(type)) {
            if (_once) {
                // Remembered so the next pull at this edge is refused; cleared by the next gesture
                // the wrapped event well takes.
                _bouncedDirection = _pullDirection;
            }
            _pullDirection = null;
            _pull = 0;
            // Snapping to the current screen undoes the pull's offset.
            _pagerLayout.onSnapToScreen(this, _pagerLayout.getCurrentScreen());
            return true;
        }
        return super.endGesture(type, direction);
    }

    /**
     * @return true for the scroll along the pager's orientation (0 horizontal, 1 vertical)
     */
    private boolean isPagerAxis(GestureType type) {
        return (type == GestureType.ScrollHorizontal && _pagerLayout.getOrientation() == 0)
                || (type == GestureType.ScrollVertical && _pagerLayout.getOrientation() == 1);
    }

    /**
     * @return true when the pager, at rest, can't scroll any further in this direction: Left and
     *         Top go toward the following screens, Right and Bottom toward the previous ones,
     *         and in inversed reading the following screens lie at negative scroll values
     */
    private boolean isAtEdge(GestureDirection direction) {
        // No pull with no screens, or while the pager still scrolls or snaps, so the end of a
        // fling isn't taken for an edge.
        if (_pagerLayout.getChildCount() == 0 || !_pagerLayout.getScroller().isFinished()) {
            return false;
        }
        boolean horizontal = _pagerLayout.getOrientation() == 0;
        Rect bounds = _pagerLayout.getScrollBounds();
        int scroll = horizontal ? _pagerLayout.getScrollX() : _pagerLayout.getScrollY();
        int first = horizontal ? bounds.left : bounds.top;
        int last = horizontal ? bounds.right : bounds.bottom;
        boolean forward = direction == (horizontal ? GestureDirection.Left : GestureDirection.Top);
        boolean backward = direction == (horizontal ? GestureDirection.Right : GestureDirection.Bottom);
        if (!_pagerLayout.isInversedReading()) {
            // In normal reading, forward is at its edge on the last bound and backward on the
            // first.
            return (forward && scroll >= last) || (backward && scroll <= first);
        }
        return (forward && scroll >= first) || (backward && scroll <= last);
    }

    /**
     * Moves the pager past its edge for a move of the finger.
     *
     * @param distance the move, as the event well gives it
     * @return DispatchNotHandled once the finger came back past the edge, so that the event well
     *         gives the scroll to the decorated event well again
     */
    private GestureReturn pull(float distance) {
        boolean horizontal = _pagerLayout.getOrientation() == 0;
        // Left and Top come with positive distances, Right and Bottom with negative ones.
        float sign = (_pullDirection == GestureDirection.Left || _pullDirection == GestureDirection.Top) ? 1f : -1f;
        int size = horizontal ? _pagerLayout.getWidth() : _pagerLayout.getHeight();
        // The pull stays positive; the sign turns the finger's move into further or back, e.g.
        // pulling Right with a distance of -30 moves 30 further.
        _pull = computePull(_pull, distance * sign, size);

        // The current screen's rest position: screen 2, width 1000 and margin 20 rest at 2040, or
        // -2040 in inversed reading.
        int screenPosition = _pagerLayout.getCurrentScreen() * (size + _pagerLayout.getMarginViews())
                * (_pagerLayout.isInversedReading() ? -1 : 1);
        // Offset in the pull's direction: pulling Left by 40 from 2040 scrolls to 2080.
        int position = screenPosition + Math.round(_pull * sign);
        if (horizontal) {
            _pagerLayout.scrollTo(position, _pagerLayout.getScrollY());
        } else {
            _pagerLayout.scrollTo(_pagerLayout.getScrollX(), position);
        }

        // A pull brought back to 0 ends here without setting _bouncedDirection, so that edge still
        // springs back next time.
        if (_pull <= 0) {
            _pullDirection = null;
            return GestureReturn.DispatchNotHandled;
        }
        return GestureReturn.Handled;
    }
}
