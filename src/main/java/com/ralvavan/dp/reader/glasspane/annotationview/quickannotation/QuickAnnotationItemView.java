/*
 * Builds one swipeable row for an annotation list. contentToSwipe inflates the row layout, keeps
 * references to its image and text views, greys the two inherited icons and routes taps on the
 * content to the undo controller. updateView then fills the text with the annotation's title and
 * note as HTML. setReaderTheme tints the row image and dereferences _noteImage, so it can only run
 * once contentToSwipe has assigned that view.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.quickannotation;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.dp.reader.widget.undo.UndoItemView;

/**
 * Swipeable list item showing the title and note of an annotation.
 */
public class QuickAnnotationItemView extends UndoItemView<IAnnotation> {

    private TextView _noteText;

    private UserInterfaceService.Theme _readerTheme;

    private ImageView _noteImage;

    public QuickAnnotationItemView(Context context, SwipeUndoControllerInterface undoController, UserInterfaceService.Theme readerTheme) {
        super(context, undoController);

        setReaderTheme(readerTheme);
    }

    @Override
    protected View contentToSwipe() {
        //inflate the view with the layout
        View v = LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_layout_notes_item, null);

        //set the layout params of the view
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);

        //bind the views with their ids
        _noteImage = (ImageView) v.findViewById(R.id.note_image);
        _noteText = (TextView) v.findViewById(R.id.note_text);

        // Both inherited icons get the same light grey filter, whatever the reader theme is.
        _validateIcon.setColorFilter(Color.parseColor("#cccccc"));
        _cancelIcon.setColorFilter(Color.parseColor("#cccccc"));

        _contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped when no undo controller is set, so a row without one ignores
                // clicks.
                if (checkUndoControllerNotNull()) {
                    _undoController.onContentClick(QuickAnnotationItemView.this);
                }
            }
        });

        return v;
    }

    @Override
    public void updateView(IAnnotation data) {
        super.updateView(data);

        // The title is bold, enlarged twice and dark, followed by " :" and then the plain note.
        // For title "Intro" and note "Read later" the row reads "Intro : Read later", with only
        // "Intro :" emphasised.
        String text = "<big><big><b><font color='#1C1C1C'>" + data.getTitle() + " :</font></b></big></big> " + data.getNote();
        _noteText.setText(Html.fromHtml(text));
    }

    public void setReaderTheme(UserInterfaceService.Theme readerTheme) {
        _readerTheme = readerTheme;

        _noteImage.setColorFilter(_readerTheme.getUIBackgroundColor());
    }
}
