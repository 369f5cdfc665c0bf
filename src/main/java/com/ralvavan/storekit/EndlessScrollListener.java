/*
 * Calls onLoadMore when a list laid out by a LinearLayoutManager is moved toward its end and its
 * last item is visible. Touch drags, scroll deltas and the idle scroll state each judge whether
 * the latest movement went forward, and if so they call executeMove. executeMove keeps the
 * _loading flag so that onLoadMore fires once per growth of the list.
 */
package com.ralvavan.storekit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener implements View.OnTouchListener {

    int _totalItemCount;
    int _lastVisibleItem;

    /**
     * Starts true, so loading is armed only once the item count differs from the stored one; with
     * an empty list onLoadMore is never called.
     */
    private boolean _loading = true;
    private boolean _inDirection;

    private LinearLayoutManager _linearLayoutManager;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        _linearLayoutManager = linearLayoutManager;
    }

    public abstract void onLoadMore();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                _inDirection = false;
                float lastX = 0;
                float lastY = 0;

                // Without history the start point stays at 0, so for on-screen coordinates the
                // difference is negative and the move does not count as forward.
                if (event.getHistorySize() > 0) {
                    lastX = event.getHistoricalX(0);
                    lastY = event.getHistoricalY(0);
                }

                float newX = event.getX();
                float newY = event.getY();
                final int scaledTouchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();

                // Forward means the finger moved more than the touch slop toward lower
                // coordinates, e.g. y going from 400 to 370 with a slop of 24 gives 30 > 24.
                _inDirection = (_linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL && (lastX - newX > scaledTouchSlop))
                        || (_linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL && (lastY - newY > scaledTouchSlop));

                if (_inDirection) {
                    executeMove(v);
                }
                break;
        }
        // Returns false so the touch is not consumed and the list still scrolls on it.
        return false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        _inDirection = (_linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL && dx > 0)
                || (_linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL && dy > 0);

        if (_inDirection) {
            executeMove(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (_inDirection && newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Check again once scrolling has stopped
            executeMove(recyclerView);
        }
    }

    private void executeMove(View recyclerView) {
        // onTouch may pass any View; only a ViewGroup is acted on.
        if (recyclerView instanceof ViewGroup) {
            // Request more items only when the last item becomes visible
            int totalItemCount = _linearLayoutManager.getItemCount();
            int lastVisibleItem = _linearLayoutManager.findLastVisibleItemPosition();

            // Re-arms after growth: with 20 stored and now 40 items, and position 19 last visible,
            // _loading is cleared.
            if (_loading && (totalItemCount != _totalItemCount && totalItemCount > lastVisibleItem)) {
                _loading = false;
            }

            _totalItemCount = totalItemCount;
            _lastVisibleItem = lastVisibleItem;

            // When position 39 of 40 is last visible, this sets _loading and calls onLoadMore
            // once; it stays set until the count changes again.
            if (!_loading && lastVisibleItem == _totalItemCount - 1) {
                _loading = true;
                onLoadMore();
            }
        }
    }
}
