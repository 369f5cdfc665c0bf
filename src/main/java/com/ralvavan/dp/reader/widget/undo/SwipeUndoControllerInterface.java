package com.ralvavan.dp.reader.widget.undo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Callbacks from SwipeableRecyclerViewTouchListener. The position given to canSwipeLeft and
 * canSwipeRight is the touched row's layout position at touch down; returning false for both
 * leaves that row untouched for the whole gesture.
 */
public interface SwipeUndoControllerInterface {

    /**
     * Called when the user click on the "undo" button
     *
     * @param undoView
     */
    void undoView(View undoView);

    /**
     * Called when the user click on the "delete" button.
     *
     * @param contentView
     */
    void deleteView(View contentView);

    /**
     * Called when a row has been dismissed by a swipe to the left. You need to
     * delete your backend, and remove the view.
     *
     * @param recyclerView the current RecyclerView
     * @param contentView  the dismissed row view
     */
    void onDismissedBySwipeLeft(RecyclerView recyclerView, View contentView);

    /**
     * Same behavior as {@link SwipeUndoControllerInterface#onDismissedBySwipeLeft(android.support.v7.widget.RecyclerView,
     * View)}
     */
    void onDismissedBySwipeRight(RecyclerView recyclerView, View contentView);

    /**
     * Called when the user click on the view (when it's not deleted)
     *
     * @param contentView
     */
    void onContentClick(View contentView);

    /**
     * The user can want to swipe left
     *
     * @param position
     * @return
     */
    boolean canSwipeLeft(int position);

    /**
     * The user can want to swipe right
     *
     * @param position
     * @return
     */
    boolean canSwipeRight(int position);
}
