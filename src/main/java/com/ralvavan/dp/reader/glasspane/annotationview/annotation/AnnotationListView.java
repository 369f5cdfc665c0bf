package com.ralvavan.dp.reader.glasspane.annotationview.annotation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.util.SortedList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralvavan.dp.reader.glasspane.annotationview.SimpleDividerItemDecoration;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.widget.recyclerview.GenericItem;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.dp.reader.widget.undo.UndoItemsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to display AnnotationItemView, and manage its sorting and its filtering
 */
public class AnnotationListView extends UndoItemsListView<GenericItem> implements Filterable {

    /**
     * Last search text, kept as given to the filter.
     */
    private String _seachedText;
    private AnnotationItemFilter _annotationItemFilter;
    /**
     * Full item list saved when the first non-empty filter runs; null while no filter is active.
     */
    protected List<GenericItem> _originalItems;
    private View _emptyView;

    public AnnotationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnnotationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnotationListView(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnnotationListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();
        _recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
    }

    @Override
    protected SortedList<GenericItem> initRecyclerViewSortedList() {
        return new SortedList<GenericItem>(GenericItem.class, new SortedList.Callback<GenericItem>() {

            /**
             * Used to sort annotations in ascending order (section, spread)
             *
             * @param item1 annotation
             * @param item2 the other annotation
             *
             * @return a number representing the relative order between the two annotations,
             *          0 if they have the same position in the book
             *          a negative number if they are in ascending order
             *          a positive number if they are in descending order
             */
            @Override
            public int compare(GenericItem item1, GenericItem item2) {
                // Items that cannot be compared by page position are treated as equal, so they
                // keep no defined order.
                int res = 0;
                AnnotationItem annotItem1 = (AnnotationItem) item1.getData();
                AnnotationItem annotItem2 = (AnnotationItem) item2.getData();

                if (annotItem1.getAnnotation() == null
                        || annotItem2.getAnnotation() == null
                        || annotItem2.getAnnotation().getLocation() == null
                        || !(annotItem1.getAnnotation().getLocation() instanceof PagePositionLocation)
                        || !(annotItem2.getAnnotation().getLocation() instanceof PagePositionLocation)) {
                    return res;
                }

                PagePositionLocation lhsLocation = (PagePositionLocation) annotItem1.getAnnotation().getLocation();
                PagePositionLocation rhsLocation = (PagePositionLocation) annotItem2.getAnnotation().getLocation();

                // Orders by section, then by spread within the section; for example section 2
                // spread 5 comes before section 2 spread 7.
                res = lhsLocation.getNumSection() - rhsLocation.getNumSection();
                if (res == 0) {
                    res = lhsLocation.getNumSpread() - rhsLocation.getNumSpread();
                }

                return res;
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
                // Contents are never reported as equal, so an update always redraws the row.
                return false;
            }

            @Override
            public boolean areItemsTheSame(GenericItem item1, GenericItem item2) {
                AnnotationItem annotItem1 = (AnnotationItem) item1.getData();
                AnnotationItem annotItem2 = (AnnotationItem) item2.getData();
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
                    // Only view type 100 is handled; any other type yields a null holder.
                    case 100:
                        vh = new GenericRecyclerAdapter.GenericViewHolder<AnnotationItemView>(new AnnotationItemView(getContext(), _swipeAnnotationController));
                        break;
                }
                return vh;
            }
        };
    }

    /**
     * This update method is used to force the refresh of all items displayed, due to recycler view architecture,
     * it is not automatic, very specific case of use
     */
    public void forceUpdate() {
        // Marks every row as changed, since the adapter does not rebind visible rows on its own.
        _genericAdapter.notifyItemRangeChanged(0, getAdapter().getItemCount());
    }

    /**
     * This method will check if the adapter contains some items, if not it will display the empty view to feedback the user
     */
    @Override
    public void checkAndSetEmptyList() {
        // Without an empty view set, visibility is never changed.
        if (_emptyView != null) {
            if (_genericAdapter.getItemCount() <= 0) {
                _recyclerView.setVisibility(View.GONE);
                _emptyView.setVisibility(View.VISIBLE);
            } else if (_genericAdapter.getItemCount() > 0) {
                _recyclerView.setVisibility(View.VISIBLE);
                _emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param emptyView Empty view defined in the layout resource for this list to display a text to inform the user
     */
    @Override
    public void setEmptyView(View emptyView) {
        _emptyView = emptyView;
    }

    @Override
    protected TextView getTextFromEmptyView() {
        return null;
    }

    /**
     * This method will trigger the filter on the list, by text
     *
     * @param search The filter value
     */
    public void onAnnotationSearch(String search) {
        _seachedText = search;
        getFilter().filter(_seachedText);
    }

    @Override
    public Filter getFilter() {
        if (_annotationItemFilter == null) {
            _annotationItemFilter = new AnnotationItemFilter();
        }
        return _annotationItemFilter;
    }

    /**
     * Search if the specified item contains the constraint text in its text, title or note
     * <p/>
     * Case insensitive
     *
     * @param item       The item to search looking for
     * @param constraint The text wanted
     * @return true if one of the texts contains the constraint, false otherwise
     */
    private boolean containsSearch(GenericItem item, CharSequence constraint) {
        IAnnotation annotation = ((AnnotationItem) item.getData()).getAnnotation();
        String annotationText = annotation.getText();
        String annotationTitle = annotation.getTitle();
        String annotationNote = annotation.getNote();

        String lowerCaseConstraint = constraint.toString().toLowerCase();

        return (!TextUtils.isEmpty(annotationText) && annotationText.toLowerCase().contains(lowerCaseConstraint)) ||
                (!TextUtils.isEmpty(annotationTitle) && annotationTitle.toLowerCase().contains(lowerCaseConstraint)) ||
                (!TextUtils.isEmpty(annotationNote) && annotationNote.toLowerCase().contains(lowerCaseConstraint));
    }

    /**
     * This class is used to remove/reload filtered items
     */
    public class AnnotationItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty search restores the saved full list; with no saved list the result is null,
            // and publishResults then leaves the list unchanged.
            if (constraint == null || constraint.length() == 0) {
                results.values = _originalItems;
                results.count = _originalItems != null ? _originalItems.size() : 0;
            } else {
                // Saves a copy of the full list only on the first real search, so later searches
                // always filter the complete set and not the previous result.
                if (_originalItems == null) {
                    _originalItems = new ArrayList<GenericItem>();
                    int size = _genericAdapter._dataset.size();
                    for (int i = 0; i < size; i++) {
                        _originalItems.add((GenericItem) _genericAdapter._dataset.get(i));
                    }
                }
                List<GenericItem> filteredList = new ArrayList<GenericItem>();
                for (GenericItem item : _originalItems) {
                    if (containsSearch(item, constraint)) {
                        filteredList.add(item);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<GenericItem> itemsFound = (List<GenericItem>) results.values;

            if (itemsFound != null) {
                // Everything saved is removed before the found items are added back, so the list
                // shows exactly the filter result.
                AnnotationListView.super.removeAllItems(_originalItems);
                if (constraint == null || constraint.length() == 0) {
                    // Clearing the saved list after a reset means the next search takes a fresh
                    // snapshot that includes items added since.
                    _originalItems = null;
                }
                AnnotationListView.super.addAllItems(itemsFound);
            }
        }
    }
}
