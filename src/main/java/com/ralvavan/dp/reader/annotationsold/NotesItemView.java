/*
 * A list row view for IAnnotation models built on AFItem. Construction hands the context to
 * AFItem, and updateModel makes no change to the view for any model it receives.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.content.Context;
import android.view.LayoutInflater;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.adapter.AFItem;

public class NotesItemView extends AFItem<IAnnotation> {


    public NotesItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void updateModel(IAnnotation model) {

    }
}
