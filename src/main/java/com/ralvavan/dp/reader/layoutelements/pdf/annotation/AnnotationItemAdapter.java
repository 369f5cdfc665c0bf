/*
 * A list adapter over AnnotationItem whose filter keeps the items whose annotation text, title or
 * note contains the query, ignoring case. The full list passed at construction is kept in
 * _originalList, and the inherited _dataItems holds what is currently shown. performFiltering
 * builds the results from one of the two lists, and publishResults then swaps them into _dataItems
 * and refreshes the list.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter which is used for creating a list of {@link AnnotationItem}.
 */
public class AnnotationItemAdapter extends AFGenAdapter<AnnotationItem> implements Filterable
{

    /**
     * The last query lets a query that contains it search only the current results, while any
     * other query starts again from the full list.
     */
    private String _lastConstraint = "";
    /**
     * The list given at construction; an empty query, or one that does not contain the previous
     * query, starts from this list again.
     */
    private List<AnnotationItem> _originalList;
    private AnnotationItemFilter _annotationItemFilter;

    public AnnotationItemAdapter(Context c, List<AnnotationItem> dataItems, Class<?> classItem)
    {
        super(c, dataItems, classItem);
        _originalList = dataItems;
    }

    @Override
    public Filter getFilter()
    {
        // One filter is created lazily and reused on every call.
        if (_annotationItemFilter == null)
        {
            _annotationItemFilter = new AnnotationItemFilter();
        }

        return _annotationItemFilter;
    }

    @Override
    public boolean isEmpty()
    {
        return super.isEmpty();
    }

    public class AnnotationItemFilter extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            final FilterResults results = new FilterResults();

            // When _dataItems is null no results are set and _lastConstraint is left unchanged.
            if (_dataItems != null)
            {

                // If the constraint (search string/pattern) is null or empty
                // no filtering needed.
                if (TextUtils.isEmpty(constraint) || constraint.length() == 0)
                {
                    // An empty query shows the full list again.
                    results.values = _originalList;
                    results.count = _originalList.size();
                }
                else
                {
                    // A query that does not contain the previous one can match items the previous
                    // results dropped, so the search goes back to the full list.
                    if(!constraint.toString().toUpperCase().contains(_lastConstraint.toUpperCase()))
                    {
                        if(_originalList != null)
                        {
                            _dataItems = _originalList;
                        }
                    }

                    // Searches _dataItems, which holds the previous results when the new query
                    // contains the last one. After "red", a search for "Reddish" checks only the
                    // items that matched "red", while "blue" starts from the full list; the first
                    // query always searches the current list, since an empty last query is
                    // contained in any query.
                    List<AnnotationItem> filteredList = new ArrayList<AnnotationItem>();

                    for (AnnotationItem annot : _dataItems)
                    {
                        IAnnotation annotation = annot.getAnnotation();

                        String annotationText = annotation.getText();
                        String annotationTitle = annotation.getTitle();
                        String annotationNote = annotation.getNote();
                        String upperCaseConstraint = constraint.toString().toUpperCase();
                        boolean shouldAddAnnotItem = false;

                        // An item is kept when any of its text, title or note contains the query;
                        // with the query "red", a note reading "Reddish" matches because "REDDISH"
                        // contains "RED".
                        if (!TextUtils.isEmpty(annotationText) && annotationText.toUpperCase().contains(upperCaseConstraint))
                        {
                            shouldAddAnnotItem = true;
                        }

                        if (!shouldAddAnnotItem && (!TextUtils.isEmpty(annotationTitle) && annotationTitle.toUpperCase().contains(upperCaseConstraint)))
                        {
                            shouldAddAnnotItem = true;
                        }

                        if (!shouldAddAnnotItem && (!TextUtils.isEmpty(annotationNote) && annotationNote.toUpperCase().contains(upperCaseConstraint)))
                        {
                            shouldAddAnnotItem = true;
                        }

                        if (shouldAddAnnotItem)
                        {
                            filteredList.add(annot);
                        }
                    }

                    results.values = filteredList;
                    results.count = filteredList.size();
                }

                // Saved as typed; the containment test upper-cases it again on the next query.
                _lastConstraint = constraint != null ? constraint.toString() : "";
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // The results become the shown list, so the next narrowing query searches them.
            _dataItems = (List<AnnotationItem>) results.values;
            AnnotationItemAdapter.this.notifyDataSetChanged();
        }
    }

}
