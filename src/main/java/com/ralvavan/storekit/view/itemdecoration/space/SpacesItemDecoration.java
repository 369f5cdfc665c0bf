/*
 * Gives every RecyclerView item the same fixed inset on all four sides, except adapter positions
 * recorded in an exception list, which get no offset from this decoration.
 */
package com.ralvavan.storekit.view.itemdecoration.space;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int _leftRightspace;
    private int _topbotspace;
    private List<Integer> _exceptionList;
    private int _leftRightGridSpanOffset = 0;


    public SpacesItemDecoration(int leftRightspace, int topbotspace) {
        _topbotspace = topbotspace;
        _leftRightspace = leftRightspace;
        _exceptionList = new ArrayList<>();
    }

    /**
     * Returns the live list, so changes made through it affect later layouts.
     */
    public List<Integer> getExceptionList() {
        return _exceptionList;
    }

    /**
     * Adds a position only once; a position already present is ignored, so the list never holds
     * duplicates.
     */
    public void addExceptionIndex(int exceptionIndex) {
        for (Integer i : _exceptionList) {
            if (exceptionIndex == i) {
                return;
            }
        }
        _exceptionList.add(exceptionIndex);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        // positions in the exception list get no spacing
        if (_exceptionList != null && _exceptionList.size() > 0) {
            for (Integer i : _exceptionList) {
                if (parent.getChildAdapterPosition(view) == i) {
                    return;
                }
            }
        }


        // Both neighbours add their own inset, so the gap between two adjacent items is twice the
        // value: with topbotspace 8, vertically stacked items end up 16 apart.
        outRect.left = _leftRightspace;
        outRect.right = _leftRightspace;
        outRect.bottom = _topbotspace;
        outRect.top = _topbotspace;
    }
}
