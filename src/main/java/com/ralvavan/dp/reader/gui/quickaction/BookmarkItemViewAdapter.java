/*
 * Shows bookmark annotations as reusable BookmarkItemView rows and wires each row's delete button.
 * Deleting a bookmark updates the annotations manager and the displayed list.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

public class BookmarkItemViewAdapter extends AFGenAdapter<AnnotationItem>
{

    protected AnnotationsManager _annotationsManager;

    public BookmarkItemViewAdapter(Context c, AnnotationsManager annotationsManager, List<AnnotationItem> dataItems, Class<BookmarkItemView> classItem)
    {
        super(c, dataItems, classItem);
        this._annotationsManager = annotationsManager;
    }

    @Override
    protected View initializeView(View convertView)
    {
        // The superclass creates or reuses the row, and the cast holds because the constructor
        // takes BookmarkItemView as the item class.
        BookmarkItemView bookmarkItemView = (BookmarkItemView) super.initializeView(convertView);
        bookmarkItemView.setOnDeleteButtonClickListener(new BookmarkItemView.OnDeleteAnnotationItem()
        {
            @Override
            public void onDelete(AnnotationItem item)
            {
                // The manager deletes the stored annotation first; only then is the same item
                // dropped from the adapter's list and the view refreshed.
                _annotationsManager.delete(item.getAnnotation());
                _dataItems.remove(item);
                notifyDataSetChanged();
            }
        });

        return bookmarkItemView;
    }
}
