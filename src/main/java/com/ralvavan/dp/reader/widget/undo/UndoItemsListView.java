/*
 * Extends the generic recycler list with swipe-to-dismiss, undo buttons and an optional
 * empty-state view. setSwipeUndoController wraps the caller's controller in an inner one that
 * first settles the pending dismissal in a SwipeableRecyclerViewTouchListener, then forwards the
 * event, and registers that listener on the recycler view. Swipe dismissals are forwarded and then
 * the item is removed. checkAndSetEmptyList swaps visibility between the recycler view and the
 * empty view by adapter item count.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.reader.widget.recyclerview.GenericItem;
import com.ralvavan.dp.reader.widget.recyclerview.GenericListView;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;

public abstract class UndoItemsListView<T extends GenericItem> extends GenericListView<T> {

    /**
     * Inner wrapper built in initSwipeTouch; it is the controller given to the touch listener.
     */
    protected SwipeUndoControllerInterface _swipeAnnotationController;
    protected SwipeableRecyclerViewTouchListener _swipeTouchListener;

    /**
     * Caller's controller, which receives each event after the wrapper has done its own step.
     */
    protected SwipeUndoControllerInterface _swipeUndoController;
    protected View _emptyView;

    public UndoItemsListView(Context context) {
        super(context);
    }

    public UndoItemsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UndoItemsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UndoItemsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected abstract TextView getTextFromEmptyView();

    @Override
    public void checkAndSetEmptyList() {
        // Without an empty view nothing changes. With zero items the recycler view is hidden and
        // the empty view shown; with one or more it is the reverse.
        if (_emptyView != null) {
            if (_genericAdapter.getItemCount() <= 0) {
                _recyclerView.setVisibility(GONE);
                _emptyView.setVisibility(VISIBLE);
            } else if (_genericAdapter.getItemCount() > 0) {
                _recyclerView.setVisibility(VISIBLE);
                _emptyView.setVisibility(GONE);
            }
        }
    }


    public void setEmptyView(View emptyView) {
        _emptyView = emptyView;
    }

    /**
     * A null text keeps the current text, and nothing happens when no empty view has been set.
     */
    public void updateTextInEmptyView(String mText) {
        if (_emptyView != null) {
            final TextView textFromEmptyView = getTextFromEmptyView();
            if (mText != null) textFromEmptyView.setText(mText);
        }
    }

    public void setSwipeUndoController(SwipeUndoControllerInterface swipeUndoController) {
        _swipeUndoController = swipeUndoController;
        initSwipeTouch();
    }

    /**
     * Needs _recyclerView to exist and _swipeUndoController to be set, since the wrapper
     * dereferences it on every call. Each call makes a new wrapper and listener and adds that
     * listener to the recycler view.
     */
    private void initSwipeTouch() {
        _swipeAnnotationController = new SwipeUndoControllerInterface() {
            @Override
            public void deleteView(View view) {
                // The touch listener settles the pending dismissal before the caller hears of it.
                _swipeTouchListener.validatePendingDismiss(view);
                _swipeUndoController.deleteView(view);
            }

            @Override
            public void undoView(View view) {
                _swipeTouchListener.undoPendingDismiss(view);
                _swipeUndoController.undoView(view);
            }

            @Override
            public void onContentClick(View view) {
                _swipeUndoController.onContentClick(view);
            }

            @Override
            public boolean canSwipeLeft(int position) {
                return _swipeUndoController.canSwipeLeft(position);
            }

            @Override
            public boolean canSwipeRight(int position) {
                return _swipeUndoController.canSwipeRight(position);
            }

            @Override
            public void onDismissedBySwipeLeft(RecyclerView mRecyclerView, View viewToRemove) {
                _swipeUndoController.onDismissedBySwipeLeft(mRecyclerView, viewToRemove);
                // The caller is told first, then removeItem is called for the same view.
                removeItem(viewToRemove);
            }

            @Override
            public void onDismissedBySwipeRight(RecyclerView mRecyclerView, View viewToRemove) {
                _swipeUndoController.onDismissedBySwipeRight(mRecyclerView, viewToRemove);
                removeItem(viewToRemove);
            }
        };
        _swipeTouchListener = new SwipeableRecyclerViewTouchListener(_recyclerView, _swipeAnnotationController);
        _recyclerView.addOnItemTouchListener(_swipeTouchListener);
    }

    public GenericRecyclerAdapter getAdapter() {
        return _genericAdapter;
    }
}
