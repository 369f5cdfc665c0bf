/*
 * Lists annotations as single text rows: each row shows the title in large bold blue with a colon,
 * followed by the note, built as HTML.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

public class AnnotationsAdapter extends ArrayAdapter<IAnnotation> {

    private LayoutInflater _inflater;
    private int _resourceView;
    private List<IAnnotation> _annotations;

    public AnnotationsAdapter(Context context, int resource, List<IAnnotation> objects) {
        super(context, resource, objects);
        _inflater = LayoutInflater.from(context);
        _resourceView = resource;
        _annotations = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // recycle views
        if (convertView == null) {
            convertView = _inflater.inflate(_resourceView, parent, false);
            textView = (TextView) convertView.findViewById(R.id.note_text);
            convertView.setTag(R.id.note_text, textView);
        } else {
            textView = (TextView) convertView.getTag(R.id.note_text);
        }

        // Reads from the list given to the constructor, so changes to that list show on the next
        // getView.
        IAnnotation annotation = _annotations.get(position);
        String text = "<big><big><b><font color='#0474F2'>" + annotation.getTitle() + ":</font></b></big></big> "+ annotation.getNote();
        textView.setText(Html.fromHtml(text));

        return convertView;
    }
}
