/*
 * Shows one annotation row: its quoted text styled by annotation type, an optional bold title with
 * its note, the page label and a preview image loaded from a file. contentToSwipe builds the child
 * views and is expected to run before updateView and updateViewColor, which use the fields it
 * fills. Taps on the content are forwarded to the swipe-undo controller. Two row views count as
 * equal when they hold equal data.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.annotation;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.dp.reader.widget.undo.UndoItemView;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class AnnotationItemView extends UndoItemView<AnnotationItem> {

    protected TextView _textView;
    protected TextView _noteView;
    protected TextView _pageNumberTextView;
    protected SimpleDraweeView _preview;
    protected View _noteLayout;
    protected ImageView _note;

    public AnnotationItemView(Context context, SwipeUndoControllerInterface undoController) {
        super(context, undoController);
    }

    @Override
    protected View contentToSwipe() {
        // Inflated without a parent; the returned root becomes the swipeable content of the undo
        // row.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_annotations_item_view, null);

        _preview = (SimpleDraweeView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_preview);
        _textView = (TextView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        _noteView = (TextView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_note);
        _pageNumberTextView = (TextView) rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_page_text);
        _noteLayout = rootView.findViewById(R.id.afdpreaderengine_annotations_item_view_note_Layout);
        _note = (ImageView) rootView.findViewById(R.id.imageViewNote);

        // Listens on the superclass's content view rather than the inflated root, and forwards a
        // tap only when a controller is present.
        _contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkUndoControllerNotNull()){
                    _undoController.onContentClick(AnnotationItemView.this);
                }
            }
        });

        return rootView;
    }

    @Override
    public void updateViewColor(UserInterfaceService.Theme currentTheme) {
        // One theme color tints all three texts and the note icon.
        int vibrantColor = currentTheme.getTextPrimaryColor();
        _textView.setTextColor(vibrantColor);
        _noteView.setTextColor(vibrantColor);
        _pageNumberTextView.setTextColor(vibrantColor);
        _note.setColorFilter(vibrantColor);
    }

    @Override
    public void updateView(AnnotationItem data) {
        super.updateView(data);

        IAnnotation annot = data.getAnnotation();

        if (!TextUtils.isEmpty(annot.getText())) {
            _textView.setVisibility(VISIBLE);
            // Newlines are removed, not turned into spaces, so "a\nb" becomes "\"ab\"".
            String annotText = "\"" + annot.getText().replace("\n", "") + "\"";
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(annotText);
            int color = annot.getColor();
            if (annot.getType() == AnnotationTypeEnum.HIGHLIGHT) {
                // Forces full alpha so a stored color with a transparent alpha byte still shows:
                // 0x00336699 becomes 0xff336699.
                color = color | 0xff000000;
                spanText.setSpan(new ForegroundColorSpan(color), 0, annotText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (annot.getType() == AnnotationTypeEnum.UNDERLINE) {
                color = color | 0xff000000;
                spanText.setSpan(new UnderlineSpan(), 0, annotText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new ForegroundColorSpan(color), 0, annotText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (annot.getType() == AnnotationTypeEnum.CROSS_OUT) {

                // Luminosity is scaled by 1.5 before full alpha is forced, so crossed-out text is
                // drawn in a lighter shade of its color.
                color = AQColorUtils.scaleLuminosity(color, 1.5f);
                color = color | 0xff000000;

                spanText.setSpan(new StrikethroughSpan(), 0, annotText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new ForegroundColorSpan(color), 0, annotText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Types other than highlight, underline and cross-out keep the quoted text without
            // spans.
            _textView.setText(spanText);
        } else {
            _textView.setVisibility(GONE);
        }

        String note = "";

        if (!TextUtils.isEmpty(annot.getTitle())) {
            // The title goes through Html.fromHtml, so a title "Idea" and note "check" render as a
            // bold "Idea:" followed by "check".
            note += "<b>" + annot.getTitle() + ":</b> ";
        }
        note += !TextUtils.isEmpty(annot.getNote()) ? annot.getNote() : "";

        // With no title and no note, the text gets the full height and up to five lines. Otherwise
        // it wraps its content and shares the space, capped at three lines.
        if (TextUtils.isEmpty(note)) {
            _noteLayout.setVisibility(GONE);
            _textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            _textView.setMaxLines(5);
        } else {
            _noteLayout.setVisibility(VISIBLE);
            _noteView.setText(Html.fromHtml(note));
            _textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            _textView.setMaxLines(3);
        }

        // Joins the localized page label and the page number with one space.
        String pageNumber = String.format("%s %s", getResources().getString(R.string.afdpreadermodel_menubar_label_page), data.getPageNumber());
        _pageNumberTextView.setText(pageNumber);
        // Clears the previous image first, so a reused row does not briefly show another
        // annotation's preview.
        _preview.setImageBitmap(null);
        // Spans keep their own colors, so only text without a color span takes this white.
        _textView.setTextColor(Color.WHITE);

        _preview.setImageURI(Uri.fromFile(new File(data.getPreviewPath())));
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the bound data, so two distinct views showing the same
        // annotation item are equal.
        return o != null
                && o instanceof AnnotationItemView
                && this.getData().equals(((AnnotationItemView) o).getData());
    }
}
