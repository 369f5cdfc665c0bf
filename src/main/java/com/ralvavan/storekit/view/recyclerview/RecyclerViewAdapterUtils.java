/*
 * Applies list changes to a backing list in place and reports each change through an
 * AdapterDataObserver, which DefaultAdapterObserver turns into the matching notify calls on an
 * adapter. updateItems reconciles a window of the list with a new list in two passes:
 * replacements, insertions and removals first, then moves. updateItemsWithMerge only appends.
 */
package com.ralvavan.storekit.view.recyclerview;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterUtils {

    /**
     * Uses {@link android.support.v7.widget.RecyclerView.AdapterDataObserver} to update listToUpdate:
     * -Replace or remove existing items that are not in the new list
     * -Add new items in their right position in listToUpdate
     * -Move old items in their right position in listToUpdate
     */
    public static <T> void updateItems(RecyclerView.AdapterDataObserver observer, List<T> listToUpdate, List<T> newList, int startPosition, int endPosition) {
        // Items are matched with equals, through removeAll and indexOf. currentListToRemove holds
        // window items absent from newList, and currentListToAdd holds new items absent from the
        // window.
        List<T> currentTempList = new ArrayList<>(listToUpdate.subList(startPosition, endPosition));
        List<T> currentListToRemove = new ArrayList<>(currentTempList);
        List<T> currentListToAdd = new ArrayList<>(newList);
        currentListToRemove.removeAll(newList);
        currentListToAdd.removeAll(currentTempList);

        int maxItemToUpdate = Math.max(currentListToAdd.size(), currentListToRemove.size());
        // Pairs the i-th leaving item with the i-th arriving one. Example: window [A,B,C] with
        // newList [A,D,C] sets position 1 to D with one change event, while newList [A,C] instead
        // removes position 1.
        for (int i = 0; i < maxItemToUpdate; i++) {
            int currentPositionToUpdate = -1;
            if (currentListToRemove.size() > i) {
                currentPositionToUpdate = currentTempList.indexOf(currentListToRemove.get(i));
            }
            if (currentPositionToUpdate >= 0  && currentListToAdd.size() > i) {
                T newItem = currentListToAdd.get(i);
                listToUpdate.set(startPosition + currentPositionToUpdate, newItem);
                observer.onItemRangeChanged(startPosition + currentPositionToUpdate, 1);
            } else if (currentPositionToUpdate < 0 && currentListToAdd.size() > i) {
                T currentItem = currentListToAdd.get(i);
                int indexOfCurrentItem = newList.indexOf(currentItem);
                // Inserts at the item's index in newList, clamped to the list end. Example: window
                // [A,B] with newList [A,C,B] inserts C at 1.
                listToUpdate.add(Math.min(startPosition + indexOfCurrentItem, listToUpdate.size()), currentItem);
                observer.onItemRangeInserted(startPosition + indexOfCurrentItem, 1);
            } else if (currentPositionToUpdate >= 0  && currentListToAdd.size() <= i) {
                listToUpdate.remove(startPosition + currentPositionToUpdate);
                // Drops the entry from the temporary copy as well, because listToUpdate just lost
                // it.
                currentTempList.remove(currentPositionToUpdate);
                observer.onItemRangeRemoved(startPosition + currentPositionToUpdate, 1);
            }
        }

        List<Point> positionsToUpDateList = new ArrayList<>(currentTempList.size());
        // Second pass walks from startPosition and reorders items to match newList,
        // recording moves.
        for (int i = 0; i < newList.size() && startPosition + i < listToUpdate.size(); i++) {
            T currentItemFromNewList = newList.get(i);
            if (!currentItemFromNewList.equals(listToUpdate.get(startPosition + i))) {
                // Searches from startPosition to the end of the list. Example: [A,B] against
                // newList [B,A] removes B from 1, reinserts it at 0 and records the move from 1 to
                // 0.
                int previousIndexOfCurrentItemItem = listToUpdate.subList(startPosition, listToUpdate.size()).indexOf(currentItemFromNewList);
                if (previousIndexOfCurrentItemItem >= 0) {
                    previousIndexOfCurrentItemItem += startPosition;
                    listToUpdate.remove(previousIndexOfCurrentItemItem);
                }
                listToUpdate.add(Math.min(startPosition + i, listToUpdate.size()), currentItemFromNewList);
                positionsToUpDateList.add(new Point(previousIndexOfCurrentItemItem, startPosition + i));
            }
        }

        // Moves are reported only after the whole reordering is done.
        for (Point currentPositionToMove: positionsToUpDateList) {
            observer.onItemRangeMoved(currentPositionToMove.x, currentPositionToMove.y, 1);
        }
    }

    public static <T> void updateItemsWithMerge(RecyclerView.AdapterDataObserver observer, List<T> listToUpdate, List<T> newItemsToAdd) {
        if (newItemsToAdd != null && newItemsToAdd.size() > 0) {
            listToUpdate.addAll(newItemsToAdd);
            // The insert starts at the old size: 5 items plus 3 new ones give position 8 - 3 = 5
            // with a count of 3. A null or empty list changes nothing.
            observer.onItemRangeInserted(listToUpdate.size() - newItemsToAdd.size(), newItemsToAdd.size());
        }
    }

    /**
     * Forwards observer callbacks to the adapter's notify methods, using the single-item variants
     * when the count is 1.
     */
    public static class DefaultAdapterObserver extends RecyclerView.AdapterDataObserver {
        private RecyclerView.Adapter _adapter;

        public DefaultAdapterObserver(@NonNull RecyclerView.Adapter adapter) {
            _adapter = adapter;
        }
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (itemCount == 1) {
                _adapter.notifyItemChanged(positionStart);
            } else {
                _adapter.notifyItemRangeChanged(positionStart,itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount == 1) {
                _adapter.notifyItemInserted(positionStart);
            } else {
                _adapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount == 1) {
                _adapter.notifyItemRemoved(positionStart);
            } else {
                _adapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Only from and to are passed on, so each callback moves exactly one item whatever
            // itemCount says.
            _adapter.notifyItemMoved(fromPosition, toPosition);
        }
    }
}
