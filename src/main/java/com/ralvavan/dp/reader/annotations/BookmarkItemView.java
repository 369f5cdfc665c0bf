/*
 * Shows one bookmark as a list row, with a preview image loaded from a file, a page label and a
 * delete button. updateModel fills the row and stores the item that the delete flow later reads,
 * so it must run before a deletion is confirmed. Confirming removal in the dialog does two things
 * in turn. It first calls the optional per-row OnDeleteAnnotationItem callback with the row's
 * item. It then broadcasts the item's annotation to every OnAnnotationOperationRequest listener
 * registered with DispatchListenersManager.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.adapter.AFItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class BookmarkItemView extends AFItem<AnnotationItem> {

    private SimpleDraweeView _previewLeft;
    private TextView _textView;
    private ImageView _deleteButton;
    private AnnotationItem _model = null;
    private View _root;
    private BookmarkItemView.OnDeleteAnnotationItem _deleteClickListener = null;

    public BookmarkItemView(Context context) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot false and then added explicitly, so _root is
        // the inflated layout's own root view rather than this item.
        _root = inflater.inflate(R.layout.afdpreader_bookmarks_item_view, this, false);

        addView(_root);


        _previewLeft = (SimpleDraweeView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_preview_left);
        _textView = (TextView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_text);
        _deleteButton = (ImageView) _root.findViewById(R.id.afdpreaderengine_annotations_item_view_delete);

        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showSimpleQuestionDial(BookmarkItemView.this.getContext(), -1, getResources().getString(R.string.dialog_confirm_removal), getResources().getString(R.string.dialog_confirm_removal_description_bookmark), getResources().getString(R.string.dialog_confirm_removal_confirmation), getResources().getString(R.string.dialog_confirm_removal_cancel), new DialogUtils.SimpleQuestionListener() {
                    @Override
                    public void dialogCancelled(Object tag) {

                    }

                    @Override
                    public void dialogResponse(boolean isTrue, Object tag) {
                        if (isTrue) {
                            // The local callback runs before the broadcast, and both read _model;
                            // a row that never received updateModel would fail in the dispatch
                            // when it calls getAnnotation.
                            performDeleteAnnotationItem();
                            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnAnnotationOperationRequest>(OnAnnotationOperationRequest.class) {
                                @Override
                                public void dispatch(OnAnnotationOperationRequest listener) {
                                    listener.onDeleteAnnotation(_model.getAnnotation());
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * The label text and the delete icon's tint both take secondaryTextColor.
     */
    public void setColors(@ColorInt int secondaryTextColor, @ColorInt int primaryTextColor){
        _textView.setTextColor(secondaryTextColor);
        _deleteButton.setColorFilter(secondaryTextColor);
    };

    /**
     * Does nothing when no listener was set, so the broadcast below is then the only effect of a
     * confirmed delete.
     */
    private void performDeleteAnnotationItem() {
        if (_deleteClickListener!=null){
            _deleteClickListener.onDelete(_model);
        }
    }

    public void setOnDeleteButtonClickListener(BookmarkItemView.OnDeleteAnnotationItem listener){
        _deleteClickListener=listener;
    }

    @Override
    public void updateModel(AnnotationItem model) {
        this._model = model;
        _previewLeft.setImageURI(Uri.fromFile(new File(_model.getPreviewPath())));
        // The label is the localized page string, a space and the page number; for page 12 it ends
        // in " 12".
        _textView.setText(getResources().getString(R.string.afdpreadermodel_menubar_label_page) + " " + model.getPageNumber());
    }

    /**
     * Row-level callback given the whole item, set per row through setOnDeleteButtonClickListener.
     */
    public interface OnDeleteAnnotationItem {
        void onDelete(AnnotationItem annotationItem);
    }

    /**
     * App-wide request type, delivered to all listeners registered for this interface through
     * DispatchListenersManager.
     */
    public interface OnAnnotationOperationRequest {
        void onDeleteAnnotation(IAnnotation annotation);
    }
}
