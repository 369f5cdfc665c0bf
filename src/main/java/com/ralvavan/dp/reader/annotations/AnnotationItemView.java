/*
 * Renders one annotation row: the quoted selected text styled to match its annotation type, an
 * optional title and note, a page label, and a preview image loaded from a file. The constructor
 * inflates the layout once and keeps references to its parts. updateModel refills those parts for
 * each model, and setColors tints the texts and the note icon.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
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
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.utils.adapter.AFItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class AnnotationItemView extends AFItem<AnnotationItem>
{

    protected SimpleDraweeView _preview;
    protected View _noteLayout;
    protected TextView _noteView;
    protected TextView _textView;
    protected TextView _pageNumberTextView;
    protected ImageView _note;
    protected View _root;

    public AnnotationItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _root = inflater.inflate(R.layout.afdpreader_annotations_item_view,null);
        this.addView(_root);
        _preview = (SimpleDraweeView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_preview);
        _textView =  (TextView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        _noteView =  (TextView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_note);

        _pageNumberTextView =  (TextView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_page_text);
        _noteLayout = _root.findViewById(R.id.afdpreaderengine_annotations_item_view_note_Layout);

        _note = (ImageView) _root.findViewById(R.id.imageViewNote);
    }

    /**
     * updateModel later sets the quote text color back to white.
     */
    public void setColors(@ColorInt int vibrantColor,@ColorInt  int mutedColor) {
        _textView.setTextColor(vibrantColor);
        _noteView.setTextColor(vibrantColor);
        _pageNumberTextView.setTextColor(vibrantColor);
        _note.setColorFilter(vibrantColor);
    }
    @Override
    public void updateModel(AnnotationItem model)
    {
        IAnnotation annot = model.getAnnotation();
        if (!TextUtils.isEmpty(annot.getText())) {
            _textView.setVisibility(View.VISIBLE);

            // Removes newlines and wraps the text in quotes, so a\nb becomes "ab".
            String text = "\"" + annot.getText().replace("\n", "") + "\"";
            Spannable spannableText = Spannable.Factory.getInstance().newSpannable(text);
            int color = annot.getColor();

            if (annot.getType() == AnnotationTypeEnum.HIGHLIGHT) {
                // Keeps the RGB part and forces full alpha, so 0x40FF8800 becomes 0xFFFF8800 and
                // the text is drawn opaque.
                color = 0xFF000000 | (0x00FFFFFF & color);

                // Spans cover the whole quoted text; types other than these three get no span.
                spannableText.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (annot.getType() == AnnotationTypeEnum.UNDERLINE) {
                color = 0xFF000000 | (0x00FFFFFF & color);

                spannableText.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableText.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (annot.getType() == AnnotationTypeEnum.CROSS_OUT) {
                // Cross-out colors are lightened by 1.5 before the alpha is forced.
                color = AQColorUtils.scaleLuminosity(color, 1.5f);
                color = 0xFF000000 | (0x00FFFFFF & color);

                spannableText.setSpan(new StrikethroughSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableText.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            _textView.setText(spannableText);
        } else {
            _textView.setVisibility(View.GONE);
        }
        String text = "";
        if (!TextUtils.isEmpty(annot.getTitle())) {
            // The title is shown in bold with a colon, the note follows it, and the whole string
            // is parsed as HTML when it is shown.
            text = "<b>" + annot.getTitle() +":</b> ";
        }
        text += TextUtils.isEmpty(annot.getNote()) ? "" : annot.getNote();
        // With neither title nor note, the note area is hidden and the quote gets full height with
        // up to five lines; otherwise it wraps its content and is limited to three lines.
        if (TextUtils.isEmpty(text)) {
            _noteLayout.setVisibility(View.GONE);
            _textView.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
            _textView.setMaxLines(5);
        } else {
            _noteLayout.setVisibility(View.VISIBLE);
            _noteView.setText(Html.fromHtml(text));
            _textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            _textView.setMaxLines(3);
        }
        // Gives the localized page label followed by the number, such as "<label> 12".
        String pageNumberText = String.format("%s %s",getResources().getString(R.string.afdpreadermodel_menubar_label_page),model.getPageNumber());
        _pageNumberTextView.setText(pageNumberText);
        // Clears any previous image before the new preview file URI is set.
        _preview.setImageBitmap(null);
        // A ForegroundColorSpan overrides this color, so white shows only for types without one of
        // the three styles above.
        _textView.setTextColor(Color.WHITE);
        _preview.setImageURI(Uri.fromFile(new File(model.getPreviewPath())));
    }
}
