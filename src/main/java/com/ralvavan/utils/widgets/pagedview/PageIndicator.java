/*
 * Measures itself to fit _dotCount copies of one drawable in a line with fixed spacing. It then
 * draws them one by one, switching the drawable between selected and normal state so the active
 * dot looks different. Gravity places the block of dots inside the padded area. Setters that
 * change the size request layout; gravity and the active dot only trigger a redraw.
 */
package com.ralvavan.utils.widgets.pagedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row (or column) of dots, one per page, the dot of the current page drawn in the selected
 * state of the dot drawable (a state list with android:state_selected).
 */
public class PageIndicator extends View {

    private static final int[] SELECTED_STATE = {android.R.attr.state_selected};
    /**
     * An empty state set matches the drawable's default item.
     */
    private static final int[] NORMAL_STATE = {};

    private Drawable _dotDrawable;
    private int _dotCount;
    /**
     * Zero-based; a value outside 0.._dotCount-1 leaves every dot normal.
     */
    private int _activeDot;
    private int _dotSpacing;
    private int _orientation = LinearLayout.HORIZONTAL;
    private int _gravity = Gravity.CENTER;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp rounded to pixels: density 2.625 gives 10.5 + 0.5, which truncates to 11.
        _dotSpacing = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setDotDrawable(Drawable dotDrawable) {
        _dotDrawable = dotDrawable;
        requestLayout();
        invalidate();
    }

    public void setDotCount(int dotCount) {
        _dotCount = Math.max(0, dotCount);
        requestLayout();
        invalidate();
    }

    public void setActiveDot(int activeDot) {
        _activeDot = activeDot;
        invalidate();
    }

    /**
     * LinearLayout.HORIZONTAL or LinearLayout.VERTICAL.
     */
    public void setOrientation(int orientation) {
        _orientation = orientation;
        requestLayout();
        invalidate();
    }

    public void setGravity(int gravity) {
        _gravity = gravity;
        invalidate();
    }

    private int dotWidth() {
        // A drawable without an intrinsic size reports -1, which is clamped to 0 here.
        return _dotDrawable != null ? Math.max(0, _dotDrawable.getIntrinsicWidth()) : 0;
    }

    private int dotHeight() {
        return _dotDrawable != null ? Math.max(0, _dotDrawable.getIntrinsicHeight()) : 0;
    }

    private int contentLength(int dotLength) {
        // The dots plus the gaps between them: 3 dots of 8 px with 4 px spacing take 24 + 8 = 32.
        return _dotCount == 0 ? 0 : _dotCount * dotLength + (_dotCount - 1) * _dotSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = _orientation == LinearLayout.HORIZONTAL;
        int w = (horizontal ? contentLength(dotWidth()) : dotWidth()) + getPaddingLeft() + getPaddingRight();
        int h = (horizontal ? dotHeight() : contentLength(dotHeight())) + getPaddingTop() + getPaddingBottom();
        // resolveSize gives the wanted size unless the spec is exact or its at-most limit is
        // smaller.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_dotDrawable == null || _dotCount == 0) {
            return;
        }
        boolean horizontal = _orientation == LinearLayout.HORIZONTAL;
        int dotW = dotWidth();
        int dotH = dotHeight();
        int contentW = horizontal ? contentLength(dotW) : dotW;
        int contentH = horizontal ? dotH : contentLength(dotH);
        int availableW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableH = getHeight() - getPaddingTop() - getPaddingBottom();

        int x = getPaddingLeft() + offset(_gravity & Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.LEFT, Gravity.RIGHT, availableW - contentW);
        int y = getPaddingTop() + offset(_gravity & Gravity.VERTICAL_GRAVITY_MASK, Gravity.TOP, Gravity.BOTTOM, availableH - contentH);

        for (int i = 0; i < _dotCount; i++) {
            // State and bounds are both set before each draw because one drawable is shared by all
            // the dots.
            _dotDrawable.setState(i == _activeDot ? SELECTED_STATE : NORMAL_STATE);
            _dotDrawable.setBounds(x, y, x + dotW, y + dotH);
            _dotDrawable.draw(canvas);
            if (horizontal) {
                x += dotW + _dotSpacing;
            } else {
                y += dotH + _dotSpacing;
            }
        }
    }

    /**
     * Start gravity puts the block at 0, end gravity uses all the spare room, and anything else
     * centres it. With 100 px available and 32 needed, room is 68 and centring gives 34. A
     * negative room, when the dots don't fit, shifts the block left or up past the padding.
     */
    private static int offset(int gravity, int start, int end, int room) {
        if (gravity == start) {
            return 0;
        } else if (gravity == end) {
            return room;
        }
        return room / 2;
    }
}
