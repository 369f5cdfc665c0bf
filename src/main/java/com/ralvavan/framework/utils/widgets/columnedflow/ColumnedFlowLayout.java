/*
 * Lays out children as a grid with a fixed number of equal-width columns, filled row by row in
 * child order and skipping gone children. onMeasure sizes each child to its column width, picks
 * one height shared by all rows and stores it in _measuredRowSize. onLayout then places cells from
 * that stored value, so it depends on a measure pass having run first. Children carry margin
 * layout params, and both passes subtract the margins from each cell.
 */
package com.ralvavan.framework.utils.widgets.columnedflow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.framework.R;

public class ColumnedFlowLayout extends ViewGroup {
    /**
     * Number of columns; 3 unless the colCount attribute gives another value.
     */
    int _columnCount = 3;
    /**
     * Height given to every row, set by onMeasure. It stays -1 until a measure pass with visible
     * children, and onLayout skips layout while it is -1.
     */
    int _measuredRowSize = -1;

    public ColumnedFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColumnedFlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public ColumnedFlowLayout(Context context) {
        this(context, null);
    }

    public ColumnedFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads only colCount from the XML attributes and theme styles. With null attrs, as from the
     * one-argument constructor, the default of 3 stays. The TypedArray is recycled in finally even
     * if reading throws.
     */
    public void initAttributes(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray a = ctx.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.ColumnedFlowLayout,
                    defStyleAttr,
                    defStyleRes);

            try {
                _columnCount = a.getInteger(R.styleable.ColumnedFlowLayout_colCount, 3);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Column widths are derived from the width spec size, so any width other than match_parent
        // is refused outright.
        if (getLayoutParams().width != LayoutParams.MATCH_PARENT)
            throw new UnsupportedOperationException("ColumnedFlowLayout width must be match_parent");

        // Count visible cells
        int visibleCount = 0;
        int firstVisibleChild = -1;
        int viewCount = getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ++visibleCount;
                if (firstVisibleChild < 0)
                    firstVisibleChild = i;
            }
        }

        // Don't manage an empty matrix
        if (visibleCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else { // Compute the number of rows required
            // Ceiling division: 7 visible cells over 3 columns give 2 full rows plus 1 partial
            // row, so 3 rows.
            int rowCount = visibleCount / _columnCount + (visibleCount % _columnCount == 0 ? 0 : 1);

            // Rows and columns split the inner space evenly. With a 600 height spec, no padding
            // and 3 rows, each row may take up to 200. A height spec of size 0 gives maxRowSize 0.
            int maxRowSize = (MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop()) / rowCount;
            int columnSize = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) / _columnCount;

            // Measure each child view
            for (int i = 0; i < viewCount; i++) {
                View child = getChildAt(i);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(columnSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                // Widths are exact. Heights are capped at the row size minus margins, or fall back
                // to this view's own height spec when there is no height to split.
                child.measure(
                        childWidthMeasureSpec,
                        maxRowSize > 0 ? (MeasureSpec.makeMeasureSpec(maxRowSize - lp.topMargin - lp.bottomMargin, MeasureSpec.AT_MOST)) : heightMeasureSpec
                );
            }

            // If this view has a fixed size, give each row this size
            if (maxRowSize > 0 && getLayoutParams().height != LayoutParams.WRAP_CONTENT) {
                _measuredRowSize = maxRowSize;
            }
            // If this view's height is set to fit its children
            else if (maxRowSize == 0 || getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                // Take the first child's size as reference for every row
                View child = getChildAt(firstVisibleChild);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                _measuredRowSize = MeasureSpec.getSize(child.getMeasuredHeight()) + lp.topMargin + lp.bottomMargin;
            }

            // Set height for this flow layout
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(_measuredRowSize * rowCount + getPaddingTop() + getPaddingBottom(), MeasureSpec.AT_MOST);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // No cell view, nothing to layout
        if (getChildCount() == 0)
            return;

        // If we don't have a row layout from measuring, something went wrong.
        if (_measuredRowSize < 0) {
            Log.e("ColumnedFlowLayout", "ColumnedFlowLayout onLayout called, without prior onMeasure");
            return;
        }

        // Layout all children
        int colSize = ((r - l) - getPaddingLeft() - getPaddingRight()) / _columnCount;
        int rowSize = _measuredRowSize;
        int colIndex = 0;
        int rowIndex = 0;
        int viewCount = getChildCount();

        for (int i = 0; i < viewCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                child.layout(
                        colIndex * colSize + lp.leftMargin + getPaddingLeft(),
                        rowIndex * rowSize + lp.topMargin + getPaddingTop(),
                        (colIndex + 1) * colSize - lp.rightMargin + getPaddingLeft(),
                        (rowIndex + 1) * rowSize - lp.bottomMargin + getPaddingTop());

                // Only visible children advance the grid position, so gone children leave no empty
                // cell.
                ++colIndex;
                if (colIndex == _columnCount) {
                    colIndex = 0;
                    ++rowIndex;
                }
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source already has them; otherwise only width and height carry
        // over.
        if (p instanceof MarginLayoutParams)
            return new LayoutParams((MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass, so other params are converted through
        // generateLayoutParams. The casts in onMeasure and onLayout rely on this.
        return (p instanceof LayoutParams);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
