/*
 * Binds a list of IAnnotation models to list rows through ArrayAdapter. It inflates the given
 * layout resource for a row only when no recycled view is passed in.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

public class AnnotationsAdapter extends ArrayAdapter<IAnnotation>
{
    private LayoutInflater _inflater;
    private int _itemViewResource;

    public AnnotationsAdapter(Context context, int itemViewResource, List<IAnnotation> models)
    {
        super(context, itemViewResource, models);
        _inflater = LayoutInflater.from(context);
        _itemViewResource = itemViewResource;

    }

    // getView that inflates the item layout only if convertView == null
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            convertView = _inflater.inflate(_itemViewResource, parent, false);
        }
        // The constructor passes no text view id, so ArrayAdapter treats the layout's root as a
        // TextView. It writes the item's toString() into it and throws IllegalStateException if
        // the root is not a TextView.
        convertView = super.getView(position, convertView, parent);
        return convertView;
    }
}
