/*
 * A FrameLayout that inflates the highlight menu layout as its only child. It then attaches a
 * click listener to the RelativeLayout with id rlayout inside that layout.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;

public class HighlightView extends FrameLayout {

    public HighlightView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied, so addView gives it FrameLayout defaults.
        LinearLayout v = (LinearLayout)inflater.inflate(R.layout.afdpreader_highlight_menu, null);
        addView(v);
        // Notes Button :
        RelativeLayout notesLayout = (RelativeLayout)findViewById(R.id.rlayout);
        notesLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }





}
