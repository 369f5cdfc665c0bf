/*
 * Holds the sticky header views that StickyHeaderDecoration hands over through its
 * OnHeaderViewDisplayer callbacks, placing each at the container's top-left padding corner shifted
 * by its left and top margins. The decoration calls onDisplayHeaderAtPosition for each header it
 * shows in a frame, then onRefreshHeaderViews with the set to keep, so headers not in that set are
 * removed. A header's position is stored as MarginLayoutParams margins, and onLayout reads those
 * margins back.
 */
package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

@SuppressWarnings("unused")
public class StickyHeaderContainer extends ViewGroup implements StickyHeaderDecoration.OnHeaderViewDisplayer {

    public StickyHeaderContainer(Context context) {
        super(context);
    }

    public StickyHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickyHeaderContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Children whose params are not MarginLayoutParams are skipped and never positioned; the rest
     * sit at padding plus margins, sized by their last measurement.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);

            if (child.getVisibility() != GONE) {
                if (checkLayoutParams(child.getLayoutParams())) {
                    MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                    // With paddingTop 4 and a header shown at translationY -10 (topMargin -10),
                    // the child top is -6, so a header pushed up by the next group slides partly
                    // out of view.
                    int childTop = paddingTop + lp.topMargin;
                    int childLeft = paddingLeft + lp.leftMargin;
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();

                    // Re-measures at exactly the size already recorded, because onMeasure here
                    // does not measure children; the size comes from the earlier measure, such as
                    // the one the decoration runs when it creates a header.
                    child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));

                    int childBottom = childTop + childHeight;
                    int childRight = childLeft + childWidth;

                    child.layout(childLeft, childTop, childRight, childBottom);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default params give headers full width and their own content height.
        return new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected MarginLayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Builds fresh params carrying the translation as left and top margins, with right and bottom
     * margins left at zero.
     */
    protected ViewGroup.LayoutParams generateLayoutParams(int translationX, int translationY) {
        MarginLayoutParams marginLayoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMargins(translationX,
                translationY, 0, 0);
        return marginLayoutParams;
    }

    @Override
    public void onRemoveAllHeaders() {
        // Drops every child without requesting a layout pass.
        removeAllViewsInLayout();
    }

    /**
     * A view with no parent is added; a view already among this container's children only gets its
     * margins updated; a view attached to another parent is left alone.
     */
    @Override
    public void onDisplayHeaderAtPosition(View view, int translationX, int translationY) {
        if (view != null && view.getParent() == null) {
            addHeaderView(view, translationX, translationY);
        } else if(view != null && containsView(view) >= 0) {
            refreshDisplayedView(view, translationX, translationY, false);
        }
    }

    @Override
    public void onRemoveHeaderView(View view) {
        removeView(view);
    }

    /**
     * Every child not in the list is removed.
     */
    @Override
    public void onRefreshHeaderViews(List<View> headerListToKeep) {
        // parse children to remove views that are not needed anymore
        // (backwards, so removals don't shift the children still to visit)
        final int N = getChildCount();
        for (int index = N - 1; index >= 0; index--) {
            final View childView = getChildAt(index);
            if (childView != null && !headerListToKeep.contains(childView)) {
                removeViewAt(index);
            }
        }
    }

    /**
     * Compares by identity and returns the child's index, or -1 when the view is not a child.
     */
    public int containsView(final View view) {
        final int N = getChildCount();
        for (int index = 0; index < N; index++) {
            final View child = getChildAt(index);
            if(child == view) {
                return index;
            }
        }
        return -1;
    }

    public void addHeaderView(final View view, final int translationX, final int translationY) {
        // Params are replaced only when they are not MarginLayoutParams, because
        // refreshDisplayedView casts to that type.
        if (!checkLayoutParams(view.getLayoutParams())) {
            ViewGroup.LayoutParams layoutParams = generateLayoutParams(translationX, translationY);
            view.setLayoutParams(layoutParams);
        }
        // -1 index to insert after normal children.
        addViewInLayout(view, -1, view.getLayoutParams(), true);
        // Forced, so the margins are written and a layout is requested even when the existing
        // params already held the same values.
        refreshDisplayedView(view, translationX, translationY, true);
    }

    public void refreshDisplayedView(final View view, final int translationX, final int translationY, boolean force) {
        // Refresh margins Top and Left only if needed
        final MarginLayoutParams lps = (MarginLayoutParams) view.getLayoutParams();
        // Unchanged positions are skipped, so a header that stays still across redraws does not
        // trigger a new layout request each time.
        if (translationX != lps.leftMargin
                || translationY != lps.topMargin
                || force) {
            lps.setMargins(translationX, translationY, 0, 0);
            requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Empties every child ViewGroup before clearing this container itself.
        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);
            if (child instanceof ViewGroup) {
                ((ViewGroup) child).removeAllViews();
            }
        }
        removeAllViews();
        super.onDetachedFromWindow();
    }
}
