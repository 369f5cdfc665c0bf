/*
 * A RecyclerView that remembers its scroll position across detach and attach. On detach it stores
 * the first visible item index and its pixel offset under the view's unique id, in a static map
 * shared by all instances. On attach it scrolls back to that saved spot. Saving and restoring need
 * a unique id and the scroll-save flag, and both assume a LinearLayoutManager.
 */
package com.ralvavan.storekit.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class RecyclerViewHorizontal extends RecyclerView
{
    /**
     * Static, so saved positions outlive the view instance; views that share an id read and
     * overwrite the same entry.
     */
    private static Map<String, Pair<Integer, Integer>> _scrollPositionMap = new HashMap<>();
    private String _uniqueId;
    private boolean _enableScrollSave = true;

    public RecyclerViewHorizontal(Context context)
    {
        super(context);
        initializeRecycler();
    }

    public RecyclerViewHorizontal(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initializeRecycler();
    }

    public RecyclerViewHorizontal(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initializeRecycler();
    }

    private void initializeRecycler()
    {
        // Touches are not split across several children, and nested scrolling is off, so this list
        // does not dispatch nested scroll events to a parent.
        setMotionEventSplittingEnabled(false);
        setNestedScrollingEnabled(false);
    }


    /**
     * Restores the scroll position saved for this view's unique id.
     */
    public void scrollOnRedraw()
    {
        if (_enableScrollSave && _uniqueId != null && _scrollPositionMap.containsKey(_uniqueId))
        {
            // The cast requires a LinearLayoutManager to be set.
            LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
            Pair<Integer, Integer> pair = _scrollPositionMap.get(_uniqueId);
            if (pair != null) {
                llm.scrollToPositionWithOffset(pair.first, pair.second);
            }
        }
    }

    public void setUniqueId(String uniqueId) {
        this._uniqueId = uniqueId;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        scrollOnRedraw();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (_enableScrollSave && _uniqueId != null) {
            _scrollPositionMap.put(_uniqueId, getIndexAndOffset());
        }
        super.onDetachedFromWindow();
    }

    private Pair<Integer, Integer> getIndexAndOffset()
    {
        LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
        // With no layout manager, the saved pair is (0, 0).
        int index = 0;
        int offset = 0;
        if (llm != null) {
            index = llm.findFirstVisibleItemPosition();
            View v = llm.getChildAt(0);
            if (llm.canScrollHorizontally()) {
                // The offset is the first child's edge measured from the padding. For example,
                // left 8 with paddingLeft 16 saves -8, which scrollToPositionWithOffset reapplies
                // later. Vertical layouts use the top edge instead.
                offset = (v == null) ? 0 : v.getLeft() - llm.getPaddingLeft();
            } else {
                offset = (v == null) ? 0 : v.getTop() - llm.getPaddingTop();
            }
        }
        return Pair.create(index, offset);
    }

    public boolean isEnableScrollSave() {
        return _enableScrollSave;
    }

    public void setEnableScrollSave(boolean enableScrollSave) {
        _enableScrollSave = enableScrollSave;
    }
}
