/*
 * The divider comes from the theme's listDivider attribute or from the caller; with no divider
 * nothing is drawn. It is painted over the rows without reserving space, since getItemOffsets is
 * not overridden.
 */
package com.ralvavan.dp.reader.glasspane.annotationview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider under each row of a vertical RecyclerView, between its paddings.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable _divider;

    /**
     * Uses the theme's list divider.
     */
    public SimpleDividerItemDecoration(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // A theme without listDivider gives null here, and onDrawOver then returns at once.
        _divider = attributes.getDrawable(0);
        // The TypedArray is recycled only after its drawable has been read.
        attributes.recycle();
    }

    public SimpleDividerItemDecoration(Context context, Drawable divider) {
        _divider = divider;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (_divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // No divider after the last row.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's bottom edge plus its bottom margin and is as tall
            // as the drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + _divider.getIntrinsicHeight();
            _divider.setBounds(left, top, right, bottom);
            _divider.draw(canvas);
        }
    }
}
