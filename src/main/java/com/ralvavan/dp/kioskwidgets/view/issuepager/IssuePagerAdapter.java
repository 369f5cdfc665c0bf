/*
 * Turns a list of FourIssuesItem pages into pager views. For the item at a position,
 * instantiateItem builds a vertical LinearLayout with two rows of equal height, each holding two
 * equal-width IssuePagerCellView cells filled in reading order. Every cell shares one click
 * listener, which passes the tapped cell's issue to the listeners set through
 * addRootActionListeners.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the issue pager: each FourIssuesItem is shown as a grid of two rows of two cells. A tap
 * on a cell is passed to the root action listeners.
 */
public class IssuePagerAdapter extends PagerAdapter {

    private final Context _context;
    private final List<FourIssuesItem> _issues;
    private final IssuePagerViewAttributesSet _attributes;
    private final List<IssuePagerListener> _rootActionListeners = new ArrayList<>();

    public IssuePagerAdapter(Context context, List<FourIssuesItem> issues, IssuePagerViewAttributesSet attributes) {
        _context = context;
        _issues = issues;
        _attributes = attributes;
    }

    /**
     * Replaces the listeners with the given ones.
     */
    public void addRootActionListeners(List<IssuePagerListener> listeners) {
        // Clearing before adding means repeated calls never stack duplicate listeners, and an
        // empty list removes them all.
        _rootActionListeners.clear();
        _rootActionListeners.addAll(listeners);
    }

    @Override
    public int getCount() {
        return _issues.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List<IssueKiosk> issues = _issues.get(position).getIssues();
        int margin = Pixels.convertDipsToPixels(IssuePagerCellView.MARGIN_BETWEEN_CELLS_IN_DP);

        LinearLayout page = new LinearLayout(_context);
        page.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < 2; row++) {
            LinearLayout line = new LinearLayout(_context);
            for (int column = 0; column < 2; column++) {
                // Cells are filled left to right, then top to bottom: row 1, column 0 gives index
                // 2, the third issue. An item with three issues has no issue for index 3, so that
                // cell gets null and becomes an invisible placeholder.
                int index = row * 2 + column;
                IssuePagerCellView cell = new IssuePagerCellView(_context, _attributes);
                cell.setIssue(index < issues.size() ? issues.get(index) : null);
                cell.setOnClickListener(_cellClickListener);
                // Width 0 with weight 1 splits each row evenly between its two cells.
                LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                // Each side gets half the margin, so two neighbouring cells end up one full margin
                // apart, while the page edges get half a margin.
                cellLp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                line.addView(cell, cellLp);
            }
            // Height 0 with weight 1 gives the two rows equal shares of the page height.
            page.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, which isViewFromObject matches
        // by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on each change of the model.
        return POSITION_NONE;
    }

    private final View.OnClickListener _cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because this listener is only set on IssuePagerCellView cells. Empty
            // cells carry a null issue, so they never reach the listeners.
            IssueKiosk issue = ((IssuePagerCellView) v).getIssue();
            if (issue != null) {
                for (IssuePagerListener listener : _rootActionListeners) {
                    listener.onIssueClicked(issue);
                }
            }
        }
    };
}
