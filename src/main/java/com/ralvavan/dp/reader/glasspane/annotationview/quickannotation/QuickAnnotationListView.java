/*
 * Shows annotations in a swipe-to-undo list that keeps them sorted by creation date and draws a
 * divider between rows. The sorted list's callback forwards each insert, removal, move and change
 * straight to _genericAdapter. The adapter factory turns view type 100 into a
 * QuickAnnotationItemView wired to the swipe controller and the current reader theme. Every item's
 * data must be an Annotation with a creation date, since both ordering and identity cast to it.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.quickannotation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.util.SortedList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.glasspane.annotationview.SimpleDividerItemDecoration;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.GenericItem;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.dp.reader.widget.undo.UndoItemsListView;

public class QuickAnnotationListView extends UndoItemsListView<GenericItem> {

    private UserInterfaceService.Theme _readerTheme;

    public QuickAnnotationListView(Context context) {
        super(context);
    }

    public QuickAnnotationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAnnotationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QuickAnnotationListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // The divider is added after the parent's build and uses the drawable as the line between
        // rows.
        _recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext(),
                getResources().getDrawable(R.drawable.quick_annotation_line_divider)));
    }

    @Override
    protected SortedList<GenericItem> initRecyclerViewSortedList() {
        // Items are sorted oldest first, so a new annotation goes last and order follows how
        // annotations are added.
        return new SortedList<>(GenericItem.class, new SortedList.Callback<GenericItem>() {
            @Override
            public int compare(GenericItem item1, GenericItem item2) {
                // Items created at the same time compare as equal; identity is then decided by
                // areItemsTheSame.
                return ((Annotation) item1.getData()).getCreationDate().compareTo(((Annotation) item2.getData()).getCreationDate());
            }

            @Override
            public void onInserted(int position, int count) {
                _genericAdapter.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                _genericAdapter.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                _genericAdapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                _genericAdapter.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(GenericItem oldItem, GenericItem newItem) {
                // Always reporting different contents makes SortedList call onChanged for any
                // added item it matches as the same item. That row is then rebound even when
                // nothing in it changed.
                return false;
            }

            @Override
            public boolean areItemsTheSame(GenericItem item1, GenericItem item2) {
                Annotation annotItem1 = (Annotation) item1.getData();
                Annotation annotItem2 = (Annotation) item2.getData();
                // Identity rests on Annotation.equals, so two items wrapping equal annotations
                // count as one entry and are updated in place rather than duplicated.
                return annotItem1.equals(annotItem2);
            }
        });
    }

    @Override
    protected GenericRecyclerAdapter.GenericAdapterFactory initRecyclerViewAdapterFactory() {
        return new GenericRecyclerAdapter.GenericAdapterFactory() {

            @Override
            public GenericRecyclerAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int type) {
                GenericRecyclerAdapter.GenericViewHolder vh = null;
                switch (type) {
                    case 100:
                        // The theme is read when the holder is created, so setReaderTheme only
                        // affects rows built after it; existing rows keep their old theme.
                        vh = new GenericRecyclerAdapter.GenericViewHolder<>(new QuickAnnotationItemView(getContext(), _swipeAnnotationController, _readerTheme));
                        break;
                    // Any other view type yields a null holder.
                    default:
                        break;
                }
                return vh;
            }

        };
    }

    @Override
    protected TextView getTextFromEmptyView() {
        // Returns the empty view's first child when that child is a TextView. An empty view that
        // is not a ViewGroup, has no children, or starts with another kind of view gives null.
        if (_emptyView instanceof ViewGroup) {
            View childView = ((ViewGroup)_emptyView).getChildAt(0);

            if (childView instanceof TextView) {
                return (TextView)childView;
            }
        }

        return null;
    }

    public void setReaderTheme(UserInterfaceService.Theme readerTheme) {
        // Only stored here; it reaches rows through the adapter factory when they are created.
        _readerTheme = readerTheme;
    }
}
