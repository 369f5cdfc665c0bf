/*
 * Hosts a single content view that slides in from one side by scrolling the group's own content,
 * not by moving the child. The child is laid out at its final place against the chosen edge and
 * sized as a fraction of the group. computeScrollOffsets gives the scroll that shows it, (0,0), or
 * pushes it off by its full measured width or height. setState is the one path for showing and
 * hiding: it either jumps or starts a Scroller run, which computeScroll advances each frame and
 * which ends by making a hidden group GONE. For the four plain sides, a tap that starts and ends
 * outside the content while shown hides the panel, and registered listeners hear each state
 * change.
 */
package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.concurrent.CopyOnWriteArrayList;

public class SlidingView extends ViewGroup {

    /**
     * Called with the new state after each change setState makes, forced ones included; calls that
     * return early notify no one.
     */
    public interface Listener {
        public void onSlidingViewStateChanged(boolean visible);
    }

    public static final int ANIM_TIME = 250;
    public static final boolean DEBUG = false;

    protected Scroller _scroller;

    /**
     * A Gravity constant. START and END are treated like LEFT and RIGHT in scrolling and layout,
     * but not in touch handling.
     */
    protected int _side = Gravity.RIGHT;
    protected boolean _visible = false;
    /**
     * Set when an animation starts; it tells computeScroll to make the group GONE once a hide
     * animation finishes.
     */
    protected boolean _needsGone = false;
    /**
     * Set for each new content view. The first onMeasure after that applies the offsets, because
     * they depend on the content's measured size.
     */
    protected boolean _needsFirstScroll = true;

    /**
     * Fractions of the group's size given to the content: half the width and the full height by
     * default.
     */
    protected float _sizeX = 0.5f;
    protected float _sizeY = 1f;
    /**
     * Pixel floors for the content size after the ratio and padding are applied.
     */
    protected int _minimumHeight = 0;
    protected int _minimumWidth = 0;
    protected View _contentView;

    /**
     * The caller's listener. It sees only the events the built-in listener does not consume.
     */
    protected View.OnTouchListener _toucheListener;

    /**
     * Iteration works on a snapshot, so a listener added during a notification does not receive
     * that notification.
     */
    protected CopyOnWriteArrayList<Listener> _listener = new CopyOnWriteArrayList<SlidingView.Listener>();

    public SlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _scroller = new Scroller(context, null);
        // ViewGroups skip onDraw by default; this turns drawing of the group itself back on.
        setWillNotDraw(false);

        super.setOnTouchListener(new OnTouchListener() {
            // Records that a press began in free space while shown, so only a full tap there hides
            // the panel.
            boolean _down = false;

            boolean isGestureOnFreeSpace(MotionEvent event) {

                switch (_side) {
                case Gravity.LEFT:
                    // Example: RIGHT, width 1000 and _sizeX 0.5 means the content covers x
                    // 500..1000, so free space is x < 500. Padding is not counted here.
                    return event.getX() > getMeasuredWidth() * _sizeX;

                case Gravity.RIGHT:
                    return event.getX() < getMeasuredWidth() - getMeasuredWidth() * _sizeX;

                case Gravity.TOP:
                    return event.getY() > getMeasuredHeight() * _sizeY;

                case Gravity.BOTTOM:
                    return event.getY() < getMeasuredHeight() - getMeasuredHeight() * _sizeY;

                }

                // START, END and any other side report no free space, so outside taps fall through
                // to the caller's listener.
                return false;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (isGestureOnFreeSpace(event) && _visible) {
                        // Returning true consumes the press, so neither onTouchEvent nor the
                        // caller's listener sees it.
                        return (_down = true);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (isGestureOnFreeSpace(event) && _visible && _down) {
                        _down = false;
                        hide();
                        return true;
                    }
                    break;
                }

                if (_toucheListener != null && _toucheListener.onTouch(v, event)) {
                    return true;
                }

                return false;
            }
        });
    }

    public SlidingView(Context context) {
        this(context, null);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setInterpolator(Interpolator interpolator) {
        // Replaces the Scroller, so an animation running on the old one stops advancing. A null
        // interpolator gives the Scroller's default curve.
        _scroller = new Scroller(getContext(), interpolator);
    }

    public void setContentView(View contentView) {
        // Only the previous content is detached, so this path never leaves more than one child.
        if (_contentView != null) {
            super.removeView(_contentView);
        }

        _contentView = contentView;

        super.addView(_contentView);

        // The new view has no measured size yet, so the initial scroll offset is deferred to
        // onMeasure.
        _needsFirstScroll = true;

        // Adopts the view's own minimums only when neither floor was set (both 0). getMinimumWidth
        // and getMinimumHeight exist from API 16.
        if (_minimumWidth == _minimumHeight && _minimumWidth == 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setContentViewMinimumHeight(_contentView.getMinimumHeight());
            setContentViewMinimumWidth(_contentView.getMinimumWidth());
        }

        requestLayout();
    }

    public View getContentView() {
        return _contentView;
    }

    public void setContentSizeRatio(float sizeX, float sizeY) {
        _sizeX = sizeX;
        _sizeY = sizeY;
        requestLayout();
    }

    public void setSlidingSide(int side) {
        // If the panel is already hidden, setState returns early and leaves the scroll unchanged.
        // The requestLayout then lets onLayout place the content and reapply offsets for the new
        // side.
        _side = side;
        setState(false, false, false);
        requestLayout();
    }

    public void setState(boolean visible, boolean withAnimation, boolean force) {
        // Onlyforced calls repeat the current state; onMeasure forces one to apply offsets once
        // the content is measured.
        if (visible == _visible && !force) {
            return;
        }

        _visible = visible;
        if (withAnimation) {
            // The group must be visible for the slide-out to be seen; computeScroll sets it GONE
            // when the run ends.
            super.setVisibility(View.VISIBLE);
            animateScrollTo(computeScrollOffsets());
        }
        else {
            scrollTo(computeScrollOffsets());
            super.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // While shown, the group consumes touches over its whole area, free space included. While
        // hiding or hidden it lets them pass.
        this.setClickable(visible);

        if (_listener != null) {
            for (Listener listener : _listener) {
                listener.onSlidingViewStateChanged(_visible);
            }
        }

        // The layout request is skipped during a layout pass. Below API 18 it is always requested.
        boolean isInLayout = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isInLayout = isInLayout();
        }
        if (!isInLayout) {
            requestLayout();
        }
    }

    public void setState(boolean visible, boolean withAnimation) {
        setState(visible, withAnimation, false);
    }

    public void setState(boolean visible) {
        setState(visible, true);
    }

    @Override
    public boolean isShown() {
        // Returns false as soon as hiding starts, even while the slide-out is still being drawn.
        return super.isShown() && _visible;
    }

    public void toggle() {
        setState(!_visible);
    }

    /**
     * Hide the slidding view
     */
    public void hide() {
        setState(false);
    }

    /**
     * Show the slidding view
     */
    public void show() {
        setState(true);
    }

    protected Pair<Integer, Integer> computeScrollOffsets() {
        int x = 0;
        int y = 0;

        if (!_visible) {
            switch (_side) {
            case Gravity.END:
            case Gravity.RIGHT:
                // Example: RIGHT with 540 px content gives scroll x -540, which moves the content
                // 540 px right, past the edge. A shown panel always gets (0,0).
                x = -_contentView.getMeasuredWidth();
                break;
            case Gravity.START:
            case Gravity.LEFT:
                x = _contentView.getMeasuredWidth();
                break;

            case Gravity.TOP:
                y = _contentView.getMeasuredHeight();
                break;
            case Gravity.BOTTOM:
                y = -_contentView.getMeasuredHeight();
                break;
            }
        }

        return new Pair<Integer, Integer>(x, y);
    }

    protected void scrollTo(Pair<Integer, Integer> scrollXY) {
        scrollTo(scrollXY.first, scrollXY.second);
        invalidate();
    }

    protected void animateScrollTo(Pair<Integer, Integer> scrollXY) {
        _needsGone = true;
        _scroller.forceFinished(true);
        // Starts from the current scroll, so a reversal during an animation continues from where
        // the content is. forceFinished first stops the previous run.
        _scroller.startScroll(getScrollX(), getScrollY(), scrollXY.first - getScrollX(), scrollXY.second - getScrollY(), ANIM_TIME);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Returns true while the run is active. The invalidate schedules another frame, which
        // calls computeScroll again.
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            invalidate();
        }
        else if (_needsGone && !_visible && getVisibility() == View.VISIBLE) {
            super.setVisibility(View.GONE);
            _needsGone = false;
            requestLayout();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // While hidden and GONE, requests to show are ignored, so only setState, show or toggle
        // can reveal the panel. Requests to hide, and any call while shown, pass through.
        if (getVisibility() == View.GONE && visibility != View.GONE && !_visible) {
            return;
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int measureSpecW = MeasureSpec.getMode(widthMeasureSpec);
        int measureSpecH = MeasureSpec.getMode(heightMeasureSpec);

        // Example: spec width 1080, _sizeX 0.5 and padding 20 on each side gives 540 - 40 = 500,
        // unless _minimumWidth is larger. The child gets the same mode as the parent's spec. A
        // content view and layout params must exist before measuring.
        int availableWidth = Math.max((int)(w * _sizeX) - getPaddingLeft() - getPaddingRight(), _minimumWidth);
        int availableHeight = Math.max((int)(h * _sizeY) - getPaddingTop() - getPaddingBottom(), _minimumHeight);

        _contentView.measure(MeasureSpec.makeMeasureSpec(availableWidth, measureSpecW),
                MeasureSpec.makeMeasureSpec(availableHeight, measureSpecH));

        if (_needsFirstScroll) {
            _needsFirstScroll = false;
            // Forced so that it runs even though the state is unchanged; it applies the hidden or
            // shown offset now that the content size is known.
            setState(_visible, false, true);
        }

        // With wrap_content the group takes the content's size plus padding instead of the spec
        // size.
        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            w = _contentView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        }

        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            h = _contentView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }

        // With AT_MOST the base measure keeps the given size, so the group measures as w by h.
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (_contentView != null) {
            // Same formula as onMeasure, but based on the group's measured size.
            int availableWidth = Math.max((int)(getMeasuredWidth() * _sizeX) - getPaddingLeft() - getPaddingRight(),
                    _minimumWidth);
            int availableHeight = Math.max((int)(getMeasuredHeight() * _sizeY) - getPaddingTop() - getPaddingBottom(),
                    _minimumHeight);

            // Offsets are reapplied on every layout, so a hidden panel stays off screen after its
            // size or side changes.
            scrollTo(computeScrollOffsets());

            int offsetX = 0;
            int offsetY = 0;

            switch (_side) {
            case Gravity.END:
            case Gravity.RIGHT:
                // RIGHT and BOTTOM content is pushed against the far edge, inside the padding.
                offsetX = getMeasuredWidth() - availableWidth - getPaddingLeft() - getPaddingRight();
                break;
            case Gravity.START:
            case Gravity.LEFT:
                break;

            case Gravity.TOP:
                break;
            case Gravity.BOTTOM:
                // Example BOTTOM: height 800, available 400 and no padding give offsetY 400, so
                // the content spans y 400..800.
                offsetY = getMeasuredHeight() - availableHeight - getPaddingTop() - getPaddingBottom();
                break;
            }

            _contentView.layout(getPaddingLeft() + offsetX,
                    getPaddingTop() + offsetY, getPaddingLeft() + availableWidth + offsetX,
                    getPaddingTop() + availableHeight + offsetY);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returns false, so child pressed state shows immediately.
        return false;
    }

    /**
     * Use setContentView instead
     */
    @Override
    @Deprecated
    public void addView(View child) {
        // Only one child can be bound. A second call throws until removeView clears the first.
        if (_contentView != null) {
            throw new UnsupportedOperationException("This view already have a bound child");
        }

        setContentView(child);
    }

    @Override
    @Deprecated
    public void removeView(View view) {
        // Only the bound child can be removed. Afterwards _contentView is null, and a new content
        // view is needed before the next measure.
        if (view != _contentView) {
            throw new UnsupportedOperationException("No child bound");
        }

        super.removeView(_contentView);
        _contentView = null;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // Replaces only the delegate. The built-in tap-outside listener stays registered and runs
        // first.
        _toucheListener = l;
    }

    public int getContentViewMinimumWidth() {
        return _minimumWidth;
    }

    public void setContentViewMinimumWidth(int minimumWidth) {
        // Does not request a layout; the new floor applies at the next measure.
        _minimumWidth = minimumWidth;
    }

    public int getContentViewMinimumHeight() {
        return _minimumHeight;
    }

    public void setContentViewMinimumHeight(int minimumHeight) {
        _minimumHeight = minimumHeight;
    }

    public void addStateChangedListener(Listener listener) {
        // Null is ignored. Duplicates are not checked, so a listener added twice is notified
        // twice.
        if (listener != null) {
            _listener.add(listener);
        }
    }

    private Paint _debugPaint = new Paint() {
        {
            setColor(Color.RED);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
